/*
 * Holds lyrics with per-word timing as parallel lists of line texts, line start times in
 * milliseconds and per-line word lists, plus metadata set by setTag. setLyrics installs the lists
 * and primes a cached window that seek uses to map a playback time to a line and a percent, and
 * getPlayInfo refines that percent from word timings. layout returns a copy built by copyWrapped,
 * which splits lines to a pixel width through splitByWidth and re-bases each piece's word timings.
 */
package cn.zenrevik.mod.lyric;

import android.graphics.Paint;
import android.text.TextUtils;

import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.mod.lyric.LyricsDefine.LyricsPlayInfo;
import cn.zenrevik.mod.lyric.LyricsDefine.LyricsType;
import cn.zenrevik.mod.lyric.LyricsDefine.OneWord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VerbatimLyricsImpl implements ILyrics {
	private String title = null;
	private String album = null;
	private String artist = null;
	private String author = null;
	private long offset = 0;
	/**
	 * lines, starts and words are parallel by line; word times are relative to their line's start.
	 */
	private List lines = null;
	private List starts = null;
	private List words = null;

	/**
	 * Seek cache: index is the current line, curStart its start and curEnd the next line's start.
	 */
	private int index = 0;
	private Integer curStart = Integer.MAX_VALUE;
	private Integer curEnd = Integer.MAX_VALUE;
	/**
	 * False only on copies that copyWrapped has filled with wrapped lines.
	 */
	private boolean dirty = true;

	class BreakInfo {
		String text;
		int start;
		int end;
		float progress;
	}

	/**
	 * Out-of-range indexes give Integer.MAX_VALUE, so the last line's window has no upper end.
	 */
	private Integer timeAt(int _index) {
		if (_index < 0 || _index >= starts.size()) {
			return Integer.MAX_VALUE;
		} else {
			return (Integer) starts.get(_index);
		}
	}

	/**
	 * Returns null when there is nothing to wrap or when this is already a wrapped copy.
	 */
	@Override
	public ILyrics layout(int width) {
		VerbatimLyricsImpl wrapped = null;
		if (lines != null && starts != null && dirty == true) {
			wrapped = new VerbatimLyricsImpl();
			if (wrapped.copyWrapped(this, width) == false) {
				wrapped = null;
			}
		}
		return wrapped;
	}

	@Override
	public List getLines() {
		return lines;
	}

	@Override
	public List getTimes() {
		return starts;
	}

	public List getWords() {
		return words;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String getAlbum() {
		return album;
	}

	@Override
	public String getArtist() {
		return artist;
	}

	public String getAuthor() {
		return author;
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public LyricsType getType() {
		return LyricsDefine.LyricsType.LRCX;
	}

	/**
	 * Returns how many characters from index form the first piece that fits width, ending just
	 * after the last non-letter in the fitting part; 0 means no break: the rest fits, nothing
	 * fits, or the fitting part holds only letters.
	 */
	public int findWordBreak(String text, int index, int width, Paint paint) {
		if (text == null || paint == null || index >= text.length()) {
			return 0;
		}
		if (index < 0)
			index = 0;
		String tempstr = text.substring(index);

		int result = paint.breakText(tempstr, true, width, null);
		if (result >= tempstr.length() || result <= 0) {
			return 0;
		} else {
			for (int idx = result - 1; idx >= 0; --idx) {
				if (StringUtils.isLetter(tempstr.charAt(idx)) == false) {
					return idx + 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns null when the first call finds no break, so the line is kept whole; otherwise, for
	 * example, a 20-character line breaking at 8 gives pieces [0,8) and [8,20).
	 */
	public List splitByWidth(String text, int width, Paint paint) {
		List result = null;
		int index = 0;
		int newIndex = 0;
		for (;;) {
			newIndex = findWordBreak(text, index, width, paint);
			if (newIndex == 0) {
				// the remaining text fits, append it as the last piece
				if (index != 0) {
					BreakInfo info = new BreakInfo();
					info.text = text.substring(index);
					info.progress = (text.length() - index) * 1.0f / text.length();
					info.start = index;
					info.end = text.length();
					result.add(info);
				}
				break;
			}
			if (result == null) {
				result = new ArrayList();
			}
			BreakInfo info = new BreakInfo();
			info.progress = newIndex * 1.0f / text.length();
			info.start = index;
			// Shifts the relative break to an offset in the whole text.
			newIndex += index;
			info.end = newIndex;
			if (newIndex == text.length()) {
				info.text = text.substring(index);
				result.add(info);
				break;
			} else {
				info.text = text.substring(index, newIndex);
				result.add(info);
			}
			if (newIndex == 0) {
				break;
			}
			index = newIndex;
		}
		return result;
	}

	/**
	 * Empty tags or values change nothing, and a non-numeric offset becomes 0.
	 */
	void setTag(String tag, String info) {
		if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(info)) {
			return;
		}
		if (tag.equals("ti")) {
			this.title = info;
		} else if (tag.equals("al")) {
			this.album = info;
		} else if (tag.equals("ar")) {
			this.artist = info;
		} else if (tag.equals("by")) {
			this.author = info;
		} else if (tag.equals("offset")) {
			try {
				this.offset = Long.valueOf(info);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.offset = 0;
			}
		}
	}

	/**
	 * index returns to 0 and the window to the first line; with no lines both ends are
	 * Integer.MAX_VALUE, so seek reports no line.
	 */
	public void setLyrics(List times, List starts, List words) {
		index = 0;
		if (times != null && starts != null && words != null) {
			this.lines = times;
			this.starts = starts;
			this.words = words;
			if (starts.isEmpty()) {
				this.curStart = Integer.MAX_VALUE;
				this.curEnd = Integer.MAX_VALUE;
			} else {
				this.curStart = (Integer) starts.get(index);
				this.curEnd = timeAt(index + 1);
			}
		} else {
			this.lines = null;
			this.starts = null;
			this.words = null;
			this.curStart = Integer.MAX_VALUE;
			this.curEnd = Integer.MAX_VALUE;
		}
	}

	/**
	 * Keeps seek's line but replaces its percent with word progress, each of n words worth 1/n:
	 * with 4 words and time halfway through word 1, (100 + 50) / 4 + 0.5 gives 38.
	 */
	@Override
	public boolean getPlayInfo(long time,
			LyricsDefine.LyricsPlayInfo progress) {
		if (! seek(time, progress)) {
			return false;
		}

		if (progress.lineIndex >= words.size()) {
			return true;
		}

		// seek left curStart at this line's start, which puts time on the same base as the word
		// times.
		time -= offset + curStart;
		List list = (List) words.get(progress.lineIndex);
		for (Iterator it = list.iterator(); it.hasNext();) {
			LyricsDefine.OneWord info = (LyricsDefine.OneWord) it.next();
			if (time < info.startTime) {
				progress.percent = (int) (info.index * 100f / list.size() + 0.5f);
				return true;
			} else if (time > info.endTime) {
				continue;
			}
			// A zero-length word counts as done once reached, and this avoids a division by zero.
			if ((info.endTime - info.startTime) == 0) {
				progress.percent = (int) ((info.index + 1) * 100f / list.size() + 0.5f);
			} else {
				float start = info.index * 100;
				start += (time - info.startTime) * 100f / (info.endTime - info.startTime);
				progress.percent = (int) (start / list.size() + 0.5f);
			}
			return true;
		}

		progress.percent = 100;
		return true;
	}

	/**
	 * Words go to the first piece whose end reaches their end position, with index and times
	 * re-based to that piece; lines without a break point are copied unchanged. Returns false only
	 * for a null argument.
	 */
	public boolean copyWrapped(VerbatimLyricsImpl lyrics, int width) {
		if (lyrics == null) {
			return false;
		}

		this.title = lyrics.getTitle();
		this.album = lyrics.getAlbum();
		this.artist = lyrics.getArtist();
		this.author = lyrics.getAuthor();
		this.offset = lyrics.getOffset();

		List times = lyrics.getLines();
		List starts = lyrics.getTimes();
		List words = lyrics.getWords();
		if (times == null || starts == null || words == null) {
			setLyrics(null, null, null);
			dirty = true;
			return true;
		}

		OneWord word = null;

		List newtimes = new ArrayList();
		List newstarts = new ArrayList();
		List newwords = new ArrayList();
		Paint paint = new Paint();
		paint.setTextSize(ScreenUtility.sp2px(LyricsMgrImpl.defaultLyricCount) + 2);
		for (int lineidx = 0; lineidx < times.size(); ++lineidx) {
			String time = (String) times.get(lineidx);
			List breakLines = splitByWidth(time, width, paint);

			if (breakLines == null) {
				newtimes.add(time);
				newstarts.add(starts.get(lineidx));
				newwords.add(words.get(lineidx));
				continue;
			}

			// timeBase is where the current piece begins relative to the line: with the line at
			// 10000 ms and the next piece's first word at 1800, that piece starts at 11800 and its
			// word times drop by 1800.
			Integer start = (Integer) starts.get(lineidx);
			List realwords = (List) words.get(lineidx);
			int wordidx = 0;
			Integer timeBase = 0;
			Integer curStart = start;
			for (Iterator it = breakLines.iterator(); it.hasNext();) {
				BreakInfo info = (BreakInfo) it.next();
				List dest = new ArrayList();
				int idx = wordidx;
				// collect the words ending inside this piece, times relative to the piece start
				for (;;) {
					if (idx >= realwords.size()) {
						break;
					}
					word = (OneWord) realwords.get(idx);
					if (info.end < word.endPos) {
						break;
					}

					OneWord newword = new OneWord();
					newword.startPos = word.startPos;
					newword.endPos = word.endPos;
					newword.index = word.index - wordidx;
					newword.startTime = word.startTime - timeBase;
					newword.endTime = word.endTime - timeBase;
					dest.add(newword);
					++idx;
				}
				newtimes.add(info.text);
				newstarts.add(curStart);
				newwords.add(dest);

				// When the scan stopped on a word that passes the piece end, the next piece starts
				// at that word's start time; when the words ran out, after the last word.
				if (word != null) {
					timeBase = idx >= realwords.size() ? word.endTime : word.startTime;
					curStart = start + timeBase;
				}
				wordidx = idx;
			}
		}
		setLyrics(newtimes, newstarts, newwords);
		// Marks the copy so that layout will not wrap it again.
		dirty = false;
		return true;
	}

	public boolean seek(long time, LyricsPlayInfo progress) {
		time -= offset;
		if (progress == null) {
			return false;
		}
		if (time < 0) {
			progress.lineIndex = 0;
			progress.percent = 0;
			return false;
		}

		if (time >= curStart) {
			if (time < curEnd) {
				progress.lineIndex = index;
				if ((curEnd - curStart) == 0) {
					progress.percent = 100;
				} else {
					progress.percent = (int) ((time - curStart) * 100f
							/ (curEnd - curStart) + 0.5f);
				}
				return true;
			}
			++index;
		} else {
			if (index == 0) {
				progress.lineIndex = 0;
				progress.percent = 0;
				return false;
			}
			index = 0;
		}
		// The first line starting after time ends the window, and the line before it holds time.
		for (int idx = index; idx < starts.size(); ++idx) {
			curEnd = (Integer) starts.get(idx);
			if (time < curEnd) {
				// Time comes before the first line, so the window is set to that line for the next
				// call.
				if (idx == 0) {
					curStart = curEnd;
					curEnd = timeAt(idx + 1);
					progress.lineIndex = index;
					progress.percent = 100;
					return false;
				}
				index = idx - 1;
				curStart = (Integer) starts.get(index);
				progress.lineIndex = index;
				if (curEnd - curStart == 0) {
					progress.percent = 100;
				} else {
					progress.percent = (int) ((time - curStart) * 100f
							/ (curEnd - curStart) + 0.5f);
				}
				return true;
			}
		}
		// No later line was found, so time falls in the last one.
		index = starts.size() - 1;
		curStart = (Integer) starts.get(index);
		curEnd = timeAt(index + 1);
		progress.lineIndex = index;
		if ((curEnd - curStart) == 0) {
			progress.percent = 100;
		} else {
			progress.percent = (int) ((time - curStart) * 100f / (curEnd - curStart)
					+ 0.5f);
		}
		return true;
	}
}
