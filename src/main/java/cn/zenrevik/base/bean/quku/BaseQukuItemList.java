/*
 * Item that is itself a container: it holds child items in insertion order and sets itself as each
 * child's parent. It keeps its own name and id fields in place of the base ones, so the overridden
 * accessors read only these.
 */
package cn.zenrevik.base.bean.quku;

import java.util.ArrayList;
import java.util.List;

public class BaseQukuItemList extends BaseQukuItem {
	private List items = null;
	private String name = null;
	public static String typeMusic = "music";
	public static String typeSongList = "songlist";
	private String description = null;
	private long id = -1;

	public BaseQukuItemList() {
		super("list");
		this.items = new ArrayList();
	}

	public BaseQukuItemList(String type) {
		super(type);

		this.items = new ArrayList();
	}

	public void setSourceUrl(String url) {
		this.sourceUrl = url;
	}

	public String getSourceUrl() {
		return this.sourceUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}

	/**
	 * Any text that Long.parseLong rejects, including null, stores -1; "42" stores 42.
	 */
	@Override
	public void setId(String id) {
		long lid = -1;
		try {
			lid = Long.parseLong(id);
		} catch (Exception e) {
		}
		this.id = lid;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Text content of the item; a plain list has none.
	 */
	public String getContent() {
		return null;
	}

	public String getMoreUrl() {
		return this.moreUrl;
	}

	/**
	 * Null items are ignored; each added item gets this list as its parent before it is appended,
	 * and duplicates are kept.
	 */
	public void addItem(BaseQukuItem item) {
		if (item == null) {
			return;
		}

		item.setParent(this);

		items.add(item);
	}

	/**
	 * Returns the live list, so changes made through it affect this container.
	 */
	public List getItems() {
		return items;
	}

	private String moreUrl = null;
	private String sourceUrl = null;
}
