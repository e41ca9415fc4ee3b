/*
 * Passes the report's worked-out query plan along as mutable fields with getters and setters and
 * no logic of its own. Every field starts null, so whoever runs the query must find the ones it
 * reads already filled. The lists, maps and row meta are held by reference, so a change made
 * through a getter is seen by every later reader.
 */
package kd.swc.hcdm.business.report.entity;

import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;

/**
 * Everything the adjustment-detail report's query needs, worked out from one report query
 * parameter: the entities, the filters, the columns, the row meta with each build column's data
 * type, the fields selected from the query entity and the sort order (field to ASC or DESC, in
 * sort position order).
 */
public class AdjDetailRptQueryInfo {

    private String reportEntityCode;

    /**
     * Entity the rows are selected from; the names in mainSelectFields are properties of this
     * entity.
     */
    private String queryEntityCode;

    private String permEntityCode;

    private String pageId;

    private String openWay;

    private List<QFilter> filters;

    /**
     * Columns in the order the setter received; each column's isBuildColumn and isQuery flags
     * decide whether it appears in rowMeta and in mainSelectFields.
     */
    private List<AdjDetailRptColumnInfo> salaryRptColumnInfoList;

    /**
     * Field to "ASC" or "DESC"; the key order carries the sort position, which holds only if the
     * map passed in keeps insertion order, such as a LinkedHashMap.
     */
    private Map<String, String> orderByFieldMap;

    private RowMeta rowMeta;

    /**
     * Field of each build column to its data type name, the same columns that rowMeta describes.
     */
    private Map<String, String> dataTypeMap;

    private List<String> mainSelectFields;

    public String getReportEntityCode() {
        return reportEntityCode;
    }

    public void setReportEntityCode(String reportEntityCode) {
        this.reportEntityCode = reportEntityCode;
    }

    public String getQueryEntityCode() {
        return queryEntityCode;
    }

    public void setQueryEntityCode(String queryEntityCode) {
        this.queryEntityCode = queryEntityCode;
    }

    public String getPermEntityCode() {
        return permEntityCode;
    }

    public void setPermEntityCode(String permEntityCode) {
        this.permEntityCode = permEntityCode;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getOpenWay() {
        return openWay;
    }

    public void setOpenWay(String openWay) {
        this.openWay = openWay;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public List<AdjDetailRptColumnInfo> getSalaryRptColumnInfoList() {
        return salaryRptColumnInfoList;
    }

    public void setSalaryRptColumnInfoList(List<AdjDetailRptColumnInfo> salaryRptColumnInfoList) {
        this.salaryRptColumnInfoList = salaryRptColumnInfoList;
    }

    public Map<String, String> getOrderByFieldMap() {
        return orderByFieldMap;
    }

    public void setOrderByFieldMap(Map<String, String> orderByFieldMap) {
        this.orderByFieldMap = orderByFieldMap;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public void setRowMeta(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public Map<String, String> getDataTypeMap() {
        return dataTypeMap;
    }

    public void setDataTypeMap(Map<String, String> dataTypeMap) {
        this.dataTypeMap = dataTypeMap;
    }

    public List<String> getMainSelectFields() {
        return mainSelectFields;
    }

    public void setMainSelectFields(List<String> mainSelectFields) {
        this.mainSelectFields = mainSelectFields;
    }
}
