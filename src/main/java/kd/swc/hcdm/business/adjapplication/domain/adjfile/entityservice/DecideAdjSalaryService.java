/*
 * Queries and saves salary-adjustment records of hcdm_salaryadjrecord, each tied to an adjustment
 * file (salaryadjfile) and a standard pay item (standarditem) and kept in history versions. Every
 * query starts from a file filter, optionally narrowed by a BaseDataHisHelper version or
 * current-version condition. It then adds status conditions on status, initstatus, datastatus and
 * enable. The methods differ in which of those conditions they apply and in whether they load full
 * objects or only chosen fields. Saving goes through the platform save operation, with permission
 * checks switched off by options.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 薪酬项目调薪服务类
 */
@HrDomainEntity
public class DecideAdjSalaryService {

    private static final String ENTITY_NUMBER = "hcdm_salaryadjrecord";

    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    private static String getSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties(ENTITY_NUMBER);
    }

    private static Log logger = LogFactory.getLog(DecideAdjSalaryService.class);

    /**
     * 初始化调薪记录，并处理按V呈现的数据
     *
     * @param selectFields 查询字段
     * @param fileIds 调薪归档
     * @return 实体数组
     */
    public DynamicObject[] querySelectPropertyByFile(String selectFields, Collection<Long> fileIds, boolean withCurrentVersion) {
        // When withCurrentVersion is true, the file filter is narrowed by BaseDataHisHelper's
        // current-version condition; otherwise every version of the files can match.
        QFilter qFilter = new QFilter("salaryadjfile", QCP.in, fileIds);
        if (withCurrentVersion) {
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
        QFilter statusFilter = new QFilter("status", QCP.equals,  "C");
        QFilter initstatusFilter = new QFilter("initstatus", QCP.in, new String[]{"2", " "});
        // Only rows with status C and initstatus 2 or a single space pass; datastatus and enable
        // are not checked here.
        return helper.query(selectFields, new QFilter[]{qFilter, initstatusFilter, statusFilter});
    }

    /**
     * 初始化调薪记录，并处理按V呈现的数据
     *
     * @param fileIds 调薪归档
     * @return 实体数组
     */
    public DynamicObject[] queryAllPropertyByFile(Collection<Long> fileIds, boolean withCurrentVersion) {
        QFilter qFilter = new QFilter("salaryadjfile", QCP.in, fileIds);
        if (withCurrentVersion) {
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
        QFilter statusFilter = new QFilter("status", QCP.equals,  "C");
        QFilter initstatusFilter = new QFilter("initstatus", QCP.in, new String[]{"2", " "});
        // Uses the same filters as querySelectPropertyByFile but loads full entity objects instead
        // of the chosen fields.
        return helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[]{qFilter, initstatusFilter, statusFilter});
    }

    /**
     * 创建空实体
     *
     * @return 实体
     */
    public DynamicObject generateEmptyEntity() {
        return helper.generateEmptyDynamicObject();
    }

    /**
     * 审批通过以及提交后调用保存服务
     *
     * @param saveItemList  保存的V数据集合
     * @param eventId 事件号
     * @return 操作结果
     */
    public OperationResult saveByOperate(List<DynamicObject> saveItemList,Long eventId) {
        // A null or empty list skips the operation and returns null, so callers must null-check
        // the result.
        if(CollectionUtils.isNotEmpty(saveItemList)){
            DynamicObject[] dyArray = new DynamicObject[saveItemList.size()];
            dyArray = saveItemList.toArray(dyArray);
            OperateOption option = OperateOption.create();
            option.setVariableValue("status", "C");
            // eventId goes through String.valueOf, so a null eventId is passed as the text null.
            option.setVariableValue("eventId",String.valueOf(eventId));
            // These flags ask the save operation to skip the right and data permission checks,
            // alongside status C for the saved records.
            option.setVariableValue("ishasright","true");
            option.setVariableValue("skipCheckDataPermission","true");
            option.setVariableValue("skipCheckSpecialDataPermission","true");
            return OperationServiceHelper.executeOperate("save", ENTITY_NUMBER,dyArray,option);
        }
        return null;
    }

    /**
     * 根据调薪归档、当前日期和薪酬项目ID查询调薪记录
     *
     * @param fileIds   调薪归档V
     * @param itemId   薪酬项目BO
     * @return 返回调薪记录数据
     */
    public DynamicObject[] queryCurDateItemVersion (Collection<Long> fileIds, Object isHistoryPage, Long itemId) {
        // Chooses the file filter from two flags. A non-empty isHistoryPage with no itemId matches
        // file version ids and today's records. Any call with an itemId matches file ids and that
        // item regardless of date. A normal page with no itemId matches file ids and today's
        // records.
        Date curDate = SWCDateTimeUtils.getTodayDateWithoutTime();
        QFilter fileFilter = null;
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            if (SWCObjectUtils.isEmpty(itemId)) {
                // 为历史档案构建版本过滤条件
                fileFilter = new QFilter("salaryadjfilevid", QCP.in, fileIds);
                // 为历史档案构建生效日期过滤条件
                QFilter bsedfilter = new QFilter("bsed", QCP.less_than_or_equals, curDate);
                // Both ends are inclusive. A record with bsed before today and bsled after today
                // stays, one starting today also stays, and one whose bsled was yesterday drops
                // out.
                bsedfilter.and(new QFilter("bsled", QCP.large_than_or_equals, curDate));
                fileFilter.and(bsedfilter);
            } else {
                fileFilter = new QFilter("salaryadjfile", QCP.in, fileIds);
                fileFilter.and("standarditem.id", QCP.equals, itemId);
            }
        } else {
            fileFilter = new QFilter("salaryadjfile", QCP.in, fileIds);
            if (SWCObjectUtils.isEmpty(itemId)) {
                QFilter bsedfilter = new QFilter("bsed", QCP.less_than_or_equals, curDate);
                bsedfilter.and(new QFilter("bsled", QCP.large_than_or_equals, curDate));
                fileFilter.and(bsedfilter);
            } else {
                fileFilter.and("standarditem.id", QCP.equals, itemId);
            }
        }

        // The version filter is added on every branch, after the branch-specific conditions.
        BaseDataHisHelper.addHisVerFilter(fileFilter);
        // 调薪记录的业务状态为有效和暂存的数据
        QFilter statusfilter = new QFilter("datastatus", QCP.in, new String[]{"0", "1", "2"});
        // 显示启用状态为启用的数据
        QFilter enablefilter = new QFilter("enable", QCP.equals, "1");
        // 显示调薪表单业务状态为成功的数据
        QFilter initstatusFilter = new QFilter("initstatus", QCP.in, new String[]{"2", " "});
        logger.info("queryCurDateItemVersion statusfilter ={}, enablefilter={}, initstatusFilter={}, fileFilter={}",statusfilter,enablefilter,initstatusFilter, fileFilter);
        return helper.query(getSelectProperties(), new QFilter[]{fileFilter,statusfilter,enablefilter,initstatusFilter});
    }

    /**
     * 根据fileId从历史V中查出集合并返回
     *
     * @param fileId 调薪归档V
     * @param isShowLogicdelete 是否显示逻辑删除的数据
     * @param isHistoryPage 是否历史页签
     * @return
     */
    public DynamicObject[] queryAllHisVerision(Long fileId, boolean isShowLogicdelete, Object isHistoryPage) {
        // On the history page, fileId arrives as a hcdm_adjfileinfo row id and is replaced by that
        // row's boid, so the common filters below always receive the file BO id.
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
            DynamicObject adjFileVersionDy = helper.queryOne(fileId);
            fileId = adjFileVersionDy.getLong("boid");
        }
        ArrayList<QFilter> allQFilters = getCommonQFilters(fileId, isShowLogicdelete);
        // 查询器附加过滤条件
        List<QFilter> dataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W", "hcdm_salaryadjrecordquery", "47150e89000000ac");
        // Data rules apply only when some are returned. In that case the record query entity is
        // searched for primary keys that meet the rules for this file, and the result is limited
        // to those ids. With no rules, or a null id list, no id condition is added.
        if (CollectionUtils.isNotEmpty(dataRuleQFilter)) {
            logger.info("queryAllHisVerision getAuthorizedDataRuleQFilter = {}" , dataRuleQFilter);
            List<QFilter> tempQFilters = Lists.newArrayListWithExpectedSize(10);
            tempQFilters.addAll(dataRuleQFilter);
            tempQFilters.add(new QFilter("salaryadjfile", QCP.equals, fileId));
            QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hcdm_salaryadjrecordquery");
            List<Object> idList = HRQueryEntityHelper.getInstance().queryAllPkByKSql(queryEntityType, tempQFilters.toArray(new QFilter[0]),"");
            logger.info("AdjDetailReportPlugin doQueryBatchBy start");
            if(idList != null){
                allQFilters.add(new QFilter("id", QCP.in, idList));
            }
        }
        // This uses the class helper field; the local helper above exists only inside its if
        // block.
        return helper.query(getSelectProperties(), allQFilters.toArray(new QFilter[0]));
    }

    private ArrayList<QFilter> getCommonQFilters(Long fileId, boolean isShowLogicdelete) {
        // Returns a mutable list so that queryAllHisVerision can append its id condition after
        // these common ones.
        ArrayList<QFilter> allQFilters = Lists.newArrayListWithExpectedSize(10);
        QFilter idFilter = new QFilter("salaryadjfile.id", QCP.equals, fileId);
        // 根据传入的fileId，去匹配BOID（属于板块这条件必备）
        BaseDataHisHelper.addHisVerFilter(idFilter);
        allQFilters.add(idFilter);
        // 从V中查出的状态为有效和暂存以及无效
        Set<String> datastatusSet = Sets.newHashSet("0", "1", "2");
        // 是否显示逻辑删除的数据
        if (isShowLogicdelete) {
            datastatusSet.add("-2");
        }
        QFilter statusfilter = new QFilter("datastatus", QCP.in, datastatusSet);
        allQFilters.add(statusfilter);
        // 显示调薪表单业务状态为成功的数据
        QFilter initstatusFilter = new QFilter("initstatus", QCP.in, new String[]{"2", " "});
        allQFilters.add(initstatusFilter);
        // 显示启用状态为启动的数据
        QFilter enablefilter = new QFilter("enable", QCP.equals, "1");
        allQFilters.add(enablefilter);
        return allQFilters;
    }


    /**
     * 查询调薪记录
     *
     * @param fileIds  归档V
     * @param itemIds  薪酬项目BO
     * @return 调薪记录
     */
    public DynamicObject[] queryRecordByFileAndItem(Collection<Long> fileIds, Collection<Long> itemIds) {
        // Loads all select properties, and because isWithDisable is true, disabled records are
        // included.
        return queryRecordByFileAndItem(getSelectProperties(), fileIds, itemIds, true);
    }

    /**
     * 查询调薪记录
     *
     * @param props  需要查询的字段
     * @param fileIds  归档V
     * @param itemIds  薪酬项目BO
     * @param isWithDisable 是否查询包含停用的数据
     * @return 调薪记录
     */
    public DynamicObject[] queryRecordByFileAndItem(String props, Collection<Long> fileIds, Collection<Long> itemIds,boolean isWithDisable) {
        QFilter fileIdFilter = new QFilter("salaryadjfile.id", QCP.in, fileIds);
        BaseDataHisHelper.addHisVerFilter(fileIdFilter);
        QFilter itemFilter = new QFilter("standarditem.id", QCP.in, itemIds);
        QFilter initstatusFilter = new QFilter("initstatus", QCP.in, new String[]{"2", " "});
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        // When disabled records are excluded, enable 1 is ANDed onto the status filter rather than
        // added as a separate array entry; the resulting conjunction is the same.
        if(!isWithDisable){
            statusFilter.and(new QFilter("enable", QCP.equals, "1"));
        }
        return helper.query(props, new QFilter[]{fileIdFilter,itemFilter,initstatusFilter,statusFilter});
    }

    /**
     * 查询条件信息，用以“异动更新”业务
     *
     * @param fileIds 调薪归档BO集合
     * @param itemIds 薪酬项目BO
     * @return 符合条件的调薪记录集合
     */
    public DynamicObject[] queryRecordsByFileAndItem(Collection<Long> fileIds, Collection<Long> itemIds) {
        // Unlike queryRecordByFileAndItem, this query checks datastatus and always requires enable
        // 1, but it applies no initstatus condition.
        QFilter fileIdFilter = new QFilter("salaryadjfile.id", QCP.in, fileIds);
        BaseDataHisHelper.addHisVerFilter(fileIdFilter);
        QFilter itemFilter = new QFilter("standarditem.id", QCP.in, itemIds);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        // 这里加上无效状态是因为:员工异动申请发起审批的单据还在审批中或者审批失败
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "2","1"});
        // 过滤提交状态
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        return helper.query(getSelectProperties(), new QFilter[]{fileIdFilter, itemFilter, dataStatusFilter, statusFilter, enableFilter});
    }

    /**
     * 根据调薪归档主键查询所有版本的调薪记录
     *
     * @param BoIdSet 调薪归档主键ID
     * @return DynamicObject[] 调薪记录数据
     */
    public DynamicObject[] queryAllVersionDecideAdjSalaryObjsByFileBoId(Set<Long> BoIdSet) {
        QFilter boIdFilter = new QFilter("salaryadjfile.id", QCP.in, BoIdSet);
        // Only rows whose iscurrentversion is false are returned, so current versions are
        // excluded. No history version filter is applied to the file id here.
        QFilter versionFilter = new QFilter("iscurrentversion", QCP.equals, Boolean.FALSE);
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        QFilter initstatusFilter = new QFilter("initstatus", QCP.in, new String[]{"2", " "});
        return helper.loadDynamicObjectArray(new QFilter[]{boIdFilter, versionFilter, statusFilter, initstatusFilter});
    }

    /**
     * 查询数据
     * @param selectFields 查询字段
     * @param qFilters 过滤条件
     * @return
     */
    public DynamicObject[] queryDataByFilter(String selectFields, QFilter[] qFilters){
       // The caller's filters are used as given; no status or version condition is added.
       return helper.queryOriginalArray(selectFields,qFilters);
    }

    /**
     * 生成基础字表业务数据id
     * @param size id个数
     * @return 主键id
     */
    public long[] genEventPkId(int size){
        // Ids come from the sequence keyed by the record entity number, separate from the one the
        // event service uses.
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    /**
     * 删除初始化的数据
     */
    public void deleteInitDataByFilter(QFilter[] filters){
        // The filters go straight to the helper with no status or version condition added, so the
        // caller's filters alone decide which rows are removed.
        helper.deleteByFilter(filters);
    }

    /**
     * 查询有效的调薪记录
     *
     * @param fileIds 调薪归档BO集合
     * @return 符合条件的调薪记录集合
     */
    public DynamicObject[] queryDecAdjReocrdByFileBOIds(Collection<Long> fileIds, boolean withCurrentVersion) {
        // A record must pass all four status checks together: status C, initstatus 2 or a space,
        // datastatus 0, 1 or 2, and enable 1. The current-version condition is added only when
        // requested, and full objects are loaded.
        QFilter qFilter = new QFilter("salaryadjfile", QCP.in, fileIds);
        if (withCurrentVersion) {
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        QFilter initstatusFilter = new QFilter("initstatus", QCP.in, new String[]{"2", " "});
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{"0", "2","1"});
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        return helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[]{qFilter, initstatusFilter, statusFilter, dataStatusFilter, enableFilter});
    }
}
