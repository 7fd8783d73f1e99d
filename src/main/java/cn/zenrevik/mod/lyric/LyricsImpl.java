/*
 * Holds LRC lyrics as two parallel lists, line texts and their start times, plus ID tags, and maps
 * a playback position to the current line and how far through it playback is. setLyrics installs
 * both lists and resets a cached window (currentIndex, currentStart, currentEnd). getPlayInfo
 * reuses that window, so consecutive positions are answered without rescanning. layout builds a
 * separate copy through copyWrapped, splitLines and breakPosition, in which long lines are split
 * to a pixel width and each piece gets a start time in proportion to its share of the text.
 */
package cn.zenrevik.mod.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LyricsImpl implements ILyrics {
   private String title = null;
   private String album = null;
   private String artist = null;
   private String author = null;
   /**
    * Subtracted from the playback position before any lookup; set by setOffset or by the offset
    * tag.
    */
   private long offset = 0L;
   private List lines = null;
   private List times = null;
   /**
    * Cached window: the index of the last matched line, with its start and end times; both times
    * are Integer.MAX_VALUE when there are no lines.
    */
   private int currentIndex = 0;
   private Integer currentStart = Integer.valueOf(Integer.MAX_VALUE);
   private Integer currentEnd = Integer.valueOf(Integer.MAX_VALUE);
   /**
    * False for lyrics built by copyWrapped, which layout then refuses to wrap again.
    */
   private boolean unwrapped = true;
   /**
    * LRC unless a copy of other lyrics is given their type.
    */
   private LyricsDefine.LyricsType type = LyricsDefine.LyricsType.LRC;


   /**
    * An out-of-range index gives Integer.MAX_VALUE, which leaves the last line's window
    * open-ended.
    */
   private Integer timeAt(int index) {
      Integer time;
      if(index >= 0 && index < this.times.size()) {
         time = (Integer)this.times.get(index);
      } else {
         time = Integer.valueOf(Integer.MAX_VALUE);
      }

      return time;
   }

   // Length of the first piece of the text from start that fits the width, cut after a non-letter;
   // 0 when the rest fits or no such cut exists
   public int breakPosition(String text, int start, int width, Paint paint) {
      int position = 0;
      if(text != null && paint != null && start < text.length()) {
         String rest = text.substring(start < 0 ? 0 : start);
         // Android's breakText, measuring forwards, counts how many leading chars of rest fit
         // within width pixels.
         int fitCount = paint.breakText(rest, true, width, null);
         if(fitCount < rest.length() && fitCount > 0) {
            // Walks back from the first char that does not fit to the nearest non-letter and cuts
            // just after it. For example, with rest "ab cd ef", 5 chars fitting and the space
            // counted as a non-letter: index 4 "d" and index 3 "c" are letters, index 2 is not, so
            // 3 is returned. If no non-letter is found, the result falls through to 0 and the text
            // is not cut.
            do {
               fitCount--;
               if(!StringUtils.isLetter(rest.charAt(fitCount))) {
                  return fitCount + 1;
               }
            } while(fitCount > 0);
         }
      }

      return position;
   }

   @Override
   public ILyrics layout(int width) {
      LyricsImpl wrapped;
      if(this.lines != null && this.times != null && this.unwrapped) {
         wrapped = new LyricsImpl();
         if(!wrapped.copyWrapped(this, width)) {
            wrapped = null;
         }
      } else {
         wrapped = null;
      }

      return wrapped;
   }

   @Override
   public List getLines() {
      return this.lines;
   }

   /**
    * Returns null when the whole text fits or cannot be cut, because the first cut is then 0.
    * Otherwise each piece's ratio is its length over the full text length. Continuing the
    * breakPosition example, "ab cd ef" gives "ab " with 3/8 and "cd ef" with 5/8.
    */
   public List splitLines(String text, int width, Paint paint) {
      List pieces = null;
      int start = 0;

      while(true) {
         int length = this.breakPosition(text, start, width, paint);
         if(length == 0) {
            // A zero cut after at least one piece means the rest fits or cannot be cut, so the
            // rest becomes the last piece.
            if(start != 0) {
               LyricsImpl$BreakInfo last = new LyricsImpl$BreakInfo(this);
               last.text = text.substring(start);
               last.ratio = (text.length() - start) * 1.0F / text.length();
               pieces.add(last);
            }

            return pieces;
         }

         if(pieces == null) {
            pieces = new ArrayList();
         }

         LyricsImpl$BreakInfo piece = new LyricsImpl$BreakInfo(this);
         piece.ratio = length * 1.0F / text.length();
         int end = length + start;
         if(end == text.length()) {
            piece.text = text.substring(start);
            pieces.add(piece);
            return pieces;
         }

         piece.text = text.substring(start, end);
         pieces.add(piece);
         if(end == 0) {
            break;
         }

         start = end;
      }

      return pieces;
   }

   public void setOffset(long offset) {
      this.offset = offset;
   }

   /**
    * Applies one LRC ID tag. An empty tag or value, or an unknown tag name, is ignored. An offset
    * value that Long cannot parse resets the offset to 0.
    */
   void applyTag(String tag, String value) {
      if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(value)) {
         if(tag.equals("ti")) {
            this.title = value;
         } else if(tag.equals("al")) {
            this.album = value;
         } else if(tag.equals("ar")) {
            this.artist = value;
         } else if(tag.equals("by")) {
            this.author = value;
         } else if(tag.equals("offset")) {
            try {
               this.offset = Long.valueOf(value).longValue();
            } catch (NumberFormatException e) {
               e.printStackTrace();
               this.offset = 0L;
            }
         }
      }

   }

   /**
    * Both lists must be non-null to be kept; otherwise both are cleared. times must match lines
    * index for index, and getPlayInfo's forward scan expects the times to ascend.
    */
   public void setLyrics(List lines, List times) {
      this.currentIndex = 0;
      if(lines != null && times != null) {
         this.lines = lines;
         this.times = times;
         if(times.isEmpty()) {
            this.currentStart = Integer.valueOf(Integer.MAX_VALUE);
            this.currentEnd = Integer.valueOf(Integer.MAX_VALUE);
         } else {
            this.currentStart = (Integer)times.get(this.currentIndex);
            this.currentEnd = this.timeAt(this.currentIndex + 1);
         }
      } else {
         this.lines = null;
         this.times = null;
         this.currentStart = Integer.valueOf(Integer.MAX_VALUE);
         this.currentEnd = Integer.valueOf(Integer.MAX_VALUE);
      }

   }

   @Override
   public boolean getPlayInfo(long position, LyricsDefine.LyricsPlayInfo info) {
      long time = position - this.offset;
      boolean playing;
      if(info == null) {
         playing = false;
      } else {
         if(time >= 0L) {
            // Fast path: the cached window still contains the time.
            if(time >= this.currentStart.intValue()) {
               if(time < this.currentEnd.intValue()) {
                  info.lineIndex = this.currentIndex;
                  if(this.currentEnd.intValue() - this.currentStart.intValue() == 0) {
                     info.percent = 100;
                  } else {
                     // The added 0.5 rounds to the nearest whole percent. For example, start 1000,
                     // end 3000 and time 2000 give 50.5, which becomes 50. A zero-length window
                     // reports 100.
                     info.percent = (int)((time - this.currentStart.intValue()) * 100.0F / (this.currentEnd.intValue() - this.currentStart.intValue()) + 0.5F);
                  }

                  return true;
               }

               // The time is past the window, so the scan resumes from the next line instead of
               // from the top.
               ++this.currentIndex;
            } else {
               if(this.currentIndex == 0) {
                  info.lineIndex = 0;
                  info.percent = 0;
                  return false;
               }

               // The time moved back before the window, so the scan restarts from the first line.
               this.currentIndex = 0;
            }

            // Look for the first line starting after the time, the line before it is the current one
            for(int index = this.currentIndex; index < this.times.size(); ++index) {
               this.currentEnd = (Integer)this.times.get(index);
               if(time < this.currentEnd.intValue()) {
                  if(index == 0) {
                     this.currentStart = this.currentEnd;
                     this.currentEnd = this.timeAt(index + 1);
                     info.lineIndex = this.currentIndex;
                     info.percent = 0;
                     return false;
                  }

                  this.currentIndex = index - 1;
                  this.currentStart = (Integer)this.times.get(this.currentIndex);
                  info.lineIndex = this.currentIndex;
                  if(this.currentEnd.intValue() - this.currentStart.intValue() == 0) {
                     info.percent = 100;
                  } else {
                     info.percent = (int)((time - this.currentStart.intValue()) * 100.0F / (this.currentEnd.intValue() - this.currentStart.intValue()) + 0.5F);
                  }

                  return true;
               }
            }

            // No line starts after the time, so the last line is current. Its end is
            // Integer.MAX_VALUE, so its percent stays close to 0.
            this.currentIndex = this.times.size() - 1;
            this.currentStart = (Integer)this.times.get(this.currentIndex);
            this.currentEnd = this.timeAt(this.currentIndex + 1);
            info.lineIndex = this.currentIndex;
            if(this.currentEnd.intValue() - this.currentStart.intValue() == 0) {
               info.percent = 100;
            } else {
               info.percent = (int)((time - this.currentStart.intValue()) * 100.0F / (this.currentEnd.intValue() - this.currentStart.intValue()) + 0.5F);
            }

            return true;
         }

         info.lineIndex = 0;
         info.percent = 0;
         playing = false;
      }

      return playing;
   }

   /**
    * Fills this object from source, with each line split to width pixels; returns false only for a
    * null source. A source without lines still counts as copied and leaves this object empty and
    * still wrappable.
    */
   public boolean copyWrapped(LyricsImpl source, int width) {
      boolean copied;
      if(source == null) {
         copied = false;
      } else {
         this.title = source.getTitle();
         this.album = source.getAlbum();
         this.artist = source.getArtist();
         this.author = source.getAuthor();
         this.offset = source.getOffset();
         List sourceLines = source.getLines();
         List sourceTimes = source.getTimes();
         if(sourceLines != null && sourceTimes != null) {
            List wrappedLines = new ArrayList();
            List wrappedTimes = new ArrayList();
            Paint paint = new Paint();
            paint.setTextSize(ScreenUtility.sp2px(LyricsMgrImpl.defaultLyricCount) + 2);

            for(int index = 0; index < sourceLines.size(); ++index) {
               String line = (String)sourceLines.get(index);
               List pieces = this.splitLines(line, width, paint);
               if(pieces == null) {
                  wrappedLines.add(line);
                  wrappedTimes.add(sourceTimes.get(index));
               } else {
                  Integer time = (Integer)sourceTimes.get(index);
                  Integer nextTime;
                  if(index + 1 < sourceTimes.size()) {
                     nextTime = (Integer)sourceTimes.get(index + 1);
                  } else {
                     // The last line has no following start time, so its pieces share a span of
                     // 60000.
                     nextTime = Integer.valueOf((int)(time.intValue() + 60000L));
                  }

                  int span = nextTime.intValue() - time.intValue();
                  // Each piece moves the start time on by its share of the text
                  for(LyricsImpl$BreakInfo piece : (List<LyricsImpl$BreakInfo>)pieces) {
                     wrappedLines.add(piece.text);
                     wrappedTimes.add(time);
                     // For example, a line at 10000 with the next line at 14000, split into pieces
                     // of 3/8 and 5/8, gives piece start times of 10000 and 11500.
                     time = Integer.valueOf((int)(piece.ratio * span + time.intValue()));
                  }
               }
            }

            this.setLyrics(wrappedLines, wrappedTimes);
            // Marks the copy as wrapped, so calling layout on it returns null.
            this.unwrapped = false;
         } else {
            this.setLyrics((List)null, (List)null);
            this.unwrapped = true;
         }

         copied = true;
      }

      return copied;
   }

   @Override
   public List getTimes() {
      return this.times;
   }

   @Override
   public long getOffset() {
      return this.offset;
   }

   @Override
   public LyricsDefine.LyricsType getType() {
      return this.type;
   }

   public void setLyricsType(LyricsDefine.LyricsType type) {
      this.type = type;
   }

   public String getTitle() {
      return this.title;
   }

   public String getAuthor() {
      return this.author;
   }

   @Override
   public String getAlbum() {
      return this.album;
   }

   @Override
   public String getArtist() {
      return this.artist;
   }
}
