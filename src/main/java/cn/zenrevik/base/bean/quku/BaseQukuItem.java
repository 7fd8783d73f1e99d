/*
 * Base node of the item tree: holds an id, a type string naming the item kind, display text, image
 * links and UI state such as selection and position. Subclasses pass their type to the constructor
 * and may override setters to keep values in their own fields. An item points back to the list
 * that contains it through parent, which BaseQukuItemList.addItem sets.
 */
package cn.zenrevik.base.bean.quku;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.zenrevik.base.util.StringUtils;

public class BaseQukuItem {
	private long id = 0;
	private String type = null;
	private String name = null;
	private String imageUrl = null;
	private String introduction;
	/**
	 * Public and default true; MusicInfo copies it into the checked flag of its Music.
	 */
	public boolean visible = true;
	private String summary = null;
	private String extra = null;
	private String url = null;
	private BaseQukuItemList parent = null;
	private String coverUrl = null;
	private String thumbnail = null;
	private String banner = null;
	private String title = null;
	private String note = null;
	private String subtitle = null;
	private boolean selected = false;
	/**
	 * -1 until setPosition is called.
	 */
	private int position = -1;
	private boolean deleted = false;
	private Bitmap image = null;

	/**
	 * Computes the title once and caches it. For a "Billboard" item with no title, it takes the
	 * introduction, removes every 于 and 更新, then appends 更新, so "周榜于更新" gives "周榜更新". Any
	 * remaining null becomes empty, so this never returns null; a later setIntroduction does not
	 * change a title already cached.
	 */
	public String getDisplayTitle() {
		if (title == null && type.equals("Billboard")) {
			if (!TextUtils.isEmpty(introduction)) {
				title = introduction.replace("于", "").replace("更新", "");
				title += "更新";
			}
		}
		if (title == null) {
			title = "";
		}
		return title;
	}

	public BaseQukuItem() {
		type = "base";
	}

	public BaseQukuItem(String type) {
		this.type = type;
	}

	public void setParent(BaseQukuItemList parent) {
		this.parent = parent;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Only text that StringUtils.isNumeric accepts is parsed; any other input leaves id unchanged,
	 * starting at 0.
	 */
	public void setId(String id) {
		if (StringUtils.isNumeric(id))
			this.id = new Long(id).longValue();
	}

	public long getId() {
		return this.id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIntroduction() {
		return this.introduction;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getBanner() {
		return banner;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
