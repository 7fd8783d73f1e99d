/*
 * Holds one section of an online page: descriptive strings, counts, ordering values and a raw list
 * of items, with each concrete subclass naming its kind through getSectionType. Items are appended
 * through the two add overloads and counted by getSize. getItems hands out the live list, so
 * callers that change it change the section. Many fields have setters but no getters here, so
 * their values are only stored.
 */
package cn.zenrevik.base.bean.online;

import cn.zenrevik.base.bean.quku.BaseQukuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOnlineSection {
	
	private String type;
	private String name;
	private String desc;
	private int count;
    private long timestamp;
	
	/**
	 * order and index are stored exactly as given; nothing in this class sorts or checks them.
	 */
	private int order;
	private String icon;
	
	private String link;
	private String label;
	private String badge;
	private String tag;
	private String note;
	private String subtitle;
	private String cover;
	private String background;
	private String color;
	private String extra;
	
    private int index;
	/**
	 * Raw list created in the constructor, so it is never null; its element types are not checked.
	 */
	private List items;

	public BaseOnlineSection() {
		super();
		
		items = new ArrayList();
	}

	/**
	 * Each subclass returns one fixed constant, which lets callers branch on the kind without
	 * instanceof checks.
	 */
	public abstract OnlineSectionType getSectionType();
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getCount() {
		return count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getOrder() {
		return order;
	}

	public String getIcon() {
		return icon;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getCover() {
		return cover;
	}

	public List getItems() {
		return items;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setColor(String color) {
		this.color = color;
	}
	
	public void add(BaseQukuItem item) {
		items.add(item);
	}
	
	/**
	 * Appends every element of the given list in its order; a null list makes addAll throw.
	 */
	public void add(List list) {
		items.addAll(list);
	}
	
	/**
	 * Counts the items actually held, unlike count, which is only the value setCount stored.
	 */
	public int getSize() {
		return items.size();
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
