/*
 * Kinds of online section; each section subclass returns one of these.
 */
package cn.zenrevik.base.bean.online;

public enum OnlineSectionType {
	SECTION,
	BANNER,
	LIST,
	SQUARE,
	MV_SQUARE,
	PAN_BANNER,
	PAN_TAG_SQUARE,
	PAN_SQUARE,
	MUSIC,
	MV
}
