/*
 * Assembles and maintains the detail grid of a salary decision/adjustment bill, whose rows are
 * stored as adjustment-person records, each holding several detail entries. Read paths page
 * through person and entry ids, load them as flat detail rows, map those onto the grid's `dy_`
 * columns, then fill derived columns such as country, org, grade/rank range text and logic amount.
 * Write paths load person records in batches of `BATCH_SIZE`, convert them to flat rows,
 * recalculate amounts, exchange-rate results and grade/rank matches, convert back and save. Delete
 * paths remove entries and persons, then keep the bill's `totalperson` and `isdraft` columns in
 * step. Lookups also resolve salary-standard versions valid on a date, person master data (entry
 * date, regular date, work place) and currency/frequency amount totals.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.query.util.QFilterUtilHR;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;
import kd.swc.hcdm.business.helper.DynamicObjectValueHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 *
 * @Description 薪资调整定调薪流程，表格组装业务帮助类
 */
public class DecAdjApprGridHelper {


    /**
     * Shared logger; the grade/rank helpers log their inputs and results at info level, so those
     * calls produce log lines on every grid load.
     */
    private static final Log logger = LogFactory.getLog(DecAdjApprGridHelper.class);

    /**
     * Partition size for person ids in the recalculation loops: each batch of up to 500 persons is
     * loaded, recalculated and saved before the next one starts.
     */
    public static final int BATCH_SIZE = 500;

    /**
     * Shared service for adjustment-person records, used by every save, update and delete in this
     * class; they all target the `hcdm_adjapprperson` entity.
     */
    private static SWCDataServiceHelper adjPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

    /**
     * Shared service for the bill header, used to save the bill after its person rows change.
     */
    private static SWCDataServiceHelper adjBillServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");


    /**
     * Produces one `AddFileReturnData` per adjustment file and matching salary-standard entry. It
     * runs three steps in order: map each file id to its standard reference, resolve that
     * reference to the standard version valid on `tempEffectiveDate`, then group by file and
     * standard and expand into entry rows. `adjFileIdBoId` starts empty and is filled as a side
     * effect of the grouping step.
     */
    public static List<AddFileReturnData> getAddAdjFileReturnData(Map<Object, DynamicObject> fileObjMap,
                                                                  Date tempEffectiveDate) {
        // 薪资档案ID对应ID
        Map<Long, Long> adjFileIdBoId = new HashMap<>(fileObjMap.size());

        Map<Long, Long> fileScmIdMap = new HashMap<>(fileObjMap.size());

        for (Map.Entry<Object, DynamicObject> entry : fileObjMap.entrySet()) {
            DynamicObject fileDy = entry.getValue();
            // Collects the file's standard reference (`stdscm.id`), which may hold either a
            // standard BOID or a version id; the version lookup resolves both cases.
            fileScmIdMap.put(fileDy.getLong("id"), fileDy.getLong("stdscm.id"));
        }

        // A null date yields an empty map here, so every file then groups under a null standard
        // key and gets only placeholder rows.
        Map<Long, Long> adjFileIdStdScmVid = getAdjFileStdScmVidByBsed(fileScmIdMap, tempEffectiveDate);

        Map<Long, Map<Long, Set<Long>>> adjFileMap = getStdScmDataGroupByAdjFile(fileObjMap, adjFileIdBoId,
                adjFileIdStdScmVid);

        return getStdScmEntryDataByAdjFileData(adjFileMap,adjFileIdBoId);
    }

    /**
     * Same result as the date-based overload, but the caller supplies the
     * file-id-to-standard-version map, usually from `getAdjFilevIdStdScmVid`, so that lookup can
     * be reused or adjusted in between.
     */
    public static List<AddFileReturnData> getAddAdjFileReturnData(Map<Object, DynamicObject> fileObjMap,Map<Long, Long> adjFilevIdStdScmVid){
        // 薪资档案ID对应ID
        Map<Long, Long> adjFileIdBoId = new HashMap<>(fileObjMap.size());

        Map<Long, Map<Long, Set<Long>>> adjFileMap = getStdScmDataGroupByAdjFile(fileObjMap, adjFileIdBoId,
                adjFilevIdStdScmVid);

        return getStdScmEntryDataByAdjFileData(adjFileMap,adjFileIdBoId);
    }

    /**
     * First half of the date-based overload: builds the file-id-to-standard-reference map and
     * resolves it to versions valid on the given date.
     */
    public static Map<Long,Long> getAdjFilevIdStdScmVid(Map<Object, DynamicObject> fileObjMap,Date tempEffectiveDate){
        // 薪资档案ID对应薪酬标准ID
        Map<Long, Long> fileScmIdMap = new HashMap<>(fileObjMap.size());
        for (Map.Entry<Object, DynamicObject> entry : fileObjMap.entrySet()) {
            DynamicObject fileDy = entry.getValue();
            fileScmIdMap.put(fileDy.getLong("id"), fileDy.getLong("stdscm.id"));
        }
        return  getAdjFileStdScmVidByBsed(fileScmIdMap, tempEffectiveDate);
    }

    /**
     * Maps each file id to the id of the salary-standard version valid on `tempEffectiveDate`. A
     * reference that matches a version's BOID resolves to that version's id; one that is itself a
     * returned version id is kept; anything else maps to 0. Example: the file 10 references 55; if
     * the query returns a row with id 60 and boid 55, the result is 10→60; if it returns a row
     * with id 55, it is 10→55; if neither, 10→0.
     */
    public static Map<Long, Long> getAdjFileStdScmVidByBsed(Map<Long, Long> fileScmIdMap,
                                                            Date tempEffectiveDate) {

        Map<Long, Long> fileScmVidMap = new HashMap<>(16);

        // A null map or date returns an empty map without querying, so callers must tolerate
        // missing keys.
        if (fileScmIdMap == null || tempEffectiveDate == null) {
            return fileScmVidMap;
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        // 方案版本
        QFilter qFilter = new QFilter("iscurrentversion", "=", "0");
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("datastatus", "in", new String[] {"1","0","2"}));
        // 定调薪调整日期需在该范围内
        qFilter.and(new QFilter("bsed", "<=", tempEffectiveDate));
        // Both bounds are inclusive, so a version that starts or ends exactly on the date
        // qualifies.
        qFilter.and(new QFilter("bsled", ">=", tempEffectiveDate));

        // 按BOID或ID匹配薪酬标准
        qFilter.and(new QFilter("boid", "in", fileScmIdMap.values())
                .or(new QFilter("id", "in", fileScmIdMap.values())));

        // One query covers both lookup styles; BOID matches and id matches are told apart in the
        // loop below.
        DynamicObjectCollection stdScmDys = helper.queryOriginalCollection("id,boid", qFilter.toArray());

        Set<Long> stdScmIds = new HashSet<>(16);
        Map<Long, Long> stdScmBoIdIdMap = new HashMap<>(16);

        if(stdScmDys != null ) {
            for (DynamicObject stdScmDy : stdScmDys) {
                stdScmIds.add(stdScmDy.getLong("id"));
                // When several returned versions share a BOID, the last row returned wins for that
                // BOID.
                stdScmBoIdIdMap.put(stdScmDy.getLong("boid"), stdScmDy.getLong("id"));
            }
        }

        for (Map.Entry<Long, Long> entry : fileScmIdMap.entrySet()) {
            Long stdScmBoIdOrId = entry.getValue();

            // 查到的是BOID
            Long stdScmvId = stdScmBoIdIdMap.get(stdScmBoIdOrId);

            if(stdScmvId != null ) {
                fileScmVidMap.put(entry.getKey(), stdScmvId);
            } else if(stdScmIds.contains(stdScmBoIdOrId)) {
                // 查到的是ID
                fileScmVidMap.put(entry.getKey(), stdScmBoIdOrId);
            } else {
                // 0 marks "no valid version on that date"; downstream it becomes a standard key
                // with no entries and so yields placeholder rows.
                fileScmVidMap.put(entry.getKey(), 0L);
            }

        }

        return fileScmVidMap;
    }
    /**
     * Expands the structure `fileVersion → standardVersion → structureIds` into
     * `AddFileReturnData` rows. One batched standard query covers all files. When a standard has
     * entries, one row is emitted per entry whose salary structure belongs to that file's
     * structure set. When it has none, a single placeholder row is emitted with only file,
     * standard and one structure id filled.
     */
    public static List<AddFileReturnData> getStdScmEntryDataByAdjFileData(Map<Long, Map<Long, Set<Long>>> adjFileMap,
                                                                          Map<Long, Long> adjFileIdBoId) {

        // 按薪酬标准版本汇总薪酬结构
        Map<Long, Set<Long>> newStcToStrucMap = new HashMap<>(16);

        // Unions structure ids per standard version across all files, so the standard query below
        // runs once per standard rather than once per file.
        adjFileMap.values().stream().forEach(item -> {
            item.keySet().stream().forEach(key -> {
                Set<Long> salayStrucIdSet = newStcToStrucMap.computeIfAbsent(key, o -> Sets.newHashSet());
                salayStrucIdSet.addAll(item.get(key));
                newStcToStrucMap.put(key, salayStrucIdSet);
            });
        });


        // Returns the entries of each standard version limited to the requested structures; a
        // standard missing from the result takes the placeholder branch below.
        Map<Long, List<DynamicObject>> stdScmMap = SalaryStandardScmHelper.queryStdScmByIds(newStcToStrucMap);

        List<AddFileReturnData> addFileReturnDataList = new ArrayList<>(10);
        AddFileReturnData addFileReturnData = null;
        Iterator<Map.Entry<Long, Map<Long, Set<Long>>>> adjFileIterator = adjFileMap.entrySet().iterator();

        while (adjFileIterator.hasNext()) {

            Map.Entry<Long, Map<Long, Set<Long>>> adjFileIteratorEntry = adjFileIterator.next();
            // 调整档案版本ID
            Long adjFileVId = adjFileIteratorEntry.getKey();

            Map<Long, Set<Long>> adjFileIteratorEntryValue = adjFileIteratorEntry.getValue();

            for (Map.Entry<Long, Set<Long>> entry : adjFileIteratorEntryValue.entrySet()) {
                // 薪酬标准版本ID
                Long stdScmId = entry.getKey();

                Set<Long> salStructureIdSet = adjFileIteratorEntryValue.get(stdScmId);

                List<DynamicObject> stdScmDyObjList = stdScmMap.get(stdScmId);

                if (CollectionUtils.isEmpty(stdScmDyObjList)) {
                    addFileReturnData = new AddFileReturnData();
                    // Leaves the BOID null when the grouping map has no entry for this file
                    // version.
                    addFileReturnData.setAdjFileId(adjFileIdBoId.get(adjFileVId));
                    addFileReturnData.setAdjFileVId(adjFileVId);
                    addFileReturnData.setStdScmVersionId(stdScmId);

                    if (CollectionUtils.isEmpty(salStructureIdSet)) {
                        addFileReturnData.setSalayStructureId(null);
                    } else {
                        // With several structures only the first one the HashSet iterates is used,
                        // so which structure a placeholder row carries is not fixed.
                        addFileReturnData.setSalayStructureId(salStructureIdSet.stream().findFirst().get());
                    }
                    addFileReturnDataList.add(addFileReturnData);
                    continue;
                }

                for (DynamicObject stdScmEntry : stdScmDyObjList) {
                    addFileReturnData = new AddFileReturnData();

                    addFileReturnData.setAdjFileId(adjFileIdBoId.get(adjFileVId));
                    addFileReturnData.setAdjFileVId(adjFileVId);
                    addFileReturnData.setStdScmVersionId(stdScmId);
                    addFileReturnData.setisMatchGradeRank(stdScmEntry.getString("ismatchgraderank"));
                    addFileReturnData.setMatchStrategy(stdScmEntry.getString("matchstrategy"));
                    // The entry's own structure id is checked below against this file's set;
                    // entries kept only for another file that shares the standard are dropped.
                    long salStructurEntId = stdScmEntry.getLong("salstructurent.id");
                    addFileReturnData.setSalayStructureId(salStructurEntId);
                    addFileReturnData.setStandardItemId(stdScmEntry.getLong("standarditem.id"));
                    // The excess-control value is copied only when present, so a missing value
                    // keeps whatever default `AddFileReturnData` has.
                    if (stdScmEntry.getString("excesscontrol") != null) {
                        addFileReturnData.setExcessControl(stdScmEntry.getString("excesscontrol"));
                    }
                    // Rows are built for every entry but added only on a structure match. Example:
                    // structures {5} for this file and entries for structures 5 and 6 give one
                    // row, for structure 5.
                    if (salStructureIdSet.contains(salStructurEntId)) {
                        addFileReturnDataList.add(addFileReturnData);
                    }
                }
            }
        }

        return addFileReturnDataList;
    }

    /**
     * Groups files into `fileId → standardVersionId → structureIds` and, as a side effect, fills
     * `adjFileIdBoId` with each file's BOID so later rows can carry both ids.
     */
    private static Map<Long, Map<Long, Set<Long>>> getStdScmDataGroupByAdjFile(Map<Object, DynamicObject> fileObj,
                                                                               Map<Long, Long> adjFileIdBoId, Map<Long, Long> adjFileIdStdScmVid) {
        Map<Long, Map<Long, Set<Long>>> adjFileMap = new HashMap<>(16);

        for (Map.Entry<Object, DynamicObject> fileObjEntry : fileObj.entrySet()) {


            // 对象
            DynamicObject fileObjEntryValue = fileObjEntry.getValue();
            // 薪资档案ID
            Long adjFileId = fileObjEntryValue.getLong("id");
            // 薪酬标准
            Long stdScmVId = adjFileIdStdScmVid.get(adjFileId);
            // 薪酬结构
            Long salayStrucId = fileObjEntryValue.getLong("salaystructure.id");

            // 拼凑数据
            Map<Long, Set<Long>> idStcIdMap = adjFileMap.computeIfAbsent(adjFileId, o -> new HashMap<>(16));
            // A file absent from `adjFileIdStdScmVid` groups under a null standard key, which
            // later matches no standard entries.
            Set<Long> salayStrucIdSet = idStcIdMap.computeIfAbsent(stdScmVId, o -> Sets.newHashSet());
            salayStrucIdSet.add(salayStrucId);

            // 调整档案与BOID关系
            adjFileIdBoId.put(adjFileId, fileObjEntryValue.getLong("boid"));
        }
        return adjFileMap;
    }

    /**
     * 获取调薪人员表数据
     *
     * @return
     */
    public static DynamicObject[] getAdjApprPersonData(String properties, final AdjApprPerQueryParam adjApprPerQueryParam) {
        // Always-true seed filter, so each optional condition below can be ANDed onto it; with no
        // parameters set, every person record matches.
        QFilter qFilter = new QFilter("1", "=", 1);
        List<Long> adjApprBillIds = adjApprPerQueryParam.getAdjApprBillIds();
        if (CollectionUtils.isNotEmpty(adjApprBillIds)) {
            qFilter.and(new QFilter("adjapprbill", "in", adjApprBillIds));
        }

        Long adjApprBillId = adjApprPerQueryParam.getAdjApprBillId();
        if (!Objects.isNull(adjApprBillId)) {
            qFilter.and(new QFilter("adjapprbill", "=", adjApprBillId));
        }
        Set<Long> adjFileIds = adjApprPerQueryParam.getAdjFileIds();
        if (CollectionUtils.isNotEmpty(adjFileIds)) {
            qFilter.and(new QFilter("adjfile", "in", adjFileIds));
        }
        List<Long> adjPersonIdList = adjApprPerQueryParam.getAdjPersonIdList();
        if (CollectionUtils.isNotEmpty(adjPersonIdList)) {
            qFilter.and(new QFilter("id", "in", adjPersonIdList));
        }
        Set<Long> personIds = adjApprPerQueryParam.getPersonIds();
        if (CollectionUtils.isNotEmpty(personIds)) {
            qFilter.and(new QFilter("person", "in", personIds));
        }
        List<String> synStatusList = adjApprPerQueryParam.getSynStatusList();
        if (CollectionUtils.isNotEmpty(synStatusList)) {
            qFilter.and(new QFilter("synstatus", "in", synStatusList));
        }
        List<String> confirmStatusList = adjApprPerQueryParam.getConfirmStatusList();
        if (CollectionUtils.isNotEmpty(confirmStatusList)) {
            qFilter.and(new QFilter("confirmstatus", "in", confirmStatusList));
        }
        QFilter permissionQFilter = adjApprPerQueryParam.getPermissionQFilter();
        // The caller's permission filter is ANDed last, so it narrows the other conditions and
        // never widens them.
        if (!Objects.isNull(permissionQFilter)) {
            qFilter.and(permissionQFilter);
        }
        // 排序为空时使用默认排序：序号正序；不为空时使用入参的排序规则
        String orderBy = StringUtils.isNotBlank(adjApprPerQueryParam.getDefaultOrderBy()) ? adjApprPerQueryParam.getDefaultOrderBy() : "entryentity.seq asc";
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        if (adjApprPerQueryParam.isNeedSort()) {
            return serviceHelper.query(properties, new QFilter[]{qFilter}, orderBy);
        }
        return serviceHelper.query(properties, new QFilter[]{qFilter});

    }

    /**
     * 获取调薪人员表数据
     *
     * @return
     */
    public static DynamicObject[] getAdjApprPersonData(final AdjApprPerQueryParam adjApprPerQueryParam) {
        // Convenience overload that selects every property the entity's select list exposes.
        return getAdjApprPersonData(SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson"), adjApprPerQueryParam);
    }

    /**
     * 带排序获取调薪人员表数据，默认排序：更新时间倒序+调整档案正序+序号正序
     *
     * @param adjApprBillId
     * @param adjPersonIdList
     * @return
     */

    public static DynamicObject[] getAdjApprPersonDataWithOrder(Long adjApprBillId, List<Long> adjPersonIdList) {
        // Delegates with the full property list; the fixed ordering it applies matches the SQL
        // order used by `queryAllAdjPersonId`, so batches taken from those ids come back in the
        // same relative order.
        return getAdjApprPersonDataWithOrder(adjApprBillId, adjPersonIdList, SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson"));
    }

    /**
     * 带排序获取调薪人员表数据，默认排序：更新时间倒序+调整档案正序+序号正序
     *
     * @param adjApprBillId
     * @param adjPersonIdList
     * @param selectProperty
     * @return
     */

    public static DynamicObject[] getAdjApprPersonDataWithOrder(Long adjApprBillId, List<Long> adjPersonIdList, String selectProperty) {
        // Only the bill id and person ids are set, so no status or permission filter applies here.
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();

        adjApprPerQueryParam.setAdjApprBillId(adjApprBillId);
        adjApprPerQueryParam.setAdjPersonIdList(adjPersonIdList);
        adjApprPerQueryParam.setDefaultOrderBy("updatetime desc, adjfile asc,entryentity.seq asc");
        return getAdjApprPersonData(selectProperty, adjApprPerQueryParam);
    }

    /**
     * 不排序获取调薪人员表数据，适用：只要使用数据主键，排序无所谓的场景。
     *
     * @param adjPersonIdList
     * @param selectProperty
     * @return
     */
    public static DynamicObject[] getAdjApprPersonDataWithNoOrder(List<Long> adjPersonIdList, String selectProperty) {
        // Sorting is turned off; suited to callers that only need ids or amounts, such as the
        // currency totals.
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();

        adjApprPerQueryParam.setAdjPersonIdList(adjPersonIdList);
        adjApprPerQueryParam.setNeedSort(false);
        return getAdjApprPersonData(selectProperty, adjApprPerQueryParam);
    }

    /**
     * Reads every person id of one bill straight from the person table, newest update first and
     * then by adjustment file. The recalculation loops partition this list into batches of
     * `BATCH_SIZE`.
     */
    public static List<Long> queryAllAdjPersonId(Long billId) {
        String sql = "select fid from t_hcdm_adjapprper where fadjapprbillid = ? order by fupdatetime desc, fadjfileid asc";
        List<Long> result = Lists.newArrayListWithExpectedSize(10);
        // The try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(sql, new Object[]{billId})) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getLong("fid"));
            }
        }
        return result;
    }

    /**
     * 查询入职日期
     *
     * @param personIds
     * @return
     */
    @Deprecated
    public static Map<Long, DynamicObject> getEntryDate(Set<Long> personIds) {
        // An empty input returns an immutable empty map without querying; a null input is not
        // handled.
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empentrel");
        DynamicObject[] objects = service.query("person, startdate",
                new QFilter[]{
                        new QFilter("person.id", "in", personIds),
                        new QFilter("iscurrentversion", "=", "1")
                }
        );
        // Sized to the number of rows returned; rows map back to persons through `putIfAbsent`, so
        // when a person has several current rows the first one returned is kept.
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("person.id"), object);
        }
        return data;
    }

    /**
     * 通过雇员查询入职日期
     *
     * @param employeeIds
     * @return
     */
    public static Map<Long, DynamicObject> getEntryDateByEmp(Set<Long> employeeIds) {
        // Same lookup as `getEntryDate` but keyed by employee id; the returned objects also carry
        // the person.
        if (employeeIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empentrel");
        DynamicObject[] objects = service.query("employee,person, startdate",
                new QFilter[]{
                        new QFilter("employee.id", "in", employeeIds),
                        new QFilter("iscurrentversion", "=", "1")
                }
        );
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // Keeps the first current employment row per employee; later duplicates are ignored.
            data.putIfAbsent(object.getLong("employee.id"), object);

        }
        return data;
    }

    /**
     * 查询转正日期
     *
     * @param personIds
     * @return
     */
    @Deprecated
    public static Map<Long, DynamicObject> getRealRegularDate(Set<Long> personIds) {
        // Returns each person's current trial-period row, which includes the regular date and
        // probation length and unit.
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_trialperiod");
        DynamicObject[] objects = service.query("person,realregulardate,probation,probationunit",
                new QFilter[]{
                        new QFilter("person.id", "in", personIds),
                        new QFilter("iscurrentversion", "=", "1")
                }
        );
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("person.id"), object);
        }
        return data;
    }

    /**
     * 通过雇员查询转正日期
     *
     * @param employeeIds
     * @return
     */
    public static Map<Long, DynamicObject> getRealRegularDateByEmp(Set<Long> employeeIds) {
        // Employee-keyed version of the regular-date lookup; empty input returns an immutable
        // empty map.
        if (employeeIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_trialperiod");
        DynamicObject[] objects = service.query("employee,person,realregulardate,probation,probationunit",
                new QFilter[]{
                        new QFilter("employee.id", "in", employeeIds),
                        new QFilter("iscurrentversion", "=", "1")
                }
        );
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // First current trial-period row per employee wins.
            data.putIfAbsent(object.getLong("employee.id"), object);
        }
        return data;
    }

    /**
     * 查询合同工作地
     *
     * @param personIds
     * @return
     */
    @Deprecated
    public static Map<Long, DynamicObject> getContrWorkLoc(Set<Long> personIds) {
        // Returns each person's current contract work-location row with the agreed location.
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_contrworkloc");
        DynamicObject[] objects = service.query("person, agreedlocation",
                new QFilter[]{
                        new QFilter("person.id", "in", personIds),
                        new QFilter("iscurrentversion", "=", "1")
                }
        );
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("person.id"), object);
        }
        return data;
    }

    /**
     * Employee-keyed contract work-location lookup; the current-version flag is passed as Boolean
     * here rather than the string `"1"` used by the person-keyed variants.
     */
    public static Map<Long, DynamicObject> getContractWorkPlace(Set<Long> employeeIds) {
        SWCDataServiceHelper workPlaceService = new SWCDataServiceHelper("hrpi_contrworkloc");
        QFilter qFilter = new QFilter("employee.id", "in", employeeIds);
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] dyObjs = workPlaceService.query("id,employee,agreedlocation", new QFilter[]{qFilter});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(dyObjs.length);
        for (DynamicObject object : dyObjs) {
            // First matching row per employee wins.
            data.putIfAbsent(object.getLong("employee.id"), object);
        }
        return data;
    }

    /**
     * 查询常驻地
     *
     * @param personIds
     * @return
     */
    @Deprecated
    public static Map<Long, DynamicObject> getBaseLocation(Set<Long> personIds) {
        // Returns each person's current base-location row.
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_baselocation");
        DynamicObject[] objects = service.query("person, location",
                new QFilter[]{
                        new QFilter("person.id", "in", personIds),
                        new QFilter("iscurrentversion", "=", "1")
                }
        );
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("person.id"), object);
        }
        return data;
    }

    /**
     * Employee-keyed base-location lookup; selects `employee.id` explicitly so the key below can
     * be read.
     */
    public static Map<Long, DynamicObject> getPermanentWorkPlace(Set<Long> employeeIds) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_baselocation");
        QFilter qFilter = new QFilter("employee.id", "in", employeeIds);
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] objects = service.query("id,employee,employee.id,location", new QFilter[]{qFilter});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("employee.id"), object);
        }
        return data;
    }


    /**
     * 按汇率转换金额，币种相同时不转换
     *
     * @param exrate        汇率
     * @param currentSalary 当前薪酬
     * @param stdcurrency   薪酬标准币种
     * @param adjCurrency   调整币种
     * @return
     */
    public static BigDecimal convertAmountByExrate(ExchangeRateInfo exrate, BigDecimal currentSalary, long stdcurrency, long adjCurrency) {
        BigDecimal convertAmount = null;
        BigDecimal originalAmount = currentSalary;
        // The same-currency check comes first, so a null rate is acceptable when no conversion is
        // needed.
        if (adjCurrency == stdcurrency) {
            return originalAmount;
        }
        if (exrate != null && currentSalary != null) {
            Boolean quoteType = exrate.getQuoteType();
            // 以获取的汇率表为准进行转换
            BigDecimal exchangeRate = exrate.getExchangeRate();
            // `quoteType` is a `Boolean` and is unboxed here, so a non-null rate must carry a
            // non-null quote type.
            if (quoteType) {
                convertAmount = originalAmount.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                convertAmount = originalAmount.multiply(exchangeRate);
            }
        }
        return convertAmount;
    }

    /**
     * 获取汇率
     *
     * @param rateManager  获取汇率工具类
     * @param stdcurrency  薪酬标准币种
     * @param adjCurrency  调整币种
     * @param exctableId   调薪汇率表Id
     * @param rateDate     调薪汇率表日期
     */
    public static ExchangeRateInfo getExchangeRate(BillExRateManager rateManager, long stdcurrency,
            long adjCurrency, long exctableId, Date rateDate) {
        // Equal currencies need no rate, so callers must treat null as "no conversion" in that
        // case.
        if (adjCurrency == stdcurrency) {
            // 币种相同无需汇率
            return null;
        }
        // A missing date or a table id of 0 also yields null, which callers cannot tell apart from
        // "no rate found".
        if (rateDate == null || exctableId == 0) {
            return null;
        }
        // The key holds the date as epoch milliseconds, so two Date objects with the same instant
        // share one key.
        return rateManager.getExRate(
                new ExRateKey(adjCurrency, stdcurrency, rateDate.getTime(), exctableId));
    }

    /**
     * 币种转换（逻辑金额）
     *
     * @param rateManager
     * @param currentSalary
     * @param finalAmount
     * @param stdcurrency
     * @param adjCurrency
     * @param exctableId
     * @param rateDate
     * @param isToFinalAmount
     * @return
     */
    public static BigDecimal convertAmountByExrate(BillExRateManager rateManager, BigDecimal currentSalary,
             BigDecimal finalAmount,long stdcurrency, long adjCurrency,  long exctableId, Date rateDate,boolean isToFinalAmount) {
        BigDecimal convertAmount = null;
        ExchangeRateInfo exrate = null;
        BigDecimal originalAmount = null;

        // Equal currencies return the untouched source for the chosen direction, so no rate table
        // or date is needed then.
        if (adjCurrency == stdcurrency) {
            return isToFinalAmount ? currentSalary : finalAmount;
        }
        // Different currencies with no table or date return null rather than an unconverted
        // amount.
        if (rateDate == null || exctableId == 0) {
            return null;
        }

        if (isToFinalAmount) {
            // 调整后金额转换逻辑金额
            exrate = rateManager.getExRate(
                    new ExRateKey(adjCurrency, stdcurrency, rateDate.getTime(), exctableId));
            originalAmount = currentSalary;
        } else {
            // 逻辑金额转换调整后金额
            exrate = rateManager.getExRate(
                    new ExRateKey(stdcurrency, adjCurrency, rateDate.getTime(), exctableId));
            originalAmount = finalAmount;
        }
        // No rate found leaves the result null; a rate found while the chosen source amount is
        // null fails at the arithmetic.
        if (exrate != null) {
            Boolean quoteType = exrate.getQuoteType();
            // 以获取的汇率表为准进行转换
            BigDecimal exchangeRate = exrate.getExchangeRate();
            if (quoteType) {
                convertAmount = originalAmount.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                convertAmount = originalAmount.multiply(exchangeRate);
            }
        }
        return convertAmount;
    }

    /**
     * 获取任职经历
     *
     * @param billEntryRows
     * @return
     */

    public static Map<Long, DynamicObject> getEmpposorgrelData(DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empposorgrel");
        Map<Long, DynamicObject> empPosOrgRelMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            DynamicObject adjFileDyObj = billEntryRow.getDynamicObject(DecAdjApprCreateGridHelper.buildKey("adjfile"));
            // The key comes from the adjustment file, so `dy_adjfile` must be populated on every
            // row.
            Long empPosOrgRelId = adjFileDyObj.getLong("empposorgrel.id");
            // 获取到的使用的定调薪申请单数据
            DynamicObject companyDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("company"), null);
            DynamicObject positionDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("position"), null);
            DynamicObject adminOrgDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("adminorg"), null);
            DynamicObject jobDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("job"), null);
            // Only creates an empty object of the entity type; nothing is loaded.
            DynamicObject empPosOrgRelObj = service.generateEmptyDynamicObject();
            empPosOrgRelObj.set("company", companyDyObj);
            empPosOrgRelObj.set("position", positionDyObj);
            empPosOrgRelObj.set("adminorg", adminOrgDyObj);
            empPosOrgRelObj.set("job", jobDyObj);
            empPosOrgRelObj.set("id", empPosOrgRelId);
            // Rows sharing an assignment id keep the values from the first such row.
            empPosOrgRelMap.putIfAbsent(empPosOrgRelId, empPosOrgRelObj);
        }
        return empPosOrgRelMap;
    }

    /**
     * 查询兼职经历
     *
     * @param billEntryRows
     * @return
     */

    public static Map<Long, DynamicObject> queryDepempData(DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_depemp");
        Map<Long, DynamicObject> depEmpMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            DynamicObject adjFileDyObj = billEntryRow.getDynamicObject(DecAdjApprCreateGridHelper.buildKey("adjfile"));
            Long depEmpId = adjFileDyObj.getLong("depemp.id");
            // 获取到的使用的定调薪申请单数据
            DynamicObject employeeDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("employee"), null);
            DynamicObject adminOrgDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("adminorg"), null);
            DynamicObject empPosOrgRelObj = service.generateEmptyDynamicObject();
            empPosOrgRelObj.set("adminorg", adminOrgDyObj);
            empPosOrgRelObj.set("employee", employeeDyObj);
            empPosOrgRelObj.set("id", depEmpId);
            // The first row per `depemp` id wins; rows whose file has no `depemp` share the key 0.
            depEmpMap.putIfAbsent(depEmpId, empPosOrgRelObj);
        }
        return depEmpMap;
    }

    /**
     * 查询任职经历中的职等，职级
     *
     * @param billEntryRows
     * @return
     */

    public static Map<Long, DynamicObject> queryEmpJobRel(DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empjobrel");
        Map<Long, DynamicObject> empJobRelMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            // 获取到的使用的定调薪申请单数据
            DynamicObject employeeDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("employee"), null);

            DynamicObject jobLevelDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("joblevel"), null);
            DynamicObject jobGradeDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("jobgrade"), null);
            DynamicObject empJobRelObj = service.generateEmptyDynamicObject();
            empJobRelObj.set("joblevel", jobLevelDyObj);
            empJobRelObj.set("jobgrade", jobGradeDyObj);
            empJobRelObj.set("employee", employeeDyObj);
            // Keyed by the employee, so every row needs an employee value; the first row per
            // employee wins.
            empJobRelMap.putIfAbsent(employeeDyObj.getLong("id"), empJobRelObj);
        }
        return empJobRelMap;
    }

    /**
     *获取Job数据
     * @param billEntryRows
     * @return
     */
    public static Map<Long, DynamicObject> getJobData(DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hbjm_jobhr");
        Map<Long, DynamicObject> jobHrMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            DynamicObject jobDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, DecAdjApprCreateGridHelper.buildKey("job"), null);
            DynamicObject jobHrObj = service.generateEmptyDynamicObject();

            // Rows without a job are skipped, so the map can hold fewer entries than there are
            // rows.
            if(jobDyObj != null){
                jobHrObj.set("name", jobDyObj.getString("name"));
                jobHrObj.set("jobscm", jobDyObj.getDynamicObject("jobscm"));
                jobHrObj.set("jobseq", jobDyObj.getDynamicObject("jobseq"));
                jobHrObj.set("jobfamily", jobDyObj.getDynamicObject("jobfamily"));
                jobHrObj.set("jobclass", jobDyObj.getDynamicObject("jobclass"));
                jobHrObj.set("id", jobDyObj.getLong("id"));
                jobHrMap.putIfAbsent(jobDyObj.getLong("id"), jobHrObj);
            }
        }
        return jobHrMap;
    }

    /**
     * 构建金额标准范围显示名称，按薪酬等级顺序排列
     * 同一职级显示为等级+职级，不同职级显示为“等级+最小职级~等级+最大职级”
     * 多个范围之间使用分号“;”分隔
     */
    public static String buildMatchGradeAndRankRangeDisplayName(Map<Long, List<Pair<Long, Long>>> amountStdRangeMap,
            GradeAndRankNameEntity gradeAndRankNameEntity) {

        ArrayList<Long> gradeIds = Lists.newArrayList(gradeAndRankNameEntity.getSalaryGradeIdToNameMap().keySet());
        logger.info("sorted gradeIds is {}", JSON.toJSONString(gradeIds));
        logger.info("amountStdRangeMap is {}", JSON.toJSONString(amountStdRangeMap));
        List<String> amountStdRangeNameList = new ArrayList<>(10);
        for (Long gradeId : gradeIds) {
            String gradeName = gradeAndRankNameEntity.getSalaryGradeIdToNameMap().get(gradeId);
            // Grades in the range map that have no entry in the name map are never visited, so
            // their ranges are not shown.
            List<Pair<Long, Long>> amountStdRangeList = amountStdRangeMap.get(gradeId);
            if (CollectionUtils.isEmpty(amountStdRangeList)) {
                continue;
            }
            amountStdRangeList.forEach(amountStdRange -> {
                Long minRankId = amountStdRange.getKey();
                Long maxRankId = amountStdRange.getValue();
                // Rank names come from pairs of (entry sequence, name); a missing rank or name
                // becomes an empty string rather than the text `"null"`.
                Pair<Integer, String> minRankPair = gradeAndRankNameEntity.getSalaryRankIdToNameMap().get(minRankId);
                String minRankName = "";
                if (minRankPair != null) {
                    minRankName = minRankPair.getValue() != null ? minRankPair.getValue() : minRankName;
                }
                Pair<Integer, String> maxRankPair = gradeAndRankNameEntity.getSalaryRankIdToNameMap().get(maxRankId);
                String maxRankName = "";
                if (maxRankPair != null) {
                    maxRankName = maxRankPair.getValue() != null ? maxRankPair.getValue() : maxRankName;
                }
                // A single-rank range shows `gradeName+rankName`. Example: grade "G3" with ranks
                // "A" to "C" gives `G3A~G3C`, and rank "A" alone gives `G3A`.
                if (minRankId.equals(maxRankId)) {
                    amountStdRangeNameList.add(gradeName + minRankName);
                } else {
                    String displayName = String.join("~", gradeName + minRankName, gradeName + maxRankName);
                    amountStdRangeNameList.add(displayName);
                }
            });

        }


        if (CollectionUtils.isNotEmpty(amountStdRangeNameList)) {
            // Duplicate range texts are dropped while first-seen order is kept, then joined with
            // `;`.
            List<String> finalAmountStdRangeNameList = amountStdRangeNameList.stream()
                    .distinct()
                    .collect(Collectors.toList());
            logger.info("amountStdRangeNameList is {}",StringUtils.join(finalAmountStdRangeNameList.toArray(), ";"));
            return StringUtils.join(finalAmountStdRangeNameList.toArray(), ";");
        }
        // Null, not an empty string, when nothing could be named.
        return null;
    }

    /**
     * Gathers every grade and rank id referenced by the two range forms and resolves their names
     * in two batched queries. Grade ids come from the map keys and from both ends of each no-rank
     * pair; rank ids come from both ends of each rank pair only, so ranks strictly between the
     * ends are not looked up.
     */
    public static GradeAndRankNameEntity getMatchGradeAndRankNameEntity(Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap,
                                                                        List<Pair<Long, Long>> positionInfoOfNotUseRankList) {

        Set<Long> gradeIdSet = new HashSet<>(16);
        Set<Long> rankIdSet = new HashSet<>(16);

        if (MapUtils.isNotEmpty(amountStdRangeMatchMap)) {
            amountStdRangeMatchMap.keySet().forEach(item -> gradeIdSet.add(item));
            amountStdRangeMatchMap.forEach((key, value) -> {
                // Each list must be non-null; a null value in the map would fail here.
                List<Pair<Long, Long>> amountStdRangeList = amountStdRangeMatchMap.get(key);
                amountStdRangeList.forEach(amountStdRange -> {
                    rankIdSet.add(amountStdRange.getKey());
                    rankIdSet.add(amountStdRange.getValue());
                });
            });
        }

        if (CollectionUtils.isNotEmpty(positionInfoOfNotUseRankList)) {
            for (Pair<Long, Long> amountStdRange : positionInfoOfNotUseRankList) {
                gradeIdSet.add(amountStdRange.getKey());
                gradeIdSet.add(amountStdRange.getValue());
            }
        }

        logger.info("gradeIdSet is ={}", JSON.toJSONString(gradeIdSet));
        // Returned in grade-index order, which later drives the display order of the ranges.
        Map<Long, String> salaryGradeIdToNameMap = getGradeIdToNameMap(gradeIdSet);
        logger.info("salaryGradeIdToNameMap is ={}", JSON.toJSONString(salaryGradeIdToNameMap));
        logger.info("rankIdSet is ={}", JSON.toJSONString(rankIdSet));
        Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = getRankIdToNameMap(rankIdSet);
        logger.info("salaryRankIdToNameMap is ={}", JSON.toJSONString(salaryRankIdToNameMap));
        GradeAndRankNameEntity gradeAndRankNameEntity = new GradeAndRankNameEntity(salaryGradeIdToNameMap, salaryRankIdToNameMap);
        logger.info("gradeAndRankNameEntity is {}",JSON.toJSONString(gradeAndRankNameEntity));

        return gradeAndRankNameEntity;

    }

    /**
     * Same as the range-based overload, for callers that already hold the grade and rank id sets.
     */
    public static GradeAndRankNameEntity getMatchGradeAndRankNameEntity(Set<Long> gradeIdSet,
            Set<Long> rankIdSet) {

        logger.info("gradeIdSet is ={}", JSON.toJSONString(gradeIdSet));
        Map<Long, String> salaryGradeIdToNameMap = getGradeIdToNameMap(gradeIdSet);
        logger.info("salaryGradeIdToNameMap is ={}", JSON.toJSONString(salaryGradeIdToNameMap));
        logger.info("rankIdSet is ={}", JSON.toJSONString(rankIdSet));
        Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = getRankIdToNameMap(rankIdSet);
        logger.info("salaryRankIdToNameMap is ={}", JSON.toJSONString(salaryRankIdToNameMap));
        GradeAndRankNameEntity gradeAndRankNameEntity = new GradeAndRankNameEntity(salaryGradeIdToNameMap, salaryRankIdToNameMap);
        logger.info("gradeAndRankNameEntity is {}",JSON.toJSONString(gradeAndRankNameEntity));

        return gradeAndRankNameEntity;

    }

    /**
     * Maps a rank id to (entry sequence, name) through a multithreaded query in chunks of 500. Any
     * failure, including a duplicate id in the results, is logged and yields an empty map, so
     * names come out blank instead of an error reaching the caller.
     */
    public static Map<Long, Pair<Integer, String>> getRankIdToNameMap(Set<Long> rankIdSet) {
        Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = new HashMap<>(16);
        try {
            SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
            QFilter qFilter = new QFilter("id", "in", rankIdSet);
            DynamicObject[] salaryRankDyObjs = service.getData("hcdm_rankgradeentrytodb", "id, name, entryseq", new QFilter[]{qFilter}, "", 500);
            // On success a new map from the stream is returned; the pre-sized map is only returned
            // on failure.
            return Arrays.stream(salaryRankDyObjs).collect(
                    Collectors.toMap(key -> key.getLong("id"),
                            value -> new Pair<>(value.getInt("entryseq"), value.getString("name"))));
        } catch(Exception e) {
            logger.error("get rankid to name failed.", e);
        }
        return salaryRankIdToNameMap;
    }

    /**
     * Maps a grade id to its name in `gradeindex` order; the `LinkedHashMap` keeps that order for
     * the display builders.
     */
    public static Map<Long, String> getGradeIdToNameMap(Set<Long> gradeIdSet) {
        // 保存处理顺序
        Map<Long, String> salaryGradeIdToNameMap = new LinkedHashMap<>(16);
        try {
            SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
            QFilter qFilter = new QFilter("id", "in", gradeIdSet);
            DynamicObject[] salaryGradeDyObjs = service.getData("hcdm_salarygradeentrytodb", "id, name", new QFilter[]{qFilter}, " gradeindex asc ", 500);
            Arrays.stream(salaryGradeDyObjs).forEach(obj -> salaryGradeIdToNameMap.put(obj.getLong("id"), obj.getString("name")));
        } catch (Exception e) {
            logger.error("get grade to name failed.", e);
        }
        return salaryGradeIdToNameMap;
    }

    /**
     * Formats grade-only ranges, used when the standard item does not use ranks: a single grade
     * shows its name, a span shows `min~max`, and missing names become empty strings. Duplicates
     * are removed before joining with `;`; the result is null for an empty list.
     */
    public static String buildAllMatchGradeRangeName(List<Pair<Long, Long>> positionInfoOfNotUseRankList,
                                                     GradeAndRankNameEntity gradeNameEntity) {
        List<String> amountStdRangeNameList = new ArrayList<>(10);
        for (Pair<Long, Long> positionInfoOfNotUseRank : positionInfoOfNotUseRankList) {
            Long minGradeId = positionInfoOfNotUseRank.getKey();
            Long maxGradeId = positionInfoOfNotUseRank.getValue();
            String minGradeName = gradeNameEntity.getSalaryGradeIdToNameMap().get(minGradeId);
            minGradeName = minGradeName != null ? minGradeName : "";
            String maxGradeName = gradeNameEntity.getSalaryGradeIdToNameMap().get(maxGradeId);
            maxGradeName = maxGradeName != null ? maxGradeName : "";
            if (minGradeId.equals(maxGradeId)) {
                amountStdRangeNameList.add(minGradeName);
            } else {
                String displayName = String.join("~", minGradeName, maxGradeName);
                amountStdRangeNameList.add(displayName);
            }
        }

        if (CollectionUtils.isNotEmpty(amountStdRangeNameList)) {
            List<String> finalAmountStdRangeNameList = amountStdRangeNameList.stream()
                    .distinct()
                    .collect(Collectors.toList());
            return StringUtils.join(finalAmountStdRangeNameList.toArray(), ";");
        }
        return null;
    }

    /**
     * Tells whether a grid row's standard item uses ranks, read from the `dy_` columns. It is
     * false when either id is 0 or negative, or when the standard is absent from the flag map.
     */
    public static boolean checkItemUseRank(DynamicObject adjApprDetailEnt,
            Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag) {

        long stdId = adjApprDetailEnt.getLong("dy_salarystd.id");
        long itemId = adjApprDetailEnt.getLong("dy_standarditem.id");
        boolean userRank = false;
        if (stdId > 0 && itemId > 0) {
            Map<Long, Boolean> flagMap = salaryItemUseRankFlag.get(stdId);
            // `flagMap.get(itemId)` is unboxed, so each item of a standard present in the map
            // needs a non-null flag.
            if (flagMap != null && flagMap.get(itemId)) {
                userRank = true;
            }
        }
        return userRank;
    }

    /**
     * Collects, from grid rows, which item ids each standard uses and asks the standard service
     * for their use-rank flags in one call. Rows missing a standard or item are skipped.
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> list) {
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject adjApprDetailEnt : list) {
            long stdId = adjApprDetailEnt.getLong("dy_salarystd.id");
            long itemId = adjApprDetailEnt.getLong("dy_standarditem.id");
            if (stdId <= 0 || itemId <= 0) {
                continue;
            }
            // An item can be listed twice for one standard when several rows share it.
            List<Long> itemIds = stdItemMap.computeIfAbsent(stdId, v -> Lists.newArrayList());
            itemIds.add(itemId);
        }
        return service.getSalaryItemUseRankFlag(stdItemMap);
    }


    /**
     * Same as `getItemUseRankFlag`, but reads stored person records, walking each person's
     * `entryentity` and using the unprefixed field names.
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlagDb(List<DynamicObject> list) {
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject adjApprPersonDyObj : list) {
            DynamicObjectCollection adjApprDetailEntObjs = adjApprPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprDetailEnt : adjApprDetailEntObjs) {
                long stdId = adjApprDetailEnt.getLong("salarystd.id");
                long itemId = adjApprDetailEnt.getLong("standarditem.id");
                if (stdId <= 0 || itemId <= 0) {
                    continue;
                }
                List<Long> itemIds = stdItemMap.computeIfAbsent(stdId, v -> Lists.newArrayList());
                itemIds.add(itemId);
            }
        }
        return service.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * Same as `getItemUseRankFlag`, but for flat detail rows that use unprefixed field names.
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlagFromDetailList(List<DynamicObject> list) {
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject detail : list) {
            long stdId = detail.getLong("salarystd.id");
            long itemId = detail.getLong("standarditem.id");
            if (stdId <= 0 || itemId <= 0) {
                continue;
            }
            List<Long> itemIds = stdItemMap.computeIfAbsent(stdId, v -> Lists.newArrayList());
            itemIds.add(itemId);
        }
        return service.getSalaryItemUseRankFlag(stdItemMap);
    }


    /**
     * Stored-record counterpart of `checkItemUseRank`, reading `salarystd` and `standarditem`
     * without the `dy_` prefix.
     */
    public static boolean checkItemUseRankDb(DynamicObject adjApprDetailEnt, Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag) {

        long stdId = adjApprDetailEnt.getLong("salarystd.id");
        long itemId = adjApprDetailEnt.getLong("standarditem.id");
        boolean userRank = false;
        if (stdId > 0 && itemId > 0) {
            Map<Long, Boolean> flagMap = salaryItemUseRankFlag.get(stdId);
            if (flagMap != null && flagMap.get(itemId)) {
                userRank = true;
            }
        }
        return userRank;
    }


    /**
     * Keeps only the persons whose bill has the given attribution type on its adjustment reason.
     * Every bill referenced by the persons is loaded once, and the input order of the persons is
     * kept.
     */
    public static List<DynamicObject> getAdjApprPersonList(DynamicObject[] adjApprPersonObjs, String attriButionType) {
        SWCDataServiceHelper adjApprBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonObjs).map(dynamicObject ->
                dynamicObject.getLong("adjapprbill")).collect(Collectors.toSet());
        // Loads whole bill objects by primary key; only the reason's attribution type is then
        // read.
        DynamicObject[] adjApprBillObjs = adjApprBillService.query(adjApprBillIdSet.toArray());
        List<DynamicObject> adjApprBillList = Arrays.stream(adjApprBillObjs).filter(item ->
                attriButionType.equals(item.getString("salaryadjrsn.attributiontype"))).collect(Collectors.toList());
        Set<Long> adjApprBillDecIdSet = adjApprBillList.stream().map(dynamicObject ->
                dynamicObject.getLong("id")).collect(Collectors.toSet());
        List<DynamicObject> adjApprPersonList = new ArrayList<>();
        Arrays.asList(adjApprPersonObjs).forEach(item -> {
            if(adjApprBillDecIdSet.contains(item.getLong("adjapprbill"))){
                adjApprPersonList.add(item);
            }
        });
        return adjApprPersonList;
    }

    /**
     * Loads one page of grid rows into `entryEntityDyObjs` and replaces its contents. Page bounds,
     * filter and order come from the parameter. The rows are read as flat details, mapped to the
     * grid entity, numbered from 1, and then their derived columns are filled.
     */
    public static void queryBillEntryDataFromDb(AdjApprPerQueryParam adjApprPerQueryParam, DynamicObjectCollection entryEntityDyObjs) {
        IDataModel billModel = adjApprPerQueryParam.getBillModel();

        // 调整档案单分录实体
        EntityType entityType = (EntityType) (billModel.getDataEntityType().getAllEntities().get("adjapprdetailentry"));
        int offSet = adjApprPerQueryParam.getOffSet();
        int pageSize = adjApprPerQueryParam.getPageSize();
        long adjApprBillId = adjApprPerQueryParam.getAdjApprBillId();
        String defaultOrderBy = adjApprPerQueryParam.getDefaultOrderBy();

        List<DynamicObject> details = queryAdjPersonDetailNew(offSet, pageSize, adjApprPerQueryParam.getEntryQFilter(), defaultOrderBy);

        List<DynamicObject> entryRows = convertOriginDataToBillEntryData(details, entityType);
        // Cleared only after the new rows have been built, so a failed query leaves the previous
        // page in place.
        entryEntityDyObjs.clear();
        entryEntityDyObjs.addAll(entryRows);
        // 设置序号
        setEntryEntityDyObjsSeq(entryEntityDyObjs);

        // Must follow numbering and conversion, because it reads the populated `dy_` columns.
        handleSpecialFieldColumns(entryEntityDyObjs, billModel);
    }

    /**
     * Copies each flat detail into a new grid row by name mapping. A `dy_x` column reads `x`; the
     * grid's `id` reads `adjpersonid` and `adjperentryid` reads the detail `id`, so a grid row
     * carries both the person id and the entry id. Other columns map by the same name.
     */
    private static List<DynamicObject> convertOriginDataToBillEntryData(List<DynamicObject> details, EntityType entityType) {
        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(details.size());
        Set<String> ignoreFields = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject detailRow : details) {
            DynamicObject entryRow = (DynamicObject) entityType.createInstance();
            resultList.add(entryRow);
            for (IDataEntityProperty property : entityType.getProperties()) {
                String detailRowProp = property.getName();
                // Only the first `dy_` occurrence matters in practice, though `replace` removes
                // every occurrence of it in the name.
                if (property.getName().startsWith("dy_")) {
                    detailRowProp = property.getName().replace("dy_", "");
                }
                else {
                    if (StringUtils.equals(property.getName(), "id")) {
                        detailRowProp = "adjpersonid";
                    }
                    if (StringUtils.equals(property.getName(), "adjperentryid")) {
                        detailRowProp = "id";
                    }
                }
                if (detailRow.containsProperty(detailRowProp)) {
                    // Multi-basedata columns cannot be assigned by reference, so their items are
                    // rebuilt one by one.
                    if (property instanceof MulBasedataProp) {
                        dealMulBasedataProp(entryRow, property.getName(), detailRow, detailRowProp);
                        continue;
                    }
                    entryRow.set(property.getName(), detailRow.get(detailRowProp));
                } else {
                    // Columns with no source field stay at their defaults; their names are
                    // gathered across all rows and logged once as a warning.
                    ignoreFields.add(property.getName());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(ignoreFields)) {
            logger.warn("convertOriginDataToBillEntryData ignoreFields is :{}", ignoreFields);
        }
        return resultList;
    }

    /**
     * Appends a copy of each multi-basedata item from the detail to the grid row's collection,
     * copying the basedata id, the basedata object and `pkid`. Items already in the target are
     * kept, so calling this twice duplicates them.
     */
    public static void dealMulBasedataProp(DynamicObject entryRow, String entryRowProp, DynamicObject detailRow, String detailRowProp) {
        DynamicObjectCollection newMulDyns = entryRow.getDynamicObjectCollection(entryRowProp);
        DynamicObjectCollection vals = detailRow.getDynamicObjectCollection(detailRowProp);
        for (DynamicObject val : vals) {
            DynamicObject newObj = newMulDyns.addNew();
            newObj.set("fbasedataid_id", val.getLong("fbasedataid_id"));
            newObj.set("fbasedataid", val.getDynamicObject("fbasedataid"));
            newObj.set("pkid", val.getLong("pkid"));
        }
    }

    /**
     * Pages through (person id, entry id) pairs with the given filter, order, offset and limit,
     * then loads flat details for the distinct persons. The details are returned in the paged
     * entry order.
     */
    private static List<DynamicObject> queryAdjPersonDetailNew(int offSet, int pageSize, QFilter entryQFilter,
                                                               String defaultOrderBy) {
        // A linked set removes repeated person ids while keeping first-seen order for the detail
        // load.
        Set<Long> adjPersonIds = Sets.newLinkedHashSetWithExpectedSize(10);
        List<Long> adjPersonEntryIds = Lists.newArrayListWithExpectedSize(10);
        try (DataSet dataSet = ORM.create()
                .queryDataSet("getAdjPersonDetailNew", "hcdm_adjapprperson", "id,entryentity.id",
                        new QFilter[]{entryQFilter}, defaultOrderBy, offSet, pageSize)) {
            while (dataSet.hasNext()) {
                AbstractRow next = (AbstractRow) dataSet.next();
                adjPersonIds.add(next.getLong("id"));
                adjPersonEntryIds.add(next.getLong("entryentity.id"));
            }
        }
        List<DynamicObject> adjDetailList = new DetailFlatStructureService().getAdjDetailList(
                Lists.newArrayList(adjPersonIds));
        Map<Long, DynamicObject> map = adjDetailList.stream()
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o2));
        // Results follow the paged entry order; an entry id with no loaded detail gives a null
        // element in the list.
        return adjPersonEntryIds.stream().map(map::get).collect(Collectors.toList());
    }

    /**
     * Returns every person id matching the filter, each with its entry ids, in query order with no
     * paging. Used when totals must cover all rows the current user is allowed to see.
     */
    public static LinkedHashMap<Long, List<Long>> getPermDetailId(QFilter entryQFilter, String defaultOrderBy) {
        LinkedHashMap<Long, List<Long>> resultMap = Maps.newLinkedHashMapWithExpectedSize(16);
        try (DataSet dataSet = ORM.create()
                .queryDataSet("getPermDetailId", "hcdm_adjapprperson", "id,entryentity.id",
                        new QFilter[]{entryQFilter}, defaultOrderBy)) {
            while (dataSet.hasNext()) {
                AbstractRow next = (AbstractRow) dataSet.next();
                // Persons appear in the order their first entry was returned.
                List<Long> entryIds = resultMap.computeIfAbsent(next.getLong("id"),
                        val -> Lists.newArrayListWithExpectedSize(10));
                entryIds.add(next.getLong("entryentity.id"));
            }
        }
        return resultMap;
    }

    private static Map<String, List> getAdjPersonDyObjDbResult(int offSet, int pageSize, long adjApprBillId,
                                                               String sqlPermQueryCondition, String orderBy) {
        String selectSql = buildDecAdjApprEntryQuerySql(offSet, pageSize, adjApprBillId, sqlPermQueryCondition, orderBy);
        Map<String, List> result = new HashMap<>(3);
        List<String> orderList = new ArrayList<>(10);
        List<Long> adjPersonIdList = new ArrayList<>(10);
        List<Long> adjPersonEntryIdList = new ArrayList<>(10);
        try (DataSet dataSet = SWCDbUtil.queryDataSet("queryDecAdjApprEntryData", new DBRoute("hcdm"), selectSql, null);) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long adjPersonId = (Long) row.get("fid");
                Long adjPersonEntryId = (Long) row.get("fentryid");
                adjPersonIdList.add(adjPersonId);
                adjPersonEntryIdList.add(adjPersonEntryId);
                orderList.add(adjPersonId + "_" + adjPersonEntryId);
            }
        }

        result.put("adjPersonIdList", adjPersonIdList);
        result.put("adjPersonEntryIdList", adjPersonEntryIdList);
        result.put("orderList", orderList);
        return result;
    }

    /**
     * Overwrites `seq` with 1-based positions in the collection's current order, so numbering
     * restarts at 1 on every page.
     */
    private static void setEntryEntityDyObjsSeq(DynamicObjectCollection entryEntityDyObjs) {
        for (int index = 0; index < entryEntityDyObjs.size(); index++) {
            DynamicObject entryEntityDyObj = entryEntityDyObjs.get(index);
            entryEntityDyObj.set("seq", index + 1);
        }
    }

    private static List<DynamicObject> setEntryEntityDyObjsOrder(List<String> sortOrderList, DynamicObjectCollection entryEntityDyObjs) {
        Map<String, Integer> sortIndexMap = new HashMap<>(16);
        for (int index = 0; index < sortOrderList.size(); index++) {
            sortIndexMap.put(sortOrderList.get(index), index);
        }

        Map<Integer, DynamicObject> resultMap = new TreeMap<>();

        for (DynamicObject entryEntityDyObj : entryEntityDyObjs) {
            String compareValue = entryEntityDyObj.getLong("id") + "_" + entryEntityDyObj.getLong("adjperentryid");
            Integer sortIndex = sortIndexMap.get(compareValue);
            resultMap.put(sortIndex, entryEntityDyObj);
        }


        return resultMap.values().stream().collect(Collectors.toList());
    }

    private static void convertAdjPersonToBillEntryData(DynamicObjectCollection entryEntityDyObjs,
                                                        List<Long> adjPersonEntryIdList, EntityType entityType,
                                                        DynamicObjectType adjPersonEntityType, DynamicObject[] adjPersonDyObjs) {
        Map<String, IDataEntityProperty> adjPersonPropertyMap = (Map<String, IDataEntityProperty>) adjPersonEntityType
                .getProperties().stream().filter(property -> !"entryentity".equals(property))
                .collect(Collectors.toMap(IMetadata::getName, Function.identity()));

        DataEntityPropertyCollection properties = ((EntryProp) adjPersonEntityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType().getProperties();
        Map<String, IDataEntityProperty> adjApprPersonEntryPropertyMap = properties.stream()
                .collect(Collectors.toMap(IMetadata::getName, Function.identity()));

        Map<String, IDataEntityProperty> apprBillEntryPropertyMap = DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);

        Set<String> adjApprPersonPropKeySet = adjPersonPropertyMap.keySet();
        Set<String> adjApprPersonEntryPropKeySet = adjApprPersonEntryPropertyMap.keySet();
        Set<String> apprBillEntryPropKeySet = apprBillEntryPropertyMap.keySet();

        adjApprPersonPropKeySet.retainAll(apprBillEntryPropKeySet);
        adjApprPersonEntryPropKeySet.retainAll(apprBillEntryPropKeySet);
        adjApprPersonEntryPropKeySet.remove("id");

        for (int index = 0; index < adjPersonDyObjs.length; index++) {
            DynamicObject adjApprPerson = adjPersonDyObjs[index];
            DynamicObjectCollection adjApprPersonEntryList = adjPersonDyObjs[index].getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                if (!adjPersonEntryIdList.contains(adjApprPersonEntry.getLong("id"))) {
                    continue;
                }
                DynamicObject rowObj = new DynamicObject(entityType);


                for (String propertyKey : adjApprPersonPropKeySet) {
                    DecAdjApprCreateGridHelper.setAdjApprBillEntryData(adjPersonPropertyMap, propertyKey, adjApprPerson, rowObj);

                }

                for (String entryPropertyKey : adjApprPersonEntryPropKeySet) {
                    // 获取到的使用的定调薪申请单数据,需要把明细数据的主键保留
                    rowObj.set("adjperentryid", adjApprPersonEntry.getLong("id"));
                    DecAdjApprCreateGridHelper.setAdjApprBillEntryData(adjApprPersonEntryPropertyMap, entryPropertyKey, adjApprPersonEntry, rowObj);
                }
                entryEntityDyObjs.add(rowObj);
            }

        }
    }

    private static DynamicObject[] getAdjPersonDyObjs(long adjApprBillId, List<Long> adjPersonIdList) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        List<List<Long>> subAdjPersonIdList = Lists.partition(adjPersonIdList, BATCH_SIZE);
        List<DynamicObject> adjPersonDyObjList = new ArrayList<>();
        for (List<Long> subAdjPersonIds : subAdjPersonIdList) {
            QFilter adjPersonQFilter = new QFilter("id", "in", subAdjPersonIds);
            QFilter adjBillQFilter = new QFilter("adjapprbill", "=", adjApprBillId);
            DynamicObject[] adjPersonDyObjArray = serviceHelper.query(SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson"), new QFilter[]{adjPersonQFilter, adjBillQFilter});
            List<DynamicObject> adjApprPersonList = Arrays.asList(adjPersonDyObjArray);
            adjPersonDyObjList.addAll(adjApprPersonList);
        }
        return adjPersonDyObjList.toArray(new DynamicObject[0]);
    }

    /**
     * Fills derived grid columns after loading. Country and org are copied from the row's
     * adjustment file when the grid defines those columns. Grade/rank display text and logic
     * amounts are then set for the whole collection.
     */
    public static void handleSpecialFieldColumns(DynamicObjectCollection entryEntityDyObjs, IDataModel billModel) {
        String countryKey = DecAdjApprCreateGridHelper.buildKey("country");
        String orgKey = DecAdjApprCreateGridHelper.buildKey("org");

        DynamicObject entryEntity = null;
        for (int rowIndex = 0; rowIndex < entryEntityDyObjs.size(); rowIndex++) {
            entryEntity = (DynamicObject) entryEntityDyObjs.get(rowIndex);
            DataEntityPropertyCollection properties = entryEntity.getDataEntityType().getProperties();
            // The column check is made per row from the row's own type, so grids without these
            // columns are left untouched.
            if (properties.containsKey(countryKey)) {
                DynamicObject country = entryEntity.getDynamicObject("dy_adjfile.country");
                entryEntity.set(countryKey, country);
            }

            if (properties.containsKey(orgKey)) {
                DynamicObject org = entryEntity.getDynamicObject("dy_adjfile.org");
                entryEntity.set(orgKey, org);
            }
        }
        setGradeAndRankDisplayName(entryEntityDyObjs, billModel);
        setLogicAmount(entryEntityDyObjs, billModel);

    }

    /**
     * Turns a QFilter into an SQL condition. Property names are replaced by their column aliases
     * when the person entity defines them. Values are inlined as text by
     * `QFilterUtilHR.parametertoString`; `in`/`not in` get parentheses and `is null`/`is not null`
     * get no value. When `recursive` is true, each nested filter wraps everything built so far:
     * `(` goes in front, then ` and `/` or `, the nested condition, and `)`.
     */
    public static String buildSqlPermQueryCondition(QFilter qFilter, boolean recursive, DynamicObjectType adjPersonEntityType) {
        StringBuilder conditionSql = new StringBuilder();
        String property = qFilter.getProperty();
        String cp = qFilter.getCP();
        Object value = qFilter.getValue();
        Map<String, IDataEntityProperty> adjPersonPropertyMap = ((BasedataEntityType) adjPersonEntityType).getAllFields();
        IDataEntityProperty iDataEntityProperty = adjPersonPropertyMap.get(property);
        if (!Objects.isNull(iDataEntityProperty)) {
            property = iDataEntityProperty.getAlias();
        }
        List<QFilter.QFilterNest> qFilterNest = qFilter.getNests(false);
        if (cp.equalsIgnoreCase("is null") || cp.equalsIgnoreCase("is not null")) {
            conditionSql.append(property).append(' ').append(cp);
        } else if (cp.equalsIgnoreCase("in") || cp.equalsIgnoreCase("not in")) {
            conditionSql.append(property).append(' ').append(cp);
            conditionSql.append(" (").append(QFilterUtilHR.parametertoString(value)).append(')');
        } else {
            conditionSql.append(property).append(' ').append(cp);
            conditionSql.append(' ').append(QFilterUtilHR.parametertoString(value));
        }
        if (recursive) {
            for (QFilter.QFilterNest nest : qFilterNest) {
                // Inserting at position 0 before each nest makes the grouping left-associative.
                // Example: `a` with nests `and b` then `or c` gives `((a and b) or c)`.
                conditionSql.insert(0, '(');
                if (nest.isAnd()) {
                    conditionSql.append(' ').append("and").append(' ');
                } else {
                    conditionSql.append(' ').append("or").append(' ');
                }
                conditionSql.append(buildSqlPermQueryCondition(nest.getFilter(), true, adjPersonEntityType));
                conditionSql.append(')');
            }
        }
        logger.info("permission condition sql ={}", conditionSql.toString());
        return conditionSql.toString();
    }

    private static String buildDecAdjApprEntryQuerySql(final int offSet, final int pageSize, final long adjApprBillId,
                                                       final String sqlPermQueryCondition, final String orderBy) {
        StringBuilder querySql = new StringBuilder();
        querySql.append("select").append(' ');
        if (offSet >= 0 && pageSize > 0) {
            querySql.append("top ").append(pageSize).append(", ").append(offSet).append(' ');
        }
        querySql.append("t1.fid, t1.fentryid from t_hcdm_adjapprperent t1").append(' ');
        querySql.append("left join t_hcdm_adjapprper t2 on t1.fid = t2.fid").append(' ');
        querySql.append("left join t_hcdm_adjapprperent_a t3 on t1.fentryid = t3.fentryid").append(' ');
        querySql.append("left join t_hcdm_slystructureent t4 on t2.fsalarystructureid = t4.fid and t1.fstandarditemid = t4.fstandarditemid").append(' ');
        querySql.append("where 1 = 1").append(' ');
        if (adjApprBillId >= 0) {
            querySql.append("and t2.fadjapprbillid = ").append(adjApprBillId).append(' ');
        }
        if (StringUtils.isNotEmpty(sqlPermQueryCondition)) {
            querySql.append("and").append(' ').append(sqlPermQueryCondition).append(' ');
        }
        if (StringUtils.isNotEmpty(orderBy)) {
            querySql.append(orderBy);
        }
        logger.info("adj entry query sql ={}", querySql.toString());
        return querySql.toString();
    }

    /**
     * Sets the grade/rank range display columns, and only for bills whose attribution type is
     * ADJATTRTYPE. Values in `dy_salargrel`, `dy_preamountstdrange` or `dy_amountstdrange` are
     * either raw grade-rank relations or JSON containing `positionInfo`. Pass one gathers every
     * raw relation so their names resolve in one batch. Pass two parses every JSON range so grade
     * and rank names resolve in one batch per column. Pass three writes the text for each row.
     */
    public static void setGradeAndRankDisplayName(DynamicObjectCollection entryEntities, IDataModel billModel) {
        String attributionType = getAttributionType(billModel);
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
            Map<Long, List<Pair<Long, Long>>> preAmountStdRangeMatchMap = new HashMap<>(16);
            List<Pair<Long, Long>> preAmountStdRangeMatchList = new ArrayList<>(10);
            Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap = new HashMap<>(16);
            List<Pair<Long, Long>> amountStdRangeMatchList = new ArrayList<>(10);

            // Use-rank flags for all rows are fetched once up front; the per-row checks below only
            // read this map.
            Map<Long, Map<Long, Boolean>> itemUseRankFlag = getItemUseRankFlag(entryEntities);
            List<String> personRangeList = new ArrayList<>(10);
            for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
                DynamicObject billEntryRow = (DynamicObject) entryEntities.get(rowIndex);
                String personRange = (String) DynamicObjectValueHelper
                        .dyObjGetValueIfExist(billEntryRow, "dy_salargrel", null);
                personRangeList.add(personRange);
                String preamountstdrange = (String) DynamicObjectValueHelper
                        .dyObjGetValueIfExist(billEntryRow, "dy_preamountstdrange", null);
                // JSON ranges are left out here because they are parsed in the second pass; only
                // raw relation strings go to the batch name lookup.
                if (StringUtils.isNotBlank(preamountstdrange) && !preamountstdrange.contains("positionInfo") &&  !preamountstdrange.contains("positionInfoOfNotUseRank")) {
                    personRangeList.add(preamountstdrange);
                }
                String amountstdrange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, "dy_amountstdrange", null);
                if (StringUtils.isNotBlank(amountstdrange) && !amountstdrange.contains("positionInfo") &&  !amountstdrange.contains("positionInfoOfNotUseRank")) {
                    personRangeList.add(amountstdrange);
                }
            }
            // One batch resolves names for every raw relation on the page, shared by all rows
            // below.
            GradeAndRankNameEntity personRangeToGradeAndRankNameEntity = GradeAndRankNameHelper.getGradeAndRankNameFromMatchGradeRankRel(personRangeList);
            for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
                DynamicObject billEntryRow = (DynamicObject) entryEntities.get(rowIndex);
                String preAmountStdRange = (String) DynamicObjectValueHelper
                        .dyObjGetValueIfExist(billEntryRow, "dy_preamountstdrange", null);
                if (StringUtils.isNotEmpty(preAmountStdRange) && (preAmountStdRange.contains("positionInfo") ||  preAmountStdRange.contains("positionInfoOfNotUseRank"))) {
                    getAmountStdRangeData(preAmountStdRangeMatchMap, preAmountStdRangeMatchList, preAmountStdRange);
                }
                String amountStdRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, "dy_amountstdrange", null);
                if (StringUtils.isNotEmpty(amountStdRange) && (amountStdRange.contains("positionInfo") ||  amountStdRange.contains("positionInfoOfNotUseRank"))) {
                    getAmountStdRangeData(amountStdRangeMatchMap, amountStdRangeMatchList, amountStdRange);
                }
            }
            // Previous and current ranges are resolved separately because they can reference
            // different grades and ranks.
            GradeAndRankNameEntity preGradeAndRankNameEntity = getMatchGradeAndRankNameEntity(preAmountStdRangeMatchMap, preAmountStdRangeMatchList);
            GradeAndRankNameEntity gradeAndRankNameEntity = getMatchGradeAndRankNameEntity(amountStdRangeMatchMap, amountStdRangeMatchList);


            for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
                DynamicObject billEntryRow = (DynamicObject) entryEntities.get(rowIndex);
                String calcType = billEntryRow.getString("dy_calctype");
                setAmountStdRangeDisplayName(preGradeAndRankNameEntity, billModel, billEntryRow, "dy_preamountstdrange",
                        "dy_preamountstdrangedisplay", itemUseRankFlag, personRangeToGradeAndRankNameEntity);
                // For the grade/rank calc type the current range text is built from the row's
                // `dy_salargrel` relation, not from its `dy_amountstdrange` value.
                if (!CalcType.GRADE_RANK.getCode().equals(calcType)) {
                    setAmountStdRangeDisplayName(gradeAndRankNameEntity, billModel, billEntryRow, "dy_amountstdrange",
                            "dy_amountstdrangedisplay", itemUseRankFlag, personRangeToGradeAndRankNameEntity);
                } else {
                    String personRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, "dy_salargrel", null);
                    Boolean isUseRank = checkItemUseRank(billEntryRow, itemUseRankFlag);
                    AmountStdRangeEntity amountStdRangeEntity = GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(personRange, isUseRank, personRangeToGradeAndRankNameEntity);
                    String amountStdRangeName = GradeAndRankNameHelper.formatGradeAndRankRangeName(JSON.toJSONString(amountStdRangeEntity), personRangeToGradeAndRankNameEntity);
                    // The display column is written only when the bill model defines it.
                    if (billModel.getProperty("dy_amountstdrangedisplay") != null) {
                        billEntryRow.set("dy_amountstdrangedisplay", amountStdRangeName);
                    }
                }

            }
        }
    }

    /**
     * Parses one JSON range, with field order kept, and merges it into the shared accumulators.
     * Rank pairs are appended under their grade key, and grade-only pairs go onto the list. A null
     * parse result adds nothing.
     */
    private static void getAmountStdRangeData(Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap, List<Pair<Long, Long>> amountStdRangeMatchList, String amountStdRange) {
        AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(amountStdRange, AmountStdRangeEntity.class, Feature.OrderedField);
        if (amountStdRangeEntity != null) {
            Map<Long, List<Pair<Long, Long>>> positionInfo = amountStdRangeEntity.getPositionInfo();
            List<Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
            if (MapUtils.isNotEmpty(positionInfo)) {
                positionInfo.forEach(
                        (key, value) -> {
                            List<Pair<Long, Long>> amountStdRangeRankList = amountStdRangeMatchMap.computeIfAbsent(key,
                                    o -> Lists.newArrayList());
                            amountStdRangeRankList.addAll(value);
                        });
            }
            if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                amountStdRangeMatchList.addAll(positionInfoOfNotUseRank);
            }
        }
    }

    /**
     * Writes the display text for one range column. JSON with rank pairs is formatted per grade
     * with ranks; JSON with only grade pairs is formatted as grade spans; any other value is
     * treated as a raw relation and formatted with the item's use-rank flag. An empty source value
     * leaves the display column unchanged.
     */
    private static void setAmountStdRangeDisplayName(GradeAndRankNameEntity gradeAndRankNameEntity, IDataModel billModel,
            DynamicObject billEntryRow, String keyColumn, String displayColumn,
            Map<Long, Map<Long, Boolean>> itemUseRankFlag, GradeAndRankNameEntity personRangeToGradeAndRankNameEntity) {

        String amountStdRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(billEntryRow, keyColumn, null);

        if (StringUtils.isNotEmpty(amountStdRange)) {
            String amountStdRangeName = null;
            if (amountStdRange.contains("positionInfo") || amountStdRange.contains("positionInfoOfNotUseRank")) {

                AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(amountStdRange, AmountStdRangeEntity.class, Feature.OrderedField);
                Map<Long, List<Pair<Long, Long>>> amountStdRangeMap = amountStdRangeEntity.getPositionInfo();
                List<Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
                // Rank pairs take precedence; grade-only pairs are used only when the rank map is
                // empty.
                if (MapUtils.isNotEmpty(amountStdRangeMap)) {
                    amountStdRangeName = buildMatchGradeAndRankRangeDisplayName(amountStdRangeMap, gradeAndRankNameEntity);
                } else if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                    amountStdRangeName = buildAllMatchGradeRangeName(positionInfoOfNotUseRank, gradeAndRankNameEntity);
                }
            } else {
                Boolean isUseRank = checkItemUseRank(billEntryRow, itemUseRankFlag);
                AmountStdRangeEntity amountStdRangeEntity = GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(amountStdRange, isUseRank, personRangeToGradeAndRankNameEntity);
                amountStdRangeName = GradeAndRankNameHelper.formatGradeAndRankRangeName(JSON.toJSONString(amountStdRangeEntity), personRangeToGradeAndRankNameEntity);
            }
            // When the JSON holds neither form, the name is null and the display column is
            // cleared.
            if (billModel.getProperty(displayColumn) != null) {
                billEntryRow.set(displayColumn, amountStdRangeName);
            }
        }
    }

    /**
     * Sets `dy_amountlogic` from `dy_amount`, expressed in the standard's currency. For DEC bills
     * the standard currency is the current standard's; otherwise the previous standard's currency
     * is used, falling back to the current one. Equal currencies copy the amount. Different
     * currencies multiply by the rate when `quoteType` is true and otherwise divide, rounded
     * half-up to 2 decimals. Example: 700 at rate 7 with `quoteType` false gives 100.00.
     */
    public static void setLogicAmount(DynamicObjectCollection entryEntities, IDataModel billModel) {
        String attributionType = getAttributionType(billModel);
        for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
            DynamicObject billEntryRow = (DynamicObject) entryEntities.get(rowIndex);
            BigDecimal amount = billEntryRow.getBigDecimal("dy_amount");
            BigDecimal exrateValue = billEntryRow.getBigDecimal("dy_exratevalue");
            Boolean quoteType = billEntryRow.getBoolean("dy_quotetype");
            DynamicObject salaryStdDyObj = billEntryRow.getDynamicObject("dy_salarystd");
            DynamicObject preSalaryStdDyObj = billEntryRow.getDynamicObject("dy_presalarystd");
            // Rows without a standard or an amount keep their existing logic amount.
            if (salaryStdDyObj == null || amount == null) {
                continue;
            }
            long stdCurrency;
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)){
                stdCurrency = salaryStdDyObj.getLong("currency.id");
            }else{
                if(preSalaryStdDyObj != null){
                    stdCurrency = preSalaryStdDyObj.getLong("currency.id");
                }else{
                    stdCurrency = salaryStdDyObj.getLong("currency.id");
                }
            }
            long decCurrency = billEntryRow.getLong("dy_currency.id");
            // With a null model the loop skips every row before any write.
            if (billModel == null) {
                continue;
            }
            if (stdCurrency == decCurrency) {
                if (billModel.getProperty("dy_amountlogic") != null) {
                    billEntryRow.set("dy_amountlogic", amount);
                }
            } else {
                // A missing or zero rate leaves the logic amount unchanged, which also avoids
                // dividing by zero.
                if (exrateValue == null || exrateValue.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                // `dy_quotetype` is read as a `Boolean` and unboxed here, so a null value would
                // fail.
                if (quoteType) {
                    BigDecimal logicAmount = amount.multiply(exrateValue);
                    if (billModel.getProperty("dy_amountlogic") != null) {
                        billEntryRow.set("dy_amountlogic", logicAmount);
                    }
                } else {
                    BigDecimal logicAmount = amount.divide(exrateValue, 2, BigDecimal.ROUND_HALF_UP);
                    if (billModel.getProperty("dy_amountlogic") != null) {
                        billEntryRow.set("dy_amountlogic", logicAmount);
                    }
                }
            }
        }
    }

    /**
     * Saves person records in two groups: new ones (id 0) first, then existing ones. Any exception
     * is logged and not rethrown, so callers get no failure signal and a failed second save leaves
     * the first one stored.
     */
    public static void saveAdjApprPerson(List<DynamicObject> adjApprPersonList) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

        List<DynamicObject> updateAdjPersonList = adjApprPersonList.stream().filter(item -> item.getLong("id") != 0).collect(Collectors.toList());
        List<DynamicObject> addAdjPersonList = adjApprPersonList.stream().filter(item -> item.getLong("id") == 0).collect(Collectors.toList());
        try {
            if (CollectionUtils.isNotEmpty(addAdjPersonList)) {
                serviceHelper.save(addAdjPersonList.toArray(new DynamicObject[0]));
            }
            if (CollectionUtils.isNotEmpty(updateAdjPersonList)) {
                serviceHelper.save(updateAdjPersonList.toArray(new DynamicObject[0]));
            }
        } catch (Exception exc) {
            logger.error(exc);
        }
    }

    /**
     * Parses grid selections of the form `personId_entryId`, separated by commas, into person id →
     * entry ids, then deletes them. Example: `"11_101,11_102,12_201"` gives {11:[101,102],
     * 12:[201]}. A malformed token throws. An empty string deletes nothing and returns null.
     */
    public static Set<Long> deleteAdjApprPerson(String selectRowIds) {
        Map<Long, List<Long>> waitDeleteEntryIdMap = new HashMap<>(16);
        if (StringUtils.isNotEmpty(selectRowIds)) {
            String[] deleteEntryIds = selectRowIds.split(",");
            for (String deleteEntryId : deleteEntryIds) {
                String[] deleteEntryIdArray = deleteEntryId.split("_");
                Long adjApprPerId = Long.parseLong(deleteEntryIdArray[0]);
                Long adjApprPerEntryId = Long.parseLong(deleteEntryIdArray[1]);
                List<Long> entryIdList = waitDeleteEntryIdMap.computeIfAbsent(adjApprPerId, o -> Lists.newArrayList());
                entryIdList.add(adjApprPerEntryId);
                // Re-putting the list is a no-op, since `computeIfAbsent` already stored it.
                waitDeleteEntryIdMap.put(adjApprPerId, entryIdList);
            }
        }
        return deleteAdjPersonEnt(waitDeleteEntryIdMap);
    }

    /**
     * Deletes the given entries from both entry tables, then deletes each person left with no
     * entries. It returns the ids of the persons deleted, or null when the input is empty. The
     * check for remaining entries must run after the entry deletes, or persons losing their last
     * entry would be kept.
     */
    private static Set<Long> deleteAdjPersonEnt(Map<Long, List<Long>> waitDeleteEntryIdMap) {
        if (waitDeleteEntryIdMap == null || waitDeleteEntryIdMap.isEmpty()) {
            return null;
        }
        String delSql1 = "DELETE FROM T_HCDM_ADJAPPRPERENT WHERE FENTRYID = ?";
        String delSql2 = "DELETE FROM T_HCDM_ADJAPPRPERENT_A WHERE FENTRYID = ?";
        List<Object[]> delEntParams = new ArrayList<>(10);
        Object[] selSqlParam = new Object[waitDeleteEntryIdMap.size()];
        int index = 0;
        for (Map.Entry<Long, List<Long>> longListEntry : waitDeleteEntryIdMap.entrySet()) {
            List<Long> entIds = longListEntry.getValue();
            // Every person id is collected for the remaining-entries check, including ones whose
            // entry list is null.
            selSqlParam[index++] = longListEntry.getKey();
            if (entIds == null) {
                continue;
            }
            entIds.stream().map(entId -> new Object[] {entId}).forEach(delEntParams::add);
        }

        DBRoute dbRoute = new DBRoute("hcdm");

        if (!delEntParams.isEmpty()) {
            // The same id list is sent to both tables, so an entry's extension row is removed
            // along with its main row.
            SWCDbUtil.executeBatch(dbRoute, delSql1, delEntParams);
            SWCDbUtil.executeBatch(dbRoute, delSql2, delEntParams);
        }

        String selSql = "SELECT DISTINCT FID FROM T_HCDM_ADJAPPRPERENT WHERE FID IN " + HCDMDbHelper.getFidHolder(
                waitDeleteEntryIdMap.size());

        // `noDelIds` are the persons that still have at least one entry; only the others are
        // deleted below. Example: person 11 with entries 101 and 102, both selected, is deleted;
        // person 12 with only 201 of its entries selected is kept.
        Set<Long> noDelIds = SWCDbUtil.query(dbRoute, selSql, selSqlParam, resultSet -> {
            Set<Long> result = new HashSet<>(16);
            while (resultSet.next()) {
                result.add(resultSet.getLong("FID"));
            }
            return result;
        });
        List<Object[]> delMainParams = new ArrayList<>(10);
        Set<Long> delMainIds = new HashSet<>(16);
        for (Long needDelId : waitDeleteEntryIdMap.keySet()) {
            if (!noDelIds.contains(needDelId)) {
                delMainParams.add(new Object[] {needDelId});
                delMainIds.add(needDelId);
            }
        }

        String delSql3 = "DELETE FROM T_HCDM_ADJAPPRPER WHERE FID = ?";

        if (!delMainParams.isEmpty()) {
            // Removes only the person header rows; their entries are already gone.
            SWCDbUtil.executeBatch(dbRoute, delSql3, delMainParams);
        }

        return delMainIds;
    }

    @Deprecated
    public static void copyEntryRows(List<DynamicObject> beCopyRowDyObjList, DynamicObject dataEntity,
            DynamicObjectType adjPersonEntityType, EntityType entityType) {
    }


    /**
     * Copies the selected grid rows as new detail entries under the same persons, in one
     * transaction. Originals are loaded and flattened; each selected row's detail is copied except
     * non-copyable fields, `id`, `seq` and `adjperentryid`, so the copy gets new identities. The
     * flat list is then merged back into the person objects and saved, and the bill is marked
     * draft.
     */
    public static void copyEntryRowsNew(List<DynamicObject> beCopyRowDyObjList, DynamicObject dataEntity) {

        // Each distinct person is loaded once, even when several of its rows are selected.
        List<Long> adjApprPerIdSet = beCopyRowDyObjList.stream().map(selectRowDynamicObj -> selectRowDynamicObj.getLong("id")).distinct().collect(Collectors.toList());

        DetailFlatStructureService flatStructureHelper = new DetailFlatStructureService();
        DynamicObject[] originalPersonObjs = flatStructureHelper.loadAdjPersonObjArr(adjApprPerIdSet);
        List<DynamicObject> adjDetailOriginalList = flatStructureHelper.convertAdjPersonObjToFlatStructure(originalPersonObjs);
        EntityType flatStructureType = flatStructureHelper.getFlatStructureType();
        Map<Long, DynamicObject> adjDetailOriginalMap = adjDetailOriginalList.stream()
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o2));

        // Uses the first row's type, so the list must not be empty; the `dy_` prefix is stripped
        // so the names match the flat detail fields.
        DataEntityPropertyCollection properties = beCopyRowDyObjList.get(0).getDataEntityType().getProperties();
        Set<String> notNeedCopyPropSet = properties.stream()
                .filter(prop -> !((IFieldHandle) prop).isCopyable())
                .map(prop -> prop.getName().startsWith("dy_") ? prop.getName().replaceFirst("dy_", "") :
                        prop.getName())
                .collect(Collectors.toSet());
        notNeedCopyPropSet.add("id");
        notNeedCopyPropSet.add("seq");
        // 因为明细行id字段和流程的id字段相同，因此这里也要加入这个字段
        notNeedCopyPropSet.add("adjperentryid");
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        List<DynamicObject> adjDetailOfCopy = Lists.newArrayListWithExpectedSize(beCopyRowDyObjList.size());
        for (DynamicObject selectRowDyObj : beCopyRowDyObjList) {
            // The original detail is found through the entry id carried in `adjperentryid`; grid
            // `id` holds the person id.
            DynamicObject originalDetailRow = adjDetailOriginalMap.get(selectRowDyObj.getLong("adjperentryid"));
            DynamicObject adjApprPersonEntry = (DynamicObject) flatStructureType.createInstance();
            adjDetailOfCopy.add(adjApprPersonEntry);
            HRDynamicObjectUtils.copy(originalDetailRow, adjApprPersonEntry, notNeedCopyPropSet);
            // Attaches the copy to the same person the selected row belongs to.
            adjApprPersonEntry.set("adjpersonid", selectRowDyObj.getLong("id"));
            // A copy with no salary end date gets the platform's maximum end date.
            if (adjApprPersonEntry.getDate("salbsled") == null) {
                adjApprPersonEntry.set("salbsled", maxBsled);
            }
        }

        DynamicObject[] finalPersonObjArr = flatStructureHelper.convertFlatStructureToPersonObj(adjDetailOfCopy,
                originalPersonObjs);

        // Saving the persons and the bill share a transaction; on failure both are rolled back and
        // the error is only logged.
        TXHandle txHandle = TX.required();
        try {
            adjPersonServiceHelper.save(finalPersonObjArr);
            dataEntity.set("isdraft", YesOrNoEnum.YES.getCode());
            adjBillServiceHelper.saveOne(dataEntity);
        } catch (Exception e) {
            logger.error("copy entry rows", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }

    }

    @Deprecated
    public static void saveAdjApprChangedEntryRows(List<DynamicObject> entryRows, DynamicObjectType adjPersonEntityType,
            EntityType billEntryEntityType) {
    }


    /**
     * Writes edited grid rows back into their stored detail entries. Rows with a positive
     * `adjperentryid` copy their values onto the matching flat original, skipping `id`, `seq` and
     * `adjperentryid`. All originals are then rebuilt into person objects and saved, outside any
     * transaction opened here.
     */
    public static void saveAdjApprChangedEntryRowsNew(List<DynamicObject> entryRows) {

        List<Long> adjApprPerIdSet = entryRows.stream().map(selectRowDynamicObj -> selectRowDynamicObj.getLong("id")).distinct().collect(Collectors.toList());

        DetailFlatStructureService flatStructureHelper = new DetailFlatStructureService();
        DynamicObject[] originalPersonObjs = flatStructureHelper.loadAdjPersonObjArr(adjApprPerIdSet);
        List<DynamicObject> adjDetailOriginalList = flatStructureHelper.convertAdjPersonObjToFlatStructure(originalPersonObjs);
        Map<Long, DynamicObject> adjDetailOriginalMap = adjDetailOriginalList.stream()
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (o1, o2) -> o2));
        for (DynamicObject entryRow : entryRows) {
            long entryId = entryRow.getLong("adjperentryid");
            // Rows without an entry id are ignored, so new unsaved rows are not stored by this
            // method.
            if (entryId > 0) {
                DynamicObject detailOriginalObject = adjDetailOriginalMap.get(entryId);
                flatStructureHelper.transferDetailValueToFlatStructureObj(entryRow, detailOriginalObject, "id",
                        "seq", "adjperentryid");
            }
        }

        // The whole flat list is passed back, so unedited entries of the loaded persons are saved
        // unchanged alongside the edited ones.
        DynamicObject[] finalPersonObjArr = flatStructureHelper.convertFlatStructureToPersonObj(adjDetailOriginalList,
                originalPersonObjs);

        adjPersonServiceHelper.save(finalPersonObjArr);
    }

    /**
     * Counts the persons of one bill with a direct SQL count; a null or 0 id returns 0 without
     * querying.
     */
    public static int getAdjApprPersonCount(Long adjApprBillId) {
        if (ObjectUtils.isEmpty(adjApprBillId) || adjApprBillId.compareTo(Long.valueOf("0")) == 0) {
            return 0;
        }
        String sql = "SELECT COUNT(1) FCOUNTA FROM T_HCDM_ADJAPPRPER WHERE FADJAPPRBILLID = ?";

        int countOut = SWCDbUtil.query(new DBRoute("hcdm"), sql, new Object[] {adjApprBillId}, rs -> {
            // COUNT returns one row; the loop keeps its value, and 0 remains if no row comes back.
            int countInner = 0;
            while (rs.next()) {
                countInner = rs.getInt("FCOUNTA");
            }
            return countInner;
        });

        return countOut;
    }


    /**
     * 获取分录entry单据体查询条件
     *
     * @return
     */
    public static QFilter getEntryFilterQFilter(Long adjApprBillId) {
        // A bill id of 0 gets a filter that matches nothing, so unsaved bills show an empty grid.
        if(adjApprBillId == 0){
            return QFilter.of("1!=1");
        }
        QFilter adjApprBillIdQFilter = new QFilter("adjapprbill", "=", adjApprBillId);
        // Data-rule filters come from the permission service for the person entity; when there are
        // none, only the bill id filter applies.
        List<QFilter> dataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W",
                "hcdm_adjapprperson", "47150e89000000ac");
        // 若配置了数据规则，adjfilevent为0的数据也能展示
        if (dataRuleQFilter != null && dataRuleQFilter.size() > 0) {
            // Entries with `adjfilevent` equal to 0 are always shown when data rules exist,
            // because the rules are ORed with this condition.
            QFilter fileVersionEmptyQFilter = new QFilter("entryentity.adjfilevent", "=", 0);
            QFilter dataRuleTemp = dataRuleQFilter.get(0);
            // All data rules are ANDed together before the OR, giving: bill AND (no file version
            // OR (rule1 AND rule2 …)).
            for (int i = 1; i < dataRuleQFilter.size(); i++) {
                dataRuleTemp.and(dataRuleQFilter.get(i));
            }
            QFilter dataRuleFinal = fileVersionEmptyQFilter.or(dataRuleTemp);
            adjApprBillIdQFilter.and(dataRuleFinal);
        }
        logger.info("adj entry permission qfilter ={}", adjApprBillIdQFilter.toString());
        return adjApprBillIdQFilter;
    }

    /**
     * 获取调薪金额之和列表
     *
     * @param billModel 表单模型对象
     * @return
     */
    public static Map<String, BigDecimal> getAmountResultList(IDataModel billModel) {
        // Sums per currency and frequency the amounts of all rows this user may see. DEC bills sum
        // `amount`; other bills sum `actualamount`. Persons are processed in chunks of 1000, and
        // each chunk's sums are added into the running totals.
        Object pkValue = billModel.getDataEntity().getPkValue();
        String attributionType = getAttributionType(billModel);

        // Unordered, since only the totals matter, and filtered by the same permission filter as
        // the grid.
        LinkedHashMap<Long, List<Long>> adjPersonIdToEntryIdMap = getPermDetailId(getEntryFilterQFilter((Long) pkValue), StringUtils.EMPTY);
        Map<String, BigDecimal> amountResultMap = Maps.newHashMapWithExpectedSize(16);
        for (List<Long> list : ListUtils.partition(Lists.newArrayList(adjPersonIdToEntryIdMap.keySet()), 1000)) {
            Set<Long> entryIds = Sets.newLinkedHashSetWithExpectedSize(10);
            // Collected from the permitted entries per person; the query below loads the persons
            // themselves.
            list.forEach(personId -> entryIds.addAll(adjPersonIdToEntryIdMap.get(personId)));

            // 定调薪人员 分录数据
            DynamicObject[] adjApprPersonObjs = getAdjApprPersonDataWithNoOrder(list,
                    "id, entryentity, entryentity.currency, entryentity.frequency, entryentity.amount, entryentity.actualamount");
            if (adjApprPersonObjs == null || adjApprPersonObjs.length == 0) {
                return Collections.emptyMap();
            }
            DynamicObjectCollection adjApprPersonEntryObjs = new DynamicObjectCollection();
            Arrays.stream(adjApprPersonObjs).forEach(obj -> adjApprPersonEntryObjs.addAll(obj.getDynamicObjectCollection("entryentity")));
            Map<String, BigDecimal> tempAmountResultMap;
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                tempAmountResultMap = getAmountResultMap(adjApprPersonEntryObjs, "amount");
            } else {
                tempAmountResultMap = getAmountResultMap(adjApprPersonEntryObjs, "actualamount");
            }
            for (Map.Entry<String, BigDecimal> entry : tempAmountResultMap.entrySet()) {
                BigDecimal amount = amountResultMap.get(entry.getKey());
                // Merges per key across chunks. Example: key `1_2` with 150 from the first chunk
                // and 50 from the second gives 200.
                BigDecimal finalAmount = amount == null ? entry.getValue() : amount.add(entry.getValue());
                amountResultMap.put(entry.getKey(), finalAmount);
            }
        }
        return amountResultMap;
    }

    /**
     * Groups rows by `currencyId_frequencyId` and sums the chosen column. Rows whose value is null
     * are skipped, so a group exists only when at least one row has a value.
     */
    private static Map<String, BigDecimal> getAmountResultMap(Collection<DynamicObject> adjApprPersonEntryObjs, String columnKey) {
        return adjApprPersonEntryObjs.stream()
                        .filter(entryRow -> entryRow.getBigDecimal(columnKey) != null)
                        .collect(Collectors.groupingBy(key -> String.format("%s_%s", key.getLong("currency.id"), key.getLong("frequency.id")),
                                Collectors.mapping(value -> value.getBigDecimal(columnKey), Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
    }

    /***
     * 获取格式化调薪金额之和结果
     *
     * @param amountMap 金额之和结果，货币与频率分组
     * @param billModel 表单模型对象
     *
     * @return
     */
    public static List<String> getFormatAmountResult(Map<String, BigDecimal> amountMap, IDataModel billModel) {
        // Formats each total as `<amount>/<frequency name>`, using the currency's precision and
        // formatting. Keys are split back into currency and frequency ids and loaded through the
        // bill model's reference data.
        Iterator<Map.Entry<String, BigDecimal>> iterator = amountMap.entrySet().iterator();
        BasedataProp currencyProp = (BasedataProp) billModel.getProperty("dy_currency");
        BasedataProp frequencyProp = (BasedataProp) billModel.getProperty("dy_frequency");
        List<String> formatAmountList = new ArrayList<>(amountMap.size());
        while (iterator.hasNext()) {
            Map.Entry<String, BigDecimal> entry = iterator.next();
            String currFreqGroupKey = entry.getKey();
            BigDecimal amount = entry.getValue();
            // `ConvertUtils` turns the two key parts into Longs; a key that is not two numbers
            // separated by `_` fails here.
            Long[] currFreqGroupKeyArr = (Long[]) ConvertUtils.convert(currFreqGroupKey.split("_"), Long.class);
            // 要查询币种
            DynamicObject currencyDynamicObj = billModel.loadReferenceData((DynamicObjectType) currencyProp.getComplexType(), (Long) currFreqGroupKeyArr[0]);
            // 要查询频率
            DynamicObject frequencyDynamicObj = billModel.loadReferenceData((DynamicObjectType) frequencyProp.getComplexType(), (Long) currFreqGroupKeyArr[1]);
            // Totals whose currency or frequency can no longer be loaded are skipped, so the list
            // can be shorter than the map.
            if (amount == null || currencyDynamicObj == null || frequencyDynamicObj == null) {
                continue;
            }
            String pricePrecision = currencyDynamicObj.getString("amtprecision");
            String frequencyName = frequencyDynamicObj.getString("name");
            String formatAmount = AdjApprovalGridHelper.formatAmountValue(amount, currencyDynamicObj,
                    Integer.parseInt(pricePrecision));
            StringBuilder formatAmountResult = new StringBuilder();
            formatAmountResult.append(formatAmount).append('/').append(frequencyName);
            formatAmountList.add(formatAmountResult.toString());
        }
        return formatAmountList;
    }

    /**
     * 删除因为标准项目改变，而产生的表体数据和调整人员数据
     * @param dataEntity
     * @param stdItemOldIdList
     * @param adjPersonDyObjs
     */
    public static void deleteEntryIfDeleteStdItem(DynamicObject dataEntity, List<Long> stdItemOldIdList, DynamicObject[] adjPersonDyObjs) {
        // Removes entries whose standard item is in `stdItemOldIdList` and deletes the persons
        // left with no entries. In one transaction it updates the persons, deletes the empty ones,
        // saves the bill and lowers `totalperson` by the number deleted.
        Long pkValue = (Long) dataEntity.getPkValue();
        for (DynamicObject adjPersonDyObj : adjPersonDyObjs) {
            DynamicObjectCollection adjPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            // Entries are removed in memory first; the update below writes the reduced entry
            // lists.
            adjPersonEntryDyObjs.removeIf(item -> stdItemOldIdList.contains(item.getLong("standarditem.id")));
        }
        List<DynamicObject> waitDeleteAdjApprPerList = new ArrayList<>(10);
        for (DynamicObject adjPersonDyObj : adjPersonDyObjs) {
            DynamicObjectCollection dbAdjPersonEntryList = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(dbAdjPersonEntryList)) {
                waitDeleteAdjApprPerList.add(adjPersonDyObj);
            }
        }
        Set<Long> waitDeleteAdjApprPerIdSet = waitDeleteAdjApprPerList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        TXHandle txHandle = TX.required();
        try {
            adjPersonServiceHelper.update(adjPersonDyObjs);
            if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
                adjPersonServiceHelper.delete(waitDeleteAdjApprPerIdSet.toArray());
            }
            adjBillServiceHelper.saveOne(dataEntity);

            // `totalperson` is read after the bill is saved, and the decremented value is written
            // by direct SQL, so the in-memory bill keeps the old count.
            int personCount = dataEntity.getInt("totalperson");
            if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
                int size = waitDeleteAdjApprPerIdSet.size();
                updateTotalPerson(personCount - size, pkValue);
            }
        } catch (Exception e) {
            logger.error("delete entry rows when std item change failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * 删除表体行数据，会更新人员总数和单据状态
     *
     * @param dataEntity     单据实体
     * @param selectRowIds   需要删除的分录主键
     *
     */

    public static void deleteEntryRows(DynamicObject dataEntity, String selectRowIds) {

        // Deletes the selected entries, plus persons left empty, and adjusts the bill count and
        // draft flag in one transaction. Failures are logged and rolled back, not rethrown.
        TXHandle txHandle = TX.required();
        try {
            Set<Long> waitDeleteAdjApprPerIdSet = deleteAdjApprPerson(selectRowIds);
            afterDeleteEntryByAdjPerId(dataEntity, waitDeleteAdjApprPerIdSet);
        } catch (Exception e) {
            logger.error("delete entry rows failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * 根据调整人员ID删除表体行数据，会更新人员总数和单据状态
     *
     * @param dataEntity     定调薪申请单对象
     * @param waitDeleteAdjApprPerIdSet   需要删除的调整人员主键
     *
     */
    public static void deleteEntryRowsByAdjApprPerId(DynamicObject dataEntity, Collection<Long> waitDeleteAdjApprPerIdSet) {

        // An empty or null collection changes nothing, so the bill's count and draft flag stay as
        // they are.
        if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
            TXHandle txHandle = TX.required();
            try {
                // Deletes whole person records with their entries, then adjusts the bill in the
                // same transaction.
                adjPersonServiceHelper.delete(waitDeleteAdjApprPerIdSet.toArray());
                afterDeleteEntryByAdjPerId(dataEntity, waitDeleteAdjApprPerIdSet);
            } catch (Exception e) {
                logger.error("delete entry rows failed", e);
                txHandle.markRollback();
            } finally {
                txHandle.close();
            }
        }
    }

    /**
     * Lowers the in-memory `totalperson` by the number of deleted persons, marks the bill draft,
     * and writes both through direct SQL. Example: 10 persons with 3 deleted gives 7. A null or
     * empty set changes only the draft flag.
     */
    private static void afterDeleteEntryByAdjPerId(DynamicObject dataEntity, Collection<Long> waitDeleteAdjApprPerIdSet) {
        int personCount = dataEntity.getInt("totalperson");
        if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
            int size = waitDeleteAdjApprPerIdSet.size();
            dataEntity.set("totalperson", personCount - size);
        }
        dataEntity.set("isdraft", YesOrNoEnum.YES.getCode());
        updateAdjBill(dataEntity.getLong("id"), dataEntity.getInt("totalperson"), YesOrNoEnum.YES.getCode());
    }

    /**
     * Direct SQL update of the draft flag and person count, bypassing the bill entity save and
     * anything attached to it.
     */
    public static void updateAdjBill(Long id, int totalPerson, String isDraft) {
        String updateSql = "UPDATE T_HCDM_ADJAPPRBILL SET FISDRAFT = ?,FTOTALPERSON = ? WHERE FID = ?";
        Object[] param = {isDraft, totalPerson, id};
        SWCDbUtil.execute(HCDMDbHelper.route, updateSql, param);
    }

    /**
     * 删除、替换数据源，会影响人员总数、单据状态
     *
     * @param pkValue
     * @param dataEntity
     */

    public static void deleteAllEntryRows(Long pkValue, DynamicObject dataEntity) {
        // The count is reset in memory before the transaction, so it stays 0 on the object even if
        // the delete rolls back.
        dataEntity.set("totalperson", 0);
        TXHandle txHandle = TX.required();
        try {
            // Deletes every person of the bill regardless of permissions, then saves the bill with
            // count 0.
            adjPersonServiceHelper.deleteByFilter(new QFilter[] {new QFilter("adjapprbill", "=", pkValue)});
            adjBillServiceHelper.saveOne(dataEntity);
        } catch (Exception e) {
            logger.error("delete all entry rows failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }

    }

    /**
     * Sets `salbsed` to `effectiveDate` on every entry visible under the bill's permission filter,
     * then saves the bill and those persons in one transaction. Entries hidden by data rules keep
     * their old start date.
     */
    public static void updateEntryRowSalBsed(DynamicObject dataEntity, Object effectiveDate) {
        Object pkValue = dataEntity.getPkValue();
        QFilter permissionQFilter = getEntryFilterQFilter((Long)pkValue);
        QFilter[] qFilters = new QFilter[] {
            new QFilter("adjapprbill", "=", pkValue),
            permissionQFilter
        };
        // Only the id and the start date are loaded, so the later save works with this reduced set
        // of fields.
        DynamicObject[] adjApprPersonObjs = adjPersonServiceHelper.query("id, entryentity.salbsed", qFilters);
        for (DynamicObject adjApprPerson : adjApprPersonObjs) {
            DynamicObjectCollection entryList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : entryList) {
                adjApprPersonEntry.set("salbsed", effectiveDate);
            }
        }
        TXHandle txHandle = TX.required();
        try {
            adjBillServiceHelper.saveOne(dataEntity);
            adjPersonServiceHelper.save(adjApprPersonObjs);
        } catch (Exception e) {
            logger.error("update entry row salbsed failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * 重新计算明细行的逻辑金额等数据
     *
     * @param dataEntity
     * @param entityType
     * @param currency
     */
    public static void updateEntryRowData(DynamicObject dataEntity, EntityType entityType, Object currency) {

        BillExRateManager rateManager = new BillExRateManager();
        String attributionType = dataEntity.getString("salaryadjrsn.attributiontype");
        long excTableId = dataEntity.getLong("exctable.id");
        Date rateDate = dataEntity.getDate("exchangeratedate");
        DetailFlatStructureService detailFlatStructureService = new DetailFlatStructureService();

        // Ids are read once in the grid order; each batch is reloaded in that order through
        // `getAdjApprPersonDataWithOrder`.
        List<Long> allAdjApprPersonId = queryAllAdjPersonId((Long) dataEntity.getPkValue());
        for (List<Long> list : ListUtils.partition(allAdjApprPersonId, BATCH_SIZE)) {
            DynamicObject[] adjApprPersonList = getAdjApprPersonDataWithOrder((Long)dataEntity.getPkValue(), list);
            // An empty batch returns at once, so the remaining batches and the final bill save are
            // skipped.
            if (adjApprPersonList == null || adjApprPersonList.length == 0) {
                return;
            }
            for (DynamicObject adjApprPerson : adjApprPersonList) {
                DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");
                for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                    if (currency != null) {
                        adjApprPersonEntry.set("currency", currency);
                    }
                    BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");
                    // The logic amount is rounded to the adjustment currency's precision, unlike
                    // `setLogicAmount`, which always uses 2 decimals.
                    int decCurrencyScale = adjApprPersonEntry.getInt("currency.amtprecision");
                    // 优先以金额计算逻辑金额，无金额时以标准金额乘系数计算
                    if (!Objects.isNull(amount)) {
                        BigDecimal exrateValue = adjApprPersonEntry.getBigDecimal("exratevalue");
                        boolean quoteType = adjApprPersonEntry.getBoolean("quotetype");
                        // Without a usable rate the logic amount equals the amount. Example: 100
                        // with rate 7.1234, `quoteType` true and precision 2 gives 712.34; with
                        // `quoteType` false it gives 14.04.
                        if (exrateValue == null || exrateValue.compareTo(BigDecimal.ZERO) == 0) {
                            adjApprPersonEntry.set("amountlogic", amount);
                        } else {
                            if (quoteType) {
                                BigDecimal logicAmount = amount.multiply(exrateValue).setScale(decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                                adjApprPersonEntry.set("amountlogic", logicAmount);
                            } else {
                                BigDecimal logicAmount = amount.divide(exrateValue, decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                                adjApprPersonEntry.set("amountlogic", logicAmount);
                            }
                        }
                    } else {
                        DynamicObject coefficientDyObj = adjApprPersonEntry.getDynamicObject("coefficient");
                        BigDecimal stdAmount = adjApprPersonEntry.getBigDecimal("stdamount");
                        if (!Objects.isNull(stdAmount)) {
                            // With no coefficient the factor is 1, so the logic amount equals the
                            // standard amount.
                            BigDecimal coefficientValue = BigDecimal.ONE;
                            if (!SWCBaseUtils.isEmpty(coefficientDyObj)) {
                                coefficientValue = coefficientDyObj.getBigDecimal("coefficientvalue");
                            }
                            BigDecimal stdMulCoffAmount = coefficientValue.multiply(stdAmount);
                            adjApprPersonEntry.set("amountlogic", stdMulCoffAmount);
                        }
                    }
                    // Runs after the logic amount is set, so an entry that cannot be converted
                    // ends with its logic amount and derived percentages cleared rather than
                    // holding a wrong value.
                    boolean calculateFlag = isNeedCalculate(rateManager, excTableId, rateDate, adjApprPersonEntry);
                    if (!calculateFlag) {
                        adjApprPersonEntry.set("amountlogic", null);
                        adjApprPersonEntry.set("overstandardtype", null);
                        adjApprPersonEntry.set("salarypercent", null);
                        adjApprPersonEntry.set("salaryseeprate", null);
                        adjApprPersonEntry.set("intervalmin", null);
                        adjApprPersonEntry.set("intervalmax", null);
                    }
                }
            }
            Map<Long, List<DynamicObject>> flatStructFromDb = detailFlatStructureService.convertAdjPersonObjToFlatStructureWithMap(adjApprPersonList);
            // The later steps run on the flat rows in this order: final amount, calculated fields,
            // then over-standard type.
            AdjPersonPackageHelper.setFinalAmountRelationInfo(flatStructFromDb, excTableId, rateDate, CalcSceneType.DEC_CHANGE_RATIO_OR_CURRENCY);
            CalculateUtils.setCalcFieldAfter(null, excTableId, rateDate, flatStructFromDb, dataEntity.getLong("adjfieldcfg.id"));
            AdjPersonPackageHelper.setOverStandardType(flatStructFromDb, attributionType, excTableId, rateDate, CalcSceneType.DEC_CHANGE_RATIO_OR_CURRENCY);
            DynamicObject[] personList = detailFlatStructureService.convertFlatStructureToPersonObj(flatStructFromDb, adjApprPersonList);
            // Saves one batch; earlier batches are already saved if a later one fails.
            adjPersonServiceHelper.save(personList);
        }
        adjBillServiceHelper.saveOne(dataEntity);
    }

    /**
     * Tells whether a detail entry can be converted between its adjustment currency and its
     * standard's currency. It is false when both are set and differ and there is no rate table or
     * date, or when the rate lookup finds nothing. Equal or missing currencies always pass.
     */
    private static boolean isNeedCalculate(BillExRateManager rateManager, long excTableId, Date rateDate,
                                           DynamicObject adjApprPersonEntry) {
        long adjCurrency = adjApprPersonEntry.getLong("currency.id");
        long salaryCurrency = adjApprPersonEntry.getLong("salarystd.currency.id");
        boolean calculateFlag = true;
        // Both currency ids must be positive for the check to apply; a 0 currency means "not set"
        // here.
        if (adjCurrency > 0 && salaryCurrency > 0 && adjCurrency != salaryCurrency && (excTableId <= 0 || ObjectUtils.isEmpty(rateDate))) {
            calculateFlag = false;
        }

        // 若可能存在的逻辑金额计算也需要判断汇率
        if (adjCurrency > 0 && salaryCurrency > 0 && adjCurrency != salaryCurrency && excTableId > 0 && rateDate != null) {
            // The key goes from the adjustment currency to the salary currency, the same direction
            // used when converting.
            ExchangeRateInfo exrateInfo = rateManager.getExRate(
                new ExRateKey(adjCurrency, salaryCurrency, rateDate.getTime(), excTableId));
            if (exrateInfo == null) {
                calculateFlag = false;
            }
        }
        return calculateFlag;
    }

    /**
     * 更新人员总数
     *
     * @param adjApprPersonCount 调整人员总数
     * @param pkValue　         调整单据ID
     */
    public static void updateTotalPerson(int adjApprPersonCount, Object pkValue) {
        List<Object[]> paramList = new ArrayList<>();
        Object[] paramObj = new Object[] {adjApprPersonCount, pkValue};
        paramList.add(paramObj);
        String updateSql = "update t_hcdm_adjapprbill set ftotalperson = ? where fid = ?";
        SWCDbUtil.executeBatch(new DBRoute("hcdm"), updateSql, paramList);
    }

    /**
     * 调整币种与调整前币种不同时，未配置汇率表或汇率日期、或查不到汇率则不计算
     *
     * @param excTableId    汇率表ID
     * @param tableRateDate 汇率日期
     * @param rateManager   获取汇率工具类
     * @param adjPersonEntry 调整明细
     * @return 计算标志
     */
    private static boolean isNeedCalculate(long excTableId, Date tableRateDate, BillExRateManager rateManager,
            DynamicObject adjPersonEntry) {
        long adjCurrency = adjPersonEntry.getLong("currency.id");
        long preCurrency = adjPersonEntry.getLong("precurrency.id");
        //定调薪流程取薪酬标准币种
        if (preCurrency <= 0) {
            DynamicObject salaryStdDyObj = adjPersonEntry.getDynamicObject("salarystd");
            if(salaryStdDyObj != null){
                preCurrency = salaryStdDyObj.getLong("currency.id");
            }
        }

        boolean calculateFlag = true;
        // Unlike the second check, this one does not require a positive adjustment currency, so an
        // unset adjustment currency with no table or date also returns false.
        if (preCurrency > 0 && adjCurrency != preCurrency && (excTableId <= 0 || ObjectUtils.isEmpty(tableRateDate))) {
            calculateFlag = false;
        }
        // 若可能存在的逻辑金额计算也需要判断汇率
        if (adjCurrency > 0 && preCurrency > 0 && adjCurrency != preCurrency && excTableId > 0 && tableRateDate != null) {
            ExchangeRateInfo exrateInfo = rateManager.getExRate(
                    new ExRateKey(adjCurrency, preCurrency, tableRateDate.getTime(), excTableId));
            if (exrateInfo == null) {
                calculateFlag = false;
            }
        }
        return calculateFlag;
    }

    /**
     * 获取定调薪申请单归因
     * @param billModel 定调薪申请单模型
     * @return 归因编码
     */
    public static String getAttributionType(IDataModel billModel) {
        // Reads the attribution type from the model's current data entity.
        return getAttributionType(billModel.getDataEntity());
    }

    /**
     * 获取定调薪申请单归因
     * @param billModel 定调薪申请单对象
     * @return 归因编码
     */
    public static String getAttributionType(DynamicObject billModel) {
        DynamicObject salaryAdjRsn = billModel.getDynamicObject("salaryadjrsn");
        String attributionType = null;
        // A bill without an adjustment reason is treated as DEC.
        if (salaryAdjRsn == null) {
            attributionType = AdjAttributionType.DECATTRTYPE.getCode();
        } else {
            attributionType = salaryAdjRsn.getString("attributiontype");
        }
        return attributionType;
    }
    /**
     * Loads the grid rows of the model's bill into a new collection through
     * `queryBillEntryDataFromDb`, passing the bill id, the model, the person entity type and a
     * fixed order string.
     */
    public static DynamicObjectCollection getAdjPersonDbData(IDataModel billModel, DynamicObjectType adjPersonEntityType) {
        String defaultOrderBy = "order by t2.fupdatetime desc, t2.fadjfileid asc, t4.fseq asc";
        Long pkValue = (Long) billModel.getDataEntity().getPkValue();
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        adjApprPerQueryParam.setAdjApprBillId(pkValue);
        adjApprPerQueryParam.setDefaultOrderBy(defaultOrderBy);
        // 定调薪人员表格实体
        DynamicObjectCollection entryEntities = new DynamicObjectCollection();
        adjApprPerQueryParam.setBillModel(billModel);
        adjApprPerQueryParam.setApprPersonEntityType(adjPersonEntityType);
        DecAdjApprGridHelper.queryBillEntryDataFromDb(adjApprPerQueryParam, entryEntities);
        return entryEntities;
    }

    /**
     *设置调薪人员总数量
     * @param pkValue 定调薪流程主键
     */
    public static void setAdjBillTotalPersonNum(Long pkValue) {
        // 获取调薪人员总数
        int adjPersonCount = DecAdjApprGridHelper.getAdjApprPersonCount(pkValue);
        // 设置调薪人员总数
        DecAdjApprGridHelper.updateTotalPerson(adjPersonCount, pkValue);
    }

    /**
     * Deletes every person of the given bills in one call; the bills' person counts are not
     * updated here.
     */
    public static void deleteAdjApprPerson(List<Long> adjApprBillIds) {
        QFilter delFilter = new QFilter("adjapprbill", "in", adjApprBillIds);
        adjPersonServiceHelper.deleteByFilter(new QFilter[] {delFilter});
    }

    /**
     * 收集必录字段的属性名称
     *
     * @param propertyMap
     * @return
     */
    public static List<String> collectMustInputFieldList(Map<String, IDataEntityProperty> propertyMap) {
        List<String> mustInputFieldList = new ArrayList<>(10);
        for (Map.Entry<String, IDataEntityProperty> entry : propertyMap.entrySet()) {
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            if (iDataEntityProperty instanceof FieldProp) {
                FieldProp fieldProp = (FieldProp) iDataEntityProperty;
                if (fieldProp.isMustInput()) {
                    mustInputFieldList.add(fieldProp.getName());
                }
            } else if (iDataEntityProperty instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) iDataEntityProperty;
                if (basedataProp.isMustInput()) {
                    mustInputFieldList.add(basedataProp.getName());
                }
            } else if (iDataEntityProperty instanceof MulBasedataProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp) iDataEntityProperty;
                if (mulBasedataProp.isMustInput()) {
                    mustInputFieldList.add(mulBasedataProp.getName());
                }
            }
        }
        return mustInputFieldList;
    }

    /**
     * 汇率更新时重算数据
     * @param billEntity
     */
    public static void calcWithLatestRate(DynamicObject billEntity) {
        // Recalculates a bill after its rate table or date changes. DEC bills take
        // `updateEntryRowData`; others take `calcAdjRangeAndAmount`. The currency argument is
        // null, so entry currencies are not changed.
        EntityType entityType =
                (EntityType)(billEntity.getDynamicObjectCollection("adjapprdetailentry").getDynamicObjectType());
        String attributionType = billEntity.getString("salaryadjrsn.attributiontype");
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            updateEntryRowData(billEntity, entityType, null);
        } else {
            calcAdjRangeAndAmount(billEntity, entityType, null);
        }
    }


    /**
     * Builds one standard-match request per flat row that has a positive file version and item.
     * Each request carries the file version, the item, the standard version, the salary start date
     * and the person's comparison values.
     */
    private static List<MatchStdTableWithAdjFileParam> getFileItemBsedMap(Map<Long, List<DynamicObject>> flatStructFromDb, Long adjFieldCfgId) {
        List<MatchStdTableWithAdjFileParam> resultList = Lists.newArrayListWithExpectedSize(16);
        // Loaded once for all rows; it lists the comparison fields the bill's field configuration
        // shows.
        Map<String, Long> visibleContrastAdjFields = getVisibleContrastAdjFields(adjFieldCfgId);
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                Map<Long, List<Long>> customContrastPropValue = getContrastPropValueFromPersonObj(flatStructDy, visibleContrastAdjFields);
                long itemId = flatStructDy.getLong("standarditem.id");
                Date salbsed = flatStructDy.getDate("salbsed");
                long fileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                if (fileId > 0 && itemId > 0) {
                    MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                    resultList.add(param);
                    param.setAdjFileId(fileId);
                    param.setStdItemId(itemId);
                    param.setStdScmVid(flatStructDy.getLong("stdscmvent.id"));
                    param.setBsed(salbsed);
                    param.setPersonPropValue(customContrastPropValue);
                }
            }
        }
        return resultList;
    }
    /**
     * Sends all match requests from the flat rows in one batch and returns the results keyed twice
     * by id, as the service returns them.
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(Map<Long, List<DynamicObject>> flatStructFromDb, Long adjFieldCfgId) {
        List<MatchStdTableWithAdjFileParam> matchParams = getFileItemBsedMap(flatStructFromDb, adjFieldCfgId);
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResult =  adjApprovalApplicationService.batchMatchStdTable(matchParams);
        return stdMatchResult;
    }



    /**
     * Recalculates every person after the bill's calc type changes. Each entry's `calctype` is set
     * first, so the flat rows carry the new type. Ratio and amount types only recompute with the
     * current rate; other types rerun standard matching and the whole amount and grade/rank chain.
     * Batches of `BATCH_SIZE` are saved one by one, then the bill.
     */
    public static void updateEntryRowIfCalTypeChange(DynamicObject dataEntity, EntityType entityType, String attributionType, IDataModel billModel) {

        long tableCurrency = dataEntity.getLong("currency.id");
        long excTableId = dataEntity.getLong("exctable.id");
        Date tableRateDate = dataEntity.getDate("exchangeratedate");
        BillExRateManager rateManager = new BillExRateManager();
        String calType = dataEntity.getString("caltype");

        // 获取到实体的属性集合
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap = DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);
        // The grid property names limit which calculated fields `setAdjCalcFieldAfter` writes.
        Set<String> entryPropertySet = apprBillEntryPropertyMap.keySet();

        DetailFlatStructureService detailFlatStructureService = new DetailFlatStructureService();
        List<Long> allAdjApprPersonId = queryAllAdjPersonId((Long) dataEntity.getPkValue());
        for (List<Long> list : ListUtils.partition(allAdjApprPersonId, BATCH_SIZE)) {
            DynamicObject[] adjApprPersonObjs = getAdjApprPersonDataWithOrder((Long)dataEntity.getPkValue(), list);
            // An empty batch returns at once, so the bill save at the end is skipped.
            if (adjApprPersonObjs == null || adjApprPersonObjs.length == 0) {
                return;
            }
            // 重置caltype
            Arrays.asList(adjApprPersonObjs).forEach(personObj -> personObj.getDynamicObjectCollection("entryentity").forEach(entryObj -> entryObj.set("calctype", calType)));
            // Flattened after the calc type is set, so the new type is carried into the flat rows.
            Map<Long, List<DynamicObject>> flatStructFromDb = detailFlatStructureService.convertAdjPersonObjToFlatStructureWithMap(adjApprPersonObjs);

            // 根据计算类型切换需要的调用方法
            if (CalcType.RATIO.getCode().equals(calType) || CalcType.AMOUNT.getCode().equals(calType)) {
                // 比例或者金额按当前汇率重新计算
                for (DynamicObject personObj : adjApprPersonObjs) {
                    DynamicObjectCollection adjPersonEntryList = personObj.getDynamicObjectCollection("entryentity");
                    for (DynamicObject adjPersonEntryDyObj : adjPersonEntryList) {
                        // Works on the person entries directly; the flat rows built above are
                        // expected to reflect these changes before `setAdjCalcFieldAfter` reads
                        // them.
                        CalculateUtils.calcWithCurExchange(tableCurrency, excTableId, tableRateDate, adjPersonEntryDyObj, rateManager);
                    }
                }
                CalculateUtils.setAdjCalcFieldAfter(excTableId, tableRateDate, flatStructFromDb, entryPropertySet);
                AdjPersonPackageHelper.setOverStandardType(flatStructFromDb, attributionType, excTableId, tableRateDate, CalcSceneType.CHANGE_CALTYPE);
            } else {
                // Matching uses each row's salary start date and file version; the field
                // configuration decides which comparison fields count.
                Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = getMatchStdResult(flatStructFromDb, dataEntity.getLong("adjfieldcfg.id"));
                AdjPersonPackageHelper.setGradeAndRankRelationInfo(matchStdResult, flatStructFromDb, attributionType, billModel.getDataEntity(), CalcSceneType.CHANGE_CALTYPE);
                // One standard amount query serves both the standard amount step and the
                // percentage step below.
                List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult = AdjPersonPackageHelper.getStdAmountQueryResult(flatStructFromDb);
                AdjPersonPackageHelper.setStdAmountRelationInfo(flatStructFromDb, salaryStdAmountQueryResult, CalcSceneType.CHANGE_CALTYPE);
                AdjPersonPackageHelper.setFinalAmountRelationInfo(flatStructFromDb, excTableId, tableRateDate, CalcSceneType.CHANGE_CALTYPE);
                AdjPersonPackageHelper.setActualAmountOrRatioWithAmount(flatStructFromDb, attributionType, excTableId, tableRateDate, CalcSceneType.CHANGE_CALTYPE);
                AdjPersonPackageHelper.setSalaryPercentAndSeepRateInfo(flatStructFromDb, salaryStdAmountQueryResult, excTableId, tableRateDate, CalcSceneType.CHANGE_CALTYPE);
                AdjPersonPackageHelper.setOverStandardType(flatStructFromDb, attributionType, excTableId, tableRateDate, CalcSceneType.CHANGE_CALTYPE);
                AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy(matchStdResult, flatStructFromDb, CalcSceneType.CHANGE_CALTYPE);
            }
            // Merges the recalculated flat rows back into the loaded persons before saving the
            // batch.
            DynamicObject[] dynamicObjects = detailFlatStructureService.convertFlatStructureToPersonObj(flatStructFromDb, adjApprPersonObjs);
            adjPersonServiceHelper.save(dynamicObjects);
        }
        adjBillServiceHelper.saveOne(dataEntity);
    }

    /**
     * Recalculates ranges and amounts for every person of a non-DEC bill in batches, optionally
     * switching every entry to `currency`. Rows whose conversion is impossible have their amounts,
     * ranges, grade and rank cleared. Other rows are recomputed: a currency-rate pass, then
     * calculated fields, or for the grade/rank type the standard amount chain. The bill is saved
     * after all batches.
     */
    public static void calcAdjRangeAndAmount(DynamicObject dataEntity, EntityType entityType, Object currency) {
        String attributionType = dataEntity.getString("salaryadjrsn.attributiontype");
        long tableCurrency = dataEntity.getLong("currency.id");
        long excTableId = dataEntity.getLong("exctable.id");
        Date tableRateDate = dataEntity.getDate("exchangeratedate");
        BillExRateManager rateManager = new BillExRateManager();
        DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);

        DetailFlatStructureService detailFlatStructureService = new DetailFlatStructureService();

        List<Long> allAdjApprPersonId = queryAllAdjPersonId((Long) dataEntity.getPkValue());
        for (List<Long> list : ListUtils.partition(allAdjApprPersonId, BATCH_SIZE)) {
            DynamicObject[] adjApprPersonObjs = getAdjApprPersonDataWithOrder((Long)dataEntity.getPkValue(), list);
            // An empty batch ends the method, and the final bill save is skipped.
            if (adjApprPersonObjs == null || adjApprPersonObjs.length == 0) {
                return;
            }
            Arrays.asList(adjApprPersonObjs).forEach(personObj -> personObj.getDynamicObjectCollection("entryentity").forEach(entryObj -> {
                // The currency is replaced before flattening, so every conversion below uses the
                // new currency.
                if (currency != null) {
                    entryObj.set("currency", currency);
                }
            }));
            Map<Long, List<DynamicObject>> flatStructFromDb = detailFlatStructureService.convertAdjPersonObjToFlatStructureWithMap(adjApprPersonObjs);

            // 手动计算薪酬标准金额范围要提前获取
            List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult = AdjPersonPackageHelper.getStdAmountQueryResult(flatStructFromDb);
            // Indexed by union id; when two results share an id, the first is kept.
            Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap = salaryStdAmountQueryResult.stream().collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity(), (key1, key2) -> key1));
            for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
                List<DynamicObject> flatStructDys = mapEntry.getValue();
                for (DynamicObject flatStructDy : flatStructDys) {

                    boolean calculateFlag = isNeedCalculate(excTableId, tableRateDate, rateManager, flatStructDy);
                    if (calculateFlag) {
                        String calcType = flatStructDy.getString("calctype");
                        // The grade/rank type is skipped in this pass because its amounts come
                        // from the standard amount chain in the second pass.
                        if (!CalcType.GRADE_RANK.getCode().equals(calcType)) {
                            CalculateUtils.calcWithCurExchange(tableCurrency, excTableId, tableRateDate, flatStructDy, rateManager);
                        }
                    }
                }
            }
            // Built after the first pass, from the same flat rows, and shared by every row of the
            // second pass.
            Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = CalculateUtils.getSalaryCountAmountMatchResultMap(excTableId, tableRateDate, flatStructFromDb, rateManager);
            for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
                List<DynamicObject> flatStructDys = mapEntry.getValue();
                for (DynamicObject flatStructDy : flatStructDys) {
                    long adjFileId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                    // Rechecked per row with the same inputs as in the first pass, so a row is
                    // skipped or cleared consistently in both passes.
                    boolean calculateFlag = isNeedCalculate(excTableId, tableRateDate, rateManager, flatStructDy);
                    if (calculateFlag) {
                        String calcType = flatStructDy.getString("calctype");
                        if (!CalcType.GRADE_RANK.getCode().equals(calcType)) {
                            CalculateUtils.doSetAdjCalcFieldAfter(excTableId, tableRateDate, rateManager, salaryCountAmountMatchResultMap, adjFileId, flatStructDy);
                        } else {
                            // Without a currency switch the standard amount information is
                            // refreshed from the prefetched results before the final amount is
                            // derived.
                            if (Objects.isNull(currency)) {
                                // 设置薪酬标准
                                AdjPersonPackageHelper.doSetStdAmountRelationInfo(salaryCountQueryResultMap, flatStructDy);
                                AdjPersonPackageHelper.doSetFinalAmountRelationInfo(excTableId, tableRateDate, rateManager, flatStructDy);
                                AdjPersonPackageHelper.doSetActualAmountOrRatio(excTableId, tableRateDate, flatStructDy);
                                AdjPersonPackageHelper.doSetSalaryPercentAndSeepRateInfo(excTableId, tableRateDate, rateManager, salaryCountQueryResultMap, flatStructDy);
                            } else {
                                // 切换币种时重新计算逻辑金额
                                BigDecimal amount = flatStructDy.getBigDecimal("amount");
                                int currencyScale = flatStructDy.getInt("currency.amtprecision");
                                if (!Objects.isNull(amount)) {
                                    BigDecimal exrateValue = flatStructDy.getBigDecimal("exratevalue");
                                    boolean quoteType = flatStructDy.getBoolean("quotetype");
                                    if (exrateValue == null || exrateValue.compareTo(BigDecimal.ZERO) == 0) {
                                        flatStructDy.set("amountlogic", amount);
                                    } else {
                                        if (quoteType) {
                                            BigDecimal logicAmount = amount.multiply(exrateValue).setScale(currencyScale, BigDecimal.ROUND_HALF_UP);
                                            flatStructDy.set("amountlogic", logicAmount);
                                        } else {
                                            BigDecimal logicAmount = amount.divide(exrateValue,currencyScale, BigDecimal.ROUND_HALF_UP);
                                            flatStructDy.set("amountlogic", logicAmount);
                                        }
                                    }
                                } else {
                                    DynamicObject coefficientDyObj = flatStructDy.getDynamicObject("coefficient");
                                    BigDecimal stdAmount = flatStructDy.getBigDecimal("stdamount");
                                    if (!Objects.isNull(stdAmount)) {
                                        BigDecimal coefficientValue = BigDecimal.ONE;
                                        if (!SWCBaseUtils.isEmpty(coefficientDyObj)) {
                                            coefficientValue = coefficientDyObj.getBigDecimal("coefficientvalue");
                                        }
                                        BigDecimal stdMulCoffAmount = coefficientValue.multiply(stdAmount);
                                        flatStructDy.set("amountlogic", stdMulCoffAmount);
                                    }
                                }
                                AdjPersonPackageHelper.doSetFinalAmountRelationInfo(excTableId, tableRateDate, rateManager, flatStructDy);
                                AdjPersonPackageHelper.doSetActualAmountOrRatio(excTableId, tableRateDate, flatStructDy);
                                AdjPersonPackageHelper.doSetSalaryPercentAndSeepRateInfo(excTableId, tableRateDate, rateManager, salaryCountQueryResultMap, flatStructDy);
                            }
                        }
                    } else {
                        // A row that cannot be converted loses its amounts, range, grade and rank,
                        // so no value from another currency stays visible.
                        flatStructDy.set("suggestminamount", null);
                        flatStructDy.set("suggestmaxamount", null);
                        flatStructDy.set("actualamount", null);
                        flatStructDy.set("amount", null);
                        flatStructDy.set("overstandardtype", null);
                        flatStructDy.set("salarypercent", null);
                        flatStructDy.set("salaryseeprate", null);
                        flatStructDy.set("intervalmin", null);
                        flatStructDy.set("intervalmax", null);
                        flatStructDy.set("amountstdrange", null);
                        flatStructDy.set("grade", null);
                        flatStructDy.set("rank", null);
                    }
                }
            }
            // Over-standard type is set last, after every amount on the flat rows is final.
            AdjPersonPackageHelper.setOverStandardType(flatStructFromDb, attributionType, excTableId, tableRateDate, CalcSceneType.DEC_CHANGE_RATIO_OR_CURRENCY);
            List<DynamicObject> adjPersonsFromFlatStruct = Arrays.asList(detailFlatStructureService.convertFlatStructureToPersonObj(flatStructFromDb, adjApprPersonObjs));
            adjPersonServiceHelper.save(adjPersonsFromFlatStruct.toArray(new DynamicObject[0]));
        }
        adjBillServiceHelper.saveOne(dataEntity);
    }

    /**
     * Returns the comparison fields the bill's field configuration shows, as field number →
     * comparison config id. A null or 0 config id, or a config that is not found, gives an empty
     * map.
     */
    public static Map<String, Long> getVisibleContrastAdjFields(Long adjFieldCfgId) {
        if (adjFieldCfgId == null || adjFieldCfgId == 0L) {
            return Collections.emptyMap();
        }
        AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        DynamicObject adjFieldCfgWithPerm = service.getAdjFieldCfgById(adjFieldCfgId);
        if (adjFieldCfgWithPerm == null) {
            return Collections.emptyMap();
        }
        DynamicObjectCollection adjFieldCfgWithPermDetail = adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");
        Map<String, Long> adjDetailFieldToContrastCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        Map<String, Long> contrastAdjFields = Maps.newHashMapWithExpectedSize(adjDetailFieldToContrastCfg.size());
        for (DynamicObject entry : adjFieldCfgWithPermDetail) {
            String propertyName = entry.getString("adjdetailfield.fieldnumber");
            // A `designhidden` value of `"1"` excludes the field; any other value keeps it when it
            // has a comparison mapping.
            boolean designHidden = StringUtils.equals(entry.getString("adjdetailfield.designhidden"), "1");
            Long contrastPropConfId = adjDetailFieldToContrastCfg.get(propertyName);
            if (contrastPropConfId != null && !designHidden) {//对比维度不隐藏
                contrastAdjFields.put(propertyName, contrastPropConfId);
            }
        }
        return contrastAdjFields;
    }

    public static Map<Long, List<Long>> getContrastPropValueFromPage(DynamicObject pageEntryObj, Map<String, Long> contrastAdjFields) {
        if (pageEntryObj != null && !MapUtils.isEmpty(contrastAdjFields)) {
            return Collections.emptyMap();
        }
        return Collections.emptyMap();
    }

    private static List<Long> convertToContrastPropValue(Object val) {
        if (val == null) {
            return null;
        }
        if (val instanceof DynamicObject) {
            return Collections.singletonList(((DynamicObject) val).getLong("id"));
        }
        if (val instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) val).stream()
                    .map(obj -> obj.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
        }
        return null;
    }

    public static Map<Long, List<Long>> getContrastPropValueFromPersonObj(DynamicObject adjPersonObj, Map<String, Long> contrastAdjFields) {
        return Collections.emptyMap();
    }

    /**
     * Fills defaults on flat detail rows from the salary-standard entries that match each row's
     * file version, structure and item: excess control, grade/rank matching flag and match
     * strategy. Empty currency and salary start date are filled from the bill's currency and
     * effective date. A null bill or row map does nothing.
     */
    public static void setDefaultData(DynamicObject adjBillObj, Map<Long, List<DynamicObject>> flatStructFromDb) {
        if (ObjectUtils.isEmpty(adjBillObj) || flatStructFromDb == null) {
            return;
        }
        // 单据币种
        DynamicObject tableCurrency = adjBillObj.getDynamicObject("currency");
        Date effectivedate = adjBillObj.getDate("effectivedate");

        Map<Long, Map<Long, Set<Long>>> paramMap = new HashMap<>(16);
        // 调整档案版本ID对应调整档案ID
        Map<Long, Long> adjFileIdBoId = new HashMap<>(16);
        // 按调整档案版本、薪酬标准版本汇总薪酬结构
        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                // Grouping uses the structure on the adjustment file, while the lookup below uses
                // the row's own `salarystructure`; a row whose two structures differ finds no
                // standard data.
                DynamicObject adjFileDy = flatStructDy.getDynamicObject("adjfile");
                // 薪资档案ID
                Long adjFileId = adjFileDy.getLong("id");
                // 薪酬结构
                Long salayStrucId = adjFileDy.getLong("salaystructure.id");
                long stdScmVId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "stdscmvent");
                long adjFileVId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                // 拼凑数据
                Map<Long, Set<Long>> idStcIdMap = paramMap.computeIfAbsent(adjFileVId, value -> Maps.newHashMap());
                Set<Long> salayStrucIdSet = idStcIdMap.computeIfAbsent(stdScmVId, value -> Sets.newHashSet());
                salayStrucIdSet.add(salayStrucId);
                // 调整档案版本ID与调整档案ID关系
                adjFileIdBoId.put(adjFileVId, adjFileId);
            }
        }
        // 查询薪酬标准分录数据
        List<AddFileReturnData> addFileReturnDataList = getStdScmEntryDataByAdjFileData(paramMap,adjFileIdBoId);

        // 按调整档案版本ID+薪酬结构+标准项目分组
        Map<String, AddFileReturnData> fileDataMap = addFileReturnDataList.stream().collect(
                Collectors.toMap(item -> item.getAdjFileVId() + "_" + item.getSalayStructureId() + "_" + item.getStandardItemId(),
                        Function.identity(),(key1,key2)->key1));

        for (Map.Entry<Long, List<DynamicObject>> mapEntry : flatStructFromDb.entrySet()) {
            List<DynamicObject> flatStructDys = mapEntry.getValue();
            for (DynamicObject flatStructDy : flatStructDys) {
                long salayStrucId = flatStructDy.getLong("salarystructure.id");
                long itemId = flatStructDy.getLong("standarditem.id");
                long adjFileVId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfilevent");
                // 根据调整档案版本id+薪酬结构+标准项目获取薪酬标准信息
                AddFileReturnData addFileReturnData = fileDataMap.get(adjFileVId + "_" + salayStrucId + "_" + itemId);
                // Rows with no matching standard entry keep their existing control and strategy
                // values.
                if (addFileReturnData != null) {
                    flatStructDy.set("excesscontrol", addFileReturnData.getExcessControl());
                    flatStructDy.set("ismatchgraderank", addFileReturnData.getisMatchGradeRank());
                    flatStructDy.set("matchstrategy", addFileReturnData.getMatchStrategy());
                }

                // Only empty values are defaulted, so a currency or start date already set on a
                // row is kept.
                if (ObjectUtils.isEmpty(flatStructDy.get("currency"))) {
                    flatStructDy.set("currency", tableCurrency);
                }

                if (ObjectUtils.isEmpty(flatStructDy.get("salbsed"))) {
                    flatStructDy.set("salbsed", effectivedate);
                }
            }
        }
    }

}
