/*
 * Describes one grid row: a raw list of cells, a column count and a QukuGridType. All three are
 * set through plain setters with no checks.
 */
package cn.zenrevik.ui.adapter.multitype.bean;

import cn.zenrevik.ui.quku.QukuGridType;

import java.util.List;

public class ColumnBean extends BaseMultiTypeBean {
    /**
     * Raw list whose element type is not fixed here; nothing checks that its length matches
     * columnSize.
     */
    private List columData;
    private int columnSize;
    private QukuGridType gridType;

    public List getColumData() {
        return this.columData;
    }

    public int getColumnSize() {
        return this.columnSize;
    }

    public QukuGridType getGridType() {
        return this.gridType;
    }

    public void setColumData(List columData) {
        this.columData = columData;
    }

    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
    }

    public void setGridType(QukuGridType gridType) {
        this.gridType = gridType;
    }
}
