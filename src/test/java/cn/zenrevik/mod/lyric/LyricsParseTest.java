/*
 * Parses inline lyric texts with the plain LRC parser and the word-timed parser, then checks the
 * type, the tags, the lines, the start times and what getPlayInfo reports for a play position.
 * getPlayInfo fills a LyricsPlayInfo owned by the caller and returns false for a position before
 * the first timed line.
 */
package cn.zenrevik.mod.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LyricsParseTest {

	@Test
	public void lrcGivesTimedLinesAndTheLineForAPosition() {
		// The line with two time tags is listed once per tag, and the lines come out sorted by
		// time. The text-less [00:03.00] line gives no entry, so the times are 1000, 5500 and
		// 9000.
		ILyrics lyrics = new LyricsParserImpl().parse(
				"[ti:Song]\r\n[ar:Band]\r\n[00:05.50]second\r\n[00:01.00][00:09.00]first and last\r\n[00:03.00]\r\n");
		assertEquals(LyricsDefine.LyricsType.LRC, lyrics.getType());
		assertEquals("Band", lyrics.getArtist());
		assertEquals(Arrays.asList("first and last", "second", "first and last"), lyrics.getLines());
		assertEquals(Arrays.asList(1000, 5500, 9000), lyrics.getTimes());
		// a fraction is a decimal fraction of a second, whatever its number of digits
		assertEquals(Arrays.asList(2250, 2500), new LyricsParserImpl().parse("[00:02.5]a\n[00:02.25]b\n").getTimes());

		LyricsDefine.LyricsPlayInfo info = new LyricsDefine.LyricsPlayInfo();
		// 500 ms is before the first line at 1000 ms, so there is no line to report.
		assertFalse(lyrics.getPlayInfo(500, info));
		assertTrue(lyrics.getPlayInfo(6000, info));
		assertEquals(1, info.lineIndex);
		assertEquals(14, info.percent);
		// A position past the last start stays on the last line, index 2.
		assertTrue(lyrics.getPlayInfo(20000, info));
		assertEquals(2, info.lineIndex);
		// A position equal to a line's start selects that line.
		assertTrue(lyrics.getPlayInfo(1000, info));
		assertEquals(0, info.lineIndex);
	}

	@Test
	public void lrcxGivesWordsWithTheirTimes() {
		// [kuwo:13] is octal 11: line unit 1, word unit 1. <a,b> gives start (a+b)/2 and length (a-b)/2.
		ILyrics lyrics = new VerbatimLyricsParserImpl().parse(
				"[kuwo:13]\n[00:01.00]<500,-500>Hello <1200,-200>world\n[00:03.00]<300,-300>bye\n");
		assertTrue(lyrics.getType().isVerbatim());
		assertEquals(Arrays.asList("Hello world", "bye"), lyrics.getLines());
		assertEquals(Arrays.asList(1000, 3000), lyrics.getTimes());
		// "01.5" reads as 1.5 s, so the line starts at 1500 ms.
		assertEquals(Arrays.asList(1500), new VerbatimLyricsParserImpl().parse("[kuwo:13]\n[00:01.5]<500,-500>Hi\n").getTimes());

		List words = (List) ((VerbatimLyricsImpl) lyrics).getWords().get(0);
		assertEquals(2, words.size());
		LyricsDefine.OneWord hello = (LyricsDefine.OneWord) words.get(0), world = (LyricsDefine.OneWord) words.get(1);
		assertEquals("Hello ", "Hello world".substring(hello.startPos, hello.endPos));
		assertEquals("world", "Hello world".substring(world.startPos, world.endPos));
		// Word times are relative to the line start. <500,-500> gives start 0 and length 500, so
		// Hello ends at 500; <1200,-200> gives start 500 and length 700, so world ends at 1200.
		assertEquals(0, hello.startTime);
		assertEquals(500, hello.endTime);
		assertEquals(500, world.startTime);
		assertEquals(1200, world.endTime);

		// Half of the first of two words is a quarter of the line.
		LyricsDefine.LyricsPlayInfo info = new LyricsDefine.LyricsPlayInfo();
		// 1250 is 250 ms into the line that starts at 1000, which is half of Hello's 500 ms.
		assertTrue(lyrics.getPlayInfo(1250, info));
		assertEquals(0, info.lineIndex);
		assertEquals(25, info.percent);
	}
}
