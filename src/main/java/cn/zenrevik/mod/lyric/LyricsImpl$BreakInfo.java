/*
 * Holds one wrapped piece of a lyric line and its share of the line's length.
 */
package cn.zenrevik.mod.lyric;

class LyricsImpl$BreakInfo {

		final LyricsImpl owner;
		String text;
		float ratio;

		LyricsImpl$BreakInfo(LyricsImpl owner){
			this.owner = owner;
		}
	}
