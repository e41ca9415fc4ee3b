/*
 * The conditions of a query of adjustment persons (hcdm_adjapprperson): bills, files, person rows,
 * persons, sync and confirmation statuses, a permission filter and the order (entry sequence
 * ascending unless given; sorting is on unless turned off), plus the page of a grid query.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

/**
 * 调薪人员查询参数
 */
public class AdjApprPerQueryParam implements Serializable {

    /**
     * Fixed at 1, so the serialized form keeps one stream identity for as long as this value is
     * not changed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 定调薪审批单id集合
     */
    private List<Long> adjApprBillIds;

    /**
     * 定调薪审批单id
     */
    private Long adjApprBillId;

    /**
     * 定调薪档案id集合
     */
    private Set<Long> adjFileIds;

    /**
     * 调薪人员id集合
     */
    private List<Long> adjPersonIdList;

    /**
     * 人员id集合
     */
    private Set<Long> personIds;

    /**
     * 同步状态
     */
    private List<String> synStatusList;

    /**
     * 确认状态
     */
    private List<String> confirmStatusList;

    /**
     * 权限过滤条件
     */
    private QFilter permissionQFilter;

    /**
     * 排序，为空时按分录序号正序
     */
    private String defaultOrderBy;

    /**
     * 是否排序，默认排序
     */
    private boolean needSort = true;

    /**
     * 单据模型（分页查询）
     */
    private IDataModel billModel;

    /**
     * 调薪人员实体类型
     */
    private DynamicObjectType apprPersonEntityType;

    /**
     * 分页起始行
     */
    private int offSet;

    /**
     * 分页行数
     */
    private int pageSize;

    /**
     * 分页查询的明细过滤条件
     */
    private QFilter entryQFilter;

    /**
     * Hands back the very list the caller set, not a copy, or null until set; ids the caller adds
     * to that list later become part of this query's conditions.
     */
    public List<Long> getAdjApprBillIds() {
        return adjApprBillIds;
    }

    public void setAdjApprBillIds(List<Long> adjApprBillIds) {
        this.adjApprBillIds = adjApprBillIds;
    }

    /**
     * Kept apart from the id list as a boxed Long that stays null when never set, so unboxing it
     * without a check throws.
     */
    public Long getAdjApprBillId() {
        return adjApprBillId;
    }

    public void setAdjApprBillId(Long adjApprBillId) {
        this.adjApprBillId = adjApprBillId;
    }

    /**
     * Files and persons are held as Sets, so an id given twice counts once; bill ids, person-row
     * ids and the status lists are Lists that keep duplicates and order.
     */
    public Set<Long> getAdjFileIds() {
        return adjFileIds;
    }

    public void setAdjFileIds(Set<Long> adjFileIds) {
        this.adjFileIds = adjFileIds;
    }

    public List<Long> getAdjPersonIdList() {
        return adjPersonIdList;
    }

    public void setAdjPersonIdList(List<Long> adjPersonIdList) {
        this.adjPersonIdList = adjPersonIdList;
    }

    public Set<Long> getPersonIds() {
        return personIds;
    }

    public void setPersonIds(Set<Long> personIds) {
        this.personIds = personIds;
    }

    public List<String> getSynStatusList() {
        return synStatusList;
    }

    public void setSynStatusList(List<String> synStatusList) {
        this.synStatusList = synStatusList;
    }

    public List<String> getConfirmStatusList() {
        return confirmStatusList;
    }

    public void setConfirmStatusList(List<String> confirmStatusList) {
        this.confirmStatusList = confirmStatusList;
    }

    /**
     * Stores the same QFilter object the caller passed, not a copy; null means no permission
     * condition was set.
     */
    public QFilter getPermissionQFilter() {
        return permissionQFilter;
    }

    public void setPermissionQFilter(QFilter permissionQFilter) {
        this.permissionQFilter = permissionQFilter;
    }

    /**
     * Null until set; the getter applies no fallback to the entry sequence order itself.
     */
    public String getDefaultOrderBy() {
        return defaultOrderBy;
    }

    public void setDefaultOrderBy(String defaultOrderBy) {
        this.defaultOrderBy = defaultOrderBy;
    }

    /**
     * True unless setNeedSort(false) is called, since the field starts as true; a freshly built
     * parameter asks for sorting.
     */
    public boolean isNeedSort() {
        return needSort;
    }

    public void setNeedSort(boolean needSort) {
        this.needSort = needSort;
    }

    /**
     * This value, the entity type, offset, page size and entry filter serve the paged grid query,
     * apart from the id and status conditions.
     */
    public IDataModel getBillModel() {
        return billModel;
    }

    public void setBillModel(IDataModel billModel) {
        this.billModel = billModel;
    }

    public DynamicObjectType getApprPersonEntityType() {
        return apprPersonEntityType;
    }

    public void setApprPersonEntityType(DynamicObjectType apprPersonEntityType) {
        this.apprPersonEntityType = apprPersonEntityType;
    }

    /**
     * Starts at 0 as an int field; with pages of 20 rows, the third page starts at offset 2 × 20 =
     * 40.
     */
    public int getOffSet() {
        return offSet;
    }

    public void setOffSet(int offSet) {
        this.offSet = offSet;
    }

    /**
     * Zero until set; nothing here rejects a zero or negative size.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * The detail-row filter of the paged query, held apart from permissionQFilter; null until set.
     */
    public QFilter getEntryQFilter() {
        return entryQFilter;
    }

    public void setEntryQFilter(QFilter entryQFilter) {
        this.entryQFilter = entryQFilter;
    }
}
