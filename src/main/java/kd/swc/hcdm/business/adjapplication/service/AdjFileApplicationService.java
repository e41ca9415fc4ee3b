/*
 * Writes salary adjustment records into dated versions and matches records to versions of their
 * salary adjustment file, with AdjFileDomainService doing almost every query and save. The three
 * write paths (saveTimeVersionForBill, saveTimeVersionForRevisionAddNew and
 * saveTimeVersionForInit) first fill in derived fields on the records and match each one to a file
 * version. They then sort records into base records saved by operation, dated history versions and
 * relation persons, and save them in that order under one event id before generating sync data.
 * The read paths pick, for each id and date, the history version whose range covers the date.
 * Dates are whole days, and a far-future bsled stands for an open end.
 */
package kd.swc.hcdm.business.adjapplication.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.CachedLoadReferenceObjectManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.LastDecAdjSalaryParam;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.helper.HisDynMatchVersionHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.business.vo.DateMatchVersionDynVo;
import kd.swc.hcdm.common.entity.adjfile.AdjFileMaxDateEntity;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * @Description 薪酬调整档案
 */
@HrDomainEntity
public class AdjFileApplicationService {
    private static final Log logger = LogFactory.getLog(AdjFileApplicationService.class);

    /**
     * Serves every query, id generation and save in this class. It must be set through the setter
     * before any instance method runs, because no method checks it for null.
     */
    private AdjFileDomainService adjFileDomainService;

    public AdjFileDomainService getAdjFileDomainService() {
        return adjFileDomainService;
    }

    public void setAdjFileDomainService(AdjFileDomainService adjFileDomainService) {
        this.adjFileDomainService = adjFileDomainService;
    }

    /** 克隆工具 **/
    private static final CloneUtils cloneUtils = new CloneUtils(false,true);

    /**
     * 批次大小
     */
    private final int batchSize = 1000;

    /**
     * Parses the open end 2999-12-31 that init and decide processing give to open-ended and
     * disabled versions. If parsing fails, the error is only logged and null is returned.
     */
    private static Date getDefaultMaxDate() {
        Date defaultMaxDate = null;
        try {
            defaultMaxDate = SWCDateTimeUtils.parseDate("2999-12-31");
        } catch (ParseException e) {
            logger.error("parse date error：{}", e.getMessage());
        }
        return defaultMaxDate;
    }

    /**
     * 查询业务对象非当前版本中最大的一个失效版本
     *
     * @param entity 业务实体标识
     * @param boIds 业务id集合
     * @return 业务id的失效版本
     */
    public  Map<Long, DynamicObject> getMaxDisableDate(String entity,Collection<Long> boIds){
        // 查询boid对应失效版本号
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entity);
        // Loads every non-current version of the given boids, ordered by bsed ascending.
        // groupingBy keeps that order inside each boid's list, and the index scan below depends on
        // it. A boid with no qualifying version gets no entry in the result.
        DynamicObject[] dynamicObjects = serviceHelper.query(
                "id,boid,datastatus,enable,bsed,bsled",
                new QFilter[]{
                        new QFilter("boid", QCP.in, boIds),
                        new QFilter("iscurrentversion",QCP.not_equals, "1")
                },
                "bsed asc"
        );
        Map<Long, List<DynamicObject>> dynamicObjectMap = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(object -> object.getLong("boid")));
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(boIds.size());
        for (Map.Entry<Long, List<DynamicObject>> entry: dynamicObjectMap.entrySet()) {
            Long boId = entry.getKey();
            List<DynamicObject> versionObjs = entry.getValue();
            // 生效中版本的下标
            int effectingIndex = versionObjs.size() + 1;
            DynamicObject maxDisableDyObj = null;
            // effectingIndex starts past the end of the list, so every row passes the i <=
            // effectingIndex test until a datastatus "1" row is seen.
            for (int i = 0;i < versionObjs.size(); i++){
                DynamicObject dynamicObject = versionObjs.get(i);
                // 数据状态
                String dataStatus = dynamicObject.getString("datastatus");
                // 生效状态
                String enableStatus = dynamicObject.getString("enable");

                // Each datastatus "1" row moves the marker to its own index, so the last such row
                // wins. Disabled rows after it no longer qualify unless another "1" row appears
                // later.
                if ("1".equals(dataStatus)){
                    effectingIndex = i;
                }

                // Keeps the latest disabled (enable "0") version at or before the marker and skips
                // datastatus -1 and -2. Example: for [A enable 0, B datastatus 1, C enable 0], A
                // is kept at i=0 and B sets the marker to 1. C then fails 2 <= 1, so A is
                // returned.
                if (i <= effectingIndex &&
                        "0".equals(enableStatus)
                        && !"-2".equals(dataStatus)
                        && !"-1".equals(dataStatus)) {
                    maxDisableDyObj = dynamicObject;
                }
            }
            if (maxDisableDyObj != null){
                resultMap.put(boId,maxDisableDyObj);
            }
        }
        return resultMap;
    }

    /**
     * 根据人员id查询档案数据
     * @param selectProperties 查询字段
     * @param personId 人员id
     */
    public DynamicObject queryAdjFileByPersonId(String selectProperties,Long personId){
        return adjFileDomainService.queryAdjFileByPersonId(selectProperties, personId);
    }
    /**
     * 通过薪酬调整档案 id 来查询工作地
     *
     * @param fileIds 薪酬调整档案 id
     * @return key: 档案id, value: 工作地id
     */
    public Map<Long, Long> getWorkplaceByFile(Set<Long> fileIds) {
        return adjFileDomainService.getWorkplaceByFile(fileIds);
    }

    /**
     * 通过薪酬调整档案 id 来查询部门
     *
     * @param fileIds 薪酬调整档案 id
     * @return key: 档案id, value: 部门id
     */
    public Map<Long, Long> getDepartmentByFile(Set<Long> fileIds) {
        return adjFileDomainService.getDepartmentByFile(fileIds);
    }

    public Map<Long, Long> getWorkplaceByDepEmp(Set<Long> depempIds) {
        return adjFileDomainService.getWorkplaceByDepEmp(depempIds);
    }

    public Map<Long, Map<Date, Long>> getContractWorkPlaceByDate(Map<Long, List<Date>> fileDateParam) {
        return null;
    }

    public Map<Long, Map<Date, Long>> getWorkplaceByDate(Map<Long, List<Date>> fileDateParam) {
        return null;
    }

    /**
     * Scans in list order and returns the first version whose [start, end] covers the date
     * according to SWCDateTimeUtils.isCover, so when versions overlap the order of the list
     * decides. A version with no start date is never chosen, and a missing end counts as the
     * maximum bsled. Returns null when nothing covers the date, including for an empty list. Every
     * comparison is logged at info level, once per version per date.
     */
    public static DynamicObject findOneHisVersionWithDate(List<DynamicObject> arr, String startdateKey, String enddateKey, Date date) {
        // 返回第一个覆盖目标日期的历史版本
        for (DynamicObject obj : arr) {
            Date begin = obj.getDate(startdateKey);
            Date end = obj.getDate(enddateKey);
            if (begin == null) {
                // 开始时间是null，跳过
                continue;
            }
            if (end == null) {
                // 结束时间是null，当作最大时间处理
                end = SWCDateTimeUtils.getMaxBsled();
            }

            logger.info("date:{},begin:{},end:{}", date, begin, end);
            if (SWCDateTimeUtils.isCover(date, begin, end)) {
                // 将符合条件的返回
                return obj;
            }
        }
        return null;
    }

    /**
     * 通用的通过有起止时间的实体，获取应该使用的版本数据(包含对于传过来的理论起始时间小于实际的最小起始时间的找补)
     *
     * @param employeeDateParam key: 实体id, 与dynamicObjects中的fk一致; date: 时间
     * @param empentrelVObjMap 历史数据
     * @param startDateKey 开始时间KEY
     * @param endDateKey 结束时间KEY
     * @param beforeEntityMinBsed 早于最小开始时间时是否取最早的版本
     * @return key: id, date; value: 正确的历史数据
     */
    private Map<Long, Map<Date, DynamicObject>> getBizVersionDyByDate(Map<Long, Set<Date>> employeeDateParam, Map<Long, List<DynamicObject>> empentrelVObjMap,
                                                                      String startDateKey, String endDateKey, boolean beforeEntityMinBsed) {
        // Builds the result as id → date → version. An entry with a null id or an empty date set
        // is skipped entirely. An id that passes but has no versions still gets an empty inner
        // map, because computeIfAbsent runs before the emptiness check, so callers see the id
        // present with nothing matched.
        Map<Long, Map<Date, DynamicObject>> res = new HashMap<>(16);
        for (Map.Entry<Long, Set<Date>> longSetEntry : employeeDateParam.entrySet()) {
            Long employeeId = longSetEntry.getKey();
            Set<Date> value = longSetEntry.getValue();
            if (employeeId == null || value == null || value.isEmpty()) {
                continue;
            }
            List<DynamicObject> empentrelVObjs = empentrelVObjMap.get(employeeId);
            Map<Date, DynamicObject> dateDynamicObjectMap = res.computeIfAbsent(employeeId, val -> new HashMap<>(16));

            if (empentrelVObjs == null || empentrelVObjs.isEmpty()) {
                continue;
            }
            // The sort runs only on the fallback path, because findFirstWhenBeforeMin reads
            // element 0 as the earliest version. Versions with a null start are removed first,
            // since the comparator would throw on a null key.
            if (beforeEntityMinBsed) {
                // 排除掉起始日期为null的数据，并对历史数据按起始日期排序
                empentrelVObjs = empentrelVObjs.stream()
                        .filter(obj -> obj.get(startDateKey) != null)
                        .sorted(Comparator.comparing(o -> o.getDate(startDateKey)))
                        .collect(Collectors.toList());
            }
            // A null date is skipped, not mapped.
            for (Date date : value) {
                if (date == null) {
                    continue;
                }

                // Example: versions start on day 60 and day 150, both with no end. A date on day
                // 100 is covered by the first version. A date on day 15 is covered by neither, and
                // since it is before day 60 the fallback returns the first version. A date in a
                // gap between two closed versions gets no entry, because it is not before the
                // minimum.
                DynamicObject oneHisVersionWithDate = findOneHisVersionWithDate(empentrelVObjs, startDateKey, endDateKey, date);
                if (oneHisVersionWithDate != null) {
                    dateDynamicObjectMap.put(date, oneHisVersionWithDate);
                } else if (beforeEntityMinBsed) {
                    // 目标时间早于所有历史版本时，取最早的版本
                    DynamicObject firstOne = findFirstWhenBeforeMin(empentrelVObjs, date, startDateKey);
                    if (firstOne != null) {
                        dateDynamicObjectMap.put(date, firstOne);
                    }
                }
            }
        }
        return res;
    }

    /**
     * 目标日期早于所有历史版本时，返回最早的版本，否则返回null
     *
     * @param orderedHisVersionObjs 按起始时间排序的历史版本
     * @param date 目标日期
     * @param startDateKey 起始时间KEY
     * @return 最早的历史版本
     */
    private DynamicObject findFirstWhenBeforeMin(List<DynamicObject> orderedHisVersionObjs, Date date, String startDateKey) {
        // Only the head of the list is inspected, so this depends on the list being sorted by
        // start date. Returns null for an empty list, for a head with a null start, or when the
        // date is on or after that start, because "before" is strict.
        if (CollectionUtils.isEmpty(orderedHisVersionObjs)) {
            return null;
        }
        Date minDate = orderedHisVersionObjs.get(0).getDate(startDateKey);
        if (minDate != null && date.before(minDate)) {
            return orderedHisVersionObjs.get(0);
        }
        return null;
    }

    /**
     * 通用的
     * 根据实体id查询历史版本，不按时间匹配，每个时间都取第一条数据
     *
     * @param employeeDateParam key: 实体id, 与dynamicObjects中的fk一致; date: 时间
     * @param empentrelVObjMap 历史数据
     * @return key: id, date; value: 对应的数据
     */
    private Map<Long, Map<Date, DynamicObject>> getBizVersionDyByNoDate(Map<Long, Set<Date>> employeeDateParam, Map<Long, List<DynamicObject>> empentrelVObjMap, String entity) {

        // Used for person-level data that is not matched by date: every requested date of an id
        // maps to that id's first version, whatever its dates. More than one version is logged as
        // an error, but the first still wins, so the order returned by the domain query decides.
        // Null ids, empty date sets and null dates are skipped as in the dated variant. An id
        // without versions still gets an empty inner map.
        Map<Long, Map<Date, DynamicObject>> res = new HashMap<>(16);
        for (Map.Entry<Long, Set<Date>> longSetEntry : employeeDateParam.entrySet()) {
            Long employeeId = longSetEntry.getKey();
            Set<Date> value = longSetEntry.getValue();
            if (employeeId == null || value == null || value.isEmpty()) {
                continue;
            }
            List<DynamicObject> empentrelVObjs = empentrelVObjMap.get(employeeId);
            Map<Date, DynamicObject> dateDynamicObjectMap = res.computeIfAbsent(employeeId, val -> new HashMap<>(16));

            if (empentrelVObjs == null || empentrelVObjs.isEmpty()) {
                continue;
            }
            if (empentrelVObjs.size() > 1) {
                logger.error("entity = {}, bizVObjs.size() = {}, key = {}", entity, empentrelVObjs.size(), employeeId);
            }
            for (Date date : value) {
                if (date == null) {
                    continue;
                }

                dateDynamicObjectMap.put(date, empentrelVObjs.get(0));
            }
        }
        return res;
    }



    public Map<Long, Map<Date, DynamicObject>> queryEmpposorgrelByDepIdBsed(Map<Long, Set<Date>> depempDateParam) {
        // Matches position and organisation relations by their bsed/bsled range and falls back to
        // the earliest version for dates before all of them. The same pattern is used by the
        // bsed/bsled lookups below.
        Map<Long, List<DynamicObject>> empposorgrelVObjMap = adjFileDomainService.queryEmpposorgrelVObjs(depempDateParam.keySet());
        return getBizVersionDyByDate(depempDateParam, empposorgrelVObjMap, "bsed", "bsled", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryEmpjobrelByEmpIdBsed(Map<Long, Set<Date>> employeeDateParam) {
        // Job relations use startdate/enddate as their range fields, not bsed/bsled.
        Map<Long, List<DynamicObject>> empjobrelVObjMap = adjFileDomainService.queryEmpjobrelVObjs(employeeDateParam.keySet());
        return getBizVersionDyByDate(employeeDateParam, empjobrelVObjMap, "startdate", "enddate", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryEmpentrelByEmpIdBsed(Map<Long, Set<Date>> employeeDateParam) {
        Map<Long, List<DynamicObject>> empentrelVObjMap = adjFileDomainService.queryEmpentrelVObjs(employeeDateParam.keySet());
        return getBizVersionDyByDate(employeeDateParam, empentrelVObjMap, "bsed", "bsled", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryContrworklocByEmpIdBsed(Map<Long, Set<Date>> employeeDateParam) {
        // Contract work locations also use startdate/enddate, with the same fallback to the
        // earliest version.
        Map<Long, List<DynamicObject>> contrworklocVObjMap = adjFileDomainService.queryContrworklocVObjs(employeeDateParam.keySet());
        return getBizVersionDyByDate(employeeDateParam, contrworklocVObjMap, "startdate", "enddate", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryDepempByDepIdBsed(Map<Long, Set<Date>> depempDateParam) {
        Map<Long, List<DynamicObject>> depempVObjMap = adjFileDomainService.queryDepempVObjs(depempDateParam.keySet());
        return getBizVersionDyByDate(depempDateParam, depempVObjMap, "bsed", "bsled", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryAdminorgByAdminOrgIdBsed(Map<Long, Set<Date>> adminorgDateParam) {
        Map<Long, List<DynamicObject>> adminorgVObjMap = adjFileDomainService.queryAdminorgVObjs(adminorgDateParam.keySet());
        return getBizVersionDyByDate(adminorgDateParam, adminorgVObjMap, "bsed", "bsled", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryAdminorgCompanyByAdminOrgIdBsed(Map<Long, Set<Date>> adminorgDateParam) {
        Map<Long, List<DynamicObject>> adminorgCompanyVObjMap = adjFileDomainService.queryAdminorgCompanyVObjs(adminorgDateParam.keySet());
        return getBizVersionDyByDate(adminorgDateParam, adminorgCompanyVObjMap, "bsed", "bsled", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryAdminorgDepartmentByAdminOrgIdBsed(Map<Long, Set<Date>> adminorgDateParam) {
        Map<Long, List<DynamicObject>> adminorgDepartmentVObjMap = adjFileDomainService.queryAdminorgDepartmentVObjs(adminorgDateParam.keySet());
        return getBizVersionDyByDate(adminorgDateParam, adminorgDepartmentVObjMap, "bsed", "bsled", true);
    }

    public Map<Long, Map<Date, DynamicObject>> queryPereduexpByPersonIdBsed(Map<Long, Set<Date>> personDateParam) {
        Map<Long, List<DynamicObject>> pereduexpVObjMap = adjFileDomainService.queryPereduexpVObjs(personDateParam.keySet());
        // The entity number is used only in the error log written when an id has more than one
        // version.
        return getBizVersionDyByNoDate(personDateParam, pereduexpVObjMap, "hrpi_pereduexp");
    }

    public Map<Long, Map<Date, DynamicObject>> queryPernontspropByPersonIdBsed(Map<Long, Set<Date>> personDateParam) {
        Map<Long, List<DynamicObject>> pernontspropVObjMap = adjFileDomainService.queryPernontspropVObjs(personDateParam.keySet());
        return getBizVersionDyByNoDate(personDateParam, pernontspropVObjMap, "hrpi_pernontsprop");
    }

    public Map<Long, Map<Date, DynamicObject>> queryPerregionByPersonIdBsed(Map<Long, Set<Date>> personDateParam) {
        Map<Long, List<DynamicObject>> perregionVObjMap = adjFileDomainService.queryPerregionVObjs(personDateParam.keySet());
        return getBizVersionDyByNoDate(personDateParam, perregionVObjMap, "hrpi_perregion");
    }

    public Map<Long, Map<Date, DynamicObject>> queryPerocpqualByPersonIdBsed(Map<Long, Set<Date>> personDateParam) {
        Map<Long, List<DynamicObject>> perocpqualVObjMap = adjFileDomainService.queryPerocpqualVObjs(personDateParam.keySet());
        return getBizVersionDyByNoDate(personDateParam, perocpqualVObjMap, "hrpi_perocpqual");
    }

    public Map<Long, Map<Date, DynamicObject>> queryPerpractqualByPersonIdBsed(Map<Long, Set<Date>> personDateParam) {
        Map<Long, List<DynamicObject>> perpractqualVObjMap = adjFileDomainService.queryPerpractqualVObjs(personDateParam.keySet());
        return getBizVersionDyByNoDate(personDateParam, perpractqualVObjMap, "hrpi_perpractqual");
    }

    public Map<Long, Map<Date, DynamicObject>> queryPerprotitleByPersonIdBsed(Map<Long, Set<Date>> personDateParam) {
        Map<Long, List<DynamicObject>> perprotitleVObjMap = adjFileDomainService.queryPerprotitleVObjs(personDateParam.keySet());
        return getBizVersionDyByNoDate(personDateParam, perprotitleVObjMap, "hrpi_perprotitle");
    }

    public Map<Long,Map<Date, DynamicObject>> queryTrialperiodByEmpIdBsed(Map<Long, Set<Date>> employeeDateParam) {
        Map<Long, List<DynamicObject>> trialperiodVObjMap = adjFileDomainService.queryTrialperiodVObjs(employeeDateParam.keySet());
        // Trial periods are matched on bsed/bsled, with dates before all versions falling back to
        // the earliest one.
        return getBizVersionDyByDate(employeeDateParam, trialperiodVObjMap, "bsed", "bsled", true);
    }

    /**
     * Resolves each depemp to a file boid, then matches every (boid, date) pair as a zero-length
     * range through batchMatchEffectiveAdjfileVersion. Versions that are not yet effective are
     * included, and dates before the first enabled version are allowed.
     */
    public Map<Long,Map<Date, DynamicObject>> queryAdjfileByDepempIdBsed(Map<Long,Set<Date>> depempDateParam) {
        // 先查询薪酬调整档案
        Map<Long,DynamicObject> depempToFileVersionObj = this.queryOneAdjFileBoByDepemp("id,depemp,boid", depempDateParam.keySet());
        Map<Long, Long> depempToFileBoObj = Maps.newHashMapWithExpectedSize(depempToFileVersionObj.size());
        for (Map.Entry<Long, DynamicObject> entry : depempToFileVersionObj.entrySet()) {
            depempToFileBoObj.put(entry.getKey(), entry.getValue().getLong("boid"));
        }

        List<AdjFileMatchParam> matchParams = Lists.newArrayListWithExpectedSize(depempDateParam.size());
        for (Map.Entry<Long,Set<Date>> entry:depempDateParam.entrySet()){
            // A depemp without a file boid (null or 0) is logged and skipped here, and skipped
            // again during assembly, so it does not appear in the result.
            Long fileBoId = depempToFileBoObj.get(entry.getKey());
            if (fileBoId == null || fileBoId == 0L){
                logger.warn("queryAdjfileByDepempIdBsed  depempid not find fileboid ,depempid = {}", entry.getKey());
                continue;
            }
            for (Date date : entry.getValue()) {
                AdjFileMatchParam adjFileMatchParam = new AdjFileMatchParam();
                matchParams.add(adjFileMatchParam);
                // The union id joins the boid and the epoch millis: boid 100 at 1700000000000 ms
                // gives "100_1700000000000". The assembly loop rebuilds it the same way to look up
                // the result. Two depemps that share a file boid and a date would produce the same
                // id, and the matcher throws on duplicate ids.
                adjFileMatchParam.setUnionId(fileBoId + "_" + date.getTime());
                adjFileMatchParam.setBsed(date);
                adjFileMatchParam.setBsled(date);
                adjFileMatchParam.setAdjFileBoId(fileBoId);
                adjFileMatchParam.setBeforeAdjFileMinBsed(true);
                // 未生效版本也取
                adjFileMatchParam.setMatchUnEffect(true);
            }
        }

        // Passing a non-blank field list makes the matcher append employee.empnumber. Standard
        // scheme matching is off, so no scheme version is attached to the results.
        Map<String, AdjfileMatchResult> matchResultMap = this.batchMatchEffectiveAdjfileVersion(
                matchParams, "boid,datastatus,bsed,bsled,depemp,enable,status,number,employee,depcytype,country", false);
        // 组装结果
        Map<Long,Map<Date,DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(depempDateParam.size());
        for (Map.Entry<Long,Set<Date>> entry:depempDateParam.entrySet()){
            Long fileBoId = depempToFileBoObj.get(entry.getKey());
            if (fileBoId == null || fileBoId == 0L){
                // 没找到继续循环
                continue;
            }
            // An empty date set added nothing to matchParams, and it is caught here so that depemp
            // gets no inner map. A depemp whose dates all failed to match still gets an empty one.
            if (CollectionUtils.isEmpty(entry.getValue())) {
                logger.warn("queryAdjfileByDepempIdBsed depempDateParam entry.Set<Date> is empty, depemp id = {}", entry.getKey());
                continue;
            }
            Map<Date, DynamicObject> dateDynamicObjectMap = resultMap.computeIfAbsent(entry.getKey(), val ->
                    Maps.newHashMapWithExpectedSize(entry.getValue().size()));
            for (Date date : entry.getValue()) {
                String unionId = fileBoId + "_" + date.getTime();
                AdjfileMatchResult matchResult = matchResultMap.get(unionId);
                // A result that carries an error, or a request that no version overlapped and so
                // has no result, leaves that date out of the map.
                if (matchResult != null && matchResult.getAdjfileVersion() != null) {
                    dateDynamicObjectMap.put(date,matchResult.getAdjfileVersion());
                }
            }
        }

        return resultMap;
    }

    public Map<Long, Long> getDepartmentByDepEmp(Set<Long> depempIds) {
        return adjFileDomainService.getDepartmentByDepEmp(depempIds);
    }

    /**
     * Returns an empty map on success or when there is nothing to save. A non-empty map means
     * matching to a file version failed for some records; its keys are union ids, its values are
     * messages, and nothing has been written.
     */
    public Map<String,String> saveTimeVersionForBill(List<DecAdjSalaryEntity> paramsList, DecAdjSalaryEvent decAdjSalaryEvent){

        if (paramsList == null || paramsList.isEmpty()){
            return Collections.emptyMap();
        }

        long start1 = System.currentTimeMillis();
        // 补充核算项目
        this.completeFixeditem(paramsList);
        long end1 = System.currentTimeMillis();

        logger.info("saveTimeVersionForBill#completeFixeditem spend time is：{}",end1 - start1);
        long start2 = System.currentTimeMillis();
        // 补充人员三方 bo id
        this.completeFieldBo(paramsList);
        long end2 = System.currentTimeMillis();
        logger.info("saveTimeVersionForBill#completeFieldBo spend time is：{}",end2 - start2);
         // 匹配薪酬档案版本
        if ( !SWCStringUtils.equals(EventTypeEnum.SALARYADJRECORD_IMPORT.getCode(),paramsList.get(0).getDatasource()))
        {
            // Imported records skip version matching. The decision reads only the first element's
            // datasource, so a mixed batch follows its head. Matching writes salaryadjfilevid into
            // each record in place, and the saves below rely on that.
            Map<String,String> adjfileMatchResultMap = this.matchAdjFileVersion(paramsList);
            logger.info("saveTimeVersionForBill#matchAdjFileVersion spend time is：{},adjfileMatchResultMap:{}",System.currentTimeMillis() - end2, JSON.toJSONString(adjfileMatchResultMap));
            // Any match failure returns before any query or write, so the caller can report every
            // failed record at once.
            if ( !adjfileMatchResultMap.isEmpty()) {
                return adjfileMatchResultMap ;
            }
        }

        long end3 = System.currentTimeMillis();
        // 查询时关闭引用基础资料缓存
        CachedLoadReferenceObjectManager.disableRefBasedataCache(true);

        // Reference base-data caching is turned off only around this query and turned back on
        // right after. Entities without a file id are left out of the query but still go through
        // the branches below.
        Set<Long> adjfileIdSets = paramsList.stream()
                // 过滤掉档案id为空的数据
                .filter(entity -> null != entity.getSalaryadjfileId())
                .map(DecAdjSalaryEntity::getSalaryadjfileId).collect(Collectors.toSet());
        // 查询薪酬档案下的已有决定或调整薪酬项目
        DynamicObject[] decideAdjSalaryObjs = adjFileDomainService.queryDecideAdjSalaryObj("id,amount,currency,frequency,salaryadjrsn,bussinessid,bsed,bsled,datasource,boid,salaryadjfilevid,salaryadjfile.id,standarditem.id", adjfileIdSets, true);

        CachedLoadReferenceObjectManager.disableRefBasedataCache(false);
        long end4 = System.currentTimeMillis();
        logger.info("saveTimeVersionForBill#queryDecideAdjSalaryObj spend time is：{}",end4 - end3);
        // 按归属类型（决定薪酬/调整薪酬）分组
        Map<AdjAttributionType,List<DecAdjSalaryEntity>> groupByType = paramsList.stream().collect(Collectors.groupingBy(DecAdjSalaryEntity::getBillType));

        // Keeps one existing record per (file, item). The first row encountered wins, because
        // later rows find the cell filled and put the same object back. That record is what the
        // later steps copy from or take the boid of.
        Table<Long, Long, DynamicObject> oldDataTable = HashBasedTable.create();
        DynamicObject decAdjDyn = null;
        for (DynamicObject fileObject : decideAdjSalaryObjs) {
            Long salaryAdjFileId = fileObject.getLong("salaryadjfile.id");
            Long standarditemId = fileObject.getLong("standarditem.id");
            decAdjDyn = oldDataTable.get(salaryAdjFileId, standarditemId);
            if (decAdjDyn == null){
                decAdjDyn = fileObject;
            }
            oldDataTable.put(salaryAdjFileId,standarditemId ,decAdjDyn);
        }

        // 记录最后要插入的薪酬调整记录对象列表
        List<DynamicObject> needSaveList = new ArrayList<>(10);
        // 记录需要生成历史数据的列表
        List<DynamicObject> needNewHisList = new ArrayList<>(10);
        List<DynamicObject> relPersonDys = new ArrayList<>(10);
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        // 获取事件的id
        String event = decAdjSalaryEvent.getEvent();
        // Reuses an existing event row for this event key. Only a new event is appended to
        // eventDynList, and it is saved further down once its data source is known.
        DynamicObject eventDyn = adjFileDomainService.queryByEvent(event);
        Long eventPkId = 0L;
        if (null == eventDyn){
            eventPkId = this.genEventDyn(event, eventDynList, null,decAdjSalaryEvent.getNeedRepush());
        }else {
            eventPkId = eventDyn.getLong("id");
        }
        // 事件类型，以第一条数据的来源为准
        String dataSource = null;
        // When none of the files has any existing record, every entity, decide or adjust, is
        // handled as brand-new data and the bill type is ignored.
        if (oldDataTable.isEmpty()){
            // 老的薪酬调整记录为空
            int relPersonPkIdSize = this.getRelPersonPkIdSize(paramsList);
            // One id is generated for each non-null relation person in the list. The counter then
            // becomes the last index, and ids are handed out from the end of the array downward.
            long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
            relPersonPkIdSize--;
            for (int i = 0; i < paramsList.size(); i++) {
                DecAdjSalaryEntity entity = paramsList.get(i);
                List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities =
                        entity.getSalaryAdjRecordRelPersonDynEntities();
                if (salaryAdjRecordRelPersonDynEntities != null){
                    for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                        DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                        DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                        Long personPkId = relPersonIds[relPersonPkIdSize--];
                        if (relpersonDyn != null){
                            relpersonDyn.set("id", personPkId);
                            relPersonDys.add(relpersonDyn);
                        }
                        Long bussinessId = entity.getBussinessId();
                        // 新的薪酬调整记录
                        DynamicObject decAdjSalDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
                        // The incoming record is copied into a fresh empty record, so the object
                        // that gets saved is not the caller's instance. The relation person id and
                        // business id are then set on the copy.
                        SWCHisBaseDataHelper.transferDynamicObject(salaryAdjRecord,decAdjSalDyn,null,null);
                        decAdjSalDyn.set("relpersonid",personPkId);
                        decAdjSalDyn.set("bussinessid", bussinessId);
                        // completeHisVersion decides whether the copy becomes a single base record
                        // or is split into a base record plus a disabled tail version.
                        this.completeHisVersion(needSaveList, needNewHisList, decAdjSalDyn);
                        if (dataSource ==null){
                            dataSource = salaryAdjRecord.getString("datasource");
                        }
                    }
                }
            }
        }else {
            // 处理决定薪酬的逻辑
            List<DecAdjSalaryEntity> decideList = groupByType.get(AdjAttributionType.DECATTRTYPE);
            // For decide-type entities, files with no existing rows are handled like new data.
            // Files that have rows are versioned against their existing items by
            // dealDecideVersion.
            if (CollectionUtils.isNotEmpty(decideList)){
                int relPersonPkIdSize = this.getRelPersonPkIdSize(decideList);
                // 此处给决定薪酬数据生成relpersonId
                long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
                relPersonPkIdSize--;

                for (int i = 0; i < decideList.size(); i++) {

                    DecAdjSalaryEntity decEntity = decideList.get(i);
                    Long salaryadjfileId = decEntity.getSalaryadjfileId();
                    Long bussinessId = decEntity.getBussinessId();
                    List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities =
                            decEntity.getSalaryAdjRecordRelPersonDynEntities();

                    if (!oldDataTable.containsRow(salaryadjfileId)){
                        // 老数据不包含本次的档案id
                        if (salaryAdjRecordRelPersonDynEntities !=null){
                            for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                                DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                                DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                                Long personPkId = relPersonIds[relPersonPkIdSize--];
                                if (relpersonDyn != null){
                                    relpersonDyn.set("id", personPkId);
                                    relPersonDys.add(relpersonDyn);
                                }
                                // A record with no file id still uses up a relation person id, and
                                // its relation person is still saved, but the record itself is
                                // dropped.
                                if (null != salaryadjfileId) {
                                    salaryAdjRecord.set("bussinessid", bussinessId);
                                    salaryAdjRecord.set("relpersonid", personPkId);
                                } else {
                                    continue;
                                }
                                // 补充版本
                                this.completeHisVersion(needSaveList, needNewHisList, salaryAdjRecord);
                                if (dataSource ==null){
                                    dataSource = salaryAdjRecord.getString("datasource");
                                }
                            }
                        }
                    }else {
                        // 档案下已存在薪酬记录
                        Map<Long, DynamicObject> oldItemMap = oldDataTable.row(salaryadjfileId);
                        List<DynamicObject> salaryAdjRecords = new ArrayList<>(10);
                        // In this branch an id is taken only for a non-null relation person, which
                        // matches how getRelPersonPkIdSize counted them.
                        for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                            DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                            salaryAdjRecords.add(salaryAdjRecord);
                            salaryAdjRecord.set("bussinessid", bussinessId);
                            DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                            if (relpersonDyn != null){
                                Long personPkId = relPersonIds[relPersonPkIdSize--];
                                relpersonDyn.set("id", personPkId);
                                salaryAdjRecord.set("relpersonid", personPkId);
                                relPersonDys.add(relpersonDyn);
                            }

                        }
                        // 按bsed升序排序后处理决定薪酬版本
                        List<DynamicObject> curItemDyByAsc = adjFileDomainService.getSortedBsedByAsc(salaryAdjRecords.toArray(new DynamicObject[0]));
                        // dealDecideVersion needs the records sorted by bsed, so that element 0
                        // holds the earliest date of this decision. It returns the data source,
                        // filled from the first record if it was still unset.
                        dataSource = this.dealDecideVersion(curItemDyByAsc, oldItemMap, needSaveList, needNewHisList,dataSource, null);
                    }
                }
            }

            // Adjust-type entities are versioned item by item against the existing records of
            // their file.
            List<DecAdjSalaryEntity> adjList = groupByType.get(AdjAttributionType.ADJATTRTYPE);
            if (CollectionUtils.isNotEmpty(adjList)){
                int relPersonPkIdSize = this.getRelPersonPkIdSize(adjList);
                long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
                relPersonPkIdSize--;
                // 处理调整薪酬
                for (int i = 0; i < adjList.size(); i++) {
                    DecAdjSalaryEntity adjSalaryEntity = adjList.get(i);
                    Long salaryadjfileId = adjSalaryEntity.getSalaryadjfileId();
                    Long bussinessId = adjSalaryEntity.getBussinessId();
                    List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities =
                            adjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
                    if (salaryAdjRecordRelPersonDynEntities != null){
                        for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                            DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                            Long personPkId = relPersonIds[relPersonPkIdSize--];
                            if (relpersonDyn != null){
                                relpersonDyn.set("id", personPkId);
                                relPersonDys.add(relpersonDyn);
                            }
                            DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                            // Adjust records are always forced to audited status "C" and enabled
                            // before versioning, whatever state they arrived in.
                            salaryAdjRecord.set("status", "C");
                            salaryAdjRecord.set("enable","1");
                            salaryAdjRecord.set("bussinessid", bussinessId);
                            salaryAdjRecord.set("relpersonid", personPkId);

                            Long standarditemId = salaryAdjRecord.getLong("standarditem.id");
                            DynamicObject oldItemDyn = oldDataTable.get(salaryadjfileId, standarditemId);
                            // An item that is new to the file goes through completeHisVersion and
                            // gets its own boid. An existing item keeps the old boid and is
                            // written only as a history version, so no new base record is created
                            // for it.
                            if (null == oldItemDyn){
                                this.completeHisVersion(needSaveList, needNewHisList,salaryAdjRecord);
                            }else {
                                // 调整薪酬不补充历史版本，直接改boid
                                salaryAdjRecord.set("boid", oldItemDyn.getLong("boid"));
                                needNewHisList.add(salaryAdjRecord);
                            }
                            if (dataSource ==null){
                                dataSource = salaryAdjRecord.getString("datasource");
                            }
                        }
                    }

                }
            }

        }
        long end5 = System.currentTimeMillis();
        logger.info("saveTimeVersionForBill#dealParamsList spend time is：{}",end5 - end4);
        // 保存事件
        if (CollectionUtils.isNotEmpty(eventDynList)){
            // The event type is the data source of the first record handled. It stays null if no
            // record was handled.
            eventDynList.get(0).set("eventtype", dataSource);
            adjFileDomainService.saveDecAdjEvent(eventDynList);
        }

        // Relation persons are saved before the records that point to them through relpersonid.
        adjFileDomainService.saveRelPerson(relPersonDys);
        long end6 = System.currentTimeMillis();
        logger.info("saveTimeVersionForBill#saveDecAdjEvent#saveRelPerson spend time is：{}",end6 - end5);

        // 走操作保存
        if (CollectionUtils.isNotEmpty(needSaveList)){
            // Base records are saved through the save operation, tagged with the event. A failed
            // result is logged along with each distinct error message, and execution continues to
            // the history save and the sync below.
            OperationResult operationResult = adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
            boolean success = operationResult.isSuccess();
            logger.info("saveTimeVersionForBill saveop isSuccess:{}", success);
            if (!success){
                String msg = operationResult.getMessage();
                logger.info("saveTimeVersionForBill saveop false msg is {}", msg);
                List<IOperateInfo> operateInfos = operationResult.getAllErrorOrValidateInfo();
                Set<String> errMsg = new HashSet<>(16);
                for (IOperateInfo operateInfo : operateInfos){
                    errMsg.add(operateInfo.getMessage());
                }
                logger.info("saveTimeVersionForBill saveop getAllErrorOrValidateInfo msg is {}", SerializationUtils.toJsonString(errMsg));

            }
        }
        long end7 = System.currentTimeMillis();
        logger.info("saveTimeVersionForBill#saveop spend time is：{}",end7 - end6);

        if (!needNewHisList.isEmpty()){
            for (int i = 0; i < needNewHisList.size(); i++){
                DynamicObject dynamicObject = needNewHisList.get(i);
                logger.info("needNewHisList param: size is {}, needNewHisList{}: bsed is{}, bsled is {}, enable is {},fileid is {}",
                        needNewHisList.size(), i, dynamicObject.getDate("bsed"), dynamicObject.getDate("bsled"),
                        dynamicObject.get("enable"),dynamicObject.get("salaryadjfile.id"));
            }
            // History versions are saved after the base records, because the disabled tails built
            // by completeHisVersion carry the boid of a base record in needSaveList.
            BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true,eventPkId);
        }
        logger.info("begain generateSyncDataFromRec");
        long end8 = System.currentTimeMillis();
        logger.info("saveTimeVersionForBill#saveTimeVersion spend time is：{}",end8 - end7);
        // Sync data is generated from the base records and history versions together, along with
        // the relation persons, under the same event id.
        ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size());
        record.addAll(needSaveList);
        record.addAll(needNewHisList);
        SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId,record,relPersonDys);
        long end9 = System.currentTimeMillis();
        logger.info("saveTimeVersionForBill#generateSyncDataFromRec spend time is：{}",end9 - end8);

        return Collections.emptyMap();
    }

    /**
     * Builds one match request per record, keyed by file boid, item id, bsed and bsled (as
     * yyyy-MM-dd), with a null bsled treated as the maximum date, then rebuilds the same key to
     * read the result back. A matched record gets salaryadjfilevid set in place; a failed one adds
     * its message to the returned map. A request the matcher drops, such as one with a null file
     * id, gets neither. Two records with the same file, item and dates in one call produce a
     * duplicate key, and the matcher throws.
     */
    private Map<String,String> matchAdjFileVersion(List<DecAdjSalaryEntity> paramsList) {

        List<AdjFileMatchParam> matchFileParams = new ArrayList<>(10);
        for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
            List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
            Long adjFielBOId = decAdjSalaryEntity.getSalaryadjfileId();

            for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
                DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
                AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                fileMatchParam.setAdjFileBoId(adjFielBOId);
                fileMatchParam.setBsed(salaryAdjRecord.getDate("bsed"));
                Date bsled = salaryAdjRecord.getDate("bsled") == null ? SWCDateTimeUtils.getMaxBsled() : salaryAdjRecord.getDate("bsled");

                fileMatchParam.setBsled(bsled);
                String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(adjFielBOId), salaryAdjRecord.getString("standarditem.id"), SWCDateTimeUtils.format(salaryAdjRecord.getDate("bsed"),"yyyy-MM-dd"), SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));
                fileMatchParam.setUnionId(unionId);
                matchFileParams.add(fileMatchParam);
            }
        }

        Map<String, AdjfileMatchResult> adjfileMatchResultMap = this.batchMatchEffectiveAdjfileVersion(matchFileParams);
        Map<String,String> matchFileErrorMap = new HashMap<>(16);
        for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
            List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
            Long adjFielBOId = decAdjSalaryEntity.getSalaryadjfileId();

            for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
                DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
                Date bsled = salaryAdjRecord.getDate("bsled") == null ? SWCDateTimeUtils.getMaxBsled() : salaryAdjRecord.getDate("bsled");

                String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(adjFielBOId), salaryAdjRecord.getString("standarditem.id"), SWCDateTimeUtils.format(salaryAdjRecord.getDate("bsed"),"yyyy-MM-dd"), SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));

                AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
                if (null != adjfileMatchResult) {
                    if (null != adjfileMatchResult.getAdjfileVersion()){
                        salaryAdjRecord.set("salaryadjfilevid",adjfileMatchResult.getAdjfileVersion());
                    }else {
                        matchFileErrorMap.put(unionId,adjfileMatchResult.getAdjFileNotFoundMsg());
                    }
                }

            }
        }

        return matchFileErrorMap;
    }

    /**
     * Replaces version references on each relation person with business-object references. Ids are
     * collected per base-data type, mapped from version id to boid with getCurrentOfVersion, and
     * written by setBo. Company, admin org and associated admin org all resolve against the same
     * admin-org entity, so one lookup serves all three.
     */
    private void completeFieldBo(List<DecAdjSalaryEntity> paramsList) {
        Set<Long> adminorgIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> stdpositionIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> projectteamIds = Sets.newHashSetWithExpectedSize(16);

        for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
            List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();

            for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
                DynamicObject relpersonDyn = entity.getRelpersonDyn();
                adminorgIds.add(relpersonDyn.getLong("company.id"));
                adminorgIds.add(relpersonDyn.getLong("adminorg.id"));
                adminorgIds.add(relpersonDyn.getLong("assoadminorg.id"));

                positionIds.add(relpersonDyn.getLong("position.id"));
                stdpositionIds.add(relpersonDyn.getLong("stdposition.id"));
                projectteamIds.add(relpersonDyn.getLong("projectteam.id"));
            }
        }
        Map<Long, Long> adminorgBoMap = BaseDataHisHelper.getCurrentOfVersion("haos_adminorghr", adminorgIds);
        this.setBo(paramsList, adminorgBoMap, "haos_adminorghr", "company", "companybo");
        this.setBo(paramsList, adminorgBoMap, "haos_adminorghr", "adminorg", "adminorgbo");
        this.setBo(paramsList, adminorgBoMap, "haos_adminorghr", "assoadminorg", "assoadminorgbo");

        Map<Long, Long> positionBoMap = BaseDataHisHelper.getCurrentOfVersion("hbpm_positionhr", positionIds);
        this.setBo(paramsList, positionBoMap, "hbpm_positionhr", "position", "positionbo");

        Map<Long, Long> stdpositionBoMap = BaseDataHisHelper.getCurrentOfVersion("hbpm_stposition", stdpositionIds);
        this.setBo(paramsList, stdpositionBoMap, "hbpm_stposition", "stdposition", "stdpositionbo");

        Map<Long, Long> projectBoMap = BaseDataHisHelper.getCurrentOfVersion("haos_projectteamhr", projectteamIds);
        this.setBo(paramsList, projectBoMap, "haos_projectteamhr", "projectteam", "projectteambo");

    }

    /**
     * For every relation person whose vidField holds a positive id that maps to a positive boid,
     * sets boField to an empty object of entityNumber carrying only that boid as its id. Other
     * relation persons are left unchanged, and an empty map makes the method a no-op.
     */
    private void setBo (List<DecAdjSalaryEntity> paramsList, Map<Long, Long> boIdMap, String entityNumber, String vidField, String boField){
        if (MapUtils.isEmpty(boIdMap)){
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
            List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();

            for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
                DynamicObject personDyn = entity.getRelpersonDyn();
                Long companyId = personDyn.getLong(vidField + ".id");
                if (companyId > 0 && boIdMap.get(companyId) > 0){
                    DynamicObject dy = serviceHelper.generateEmptyDynamicObject();
                    dy.set("id",boIdMap.get(companyId));
                    personDyn.set(boField,dy);
                }
            }
        }
    }

    /**
     * Fills fixeditem on records that lack it from their standard item, loading all items in one
     * query. Records that already have a value, or whose item is not found, keep what they have.
     */
    private void completeFixeditem(List<DecAdjSalaryEntity> paramsList){
        Set<Long> itemIdSet = new HashSet<>(16);

        for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
            List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();

            for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
                DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
                itemIdSet.add(salaryAdjRecord.getLong("standarditem.id"));

            }
        }

        Map<Long, DynamicObject> standardItemMap = SalaryAdjFileServiceHelper.getStandardItemMap("id,fixeditem", itemIdSet);

        for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
            List<SalaryAdjRecordRelPersonDynEntity> entities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();

            for (SalaryAdjRecordRelPersonDynEntity entity : entities) {
                DynamicObject salaryAdjRecord = entity.getSalaryAdjRecord();
                String fixeditem = salaryAdjRecord.getString("fixeditem");
                if (!StringUtils.isEmpty(fixeditem)){
                    continue;
                }
                DynamicObject itemDy = standardItemMap.get(salaryAdjRecord.getLong("standarditem.id"));
                if (itemDy != null){
                    salaryAdjRecord.set("fixeditem", itemDy.getString("fixeditem"));
                }
            }
        }

    }

    /**
     * Follows the same flow as saveTimeVersionForBill, with these differences for revisions. Match
     * errors are not checked, so unmatched records are saved without salaryadjfilevid. Business id
     * is set only on decide records of files that already have rows. minBsedDyMap lets both decide
     * and adjust versioning add a disabled gap version before an item's earliest record.
     */
    public void saveTimeVersionForRevisionAddNew(List<DecAdjSalaryEntity> paramsList,DecAdjSalaryEvent decAdjSalaryEvent) {

        if (CollectionUtils.isEmpty(paramsList)) {
            return;
        }

        this.completeFixeditem(paramsList);
        // 补充人员三方 bo id
        this.completeFieldBo(paramsList);
        // 匹配薪酬档案版本
        this.matchAdjFileVersion(paramsList);
        Set<Long> adjFileBoIdSets = paramsList.stream().map(
                DecAdjSalaryEntity::getSalaryadjfileId).collect(Collectors.toSet());

        // 查询薪酬档案下的已有决定或调整薪酬项目
        DynamicObject[] decideAdjSalaryObjs = adjFileDomainService.queryDecideAdjSalaryObj(adjFileBoIdSets, true);

        // Built from every version of the files, not only current ones, so it also sees items
        // whose only records are disabled.
        Map<String, DynamicObject> minBsedDyMap = this.getMinBsedDyMap(adjFileBoIdSets);

        // 按归属类型（决定薪酬/调整薪酬）分组
        Map<AdjAttributionType,List<DecAdjSalaryEntity>> groupByType = paramsList.stream().collect(
                Collectors.groupingBy(DecAdjSalaryEntity::getBillType));

        Table<Long, Long, DynamicObject> oldDataTable = HashBasedTable.create();
        DynamicObject decAdjDyn = null;
        for (DynamicObject fileObject : decideAdjSalaryObjs) {
            Long salaryAdjFileId = fileObject.getLong("salaryadjfile.id");
            Long standarditemId = fileObject.getLong("standarditem.id");
            decAdjDyn = oldDataTable.get(salaryAdjFileId, standarditemId);
            if (decAdjDyn == null){
                decAdjDyn = fileObject;
            }
            oldDataTable.put(salaryAdjFileId,standarditemId ,decAdjDyn);
        }

        // 记录最后要插入的薪酬调整记录对象列表
        List<DynamicObject> needSaveList = new ArrayList<>(10);
        // 记录需要生成历史数据的列表
        List<DynamicObject> needNewHisList = new ArrayList<>(10);
        List<DynamicObject> relPersonDys = new ArrayList<>(10);
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        // 获取事件的id
        String event = decAdjSalaryEvent.getEvent();
        DynamicObject eventDyn = adjFileDomainService.queryByEvent(event);
        Long eventPkId = 0L;
        if (null == eventDyn){
            eventPkId = this.genEventDyn(event, eventDynList, null,decAdjSalaryEvent.getNeedRepush());
        }else {
            eventPkId = eventDyn.getLong("id");
        }
        // 事件类型，以第一条数据的来源为准
        String dataSource = null;
        if (oldDataTable.isEmpty()){
            // 老的薪酬调整记录为空
            int relPersonPkIdSize = this.getRelPersonPkIdSize(paramsList);
            long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
            relPersonPkIdSize--;
            for (int i = 0; i < paramsList.size(); i++) {
                DecAdjSalaryEntity entity = paramsList.get(i);
                List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities =
                        entity.getSalaryAdjRecordRelPersonDynEntities();
                if (salaryAdjRecordRelPersonDynEntities != null){
                    for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                        DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                        DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                        Long personPkId = relPersonIds[relPersonPkIdSize--];
                        if (relpersonDyn != null){
                            relpersonDyn.set("id", personPkId);
                            relPersonDys.add(relpersonDyn);
                        }
                        // 新的薪酬调整记录
                        DynamicObject decAdjSalDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
                        SWCHisBaseDataHelper.transferDynamicObject(salaryAdjRecord,decAdjSalDyn,null,null);
                        decAdjSalDyn.set("relpersonid",personPkId);
                        this.completeHisVersion(needSaveList, needNewHisList, decAdjSalDyn);
                        if (dataSource ==null){
                            dataSource = salaryAdjRecord.getString("datasource");
                        }
                    }
                }
            }
        }else {
            // 处理决定薪酬的逻辑
            List<DecAdjSalaryEntity> decideList = groupByType.get(AdjAttributionType.DECATTRTYPE);
            if (CollectionUtils.isNotEmpty(decideList)){
                int relPersonPkIdSize = this.getRelPersonPkIdSize(decideList);
                // 此处给决定薪酬数据生成relpersonId
                long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
                relPersonPkIdSize--;

                for (int i = 0; i < decideList.size(); i++) {

                    DecAdjSalaryEntity decEntity = decideList.get(i);
                    Long salaryadjfileId = decEntity.getSalaryadjfileId();
                    Long bussinessId = decEntity.getBussinessId();
                    List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities =
                            decEntity.getSalaryAdjRecordRelPersonDynEntities();

                    if (!oldDataTable.containsRow(salaryadjfileId)){
                        // 老数据不包含本次的档案id
                        if (salaryAdjRecordRelPersonDynEntities !=null){
                            for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                                DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                                DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                                Long personPkId = relPersonIds[relPersonPkIdSize--];
                                if (relpersonDyn != null){
                                    relpersonDyn.set("id", personPkId);
                                    relPersonDys.add(relpersonDyn);
                                }
                                if (null != salaryadjfileId) {
                                    salaryAdjRecord.set("relpersonid", personPkId);
                                } else {
                                    continue;
                                }
                                // 补充版本
                                this.completeHisVersion(needSaveList, needNewHisList, salaryAdjRecord);
                                if (dataSource ==null){
                                    dataSource = salaryAdjRecord.getString("datasource");
                                }
                            }
                        }
                    }else {
                        // 档案下已存在薪酬记录
                        Map<Long, DynamicObject> oldItemMap = oldDataTable.row(salaryadjfileId);
                        List<DynamicObject> salaryAdjRecords = new ArrayList<>(10);
                        for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                            DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                            salaryAdjRecords.add(salaryAdjRecord);
                            salaryAdjRecord.set("bussinessid", bussinessId);
                            DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                            if (relpersonDyn != null){
                                Long personPkId = relPersonIds[relPersonPkIdSize--];
                                relpersonDyn.set("id", personPkId);
                                salaryAdjRecord.set("relpersonid", personPkId);
                                relPersonDys.add(relpersonDyn);
                            }

                        }
                        // 按bsed升序排序后处理决定薪酬版本
                        List<DynamicObject> curItemDyByAsc = adjFileDomainService.getSortedBsedByAsc(
                                salaryAdjRecords.toArray(new DynamicObject[0]));
                        // Passing minBsedDyMap here lets records that start on the decision's
                        // earliest date also receive a gap version. From the bill path the map is
                        // null and no gap is added.
                        dataSource = this.dealDecideVersion(curItemDyByAsc, oldItemMap, needSaveList,
                                needNewHisList,dataSource, minBsedDyMap);
                    }
                }
            }
            // 处理调整薪酬
            List<DecAdjSalaryEntity> adjList = groupByType.get(AdjAttributionType.ADJATTRTYPE);
            if (CollectionUtils.isNotEmpty(adjList)){
                int relPersonPkIdSize = this.getRelPersonPkIdSize(adjList);
                long[] relPersonIds = adjFileDomainService.genRelPersonPkId(relPersonPkIdSize);
                relPersonPkIdSize--;

                for (int i = 0; i < adjList.size(); i++) {
                    DecAdjSalaryEntity adjSalaryEntity = adjList.get(i);
                    Long salaryadjfileId = adjSalaryEntity.getSalaryadjfileId();
                    List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities =
                            adjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
                    if (salaryAdjRecordRelPersonDynEntities != null){
                        for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                            DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                            Long personPkId = relPersonIds[relPersonPkIdSize--];
                            if (relpersonDyn != null){
                                relpersonDyn.set("id", personPkId);
                                relPersonDys.add(relpersonDyn);
                            }
                            DynamicObject salaryAdjRecord = salaryAdjRecordRelPersonDynEntity.getSalaryAdjRecord();
                            salaryAdjRecord.set("status", "C");
                            salaryAdjRecord.set("enable","1");
                            salaryAdjRecord.set("relpersonid", personPkId);

                            Long standarditemId = salaryAdjRecord.getLong("standarditem.id");
                            DynamicObject oldItemDyn = oldDataTable.get(salaryadjfileId, standarditemId);
                            if (null == oldItemDyn){
                                this.completeHisVersion(needSaveList, needNewHisList,salaryAdjRecord);
                            }else {
                                // 沿用原boid，并补充失效版本
                                salaryAdjRecord.set("boid", oldItemDyn.getLong("boid"));
                                needNewHisList.add(salaryAdjRecord);
                                // Unlike the bill path, an existing adjust item also gets a gap
                                // version when its bsled ends more than a day before that item's
                                // earliest record.
                                this.completeVersionWhenRevisionAddNew(needNewHisList, minBsedDyMap, salaryAdjRecord, oldItemDyn);
                            }
                            if (dataSource ==null){
                                dataSource = salaryAdjRecord.getString("datasource");
                            }
                        }
                    }
                }
            }

        }

        // 保存事件
        if (CollectionUtils.isNotEmpty(eventDynList)){
            eventDynList.get(0).set("eventtype", dataSource);
            adjFileDomainService.saveDecAdjEvent(eventDynList);
        }
        // 保存记录关联人员
        adjFileDomainService.saveRelPerson(relPersonDys);
        // 保存薪酬调整记录
        if (CollectionUtils.isNotEmpty(needSaveList)){
            logger.info("saveTimeVersionForRevisionAddNew needSaveList size is {}", needSaveList.size());
            OperationResult operationResult = adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
            boolean success = operationResult.isSuccess();
            logger.info("saveTimeVersionForRevisionAddNew saveop isSuccess:{}", success);
            if (!success){
                String msg = operationResult.getMessage();
                logger.info("saveTimeVersionForRevisionAddNew saveop false msg is {}", msg);
                List<IOperateInfo> operateInfos = operationResult.getAllErrorOrValidateInfo();
                Set<String> errMsg = new HashSet<>(16);
                for (IOperateInfo operateInfo : operateInfos){
                    errMsg.add(operateInfo.getMessage());
                }
                logger.info("saveTimeVersionForRevisionAddNew saveop getAllErrorOrValidateInfo msg is {}", SerializationUtils.toJsonString(errMsg));

            }
        }
        // 保存历史版本
        if (!needNewHisList.isEmpty()){
            for (int i = 0; i < needNewHisList.size(); i++){
                DynamicObject dynamicObject = needNewHisList.get(i);
                logger.info("saveTimeVersionForRevisionAddNew needNewHisList param: size is {}, needNewHisList{}: bsed is{}, bsled is {}, enable is {},fileid is {}",
                        needNewHisList.size(), i, dynamicObject.getDate("bsed"), dynamicObject.getDate("bsled"),
                        dynamicObject.get("enable"),dynamicObject.get("salaryadjfile.id"));
            }
            BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true,eventPkId);
        }
        logger.info("saveTimeVersionForRevisionAddNew begain generateSyncDataFromRec");

        // 同步数据产生
        ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size());
        record.addAll(needSaveList);
        record.addAll(needNewHisList);
        SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId,record,relPersonDys);
    }

    /**
     * Returns, keyed "fileId-itemId", the earliest-bsed record of each item that has no usable
     * enabled version. Sorting before grouping matters: groupingBy keeps encounter order, so each
     * list is in bsed order and element 0 is the earliest.
     */
    private Map<String, DynamicObject> getMinBsedDyMap(Set<Long> adjFileBoIdSets) {
        // 查询所有版本的记录
        DynamicObject[] allRecordDys = adjFileDomainService.queryAllVersionDecideAdjSalaryObjsByFileBoId(adjFileBoIdSets);
        // 档案boid-> item id->record row
        Map<Long, Map<Long, List<DynamicObject>>> sortedMap = Arrays.stream(allRecordDys)
                .sorted(Comparator.comparing(dy -> dy.getDate("bsed")))
                .collect(Collectors.groupingBy(dy -> dy.getLong("salaryadjfile.id"), Collectors.groupingBy(dy -> dy.getLong("standarditem.id"))));
        // 没有生效版本的分录，记录其最小生效日期的记录
        Map<String, DynamicObject> minBsedDyMap = Maps.newHashMapWithExpectedSize(allRecordDys.length);
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> outerEntry : sortedMap.entrySet()) {
            Long salaryAdjFileId = outerEntry.getKey();
            Map<Long, List<DynamicObject>> itemIdToRecordDyMap = outerEntry.getValue();
            // 遍历每个薪酬项目id
            for (Map.Entry<Long, List<DynamicObject>> innerEntry : itemIdToRecordDyMap.entrySet()) {
                Long standardItemId = innerEntry.getKey();
                List<DynamicObject> sortedRecordDyList = innerEntry.getValue();
                boolean hasEnableVersion = true;

                // The scan stops at the first enabled row with datastatus 2, 1 or 0, which marks
                // the item as usable. Disabled rows, and enabled rows with datastatus -4, mark it
                // unusable until such a row appears; rows that match neither condition leave the
                // flag unchanged. Example: [enable 0, enable 0] for file 100, item 7 stores key
                // "100-7" → first row, while [enable 0, enable 1 with datastatus 1] stores
                // nothing.
                for (DynamicObject dynamicObject : sortedRecordDyList) {
                    String enable = dynamicObject.getString("enable");
                    String dataStatus = dynamicObject.getString("datastatus");
                    if ("0".equals(enable) || ("1".equals(enable) && "-4".equals(dataStatus))) {
                        hasEnableVersion = false;
                    } else if ("1".equals(enable) && ("2".equals(dataStatus) ||
                            "1".equals(dataStatus) ||
                            "0".equals(dataStatus))) {
                        hasEnableVersion = true;
                        break;
                    }
                }

                if (!hasEnableVersion) {
                    String combineKey = String.valueOf(salaryAdjFileId) + "-" + String.valueOf(standardItemId);
                    minBsedDyMap.put(combineKey, sortedRecordDyList.get(0));
                }
            }
        }
        return minBsedDyMap;
    }

    /**
     * Splits a record with a closed end into an open-ended base record and a disabled tail.
     * Example: bsed day 1, bsled day 180 gives a clone saved from day 1 to the maximum date, under
     * a new boid and id. The input record itself becomes a disabled version from day 181 to the
     * maximum date with that same boid. A null bsled, or one equal to the maximum, is queued as
     * is. A bsled later than the maximum matches neither branch and the record is not queued.
     */
    private static void completeHisVersion(List<DynamicObject> needSaveList, List<DynamicObject> needNewHisList
            , DynamicObject decAdjSalDyn) {
        Date bsled = decAdjSalDyn.getDate("bsled");
        if (bsled != null && bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) < 0){
            // 有失效日期：生成一条新boid的生效记录
            long newBoid = DB.genLongId("T_HCDM_SALARYADJRECORD");
            // The generated id is both the id and the boid of the base record, so the disabled
            // tail can point to it.
            DynamicObject addNewRecordData = (DynamicObject) cloneUtils.clone(decAdjSalDyn);
            addNewRecordData.set("bsled",SWCDateTimeUtils.getMaxBsled());
            addNewRecordData.set("boid", newBoid);
            addNewRecordData.set("id", newBoid);
            needSaveList.add(addNewRecordData);

            // 原记录改为从失效日期次日起的失效版本
            decAdjSalDyn.set("bsed", SWCDateTimeUtils.addDay(bsled,1));
            decAdjSalDyn.set("bsled",SWCDateTimeUtils.getMaxBsled());
            decAdjSalDyn.set("enable", "0");
            decAdjSalDyn.set("boid", newBoid);
            needNewHisList.add(decAdjSalDyn);
        }else if (bsled == null || bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) == 0){
            //  没有失效,直接生效
            needSaveList.add(decAdjSalDyn);
        }
    }

    /**
     * Counts only non-null relation persons. Callers size the id array with this count and read it
     * from the end.
     */
    private int getRelPersonPkIdSize(List<DecAdjSalaryEntity> paramsList) {
        int relPersonPkIdSize = 0;
        for (DecAdjSalaryEntity decAdjSalaryEntity : paramsList) {
            List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = decAdjSalaryEntity.getSalaryAdjRecordRelPersonDynEntities();
            if (salaryAdjRecordRelPersonDynEntities != null){
                for (SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity : salaryAdjRecordRelPersonDynEntities) {
                    DynamicObject relpersonDyn = salaryAdjRecordRelPersonDynEntity.getRelpersonDyn();
                    if (relpersonDyn != null){
                        relPersonPkIdSize++;
                    }
                }
            }
        }
        return relPersonPkIdSize;
    }

    public String beginEvent(String type){
        return adjFileDomainService.beginEvent(type);
    }

    /**
     * Closes the events. For the events endEventWithReturn hands back, a background task polls
     * their event rows once a second, up to 100 times, and triggers the sync push only when every
     * row has eventstatus "1"; an empty query result also keeps it waiting. If the rows never all
     * reach that state, the push is skipped and a warning is logged. The caller returns at once
     * without waiting for the task.
     */
    public void endEvent(Collection<String> event){
        Collection<String> eventFinal = adjFileDomainService.endEventWithReturn(event);
        if (CollectionUtils.isEmpty(eventFinal)) {
            return;
        }
        SWCThreadPoolFactory.getCommonPrepareThreadPool().execute(()->{
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
            QFilter[] filters = new QFilter[]{new QFilter("event", QCP.in, eventFinal)};
            // 最多等待一百次，每次一秒
            for (int i = 0; i < 100; i++) {

                DynamicObject[] eventDys = serviceHelper.query("eventstatus", filters);

                if (ArrayUtils.isNotEmpty(eventDys)) {
                    DynamicObject matchobj = Arrays.stream(eventDys).filter(obj -> !"1".equals(obj.getString("eventstatus"))).findFirst().orElse(null);
                    if (matchobj == null) {
                        SalaryAdjSyncFacade.triggerPushSyncData(eventFinal);
                        return;
                    }
                }
                try {
                    // 暂停1s
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException ex) {
                    // 线程被中断，重新设置中断状态
                    Thread.currentThread().interrupt();
                }
            }
            logger.warn("SalaryAdjSyncFacade.triggerPushSyncData skiped for data not ready");
        });
    }

    /**
     * Only builds the event row: a new id, status "0", dated now, and needrepush defaulting to
     * "0". It then appends the row to eventDynList, and the caller saves it. The returned id is
     * used to tag records before the row itself is saved.
     */
    public Long genEventDyn(String event , List<DynamicObject> eventDynList,String eventType,String needRepush){
        // 生成事件
        DynamicObject decideAdjEvent = adjFileDomainService.generateEmptyDecideAdjEvent();
        long[] eventPkIds = adjFileDomainService.genEventPkId(1);
        Long eventPkId = eventPkIds[0];
        decideAdjEvent.set("id", eventPkId);
        decideAdjEvent.set("event", event);
        decideAdjEvent.set("eventtype", eventType);
        decideAdjEvent.set("eventdate", new Date());
        decideAdjEvent.set("eventstatus", "0");
        decideAdjEvent.set("needrepush",needRepush == null ? "0" : needRepush);

        eventDynList.add(decideAdjEvent);

        return eventPkId;
    }

    /**
     * Versions one file's decide records against that file's existing items. Precondition:
     * curItemDyByAsc is non-empty and sorted by bsed, because element 0 gives minBsed, the day
     * from which this decision replaces the file's items. Items new to the file go through
     * completeHisVersion. Existing items are versioned under their old boid, and existing items
     * left out of this decision are disabled from minBsed onward.
     */
    private String dealDecideVersion(List<DynamicObject> curItemDyByAsc, Map<Long, DynamicObject> oldItemMap,
                                   List<DynamicObject> needSaveList, List<DynamicObject> newHisList, String dataSource,
                                   Map<String, DynamicObject> minBesdDyMap) {

        Date minBsed = curItemDyByAsc.get(0).getDate("bsed");
        for (int i = 0; i < curItemDyByAsc.size(); i++) {
            DynamicObject curItemObj = curItemDyByAsc.get(i);
            Date bsed = curItemObj.getDate("bsed");

            Long itemId = curItemObj.getLong("standarditem.id");
            DynamicObject oldItemDyObj = oldItemMap.get(itemId);

            if (dataSource ==null){
                dataSource = curItemObj.getString("datasource");
            }

            if (null == oldItemDyObj){
                this.completeHisVersion(needSaveList, newHisList, curItemObj);
            }else {

                // A record starting on minBsed simply becomes the new enabled version of its item.
                // A later-starting record first disables the old item from minBsed to the day
                // before its own bsed. Example: with minBsed on day 1 and an item starting on day
                // 91, the old item is disabled from day 1 to day 90 and the record is enabled from
                // day 91.
                if (SWCDateTimeUtils.getDayDate(minBsed).compareTo(SWCDateTimeUtils.getDayDate(bsed)) == 0){

                    // 当前记录生效日期等于本次最小生效日期
                    DynamicObject hisDyn = this.genEnableVersion(oldItemDyObj, curItemObj);
                    newHisList.add(hisDyn);
                    // A gap version can be added only when the map is non-null, which is the
                    // revision path. From the bill path the map is null and nothing is added.
                    completeVersionWhenRevisionAddNew(newHisList, minBesdDyMap, curItemObj, oldItemDyObj);
                }else {
                    // 先失效生效时间之前的
                    DynamicObject disableHisDyn = this.genDisableVersion(minBsed, SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsed,-1)), oldItemDyObj);
                    DynamicObject hisDyn = this.genEnableVersion(oldItemDyObj, curItemObj);
                    newHisList.add(disableHisDyn);
                    newHisList.add(hisDyn);
                }

            }

        }

        // 档案内本次未涉及的项目，从最小生效日期起失效
        Set<Long> curItemIdSet = curItemDyByAsc.stream().map(object ->object.getLong("standarditem.id")).collect(Collectors.toSet());
        // Old items not named in this decision are disabled from minBsed to 2999-12-31, built from
        // their old data and boid.
        Collection<DynamicObject> oldItemDys = oldItemMap.values();
        List<DynamicObject> oldWithOutCurItemDys = new ArrayList<>(10);
        for (DynamicObject oldItem : oldItemDys){
            Long oldItemId = oldItem.getLong("standarditem.id");
            if (!curItemIdSet.contains(oldItemId)){
                oldWithOutCurItemDys.add(oldItem);
            }
        }
        //  生成历史数据
        if (CollectionUtils.isNotEmpty(oldWithOutCurItemDys)){
            Date defaultMaxDate = getDefaultMaxDate();
            for (DynamicObject oldItemDyObj : oldWithOutCurItemDys) {
                DynamicObject newHisDyn = this.genDisableVersion(minBsed, defaultMaxDate, oldItemDyObj);
                newHisList.add(newHisDyn);
            }
        }
        return dataSource;
    }

    /**
     * Applies only when the item appears in minBsedDyMap, meaning it has no usable enabled
     * version. If the current record ends more than one day before that item's earliest record, a
     * disabled version copied from oldItemDyObj fills the gap. Example: bsled day 90 and earliest
     * bsed day 152 give a disabled version from day 91 to day 151. A bsled on day 151 is
     * contiguous and adds nothing; a null bsled also adds nothing.
     */
    private void completeVersionWhenRevisionAddNew(List<DynamicObject> newHisList, Map<String, DynamicObject> minBsedDyMap, DynamicObject curItemObj, DynamicObject oldItemDyObj) {
        long salaryAdjFileBoId = curItemObj.getLong("salaryadjfile.id");
        long standardItemId = curItemObj.getLong("standarditem.id");
        if (minBsedDyMap != null) {
            String combineKey = String.valueOf(salaryAdjFileBoId) + "-" + String.valueOf(standardItemId);
            DynamicObject minDisAbleRecordDy = minBsedDyMap.get(combineKey);
            // 当前失效日期早于已有记录最小生效日期的前一天时，补一条中间的失效版本
            if (minDisAbleRecordDy != null) {
                Date currentBsled = curItemObj.getDate("bsled");
                Date recordMinBsed = minDisAbleRecordDy.getDate("bsed");
                if (currentBsled != null && currentBsled.compareTo(SWCDateTimeUtils.addDay(recordMinBsed, -1)) < 0){
                    DynamicObject disableHisDyn = this.genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(currentBsled, 1)),  SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(recordMinBsed, -1)), oldItemDyObj);
                    newHisList.add(disableHisDyn);
                }
            }
        }
    }

    /**
     * Builds a disabled copy of the source covering [minBsed, bsled]. Every field except id and
     * iscurrentversion is copied, and boid is set explicitly from the source so this slice belongs
     * to the same business object.
     */
    private DynamicObject genDisableVersion(Date minBsed, Date bsled, DynamicObject oldItemDyObj) {
        // 按原记录生成指定区间的失效版本
        DynamicObject disableHisDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
        Set<String> ignoreField = new HashSet<>(16);
        ignoreField.add("iscurrentversion");
        ignoreField.add("id");
        SWCHisBaseDataHelper.transferDynamicObject(oldItemDyObj,disableHisDyn,ignoreField,null);
        disableHisDyn.set("bsed", minBsed);
        disableHisDyn.set("bsled", bsled);
        disableHisDyn.set("enable","0");
        disableHisDyn.set("boid", oldItemDyObj.getLong("boid"));
        return disableHisDyn;
    }

    /**
     * Copies the record except for id and iscurrentversion, then marks it audited and enabled.
     * boid is not touched here; callers set it afterwards.
     */
    private DynamicObject genEnableVersion(DynamicObject curItemDyObj) {
        DynamicObject hisDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
        Set<String> ignoreField = new HashSet<>(16);
        ignoreField.add("id");
        ignoreField.add("iscurrentversion");
        SWCHisBaseDataHelper.transferDynamicObject(curItemDyObj,hisDyn,ignoreField,null);
        hisDyn.set("status", "C");
        hisDyn.set("enable", "1");
        return hisDyn;
    }

    /**
     * Copy order matters: the old record is copied first and the current record last, so for
     * fields both carry, the current value ends up in the result. boid is then forced to the old
     * one, so the new version stays on the existing business object.
     */
    private DynamicObject genEnableVersion(DynamicObject oldItemDyObj, DynamicObject curItemDyObj) {
        DynamicObject hisDyn = adjFileDomainService.generateEmptyDecideAdjSalary();
        Set<String> ignoreField = new HashSet<>(16);
        ignoreField.add("id");
        ignoreField.add("iscurrentversion");
        // 先复制原记录，再用当前记录覆盖
        SWCHisBaseDataHelper.transferDynamicObject(oldItemDyObj,hisDyn,ignoreField,null);
        SWCHisBaseDataHelper.transferDynamicObject(curItemDyObj,hisDyn,ignoreField,null);

        hisDyn.set("status", "C");
        hisDyn.set("enable", "1");
        hisDyn.set("boid", oldItemDyObj.getLong("boid"));
        return hisDyn;
    }

    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(Map<Long,Set<Long>> fileItemIdMap){

        return adjFileDomainService.getLatestDecAdjSalary(fileItemIdMap, true);
    }

    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(String selProps, Map<Long,Set<Long>> fileItemIdMap){

        return adjFileDomainService.getLatestDecAdjSalary(selProps, fileItemIdMap, true);
    }

    public Map<Long, Map<Long, DynamicObject>> getLastDecAdjSalary(String selProps, List<LastDecAdjSalaryParam> params) {
        return adjFileDomainService.getLastDecAdjSalary(selProps, params);
    }


    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalaryByBsed(Map<Long, Map<Long, Pair<Long, Date>>> fileItemRecordIdBsedMap, String type){
        return adjFileDomainService.getLatestDecAdjSalaryByBsed(fileItemRecordIdBsedMap, type);
    }

    public Map<String, List<DynamicObject>> getInfluencedHisDataByFileBoidAndItemId(List<DynamicObject> dynamicObjects){
        return adjFileDomainService.getInfluencedHisDataByFileBoidAndItemId(dynamicObjects);
    }

    /**
     * 获取薪酬调整档案可用的最大生效日期
     * @param fileBOIds 一个或者多个薪酬调整档案Id
     * @return 生效日期及其来源部分
     */
    @Deprecated
    public Map<Long, AdjFileMaxDateEntity> getMaxBsedOfFileForDecBill(Collection<Long> fileBOIds){
        // 获取档案的生效，失效日期，状态
        Map<Long, DynamicObject> fileMap = this.queryFileBizInfo("id,bsed,bsled,datastatus,enable", fileBOIds);
        // 查询历史版本中最大的失效版本
        Map<Long, DynamicObject> maxDisableDy = this.getMaxDisableDate("hcdm_adjfileinfo", fileBOIds);
        // 获取档案下记录的最大生效日期
        Map<Long, Date> maxBsedOfFileMap = adjFileDomainService.getMaxBsedOfFile(fileBOIds);
        // For each file, picks the earliest date a new decision may use, and the part that date
        // came from. With no disabled version, it is the latest record bsed, which may be null.
        // With a disabled version ending before the maximum date, it is the later of the latest
        // record bsed and the day after that end. With a disabled version open to the maximum
        // date, only files with datastatus "0" get an entry: the later of record bsed and file
        // bsed. Other files are omitted.
        Map<Long, AdjFileMaxDateEntity> resultMap = Maps.newHashMapWithExpectedSize(fileBOIds.size());

        for (Long fileBOId : fileBOIds) {
            DynamicObject maxDisableDyn = maxDisableDy.get(fileBOId);
            Date date = maxBsedOfFileMap.get(fileBOId);
            if (null == maxDisableDyn) {
                // 无失效
                AdjFileMaxDateEntity entity = new AdjFileMaxDateEntity(date, SalaryAdjFilePartEnum.salaryadjrecord);
                resultMap.put(fileBOId, entity);
                continue;
            }
            // 有失效
            Date maxDisableBsled = maxDisableDyn.getDate("bsled");
            // Example: a disabled bsled on day 151 gives day 152. A latest record bsed of day 60
            // is not after it, so day 152 is used, with baseInfo as the source.
            if (!SWCDateTimeUtils.dayEquals(SWCBaseUtils.getMaxLoseEffectDate(), maxDisableBsled)) {
                // 失效版本的失效日期不是最大日期：取记录最大生效日期与失效日期次日中较晚的
                Date fileEnableBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(maxDisableBsled, 1));
                AdjFileMaxDateEntity entity = null;
                if (SWCDateTimeUtils.dayAfter(date, fileEnableBsed)){
                    entity = new AdjFileMaxDateEntity(date, SalaryAdjFilePartEnum.salaryadjrecord);
                }else {
                    entity = new AdjFileMaxDateEntity(fileEnableBsed, SalaryAdjFilePartEnum.baseInfo);
                }
                resultMap.put(fileBOId, entity);
                continue;
            }

            // 失效版本的失效日期为最大日期时，仅处理数据状态为"0"的档案
            DynamicObject fileBODyn = fileMap.get(fileBOId);
            Date bsed = fileBODyn.getDate("bsed");

            String dataStatus = fileBODyn.getString("datastatus");
            if (SWCStringUtils.equals("0", dataStatus)) {
                AdjFileMaxDateEntity entity = null;
                if (SWCDateTimeUtils.dayAfter(date, bsed)){
                    // 记录的生效日期晚于档案的生效日期
                    entity = new AdjFileMaxDateEntity(date, SalaryAdjFilePartEnum.salaryadjrecord);
                }else {
                    entity = new AdjFileMaxDateEntity(bsed, SalaryAdjFilePartEnum.baseInfo);
                }
                resultMap.put(fileBOId, entity);
            }
        }

        return resultMap;
    }

    public Map<Long, List<DynamicObject>> getCurDateItemVersion(Collection<Long> fileIds, Object isHistoryPage, Long itemId) {
        return adjFileDomainService.getCurDateItemVersion(fileIds, isHistoryPage, itemId);
    }

    public List<Map<Date,List<DynamicObject>>> getAllDateVersion(Long filId, boolean isShowLogicdelete, Object isHistoryPage) {
        return adjFileDomainService.getAllDateVersion(filId, isShowLogicdelete, isHistoryPage);
    }

    public Map<Long, DynamicObject> queryFileBizInfo(String fields, Collection<Long> adjFileIds){
        return adjFileDomainService.queryFileBizInfo(adjFileIds, fields);
    }

    public Map<Long, List<DynamicObject>> getDecideAdjSalaryObj(Collection<Long> fileKeySet, boolean withCurrentVersion) {
        // 获取档案下的所有薪酬记录，按档案分组
        DynamicObject[] decideAdjSalaryObj = adjFileDomainService.queryDecAdjReocrdByFileBOIds(fileKeySet, withCurrentVersion);
        // Groups records by file id. A file without records is absent from the map, not mapped to
        // an empty list.
        return Arrays.stream(decideAdjSalaryObj).collect(Collectors.groupingBy(object ->object.getLong("salaryadjfile.id")));
    }




    /**
     * Collects the distinct boids of all records of the given files. Returns an empty set when
     * there are none.
     */
    public Set<Long> getAllItemBOId(Collection<Long> fileIds){
        DynamicObject[] decideAdjSalaryObjs = adjFileDomainService.queryDecideAdjSalaryObj(fileIds, true);

        Set<Long> itemBOIds = new HashSet<>(16);
        if (null != decideAdjSalaryObjs && decideAdjSalaryObjs.length > 0) {
            for (DynamicObject itemObj : decideAdjSalaryObjs) {
                itemBOIds.add(itemObj.getLong("boid"));
            }
        }
        return itemBOIds;
    }

    /**
     * Looks up every file of the employee, then the latest record of the given item in each. A
     * file without such a record contributes nothing. This call passes false as the flag, where
     * the other getLatestDecAdjSalary calls in this class pass true.
     */
    public DynamicObjectCollection queryDecideSalaryByEmployeeId(Long employeeId, Long itemId) {
        // 1、获取员工下所有的档案
        DynamicObjectCollection adjFileCol = adjFileDomainService.queryAdjFileColByEmployeeId("boid", employeeId);
        if (adjFileCol.isEmpty()) {
            return new DynamicObjectCollection();
        }

        // 2、获取薪酬档案中对应项目的最新记录
        Map<Long, Set<Long>> fileItemIdMap = Maps.newHashMapWithExpectedSize(adjFileCol.size());
        adjFileCol.forEach(file -> fileItemIdMap.put(file.getLong("boid"), Sets.newHashSet(itemId)));
        Map<Long, Map<Long, DynamicObject>> map = adjFileDomainService.getLatestDecAdjSalary(fileItemIdMap, false);
        DynamicObjectCollection itemCol = new DynamicObjectCollection();
        map.forEach((fileId, itemMap) -> {
            itemMap.forEach((item, data) -> {
                itemCol.add(data);
            });
        });
        return itemCol;

    }

    /**
     * Returns the distinct salary standard ids across the file's records, or an empty set when the
     * file has none.
     */
    public Set<Long> getSalaryStdVidByFileId(Long fileId){

        DynamicObject[] decAdjSalaryObjs = adjFileDomainService.queryDecideAdjSalaryObj(Sets.newHashSet(fileId), true);

        if (null != decAdjSalaryObjs && decAdjSalaryObjs.length > 0) {
            return Arrays.stream(decAdjSalaryObjs).map(object ->object.getLong("salarystd.id")).collect(Collectors.toSet());
        }else {
            return new HashSet<>();
        }
    }

    /**
     * 获取薪酬调整档案中各项目可用的最大生效日期
     * @param fileItemIdMap 一个或者多个薪酬调整档案Id和对应分录的项目Id
     * @return 生效日期及其来源部分
     */
    @Deprecated
    public Map<Long, Map<Long, AdjFileMaxDateEntity>> getMaxBsedOfFileForAdjBill(Map<Long,Set<Long>> fileItemIdMap){
        // Per-item variant of getMaxBsedOfFileForDecBill, based on each item's latest record. A
        // file with no records at all gets an empty inner map. With no disabled version, an item
        // with no record falls back to the minimum effect date. The other two cases mirror the
        // file-level method, comparing against the item's record bsed instead of the file's latest
        // bsed.
        Set<Long> fileBOIds = fileItemIdMap.keySet();
        // 获取档案的生效，失效日期，状态
        Map<Long, DynamicObject> fileMap = this.queryFileBizInfo("id,bsed,bsled,datastatus,enable", fileBOIds);
        // 查询历史版本中最大的失效版本
        Map<Long, DynamicObject> maxDisableDy = this.getMaxDisableDate("hcdm_adjfileinfo", fileBOIds);
        // boid -> item id -> 薪酬记录
        Map<Long, Map<Long, DynamicObject>> latestDecAdjSalaryMap = adjFileDomainService.getLatestDecAdjSalary("id,standarditem.id,datastatus,enable,bsed,salaryadjfile.id", fileItemIdMap, true);

        Map<Long, Map<Long, AdjFileMaxDateEntity>> resultMap = Maps.newHashMapWithExpectedSize(fileBOIds.size());

        for (Map.Entry<Long,Set<Long>> entry: fileItemIdMap.entrySet()) {
            Long fileBOId = entry.getKey();
            // 分录项目在记录表中的数据
            Map<Long, DynamicObject>  itemDyObjMap = latestDecAdjSalaryMap.get(fileBOId);
            Map<Long,AdjFileMaxDateEntity> subMapOfCurMap = resultMap.computeIfAbsent(fileBOId, aLong -> Maps.newHashMap());

            // 可能档案下没有任何薪酬记录
            if (null == itemDyObjMap) {
                continue;
            }
            DynamicObject maxDisableDyn = maxDisableDy.get(fileBOId);

            Set<Long> itemIds = entry.getValue();
            for (Long itemId : itemIds) {
                // 项目的最新记录
                DynamicObject itemDyn = itemDyObjMap.get(itemId);
                if (null == maxDisableDyn) {
                    // 无失效版本，以记录为准
                    if (null == itemDyn){
                        subMapOfCurMap.put(itemId,new AdjFileMaxDateEntity(SWCBaseUtils.getMinEffectDate(), SalaryAdjFilePartEnum.salaryadjrecord));
                    }else {
                        subMapOfCurMap.put(itemId,new AdjFileMaxDateEntity(itemDyn.getDate("bsed"), SalaryAdjFilePartEnum.salaryadjrecord));
                    }
                    continue;
                }
                // 有失效
                Date maxDisableBsled = maxDisableDyn.getDate("bsled");
                if (!SWCDateTimeUtils.dayEquals(SWCBaseUtils.getMaxLoseEffectDate(), maxDisableBsled)) {
                    // 失效版本的失效日期不是最大日期：取记录生效日期与失效日期次日中较晚的
                    Date fileEnableBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(maxDisableBsled, 1));
                    if (null == itemDyn){
                        subMapOfCurMap.put(itemId, new AdjFileMaxDateEntity(fileEnableBsed, SalaryAdjFilePartEnum.baseInfo));
                    }else {
                        AdjFileMaxDateEntity entity = null;
                        Date itemBsedDate = itemDyn.getDate("bsed");
                        // Example: a disabled bsled on day 151 gives day 152. An item record from
                        // day 182 is after it, so the record date is returned, with
                        // salaryadjrecord as the source.
                        if (SWCDateTimeUtils.dayAfter(itemBsedDate, fileEnableBsed)){
                            entity = new AdjFileMaxDateEntity(itemBsedDate, SalaryAdjFilePartEnum.salaryadjrecord);
                        }else {
                            entity = new AdjFileMaxDateEntity(fileEnableBsed, SalaryAdjFilePartEnum.baseInfo);
                        }
                        subMapOfCurMap.put(itemId, entity);
                    }
                    continue;
                }

                // 失效版本的失效日期为最大日期时，仅处理数据状态为"0"的档案
                DynamicObject fileBODyn = fileMap.get(fileBOId);
                Date fileBsed = fileBODyn.getDate("bsed");

                String dataStatus = fileBODyn.getString("datastatus");
                if (SWCStringUtils.equals("0", dataStatus)) {
                    if (null == itemDyn){
                        subMapOfCurMap.put(itemId, new AdjFileMaxDateEntity(fileBsed, SalaryAdjFilePartEnum.baseInfo));
                    }else {
                        AdjFileMaxDateEntity entity = null;
                        Date itemBsedDate = itemDyn.getDate("bsed");

                        if (SWCDateTimeUtils.dayAfter(itemBsedDate, fileBsed)){
                            // 记录的生效日期晚于档案的生效日期
                            entity = new AdjFileMaxDateEntity(itemBsedDate, SalaryAdjFilePartEnum.salaryadjrecord);
                        }else {
                            entity = new AdjFileMaxDateEntity(fileBsed, SalaryAdjFilePartEnum.baseInfo);
                        }
                        subMapOfCurMap.put(itemId, entity);
                    }

                }
            }
        }

        return resultMap;
    }

    /**
     * Moves the records of one init batch into versioned data. Records with a file and records
     * without one are batched separately. The no-file batching also fills stdScmVidToBOMap, which
     * the no-file handler needs, so it must run first. Each batch is loaded and processed in its
     * own transaction, so a failing batch throws after earlier batches have committed. Returns the
     * batch id string, which serves as the event key.
     */
    public String saveTimeVersionForInit(Long initbatchId) throws InterruptedException {
        // 获取需要处理的记录分批
        List<List<Long>> idBatchList = this.getBatchLists2(initbatchId);
        Map<Long, Long> stdScmVidToBOMap = Maps.newHashMapWithExpectedSize(16);
        List<List<Long>> idBatchListForNoFile = this.getBatchListForNoFile(initbatchId,stdScmVidToBOMap);

        // 以初始化批次号作为事件
        String event = String.valueOf(initbatchId);
        DynamicObject eventDyn = adjFileDomainService.queryByEvent(event);
        Long eventPkId = 0L;
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        if (null == eventDyn){
            eventPkId = this.genEventDyn(event, eventDynList, EventTypeEnum.INIT.getCode(), null);
        }else {
            eventPkId = eventDyn.getLong("id");
        }

        if (CollectionUtils.isNotEmpty(eventDynList)){
            // A new event is committed in its own transaction before any batch runs, so it remains
            // even if a batch later fails.
            TXHandle required = TX.requiresNew();
            try {
                adjFileDomainService.saveDecAdjEvent(eventDynList);
                required.commit();
            } catch (Exception exc) {
                required.markRollback();
                throw new RuntimeException(exc);
            } finally {
                required.close();
            }

        }

        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        DynamicObject[] allFieldRecordDyObjsWithFileId;
        // Batches are processed in list order. getBatchLists2 puts the n-th record of each
        // file/item into round n, so earlier versions are stored before later ones of the same
        // item are compared against them.
        for (List<Long> recordIds : idBatchList) {
            QFilter fileIdFilter = new QFilter("id",QCP.in, recordIds);
            allFieldRecordDyObjsWithFileId = service.getData("hcdm_salaryadjrecord", adjFileDomainService.getRecordSelectProperties(), new QFilter[]{
                    fileIdFilter},"",1000);
            logger.info("allFieldRecordDyObjsWithFileId size is:{}",allFieldRecordDyObjsWithFileId.length);
            this.handleHasAdjFileBatchData(eventPkId,recordIds,allFieldRecordDyObjsWithFileId);
        }

        DynamicObject[] noFileBatchDyObjs;
        for (List<Long> recordIds : idBatchListForNoFile) {
            QFilter pkidFilter = new QFilter("id",QCP.in, recordIds);
            noFileBatchDyObjs = service.getData("hcdm_salaryadjrecord", adjFileDomainService.getRecordSelectProperties(), new QFilter[]{
                    pkidFilter},"",1000);
            logger.info("noFileBatchDyObjs size is:{}",noFileBatchDyObjs.length);
            this.handleNoAdjFileOneBatch(eventPkId, new HashSet<>(recordIds), noFileBatchDyObjs,stdScmVidToBOMap);
        }

        return event;
    }

    /**
     * Handles records not linked to a file. Each series is identified, through the record's
     * relation person, by employee number, org, country, standard scheme boid and item. Records
     * whose relation person cannot be loaded are not processed. A series with no existing
     * effective data is created fresh; otherwise each record is inserted among the existing
     * versions.
     */
    private void handleNoAdjFileOneBatch(Long eventPkId, Set<Long> recordPkIdSet, DynamicObject[] noFileBatchDyObjs, Map<Long, Long> stdScmVidToBOMap) {

        // 查询记录关联人员
        Set<Long> relpersonIds = Arrays.stream(noFileBatchDyObjs).filter(dynamicObject -> dynamicObject.getLong("relpersonid") != 0L).map(object -> object.getLong("relpersonid")).collect(Collectors.toSet());
        DynamicObject[] relPersonDyObjs = adjFileDomainService.queryRelPersonDyObjs("id,country.id,org.id,stdscm.id,empnumber", relpersonIds);
        Map<Long, DynamicObject> relPersonDyObjMap = Arrays.stream(relPersonDyObjs).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));

        Map<String, Map<Long, List<DynamicObject>>> keyFiledToItemMap = new HashMap<>(16);
        // 按bsed升序排序
        List<DynamicObject> curItemDyByAsc = adjFileDomainService.getSortedBsedByAsc(noFileBatchDyObjs);
        Set<String> empNumbers = Sets.newHashSetWithExpectedSize(10);
        Set<Long> orgIds =  Sets.newHashSetWithExpectedSize(10);
        Set<Long> countryIds =  Sets.newHashSetWithExpectedSize(10);
        Set<Long> stdScmVids =  Sets.newHashSetWithExpectedSize(10);
        Set<Long> itemIds =  Sets.newHashSetWithExpectedSize(10);

        for (DynamicObject recordDy : curItemDyByAsc) {
            // Each record is reset to a new current, enabled, audited version. Clearing the id
            // makes the save insert a new row instead of updating the init row; the init rows are
            // deleted at the end by the ids in recordPkIdSet.
            recordDy.set("initstatus","2");
            recordDy.set("status", "C");
            recordDy.set("enable","1");
            recordDy.set("iscurrentversion","1");
            recordDy.set("id", null);
            long standardItemId = recordDy.getLong("standarditem.id");

            long relpersonId = recordDy.getLong("relpersonid");
            DynamicObject relPersonDyObj = relPersonDyObjMap.get(relpersonId);
            if (null == relPersonDyObj){
                continue;
            }
            String empNumber = relPersonDyObj.getString("empnumber");
            long orgId = relPersonDyObj.getLong("org.id");
            long countryId = relPersonDyObj.getLong("country.id");
            long stdScmVid = relPersonDyObj.getLong("stdscm.id");
            // A scheme version id that is not in the map gives a null boid, which becomes the text
            // "null" inside the key.
            Long stdScmBOId = stdScmVidToBOMap.get(stdScmVid);
            empNumbers.add(empNumber);
            orgIds.add(orgId);
            countryIds.add(countryId);
            stdScmVids.add(stdScmVid);
            stdScmVids.add(stdScmBOId);
            itemIds.add(standardItemId);

            String keyField = adjFileDomainService.generateKey(empNumber, String.valueOf(orgId), String.valueOf(countryId), String.valueOf(stdScmBOId), String.valueOf(standardItemId));
            // 组合key -> 项目ID -> 记录列表
            Map<Long, List<DynamicObject>> itemMap = keyFiledToItemMap.computeIfAbsent(keyField, val -> Maps.newHashMap());
            List<DynamicObject> recordList = itemMap.computeIfAbsent(standardItemId, val -> Lists.newArrayList());
            recordList.add(recordDy);
        }

        // 组合key -> 已有生效版本
        Map<String, List<DynamicObject>> oldDataMap = adjFileDomainService.getAllDecAdjSalaryEffectVersion(empNumbers,orgIds,countryIds,stdScmVids,itemIds,stdScmVidToBOMap);

        // 记录最后要插入的薪酬调整记录对象列表
        List<DynamicObject> needSaveList = new ArrayList<>(10);
        // 记录需要生成历史数据的列表
        List<DynamicObject> needNewHisList = new ArrayList<>(10);
        // 记录需要生成生效+历史数据的列表
        List<DynamicObject> newHisList = new ArrayList<>(10);

        for (Map.Entry<String, Map<Long, List<DynamicObject>>> entry : keyFiledToItemMap.entrySet()) {
            Map<Long, List<DynamicObject>> itemIdMap = entry.getValue();
            String key = entry.getKey();
            List<DynamicObject> oldItemDys = oldDataMap.get(key);
            for (Map.Entry<Long, List<DynamicObject>> itemEntry : itemIdMap.entrySet()) {
                List<DynamicObject> curItemDyObjList = itemEntry.getValue();

                // With no existing versions for the key, the whole series is created under a new
                // boid. Otherwise, ids of records that overlap an existing version come back and
                // are kept out of the delete set.
                if (oldItemDys == null || oldItemDys.isEmpty()) {
                    // 无老数据，表示整个薪酬项目都是新增
                    dealNeedCreateBoData(needSaveList, needNewHisList, curItemDyObjList);
                } else {
                    // 有老数据，判断时间是否合法，合法则走历史版本保存
                    List<Long> noLegalRecordIds = dealNeedAddVersionData(newHisList, curItemDyObjList, oldItemDys);
                    // 不合法的记录不删除
                    recordPkIdSet.removeAll(noLegalRecordIds);
                }
            }
        }

        ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size() + newHisList.size());
        record.addAll(needSaveList);
        record.addAll(needNewHisList);
        record.addAll(newHisList);
        // 保存，失败回滚
        TXHandle required = TX.requiresNew();
        // The whole write runs in one new transaction: base save, both history saves, sync data,
        // then deletion of the processed init rows. A failed operation result is only logged and
        // the transaction continues. An exception rolls everything back and is rethrown wrapped in
        // a RuntimeException.
        try {
            // 保存薪酬档案薪酬项目的最新值
            if (CollectionUtils.isNotEmpty(needSaveList)) {
                OperationResult operationResult = adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
                if (!operationResult.isSuccess()) {
                    logger.error("save noadjfile op error is {}", operationResult.getMessage());

                }
            }

            // 补充历史版本
            if (CollectionUtils.isNotEmpty(needNewHisList)) {
                BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId);
            }

            // 补充已有数据的历史版本
            if (CollectionUtils.isNotEmpty(newHisList)) {
                BaseDataHisHelper.saveTimeVersion(newHisList.toArray(new DynamicObject[0]), true, eventPkId);
            }
            logger.info("begain deal noadjfile generateSyncDataFromRec");

            SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId,record,Lists.newArrayList());

            // 删除初始化记录行
            QFilter idFilter = new QFilter("id", QCP.in, recordPkIdSet);
            adjFileDomainService.deleteDecAdjInitDataByFilter(new QFilter[]{idFilter});

            required.commit();
        } catch (Exception exc) {
            required.markRollback();
            throw new RuntimeException(exc);
        } finally {
            required.close();
        }
    }

    /**
     * Does the same processing as the no-file handler, except that series are keyed by file id and
     * item id, and existing effective versions come as a file × item table. The recordIds list
     * passed in is the delete set, so removing ids of overlapping records changes the caller's
     * batch list.
     */
    private void handleHasAdjFileBatchData(Long eventPkId, List<Long> recordIds, DynamicObject[] allFieldRecordDyObjsWithFileId) {

        Map<Long, Map<Long, List<DynamicObject>>> fileToItemMap = new HashMap<>(16);
        Map<Long, Set<Long>> fileItemIdMap = new HashMap<>(16);
        // 按bsed升序排序
        List<DynamicObject> curItemDyByAsc = adjFileDomainService.getSortedBsedByAsc(allFieldRecordDyObjsWithFileId);

        // Records are grouped only after sorting, so each item's list is in bsed order, which the
        // version-chaining methods below expect.
        for (DynamicObject recordDy : curItemDyByAsc) {
            recordDy.set("initstatus","2");
            recordDy.set("status", "C");
            recordDy.set("enable","1");
            recordDy.set("iscurrentversion","1");
            recordDy.set("id", null);
            long fileId = recordDy.getLong("salaryadjfile.id");
            long standardItemId = recordDy.getLong("standarditem.id");
            // 档案ID -> 项目ID -> 记录列表

            Map<Long, List<DynamicObject>> itemMap = fileToItemMap.computeIfAbsent(fileId, val -> Maps.newHashMap());
            List<DynamicObject> recordList = itemMap.computeIfAbsent(standardItemId, val -> Lists.newArrayList());
            recordList.add(recordDy);

            Set<Long> itemIdSet = fileItemIdMap.computeIfAbsent(fileId, val -> Sets.newHashSet());
            itemIdSet.add(standardItemId);
        }

        // 记录最后要插入的薪酬调整记录对象列表
        List<DynamicObject> needSaveList = new ArrayList<>(10);
        // 记录需要生成历史数据的列表
        List<DynamicObject> needNewHisList = new ArrayList<>(10);
        // 记录需要生成生效+历史数据的列表
        List<DynamicObject> newHisList = new ArrayList<>(10);

        // 档案ID —— 项目ID —— 记录列表
        Table<Long, Long, List<DynamicObject>> oldDataTable = adjFileDomainService.getAllDecAdjSalaryEffectVersion(fileItemIdMap);

        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> entry : fileToItemMap.entrySet()) {
            Long fileBOId = entry.getKey();
            Map<Long, List<DynamicObject>> itemIdMap = entry.getValue();
            for (Map.Entry<Long, List<DynamicObject>> itemEntry : itemIdMap.entrySet()) {
                Long standardItemId = itemEntry.getKey();
                List<DynamicObject> curItemDyObjList = itemEntry.getValue();
                List<DynamicObject> oldItemDys = oldDataTable.get(fileBOId, standardItemId);
                if (null == oldItemDys || oldItemDys.size() <= 0) {
                    //生成boid，补充生失效记录
                    dealNeedCreateBoData(needSaveList, needNewHisList, curItemDyObjList);
                } else {
                    // 有老数据，判断时间是否合法，合法则走历史版本保存
                    List<Long> noLegalRecordIds = dealNeedAddVersionData(newHisList, curItemDyObjList, oldItemDys);
                    // 不合法的记录不删除
                    recordIds.removeAll(noLegalRecordIds);
                }
            }
        }

        ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size() + newHisList.size());
        record.addAll(needSaveList);
        record.addAll(needNewHisList);
        record.addAll(newHisList);
        // 保存，失败回滚
        TXHandle required = TX.requiresNew();
        try {
            // 保存薪酬档案薪酬项目的最新值
            if (CollectionUtils.isNotEmpty(needSaveList)) {
                OperationResult operationResult = adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
                if (!operationResult.isSuccess()) {
                    logger.error("save op error is {}", operationResult.getMessage());

                }
            }

            // 补充历史版本
            if (CollectionUtils.isNotEmpty(needNewHisList)) {
                BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId);
            }

            // 补充已有数据的历史版本
            if (CollectionUtils.isNotEmpty(newHisList)) {
                BaseDataHisHelper.saveTimeVersion(newHisList.toArray(new DynamicObject[0]), true, eventPkId);
            }
            logger.info("begain generateSyncDataFromRec");

            // 同步数据产生
            SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId,record,Lists.newArrayList());
            logger.info("end generateSyncDataFromRec");
            // 以记录id删除初始化记录行
            QFilter idFilter = new QFilter("id", QCP.in, recordIds);
            adjFileDomainService.deleteDecAdjInitDataByFilter(new QFilter[]{idFilter});

            required.commit();
        } catch (Exception exc) {
            required.markRollback();
            throw new RuntimeException(exc);
        } finally {
            required.close();
        }
    }

    /**
     * Creates a new business object for an item with no existing data. A single record becomes the
     * base record, with a new id that also serves as its boid. A closed end is opened to
     * 2999-12-31, and the old end is kept as a disabled tail. Example: day 1 to day 180 becomes
     * base day 1 to max, plus disabled day 181 to max. Several records are chained by
     * dealMoreThanOneItemDyns.
     */
    private void dealNeedCreateBoData(List<DynamicObject> needSaveList, List<DynamicObject> needNewHisList, List<DynamicObject> curItemDyObjList) {
        // 不存在历史数据，直接生成boid
        if (curItemDyObjList.size() == 1) {
            Date defaultMaxDate = getDefaultMaxDate();
            DynamicObject itemDyObj1 = curItemDyObjList.get(0);

            DynamicObject itemDyObj = this.genEnableVersion(itemDyObj1);
            Date bsed = itemDyObj.getDate("bsed");
            Date bsled = itemDyObj.getDate("bsled");

            long[] decAdjPkId = adjFileDomainService.getDecAdjPkId(1);
            itemDyObj.set("boid", decAdjPkId[0]);
            itemDyObj.set("id", decAdjPkId[0]);

            if (SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)) {
                // 失效日期为最大日期，直接保存
                needSaveList.add(itemDyObj);
            } else {
                // 失效日期不是最大日期：保存一条生效数据，并补一条从失效日期次日起的失效数据
                itemDyObj.set("bsled", defaultMaxDate);
                DynamicObject disableVersionObj = genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsled, 1)),
                        defaultMaxDate, itemDyObj);
                needSaveList.add(itemDyObj);
                needNewHisList.add(disableVersionObj);
            }
        } else {
            dealMoreThanOneItemDyns(needSaveList, needNewHisList, curItemDyObjList);
        }
    }

    /**
     * Inserts each new record among an item's existing versions, which are expected in bsed order.
     * Returns the ids of records that overlap a version met before the insertion point. Every
     * output goes to newHisList as a history version.
     */
    private List<Long> dealNeedAddVersionData(List<DynamicObject> newHisList, List<DynamicObject> curItemDyObjList, List<DynamicObject> oldItemDys) {
        // 记录不合法的记录主键
        List<Long> noLegalRecordIds = new ArrayList<>(10);
        for (DynamicObject curItemDy : curItemDyObjList) {
            DynamicObject itemDyObj = this.genEnableVersion(curItemDy);

            Date curBsed = itemDyObj.getDate("bsed");
            Date curBsled = itemDyObj.getDate("bsled");

            curBsed = SWCDateTimeUtils.getDayDate(curBsed);
            curBsled = SWCDateTimeUtils.getDayDate(curBsled);

            // oldItemDys 按时间递增，循环寻找可以插入的位置；与已有版本重叠时记录异常并跳过
            int oldItemDysSize = oldItemDys.size();
            // The loop stops at the first version the record precedes or overlaps. A record that
            // comes after every version is added on the last iteration, with no gap version
            // between it and the last one.
            for (int i = 0; i < oldItemDysSize; i++) {
                DynamicObject oldItemDy = oldItemDys.get(i);
                Date oldBsed = oldItemDy.getDate("bsed");
                Date oldBsled = oldItemDy.getDate("bsled");


                long boId = oldItemDy.getLong("boid");

                // boid is rewritten on every step, so the inserted version carries the boid of the
                // existing version where the loop stopped.
                itemDyObj.set("boid", boId);
                oldBsed = SWCDateTimeUtils.getDayDate(oldBsed);
                oldBsled = SWCDateTimeUtils.getDayDate(oldBsled);

                // 时间比较
                if (SWCDateTimeUtils.isDateRangeOverlap(curBsed, curBsled, oldBsed, oldBsled)) {
                    noLegalRecordIds.add(curItemDy.getLong("id"));

                    logger.error("error in cut TimeVersion for: curData bsed {}, bsled {} ;oldData bsed {}, bsled {}", curBsed, curBsled, oldBsed, oldBsled);
                    break;
                }
                // Example: existing versions cover days 1–90 and 182–365, and a new record covers
                // days 121–151. At i=1 the record precedes day 182, so it is added with a disabled
                // gap of days 152–181 after it. Because the previous version ends on day 90, a
                // disabled gap of days 91–120 is also added before it.
                if (curBsed.before(oldBsed)){
                    // 当前数据在该已有版本之前：保存当前数据，并补充与前后版本之间的失效数据
                    newHisList.add(itemDyObj);
                    Date nextBsled = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(oldBsed, -1));

                    if (curBsled.before(nextBsled)){
                        // 失效到已有版本开始日期的前一天
                        Date nextBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(curBsled, 1));
                        DynamicObject disableVersion = genDisableVersion(nextBsed, nextBsled, itemDyObj);
                        newHisList.add(disableVersion);
                    }
                    if (i > 0){
                        // 与上一条已有版本之间存在空档时补充失效数据
                        DynamicObject preOldItemDy = oldItemDys.get(i -1);
                        Date preBsed = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(preOldItemDy.getDate("bsled"), 1));
                        if (curBsed.after(preBsed)){
                            Date preBsled = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(curBsed, -1));
                            DynamicObject disableVersion = genDisableVersion(preBsed, preBsled, itemDyObj);
                            newHisList.add(disableVersion);
                        }

                    }
                    break;
                }else if (i == oldItemDysSize - 1){
                    // 当前数据在所有已有版本之后
                    newHisList.add(itemDyObj);
                }
            }
        }
        return noLegalRecordIds;
    }

    /**
     * Chains two or more records of one new item, in bsed order, under a single new boid. The
     * first becomes the base record, open to 2999-12-31, with its real end remembered in
     * tempBsled. Each later record becomes a history version: disabled versions fill gaps after
     * the previous record's real end, open ends are cut to the day before the next record, and a
     * trailing disabled version follows the last record if it ends before the maximum date.
     */
    private void dealMoreThanOneItemDyns(List<DynamicObject> needSaveList, List<DynamicObject> needNewHisList, List<DynamicObject> curItemDyObjList) {

        // 多条记录共用一个boid，第一条保存为生效数据，其余生成历史版本，中间存在空档时补充失效数据
        Date defaultMaxDate = getDefaultMaxDate();

        Date tempBsled = null;

        long[] decAdjPkId = adjFileDomainService.getDecAdjPkId(1);
        long BOId = decAdjPkId[0];
        int itemVersionSize = curItemDyObjList.size();
        for (int i = 0; i < itemVersionSize; i++) {

            int firstIndex = i;
            int secondIndex = i + 1;
            DynamicObject itemDyObj = curItemDyObjList.get(firstIndex);
            DynamicObject curDy = genEnableVersion(itemDyObj, itemDyObj);

            Date bsed = curDy.getDate("bsed");
            Date bsled = curDy.getDate("bsled");

            curDy.set("boid", BOId);
            // Example: records cover days 1–90, 121–max and 213–max. The first is saved as days
            // 1–max. The second gets a disabled version for days 91–120 and is cut to end on day
            // 212. tempBsled then becomes max, so the last record is added unchanged.
            if (i == 0) {
                // 第一条数据直接保存，失效日期设为最大日期
                tempBsled = bsled;
                curDy.set("bsled", defaultMaxDate);
                curDy.set("id", BOId);
                needSaveList.add(curDy);
            } else if (i == itemVersionSize - 1) {
                // 最后一条
                if (null != tempBsled) {
                    // A null tempBsled, meaning the first record had no bsled, skips this step and
                    // every middle record.
                    if (SWCDateTimeUtils.dayEquals(tempBsled, defaultMaxDate)) {
                        needNewHisList.add(curDy);
                    } else {
                        Date preBsledAddOne = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(tempBsled, 1));
                        if (!SWCDateTimeUtils.dayEquals(preBsledAddOne, bsed)) {
                            DynamicObject disableVersionObj = genDisableVersion(preBsledAddOne, SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsed,-1)), curDy);
                            needNewHisList.add(disableVersionObj);
                        }
                        needNewHisList.add(curDy);
                        if (!SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)){
                            DynamicObject disableVersionObj = genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsled,1)), defaultMaxDate, curDy);
                            needNewHisList.add(disableVersionObj);
                        }
                    }
                }

            } else if (null != tempBsled) {

                // 中间的数据
                curDy.set("id", null);

                // Middle versions have their id cleared so each one is saved as a separate history
                // row; only the first record keeps the boid as its id.
                DynamicObject nextDy = curItemDyObjList.get(secondIndex);
                Date secondBsed = nextDy.getDate("bsed");

                if (SWCDateTimeUtils.dayEquals(tempBsled, defaultMaxDate)) {
                    // 上一条失效日期为最大日期：当前数据失效日期设为下一条开始日期的前一天
                    tempBsled = bsled;
                    curDy.set("bsled", SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(secondBsed,-1)));

                    DynamicObject curDyObj = genEnableVersion(curDy, curDy);
                    needNewHisList.add(curDyObj);

                } else {
                    Date preBsledAddOne = SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(tempBsled, 1));
                    if (!SWCDateTimeUtils.dayEquals(preBsledAddOne, bsed)) {
                        // 与上一条不连续：失效 [上一条失效日期次日, 当前开始日期-1]
                        tempBsled = bsled;

                        DynamicObject disableVersionObj = genDisableVersion(preBsledAddOne, SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsed,-1)), curDy);
                        needNewHisList.add(disableVersionObj);

                        // 失效日期为最大日期时，截止到下一条开始日期的前一天
                        if (SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)) {
                            curDy.set("bsled", SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(secondBsed,-1)));
                        }

                        DynamicObject curDyObj = genEnableVersion(curDy, curDy);
                        needNewHisList.add(curDyObj);
                    }else {

                        // 与上一条连续
                        tempBsled = bsled;
                        // 失效日期为最大日期时，截止到下一条开始日期的前一天
                        if (SWCDateTimeUtils.dayEquals(bsled, defaultMaxDate)) {
                            curDy.set("bsled", SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(secondBsed,-1)));
                        }

                        DynamicObject curDyObj = genEnableVersion(curDy, curDy);
                        needNewHisList.add(curDyObj);

                    }

                }



            }

        }
    }

    /**
     * 根据任职经历id查询最新的人员组织关系
     */
    public Map<Long, DynamicObject> queryLatestEmpPosOrgRelByDepEmpId(Set<Long> depEmpIdSet) {
       return adjFileDomainService.queryLatestEmpPosOrgRelByDepEmpId(depEmpIdSet);
    }

    /**
     * 根据任职经历id查询最新的档案
     * @param selectFields 查询字段
     * @param depempIds 任职经历 id
     * @return key: depempId, value: adjfile dy object
     */
    public Map<Long, DynamicObject> queryLatestFileByDepempId(String selectFields, Collection<Long> depempIds) {
        return adjFileDomainService.queryLatestAdjFileByDepempId(selectFields, depempIds);
    }

    /**
     * 根据 depemp 获取档案版本
     * @param selectFields 待查询的字段集合
     * @param depempIds 任职经历 id
     * @return 薪酬档案版本集合数据
     */
    public Map<Long, DynamicObject> queryOneAdjfileVersionByDepemp(String selectFields, Collection<Long> depempIds) {
        return adjFileDomainService.queryOneAdjfileVersionByDepemp(selectFields, depempIds);
    }

    /**
     * 根据 depemp 获取档案
     * @param depempIds 任职经历 id
     * @return 薪酬档案集合数据
     */
    public Map<Long, DynamicObject> queryOneAdjFileBoByDepemp(String selectFields, Collection<Long> depempIds) {
        return adjFileDomainService.queryOneAdjFileBoByDepemp(selectFields, depempIds);
    }

    /**
     * 根据档案boid获取待生效和失效的档案版本
     * @param fileBoIds 档案 boid
     * @return 薪酬档案版本集合数据
     */
    @Deprecated
    public Map<Long, DynamicObject> queryAdjFileVersionsByWaiteffectAndDisable(Collection<Long> fileBoIds) {
        return adjFileDomainService.queryAdjFileVersionsByWaiteffectAndDisable(fileBoIds);
    }

    /**
     * 根据档案id，查询人员当前任职经历是否可用
     */
    public Map<Long, Boolean> checkEmpposorgrelAvailable(Collection<Long> fileBoIds) {
        // A file maps to true unless its relation's datastatus is "-1", and a file with no
        // relation maps to false. Every requested id gets an entry.
        Map<Long, DynamicObject> objMap = adjFileDomainService.getEmpposorgrelObjByFileId(fileBoIds);

        Map<Long, Boolean> resultMap = Maps.newHashMapWithExpectedSize(fileBoIds.size());
        for (Long fileId : fileBoIds) {
            DynamicObject empposorgrelObj = objMap.get(fileId);
            // true 可用，false 不可用
            if (empposorgrelObj != null){
                resultMap.put(fileId, !(StringUtils.equals(empposorgrelObj.getString("datastatus"), "-1")));
                continue;
            }
            resultMap.put(fileId, Boolean.FALSE);
        }
        return resultMap;
    }

    public Map<Long, List<DynamicObject>> queryAdjFileDisableVersions(Collection<Long> fileBoIds) {
        return adjFileDomainService.queryAdjFileDisableVersions(fileBoIds);
    }

    /**
     * Cuts the basis ids, in encounter order, into sets of at most batchSize. Duplicates collapse
     * within a set but can repeat across sets.
     */
    private List<Set<Long>> getBatchLists(DynamicObject[] recordDys, String batchBasis){
        List<Set<Long>> boBatchList = Lists.newArrayListWithExpectedSize(batchSize);
        Set<Long> boBatch = null;
        for (DynamicObject recordDy : recordDys) {
            long batchBasisId = recordDy.getLong(batchBasis);
            if (boBatch == null) {
                boBatch = Sets.newHashSetWithExpectedSize(batchSize);
            }
            boBatch.add(batchBasisId);
            if (boBatch.size() == batchSize) {
                boBatchList.add(boBatch);
                boBatch = Sets.newHashSetWithExpectedSize(batchSize);
            }
        }
        if (boBatch != null && boBatch.size() > 0) {
            boBatchList.add(boBatch);
        }
        return boBatchList;
    }

    /**
     * Selects the init batch's records that have a file, status "A" and a valid data status, and
     * splits their ids into ordered batches.
     */
    private List<List<Long>> getBatchLists2(Long initbatchId){
        // 通过salaryadjfile.id!=0,initbatchId 获取所有的数据
        QFilter qFilter = new QFilter("initbatch", QCP.equals, initbatchId);
        qFilter.and(new QFilter("salaryadjfile.id", QCP.not_equals, 0));
        qFilter.and("status", QCP.equals, "A");
        qFilter.and("datastatus",QCP.in, CommonHcdmBizHelper.VALIDATE_DATA_STATUS);

        DynamicObject[] recordDys = adjFileDomainService.queryDecAdjRecordByInitbatchId("id,salaryadjfile.id,standarditem.id,bsed", qFilter);
        logger.info("recordDys size is:{}",recordDys.length);
        List<List<Long>> idBatchList = Lists.newArrayListWithExpectedSize(100);
        if (SWCArrayUtils.isEmpty(recordDys)) {
            return idBatchList;
        }

        // 同一档案同一项目的记录按bsed分到不同批次
        Map<String, List<DynamicObject>> groupMap = Arrays.stream(recordDys)
                .sorted(Comparator.comparing(dy -> dy.getDate("bsed")))
                .collect(Collectors.groupingBy(
                        dy -> dy.getLong("salaryadjfile.id") + "_" + dy.getLong("standarditem.id")
                ));
        // Round i takes the i-th record, by bsed, of every file/item group, so no batch holds two
        // records of the same item and rounds run in date order. Example: group A with 3 records
        // and group B with 1 give batches [A1, B1], [A2], [A3]. A round above 1000 ids is split
        // with Lists.partition without changing the order between rounds. get() cannot fail here,
        // because an empty result returned earlier.
        int maxSize = groupMap.values().stream().max(Comparator.comparingInt(List::size)).get().size();

        for (int i = 0; i < maxSize; i++) {
            int index = i;
            List<Long> recordIds = new ArrayList<>(groupMap.size());
            groupMap.values().forEach(subList -> {
                if (index < subList.size()){
                    recordIds.add(subList.get(index).getLong("id"));
                }
            });

            if (recordIds.size() > batchSize) {
                List<List<Long>> partitionList = Lists.partition(recordIds, batchSize);
                idBatchList.addAll(partitionList);
            } else {
                idBatchList.add(recordIds);
            }
        }
        return idBatchList;


    }

    /**
     * Applies the same round batching to records with file id 0. They are grouped by item,
     * employee number, org, country and scheme boid, read through joins on the relation person and
     * scheme tables. Rows come back ordered by bsed, so each group is in date order. As a side
     * effect, the scheme version id → boid pairs are stored in stdScmVidToBOMap.
     */
    private List<List<Long>> getBatchListForNoFile(Long initbatchId,Map<Long, Long> stdScmVidToBOMap){

        DataSet queryDataSet = null;
        // 通过salaryadjfile.id==0,initbatchId 获取所有的数据
        String sql1 = "select e.fid as id, e.fstandarditemid as itemid, e.fsalaryadjfileid as fileid, t.fempnumber as fempnumber, t.forgid as forgid, t.fcountryid as fcountryid, t.fstdscmvid as fstdscmvid, s.fboid as fstdscmid " +
                "from t_hcdm_salaryadjrecord e " +
                "left join t_hcdm_decadjrelperson t on e.frelpersonid = t.fid " +
                "left join t_hcdm_stdscm s on t.fstdscmvid = s.fid " +
                "where e.fsalaryadjfileid = ? and e.finitbatchid = ? and e.fstatus= ? and e.fdatastatus in (?,?,?,?,?) " +
                "order by e.fbsed";
        // The parameters follow the placeholders in order: file id 0, batch id, status "A", then
        // the five data status values.
        List<Object> sqlParams = Lists.newArrayList(0, initbatchId, "A", "-3", "0", "1", "2", " ");

        Map<String,List<Long>> keyStringRecordPkIdsMap = Maps.newHashMapWithExpectedSize(16);

        try {
            queryDataSet = HCDMDbHelper.queryDataSet(sql1, sqlParams.toArray());
            while (queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                Long pkid = row.getLong("id");
                Long itemid = row.getLong("itemid");
                String empnumber = row.getString("fempnumber") ;
                Long orgid = row.getLong("forgid") ;
                Long countryid = row.getLong("fcountryid") ;

                Long stdscmVId = row.getLong("fstdscmvid") ;
                Long stdscmBoId = row.getLong("fstdscmid") ;
                stdScmVidToBOMap.put(stdscmVId,stdscmBoId);
                String combinesKey = adjFileDomainService.generateKey(String.valueOf(itemid), empnumber, String.valueOf(orgid), String.valueOf(countryid), String.valueOf(stdscmBoId));
                List<Long> recordPkIdSet = keyStringRecordPkIdsMap.computeIfAbsent(combinesKey, val -> Lists.newArrayList());
                recordPkIdSet.add(pkid);
            }

        } catch (Exception exc) {
            // A query failure is logged and swallowed, keeping whatever groups were already read,
            // so the init then runs with fewer or no no-file batches.
            logger.error("error in query ", exc);
        } finally {
            if (queryDataSet != null) {
                queryDataSet.close();
            }
        }

        List<List<Long>> idBatchList = Lists.newArrayListWithExpectedSize(100);
        if (keyStringRecordPkIdsMap.isEmpty()) {
            return idBatchList;
        }
        int maxSize = keyStringRecordPkIdsMap.values().stream().max(Comparator.comparingInt(List::size)).get().size();

        for (int i = 0; i < maxSize; i++) {
            int index = i;
            List<Long> recordIds = new ArrayList<>(keyStringRecordPkIdsMap.size());
            keyStringRecordPkIdsMap.values().forEach(subList -> {
                if (index < subList.size()){
                    recordIds.add(subList.get(index));
                }
            });

            if (recordIds.size() > batchSize) {
                List<List<Long>> partitionList = Lists.partition(recordIds, batchSize);
                idBatchList.addAll(partitionList);
            } else {
                idBatchList.add(recordIds);
            }
        }
        return idBatchList;
    }

    /**
     * 修订保存时，为早于已有记录的数据补充失效版本
     */
    public void completeVersionWhenRevise(List<DynamicObject> updateRecordDataList) {
        // For each record that ends more than a day before its item's earliest stored record,
        // appends a disabled version filling the gap to the caller's list, copied from the record
        // itself. Example: a bsled on day 59 and an earliest stored bsed on day 121 give a
        // disabled version for days 60–120.
        if (CollectionUtils.isEmpty(updateRecordDataList)){
            return;
        }

        Set<Long> salaryAdjFileBoidSet = Sets.newHashSetWithExpectedSize(updateRecordDataList.size());
        Set<Long> itemIdSet = Sets.newHashSetWithExpectedSize(updateRecordDataList.size());

        updateRecordDataList.forEach(data -> {
            salaryAdjFileBoidSet.add(data.getLong("salaryadjfile.id"));
            itemIdSet.add(data.getLong("standarditem.id"));
        });

        // 按档案id和项目id分组，并按生效时间排序的已有记录
        Map<Long, Map<Long, List<DynamicObject>>> decideAdjSalaryObjAfterSort = adjFileDomainService.getSortedAdjFileBoIdToItemIdToRecordList(salaryAdjFileBoidSet, itemIdSet);
        List<DynamicObject> needAddDyList = Lists.newArrayListWithExpectedSize(updateRecordDataList.size());

        for (DynamicObject curRecordDy : updateRecordDataList) {
            long salaryAdjFileId = curRecordDy.getLong("salaryadjfile.id");
            long itemId = curRecordDy.getLong("standarditem.id");

            Map<Long, List<DynamicObject>> itemToRecordsMap = decideAdjSalaryObjAfterSort.get(salaryAdjFileId);
            if (MapUtils.isNotEmpty(itemToRecordsMap)){
                List<DynamicObject> existsRecordList = itemToRecordsMap.get(itemId);
                if (CollectionUtils.isNotEmpty(existsRecordList)){
                    // 最小的生效记录
                    DynamicObject minBsedRecord = existsRecordList.get(0);
                    Date recordMinBsed = minBsedRecord.getDate("bsed");
                    Date currentBsled = curRecordDy.getDate("bsled");
                    // 当前失效日期早于已有记录最小生效日期的前一天时，补一条中间的失效版本
                    if (currentBsled != null && currentBsled.compareTo(SWCDateTimeUtils.addDay(recordMinBsed, -1)) < 0){
                        DynamicObject disableHisDyn = this.genDisableVersion(SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(currentBsled,1)),  SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(recordMinBsed,-1)), curRecordDy);
                        needAddDyList.add(disableHisDyn);
                    }
                }
            }

        }

        updateRecordDataList.addAll(needAddDyList);

    }

    /**
     * 获取档案下记录的最大生效日期
     */
    public Map<Long,Date> getMaxBsedOfRecordForDecType(Collection<Long> fileBoIds) {
        // Every requested id gets an entry; a file without records maps to null.
        Map<Long, Date> maxBsedOfFileMap = adjFileDomainService.getMaxBsedOfFile(fileBoIds);
        Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(fileBoIds.size());
        for (Long fileBoId : fileBoIds) {
            Date date = maxBsedOfFileMap.get(fileBoId);
            resultMap.put(fileBoId, date);
        }

        logger.info("getMaxBsedOfRecordForDecType resultMap is [{}]",resultMap);
        return resultMap;
    }

    /**
     * 查询档案下各项目最新记录的生效时间
     */
    public Map<Long,Map<Long,Date>> getMaxBsedOfRecordForAdjType(Map<Long,Set<Long>> fileItemIdMap) {
        // boid -> item id -> 薪酬记录
        Map<Long, Map<Long, DynamicObject>> latestDecAdjSalaryMap = adjFileDomainService.getLatestDecAdjSalary("id,standarditem.id,datastatus,enable,bsed,salaryadjfile.id", fileItemIdMap, true);

        // Returns each requested item's latest record bsed, or the minimum effect date when the
        // item has no record. A file without any records gets an empty inner map.
        Map<Long, Map<Long, Date>> resultMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long,Set<Long>> entry: fileItemIdMap.entrySet()) {
            Long fileBOId = entry.getKey();
            // 分录项目在记录表中的数据
            Map<Long, DynamicObject>  itemDyObjMap = latestDecAdjSalaryMap.get(fileBOId);
            Map<Long,Date> subMapOfCurMap = resultMap.computeIfAbsent(fileBOId, aLong -> Maps.newHashMap());

            // 可能档案下没有任何薪酬记录
            if (null == itemDyObjMap) {
                continue;
            }

            Set<Long> itemIds = entry.getValue();
            for (Long itemId : itemIds) {
                // 项目的最新记录
                DynamicObject itemDyn = itemDyObjMap.get(itemId);

                if (null == itemDyn){
                    subMapOfCurMap.put(itemId, SWCBaseUtils.getMinEffectDate());
                }else {
                    subMapOfCurMap.put(itemId, itemDyn.getDate("bsed"));
                }

            }
        }

        return resultMap;
    }

    /**
     * Matches each request's [bsed, bsled] range to one version of its file and returns the
     * results by union id. Requests with a blank union id, a null or non-positive file id, or a
     * null date are dropped without a result, and duplicate union ids throw. A request gets an
     * error result when the file has no versions or no enabled version, or when it starts before
     * the first enabled version (unless allowed) or touches a disabled version. When no version
     * overlaps at all, the request gets no entry.
     */
    public Map<String,AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params, String selectStringFields, boolean matchStdScmVersion) {

        // 匹配覆盖日期区间的生效档案版本，日期不能落在失效区间内，也不能早于档案首个生效版本
        params = params.stream()
                .filter(obj -> StringUtils.isNotBlank(obj.getUnionId()) && obj.getAdjFileBoId() != null && obj.getAdjFileBoId() > 0 && obj.getBsed() != null && obj.getBsled() != null)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyMap();
        }

        Set<String> unionIds = params.stream().map(AdjFileMatchParam::getUnionId).collect(Collectors.toSet());
        if (unionIds.size() < params.size()){
            throw new KDBizException("adjFileMatchParam unionid is duplicated");
        }

        Set<Long> adjFileBOId = Sets.newHashSetWithExpectedSize(params.size());
        // Versions that are not yet effective are loaded for the whole call as soon as any single
        // request asks for them.
        boolean isMatchUnEffect = false;
        for (AdjFileMatchParam param : params) {
            adjFileBOId.add(param.getAdjFileBoId());
            if (!isMatchUnEffect){
                // 有一条需要匹配未生效版本即进行匹配
                isMatchUnEffect = param.isMatchUnEffect();
            }
        }
        // employee.empnumber, used in the error messages, is appended only to a non-blank list; a
        // null list is passed on unchanged.
        if (StringUtils.isNotBlank(selectStringFields)){
            selectStringFields +=",employee.empnumber";
        }
         Map<Long, List<DynamicObject>> boIdVersionsMap = adjFileDomainService.queryAllAdjFileVersions(selectStringFields,adjFileBOId,isMatchUnEffect);

        Map<String,AdjfileMatchResult> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        for (AdjFileMatchParam param : params) {
            Long adjFileBoId = param.getAdjFileBoId();
            Date bsed = param.getBsed();
            Date bsled = param.getBsled();
            logger.info("unionid = {}",param.getUnionId());
            boolean beforeAdjFileMinBsed = param.isBeforeAdjFileMinBsed();

            List<DynamicObject> adjFileVersions = boIdVersionsMap.get(adjFileBoId);
            String adjFileNumber = "";
            AdjfileMatchResult adjfileMatchResult = new AdjfileMatchResult();
            adjfileMatchResult.setUnionId(param.getUnionId());
            if (CollectionUtils.isEmpty(adjFileVersions)) {
                adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE);
                adjfileMatchResult.setAdjFileNotFoundMsg(AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE.getLocaleName().loadKDString());
                resultMap.put(param.getUnionId(),adjfileMatchResult);
                continue;
            }
            adjFileNumber = adjFileVersions.get(0).getString("number");
            adjfileMatchResult.setAdjFileNumber(adjFileNumber);
            // minEffectVersion is the first enabled version in the order the domain returns. Its
            // bsed is the floor for requests, and its dates drive the disabled-version checks
            // below.
            DynamicObject minEffectVersion = adjFileVersions.stream().filter(dy -> "1".equals(dy.getString("enable"))).findFirst().orElse(null);

            if (null == minEffectVersion) {
                // 档案不存在生效版本
                adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE);
                adjfileMatchResult.setAdjFileNotFoundMsg(MessageFormat.format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getLocaleName().loadKDString(),adjFileVersions.get(0).getString("employee.empnumber"), getDisableDateRange(adjFileVersions)));
                adjfileMatchResult.setUnableAdjfileVersions(adjFileVersions);
                resultMap.put(param.getUnionId(),adjfileMatchResult);
                continue;
            }

            // bsed 早于最小生效版本的bsed时报错
            if (!beforeAdjFileMinBsed && bsed.compareTo(minEffectVersion.getDate("bsed")) < 0){
                adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE);
                adjfileMatchResult.setAdjFileNotFoundMsg(MessageFormat.format(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE.getLocaleName().loadKDString(), adjFileVersions.get(0).getString("employee.empnumber")));
                resultMap.put(param.getUnionId(),adjfileMatchResult);
                continue;
            }
            int size = adjFileVersions.size();
            for (int i = 0; i < size; i++) {
                DynamicObject adjfileVersion = adjFileVersions.get(i);
                String enable = adjfileVersion.getString("enable");
                Date dbBsed = adjfileVersion.getDate("bsed");
                Date dbBsled = adjfileVersion.getDate("bsled");

                // 与版本有效期相交，或不晚于最小生效版本的生效日期
                if ((dbBsled.compareTo(bsed) >= 0  && (bsled.compareTo(dbBsed) >= 0  )) || bsled.compareTo(minEffectVersion.getDate("bsed")) <= 0){
                    // A matching disabled version is an error only when the request starts after
                    // the first enabled version ends; otherwise the scan moves on to the next
                    // version.
                    if (SWCStringUtils.equals(enable, "0")){
                        // 再判断日期bsed
                        if (bsed.compareTo(minEffectVersion.getDate("bsled")) > 0){
                            adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE);
                            adjfileMatchResult.setAdjFileNotFoundMsg(MessageFormat.format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getLocaleName().loadKDString(), adjFileVersions.get(0).getString("employee.empnumber"),getDisableDateRange(adjFileVersions)));
                            adjfileMatchResult.setUnableAdjfileVersions(Lists.newArrayList(adjfileVersion));
                            resultMap.put(param.getUnionId(),adjfileMatchResult);
                            break;
                        }
                        continue;
                    }

                    adjfileMatchResult.setAdjfileVersion(adjfileVersion);

                    // 区间还覆盖后续失效版本时，视为匹配失败
                    List<DynamicObject> unableVersions = new ArrayList<>();
                    // Continuing the example: a request for days 152–486 matches V1, but V2 is
                    // disabled and overlaps it, so the version is cleared and V2 is reported.
                    for (int j = i+1; j < size; j++) {
                        DynamicObject next = adjFileVersions.get(j);
                        Date dbNextBsed = next.getDate("bsed");
                        Date dbNextBsled = next.getDate("bsled");
                        String nextEnable = next.getString("enable");
                        if ((dbNextBsled.compareTo(bsed) >= 0  && (bsled.compareTo(dbNextBsed) >= 0 )) && SWCStringUtils.equals(nextEnable, "0")){
                            unableVersions.add(next);
                        }
                    }

                    if (CollectionUtils.isNotEmpty(unableVersions)) {
                        adjfileMatchResult.setAdjfileVersion(null);
                        adjfileMatchResult.setUnableAdjfileVersions(unableVersions);
                        adjfileMatchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE);
                        adjfileMatchResult.setAdjFileNotFoundMsg(MessageFormat.format(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE.getLocaleName().loadKDString(), adjFileVersions.get(0).getString("employee.empnumber"),getDisableDateRange(adjFileVersions)));

                    }
                    resultMap.put(param.getUnionId(), adjfileMatchResult);
                    break;
                }

            }

        }


        if (matchStdScmVersion){
            matchStdScmVersion(params, resultMap);
        }

        return resultMap;
    }

    /**
     * For BSED_BEFORE_FILE and COVER_UNABLE_FILE, returns only the text after the first full-width
     * colon "："; other results return the whole message.
     */
    public static String msgNoPrefix(AdjfileMatchResult result ){
        if (result.getAdjfileNotFoundErrorEnum() != AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE &&  result.getAdjfileNotFoundErrorEnum() != AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE) {
            return result.getAdjFileNotFoundMsg();
        }
        return StringUtils.substringAfter(result.getAdjFileNotFoundMsg(),"：");

    }

    /**
     * Lists the ranges of disabled versions for error messages, merging neighbours in list order
     * when the next one starts at most one day after the previous end. Example: days 1–31 and
     * 32–59 merge into one range, while a range starting on day 121 begins a new one. Ranges are
     * joined with "、", and null is returned when there is no disabled version.
     */
    private String getDisableDateRange(List<DynamicObject> adjFileVersions) {
        // 收集失效版本的时间范围，相邻的区间合并
        adjFileVersions = adjFileVersions.stream().filter(dy -> "0".equals(dy.getString("enable"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(adjFileVersions)){
            return null;
        }
        ArrayList<Pair<Date, Date>> ranges = Lists.newArrayListWithExpectedSize(adjFileVersions.size());
        if (adjFileVersions.size() == 1){
            ranges.add(Pair.create(adjFileVersions.get(0).getDate("bsed"), adjFileVersions.get(0).getDate("bsled")));
        }else {
            Date begin = adjFileVersions.get(0).getDate("bsed");
            Date end = adjFileVersions.get(0).getDate("bsled");
            for (int i = 1; i < adjFileVersions.size(); i++){
                DynamicObject next = adjFileVersions.get(i);
                Date date1 = next.getDate("bsed");
                Date date2 = next.getDate("bsled");
                if (SWCDateTimeUtils.getTwoDateBetweenDays(end, date1) > 1){
                    ranges.add(Pair.create(begin, end));
                    begin = date1;
                    end = date2;
                }else {
                    end = date2;
                }
            }

            if (begin != null && end != null){
                ranges.add(Pair.create(begin, end));
            }
        }

        if (ranges.isEmpty()){
            return null;
        }

        return ranges.stream().map(
                range -> {
                    String beginStr = SWCInteDateTimeUtil.formateDate(range.getKey());
                    String endStr = SWCInteDateTimeUtil.formateDate(range.getValue());
                    return beginStr + "~"+endStr;
                }
        ).collect(Collectors.joining("、"));
    }

    /**
     * 按匹配到的档案版本的薪酬标准方案，匹配参数生效日期对应的方案版本
     *
     * @param params 匹配参数
     * @param resultMap 档案版本匹配结果
     */
    private void matchStdScmVersion(List<AdjFileMatchParam> params, Map<String, AdjfileMatchResult> resultMap) {
        // For each matched result, requests the version of the matched file version's stdscm at
        // the request's bsed, one single-entry map per request, then stores the scheme version
        // found on the result. Results without a version, with stdscm id 0, or whose scheme has no
        // match get no scheme version.
        ArrayList<Map<Long, Date>> stdScmMatchParams = Lists.newArrayListWithExpectedSize(resultMap.size());
        for (AdjFileMatchParam param : params) {
            if (StringUtils.isNotBlank(param.getUnionId())) {
                AdjfileMatchResult adjfileMatchResult = resultMap.get(param.getUnionId());
                if (adjfileMatchResult != null && adjfileMatchResult.getAdjfileVersion() != null) {
                    Map<Long, Date> stdScmMapParam = Maps.newHashMap();
                    stdScmMatchParams.add(stdScmMapParam);
                    stdScmMapParam.put(adjfileMatchResult.getAdjfileVersion().getLong("stdscm.id"), param.getBsed());
                }
            }
        }

        Map<Long, Map<Date, DynamicObject>> scmMatchResultMap = this.matchHisBaseDataVersionWithBsed(stdScmMatchParams);

        for (AdjFileMatchParam param : params) {
            if (StringUtils.isNotBlank(param.getUnionId())) {
                AdjfileMatchResult adjfileMatchResult = resultMap.get(param.getUnionId());
                if (adjfileMatchResult != null && adjfileMatchResult.getAdjfileVersion() != null) {
                    long stdscmId = adjfileMatchResult.getAdjfileVersion().getLong("stdscm.id");
                    Date bsed = param.getBsed();
                    if (stdscmId != 0 && bsed != null) {
                        Map<Date, DynamicObject> dateLongMap = scmMatchResultMap.get(stdscmId);
                        if (dateLongMap == null) {
                            continue;
                        }
                        DynamicObject matchedStdScmVersion = dateLongMap.get(bsed);
                        if (matchedStdScmVersion != null) {
                            adjfileMatchResult.setStdScmVersion(matchedStdScmVersion);
                        }
                    }
                }
            }
        }
    }

    /**
     * Flattens the matcher output into scheme boid → date → version and ignores unmatched entries.
     * When a date repeats, the first version is kept.
     */
    private Map<Long, Map<Date, DynamicObject>> matchHisBaseDataVersionWithBsed(List<Map<Long, Date>> stdScmMatchParams) {
        // 按日期匹配薪酬标准方案版本，结果为 boid -> 日期 -> 版本
        List<DateMatchVersionDynVo> matchResultList = HisDynMatchVersionHelper.matchVidByDate(stdScmMatchParams, "hcdm_stdscm");
        if (CollectionUtils.isNotEmpty(matchResultList)){
            Map<Long, Map<Date, DynamicObject>> objectObjectHashMap = Maps.newHashMapWithExpectedSize(stdScmMatchParams.size());
            for (DateMatchVersionDynVo vo : matchResultList) {
                if (vo.getMatchedVersionDyn() != null){
                    Map<Date, DynamicObject> dateMap = objectObjectHashMap.computeIfAbsent(vo.getBoid(), val -> Maps.newHashMap());
                    dateMap.putIfAbsent(vo.getDate(),vo.getMatchedVersionDyn());
                }
            }
            return objectObjectHashMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Shorthand for matching without a field list and without scheme matching.
     */
    public Map<String,AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params) {
        return this.batchMatchEffectiveAdjfileVersion(params, null, false);
    }

    public Map<String,AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params, String selectStringFields) {
        return this.batchMatchEffectiveAdjfileVersion(params, selectStringFields, false);
    }

    public List<Long> queryExistBoOfVersionDisabledInBsed(Date bsed, Date bsled) {
        // 查询时间范围内的失效版本
        DynamicObject[] disableVersions = adjFileDomainService.queryUsableDataStatusVersionDisabledInBsed(bsed, bsled);
        // Returns the distinct boids, in first-seen order, of the versions the domain reports as
        // disabled within the range.
        return Arrays.stream(disableVersions).map(o1 -> o1.getLong("boid")).distinct().collect(Collectors.toList());
    }

    /**
     * Builds filters for the file picker: non-current, enabled versions with status C or D and
     * data status 1, 0 or 2, covering bsed, in the given org. The current user's data permission
     * rule is added when one exists. Only the permission lookup is timed and logged.
     */
    public List<QFilter> getAdjFileF7FilterForAdjBillAddPerson(Date bsed, Long orgId) {
        List<QFilter> result = new ArrayList<>(10);
        result.add(new QFilter("iscurrentversion","=","0"));
        result.add(new QFilter("enable","=", "1"));
        result.add(new QFilter("status","in", new String[]{"C", "D"}));
        result.add(new QFilter("datastatus","in", new String[]{"1", "0", "2"}));
        result.add(new QFilter("bsed","<=", bsed));
        result.add(new QFilter("bsled",">=", bsed));
        result.add(new QFilter("org","=", orgId));
        long startTime = System.currentTimeMillis();
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper
                .getDataRuleForBdProp(RequestContext.get().getCurrUserId()
                        , "hcdm"
                        , "hcdm_adjapprperson"
                        , "adjfilevent"
                        , "47150e89000000ac");
        logger.info("AdjFileF7 getDataRuleForBdProp takes total {}ms.", System.currentTimeMillis() - startTime);
        if (dataRuleForBdProp != null) {
            result.add(dataRuleForBdProp);
        }
        logger.info("getAdjFileF7FilterForAdjBillAddPerson QFilter = {}", result);
        return result;
    }

    /**
     * 获取员工已离职的档案
     * @param fileIds 档案id
     */
    public List<Long> getResignedFile(Collection<Long> fileIds) {
        // 通过档案id获取员工id，并获取该员工当前的任职经历数据
        Map<Long, Long> employeeMap = adjFileDomainService.queryEmployeeId(fileIds);
        // Loads the current labour relation of each employee behind the files. When one employee
        // has several rows, the last one wins.
        DynamicObject[] empentrelObjArr = new SWCDataServiceHelper("hrpi_empentrel").query(
                "labrelstatusprd,employee",
                new QFilter[]{
                        BaseDataHisHelper.getAllHisCurrFilter(), new QFilter("employee.id", QCP.in, employeeMap.values())
                }
        );
        // 以员工为key 的empentrel表数据
        Map<Long, DynamicObject> empentrelMap = Arrays.stream(empentrelObjArr).collect(Collectors.toMap(object -> object.getLong("employee.id"), Function.identity(),(o1,o2)->o2));

        // A file counts as resigned only when its employee's labrelstatusprd id equals this
        // constant. Files with no employee or no relation row are excluded, and when there are no
        // relation rows at all the result is an empty list.
        Long laborRelResignedStatus = 1020L;
        if (MapUtils.isNotEmpty(empentrelMap)) {
            List<Long> resignedFiles = fileIds.stream().filter(id -> {
                // 通过档案id获取员工id
                Long employeeId = employeeMap.get(id);
                if (employeeId == null) {
                    return false;
                }
                // 通过员工id获取劳动关系状态
                DynamicObject empentrelObject = empentrelMap.get(employeeId);
                if (empentrelObject != null && empentrelObject.getLong("labrelstatusprd.id") == laborRelResignedStatus) {
                    return true;
                }
                return false;
            }).collect(Collectors.toList());
            return resignedFiles;
        }
        return Collections.emptyList();
    }

    /**
     * Fills personnumber on each file from the current person record. Files with no positive
     * person id, or whose person is not found, are left unchanged.
     */
    public void completePersonNameNumber(DynamicObject[] adjFileObj) {
        List<Long> personIds = Arrays.stream(adjFileObj).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        if (kd.bos.orm.util.CollectionUtils.isEmpty(personIds)){
            return;
        }
        Map<Long , DynamicObject> personObjMap = this.queryPersonObj(personIds);

        for (DynamicObject dy : adjFileObj) {
            long personId = dy.getLong("person.id");
            if (personId > 0){
                DynamicObject personObj = personObjMap.get(personId);
                if (personObj != null){
                    dy.set("personnumber",personObj.getString("number"));
                }

            }
        }
    }

    /**
     * Loads current versions only, keyed by id; a duplicate id keeps the last row.
     */
    public Map<Long, DynamicObject> queryPersonObj(Collection<Long> personIds){
        if (CollectionUtils.isEmpty(personIds)){
            return Collections.emptyMap();
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_person");
        DynamicObject[] objects = serviceHelper.query("id,name,number", new QFilter[]{
                new QFilter("id", QCP.in, personIds),
                new QFilter("iscurrentversion", QCP.equals, "1")
        });
        return Arrays.stream(objects).collect(Collectors.toMap(obj ->obj.getLong("id") ,Function.identity() ,(o1, o2) -> o2));
    }

}
