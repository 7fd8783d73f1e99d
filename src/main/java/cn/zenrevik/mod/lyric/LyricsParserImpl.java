/*
 * Parses LRC text into an ILyrics of time-sorted lines. parse first splits run-on text so each
 * time tag starts a line, then feeds each line to parseLine, which turns time tags into
 * TimeTagInfo entries and applies ver, ti, ar, al and by metadata tags. The entries are sorted by
 * time and copied into parallel time and text lists for LyricsImpl. The working fields exist only
 * during one parse call, so an instance should not run two parses at once.
 */
package cn.zenrevik.mod.lyric;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LyricsParserImpl implements ILyricsParser {
    private LyricsImpl lyrics = null;
    private List texts = null;
    private List times = null;
    private List tagInfos = null;
    private String currentTag = null;
    private String currentText = null;

    private int toTime(String min, String sec, String deci) {
        int m = Integer.parseInt(min);
        int s = Integer.parseInt(sec);
        // The fraction is padded or cut to three digits as milliseconds, for example "5" gives 500
        // and "1234" gives 123.
        int d = deci != null?Integer.parseInt((deci + "000").substring(0, 3)):0;
        // Returns the time in ms, with the fraction read as a decimal fraction of a second. For
        // example, [01:23.45] gives 60000 + 23000 + 450 = 83450; a tag with no fraction adds 0.
        return m * 60 * 1000 + s * 1000 + d;
    }

    private void addTimeTag(Integer time, String text) {
        // A null time adds nothing, and null text is stored as an empty string.
        if(time != null) {
            TimeTagInfo tagInfo = new TimeTagInfo();
            tagInfo.time = time;
            if(text == null) {
                tagInfo.text = "";
            } else {
                tagInfo.text = text;
            }

            this.tagInfos.add(tagInfo);
        }
    }

    private void parseLine(String line) {
        // Lines under six characters cannot hold a time tag with text and are skipped.
        if(line != null && line.length() >= 6) {
            // Group 1 is greedy, so for "[00:01.00][00:05.00]hi" it spans both tags and group 2 is
            // "hi"; surrounding whitespace is left out of the text.
            Matcher m = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*(\\S+(?:\\s+\\S+)*)?\\s*").matcher(line);
            if(m.find()) {
                this.currentTag = m.group(1);
                this.currentText = m.group(2);
                // A tag line with no text adds nothing; otherwise every tag on the line gets the
                // same text, so repeated lines appear once per time.
                if(this.currentText != null) {
                    Matcher timeM = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]").matcher(this.currentTag);

                    while(timeM.find()) {
                        Integer time = Integer.valueOf(this.toTime(timeM.group(1), timeM.group(2), timeM.group(3)));
                        this.addTimeTag(time, this.currentText);
                    }
                }
            } else {
                // Metadata tags are only tried when the line has no time tag.
                m = Pattern.compile("\\[(ver|ti|ar|al|by):\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]").matcher(line);
                if(m.find()) {
                    this.lyrics.applyTag(m.group(1), m.group(2));
                }
            }

        }
    }

    @Override
    public ILyrics parse(String lrcText) {
        // Null or empty input gives null rather than empty lyrics.
        if(TextUtils.isEmpty(lrcText)) {
            return null;
        } else {
            lrcText = this.insertNewlines(lrcText);
            this.lyrics = new LyricsImpl();
            this.texts = new ArrayList();
            this.times = new ArrayList();
            this.tagInfos = new LinkedList();
            this.currentTag = null;
            this.currentText = null;

            // The CRLF inserted earlier leaves a trailing \r on lines, which the trailing \s* in
            // the line pattern absorbs.
            for(String line : lrcText.split("\\n")) {
                this.parseLine(line);
            }

            // Collections.sort is stable, so lines with equal times keep their file order.
            Collections.sort(this.tagInfos);

            for(TimeTagInfo tagInfo : (List<TimeTagInfo>) this.tagInfos) {
                this.times.add(tagInfo.time);
                this.texts.add(tagInfo.text);
            }

            this.lyrics.setLyrics(this.texts, this.times);
            // The lists are handed to the lyrics object and the fields cleared, so the next parse
            // starts fresh.
            this.texts = null;
            this.times = null;
            this.tagInfos = null;
            this.currentTag = null;
            this.currentText = null;
            return this.lyrics;
        }
    }

    // Puts every time tag that does not already start a line onto a new line
    public String insertNewlines(String content) {
        // The lookbehind leaves a tag in place when it sits at the very start, right after \n or
        // right after another tag, so a run of tags keeps its text. $0 re-inserts the matched tag
        // after the CRLF.
        Pattern p = Pattern.compile("(?<=[^\\n\\]])\\[\\d{1,2}:\\d{1,2}(?:\\.\\d{1,4})?\\]");
        Matcher m = p.matcher(content);
        StringBuffer sb = new StringBuffer();

        try {
            while(m.find()) {
                m.appendReplacement(sb, "\r\n$0");
            }

            m.appendTail(sb);
            return sb.toString();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return content;
        }
    }

    /**
     * Orders entries by time alone; time is never null because addTimeTag skips null times.
     */
    class TimeTagInfo implements Comparable {
        Integer time;
        String text;

        public int compareByTime(TimeTagInfo t) {
            return this.time.compareTo(t.time);
        }

        @Override
        public int compareTo(Object obj) {
            TimeTagInfo o = (TimeTagInfo)obj;
            return this.compareByTime(o);
        }
    }
}
