package kd.swc.hcdm.business.report.entity;

import java.util.List;

/**
 * One column of the adjustment-detail report, made from one entry of the display scheme. A column
 * enters the row meta (build column) and the select list (query) unless a subclass hook says
 * otherwise; it is selected by its database field code where it has one, else by its field code.
 */
public class AdjDetailRptColumnInfo {

    private String fieldCode;

    private String dbFieldCode;

    private String caption;

    private boolean freeze;

    private int columnWidth;

    private String alignment;

    private int sort;

    private String sortType;

    private List<String> parentHeaders;

    private String dataType;

    private boolean item;

    private long itemId;

    private String itemType;

    private boolean buildColumn = true;

    private boolean query = true;

    public String getFieldCode() {
        return fieldCode;
    }

    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }

    public String getDbFieldCode() {
        return dbFieldCode;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setParentHeaders(List<String> parentHeaders) {
        this.parentHeaders = parentHeaders;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setItem(boolean item) {
        this.item = item;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public boolean isBuildColumn() {
        return buildColumn;
    }

    public boolean isQuery() {
        return query;
    }
}
