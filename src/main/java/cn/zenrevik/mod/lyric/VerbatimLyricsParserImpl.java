/*
 * Parses timestamped lyric text with inline word-timing markers into a VerbatimLyricsImpl. parse
 * feeds each newline-separated line to parseLine, which reads either leading timestamps with text
 * and markers, or a metadata tag. Each timestamp becomes a TimeTagInfo through addLine, and parse
 * sorts these by time and hands them over as parallel lists. The working fields live for one parse
 * call, and a units tag changes how markers on later lines are decoded.
 */
package cn.zenrevik.mod.lyric;

import android.text.TextUtils;

import cn.zenrevik.mod.lyric.LyricsDefine.OneWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VerbatimLyricsParserImpl implements ILyricsParser {
	private VerbatimLyricsImpl lyrics = null;
	private List times = null;
	private List starts = null;
	private List words = null;
	private List tagInfos = null;
	private String timeTag = null;
	private String lineText = null;
	private int lineUnit = 0;
	private int wordUnit = 0;

	/**
	 * Set false by a bad units tag, which stops parse from reading further lines.
	 */
	private boolean valid = true;

	class TimeTagInfo implements Comparable {
		Integer time;
		String text;
		List words;

		public int compareByTime(TimeTagInfo obj) {
			return this.time.compareTo(obj.time);
		}

		@Override
		public int compareTo(Object obj) {
			return this.compareByTime((TimeTagInfo) obj);
		}
	}

	/**
	 * The fraction is a decimal fraction of a second: "[01:02.50]" gives 60000 + 2000 + 500 = 62500 ms.
	 */
	private int parseTimestamp(String strMinute, String strSecond, String strMilliNow) {
		int minute = Integer.parseInt(strMinute);
		int second = Integer.parseInt(strSecond);
		// Digits past the third are dropped, so ".1234" gives 123.
		int millisecond = (strMilliNow != null) ? Integer.parseInt((strMilliNow + "000").substring(0, 3)) : 0;
		return (minute * 60 * 1000) + (second * 1000) + millisecond;
	}

	// word times are stored encoded, decoded with the units from the "kuwo" tag
	private OneWord createWord(int wordIndex, String startTime, String endTime, int start, int end) {
		Integer from = Integer.valueOf(startTime);
		Integer to = Integer.valueOf(endTime);
		// With both units at 1, <300,100> gives a start of 400 / 2 = 200 and an end of 200 / 2 +
		// 200 = 300; the division truncates.
		Integer startTimeNow = (from + to) / (lineUnit * 2);
		Integer endTimeNow = (from - to) / (wordUnit * 2) + startTimeNow;

		OneWord newword = new OneWord();
		newword.startPos = start;
		newword.endPos = end;
		newword.index = wordIndex;
		newword.startTime = startTimeNow;
		newword.endTime = endTimeNow;
		return newword;
	}

	/**
	 * Rewrites dest in place: positions become offsets in the marker-free text and overlapping
	 * word times are clipped.
	 */
	private void addLine(Integer timeStamp, String text, List dest) {
		if (timeStamp == null) {
			return;
		}

		TimeTagInfo info = new TimeTagInfo();
		info.time = timeStamp;
		if (text == null) {
			info.text = "";
		} else {
			info.text = text;
		}
		info.words = dest;
		int size = dest.size();
		if (size < 2) {
			if (!dest.isEmpty()) {
				((OneWord) dest.get(0)).endPos = info.text.length();
			}
			tagInfos.add(info);
			return;
		}

		// dest is shared with the previous timestamp of the same source line and was already
		// rewritten.
		if (!tagInfos.isEmpty() && ((TimeTagInfo) tagInfos.get(tagInfos.size() - 1)).words == dest) {
			tagInfos.add(info);
			return;
		}

		OneWord prev = (OneWord) dest.get(0);
		for (int idx = 1; idx < size; ++idx) {
			OneWord next = (OneWord) dest.get(idx);
			if (next.startTime < prev.endTime) {
				prev.endTime = next.startTime;
				if (prev.startTime > prev.endTime) {
					prev.startTime = prev.endTime;
				}
			}
			// Each word's text lies between its marker's end and the next marker's start: in
			// "<1,2>ab<3,4>cd" the markers sit at 0..5 and 7..12, so the words become 0..2 and
			// 2..4.
			prev.endPos = prev.startPos + next.startPos - prev.endPos;
			next.startPos = prev.endPos;
			prev = next;
		}
		prev.endPos = info.text.length();
		tagInfos.add(info);
	}

	private void parseLine(String line) {
		if (line == null || line.length() < 6) {
			return;
		}

		Pattern timePat = null;
		// Group 1 runs to the last bracketed digits, so several leading timestamps are captured
		// together.
		timePat = Pattern.compile("(\\[\\d{1,2}:.*\\d{1,4}\\])\\s*" + "(\\S+(?:\\s+\\S+)*)?\\s*");

		Matcher mat = timePat.matcher(line);
		if (mat.find()) {
			timeTag = mat.group(1);
			lineText = mat.group(2);
			if (lineText == null) {
				lineText = "";
			}

			timePat = Pattern.compile("<(-?\\d+),(-?\\d+)(?:,-?\\d+)?>");
			mat = timePat.matcher(lineText);

			List dest = new ArrayList();
			while (mat.find()) {
				// Positions are marker offsets taken before the markers are stripped, and addLine
				// converts them.
				dest.add(createWord(dest.size(), mat.group(1), mat.group(2), mat.start(0), mat.end(0)));
			}
			lineText = lineText.replaceAll("<-?\\d+,-?\\d+(,-?\\d+)?>", "");

			timePat = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:\\.(\\d{1,4}))?\\]");
			mat = timePat.matcher(timeTag);
			while (mat.find()) {
				int tagTime = parseTimestamp(mat.group(1), mat.group(2), mat.group(3));
				addLine(Integer.valueOf(tagTime), lineText, dest);
			}
			return;
		}

		// The units tag is read in base 8, with the tens digit going to lineUnit and the ones
		// digit to wordUnit: "123" is 83, giving 8 and 3. Other tags go to setTag.
		timePat = Pattern.compile("\\[(ver|ti|ar|al|by|kuwo):" + "\\s*(\\S+(?:\\s+\\S+)*)\\s*\\]");
		mat = timePat.matcher(line);
		if (mat.find()) {
			if (mat.group(1).equals("kuwo")) {
				try {
					Integer tagTime = Integer.valueOf(mat.group(2), 8);
					lineUnit = tagTime / 10;
					wordUnit = tagTime % 10;
					if (lineUnit == 0 || wordUnit == 0) {
						valid = false;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					valid = false;
				}
			} else {
				lyrics.setTag(mat.group(1), mat.group(2));
			}
		}
	}

	/**
	 * Returns null for empty text; otherwise returns a lyrics object with the lines read before
	 * any bad units tag.
	 */
	@Override
	public ILyrics parse(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}

		lyrics = new VerbatimLyricsImpl();
		times = new ArrayList();
		starts = new ArrayList();
		words = new ArrayList();
		tagInfos = new LinkedList();
		timeTag = null;
		lineText = null;
		lineUnit = 1;
		wordUnit = 1;
		String[] regex = text.split("\\n");
		valid = true;
		for (String line : regex) {
			if (!valid) {
				break;
			}
			parseLine(line);
		}
		Collections.sort(tagInfos);
		for (Iterator it = tagInfos.iterator(); it.hasNext();) {
			TimeTagInfo info = (TimeTagInfo) it.next();
			starts.add(info.time);
			times.add(info.text);
			words.add(info.words);
		}
		lyrics.setLyrics(times, starts, words);
		tagInfos = null;
		times = null;
		starts = null;
		words = null;
		tagInfos = null;
		timeTag = null;
		lineText = null;
		return lyrics;
	}
}
