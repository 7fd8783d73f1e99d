/*
 * Helpers for the quku screens that build category entries from LocalItem constants and pick a
 * display subtitle for an item according to its type string. At class load, the static initializer
 * turns each entry of localItems into a BaseQukuItemList, in array order. getItemList then hands
 * out that single shared list.
 */
package cn.zenrevik.mod.quku;

import android.text.TextUtils;

import cn.zenrevik.base.bean.PanContentInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.bean.quku.TemplateAreaInfo;
import cn.zenrevik.ui.quku.QukuGridType;

import java.util.ArrayList;
import java.util.List;

public class QukuUtils {

	/**
	 * A column span of exactly 1 yields a plain BaseQukuItemList, and any other span yields a
	 * TemplateAreaInfo. LocalItem fields are stored in repurposed slots: the numeric id becomes a
	 * string, the icon resource becomes the position and the section type becomes the source URL.
	 * Every built entry starts selected.
	 */
	public static BaseQukuItemList buildItemList(LocalItem localItem) {
		BaseQukuItemList bql = null;
		if (localItem.getColumnSpan() == 1) {
			bql = new BaseQukuItemList();
		} else {
			bql = new TemplateAreaInfo();
		}
		bql.setId(localItem.getId() + "");
		bql.setPosition(localItem.getIconRes());
		bql.setSourceUrl(localItem.getSectionType());
		bql.setSelected(true);
		bql.setName(localItem.getName());
		return bql;
	}

	/**
	 * Compares the item's type case-insensitively against a fixed chain of names. An unmatched
	 * type returns the empty string, and an artist with no albums returns null, so callers must
	 * handle both. The casts for pancontent, artist, radio, mv, mvpl and non-pattern list items
	 * throw ClassCastException if the item's class does not match its type string.
	 */
	public static String getItemSubtitle(BaseQukuItem item, QukuGridType gridType) {
		String subtitle = "";
		String type = item.getType();
		if ("list".equalsIgnoreCase(item.getType())) {
			if (gridType == QukuGridType.PATTERN_GRID) {
				subtitle = item.getThumbnail();
			} else {
				subtitle = ((BaseQukuItemList) item).getDescription();
			}
			// A description of exactly "0个列表" is shown as an empty subtitle.
			if ("0个列表".equals(subtitle)) {
				subtitle = "";
			}
		} else if ("Songlist".equalsIgnoreCase(type)) {
			subtitle = item.getDisplayTitle();
			if (TextUtils.isEmpty(subtitle)) {
				subtitle = "";
			}
		} else if ("Billboard".equalsIgnoreCase(type)) {
			subtitle = item.getDisplayTitle();
		} else if ("ad".equalsIgnoreCase(type)) {
			subtitle = item.getThumbnail();
		} else if ("ad_ar".equalsIgnoreCase(type)) {
			subtitle = item.getThumbnail();
		} else if ("album".equalsIgnoreCase(type)) {
			if (gridType == QukuGridType.PATTERN_GRID) {
				subtitle = item.getThumbnail();
			} else {
				subtitle = item.getIntroduction();
				if (TextUtils.isEmpty(subtitle)) {
					// Albums outside the pattern grid fall back to "未知" when their introduction is
					// null or empty.
					subtitle = "未知";
				}
			}
		} else if ("pancontent".equalsIgnoreCase(type)) {
			PanContentInfo contentInfo = (PanContentInfo) item;
			subtitle = contentInfo.getDescription();
		} else if ("artist".equalsIgnoreCase(type)) {
			ArtistInfo artist = (ArtistInfo) item;
			if (artist.getAlbumCount() > 0) {
				StringBuilder sb = new StringBuilder();
				// The count comes from getAlbumCount, so an album count of 5 produces "5首歌曲".
				sb.append(artist.getAlbumCount()).append("首歌曲");
				subtitle = sb.toString();
			} else {
				subtitle = null;
			}
		} else if ("radio".equalsIgnoreCase(type)) {
			RadioInfo radio = (RadioInfo) item;
			// A listen count of 300 produces "300人收听".
			subtitle = radio.getListenCount() + "人收听";
		} else if ("mv".equalsIgnoreCase(type)) {
			MvInfo mvInfo = (MvInfo) item;
			subtitle = mvInfo.getArtist();
		} else if ("artistCate".equalsIgnoreCase(type)) {
			subtitle = "artist cate";
		} else if ("mvpl".equalsIgnoreCase(type)) {
			MvPlInfo pl = (MvPlInfo) item;
			subtitle = pl.getDescription();
		}
		return subtitle;
	}

	/**
	 * The order of this array fixes the order of entries returned by getItemList.
	 */
	private static final LocalItem[] localItems = { LocalItem.RECOMMEND, LocalItem.TOP,
			LocalItem.KUWO_SECTION, LocalItem.RADIO, LocalItem.ARTIST,
			LocalItem.MV, LocalItem.HOT, LocalItem.MOOD, LocalItem.LANGUAGE,
			LocalItem.SENCE, LocalItem.PEOPLE, LocalItem.STYLE };

	private static final List itemLists = new ArrayList();

	static {
		// Runs after localItems and itemLists are initialized because they are declared above this
		// block. Moving either declaration below the block would make this loop see null.
		for (int i = 0; i < localItems.length; i++) {
			itemLists.add(buildItemList(localItems[i]));
		}
	}

	/**
	 * Returns the same mutable list on every call, so any change a caller makes is visible to all
	 * other callers.
	 */
	public static List getItemList() {
		return itemLists;
	}
}
