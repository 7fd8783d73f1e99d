/*
 * Turns an OnlineExtra plus a page index pn and page size rn into a request URL by dispatching on
 * its OnlineType. The quku-style and search types get their own builders, and the pan content
 * types get a fixed home request or a tag list. Quku and pan tag list URLs convert the page index
 * to a start offset pn * rn, while search URLs pass pn and rn through unchanged.
 */
package cn.zenrevik.mod.quku;

import cn.zenrevik.base.util.UrlManagerUtils;

public class OnlineUrlUtils {

	public static String buildUrl(OnlineExtra extra, int pn, int rn) {
		String url = null;
		switch (extra.getType()) {
		case RECOMMEND:
		case MUSIC_LIBRARY:
		case LIBRARY_ARTIST_ALBUM_LIST:
		case LIBRARY_ARTIST_MUSIC_LIST:
		case LIBRARY_SUBLIST:
		case LIBRARY_AUTO_TAG:
			url = buildQukuUrl(extra, pn, rn);
			break;
		case SEARCH_ALL:
		case SEARCH_ARTIST:
		case SEARCH_ALBUM:
		case SEARCH_MV:
			url = buildSearchUrl(extra, pn, rn);
			break;
		case PANCONTENT:
			url = UrlManagerUtils.getPanContentHomeRequest();
			break;
		case PANCONTENT_SUBLIST:
			url = buildPanTagListUrl(extra, pn, rn);
			break;
		case LIBRARY_TEMPLATE_AREA:
			url = buildQukuUrl(extra, pn, rn);
			break;
		// Every current OnlineType has a case above, so a constant added later without a case
		// falls here and the method returns null.
		default:
			break;
		}
		return url;
	}

	public static String buildQukuUrl(OnlineExtra extra, int pn, int rn) {
		long id = extra.getId();
		String artist = extra.getArtist();
		String description = extra.getDescription();
		// The third argument is a start offset, so pn 2 with rn 12 starts at item 24.
		return UrlManagerUtils.getQukuRequestNew(extra.getType(), id, pn * rn, rn, artist,
				description, extra.getLink());
	}

	public static String buildSearchUrl(OnlineExtra extra, int pn, int rn) {
		// Search requests reuse the artist field as the search keyword.
		String keyword = extra.getArtist();
		OnlineType type = extra.getType();
		return UrlManagerUtils.getSearchRequest(keyword, type, pn, rn);
	}

	public static String buildPanTagListUrl(OnlineExtra extra, int pn, int rn) {
		int from = pn * rn;
		int count = rn;
		return UrlManagerUtils.getPanContentTagListRequest(extra.getId(), from, count, extra.getSubtitle());
	}
}
