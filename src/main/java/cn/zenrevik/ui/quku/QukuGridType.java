/*
 * Grid layout kinds; MV_GRID switches the detail grid's column count.
 */
package cn.zenrevik.ui.quku;

/**
 * 曲库网格的类型
 */
public enum QukuGridType {
    /**
     * 默认gridview
     */
    DEFAULT_GRID,

	MV_GRID,

	PATTERN_GRID

}
