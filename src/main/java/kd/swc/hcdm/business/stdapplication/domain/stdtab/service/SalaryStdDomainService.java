/*
 * Provides the domain operations on salary standard tables: reading a table version, revising its
 * cell values, querying amounts and salary counts, locating an amount or salary count within the
 * grade and rank grid, judging whether a value is over standard, and encoding each item's cells
 * into a compact JSON string and back. Table objects come from the injected SalaryStdTabService
 * and are turned into SalaryStandardEntryData by EntityConverter; the grade, rank and data helpers
 * then group, sort and filter the cells. The three injected services are the only shared state and
 * must be set through the setters before any query method runs. Revision runs in a fixed order:
 * validate and derive values, copy them into the table's cells, re-encode each item's string, then
 * save the version row and its linked row together.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankSeqMapEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.MatchBaseParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.matchprop.SalaryStdMatchManager;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.SalaryStdScmService;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description: 薪酬标准域服务
 */
@HrDomainEntity
public class SalaryStdDomainService {

    /**
     * Instance logger used by the matching and timing code; the static logger below points at the
     * same class and is used by the revision and amount queries.
     */
    private final Log                 log = LogFactory.getLog(SalaryStdDomainService.class);
    /**
     * Supplies table objects, item entries, version rows and the save target; it stays null until
     * setSalaryStdTabService is called, and nearly every public method dereferences it.
     */
    private SalaryStdTabService       salaryStdTabService;
    /**
     * Resolves coefficient version ids to coefficient values for the matching, amount and
     * over-standard queries.
     */
    private CoefficientService        coefficientService;
    /**
     * Used only by the two salary scheme version lookups near the end of the class.
     */
    private SalaryStdScmService       salaryStdScmService;
    /**
     * Resource domain passed to ResManager.loadKDString so each revision error message is looked
     * up in this module's resources.
     */
    private static final String       SWC_HCDM_BUSINESS = "swc-hcdm-business";
    private static final Log          logger            = LogFactory.getLog(SalaryStdDomainService.class);
    /**
     * PASS_DATA and FAIL_DATA are the two keys of the map built by checkMustField and read back by
     * checkParamList; both keys are always present.
     */
    private static final String       PASS_DATA         = "passData";
    private static final String       FAIL_DATA         = "failData";

    public SalaryStdTabService getSalaryStdTabService() {
        return salaryStdTabService;
    }

    /**
     * Setter injection; the domain entity container or a test must call this before
     * getStdTableVersionInfo, revisionStdTableData or any matching method.
     */
    public void setSalaryStdTabService(SalaryStdTabService salaryStdTabService) {
        this.salaryStdTabService = salaryStdTabService;
    }

    public CoefficientService getCoefficientService() {
        return coefficientService;
    }

    public void setCoefficientService(CoefficientService coefficientService) {
        this.coefficientService = coefficientService;
    }

    public SalaryStdScmService getSalaryStdScmService() {
        return salaryStdScmService;
    }

    public void setSalaryStdScmService(SalaryStdScmService salaryStdScmService) {
        this.salaryStdScmService = salaryStdScmService;
    }

    /**
     * 根据标准表版本ID，获取标准表信息
     *
     * @param stdTableVId 标准表版本ID
     * @return 标准表信息实体数据 SalaryStandardEntryData
     */
    public SalaryStandardEntryData getStdTableVersionInfo(Long stdTableVId) {
        // Returns null rather than throwing for a missing or zero id, so callers must null-check
        // the result; the reason only goes to the error log.
        if (stdTableVId == null || stdTableVId == 0) {
            logger.error("stdTableVId is null or 0 , please input correct stdTableVId.");
            return null;
        }
        // 查询数据库获取标准表版本对象
        Set<Long> stdTableVIds = new HashSet<>(1);
        // queryStdObj is a batch API keyed by id, so the single id is wrapped in a one-element set
        // and read back from the map by the same id.
        stdTableVIds.add(stdTableVId);
        Map<Long, DynamicObject> stdTableDyMap = salaryStdTabService.queryStdObj(stdTableVIds);
        // Treats a null map and a map without this id the same way, since queryStdObj may return
        // rows only for ids that exist.
        if (stdTableDyMap == null || stdTableDyMap.get(stdTableVId) == null) {
            logger.error("stdTableVId of data is not exist, please input correct stdTableVId.");
            return null;
        }

        // The loaded object is converted to SalaryStandardEntryData and then asked to build its
        // per-item amount strings from an empty seed map, so the returned entity carries both the
        // cell list and the encoded strings.
        DynamicObject stdTableDy = stdTableDyMap.get(stdTableVId);
        // 实体化标准表版本对象
        SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(stdTableDy, false);

        // 构造标准表金额字符串相关信息
        salaryStandardEntryData.buildStdDataStrs(new HashMap<>(16));
        return salaryStandardEntryData;
    }

    /**
     * 修订标准表数据，修订后的数据保存到标准表
     *
     * @param stdTableDataList 要修订的标准表数据列表
     * @return 修订结果，包含是否成功、消息以及涉及的标准表ID
     */
    public Map<String, Object> revisionStdTableData(List<SalaryStdDataEntity> stdTableDataList) {
        // 校验传入的请求参数
        StdTableDataRevisionCheckResult checkResult = checkStdDataParam(stdTableDataList);

        // assembleResult always stores a Boolean under "success", so the cast is safe for every
        // path out of checkStdDataParam; on failure that same map, with its message and ids, is
        // returned to the caller unchanged and nothing is saved.
        boolean isCheckSuccess = (Boolean) checkResult.result.get("success");
        if (!isCheckSuccess) {
            return checkResult.result;
        }

        // 按gradeIdentity、itemIdentity、rankIdentity分组，key为gradeIdentity,value的key为itemIdentity，value的value的key为rankIdentity
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> gradeItemRankMap =
            SalaryStdDataHelper.groupByGradeItemRank(stdTableDataList);
        // This is the table's own cell list after fillStdTableData has appended the input cells
        // that did not exist yet, so the loop below only has to overwrite the values of cells that
        // were already in the table.
        List<SalaryStdDataEntity> stdDataEntities = checkResult.stdTableEntryData.getStdDataEntities();
        // Each existing cell is looked up in the input by grade identity, then item identity, then
        // rank identity; a miss at any level leaves the cell untouched. For example, input (grade
        // 7, item 3, rank 2) with min 1200 replaces min, max, middle and salary count only on the
        // cell with those three identities.
        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
            Long itemIdentity = stdDataEntity.getItemIdentity();
            Long gradeIdentity = stdDataEntity.getGradeIdentity();
            Long rankIdentity = stdDataEntity.getRankIdentity();
            Map<Long, Map<Long, SalaryStdDataEntity>> itemRankMap = gradeItemRankMap.get(gradeIdentity);
            if (itemRankMap == null) {
                continue;
            }
            Map<Long, SalaryStdDataEntity> rankMap = itemRankMap.get(itemIdentity);
            if (rankMap == null) {
                continue;
            }
            SalaryStdDataEntity updateData = rankMap.get(rankIdentity);
            if (updateData == null) {
                continue;
            }

            // Only the four value fields are copied; the cell's ids and identities stay as loaded,
            // which keeps the cell tied to its row in the table.
            stdDataEntity.setMin(updateData.getMin());
            stdDataEntity.setMax(updateData.getMax());
            stdDataEntity.setMiddle(updateData.getMiddle());
            stdDataEntity.setSalaryCount(updateData.getSalaryCount());
        }

        // 获取等级职级序号映射 格式：{"grade":{薪等identity:序号},"rank":{薪档identity:序号}}
        String gradeRankSeqMapStr = checkResult.stdTableDy.getString("graderankseqmap");
        // The stored grade/rank sequence map turns identities into the small sequence numbers used
        // as keys in the encoded strings; if it is missing or has no grade or rank part,
        // getItemLevelStdDataStr returns an empty map and no row's stddata is changed, although
        // the save below still runs.
        Map<String, Map<Long, Integer>> gradeRankSeqMap = parseGradeRankSeqMap(gradeRankSeqMapStr);
        // 构造新的金额字符串数据
        Map<Long, String> itemLevelStdDataStr = getItemLevelStdDataStr(stdDataEntities, gradeRankSeqMap);

        // 获取标准表版本实体数据列表
        DynamicObjectCollection stdTableDataColl = checkResult.stdTableDy.getDynamicObjectCollection("salarystddata_a");
        // Each salarystddata_a row is keyed by item identity and holds the whole item's encoded
        // grid, so a row is replaced with the freshly encoded string of all its cells; rows whose
        // item has no cells in the list keep their old string.
        for (DynamicObject stdTableDataEntry : stdTableDataColl) {
            long itemIdentity = stdTableDataEntry.getLong("salarystditemid_a");
            if (itemLevelStdDataStr.containsKey(itemIdentity)) {
                stdTableDataEntry.set("stddata", itemLevelStdDataStr.get(itemIdentity));
            }
        }
        // Holds the primary object and, when it was loaded, the linked object found through boid
        // or sourcevid, so both are written in one save call.
        List<DynamicObject> toSaveStdTableDyList = new ArrayList<>(2);
        toSaveStdTableDyList.add(checkResult.stdTableDy);
        // 同步修改另一个ID（boid或版本ID）对应的标准表对象
        DynamicObject stdTableOtherDy = checkResult.stdTableDyMap.get(checkResult.stdTableOtherId);
        // The linked object can be absent from the map (for example when its id did not load), in
        // which case only the primary object is saved.
        if (stdTableOtherDy != null) {
            // Applies the same per-item strings to the linked object's data rows so the version
            // row and its boid row hold identical grids after the save.
            DynamicObjectCollection stdTableDataColl2 = stdTableOtherDy.getDynamicObjectCollection("salarystddata_a");
            for (DynamicObject stdTableDataEntry : stdTableDataColl2) {
                long itemIdentity = stdTableDataEntry.getLong("salarystditemid_a");
                if (itemLevelStdDataStr.containsKey(itemIdentity)) {
                    stdTableDataEntry.set("stddata", itemLevelStdDataStr.get(itemIdentity));
                }
            }
            toSaveStdTableDyList.add(stdTableOtherDy);
        }
        // 保存
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        // Both objects are saved through a single helper bound to the hcdm_salarystandard entity.
        helper.save(toSaveStdTableDyList.toArray(new DynamicObject[0]));
        // By now stdTableIds holds the requested id plus the linked id added during validation, so
        // a successful result reports both.
        return assembleResult(new ArrayList<>(checkResult.stdTableIds), true, null);
    }

    /**
     * 标准表数据修订结果对象
     */
    private static class StdTableDataRevisionCheckResult {
        /**
         * 标准表ID
         */
        public final Set<Long>            stdTableIds;
        /**
         * 标准表ID对应的另一个ID，如果传入的是版本ID，对应的就是boid。如果传入的是boid，其对应的就是sourcevid
         */
        public final long                 stdTableOtherId;
        /**
         * 标准表ID和另一个ID对应的对象的Map
         */
        public final Map<Long, DynamicObject>         stdTableDyMap;
        /**
         * 标准表ID对应的标准表对象
         */
        public final DynamicObject                    stdTableDy;
        /**
         * 标准表实体数据
         */
        public final SalaryStandardEntryData          stdTableEntryData;
        /**
         * 结果
         */
        public final Map<String, Object> result;

        /**
         * Bundles the validation outcome; on an early failure only result is guaranteed meaningful
         * and stdTableDy and stdTableEntryData may be null, so callers must test result's
         * "success" flag before touching the other fields, as revisionStdTableData does.
         */
        public StdTableDataRevisionCheckResult(Set<Long> stdTableIds, long stdTableOtherId,
            Map<Long, DynamicObject> stdTableDyMap, DynamicObject stdTableDy,
                                               SalaryStandardEntryData stdTableEntryData,
                                               Map<String, Object> result) {
            this.stdTableIds = stdTableIds;
            this.stdTableOtherId = stdTableOtherId;
            this.stdTableDyMap = stdTableDyMap;
            this.stdTableDy = stdTableDy;
            this.stdTableEntryData = stdTableEntryData;
            this.result = result;
        }
    }

    /**
     * 校验标准表数据
     *
     * @param stdTableDataList 要校验的薪酬标准_数据实体列表
     * @return StdTableDataRevisionCheckResult
     */
    private StdTableDataRevisionCheckResult checkStdDataParam(List<SalaryStdDataEntity> stdTableDataList) {
        // 校验请求参数
        if (stdTableDataList == null || stdTableDataList.isEmpty()) {
            // An empty or null list fails at once; stdTableIds is null in both the result map and
            // the returned holder.
            Map<String, Object> result = assembleResult(null, false,
                    ResManager.loadKDString("参数不能为空，请传入标准表数据。", "SalaryStdDomainService_0", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(null, 0L, new HashMap<>(0),
                null, null, result);
        }
        // Collects the distinct table ids named by the input cells; the check below requires
        // exactly one.
        Set<Long> stdTableIds = new HashSet<>(16);
        // 取出要修订的标准表IDs
        for (SalaryStdDataEntity salaryStdDataEntity : stdTableDataList) {
            Long stdTableId = salaryStdDataEntity.getSalaryStandardId();
            // A null or zero table id on any cell fails the whole request; the ids gathered so far
            // are kept in the holder but not in the result map.
            if (stdTableId == null || stdTableId == 0) {
                Map<String, Object> result = assembleResult(null, false,
                    ResManager.loadKDString("标准表ID不能为空，请检查传入的标准表数据。",
                        "SalaryStdDomainService_1", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds, 0L,
                    new HashMap<>(0), null, null, result);
            }
            stdTableIds.add(stdTableId);
        }

        // Revision is limited to one table per call, because the linked-id lookup, the save and
        // the re-encoding all work on a single table object.
        if (stdTableIds.size() > 1) {
            Map<String, Object> result = assembleResult(null, false,
                    ResManager
                        .loadKDString("不支持跨标准表修订数据，请检查标准表数据中的标准表ID，当前标准表数据中的所有标准表ID要保持一致。",
                            "SalaryStdDomainService_2", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds, 0L,
                new HashMap<>(0), null, null, result);
        }
        // Safe to take element 0: the set is non-empty (the list was non-empty and every id was
        // added) and has exactly one entry after the check above.
        Long stdTableId = new ArrayList<>(stdTableIds).get(0);
        // 查询标准表ID对应的boid和sourcevid
        DynamicObject[] stdTableDys = salaryStdTabService.queryById(stdTableId, "id, boid, sourcevid");
        if (stdTableDys == null || stdTableDys.length == 0) {
            Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false,
                ResManager.loadKDString("标准表ID对应的数据不存在，请检查标准表数据中的标准表ID。",
                    "SalaryStdDomainService_3", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds, 0L,
                new HashMap<>(0), null, null, result);
        }

        // boid is read from the first returned row; queryById is expected to return at most one
        // row for one id.
        long stdTableBoId = stdTableDys[0].getLong("boid");
        // 如果ID和boid相等，那么说明传入的标准表ID是boid, 另一个ID取sourcevid；否则传入的标准表ID是一个版本ID，另一个ID取boid
        long stdTableOtherId;
        // If the id equals its own boid the caller passed the boid and the linked id is sourcevid;
        // otherwise it is a version id and the linked id is boid. For example, id 1001 with boid
        // 900 gives linked id 900, while id 900 with boid 900 gives its sourcevid.
        if (stdTableId.equals(stdTableBoId)) {
            stdTableOtherId = stdTableDys[0].getLong("sourcevid");
            stdTableIds.add(stdTableOtherId);
        } else {
            stdTableOtherId = stdTableBoId;
            stdTableIds.add(stdTableOtherId);
        }
        // 查询标准表ID对应的数据库数据
        Map<Long, DynamicObject> stdTableDyMap = salaryStdTabService.queryStdObj(stdTableIds);
        // The linked id has been added to stdTableIds, so this load fetches both objects; an empty
        // result means neither exists.
        if (stdTableDyMap == null || stdTableDyMap.isEmpty()) {
            Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false,
                ResManager.loadKDString("标准表ID对应的数据不存在，请检查标准表数据中的标准表ID。",
                    "SalaryStdDomainService_3", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId, stdTableDyMap,
                null, null, result);
        }
        // 取出主版本数据库对象
        DynamicObject stdTableDy = stdTableDyMap.get(stdTableId);
        // The linked object may load while the requested one does not, so the requested id is
        // checked on its own.
        if (stdTableDy == null) {
            Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false,
                    ResManager.loadKDString("标准表ID对应的数据不存在，请检查标准表数据中的标准表ID。",
                            "SalaryStdDomainService_3", SWC_HCDM_BUSINESS));
            return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId, stdTableDyMap,
                    null, null, result);
        }

        // 提取标准表实体数据
        Set<Long> itemIdentitySet = new HashSet<>(16);
        Set<Long> gradeIdentitySet = new HashSet<>(16);
        Set<Long> rankIdentitySet = new HashSet<>(16);
        // The single-argument converter is used here, unlike the two-argument calls elsewhere, and
        // its item, grade and rank lists define which identities the input may reference.
        SalaryStandardEntryData stdTableEntryData = EntityConverter.fetchEntityFromModel(stdTableDy);
        List<SalaryStdItemEntity> itemEntities = stdTableEntryData.getItemEntities();
        List<SalaryGradeEntity> gradeEntities = stdTableEntryData.getGradeEntities();
        List<SalaryRankEntity> rankEntities = stdTableEntryData.getRankEntities();
        // A null item, grade or rank list leaves its identity set empty, so every input cell then
        // fails the matching check below.
        if (itemEntities != null) {
            List<Long> itemIdentityList = SalaryStdItemHelper.getAllItemIdentities(itemEntities);
            itemIdentitySet.addAll(itemIdentityList);
        }
        if (gradeEntities != null) {
            List<Long> gradeIdentityList =
                    gradeEntities.stream().map(SalaryGradeEntity::getGradeIdentity).collect(Collectors.toList());
            gradeIdentitySet.addAll(gradeIdentityList);
        }
        if (rankEntities != null) {
            List<Long> rankIdentityList =
                    rankEntities.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toList());
            rankIdentitySet.addAll(rankIdentityList);
        }

        // 遍历要修订的标准表数据，校验itemIdentity，gradeIdentity, rankIdentity是否真实存在
        for (SalaryStdDataEntity stdTableDataEntity : stdTableDataList) {
            // Cells are checked in input order and the first bad one ends validation; item
            // identity is checked before grade and grade before rank, which decides which message
            // the caller gets when several are wrong.
            if (!itemIdentitySet.contains(stdTableDataEntity.getItemIdentity())) {
                Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false,
                    ResManager.loadKDString("标准表数据中的项目ID不存在于标准表中，请检查标准表数据中的项目ID。",
                        "SalaryStdDomainService_4", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId,
                    stdTableDyMap, stdTableDy, stdTableEntryData, result);
            }
            if (!gradeIdentitySet.contains(stdTableDataEntity.getGradeIdentity())) {
                Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false,
                    ResManager.loadKDString("标准表数据中的薪等ID不存在于标准表中，请检查标准表数据中的薪等ID。",
                        "SalaryStdDomainService_5", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId,
                    stdTableDyMap, stdTableDy, stdTableEntryData, result);
            }
            if (!rankIdentitySet.contains(stdTableDataEntity.getRankIdentity())) {
                Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false,
                    ResManager.loadKDString("标准表数据中的薪档ID不存在于标准表中，请检查标准表数据中的薪档ID。",
                        "SalaryStdDomainService_6", SWC_HCDM_BUSINESS));
                return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId,
                    stdTableDyMap, stdTableDy, stdTableEntryData, result);
            }
        }

        SalaryStandardBaseEntity stdBaseEntity = stdTableEntryData.getStdBaseEntity();
        SalaryStandardTypeEnum stdType = stdBaseEntity.getType();
        // 如果是薪酬点且启用薪点数，那么要校验薪点是否合法
        if (SalaryStandardTypeEnum.SALARYCOUNT.equals(stdType) && stdBaseEntity.getIsUseSalaryCount() == 1) {
            // Only salary-count tables with the salary-count flag equal to 1 are checked; the
            // amount per point comes from the table's base entity.
            BigDecimal salaryCountAmount = stdBaseEntity.getSalaryCountAmount();
            // Amount precision falls back to 2 decimal places when the table has no currency
            // entity.
            int amountScale = stdBaseEntity.getCurrencyEntity() == null ? 2
                : stdBaseEntity.getCurrencyEntity().getAmtPrecision();
            // Three cases per cell: with count, amount per point and min all present the min must
            // equal the computed amount; with min but no count the count is derived and written
            // back; with count but no min the min is computed and written back. When neither count
            // nor min is given nothing is checked or filled.
            for (SalaryStdDataEntity stdTableDataEntity : stdTableDataList) {
                BigDecimal salaryCount = stdTableDataEntity.getSalaryCount();
                BigDecimal min = stdTableDataEntity.getMin();
                // 如果薪点数和要修订的金额都不为空，那么要校验修订的金额是否等于薪点数*薪点
                if (salaryCountAmount != null && salaryCount != null && min != null) {
                    BigDecimal tmpMin =
                        SalaryStdCalculateHelper.doCalcValueBySalaryCount(salaryCount, salaryCountAmount, amountScale);
                    // compareTo ignores scale, so a supplied 1000 matches a computed 1000.00; only
                    // a numeric difference fails.
                    if (tmpMin.compareTo(min) != 0) {
                        Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), false,
                            ResManager.loadKDString("标准表数据中的薪点数和金额值不对应，金额值=薪点数*薪点，请检查标准表数据。",
                                "SalaryStdDomainService_7", SWC_HCDM_BUSINESS));
                        return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId,
                            stdTableDyMap, stdTableDy, stdTableEntryData, result);
                    }
                }
                // 如果薪点数为空，那么根据金额值和薪点计算薪点数，并回填到标准表数据中
                if (salaryCountAmount != null && min != null && salaryCount == null) {
                    // The derived count is written into the caller's input object, so the later
                    // copy into the table carries it; the local is updated too, but the next
                    // branch still sees a non-null min and does not run.
                    salaryCount = SalaryStdCalculateHelper.doCalcSalaryCountByAmount(min, salaryCountAmount);
                    stdTableDataEntity.setSalaryCount(salaryCount);
                }
                // 如果标准表金额值为空，那么根据薪点数和薪点计算金额值，并回填到标准表数据中
                if (salaryCountAmount != null && salaryCount != null && min == null) {
                    // The computed amount uses the table's precision and is written back into the
                    // input object for the same reason.
                    BigDecimal tmpMin =
                        SalaryStdCalculateHelper.doCalcValueBySalaryCount(salaryCount, salaryCountAmount, amountScale);
                    stdTableDataEntity.setMin(tmpMin);
                }
            }
        }
        // 重新构造标准表实体数据，再生成金额字符串
        fillStdTableData(stdTableDataList, stdTableEntryData);
        // fillStdTableData runs only after every check passes and after counts and mins have been
        // derived, so appended cells already hold the derived values; the success map lists the
        // requested and linked ids.
        Map<String, Object> result = assembleResult(new ArrayList<>(stdTableIds), true, null);
        return new StdTableDataRevisionCheckResult(stdTableIds, stdTableOtherId,
            stdTableDyMap, stdTableDy, stdTableEntryData, result);
    }

    /**
     * 填充标准表实体数据
     *
     * @param stdTableDataList 要修订的标准表数据列表
     * @param stdTableEntryData 标准表实体数据
     */
    private void fillStdTableData(List<SalaryStdDataEntity> stdTableDataList, SalaryStandardEntryData stdTableEntryData) {
        // Works on the list returned by getStdDataEntities; revisionStdTableData reads that list
        // again afterwards and expects the appended cells to be in it.
        List<SalaryStdDataEntity> stdDataEntities = stdTableEntryData.getStdDataEntities();
        // When the table has no cells yet, the input becomes the table's data through buildStdData
        // and nothing is merged.
        if (stdDataEntities == null || stdDataEntities.isEmpty()) {
            stdTableEntryData.buildStdData(stdTableDataList);
            return;
        }

        // 按gradeIdentity、itemIdentity、rankIdentity分组，key为gradeIdentity,value的key为itemIdentity，value的value的key为rankIdentity
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> gradeItemRankMap =
                SalaryStdDataHelper.groupByGradeItemRank(stdDataEntities);
        // 标准表中不存在的数据追加到标准表数据中
        for (SalaryStdDataEntity stdTableData : stdTableDataList) {
            Long itemIdentity = stdTableData.getItemIdentity();
            Long gradeIdentity = stdTableData.getGradeIdentity();
            Long rankIdentity = stdTableData.getRankIdentity();
            Map<Long, Map<Long, SalaryStdDataEntity>> itemRankMap = gradeItemRankMap.get(gradeIdentity);
            if (itemRankMap == null) {
                stdDataEntities.add(stdTableData);
                continue;
            }
            Map<Long, SalaryStdDataEntity> rankMap = itemRankMap.get(itemIdentity);
            if (rankMap == null) {
                stdDataEntities.add(stdTableData);
                continue;
            }
            SalaryStdDataEntity updateData = rankMap.get(rankIdentity);
            if (updateData == null) {
                stdDataEntities.add(stdTableData);
            }
        }
    }

    /**
     * 封装返回结果
     *
     * @param stdTableIds 标准表ID
     * @param isSuccess   是否成功
     * @param message     消息
     * @return 结果
     */
    private Map<String, Object> assembleResult(List<Long> stdTableIds, boolean isSuccess, String message) {
        // Always writes all three keys; message is null on success and stdTableIds may be null for
        // failures found before any id was collected.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("success", isSuccess);
        resultMap.put("message", message);
        resultMap.put("stdTableIds", stdTableIds);
        return resultMap;
    }

    /**
     * 获取薪酬标准的金额
     * 参数不允许重复
     *
     * @param salaryStdAmountParams 查询参数
     * @param isThrowException 发生错误是否抛出异常  (true: 抛出异常；false: 打印日志跳过)
     * @return Map key 为原请求参数  值为查询结果
     */
    @Deprecated
    public Map<StdAmountQueryParam, StdAmountQueryResult> getSalaryStdAmount(
            List<StdAmountQueryParam> salaryStdAmountParams, boolean isThrowException) {
        // Results are keyed by the request objects themselves, so StdAmountQueryParam equality
        // decides what counts as a duplicate.
        HashMap<StdAmountQueryParam, StdAmountQueryResult> resultMap = Maps.newHashMapWithExpectedSize(salaryStdAmountParams.size());
        // 按tabId分组，减少查询次数
        Map<Long, List<StdAmountQueryParam>> paramMap =
                salaryStdAmountParams.stream().collect(Collectors.groupingBy(StdAmountQueryParam::getStdTabId));
        // Tables are loaded once per distinct tab id; a tab id that does not load, or is not
        // positive, produces no entry for any of its params.
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(paramMap.keySet());
        for (Map.Entry<Long, List<StdAmountQueryParam>> entry : paramMap.entrySet()) {
            Long tabId = entry.getKey();
            List<StdAmountQueryParam> paramOfTab = entry.getValue();
            DynamicObject tabObj = stdMap.get(tabId);
            if (tabId > 0 && tabObj != null) {
                // Item lookup goes by salary item id and grade lookup by grade id, while cells are
                // grouped by grade identity then item identity.
                SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
                Map<Long, SalaryStdItemEntity> itemMap =
                        SalaryStdItemHelper.groupBySalaryItemId(standardEntryData.getItemEntities());
                Map<Long, SalaryGradeEntity> gradeIdMap =
                        GradeRankHelper.groupByGradeId(standardEntryData.getGradeEntities());

                // Only standard ranks are kept, and cells are narrowed to those ranks before
                // grouping, so the interval and amount below never come from other ranks.
                List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(standardEntryData.getRankEntities());
                Map<Long, SalaryRankEntity> rankIdMap = GradeRankHelper.groupByRankId(standardRanks);
                List<SalaryStdDataEntity> standardStdDataList = SalaryStdDataHelper.getByRankIds(GradeRankHelper.getRankIdSet(standardRanks), standardEntryData.getStdDataEntities());
                Map<Long, SalaryRankEntity> rankIdentityMap = GradeRankHelper.groupByRankIdentity(standardRanks);
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemDataMap = SalaryStdDataHelper.groupByGradeItem(standardStdDataList);

                for (StdAmountQueryParam stdAmountQueryParam : paramOfTab) {
                    StdAmountQueryResult queryResult = new StdAmountQueryResult();
                    // The result is placed in the map before any checks; Map.put returns the
                    // earlier value, so a non-null return means an equal param was already handled
                    // in this table group.
                    Object oldResult = resultMap.put(stdAmountQueryParam, queryResult);
                    if (oldResult != null) {
                        if (isThrowException) {
                            throw new KDBizException("duplicate key ,type is StdAmountQueryParam");
                        } else {
                            logger.warn("duplicate key ,type is StdAmountQueryParam, stdId = {}", stdAmountQueryParam.getStdTabId());
                            continue;
                        }
                    }

                    // Currency and unit are set before the item, grade and data checks, so a param
                    // skipped below still maps to a result holding only these two values.
                    queryResult.setCurrency(standardEntryData.getStdBaseEntity().getCurrencyId());
                    queryResult.setUnit(standardEntryData.getStdBaseEntity().getMonetaryUnit());

                    SalaryStdItemEntity salaryStdItemEntity = itemMap.get(stdAmountQueryParam.getItemId());
                    if (salaryStdItemEntity == null) {
                        if (isThrowException) {
                            throw new KDBizException("itemId not exist in table");
                        } else {
                            logger.warn("itemId not exist in table, stdId = {}, itemId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getItemId());
                            continue;
                        }
                    }

                    SalaryGradeEntity gradeEntity = gradeIdMap.get(stdAmountQueryParam.getGradeId());
                    if (gradeEntity == null) {
                        if (isThrowException) {
                            throw new KDBizException("gradeId not exist in table");
                        } else {
                            logger.warn("gradeId not exist in table, stdId = {}, gradeId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getGradeId());
                            continue;
                        }
                    }

                    Map<Long, List<SalaryStdDataEntity>> stdDataOfGrade = gradeItemDataMap.get(gradeEntity.getGradeIdentity());
                    if (MapUtils.isEmpty(stdDataOfGrade)) {
                        if (isThrowException) {
                            throw new KDBizException("current grade not set amount");
                        } else {
                            logger.warn("current grade not set amount, stdId = {}, gradeId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getGradeId());
                            continue;
                        }
                    }

                    List<SalaryStdDataEntity> stdDataEntities = stdDataOfGrade.get(salaryStdItemEntity.getItemIdentity());
                    if (CollectionUtils.isEmpty(stdDataEntities)) {
                        if (isThrowException) {
                            throw new KDBizException("current item not set amount");
                        } else {
                            logger.warn("current item not set amount, stdId = {}, itemId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getItemId());
                            continue;
                        }
                    }
                    // After sorting by rank index the first and last cells bound the grade. For
                    // ranks 1 to 3 with mins 100, 120 and 140 the interval is 100 to 140; the
                    // upper bound is the min column of the highest rank.
                    SalaryStdDataHelper.sortByRankIndex(stdDataEntities, rankIdentityMap);
                    SalaryStdDataEntity minData = stdDataEntities.get(0);
                    SalaryStdDataEntity maxData = stdDataEntities.get(stdDataEntities.size() - 1);

                    queryResult.setIntervalMin(minData.getMin());
                    queryResult.setIntervalMax(maxData.getMin());

                    // 当rankId参数大于0时，取参数值找出对应金额
                    if (stdAmountQueryParam.getRankId() > 0) {
                        SalaryRankEntity rankEntity = rankIdMap.get(stdAmountQueryParam.getRankId());
                        if (rankEntity == null) {
                            if (isThrowException) {
                                throw new KDBizException("rankId not exist in table");
                            } else {
                                logger.warn("rankId not exist in table, stdId = {}, rankId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getRankId());
                                continue;
                            }
                        }

                        BigDecimal amount = null;
                        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
                            if (stdDataEntity.getRankIdentity().equals(rankEntity.getRankIdentity())) {
                                amount = stdDataEntity.getMin();
                                break;
                            }
                        }

                        queryResult.setAmount(amount);
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * 获取薪酬项目是否启用薪档标志
     *
     * @param stdItemMap  Map Long 为标准表ID Long列表为项目ID集合
     * @return Map Long 为标准表ID，值的key为项目ID，Boolean 为标准表项目是否启用薪档标志
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) {
        // Builds table id to (salary item id to uses-rank flag) from the item entries loaded for
        // all requested tables in one query.
        HashMap<Long, Map<Long, Boolean>> resultMap = Maps.newHashMapWithExpectedSize(stdItemMap.size());
        Map<Long, List<SalaryStdItemEntity>> stdItemObjMap =
                salaryStdTabService.queryStdItemEntry(stdItemMap.keySet());
        for (Map.Entry<Long, List<Long>> entry : stdItemMap.entrySet()) {
            Long tabId = entry.getKey();
            // Non-positive table ids are skipped and get no entry in the result at all.
            if (tabId <= 0) {
                continue;
            }
            // Long为项目ID,Boolean标识是否启用薪档
            Map<Long, Boolean> itemFlagMap = resultMap.computeIfAbsent(tabId, key -> Maps.newHashMap());
            List<Long> itemIds = entry.getValue();
            List<SalaryStdItemEntity> itemEntryRows = stdItemObjMap.get(tabId);
            // Each requested item is found by a linear scan of the table's item entries, and the
            // first entry with that salary item id wins; items with no entry get no flag, so
            // callers reading the flag must allow for a missing key.
            for (Long itemId : itemIds) {
                SalaryStdItemEntity itemRow = null;
                for (SalaryStdItemEntity itemEntryRow : itemEntryRows) {
                    long entryItemId = itemEntryRow.getSalaryItemId();
                    if (itemId.equals(entryItemId)) {
                        itemRow = itemEntryRow;
                        break;
                    }
                }
                if (itemRow != null) {
                    // Any positive value of the item's rank-use field counts as using ranks.
                    itemFlagMap.put(itemId, itemRow.getItemIsUseSalaryRank() > 0);
                }
            }
        }
        return resultMap;
    }

    /**
     * 查询金额在标准表中所处的薪等薪档范围
     * 如果项目在同一标准表中重复出现，使用第一个项目
     * 如果传入的项目ID不存在于对应标准表中，抛出异常
     *
     * @param paramList  标准表范围查询参数
     * @return Map key为参数的unionKey，value为范围查询结果
     */
    @Deprecated
    public Map<String, StdRangeQueryResult> getSalaryStdRange(List<StdRangeQueryParam> paramList) {
        // Params are grouped per table so each table is loaded and converted once; params for a
        // table that does not load get no result entry.
        Map<Long, List<StdRangeQueryParam>> tabParamMap =
                paramList.stream().collect(Collectors.groupingBy(StdRangeQueryParam::getStdTabId));

        Map<Long, DynamicObject> stdObj = salaryStdTabService.queryStdObj(tabParamMap.keySet());

        Map<String, StdRangeQueryResult> resultMap = Maps.newHashMapWithExpectedSize(paramList.size());

        for (Map.Entry<Long, List<StdRangeQueryParam>> entry : tabParamMap.entrySet()) {
            Long tabId = entry.getKey();
            DynamicObject tabObj = stdObj.get(tabId);
            if (tabObj == null) {
                continue;
            }

            SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
            // 记录薪酬项目序列表，用于判断请求参数项目是否存在
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            // 记录薪等列表形成L1
            List<SalaryGradeEntity> gradeList =
                    GradeRankHelper.sortGradeList(salaryStandardEntryData.getGradeEntities(), 1);
            GradeRankHelper.groupByGradeIdentity(gradeList);
            // 记录薪档列表形成L2
            List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(salaryStandardEntryData.getRankEntities());
            // The full rank list, sorted ascending, drives rank lookup and sorting, while the
            // cells are narrowed to standard ranks only.
            List<SalaryRankEntity> rankList =
                    GradeRankHelper.sortRankList(salaryStandardEntryData.getRankEntities(), 1);
            List<SalaryStdDataEntity> stdDataList = SalaryStdDataHelper.getByRankIds(GradeRankHelper.getRankIdSet(standardRanks), salaryStandardEntryData.getStdDataEntities());
            Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(rankList);
            // 记录标准表的标准项目明细形成L3
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap =
                    SalaryStdDataHelper.groupByItemGrade(stdDataList);

            for (StdRangeQueryParam param : entry.getValue()) {
                Long salaryItemId = param.getItemId();
                BigDecimal amount = param.getAmount();
                // A param without an amount is skipped and gets no entry in the result map.
                if (amount == null) {
                    continue;
                }

                // 匹配项目，未匹配到项目直接抛异常
                long itemIdentity = 0L;
                // The first item entry with the requested salary item id is used; an item identity
                // of 0 is treated as not found and throws.
                for (SalaryStdItemEntity entity : itemEntities) {
                    if (entity.getSalaryItemId().equals(salaryItemId)) {
                        itemIdentity = entity.getItemIdentity();
                        break;
                    }
                }
                if (itemIdentity == 0) {
                    throw new KDBizException("salaryitem not exist in standardtable");
                }

                Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.get(itemIdentity);

                // 从小到大遍历薪等L1，若gradeEntity不为null，则定位到金额应该存在的gradeEntity
                SalaryGradeEntity gradeEntity = null;
                SalaryRankEntity equalRank = null;
                SalaryStdDataEntity gradeMinData = null;
                SalaryStdDataEntity gradeMaxData = null;
                SalaryStdDataEntity rankEqualData = null;
                // 项目对应金额的最小值存放在最小的薪等中
                SalaryStdDataEntity itemMinData = null;
                // 项目对应金额的最大值存放在最大的薪等中
                SalaryStdDataEntity itemMaxData = null;
                // Grades are walked in ascending order; each grade's span is from its lowest-rank
                // min to its highest-rank min, and the first grade whose span contains the amount
                // is chosen. For spans 100 to 150 and 140 to 200, an amount of 145 picks the first
                // grade.
                for (int i = 0; i < gradeList.size(); i++) {
                    SalaryGradeEntity grade = gradeList.get(i);
                    List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(grade.getGradeIdentity());
                    if (CollectionUtils.isEmpty(stdDataOfGrade)) {
                        // 薪等对应的金额不存在的直接跳过
                        continue;
                    }
                    SalaryStdDataHelper.sortByRankIndex(stdDataOfGrade, rankEntityMap);

                    int rankSize = stdDataOfGrade.size();
                    SalaryStdDataEntity tempMinData = stdDataOfGrade.get(0);
                    SalaryStdDataEntity tempMaxData = stdDataOfGrade.get(rankSize - 1);
                    // Null mins count as zero for the span check, unless rate info is given, in
                    // which case the raw values are converted instead.
                    BigDecimal tempMinDataMin = tempMinData.getMin() == null ? BigDecimal.ZERO : tempMinData.getMin();
                    BigDecimal tempMaxDataMin = tempMaxData.getMin() == null ? BigDecimal.ZERO : tempMaxData.getMin();
                    // 当传入汇率信息时，重新计算最大最小范围
                    if (param.getRateInfo() != null) {
                        tempMinDataMin = convertStdAmountWithExrate(tempMinData.getMin(), param.getRateInfo());
                        tempMaxDataMin = convertStdAmountWithExrate(tempMaxData.getMin(), param.getRateInfo());
                    }

                    // The item minimum is read only from the first grade and the maximum only from
                    // the last; if either of those grades has no cells the matching value stays
                    // null.
                    if (i == 0) {
                        itemMinData = tempMinData;
                    }
                    if (i == gradeList.size() - 1) {
                        itemMaxData = tempMaxData;
                    }
                    // 只记录第一个符合条件的等级
                    if (gradeEntity == null && amount.compareTo(tempMinDataMin) >= 0 && amount.compareTo(tempMaxDataMin) <= 0) {
                        // 定位到金额应该存在的薪等
                        gradeEntity = grade;
                        // Once a grade is chosen its lowest and highest cells are kept for the
                        // interval, and later grades no longer change it.
                        gradeMinData = tempMinData;
                        gradeMaxData = tempMaxData;
                        // 检测参数金额是否在当前薪等下能够有精确匹配
                        for (SalaryStdDataEntity dataEntity : stdDataOfGrade) {
                            // Looks for a rank whose converted min equals the amount exactly; with
                            // no rate info the conversion returns the value as it is, and the
                            // first equal cell in rank order wins.
                            BigDecimal dataEntityMin = convertStdAmountWithExrate(dataEntity.getMin(), param.getRateInfo());
                            if (dataEntityMin != null && amount.compareTo(dataEntityMin) == 0) {
                                equalRank = rankEntityMap.get(dataEntity.getRankIdentity());
                                rankEqualData = dataEntity;
                                break;
                            }
                        }
                    }
                }

                // Item bounds are always set; grade id and interval only when a grade contained
                // the amount; rank id and amount only on an exact hit.
                StdRangeQueryResult queryResult = new StdRangeQueryResult();
                queryResult.setItemMin(itemMinData == null ? null : itemMinData.getMin());
                queryResult.setItemMax(itemMaxData == null ? null : itemMaxData.getMin());
                if (gradeEntity != null) {
                    queryResult.setGradeId(gradeEntity.getId());
                    queryResult.setIntervalMin(gradeMinData == null ? null : gradeMinData.getMin());
                    queryResult.setIntervalMax(gradeMaxData == null ? null : gradeMaxData.getMin());
                    if (equalRank != null) {
                        queryResult.setRankId(equalRank.getId());
                        queryResult.setAmount(rankEqualData == null ? null : rankEqualData.getMin());
                    }
                }

                // Results are keyed by the param's union key, so two params with the same key
                // leave only the later result.
                resultMap.put(param.getUnionKey(), queryResult);
            }
        }

        return resultMap;
    }

    /**
     * With no rate info the amount is returned unchanged. When the quote type is true the amount
     * is divided by the rate and rounded half-up to 2 places, otherwise it is multiplied with no
     * rounding; for example 100 with rate 7 gives 14.29 or 700.
     */
    private BigDecimal convertStdAmountWithExrate(BigDecimal originalAmount, ExchangeRateInfo exrate) {
        BigDecimal convertAmount = originalAmount;
        if (exrate != null) {
            Boolean quoteType = exrate.getQuoteType();
            BigDecimal exchangeRate = exrate.getExchangeRate();
            // 根据报价方式计算结果
            if (quoteType) {
                convertAmount = originalAmount.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                convertAmount = originalAmount.multiply(exchangeRate);
            }
        }
        return convertAmount;
    }

    /**
     * 通过薪点数或金额匹配标准表薪等薪档范围
     *
     * @param params 请求参数
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        // Matching only runs for tables that BaseDataHisHelper reports as usable; with none, or
        // when every param is dropped for an unknown item, the empty list is returned.
        List<SalaryCountAmountMatchResult> resultList = Lists.newArrayListWithExpectedSize(params.size());
        // stdId做预校验
        Set<Long> stdIds =
                params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        Set<Long> usableStdIds =
                BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdIds);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return resultList;
        }
        // Removes params in place from the caller's list, so the caller sees the shortened list
        // afterwards.
        removeIllegalItemId(params);
        if (SWCListUtils.isEmpty(params)) {
            return resultList;
        }
        // 预查询，用于判断回填范围时是否跳过薪等或者薪档
        long st = System.currentTimeMillis();
        // Grade and rank maps are loaded for every requested table id, while table objects are
        // loaded below only for usable ids.
        Map<Long, Map<Long, SalaryGradeEntity>> gradeMap =
                GradeRankHelper.queryGradeEntityMap(stdIds);
        Map<Long, Map<Long, SalaryRankEntity>> rankMap =
                GradeRankHelper.queryRankEntityMap(stdIds, true);
        log.info(" query grade and rank info cost:{} ms", System.currentTimeMillis() - st);

        // Coefficient version ids are collected from all params and resolved in one query; a param
        // without one looks up null and gets no coefficient.
        Set<Long> coeficientVidSet =
                params.stream().map(SalaryCountAmountMatchParam::getCoeficientVid).collect(Collectors.toSet());
        Map<Long, BigDecimal> coeficientMap;
        if (coeficientVidSet != null && coeficientVidSet.size() > 0) {
            coeficientMap =
                    coefficientService.queryCoefficientValueByIds(new ArrayList<>(coeficientVidSet));
        } else {
            coeficientMap = Maps.newHashMapWithExpectedSize(0);
        }
        st = System.currentTimeMillis();
        // Results are appended to resultList in table, item, then param order; params that cannot
        // be matched add nothing.
        doMatchTableBySalaryCountOrAmount(params,
                resultList,
                gradeMap,
                rankMap,
                usableStdIds,
                coeficientMap);
        log.info("doMatchTableBySalaryCountOrAmount cost:{} ms", System.currentTimeMillis() - st);
        return resultList;
    }

    /**
     * For each table and item this prepares sorted grades, ranks and cells, then for each param
     * matches the value, builds grade and item intervals, applies the match strategy, fills a
     * default position, and appends the result.
     */
    private void doMatchTableBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params,
                                                   List<SalaryCountAmountMatchResult> resultList,
                                                   Map<Long, Map<Long, SalaryGradeEntity>> gradeMap,
                                                   Map<Long, Map<Long, SalaryRankEntity>> rankMap,
                                                   Set<Long> usableStdIds,
                                                   Map<Long, BigDecimal> coeficientMap) {
        long st = System.currentTimeMillis();
        // Loads the usable tables once; every table key in the grouped params is then expected to
        // have a loaded object and a grade and rank map.
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(usableStdIds);
        log.info("queryStdObj cost:{} ms", System.currentTimeMillis() - st);
        st = System.currentTimeMillis();
        // The rank-use flag is looked up per table and item from the table's item entries, not
        // from the params.
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = getItemUseRankMap(params);
        log.info("getItemUseRankMap cost:{} ms", System.currentTimeMillis() - st);
        // 先按照stdId和ItemId进行分组，避免重复查询
        Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> paramMap = groupParamsByStdIdAndItemId(params);

        // Params were grouped by table then item, so each table is converted once and each item's
        // cells are grouped once.
        for (Map.Entry<Long, Map<Long, List<SalaryCountAmountMatchParam>>> stdItemParam : paramMap.entrySet()) {
            Long stdTableId = stdItemParam.getKey();

            Map<Long, List<SalaryCountAmountMatchParam>> itemParamMap = stdItemParam.getValue();
            Set<SalaryGradeEntity> gradeSet =
                    gradeMap.get(stdTableId).values().stream().collect(Collectors.toSet());
            // Grade id to entity, keeping the later entity on duplicate ids; used later to find a
            // grade's identity for middle values.
            Map<Long, SalaryGradeEntity> gradeIdToEntityMap =
                    gradeSet.stream().collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(), (o1, o2) -> o2));
            Map<Long, SalaryRankEntity> rankMapOfTab = rankMap.get(stdTableId);
            Set<SalaryRankEntity> rankSet =
                    rankMapOfTab.values().stream().collect(Collectors.toSet());
            // Ranks are sorted ascending, and only cells of these rank identities are kept below.
            List<SalaryRankEntity> rankList =
                    GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
            Set<Long> rankIdSet =
                    rankList.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toSet());
            st = System.currentTimeMillis();
            SalaryStandardEntryData salaryStandardEntryData =
                    EntityConverter.fetchEntityFromModel(stdMap.get(stdTableId), false);
            log.info("EntityConverter.fetchEntityFromModel cost:{} ms", System.currentTimeMillis() - st);
            st = System.currentTimeMillis();
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            // Amount precision comes from the table's currency entity and is used when
            // coefficients rescale amounts.
            int amtPrecision =
                    salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
            Set<Long> itemIdSet =
                    itemEntities.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());
            List<SalaryStdDataEntity> stdDataEntities = salaryStandardEntryData.getStdDataEntities();
            // Cells are sorted by rank index before grouping, so each grade's list under an item
            // is already in rank order.
            List<SalaryStdDataEntity> stdDataList = SalaryStdDataHelper.getByRankIds(rankIdSet, stdDataEntities);
            SalaryStdDataHelper.sortByRankIndex(stdDataList, rankMapOfTab);
            // itemDataMap is the copy that removeNotInLimitData and matchByAmountOrSCount remove
            // cells from; the second grouping of the same data is read only for the grade middle
            // values.
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap =
                    SalaryStdDataHelper.groupByItemGrade(stdDataList);
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMapOfReadable =
                    SalaryStdDataHelper.groupByItemGrade(stdDataList);

            for (Map.Entry<Long, List<SalaryCountAmountMatchParam>> itemParam : itemParamMap.entrySet()) {
                Long itemId = itemParam.getKey();
                // 当前标准表中没有该项目则忽略
                if (!itemIdSet.contains(itemId)) {
                    continue;
                }
                List<SalaryCountAmountMatchParam> paramList = itemParam.getValue();
                // 当前项目下按薪档顺序排序的标准数据
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.get(itemId);
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItemOfReadable =
                        itemDataMapOfReadable.get(itemId);

                // An item with no cells in the table gives no result for any of its params.
                if (stdDataOfItem == null || stdDataOfItem.size() == 0) {
                    continue;
                }

                for (SalaryCountAmountMatchParam param : paramList) {
                    SalaryCountAmountMatchResult result = new SalaryCountAmountMatchResult(param.getUnionId());
                    // 根据薪等和薪档限制条件，删除多余的数据
                    Map<Long, List<Long>> gradeRankInfoLimit = param.getGradeRankInfo();
                    Long coeficientVid = param.getCoeficientVid();
                    Long gradeId = param.getGradeId();
                    // The rank-use flag must exist for this table and item; getItemUseRankMap is
                    // built from the same params, so each grouped item has been looked up.
                    Boolean useRankFlag = salaryItemUseRankFlag.get(stdTableId).get(itemId);
                    Set<SalaryGradeEntity> tempGradeSet;
                    // 如果当前项目启用薪档，且有输入具体的范围参数，那么要过滤掉多余的薪等；未启用薪档或者未输入有效的薪等参是，返回全部薪等
                    if (useRankFlag && gradeId != null) {
                        tempGradeSet =
                                gradeSet.stream().filter(single -> single.getId().compareTo(gradeId) == 0).collect(Collectors.toSet());
                    } else {
                        tempGradeSet = gradeSet;
                    }
                    List<SalaryGradeEntity> gradeList =
                            GradeRankHelper.sortGradeList(new ArrayList<>(tempGradeSet), 1);
                    // An explicit grade and rank limit on the param further removes grades and
                    // cells; an item left with no graded cells is skipped.
                    if (gradeRankInfoLimit != null && gradeRankInfoLimit.size() > 0) {
                        removeNotInLimitData(rankList, gradeList, stdDataOfItem, gradeRankInfoLimit);
                    }
                    if (stdDataOfItem.size() == 0) {
                        continue;
                    }
                    BigDecimal amount = param.getAmount();
                    BigDecimal salaryCount = param.getSalaryCount();
                    // 金额和薪点数都为空，则忽略
                    if (amount == null && salaryCount == null) {
                        continue;
                    }
                    // 1：金额；2：薪点数
                    String matchType = amount != null ? "1" : "2";
                    // key为薪等id，value:list Pair key 为较小的薪档，value为较大的薪档,用于转换成id范围的区间条件
                    Map<Long, List<Pair<Long, Long>>> matchData =
                            Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    // 当不启用薪档时，取出的是该项目下按照薪等从小到大排列的金额集合,此时忽略gradeSet根据当前列表每1条回填编号即可;
                    // 其中回填值中0：代表无下限或无上限
                    List<Pair<Long, Long>> norankMatchData = Lists.newArrayListWithCapacity(gradeSet.size());
                    // 根据金额或者薪点数匹配结果回填数据
                    long start = System.currentTimeMillis();
                    // The empty match type tells doSingleMatch to choose amount or salary count
                    // itself and to apply the param's coefficient. The cast holds because Guava's
                    // newLinkedHashMapWithExpectedSize returns a LinkedHashMap, which keeps the
                    // grades in ascending insertion order.
                    boolean match = doSingleMatch(useRankFlag,
                            gradeList,
                            rankList,
                            coeficientMap,
                            coeficientVid,
                            amount,
                            salaryCount,
                            "",
                            (LinkedHashMap<Long, List<Pair<Long, Long>>>) matchData,
                            stdDataOfItem,
                            norankMatchData,
                            amtPrecision);
                    log.info("doSingleMatch cost:{} ms", System.currentTimeMillis() - start);
                    if (!match) {
                        continue;
                    }
                    // Grade ranges are gathered from the grade keys when ranks are used, or from
                    // both ends of each grade pair when they are not.
                    result.setItemUseRank(useRankFlag);
                    // 薪等结构 key为薪等id,值map key 为 gradeMin（最小值）/gradeMax（最大值）
                    Map<Long, Map<String, BigDecimal>> gradeIntervalInfo =
                            Maps.newHashMapWithExpectedSize(matchData.size());
                    // key:itemMin（最小值）/itemMax（最大值）,value:分别代表项目下gradeValue/rankValue最小和最大值的范围
                    Map<String, BigDecimal> itemIntervalInfo = Maps.newHashMapWithExpectedSize(2);
                    Set<Long> matchGradeSet = new HashSet<>(16);

                    if (useRankFlag) {
                        matchGradeSet = matchData.keySet();
                    } else {
                        // 不启用薪档时,不区分薪等薪档,构造薪等信息即可
                        for (Pair<Long, Long> pair : norankMatchData) {
                            Long key = pair.getKey();
                            Long value = pair.getValue();
                            // In a pair, 0 marks an open lower or upper end and is not a grade id,
                            // so it is left out of the matched grades.
                            if (key > 0) {
                                matchGradeSet.add(key);
                            }
                            if (value > 0) {
                                matchGradeSet.add(value);
                            }
                        }
                    }

                    // Grade-level minimum and maximum are built only for matched grades, while the
                    // item-level range uses every grade and rank of the table.
                    assembleGradeAndItemIntervalInfo(salaryStandardEntryData,
                            itemId,
                            gradeIntervalInfo,
                            itemIntervalInfo,
                            matchGradeSet,
                            new ArrayList<>(gradeSet),
                            matchType,
                            rankSet);
                    // positionInfo holds grade id to rank pairs and is empty when the item does
                    // not use ranks; the grade-pair list is set only in that no-rank case.
                    result.setPositionInfo(matchData);
                    result.setGradeIntervalInfo(gradeIntervalInfo);
                    if (!useRankFlag) {
                        result.setPositionInfoOfNotUseRank(norankMatchData);
                    }
                    result.setItemIntervalInfo(itemIntervalInfo);
                    // 归类薪档/薪等id，根据薪等/薪档排序
                    result.setAllRankIds(assembleAllRankIds(rankSet));
                    // All grade and rank ids are returned in ascending order; the middle value of
                    // each matched grade is then added from the unpruned cells, using amount for
                    // matchType "1" and salary count otherwise.
                    result.setAllGradeIds(assembleAllGradeIds(gradeSet));

                    // 回填薪等中位值，按金额匹配时取金额，否则取薪点数
                    addMiddleValueToResult(result.getGradeIntervalInfo(),
                            stdDataOfItemOfReadable,
                            gradeIdToEntityMap,
                            SWCStringUtils.equals("1", matchType));

                    // 按匹配策略确定薪等薪档：1 取最大，3 取最小
                    Map<Long, List<Pair<Long, Long>>> matchStrategyDataMap =
                            Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    // Working copies for the match strategy, so removing open-ended positions does
                    // not change the positionInfo already placed on the result.
                    List<Pair<Long, Long>> norankMatchStrategyDataList = Lists.newArrayListWithCapacity(gradeSet.size());
                    String matchStrategy = param.getMatchStrategy();
                    List<Long> onGradeIdList = new ArrayList<>(10);//项目上薪等id集合
                    List<Long> gradeIdList = new ArrayList<>(10);//匹配到薪等id集合
                    List<Long> rankIdList = new ArrayList<>(10);//匹配到薪档id集合
                    // With ranks, any grade that has a pair with an open end (either side 0) is
                    // dropped from the strategy candidates. putAll copies the entries, so removing
                    // keys here leaves matchData intact; for example grade 10 with (0, r1) is
                    // dropped while grade 11 with (r2, r3) stays.
                    if (MapUtils.isNotEmpty(matchData)) {//启用薪档
                        matchStrategyDataMap.putAll(matchData);
                        matchStrategyDataMap.forEach((key, value) -> {
                            List<Pair<Long, Long>> positionInfo = matchStrategyDataMap.get(key);
                            positionInfo.forEach(item -> {
                                Long minRankId = item.getValue();
                                Long maxRankId = item.getKey();
                                if (minRankId == 0 || maxRankId == 0) {//剔除上下限区间
                                    gradeIdList.add(key);
                                }
                                rankIdList.add(minRankId);
                                rankIdList.add(maxRankId);
                            });
                        });
                        matchStrategyDataMap.keySet().removeIf(item -> gradeIdList.contains(item));//剔除上下限区间
                    } else if (!CollectionUtils.isEmpty(norankMatchData)) {//不启用薪档时
                        // Without ranks, every grade id at either end of an open pair is
                        // collected, including the 0 itself, and any pair touching one of those
                        // grades is dropped. For pairs (0, g1), (g1, g2) and (g3, g3), the list
                        // becomes {0, g1} and only (g3, g3) survives.
                        norankMatchStrategyDataList.addAll(norankMatchData);
                        for (Pair<Long, Long> positionInfoOfNotUseRank : norankMatchStrategyDataList) {
                            Long minGradeId = positionInfoOfNotUseRank.getKey();//小薪等id
                            Long maxGradeId = positionInfoOfNotUseRank.getValue();//大薪等id
                            if (minGradeId != 0 && maxGradeId != 0) {//剔除上下限区间
                                continue;
                            }
                            gradeIdList.add(minGradeId);
                            gradeIdList.add(maxGradeId);
                        }
                        //剔除上下限区间
                        norankMatchStrategyDataList.removeIf(item -> (gradeIdList.contains(item.getKey()) || gradeIdList.contains(item.getValue())));
                        //项目上薪等
                        onGradeIdList = norankMatchStrategyDataList.stream().map(pair -> pair.getKey()).collect(Collectors.toList());
                        // The candidate grades are the ids at both ends of the remaining closed
                        // pairs.
                        List<Long> onGradeValueList = norankMatchStrategyDataList.stream().map(pair -> pair.getValue()).collect(Collectors.toList());
                        if (!SWCListUtils.isEmpty(onGradeValueList)) {
                            onGradeIdList.addAll(onGradeValueList);
                        }
                    }
                    // Strategy "1" picks the highest grade and rank and "3" the lowest; "2", any
                    // other value or no value sets nothing and leaves the choice to
                    // setDefaultGradeRank.
                    if (StringUtils.isNotEmpty(matchStrategy)) {
                        switch (matchStrategy) {
                            case "1":
                                if (MapUtils.isNotEmpty(matchStrategyDataMap)) {//启用薪档
                                    // Among candidate grades the one with the largest grade index
                                    // wins; its rank is then the highest-index rank whose id
                                    // appears at either end of that grade's pairs. If no rank
                                    // matches, only the grade id is set.
                                    SalaryGradeEntity maxSalaryGradeEntity = gradeSet.stream()
                                            .filter(entity -> matchStrategyDataMap.containsKey(entity.getId()))
                                            .max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex))
                                            .orElse(null);
                                    if (null != maxSalaryGradeEntity) {
                                        List<Pair<Long, Long>> rankPairList = matchStrategyDataMap.get(maxSalaryGradeEntity.getId());
                                        List<Long> rankPairKeyList = rankPairList.stream()
                                                .flatMap(pair -> Stream.of(pair.getKey(), pair.getValue()))
                                                .collect(Collectors.toList());
                                        SalaryRankEntity maxSalaryRankEntity = rankSet.stream()
                                                .filter(rankEntity -> rankPairKeyList.contains(rankEntity.getId()))
                                                .max(Comparator.comparingInt(SalaryRankEntity::getRankIndex))
                                                .orElse(null);
                                        result.setGradeId(maxSalaryGradeEntity.getId());
                                        if (null != maxSalaryRankEntity) {
                                            result.setRankId(maxSalaryRankEntity.getId());
                                        }
                                    }
                                } else if (!CollectionUtils.isEmpty(norankMatchStrategyDataList)) {//不启用薪档
                                    // Copied into a local that never changes so the lambda can
                                    // capture it.
                                    List<Long> finalOnGradeIdList = onGradeIdList;
                                    SalaryGradeEntity maxSalaryGradeEntity = gradeSet.stream()
                                            .filter(entity -> finalOnGradeIdList.contains(entity.getId()))
                                            .max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex))
                                            .orElse(null);
                                    if (null != maxSalaryGradeEntity) {
                                        result.setGradeId(maxSalaryGradeEntity.getId());
                                    }
                                }
                                break;
                            case "3":
                                if (MapUtils.isNotEmpty(matchStrategyDataMap)) {//启用薪档
                                    // Mirrors strategy "1" with minimum grade and rank index
                                    // instead of maximum.
                                    SalaryGradeEntity minSalaryGradeEntity = gradeSet.stream()
                                            .filter(entity -> matchStrategyDataMap.containsKey(entity.getId()))
                                            .min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex))
                                            .orElse(null);
                                    if (null != minSalaryGradeEntity) {
                                        List<Pair<Long, Long>> rankPairList = matchStrategyDataMap.get(minSalaryGradeEntity.getId());
                                        List<Long> rankPairKeyList = rankPairList.stream()
                                                .flatMap(pair -> Stream.of(pair.getKey(), pair.getValue()))
                                                .collect(Collectors.toList());
                                        SalaryRankEntity minSalaryRankEntity = rankSet.stream()
                                                .filter(entity -> rankPairKeyList.contains(entity.getId()))
                                                .min(Comparator.comparingInt(SalaryRankEntity::getRankIndex))
                                                .orElse(null);
                                        result.setGradeId(minSalaryGradeEntity.getId());
                                        if (null != minSalaryRankEntity) {
                                            result.setRankId(minSalaryRankEntity.getId());
                                        }
                                    }
                                } else if (!CollectionUtils.isEmpty(onGradeIdList)) {//不启用薪档
                                    List<Long> finalOnGradeIdList = onGradeIdList;
                                    SalaryGradeEntity minSalaryGradeEntity = gradeSet.stream()
                                            .filter(entity -> finalOnGradeIdList.contains(entity.getId()))
                                            .min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex))
                                            .orElse(null);
                                    if (null != minSalaryGradeEntity) {
                                        result.setGradeId(minSalaryGradeEntity.getId());
                                    }
                                }
                                break;
                            case "2":
                            default:
                                break;
                        }
                    }

                    // Runs after the strategy so it only fills a position the strategy did not
                    // choose.
                    setDefaultGradeRank(result);
                    resultList.add(result);
                }
            }
        }
    }

    /**
     * 未确定薪等时，唯一且精确匹配的薪等/薪档作为默认值
     * @param result
     */
    private void setDefaultGradeRank(SalaryCountAmountMatchResult result) {
        // ObjectUtils.isNotEmpty is true for any non-null Long, so a grade id already set, even to
        // 0, is kept.
        if (ObjectUtils.isNotEmpty(result.getGradeId())) {
            return;
        }

        if (MapUtils.isNotEmpty(result.getPositionInfo())) {
            Map<Long, List<Pair<Long, Long>>> positionInfo = result.getPositionInfo();
            // A default is set only for one grade with one pair whose two ends are the same rank,
            // i.e. one exact cell; for example {g4: [(r5, r5)]} sets grade g4 and rank r5.
            if (positionInfo.size() == 1) {
                Map.Entry<Long, List<Pair<Long, Long>>> first = positionInfo.entrySet().stream().iterator().next();
                List<Pair<Long, Long>> pairsList = first.getValue();
                if (CollectionUtils.isNotEmpty(pairsList) && pairsList.size() == 1) {
                    Pair<Long, Long> ranks = pairsList.get(0);
                    if (ranks.getKey().compareTo(ranks.getValue()) == 0) {
                        result.setGradeId(first.getKey());
                        result.setRankId(ranks.getKey());
                    }

                }
            }
        }

        // The same rule for the no-rank list: a single pair (g, g) sets grade g.
        // doMatchTableBySalaryCountOrAmount fills the grade-pair list only when positionInfo's map
        // stays empty, so only one of these two blocks can set a value.
        if (CollectionUtils.isNotEmpty(result.getPositionInfoOfNotUseRank()) && result.getPositionInfoOfNotUseRank().size() == 1) {
            Pair<Long, Long> grades = result.getPositionInfoOfNotUseRank().get(0);
            if (grades.getKey().compareTo(grades.getValue()) == 0) {
                result.setGradeId(grades.getKey());
            }
        }
    }

    /**
     * For each grade in the interval map the grade id is mapped to its identity, and the helper's
     * middle value for that grade's cells is stored under "gradeMiddle" next to gradeMin and
     * gradeMax.
     */
    private void addMiddleValueToResult(Map<Long, Map<String, BigDecimal>> gradeIntervalInfo,
                                        Map<Long, List<SalaryStdDataEntity>> stdDataOfItem,
                                        Map<Long, SalaryGradeEntity> gradeIdToEntityMap,
                                        boolean withAmount) {
        for (Map.Entry<Long, Map<String, BigDecimal>> entry : gradeIntervalInfo.entrySet()) {
            Long gradeId = entry.getKey();
            Map<String, BigDecimal> intervalMap = entry.getValue();
            BigDecimal middleValue =
                    SalaryStdDataHelper.getMiddleValueByStandardRankData(stdDataOfItem.get(gradeIdToEntityMap.get(gradeId).getGradeIdentity()), withAmount);
            intervalMap.put("gradeMiddle", middleValue);
        }
    }

    /**
     * 根据stdTableId和itemId参数进行分组
     *
     * @param params 请求参数
     * @return
     */
    private Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> groupParamsByStdIdAndItemId(List<SalaryCountAmountMatchParam> params) {
        // Two-level grouping that keeps params in input order within each item; the order of
        // tables and items follows HashMap and is not defined.
        Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> paramMap = new HashMap<>(16);
        for (SalaryCountAmountMatchParam param : params) {
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            Map<Long, List<SalaryCountAmountMatchParam>> stdParamMap =
                    paramMap.computeIfAbsent(stdTableId, single -> new HashMap<>(16));
            List<SalaryCountAmountMatchParam> itemParamList =
                    stdParamMap.computeIfAbsent(itemId, single -> new ArrayList<>(10));
            itemParamList.add(param);
        }
        return paramMap;
    }

    /**
     * Same grouping for SimpleMatchParam, used by matchGradeRankByAmount.
     */
    private Map<Long, Map<Long, List<SimpleMatchParam>>> groupSimpleParamsByStdIdAndItemId(List<SimpleMatchParam> params) {
        Map<Long, Map<Long, List<SimpleMatchParam>>> paramMap = new HashMap<>(16);
        for (SimpleMatchParam param : params) {
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            Map<Long, List<SimpleMatchParam>> stdParamMap =
                    paramMap.computeIfAbsent(stdTableId, single -> new HashMap<>(16));
            List<SimpleMatchParam> itemParamList =
                    stdParamMap.computeIfAbsent(itemId, single -> new ArrayList<>(10));
            itemParamList.add(param);
        }
        return paramMap;
    }

    /**
     * 根据薪等集合归类薪等排序
     *
     * @param gradeSet
     * @return
     */
    private List<Long> assembleAllGradeIds(Set<SalaryGradeEntity> gradeSet) {
        // Order argument 1 sorts ascending, so the returned ids run from lowest to highest grade.
        List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(new ArrayList<>(gradeSet), 1);
        return gradeList.stream().map(SalaryGradeEntity::getId).collect(Collectors.toList());
    }

    /**
     * 根据薪档集合归类薪档排序
     *
     * @param rankSet
     * @return
     */
    private List<Long> assembleAllRankIds(Set<SalaryRankEntity> rankSet) {
        // Ascending rank order, matching the ascending grade order of assembleAllGradeIds.
        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
        return rankList.stream().map(SalaryRankEntity::getId).collect(Collectors.toList());
    }

    /**
     * 构造薪等和项目范围信息
     *
     * @param salaryStandardEntryData 标准数据
     * @param itemId                  项目id
     * @param gradeIntervalInfo       薪等范围信息
     * @param itemIntervalInfo        项目金额范围信息
     * @param gradeSet                当前薪等集合
     * @param gradeList               标准表下所有的薪等
     * @param matchType               金额还是薪点 1：金额 2：薪点
     * @param rankSet                 标准表下的薪档集合
     */
    private void assembleGradeAndItemIntervalInfo(SalaryStandardEntryData salaryStandardEntryData, Long itemId, Map<Long, Map<String, BigDecimal>> gradeIntervalInfo, Map<String, BigDecimal> itemIntervalInfo, Set<Long> gradeSet, List<SalaryGradeEntity> gradeList, String matchType, Set<SalaryRankEntity> rankSet) {
        // 构造数据
        Map<Long, List<SalaryStdDataEntity>> groupDataMap = SalaryStdDataHelper.groupByGrade(salaryStandardEntryData.getStdDataEntities());
        // Cells of the whole table are grouped by grade identity, and the item filter happens
        // inside the two builders; grade entities are keyed by id because the matched set holds
        // grade ids.
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeId(gradeList);

        assembleGradeIntervalInfo(itemId, gradeIntervalInfo, gradeSet, matchType, rankSet, groupDataMap, gradeEntityMap);

        assembleItemIntervalInfo(itemId, itemIntervalInfo, gradeList, matchType, rankSet, groupDataMap);
    }

    /**
     * 构造项目范围信息
     *
     * @param itemId            项目id
     * @param itemIntervalInfo  项目金额范围信息
     * @param gradeList         薪等集合
     * @param matchType         金额还是薪点 1：金额 2：薪点
     * @param rankSet           当前传入薪档集合
     * @param groupDataMap      薪等维度
     */
    private void assembleItemIntervalInfo(Long itemId, Map<String, BigDecimal> itemIntervalInfo, List<SalaryGradeEntity> gradeList, String matchType, Set<SalaryRankEntity> rankSet, Map<Long, List<SalaryStdDataEntity>> groupDataMap) {
        // The item range runs from the lowest rank of the lowest grade to the highest rank of the
        // highest grade. With grade 1 rank 1 min 100 and grade 5 rank 3 min 900, the range is 100
        // to 900, or the salary counts of those cells when matchType is "2".
        List<SalaryGradeEntity> sortedGradeList = GradeRankHelper.sortGradeList(gradeList, 1);
        SalaryGradeEntity minGrade = sortedGradeList.get(0);
        SalaryGradeEntity maxGrade = sortedGradeList.get(sortedGradeList.size() - 1);

        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
        SalaryRankEntity minRank = rankList.get(0);
        SalaryRankEntity maxRank = rankList.get(rankList.size() - 1);

        // Assumes the lowest and highest grades both have cells for this item; a missing cell only
        // turns its bound into null.
        List<SalaryStdDataEntity> minGradeDatas = groupDataMap.get(minGrade.getGradeIdentity());
        List<SalaryStdDataEntity> maxGradeDatas = groupDataMap.get(maxGrade.getGradeIdentity());
        Map<Long, List<SalaryStdDataEntity>> minDataByItemMap = SalaryStdDataHelper.groupByItem(minGradeDatas);
        Map<Long, List<SalaryStdDataEntity>> maxDataByItemMap = SalaryStdDataHelper.groupByItem(maxGradeDatas);

        List<SalaryStdDataEntity> minItemDataList = minDataByItemMap.get(itemId);
        List<SalaryStdDataEntity> maxItemDataList = maxDataByItemMap.get(itemId);

        // Collectors.toMap without a merge function throws IllegalStateException if one grade
        // holds two cells with the same rank identity for the item.
        Map<Long, SalaryStdDataEntity> minRankDataMap = minItemDataList.stream()
                .collect(Collectors.toMap(SalaryStdDataEntity::getRankIdentity, Function.identity()));

        Map<Long, SalaryStdDataEntity> maxRankDataMap = maxItemDataList.stream()
                .collect(Collectors.toMap(SalaryStdDataEntity::getRankIdentity, Function.identity()));

        SalaryStdDataEntity minEntity = minRankDataMap.get(minRank.getRankIdentity());
        SalaryStdDataEntity maxEntity = maxRankDataMap.get(maxRank.getRankIdentity());

        BigDecimal minValue;
        BigDecimal maxValue;

        // The max bound also reads the min column, because each cell's own value is its min.
        if (SWCStringUtils.equals("1", matchType)) {
            minValue = minEntity == null ? null : minEntity.getMin();
            maxValue = maxEntity == null ? null : maxEntity.getMin();
        } else {
            minValue = minEntity == null ? null : minEntity.getSalaryCount();
            maxValue = maxEntity == null ? null : maxEntity.getSalaryCount();
        }
        itemIntervalInfo.put("itemMin", minValue);
        itemIntervalInfo.put("itemMax", maxValue);
    }

    /**
     * 构造薪等范围信息
     *
     * @param itemId            项目id
     * @param gradeIntervalInfo 薪等范围信息
     * @param gradeSet          当前薪等集合
     * @param matchType         金额还是薪点 1：金额 2：薪点
     * @param rankSet           当前传入薪档集合
     * @param groupDataMap      薪等维度
     * @param gradeEntityMap    薪等映射
     */
    private void assembleGradeIntervalInfo(Long itemId, Map<Long, Map<String, BigDecimal>> gradeIntervalInfo, Set<Long> gradeSet, String matchType, Set<SalaryRankEntity> rankSet, Map<Long, List<SalaryStdDataEntity>> groupDataMap, Map<Long, SalaryGradeEntity> gradeEntityMap) {
        // Every matched grade uses the same rank bounds: the lowest and highest rank of rankSet.
        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);

        SalaryRankEntity minRankData = rankList.get(0);
        SalaryRankEntity maxRankData = rankList.get(rankList.size() - 1);

        for (Long gradeId : gradeSet) {
            SalaryGradeEntity salaryGradeEntity = gradeEntityMap.get(gradeId);
            // Grade ids that are unknown or have no cells get no interval entry, so the result may
            // list fewer grades than were matched.
            if (salaryGradeEntity == null) {
                continue;
            }
            List<SalaryStdDataEntity> salaryStdDataEntities =
                    groupDataMap.get(salaryGradeEntity.getGradeIdentity());
            if (SWCListUtils.isEmpty(salaryStdDataEntities)) {
                continue;
            }

            Map<Long, List<SalaryStdDataEntity>> dataByItemMap =
                    SalaryStdDataHelper.groupByItem(salaryStdDataEntities);
            List<SalaryStdDataEntity> itemDataList = dataByItemMap.get(itemId);
            Map<Long, SalaryStdDataEntity> rankDataMap = itemDataList.stream()
                    .collect(Collectors.toMap(SalaryStdDataEntity::getRankIdentity,
                            Function.identity()));

            // A LinkedHashMap keeps gradeMin before gradeMax, and addMiddleValueToResult later
            // adds gradeMiddle to the same map.
            Map<String, BigDecimal> gradeIntervalMap = gradeIntervalInfo.computeIfAbsent(gradeId,
                    single -> Maps.newLinkedHashMapWithExpectedSize(2));
            SalaryStdDataEntity minEntity = rankDataMap.get(minRankData.getRankIdentity());
            SalaryStdDataEntity maxEntity = rankDataMap.get(maxRankData.getRankIdentity());
            BigDecimal minValue;
            BigDecimal maxValue;

            // With matchType "1" bounds are amounts, otherwise salary counts; a missing cell for
            // the lowest or highest rank gives a null bound.
            if (SWCStringUtils.equals("1", matchType)) {
                minValue = minEntity == null ? null : minEntity.getMin();
                maxValue = maxEntity == null ? null : maxEntity.getMin();
            } else {
                minValue = minEntity == null ? null : minEntity.getSalaryCount();
                maxValue = maxEntity == null ? null : maxEntity.getSalaryCount();
            }
            gradeIntervalMap.put("gradeMin", minValue);
            gradeIntervalMap.put("gradeMax", maxValue);
        }
    }

    /**
     * 构造当前项目没设置薪档时的范围
     *
     * @param gradeList 项目明细维度数据
     * @return
     */
    private Map<String, Long> assemblePositionNotUseRank(List<SalaryGradeEntity> gradeList,
        Map<Long, List<Pair<Long, Long>>> onlyGradeMatchData) {
        Map<String, Long> dataMap = Maps.newHashMapWithExpectedSize(2);
        // 此时只有薪等信息
        if (onlyGradeMatchData.size() > 0) {
            Set<Long> gradeIdSet = onlyGradeMatchData.keySet();
            Map<Long, SalaryGradeEntity> gradeMap = gradeList.stream()
                    .collect(Collectors.toMap(SalaryGradeEntity::getId,
                            Function.identity(),
                            (v1, v2) -> v1));
            Set<SalaryGradeEntity> tempGradeSet = new HashSet<>(onlyGradeMatchData.size());
            for (Long gradeId : gradeIdSet) {
                tempGradeSet.add(gradeMap.get(gradeId));
            }
            List<Long> gradeIdList = assembleAllGradeIds(tempGradeSet);
            dataMap.put("minGradeId", gradeIdList.get(0));
            dataMap.put("maxGradeId", gradeIdList.get(gradeIdList.size() - 1));
        }
        return dataMap;
    }

    /**
     * 构造最小和最大分别对应的薪等和薪档范围
     *
     * @param matchData 原薪等薪档范围
     * @return
     */
    private Map<Long, Map<String, Long>> assemblePositionInfo(Map<Long, Map<Long, Long>> matchData) {
        Map<Long, Map<String, Long>> data = Maps.newHashMapWithExpectedSize(matchData.size());
        if (matchData.size() == 0) {
            return data;
        }
        for (Map.Entry<Long, Map<Long, Long>> entry : matchData.entrySet()) {
            // 当前薪等下
            Map<Long, Long> value = entry.getValue();
            if (value.size() == 0) {
                continue;
            }
            Map<String, Long> dataMap = data.computeIfAbsent(entry.getKey(),
                    single -> Maps.newHashMapWithExpectedSize(2));
            dataMap.put("minRankId", new ArrayList<>(value.keySet()).get(0));
            dataMap.put("maxRankId", new ArrayList<>(value.values()).get(0));
        }
        return data;
    }

    /**
     * Builds identity lookups from the already filtered grade and rank lists and hands off to
     * matchByAmountOrSCount; matchData and norankMatchData are the outputs filled for the caller.
     */
    private boolean doSingleMatch(Boolean useRankFlag,
                                  List<SalaryGradeEntity> gradeList,
                                  List<SalaryRankEntity> rankList,
                                  Map<Long, BigDecimal> coeficientMap,
                                  Long coeficientVid,
                                  BigDecimal amount,
                                  BigDecimal salaryCount,
                                  String matchType,
                                  LinkedHashMap<Long, List<Pair<Long, Long>>> matchData,
                                  Map<Long, List<SalaryStdDataEntity>> stdDataOfItem,
                                  List<Pair<Long, Long>> norankMatchData,
                                  int amtPrecision) {
        // 根据薪档identity查找薪档entity
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(rankList);
        // 根据薪等identity查找薪等entity
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeList);

        // 未指定匹配类型时，根据是否传入金额决定按金额还是薪点数匹配，并使用特殊系数
        if (SWCStringUtils.isEmpty(matchType)) {
            // With no match type, a non-null amount selects type "1" and is matched, otherwise the
            // salary count is matched as type "2"; the coefficient for the vid rescales the table
            // cells, not the request value. For amount null and salary count 50 the type is "2"
            // and 50 is compared against rescaled counts.
            matchType = amount != null ? "1" : "2";
            BigDecimal coeficientValue = coeficientMap.get(coeficientVid);
            BigDecimal matchAmount = amount != null ? amount : salaryCount;
            matchByAmountOrSCount(useRankFlag,
                    norankMatchData,
                    coeficientValue,
                    gradeList,
                    rankEntityMap,
                    gradeEntityMap,
                    matchAmount,
                    stdDataOfItem,
                    matchData,
                    matchType,
                    amtPrecision);
        } else {
            // 指定匹配类型时，都用金额进行匹配
            matchByAmountOrSCount(useRankFlag,
                    norankMatchData,
                    null,
                    gradeList,
                    rankEntityMap,
                    gradeEntityMap,
                    amount,
                    stdDataOfItem,
                    matchData,
                    "1",
                    amtPrecision);
        }
        return true;
    }

    /**
     * 获取项目是否启用薪档信息
     *
     * @param params
     * @return
     */
    private Map<Long, Map<Long, Boolean>> getItemUseRankMap(List<? extends MatchBaseParam> params) {
        // 获取项目启用薪档标志（key为标准表id，value列表为标准表下item项目id集合）
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(params.size());

        // Collects the item ids per table so all rank-use flags come from one item entry query;
        // repeated items just overwrite the same flag.
        for (MatchBaseParam param : params) {
            Long stdId = param.getStdTableId();
            Long itemId = param.getItemId();

            List<Long> itemIdList = stdItemMap.computeIfAbsent(stdId,
                    single -> Lists.newArrayListWithExpectedSize(10));
            itemIdList.add(itemId);
        }
        return getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 删除多余数据
     *
     * @param rankList          薪档列表
     * @param gradeList         薪等列表
     * @param stdDataOfItem     当前项目下标准表数据
     * @param gradeRankInfoLimit 请求参数薪等薪档限制范围
     */
    private void removeNotInLimitData(List<SalaryRankEntity> rankList, List<SalaryGradeEntity> gradeList, Map<Long, List<SalaryStdDataEntity>> stdDataOfItem, Map<Long, List<Long>> gradeRankInfoLimit) {
        // Identity to id maps for grades and ranks; toMap throws IllegalStateException on a
        // duplicate identity.
        Map<Long, Long> gradeMap = gradeList.stream().collect(Collectors.toMap(SalaryGradeEntity::getGradeIdentity, SalaryGradeEntity::getId));
        Map<Long, Long> rankMap = rankList.stream().collect(Collectors.toMap(SalaryRankEntity::getRankIdentity, SalaryRankEntity::getId));
        // 过滤薪等
        Iterator<SalaryGradeEntity> gradeIterator = gradeList.iterator();
        // Grades whose id is not a key of the limit map are removed from the caller's grade list,
        // so matching skips them.
        while (gradeIterator.hasNext()) {
            SalaryGradeEntity next = gradeIterator.next();
            Long tmpGradeId = next.getId();
            if (!gradeRankInfoLimit.containsKey(tmpGradeId)) {
                gradeIterator.remove();
            }
        }
        //过滤薪档以及整个薪等
        Iterator<Map.Entry<Long, List<SalaryStdDataEntity>>> stdDataIterator = stdDataOfItem.entrySet().iterator();
        while (stdDataIterator.hasNext()) {
            Map.Entry<Long, List<SalaryStdDataEntity>> entry = stdDataIterator.next();
            Long tempGradeIdentity = entry.getKey();
            Long tempGradeId = gradeMap.get(tempGradeIdentity);
            List<Long> tempRankList = gradeRankInfoLimit.get(tempGradeId);
            // A grade whose id is not a limit key loses all its cells; a key with an empty list
            // keeps every rank; a non-empty list keeps only those rank ids. With {g1: [r1, r2],
            // g2: []}, g1 keeps r1 and r2, g2 keeps all, and any other grade is removed. Grade
            // identities missing from the grade list map to a null id and are removed too.
            if (SWCListUtils.isEmpty(tempRankList) && !gradeRankInfoLimit.containsKey(tempGradeId)) {
                stdDataIterator.remove();
                continue;
            }
            List<SalaryStdDataEntity> stdDataEntityList = entry.getValue();
            Iterator<SalaryStdDataEntity> iterator = stdDataEntityList.iterator();
            while (iterator.hasNext()) {
                SalaryStdDataEntity next = iterator.next();
                Long rankIdentity = next.getRankIdentity();
                Long tempRankId = rankMap.get(rankIdentity);
                if (CollectionUtils.isNotEmpty(tempRankList) && !tempRankList.contains(tempRankId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 根据金额等信段信息匹配薪等薪档范围（相等或者区间）
     *
     * @param params
     * @return
     */
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) {
        // Results are keyed by each param's unique code; SalaryStdMatchManager first creates the
        // entries and the allowed grade/rank pairs per table, then matchGradeRankByAmount adds
        // positions only to entries that already exist.
        Map<String, StdSimpleMatchResult> result = Maps.newHashMapWithExpectedSize(params.size());
        // stdId做预校验
        Set<Long> stdIds =
                params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        Set<Long> usableStdIds =
                BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdIds);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return result;
        }

        // Drops params whose item is not in the table before any matching; the caller's list is
        // changed in place.
        removeIllegalItemId(params);
        if (SWCListUtils.isEmpty(params)) {
            return result;
        }

        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        Map<Long, List<GradeRankKey>> stdGradeRankLimitMap =
                matchManager.assembleGradeAndRankByConfProp(params, result, usableStdIds);
        // The whole intermediate result is logged as JSON, which can be large for big requests.
        log.info("assembleGradeAndRankByConfProp_result:{}", JSON.toJSONString(result));
        matchGradeRankByAmount(params, result, usableStdIds, stdGradeRankLimitMap);
        return result;
    }

    /**
     * 根据金额等信段信息匹配薪等薪档范围（相等或者区间）
     *
     * @param useRankFlag        项目是否启用薪档
     * @param norankMatchData    不启用薪档时的匹配结果
     * @param coeficientValue    特殊系数值
     * @param gradeList          薪等
     * @param rankEntityMap      薪档identity与薪档的映射
     * @param gradeEntityMap     薪等identity与薪等的映射
     * @param amount             金额或薪点数
     * @param stdDataOfItem      标准表下项目数据
     * @param matchData          启用薪档时的匹配结果
     * @param type               匹配类型 1：金额 2：薪点数
     * @param amtPrecision       金额精度
     */
    public void matchByAmountOrSCount(Boolean useRankFlag,
                                       List<Pair<Long, Long>> norankMatchData,
                                       BigDecimal coeficientValue,
                                       List<SalaryGradeEntity> gradeList,
                                       Map<Long, SalaryRankEntity> rankEntityMap,
                                       Map<Long, SalaryGradeEntity> gradeEntityMap,
                                       BigDecimal amount,
                                       Map<Long, List<SalaryStdDataEntity>> stdDataOfItem,
                                       LinkedHashMap<Long, List<Pair<Long, Long>>> matchData,
                                       String type,
                                       int amtPrecision) {
        // Without ranks all grades' cells are joined in ascending grade order and matched once,
        // giving pairs of grade ids; with ranks each grade is matched on its own and stored under
        // its grade id.
        if (!useRankFlag) {
            // 根据薪等从小到大，将薪等下标准数据合并成一个集合
            List<SalaryStdDataEntity> gradeDataList = Lists.newArrayListWithCapacity(stdDataOfItem.size());
            for (int i = 0; i < gradeList.size(); i++) {
                SalaryGradeEntity grade = gradeList.get(i);
                Long gradeIdentity = grade.getGradeIdentity();
                // 不启用薪档时，不区分薪等薪档，获取当前薪等下列表，然后集中到gradeDataList即可
                List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(gradeIdentity);
                if (!CollectionUtils.isEmpty(stdDataOfGrade)) {
                    gradeDataList.addAll(stdDataOfGrade);
                }
            }
            // 进行特殊系数计算
            gradeDataList = transferByCoeficientOrExchageRate(coeficientValue, gradeDataList, amtPrecision);
            List<Pair<Long, Long>> matchList =
                    getMatchData(amount, type, gradeDataList, rankEntityMap, gradeEntityMap, useRankFlag);
            norankMatchData.addAll(matchList);
        } else {
            // 启用薪档时，逐个薪等都要遍历一遍
            for (int i = 0; i < gradeList.size(); i++) {
                SalaryGradeEntity grade = gradeList.get(i);
                Long gradeIdentity = grade.getGradeIdentity();
                // gradeEntityMap is keyed by grade identity, so every grade in gradeList must be
                // present in it.
                Long gradeId = gradeEntityMap.get(gradeIdentity).getId();
                List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(gradeIdentity);
                // Grades with no cells are not added to matchData, so the result map lists only
                // grades that have cells.
                if (!CollectionUtils.isEmpty(stdDataOfGrade)) {
                    // 启用薪档时，应扣除配置薪档以外的数据
                    Iterator<SalaryStdDataEntity> iterator = stdDataOfGrade.iterator();
                    // Cells of ranks outside rankEntityMap are removed from the list held in
                    // stdDataOfItem itself, so the caller's grouping shrinks as well.
                    while (iterator.hasNext()) {
                        SalaryStdDataEntity next = iterator.next();
                        Long rankIdentity = next.getRankIdentity();
                        if (!rankEntityMap.containsKey(rankIdentity)) {
                            iterator.remove();
                        }
                    }
                    // Sorted by rank index before rescaling so the adjacent-pair scan in
                    // getMatchData follows rank order.
                    SalaryStdDataHelper.sortByRankIndex(stdDataOfGrade, rankEntityMap);
                    stdDataOfGrade = transferByCoeficientOrExchageRate(coeficientValue, stdDataOfGrade, amtPrecision);
                    long st = System.currentTimeMillis();
                    List<Pair<Long, Long>> matchList =
                            getMatchData(amount, type, stdDataOfGrade, rankEntityMap, gradeEntityMap, true);
                    log.info(" getMatchData cost:{} ms", System.currentTimeMillis() - st);

                    matchData.put(gradeId, matchList);
                }
            }
        }
    }

    /**
     * 复制标准数据，并按特殊系数换算金额和薪点数
     *
     * @param coeficientValue
     * @param amtPrecision
     * @param stdDataOfGrade
     * @return
     */
    private List<SalaryStdDataEntity> transferByCoeficientOrExchageRate(BigDecimal coeficientValue,
                                                                        List<SalaryStdDataEntity> stdDataOfGrade,
                                                                        int amtPrecision) {
        // Returns an empty list when there are no cells, so getMatchData then has nothing to
        // filter.
        if (CollectionUtils.isEmpty(stdDataOfGrade)) {
            return Collections.emptyList();
        }
        ArrayList<SalaryStdDataEntity> resultList = Lists.newArrayListWithExpectedSize(stdDataOfGrade.size());
        long st = System.currentTimeMillis();
        for (int j = 0; j < stdDataOfGrade.size(); j++) {
            // Each cell is cloned before its values change, so the stored table cells keep their
            // original values.
            SalaryStdDataEntity tempMinData = stdDataOfGrade.get(j).cloneBy();
            resultList.add(tempMinData);
            BigDecimal minAmount = tempMinData.getMin();
            BigDecimal salaryCount = tempMinData.getSalaryCount();

            // The coefficient multiplies the amount and rounds it to the currency precision with
            // rounding mode 4, BigDecimal.ROUND_HALF_UP, while the salary count is multiplied
            // without rounding. For 1000.00 times 1.2345 with precision 2 the min becomes 1234.50;
            // with no coefficient both values are copied unchanged.
            if (coeficientValue != null) {
                if (minAmount != null) {
                    minAmount = minAmount.multiply(coeficientValue).setScale(amtPrecision, 4);
                }
                if (salaryCount != null) {
                    salaryCount = salaryCount.multiply(coeficientValue);
                }
            }
            tempMinData.setMin(minAmount);
            tempMinData.setSalaryCount(salaryCount);
        }
        log.info("transferByCoeficientOrExchageRate cost:{} ms", System.currentTimeMillis() - st);
        return resultList;
    }

    /**
     * 根据金额等信息匹配薪等薪档范围
     *
     * @param amount             金额
     * @param type               类型  1：金额 2：薪点数
     * @param stdDataOfGrade     标准数据
     * @param rankEntityMap      薪档映射
     * @param gradeEntityMap     薪等映射
     * @param useRank            是否使用薪档
     * @return
     */
    private List<Pair<Long, Long>> getMatchData(BigDecimal amount,
                                                String type,
                                                List<SalaryStdDataEntity> stdDataOfGrade,
                                                Map<Long, SalaryRankEntity> rankEntityMap,
                                                Map<Long, SalaryGradeEntity> gradeEntityMap,
                                                boolean useRank) {
        //如果金额或者薪点数集合中有为null，直接过滤
        Iterator<SalaryStdDataEntity> iterator = stdDataOfGrade.iterator();
        // Cells missing the value for the chosen type are removed first, so all later comparisons
        // work on present values only.
        while (iterator.hasNext()) {
            SalaryStdDataEntity next = iterator.next();
            BigDecimal min = next.getMin();
            BigDecimal salaryCount = next.getSalaryCount();

            boolean nullCheck = SWCStringUtils.equals("1", type) && min == null
                    || SWCStringUtils.equals("2", type) && salaryCount == null;
            if (nullCheck) {
                iterator.remove();
            }
        }

        List<Pair<Long, Long>> matchList = Lists.newArrayListWithCapacity(10);
        //只有1条数据的时候，根据前端传入金额的大小去回填编号
        if (stdDataOfGrade.size() == 1) {
            // With one cell the result is one pair: equal gives (id, id), above gives (id, 0)
            // meaning no upper end, below gives (0, id) meaning no lower end. For a cell of 100
            // and an amount of 120, the pair is (id, 0). The id is a rank id when useRank is true,
            // otherwise a grade id.
            SalaryStdDataEntity singleData = stdDataOfGrade.get(0);

            BigDecimal singleAmount = SWCStringUtils.equals("1", type)
                    ? singleData.getMin().stripTrailingZeros()
                    : singleData.getSalaryCount().stripTrailingZeros();

            if (amount.compareTo(singleAmount) == 0) {
                //当与唯一金额相等时，回填当前薪档编号即可
                Long sameId = useRank
                        ? rankEntityMap.get(singleData.getRankIdentity()).getId()
                        : gradeEntityMap.get(singleData.getGradeIdentity()).getId();
                matchList.add(new Pair<>(sameId, sameId));
            } else if (amount.compareTo(singleAmount) > 0) {
                //当大于唯一金额时，最小值为当前薪档/薪等编号，无最大值为0
                Long minId = useRank
                        ? rankEntityMap.get(singleData.getRankIdentity()).getId()
                        : gradeEntityMap.get(singleData.getGradeIdentity()).getId();
                matchList.add(new Pair<>(minId, 0L));
            } else {
                //当小于唯一金额时，最小值为0，最大值为当前薪档/薪等编号
                Long maxId = useRank
                        ? rankEntityMap.get(singleData.getRankIdentity()).getId()
                        : gradeEntityMap.get(singleData.getGradeIdentity()).getId();
                matchList.add(new Pair<>(0L, maxId));
            }
            return matchList;
        }

        // key为金额，value为对应金额的薪档/薪等列表
        Map<BigDecimal, List<SalaryStdDataEntity>> amountMap = stdDataOfGrade.stream()
                .collect(Collectors.groupingBy(single -> single.getMin().stripTrailingZeros()));

        // Values are grouped after stripTrailingZeros because BigDecimal.equals and hashCode
        // depend on scale; without it, 100.00 and 100 would land under different keys and lookups
        // by value would miss.
        Map<BigDecimal, List<SalaryStdDataEntity>> salaryCountMap = stdDataOfGrade.stream()
                .filter(single -> single.getSalaryCount() != null)
                .collect(Collectors.groupingBy(single -> single.getSalaryCount().stripTrailingZeros()));

        // 按金额排序后取首尾数据，作为匹配范围的下界和上界
        List<SalaryStdDataEntity> tempDataList = Lists.newArrayListWithCapacity(stdDataOfGrade.size());
        tempDataList.addAll(stdDataOfGrade);
        // The sorted copy is ordered by amount; for type "2" the bounds are the salary counts of
        // the lowest- and highest-amount cells.
        tempDataList.sort(Comparator.comparing(SalaryStdDataEntity::getMin));

        SalaryStdDataEntity firstDataRank = tempDataList.get(0);
        SalaryStdDataEntity lastDataRank = tempDataList.get(tempDataList.size() - 1);

        BigDecimal tempFirstAmount = SWCStringUtils.equals("1", type)
                ? firstDataRank.getMin().stripTrailingZeros()
                : firstDataRank.getSalaryCount().stripTrailingZeros();

        BigDecimal tempLastAmount = SWCStringUtils.equals("1", type)
                ? lastDataRank.getMin().stripTrailingZeros()
                : lastDataRank.getSalaryCount().stripTrailingZeros();

        // Below the lowest value, every cell sharing that value yields (0, id); two ranks both at
        // 100 with an amount of 90 give (0, r1) and (0, r2).
        if (amount.compareTo(tempFirstAmount) < 0) {
            //当前金额/薪点数小于最小金额，直接返回最小值和最小薪档信息即可
            Long minId = 0L;

            List<SalaryStdDataEntity> maxList = SWCStringUtils.equals("1", type)
                    ? amountMap.get(tempFirstAmount)
                    : salaryCountMap.get(tempFirstAmount);

            for (SalaryStdDataEntity dataEntity : maxList) {
                Long maxId = useRank
                        ? rankEntityMap.get(dataEntity.getRankIdentity()).getId()
                        : gradeEntityMap.get(dataEntity.getGradeIdentity()).getId();

                matchList.add(new Pair<>(minId, maxId));
            }
            return matchList;
        } else if (amount.compareTo(tempLastAmount) > 0) {
            //当前金额/薪点数大于最大金额，直接返回最大值和最大薪档信息即可
            Long maxId = 0L;

            // Above the highest value, every cell sharing that value yields (id, 0).
            List<SalaryStdDataEntity> minList = SWCStringUtils.equals("1", type)
                    ? amountMap.get(tempLastAmount)
                    : salaryCountMap.get(tempLastAmount);

            for (SalaryStdDataEntity dataEntity : minList) {
                Long minId = useRank
                        ? rankEntityMap.get(dataEntity.getRankIdentity()).getId()
                        : gradeEntityMap.get(dataEntity.getGradeIdentity()).getId();
                matchList.add(new Pair<>(minId, maxId));
            }
            return matchList;
        }

        // Adjacent cells are compared in the list's own order, which callers sort by rank. For
        // 100, 120 and 140 on r1 to r3, an amount of 130 gives (r2, r3), and 120 hits the first
        // pair's upper end and returns (r2, r2) at once. A value strictly between two cells adds a
        // pair and the scan continues, so several pairs can result.
        for (int j = 0; j < stdDataOfGrade.size() - 1; j++) {
            SalaryStdDataEntity tempMinData = stdDataOfGrade.get(j);
            SalaryStdDataEntity tempMaxData = stdDataOfGrade.get(j + 1);

            BigDecimal tempMinAmount = SWCStringUtils.equals("1", type)
                    ? tempMinData.getMin().stripTrailingZeros()
                    : tempMinData.getSalaryCount().stripTrailingZeros();

            BigDecimal tempMaxAmount = SWCStringUtils.equals("1", type)
                    ? tempMaxData.getMin().stripTrailingZeros()
                    : tempMaxData.getSalaryCount().stripTrailingZeros();

            // If the pair descends, the two bounds are swapped through sums: for 120 and 100 the
            // sum is 220, max becomes 220 minus 100 = 120, and min becomes 220 minus 120 = 100.
            if (tempMinAmount.compareTo(tempMaxAmount) > 0) {
                //相邻两条数据金额倒序时交换上下限
                tempMinAmount = tempMinAmount.add(tempMaxAmount);
                tempMaxAmount = tempMinAmount.subtract(tempMaxAmount);
                tempMinAmount = tempMinAmount.subtract(tempMaxAmount);
            }

            // An exact hit returns at once with (id, id) for every cell holding that value, looked
            // up through the stripped value key.
            if (amount.compareTo(tempMinAmount) == 0 || amount.compareTo(tempMaxAmount) == 0) {
                //匹配到相同的金额，且可能不止一条（出现精确的1个档级或1个区间,根据金额回填相同的薪档/薪等档级区间）
                List<SalaryStdDataEntity> dataList = SWCStringUtils.equals("1", type)
                        ? amountMap.get(amount.stripTrailingZeros())
                        : salaryCountMap.get(amount.stripTrailingZeros());

                for (SalaryStdDataEntity dataEntity : dataList) {
                    Long sameId = useRank
                            ? rankEntityMap.get(dataEntity.getRankIdentity()).getId()
                            : gradeEntityMap.get(dataEntity.getGradeIdentity()).getId();
                    matchList.add(new Pair<>(sameId, sameId));
                }
                //一旦有了精确匹配的，则直接返回
                return matchList;
            } else if (amount.compareTo(tempMinAmount) > 0 && amount.compareTo(tempMaxAmount) < 0) {
                //处于相邻的2个大小区间内，传入之前的最小/最大金额对应的薪档信息即可
                Long minId = useRank
                        ? rankEntityMap.get(tempMinData.getRankIdentity()).getId()
                        : gradeEntityMap.get(tempMinData.getGradeIdentity()).getId();

                Long maxId = useRank
                        ? rankEntityMap.get(tempMaxData.getRankIdentity()).getId()
                        : gradeEntityMap.get(tempMaxData.getGradeIdentity()).getId();

                matchList.add(new Pair<>(minId, maxId));
            }
        }
        return matchList;
    }

    /**
     * 匹配薪酬方案既有标准表范围(精确到单个薪等/薪档)
     *
     * @param params        请求参数
     * @param result        返回集合
     * @param stdIds        标准表id集合
     * @param stdGradeRankLimitMap 标准表对应的薪等薪档限制范围
     */
    public void matchGradeRankByAmount(List<SimpleMatchParam> params, Map<String, StdSimpleMatchResult> result, Set<Long> stdIds, Map<Long, List<GradeRankKey>> stdGradeRankLimitMap) {
        // Each table's allowed grade and rank pairs come from stdGradeRankLimitMap; a table with
        // none is skipped and its params keep whatever the manager put in their results.
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(stdIds);
        // 根据项目是否启用薪档，分别回填薪档或者薪等范围
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = getItemUseRankMap(params);
        Map<Long, Map<Long, List<SimpleMatchParam>>> paramMap = groupSimpleParamsByStdIdAndItemId(params);
        for (Map.Entry<Long, Map<Long, List<SimpleMatchParam>>> stdItemParam : paramMap.entrySet()) {
            Long stdTableId = stdItemParam.getKey();
            Map<Long, List<SimpleMatchParam>> itemParamMap = stdItemParam.getValue();
            List<GradeRankKey> gradeRankInfo = stdGradeRankLimitMap.get(stdTableId);
            if (SWCListUtils.isEmpty(gradeRankInfo)) {
                continue;
            }
            // Grade and rank sets come only from the allowed pairs, not from the whole table, so
            // matching never leaves that set.
            Set<SalaryGradeEntity> gradeSet =
                    gradeRankInfo.stream().map(GradeRankKey::getGradeEntity).collect(Collectors.toSet());
            Set<SalaryRankEntity> rankSet =
                    gradeRankInfo.stream().map(GradeRankKey::getRankEntity).collect(Collectors.toSet());

            // 排序薪等和薪档，保证后续计算不会出现问题
            List<SalaryGradeEntity> gradeList =
                    GradeRankHelper.sortGradeList(new ArrayList<>(gradeSet), 1);

            List<SalaryRankEntity> rankList =
                    GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
            Set<Long> rankIdSet =
                    rankList.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toSet());
            // amtPrecision is read here but not applied, because doSingleMatch is called below
            // with no coefficient.
            SalaryStandardEntryData salaryStandardEntryData =
                    EntityConverter.fetchEntityFromModel(stdMap.get(stdTableId), false);
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            int amtPrecision =
                    salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
            Set<Long> itemIdSet =
                    itemEntities.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());

            for (Map.Entry<Long, List<SimpleMatchParam>> itemParam : itemParamMap.entrySet()) {
                Long itemId = itemParam.getKey();
                // 当前标准表中没有该项目则忽略
                if (!itemIdSet.contains(itemId)) {
                    continue;
                }
                List<SimpleMatchParam> paramList = itemParam.getValue();

                // Cells are regrouped inside the item loop, so the removals made for one item
                // start again from the table's cells for the next item.
                List<SalaryStdDataEntity> stdDataList = SalaryStdDataHelper.getByRankIds(rankIdSet, salaryStandardEntryData.getStdDataEntities());
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap =
                        SalaryStdDataHelper.groupByItemGrade(stdDataList);
                // 当前项目下的标准数据
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.get(itemId);
                if (stdDataOfItem == null || stdDataOfItem.size() == 0) {
                    continue;
                }

                // 根据薪等薪档限制条件，删除多余的数据
                Map<Long, List<Long>> gradeRankInfoLimit = assembleGradeRankLimitMap(gradeRankInfo);
                // The limit map is built from the same pairs as gradeList and rankList, so this
                // removes cells of disallowed grade and rank combinations within the allowed
                // grades.
                removeNotInLimitData(rankList, gradeList, stdDataOfItem, gradeRankInfoLimit);

                if (stdDataOfItem.size() == 0) {
                    continue;
                }

                for (SimpleMatchParam param : paramList) {
                    // Only params whose unique code already has a result entry are matched; others
                    // are silently skipped.
                    String uniqueCode = param.getUniqueCode();
                    StdSimpleMatchResult stdSimpleMatchResult = result.get(uniqueCode);
                    if (stdSimpleMatchResult == null) {
                        continue;
                    }

                    // The amount is matched as type "1" with no coefficient; the salary count
                    // argument is null, so params without an amount reach matching with nothing to
                    // compare.
                    BigDecimal amount = param.getAmount();
                    Boolean useRankFlag = salaryItemUseRankFlag.get(stdTableId).get(itemId);
                    // key为薪等id，value:list Pair key 为较小的薪档，value为较大的薪档,用于转换成id范围的区间条件
                    Map<Long, List<Pair<Long, Long>>> matchData =
                            Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    // 当不启用薪档时，取出的是该项目下按照薪等从小到大排列的金额集合,此时忽略gradeSet根据当前列表每1条回填编号即可;
                    // 其中回填值中0：代表无下限或无上限
                    List<Pair<Long, Long>> norankMatchData = Lists.newArrayListWithCapacity(gradeSet.size());

                    // 根据金额或者薪点数匹配结果回填数据
                    boolean match = doSingleMatch(useRankFlag,
                            gradeList,
                            rankList,
                            null,
                            null,
                            amount,
                            null,
                            "1",
                            (LinkedHashMap<Long, List<Pair<Long, Long>>>) matchData,
                            stdDataOfItem, norankMatchData,
                            amtPrecision);
                    if (!match) {
                        continue;
                    }

                    // Items that use ranks get grade id to rank pairs, others get the flat list of
                    // grade pairs; the other field is left as the manager set it.
                    if (useRankFlag) {
                        stdSimpleMatchResult.setPositionInfo(matchData);
                    } else {
                        stdSimpleMatchResult.setPositionInfoOfNotUseRank(norankMatchData);
                    }
                }
            }
        }
    }

    /**
     * Groups the allowed pairs by grade id; for pairs (g1, r1), (g1, r2) and (g2, r3) the map is
     * {g1: [r1, r2], g2: [r3]}.
     */
    private Map<Long, List<Long>> assembleGradeRankLimitMap(List<GradeRankKey> gradeRankInfo) {
        Map<Long, List<Long>> limitMap = Maps.newHashMapWithExpectedSize(gradeRankInfo.size());
        for (GradeRankKey gradeRankKey : gradeRankInfo) {
            Long gradeId = gradeRankKey.getGradeEntity().getId();
            Long rankId = gradeRankKey.getRankEntity().getId();
            List<Long> rankIdList =
                    limitMap.computeIfAbsent(gradeId, single -> new ArrayList<>(10));
            rankIdList.add(rankId);
        }
        return limitMap;
    }



    /**
     * @param stdTableIdList 标准表id列表
     * @return 标准表增量属性
     */
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        // Only usable tables are read, and they are loaded without the salarystddata_a cells,
        // since only the contrast entries are needed.
        Map<Long, List<ContrastPropResult>> dataMap = Maps.newHashMapWithExpectedSize(stdTableIdList.size());
        // stdId做预校验
        Set<Long> usableStdIds =
                BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdTableIdList);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return dataMap;
        }

        // 查询出标准表
        Map<Long, DynamicObject> stdObjMap = queryStdObj(usableStdIds, "salarystddata_a");
        for (Map.Entry<Long, DynamicObject> entry : stdObjMap.entrySet()) {
            Long tabId = entry.getKey();
            DynamicObject tabObj = entry.getValue();
            // Converts just the contrast property and contrast summary entries; each table gets an
            // entry in the result even when it has no properties.
            SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModelWithEntryName(tabObj,
                    "contrastps", "contrastsumdata");
            List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
            List<ContrastPropEntity> contrastPropEntities = standardEntryData.getContrastPropEntities();

            ArrayList<ContrastPropResult> propResultList = Lists.newArrayListWithExpectedSize(contrastPropEntities.size());
            // key 为标准表id，value为当前标准表的增量属性列表
            dataMap.put(tabId, propResultList);
            // 循环增量属性维度
            for (ContrastPropEntity propEntity : contrastPropEntities) {
                // For each property the values from every contrast row are collected into a set,
                // so duplicates disappear and the returned order is not defined.
                ContrastPropResult contrastPropResult = new ContrastPropResult(propEntity.getPropConfigEntity());
                // 汇总所有行数据中当前增量属性的属性值
                HashSet<Long> valueSet = Sets.newHashSetWithExpectedSize(contrastRowEntities.size());
                // Rows without values for this property are skipped; the row map is keyed by
                // property config id.
                for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
                    Map<Long, List<Long>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
                    List<Long> propValues = stdPropValueMap.get(propEntity.getPropConfigId());
                    if (CollectionUtils.isNotEmpty(propValues)) {
                        valueSet.addAll(propValues);
                    }
                }

                contrastPropResult.setPropValueList(Lists.newArrayList(valueSet));
                propResultList.add(contrastPropResult);
            }

        }
        log.info("contrastProps:{}", JSON.toJSONString(dataMap));
        return dataMap;
    }



    /**
     * 剔除itemId不在对应标准表中的数据
     *
     * @param params 请求参数
     */
    public void removeIllegalItemId(List<? extends MatchBaseParam> params) {
        // Loads every referenced table and keeps a param only if its salary item id is one of the
        // table's item entries; params are removed from the caller's list in place.
        Set<Long> stdIds =
                params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(stdIds);
        // When no table loads at all, nothing is removed and the params pass through unchanged.
        if (stdMap == null || stdMap.size() == 0) {
            log.info("stdMap is empty,stdIds:{}", stdIds);
            return;
        }
        Map<Long, SalaryStandardEntryData> stdEntryDataMap = Maps.newHashMapWithExpectedSize(stdMap.size());
        for (Map.Entry<Long, DynamicObject> entry : stdMap.entrySet()) {
            Long stdTableId = entry.getKey();
            DynamicObject tabObj = entry.getValue();
            SalaryStandardEntryData salaryStandardEntryData =
                    EntityConverter.fetchEntityFromModel(tabObj, false);
            stdEntryDataMap.put(stdTableId, salaryStandardEntryData);
        }

        // The list is typed with a wildcard, so an untyped iterator is used to remove elements
        // while casting each one to MatchBaseParam.
        Iterator<?> iterator = params.iterator();
        while (iterator.hasNext()){
            MatchBaseParam param = (MatchBaseParam)iterator.next();
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            SalaryStandardEntryData salaryStandardEntryData = stdEntryDataMap.get(stdTableId);
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            // 标准表没有项目分录时直接删除
            if (SWCListUtils.isEmpty(itemEntities)) {
                iterator.remove();
                continue;
            }
            Set<Long> itemSet =
                    itemEntities.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
            if (!itemSet.contains(itemId)) {
                iterator.remove();
            }
        }
    }

    /**
     * 校验参数集合
     *
     * @param paramsList 参数集合
     * @param allFailResultDataList 不合要求集合
     * @return 合要求集合
     */
    private List<StdAmountQueryParam> checkParamList(List<StdAmountQueryParam> paramsList,
                                                                 List<StdAmountQueryParam> allFailResultDataList) {
        //1.校验必填数据
        Map<String, List<StdAmountQueryParam>> checkResultMap = checkMustField(paramsList);
        // Passing params are returned and failing ones are added to the caller's list;
        // checkMustField always fills both keys, so neither lookup is null.
        List<StdAmountQueryParam> passCheckDataList = checkResultMap.get(PASS_DATA);
        List<StdAmountQueryParam> checkMustFailAdjInfoList = checkResultMap.get(FAIL_DATA);
        allFailResultDataList.addAll(checkMustFailAdjInfoList);
        return passCheckDataList;
    }

    /**
     * 校验必填数据
     *
     * @param paramsList 参数集合
     * @return 校验结果
     */
    private Map<String, List<StdAmountQueryParam>> checkMustField(List<StdAmountQueryParam> paramsList) {
        // A param fails if table, item, grade or union id is null, or if its union id was already
        // seen; for union ids a, b, a, the third param fails and the first two pass.
        Map<String, List<StdAmountQueryParam>> checkResultMap = new HashMap<>(16);
        List<StdAmountQueryParam> passCheckDataList = new ArrayList<>(10);
        List<StdAmountQueryParam> checkMustFailAdjInfoList = new ArrayList<>(10);
        Set<String> unionIds = new HashSet<>(16);
        for (StdAmountQueryParam params : paramsList) {
            if (params.getStdTabId() == null || params.getItemId() == null || params.getGradeId() == null || params.getUnionId() == null) {
                checkMustFailAdjInfoList.add(params);
                continue;
            }
            String unionId = params.getUnionId();
            if (!unionIds.add(unionId)) {
                checkMustFailAdjInfoList.add(params);
                continue;
            }
            passCheckDataList.add(params);
        }
        checkResultMap.put(PASS_DATA, passCheckDataList);
        checkResultMap.put(FAIL_DATA, checkMustFailAdjInfoList);
        return checkResultMap;
    }

    /**
     * 薪酬标准查询金额和薪点数
     * @param params 请求参数
     * @return
     */
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params){
        // Null or empty input returns a new empty list without touching the services.
        if(params == null || params.isEmpty()){
            return new ArrayList<>();
        }

        //首先校验参数
        final List<StdAmountQueryParam> allFailResultDataList = new ArrayList<>(10);
        List<StdAmountQueryParam> passCheckDataList = checkParamList(params, allFailResultDataList);
        List<StdAmountAndSalaryCountQueryResult> queryResults = Lists.newArrayListWithExpectedSize(passCheckDataList.size());
        // Item ids that pass validation are checked against the hsbs_standarditem entity; only ids
        // that load there are answered.
        Set<Long> itemIds = passCheckDataList.stream().map(StdAmountQueryParam::getItemId).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        //获取存在的项目id
        SWCDataServiceHelper itemHelper = new SWCDataServiceHelper("hsbs_standarditem");
        QFilter itemFilter = new QFilter("id", "in", itemIds);
        DynamicObject[] itemDys = itemHelper.loadDynamicObjectArray(itemFilter.toArray());
        Set<Long> existItemIds = Arrays.stream(itemDys).map(itemDy->itemDy.getLong("id")).collect(Collectors.toCollection(() -> new HashSet<>(16)));

        // 按tabId分组，减少查询次数
        Map<Long, List<StdAmountQueryParam>> paramMap = passCheckDataList.stream()
                .collect(Collectors.groupingBy(StdAmountQueryParam::getStdTabId));
        // Coefficient vids are resolved in one query; a param without one looks up null and is not
        // multiplied.
        Set<Long> coefficientIds = passCheckDataList.stream().map(StdAmountQueryParam::getCoefficientVid).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");

        // 拼装过滤条件
        QFilter filter = new QFilter("id", "in", paramMap.keySet());
        // Tables are loaded directly with status "C" and enable "1" filters, so tables that fail
        // these filters produce no results for their params.
        filter.and("status", "=", "C");
        filter.and("enable", "=", "1");

        // 查询标准表
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(filter.toArray());

        // Merges keep the later object for a repeated id so toMap never throws.
        Map<Long, DynamicObject> stdMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(object->object.getLong("id"), Function.identity(), (o1, o2) -> o2));
        Map<Long, BigDecimal> coefficientIdAndValue = coefficientService.queryCoefficientValueByIds(coefficientIds);
        for (Map.Entry<Long, List<StdAmountQueryParam>> entry : paramMap.entrySet()) {
            Long tabId = entry.getKey();
            List<StdAmountQueryParam> paramOfTab = entry.getValue();
            DynamicObject tabObj = stdMap.get(tabId);

            if (tabId > 0 && tabObj != null) {
                SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
                Map<Long, SalaryStdItemEntity> itemMap =
                        SalaryStdItemHelper.groupBySalaryItemId(standardEntryData.getItemEntities());
                Map<Long, SalaryGradeEntity> gradeIdMap =
                        GradeRankHelper.groupByGradeId(standardEntryData.getGradeEntities());

                // Only standard ranks and their cells are used for intervals and amounts.
                List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(standardEntryData.getRankEntities());
                Map<Long, SalaryRankEntity> rankIdMap = GradeRankHelper.groupByRankId(standardRanks);
                List<SalaryStdDataEntity> standardStdDataList = SalaryStdDataHelper.getByRankIds(GradeRankHelper.getRankIdSet(standardRanks), standardEntryData.getStdDataEntities());
                Map<Long, SalaryRankEntity> rankIdentityMap = GradeRankHelper.groupByRankIdentity(standardRanks);
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemDataMap = SalaryStdDataHelper.groupByGradeItem(standardStdDataList);

                //本方法不处理汇率相关逻辑
                SalaryStandardBaseEntity stdBaseEntity = standardEntryData.getStdBaseEntity();
                // The assert only runs when assertions are enabled; otherwise a null base entity
                // fails on the next dereference.
                assert stdBaseEntity != null;

                //当前标准表的标准类型是否为薪酬点
                boolean isSalaryCount = SalaryStandardTypeEnum.SALARYCOUNT.equals(stdBaseEntity.getType());
                for (StdAmountQueryParam stdAmountQueryParam : paramOfTab) {
                    StdAmountAndSalaryCountQueryResult result = new StdAmountAndSalaryCountQueryResult();

                    Long coefficientVid = stdAmountQueryParam.getCoefficientVid();
                    BigDecimal coefficientValue = null;

                    if(coefficientVid != null){
                        coefficientValue =  coefficientIdAndValue.get(coefficientVid);
                    }

                    //存在系数时，结果需要与系数做乘积
                    boolean isNeedMultiply = coefficientValue != null;

                    //设置unionid
                    result.setUnionId(stdAmountQueryParam.getUnionId());
                    // Currency, unit, country and frequency come from the table; the result is
                    // only added to the list at the end, so any skipped param returns nothing at
                    // all.
                    result.setCurrency(stdBaseEntity.getCurrencyId());
                    result.setUnit(stdBaseEntity.getMonetaryUnit());
                    result.setCountry(stdBaseEntity.getCountryId());
                    result.setFrequency(stdBaseEntity.getFrequencyId());

                    //标准表无此项目返回错误日志
                    Long itemId = stdAmountQueryParam.getItemId();
                    // An item that did not load from hsbs_standarditem is skipped before the
                    // table's own item entries are consulted.
                    if (!existItemIds.contains(itemId)) {
                        logger.info("itemId not audit or enable");
                        continue;
                    }
                    SalaryStdItemEntity salaryStdItemEntity = itemMap.get(itemId);
                    if (salaryStdItemEntity == null) {
                        logger.info("itemId not exist in table");
                        continue;
                    }
                    //启用薪档，但未传入薪档也报错日志
                    if(salaryStdItemEntity.getItemIsUseSalaryRank() == 1 && stdAmountQueryParam.getRankId() == null){
                        // An item whose rank flag is 1 must name a rank; without one the param is
                        // skipped.
                        logger.info("ItemIsUseSalaryCount but rankId is null");
                        continue;
                    }

                    //薪等不存在或未设定金额时，不返回
                    SalaryGradeEntity gradeEntity = gradeIdMap.get(stdAmountQueryParam.getGradeId());
                    if (gradeEntity == null) {
                        logger.info("gradeId not exist in table");
                        continue;
                    }
                    Map<Long, List<SalaryStdDataEntity>> stdDataOfGrade = gradeItemDataMap.get(gradeEntity.getGradeIdentity());
                    if (MapUtils.isEmpty(stdDataOfGrade)) {
                        logger.info("current grade not set amount");
                        continue;
                    }
                    List<SalaryStdDataEntity> stdDataEntities = stdDataOfGrade.get(salaryStdItemEntity.getItemIdentity());
                    if (CollectionUtils.isEmpty(stdDataEntities)) {
                        logger.info("current item not set amount");
                        continue;
                    }

                    // Cells are sorted by rank index so the first and last bound the grade; with
                    // mins 100, 120 and 140 the grade minimum is 100 and maximum is 140.
                    SalaryStdDataHelper.sortByRankIndex(stdDataEntities, rankIdentityMap);
                    SalaryStdDataEntity minData = stdDataEntities.get(0);
                    SalaryStdDataEntity maxData = stdDataEntities.get(stdDataEntities.size() - 1);

                    // Middle values come from the helper over the sorted cells: true asks for the
                    // amount middle, false for the salary count middle.
                    BigDecimal middleAmountVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(stdDataEntities, true);
                    BigDecimal middleSalaryCountVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(stdDataEntities,false);
                    BigDecimal minDataMin = minData.getMin();
                    BigDecimal maxDataMin = maxData.getMin();
                    BigDecimal minDataSalaryCount = minData.getSalaryCount();
                    BigDecimal maxDataSalaryCount = maxData.getSalaryCount();

                    //如果存在对应的系数，需要与系数做乘积
                    if(isNeedMultiply){
                        // With a coefficient every bound and middle value is multiplied without
                        // rounding, so scales grow; 1.5 times 100.00 gives 150.000.
                        if(minDataMin != null) {
                            minDataMin = coefficientValue.multiply(minDataMin);
                        }
                        if(maxDataMin != null) {
                            maxDataMin = coefficientValue.multiply(maxDataMin);
                        }
                        if(minDataSalaryCount != null) {
                            minDataSalaryCount = coefficientValue.multiply(minDataSalaryCount);
                        }
                        if(maxDataSalaryCount != null) {
                            maxDataSalaryCount = coefficientValue.multiply(maxDataSalaryCount);
                        }
                        if(middleSalaryCountVal != null) {
                            middleSalaryCountVal = coefficientValue.multiply(middleSalaryCountVal);
                        }
                        if(middleAmountVal != null) {
                            middleAmountVal = coefficientValue.multiply(middleAmountVal);
                        }
                    }

                    result.setGradeMinAmount(minDataMin);
                    result.setGradeMaxAmount(maxDataMin);
                    result.setGradeMiddleAmount(middleAmountVal);

                    // Salary count bounds are returned only for salary-count tables; for other
                    // tables the count fields stay unset.
                    if(isSalaryCount){
                        result.setGradeMinCount(minDataSalaryCount);
                        result.setGradeMaxCount(maxDataSalaryCount);
                        result.setGradeMiddleCount(middleSalaryCountVal);
                    }

                    Long rankId = stdAmountQueryParam.getRankId();
                    BigDecimal amount = null;
                    BigDecimal salaryCount= null;
                    //无薪档时，rankId是null或者默认是0；
                    if (rankId != null && rankId != 0) {
                        // With a rank id the amount and count come from that rank's cell; a rank
                        // id not in the standard ranks skips the param, and a rank with no cell in
                        // this grade leaves both values null.
                        SalaryRankEntity rankEntity = rankIdMap.get(rankId);
                        if (rankEntity == null) {
                            logger.info("rankId not exist in table");
                            continue;
                        }
                        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
                            if (stdDataEntity.getRankIdentity().equals(rankEntity.getRankIdentity())) {
                                amount = stdDataEntity.getMin();
                                salaryCount = stdDataEntity.getSalaryCount();
                                break;
                            }
                        }
                    } else {
                        //无薪档时取当前薪等下的第一条数据
                        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
                            // Every cell in the list already belongs to this grade, so without a
                            // rank this takes the first cell in rank order, i.e. the lowest rank.
                            if (stdDataEntity.getGradeIdentity().equals(gradeEntity.getGradeIdentity())) {
                                amount = stdDataEntity.getMin();
                                salaryCount = stdDataEntity.getSalaryCount();
                                break;
                            }
                        }
                    }

                    // The requested amount and count get the same coefficient as the bounds; the
                    // count is returned only for salary-count tables.
                    if(isNeedMultiply && amount != null) {
                        amount = coefficientValue.multiply(amount);
                    }
                    result.setAmount(amount);

                    if(isSalaryCount){
                        if(isNeedMultiply && salaryCount != null) {
                            salaryCount = coefficientValue.multiply(salaryCount);
                        }
                        result.setSalaryCount(salaryCount);
                    }

                    queryResults.add(result);
                }
            }
        }

        return queryResults;
    }

    /**
     * 标准表超标判断
     *
     * @param params
     * @return
     */
    public List<StdOverStandardQueryResult> getOverStandardType(List<StdOverStandardQueryParam> params) {
        // Params are first filtered and grouped by table then item; each table is loaded once, and
        // each valid param gets a WITHIN_LIMIT, BELOW_LIMIT or UPPER_LIMIT verdict against the
        // grade and rank ranges in its person range.
        long beginTime = TimeServiceHelper.now().getTime();
        ArrayList<StdOverStandardQueryResult> resultList = Lists.newArrayListWithExpectedSize(params.size());
        HashSet<Long> coefficientIdSet = Sets.newHashSet();

        // 1. 数据初排
        Map<Long/*标准表ID*/, Map<Long/*项目ID*/, List<StdOverStandardQueryParam>>> tabIdItemIdToParamMap = Maps.newHashMap();
        Iterator<StdOverStandardQueryParam> iterator = params.iterator();
        while (iterator.hasNext()) {
            StdOverStandardQueryParam param = iterator.next();
            // A param is removed from the caller's list if its table or item id is not positive,
            // it has no union id or person range, or it has neither amount nor salary count;
            // removed params get no result.
            if (param.getTabId() <= 0 || param.getItemId() <= 0 || param.getUnionId() == null || MapUtils.isEmpty(param.getPersonRange()) || (param.getAmount() == null && param.getSalaryCount() == null)) {
                iterator.remove();
                continue;
            }
            // 先按标准表ID进行分组，减少重复查询
            Map<Long, List<StdOverStandardQueryParam>> stdOverStandardQueryParams = tabIdItemIdToParamMap.computeIfAbsent(param.getTabId(), tabId -> Maps.newHashMap());
            // 再按项目ID进行分组
            List<StdOverStandardQueryParam> paramsOfItem = stdOverStandardQueryParams.computeIfAbsent(param.getItemId(), itemId -> Lists.newArrayList());
            paramsOfItem.add(param);
            // 提取系数ID，后续使用
            if (param.getCoefficientId() != null && param.getCoefficientId() > 0) {
                coefficientIdSet.add(param.getCoefficientId());
            }
        }

        if (tabIdItemIdToParamMap.isEmpty()) {
            return resultList;
        }

        //  第一次查询，查询标准表，忽略增量汇总数据分录
        Map<Long, DynamicObject> stdObjMap = salaryStdTabService.queryStdObjWithIgnore(tabIdItemIdToParamMap.keySet(), "contrastsumdata");

        //  第二次查询，查询所有系数
        Map<Long, BigDecimal> coefficientValueMap = coefficientService.queryCoefficientValueByIds(coefficientIdSet);
        // The contrast summary entry is not loaded, since only items, grades, ranks and cells are
        // needed.
        log.info("getOverStandardType_cost afterqueryStdObj costtime {}", TimeServiceHelper.now().getTime() - beginTime);

        for (Map.Entry<Long, Map<Long, List<StdOverStandardQueryParam>>> entry : tabIdItemIdToParamMap.entrySet()) {
            Long tabId = entry.getKey();
            Map<Long, List<StdOverStandardQueryParam>> tabParams = entry.getValue();
            DynamicObject tabObj = stdObjMap.get(tabId);
            // A table that did not load skips all its params with no result.
            if (tabObj == null) {
                continue;
            }
            long oneTableBeginTime = TimeServiceHelper.now().getTime();
            // Only the item, grade, rank and data entries are converted, which is all the range
            // checks use.
            SalaryStandardEntryData salaryStandardEntryData =
                    EntityConverter.fetchEntityFromModelWithEntryName(tabObj, "salarystditem", "salarygrade", "salaryrank", "salarystddata_a");

            int amtPrecision = salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
            List<SalaryGradeEntity> gradeEntities = salaryStandardEntryData.getGradeEntities();
            // Only standard items and standard ranks are used, and cells are narrowed to those
            // ranks and items before grouping by item identity.
            List<SalaryStdItemEntity> itemEntities = SalaryStdItemHelper.fetchStandardItem(salaryStandardEntryData.getItemEntities());
            List<SalaryRankEntity> rankEntities = GradeRankHelper.fetchStandardRank(salaryStandardEntryData.getRankEntities());
            Map<Long, SalaryStdItemEntity> standardItemIdToEntryMap = SalaryStdItemHelper.groupBySalaryItemId(itemEntities);
            Map<Long, SalaryGradeEntity> gradeIdToEntryMap = GradeRankHelper.groupByGradeId(gradeEntities);
            // Two index maps are built by the helper with different flags, one passed to the
            // interval split and one to the value lookup; both use the full grade list.
            Map<Long, Integer> gradeIdentityIndexMap = GradeRankHelper.groupGradeIdToIndex(gradeEntities, true);
            Map<Long, Integer> gradeIdIndexMap = GradeRankHelper.groupGradeIdToIndex(gradeEntities, false);


            Map<Long, SalaryRankEntity> rankIdToEntryMap = GradeRankHelper.groupByRankId(rankEntities);
            Map<Long, Integer> rankIdentityIndexMap = GradeRankHelper.groupRankIdToIndex(rankEntities, true);
            List<SalaryStdDataEntity> stdDataEntities = SalaryStdDataHelper.getByRankIds(rankIdentityIndexMap.keySet(), salaryStandardEntryData.getStdDataEntities());
            Map<Long, Integer> rankIdIndexMap = GradeRankHelper.groupRankIdToIndex(rankEntities, false);
            Map<Long, SalaryRankEntity> rankIdentityToEntryMap = GradeRankHelper.groupByRankIdentity(rankEntities);
            Map<Long, List<SalaryStdDataEntity>> itemIdentityToDataMap = SalaryStdDataHelper.groupByItem(SalaryStdDataHelper.filterByItem(stdDataEntities, itemEntities));
            boolean isUseSalaryRank = salaryStandardEntryData.getStdBaseEntity().getIsUseSalaryRank() == 1;
            // The first standard rank stands for the rank dimension of items that do not use
            // ranks, so their ranges are split against this single rank.
            SalaryRankEntity systemSetRank = rankEntities.get(0);
            Map<Long, SalaryRankEntity> rankMapOfNoUseRank = Collections.singletonMap(systemSetRank.getId(), systemSetRank);
            log.info("getOverStandardType_cost afteroneTablePrepared costtime {}", TimeServiceHelper.now().getTime() - oneTableBeginTime);
            for (Map.Entry<Long, List<StdOverStandardQueryParam>> itemParamsEntry : tabParams.entrySet()) {
                long oneParamBeginTime = TimeServiceHelper.now().getTime();
                Long standardItemId = itemParamsEntry.getKey();
                List<StdOverStandardQueryParam> itemParams = itemParamsEntry.getValue();

                // Items are looked up by salary item id; an unknown item, or one without cells,
                // produces no result for its params.
                SalaryStdItemEntity itemEntity = standardItemIdToEntryMap.get(standardItemId);
                if (itemEntity != null) {
                    List<SalaryStdDataEntity> oneItemDataList = itemIdentityToDataMap.get(itemEntity.getItemIdentity());
                    if (CollectionUtils.isEmpty(oneItemDataList)) {
                        continue;
                    }
                    for (StdOverStandardQueryParam param : itemParams) {
                        // If the person range names a grade the table does not have, the param is
                        // skipped and no result is added for it.
                        boolean rangeInTab = checkPersonRangeInTab(param.getPersonRange(), gradeIdToEntryMap, rankIdToEntryMap);
                        if (!rangeInTab) {
                            continue;
                        }
                        // Cells are rescaled per param with that param's coefficient; the copy is
                        // then sorted by rank index, so the shared item list keeps its order and
                        // values.
                        List<SalaryStdDataEntity> oneItemDataListOfCurParam = transferByCoeficientOrExchageRate(coefficientValueMap.get(param.getCoefficientId()),
                                oneItemDataList,
                                amtPrecision);
                        SalaryStdDataHelper.sortByRankIndex(oneItemDataListOfCurParam, rankIdentityToEntryMap);

                        Map<Long, List<Long>> personRange = param.getPersonRange();
                        // The amount is used when present, otherwise the salary count, and ranges
                        // are read in the same unit.
                        boolean withAmount = param.getAmount() != null;

                        // 将人员范围拆分成多个薪等薪档区间
                        List<Pair<GradeRankKey, GradeRankKey>> splitRanges =
                                GradeRankHelper.splitToMultiInterval(personRange,
                                        gradeIdToEntryMap,
                                        itemEntity.getItemIsUseSalaryRank() == 1 ? rankIdToEntryMap : rankMapOfNoUseRank,
                                        gradeIdIndexMap,
                                        rankIdIndexMap,
                                        systemSetRank);
                        // 用于不在自定义等级范围之间时，判断是低于等级下限还是高于等级上限
                        BigDecimal minOffirstRange = null;
                        BigDecimal maxOffirstRange = null;
                        boolean belongInterval = false;
                        OverStandardTypeEnum overStandardTypeEnum = OverStandardTypeEnum.WITHIN_LIMIT;
                        // 提前创建对象，使用引用来代替插入数据
                        StdOverStandardQueryResult queryResult = new StdOverStandardQueryResult();
                        // The result object is added to the list before its fields are set, so
                        // each passing param keeps its place in the output.
                        resultList.add(queryResult);
                        BigDecimal paramValue = withAmount ? param.getAmount() : param.getSalaryCount();
                        // Any range whose both ends exist and contain the value makes the param
                        // within limit. Otherwise the first non-null min and max seen decide: for
                        // ranges 100 to 200 and 300 to 400, a value of 50 is below limit, and 250
                        // is above limit because it exceeds 200.
                        for (Pair<GradeRankKey, GradeRankKey> oneRange : splitRanges) {
                            Pair<BigDecimal, BigDecimal> intervalVal =
                                    ContrastDataHelper.getMinMaxValueByInterval(oneRange.getKey(), oneRange.getValue(), oneItemDataListOfCurParam, gradeIdentityIndexMap, rankIdentityIndexMap, withAmount);
                            BigDecimal rangeMin = intervalVal.getKey();
                            BigDecimal rangeMax = intervalVal.getValue();
                            if (rangeMin != null && rangeMax != null && (paramValue.compareTo(rangeMin) >= 0 && paramValue.compareTo(rangeMax) <= 0)) {
                                belongInterval = true;
                            }
                            if (minOffirstRange == null) {
                                minOffirstRange = rangeMin;
                            }
                            if (maxOffirstRange == null) {
                                maxOffirstRange = rangeMax;
                            }
                        }

                        // 如果已经判断出在某个等级范围内，无需判断是否超标
                        if (!belongInterval) {
                            // Below the first min gives BELOW_LIMIT, above the first max gives
                            // UPPER_LIMIT; a value between ranges that satisfies neither test
                            // stays WITHIN_LIMIT.
                            if (minOffirstRange != null && paramValue.compareTo(minOffirstRange) < 0) {
                                // 如果最小值不为空且小于最小值，低于等级下限
                                overStandardTypeEnum = OverStandardTypeEnum.BELOW_LIMIT;
                            } else if (maxOffirstRange != null && paramValue.compareTo(maxOffirstRange) > 0) {
                                // 如果最大值不为空且大于最大值，高于等级上限
                                overStandardTypeEnum = OverStandardTypeEnum.UPPER_LIMIT;
                            }
                        }
                        queryResult.setOverStandardTypeEnum(overStandardTypeEnum);
                        queryResult.setUnionId(param.getUnionId());
                        log.info("getOverStandardType minOffirstRange ={} ,maxOffirstRange ={} , overStandardType = {}", minOffirstRange, maxOffirstRange, overStandardTypeEnum.getCode());
                    }

                }
                // Timing is logged once per item group, covering all its params.
                log.info("getOverStandardType_cost oneParamHandled costtime {}", TimeServiceHelper.now().getTime() - oneParamBeginTime);
            }
        }
        log.info("getOverStandardType costtime {} , param size = {}", TimeServiceHelper.now().getTime() - beginTime, params.size());
        return resultList;
    }

    /**
     * 校验人员范围中的薪等是否都存在于标准表中
     *
     * @param personRange
     * @param gradeIdToEntryMap
     * @param rankIdToEntryMap
     * @return
     */
    private boolean checkPersonRangeInTab(Map<Long, List<Long>> personRange, Map<Long, SalaryGradeEntity> gradeIdToEntryMap, Map<Long, SalaryRankEntity> rankIdToEntryMap) {
        // Only the grade keys of the person range are checked; an empty or null range passes.
        if (MapUtils.isNotEmpty(personRange)) {
            for (Long gradeId : personRange.keySet()) {
                if (!gradeIdToEntryMap.containsKey(gradeId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * json解析
     *
     * @param rankMap    json
     * @param rankSeqMap 序号和identity关系
     */
    public void parseJsonToMap(JSONObject rankMap, Map<Long, Integer> rankSeqMap) {
        // Keys are parsed as Long identities and values as Integer sequence numbers through
        // toString; entries with a null key or value are skipped, and a non-numeric key or value
        // throws NumberFormatException.
        if (rankMap == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : rankMap.entrySet()) {
            String identity = entry.getKey();
            Object index = entry.getValue();
            if (identity == null || index == null) {
                continue;
            }
            rankSeqMap.put(Long.parseLong(identity), Integer.parseInt(index.toString()));
        }
    }

    /**
     * 转换金额等为字符串
     *
     * @param valueMap 最终入库值
     * @param key      入库字段名称缩写
     * @param value    入库值
     */
    public void putValueToMap(Map<String, String> valueMap, String key, BigDecimal value) {
        // Null values are skipped so the key is absent from the JSON; toPlainString keeps values
        // free of exponent notation, writing 1E+3 as "1000".
        if (value != null) {
            valueMap.put(key, value.toPlainString());
        }
    }

    /**
     * 等级与职级序号映射
     *
     * @param gradeRankSeqMapStr
     * @return
     */
    public Map<String, Map<Long, Integer>> parseGradeRankSeqMap(String gradeRankSeqMapStr) {
        // Returns an empty map, without "grade" or "rank" keys, when the string is empty or does
        // not parse to an object; otherwise both keys are always present. For
        // {"grade":{"11":1},"rank":{"21":2}} the result is grade {11→1} and rank {21→2}.
        Map<String, Map<Long, Integer>> gradeRankSeqMap = new HashMap<>(2);
        JSONObject jsonObject = JSON.parseObject(gradeRankSeqMapStr);
        if (StringUtils.isEmpty(gradeRankSeqMapStr) || jsonObject == null) {
            return gradeRankSeqMap;
        }
        JSONObject gradeMap = jsonObject.getJSONObject("grade");
        JSONObject rankMap = jsonObject.getJSONObject("rank");
        Map<Long, Integer> gradeSeqMap = new HashMap<>(16);
        Map<Long, Integer> rankSeqMap = new HashMap<>(16);
        parseJsonToMap(gradeMap, gradeSeqMap);
        parseJsonToMap(rankMap, rankSeqMap);
        gradeRankSeqMap.put("grade", gradeSeqMap);
        gradeRankSeqMap.put("rank", rankSeqMap);
        return gradeRankSeqMap;
    }

    /**
     * 反转等级职级序号映射
     *
     * @param gradeRankSeqMap
     * @return
     */
    public Map<String, Map<Integer, Long>> reverseGradeRankSeqMap(Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        // Inverts identity to sequence into sequence to identity so encoded keys can be decoded;
        // when two identities share a sequence the first one met is kept, and a missing grade or
        // rank part gives an empty map.
        Map<String, Map<Integer, Long>> result = new HashMap<>(2);
        Map<Long, Integer> gradeSeqMap = gradeRankSeqMap.get("grade");
        Map<Long, Integer> rankSeqMap = gradeRankSeqMap.get("rank");
        if (gradeSeqMap == null || rankSeqMap == null) {
            return result;
        }
        Map<Integer, Long> gradeSeqMapNew = gradeSeqMap.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getValue,
                        Map.Entry::getKey,
                        (v1, v2) -> v1,
                        () -> new HashMap<>(16)
                ));
        Map<Integer, Long> rankSeqMapNew = rankSeqMap.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getValue,
                        Map.Entry::getKey,
                        (v1, v2) -> v1,
                        () -> new HashMap<>(16)
                ));
        result.put("grade", gradeSeqMapNew);
        result.put("rank", rankSeqMapNew);
        return result;
    }
    //标准表所有数据，等级职级映射关系
    public LinkedHashMap<Long, String> getItemLevelStdDataStr(List<SalaryStdDataEntity> dataList, Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        // Cells are grouped by item identity in input order, and each item gets one encoded
        // string; if either sequence map is missing or empty the result is empty and no string is
        // built.
        LinkedHashMap<Long, String> result = new LinkedHashMap<>(16);
        Map<Long, List<SalaryStdDataEntity>> groupData =
                Maps.newLinkedHashMapWithExpectedSize(50);
        for (SalaryStdDataEntity data : dataList) {
            List<SalaryStdDataEntity> stdDataEntities = groupData.computeIfAbsent(data.getItemIdentity(), itemIdentity -> new ArrayList<>(16));
            stdDataEntities.add(data);
        }
        Map<Long, Integer> gradeIdAndSeq = gradeRankSeqMap.get("grade");
        Map<Long, Integer> rankIdAndSeq = gradeRankSeqMap.get("rank");
        if (gradeIdAndSeq == null || gradeIdAndSeq.isEmpty() || rankIdAndSeq == null || rankIdAndSeq.isEmpty()) {
            return result;
        }
        for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : groupData.entrySet()) {
            Long itemIdentityId = entry.getKey();
            result.put(itemIdentityId, getOneItemStdDataStr(entry.getValue(), gradeIdAndSeq, rankIdAndSeq));
        }
        return result;
    }

    //标准表单个项目数据结构关系如下：
    //"薪等序号&薪档序号":{"s":value,"n":value,"d":value,"m":value} s:薪点数,n:min,d:middle,m:max
    public String getOneItemStdDataStr(List<SalaryStdDataEntity> stdDataEntities, Map<Long, Integer> gradeIdAndSeq, Map<Long, Integer> rankIdAndSeq) {
        // Each cell becomes a key of grade sequence, '&' and rank sequence, mapped to its non-null
        // values as plain strings. A cell at grade sequence 2 and rank sequence 3 with count 10
        // and min 1000 gives {"2&3":{"s":"10","n":"1000"}}. Cells with an unknown grade or rank,
        // or with no values, are left out.
        Map<String, Map<String, String>> stdDataMap = new HashMap<>();
        for (SalaryStdDataEntity entity : stdDataEntities) {
            Integer rankSeq = rankIdAndSeq.get(entity.getRankIdentity());
            Integer gradeSeq = gradeIdAndSeq.get(entity.getGradeIdentity());
            if (rankSeq == null || gradeSeq == null) {
                continue;
            }
            String key = gradeSeq + String.valueOf('&') + rankSeq;
            Map<String, String> valueMap = new HashMap<>(4);
            putValueToMap(valueMap, "s", entity.getSalaryCount());
            putValueToMap(valueMap, "n", entity.getMin());
            putValueToMap(valueMap, "d", entity.getMiddle());
            putValueToMap(valueMap, "m", entity.getMax());
            if (!valueMap.isEmpty()) {
                stdDataMap.put(key, valueMap);
            }
        }
        return JSON.toJSONString(stdDataMap);
    }

    /**
     * Decodes one item's string and stamps each entity with the given table id and item identity,
     * since the encoded string carries neither.
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData, String gradeRankSeqMapStr) {
        List<SalaryStdDataEntity> stdDataEntities = parseStdDataToEntity(stdData, gradeRankSeqMapStr);
        stdDataEntities.forEach(stdDataEntity -> {
            stdDataEntity.setSalaryStandardId(stdId);
            stdDataEntity.setItemIdentity(itemIdentity);
        });
        return stdDataEntities;
    }

    /**
     * Same as the overload above, but takes an already reversed sequence map so callers decoding
     * many items parse it only once.
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData, Map<String, Map<Integer, Long>> reverseGradeRankSeqMap) {
        List<SalaryStdDataEntity> stdDataEntities = parseStdDataToEntity(stdData, reverseGradeRankSeqMap);
        stdDataEntities.forEach(stdDataEntity -> {
            stdDataEntity.setSalaryStandardId(stdId);
            stdDataEntity.setItemIdentity(itemIdentity);
        });
        return stdDataEntities;
    }

    /**
     * 转换字符串为实体
     *
     * @param stdData               字符串
     * @param reverseGradeRankSeqMap 等级职级映射关系
     * @return 解析结果
     */
    private List<SalaryStdDataEntity> parseStdDataToEntity(String stdData, Map<String, Map<Integer, Long>> reverseGradeRankSeqMap) {
        // Parses the JSON grid and turns each grade&rank key back into identities through the
        // reversed map.
        Map<String, Map<String, String>> gradeRankValueMap = parseJsonToMap(stdData);
        return getSalaryStdDataEntities(reverseGradeRankSeqMap, gradeRankValueMap);
    }

    /**
     * 转换字符串为实体
     *
     * @param stdData           字符串
     * @param gradeRankSeqMapStr 等级职级映射关系
     * @return 解析结果
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(String stdData, String gradeRankSeqMapStr) {
        // Parses the stored sequence map, reverses it, then decodes the grid; each call does the
        // full parse, so repeated calls should use the reversed-map overload instead.
        Map<String, Map<Long, Integer>> gradeRankSeqMap = parseGradeRankSeqMap(gradeRankSeqMapStr);
        Map<String, Map<Integer, Long>> reverseGradeRankSeqMap = reverseGradeRankSeqMap(gradeRankSeqMap);
        Map<String, Map<String, String>> gradeRankValueMap = parseJsonToMap(stdData);
        return getSalaryStdDataEntities(reverseGradeRankSeqMap, gradeRankValueMap);
    }

    /**
     * Splits at the first '&'; a key with no '&' makes substring throw
     * StringIndexOutOfBoundsException, and a sequence missing from the map gives a null identity.
     * For "2&3", grade sequence 2 and rank sequence 3 are looked up in the reversed map.
     */
    public Map<String, Long> getGradeAndRankIdFromCombineKey(String gradeRankKey, Map<String, Map<Integer, Long>> gradeRankSeqMap) {
        Map<String, Long> result = new HashMap<>(2);
        int index = gradeRankKey.indexOf('&');
        String gradeSeqStr = gradeRankKey.substring(0, index);
        String rankSeqStr = gradeRankKey.substring(index + 1);
        Map<Integer, Long> gradeIdAndSeq = gradeRankSeqMap.get("grade");
        Map<Integer, Long> rankIdAndSeq = gradeRankSeqMap.get("rank");
        Long gradeIdentity = gradeIdAndSeq.get(Integer.parseInt(gradeSeqStr));
        Long rankIdentity = rankIdAndSeq.get(Integer.parseInt(rankSeqStr));
        result.put("gradeIdentity", gradeIdentity);
        result.put("rankIdentity", rankIdentity);
        return result;
    }

    /**
     * json字符串转map
     *
     * @param stdDataJsonStr json字符串
     * @return 转换结果
     */
    public Map<String, Map<String, String>> parseJsonToMap(String stdDataJsonStr) {
        // Keeps only entries whose value is a JSON object; scalar entries are dropped, and text
        // that parses to null gives an empty map.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        JSONObject jsonObject = JSON.parseObject(stdDataJsonStr);
        if (jsonObject == null) {
            return result;
        }
        Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();

        for (Map.Entry<String, Object> entry : entries) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                Map<String, String> valueA = (Map<String, String>) value;
                result.put(entry.getKey(), valueA);
            }
        }
        return result;
    }

    /**
     * Missing or empty values decode to null, so a cell without a given field keeps that field
     * null.
     */
    private BigDecimal getValueFromMap(Map<String, String> valueMap, String key) {
        String valueStr = valueMap.get(key);
        if (StringUtils.isNotEmpty(valueStr)) {
            return new BigDecimal(valueStr);
        }
        return null;
    }

    /**
     * 获取标准表数据实体
     *
     * @param reverseGradeRankSeqMap 转换之后等级职级关系
     * @param gradeRankValueMap      待转换数据
     * @return 转换结果
     */
    private List<SalaryStdDataEntity> getSalaryStdDataEntities(Map<String, Map<Integer, Long>> reverseGradeRankSeqMap, Map<String, Map<String, String>> gradeRankValueMap) {
        // Each grade&rank entry becomes one entity; the letters m, n, d and s are read back into
        // max, min, middle and salary count, the reverse of getOneItemStdDataStr.
        List<SalaryStdDataEntity> entities = new ArrayList<>(10);
        for (Map.Entry<String, Map<String, String>> entry : gradeRankValueMap.entrySet()) {
            String gradeRankKey = entry.getKey();
            Map<String, Long> gradeAndRankIdFromCombineKey = getGradeAndRankIdFromCombineKey(gradeRankKey, reverseGradeRankSeqMap);
            Long gradeIdentity = gradeAndRankIdFromCombineKey.get("gradeIdentity");
            Long rankIdentity = gradeAndRankIdFromCombineKey.get("rankIdentity");
            Map<String, String> valueMap = entry.getValue();
            BigDecimal max = getValueFromMap(valueMap, "m");
            BigDecimal min = getValueFromMap(valueMap, "n");
            BigDecimal middle = getValueFromMap(valueMap, "d");
            BigDecimal salaryCount = getValueFromMap(valueMap, "s");
            entities.add(new SalaryStdDataEntity(0L,
                    0L,
                    gradeIdentity,
                    rankIdentity,
                    salaryCount,
                    min,
                    middle,
                    max));
        }
        return entities;
    }

    public GradeRankSeqMapEntity getGradeRankSeqMapEntity(String gradeRankSeqMapStr) {
        // Keeps the raw stored string as the entity's db value next to the maps parsed from it.
        GradeRankSeqMapEntity gradeRankSeqMapEntity = new GradeRankSeqMapEntity();
        gradeRankSeqMapEntity.setDbValue(gradeRankSeqMapStr);
        Map<String, Map<Long, Integer>> gradeRankSeqMap = parseGradeRankSeqMap(gradeRankSeqMapStr);
        gradeRankSeqMapEntity.setGradeSeqMap(gradeRankSeqMap.get("grade"));
        gradeRankSeqMapEntity.setRankSeqMap(gradeRankSeqMap.get("rank"));
        return gradeRankSeqMapEntity;
    }



    /**
     * 查询标准对象
     *
     * @param stdIdSet 薪酬标准ID集合
     * @param ignoreEntryName 忽略的分录
     * @return  薪酬标准对象
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet, String... ignoreEntryName) {
        // Delegates to the table service; the named entries are left out of the load, which keeps
        // the objects smaller when those entries are not needed.
        return salaryStdTabService.queryStdObjWithIgnore(stdIdSet, ignoreEntryName);
    }

    /**
     * 根据rangeData和匹配策略获取最小或最大的薪等和薪档
     *
     * @param rangeData 格式如下 key为gradeId，value为rankId集合
     * @param stdId     标准表id
     * @param matchStrategy 匹配策略 1：取最大 3：取最小
     * @return 薪等和薪档
     */
    public Pair<Long, Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long, List<Long>> rangeData, Long stdId, String matchStrategy) {
        // Missing table id or empty range data returns a pair of nulls rather than throwing.
        if (stdId == null || stdId == 0L || MapUtils.isEmpty(rangeData)) {
            logger.info("getMinOrMaxGradeAndRankIdFromRel stdId[{}] or rangeData[{}] is null", stdId, rangeData);
            return new Pair<>(null, null);
        }

        Map<Long, List<SalaryGradeEntity>> stdGradeMap = GradeRankHelper.queryGradeEntities(Sets.newHashSet(stdId));
        if (MapUtils.isEmpty(stdGradeMap)) {
            logger.info("getMinOrMaxGradeAndRankIdFromRel stdGradeMap is null");
            return new Pair<>(null, null);
        }

        Pair<Long, Long> result = new Pair<>();
        Map<Long, SalaryGradeEntity> gradeMap = stdGradeMap.get(stdId).stream()
                .collect(Collectors.toMap(SalaryGradeEntity::getId, grade -> grade, (o1, o2) -> o2));
        // Requested grade ids are turned into entities and sorted by grade index ascending, so the
        // last one is the highest grade and the first the lowest.
        List<SalaryGradeEntity> sortedGradeList = rangeData.keySet().stream().map(gradeMap::get)
                .sorted(Comparator.comparing(SalaryGradeEntity::getGradeIndex))
                .collect(Collectors.toList());
        // Strategy "1" takes the highest grade and "3" the lowest; "2" or any other value leaves
        // the grade unset.
        if (StringUtils.isNotEmpty(matchStrategy)) {
            switch (matchStrategy) {
                case "1":
                    result.setKey(sortedGradeList.get(sortedGradeList.size() - 1).getId());
                    break;
                case "3":
                    result.setKey(sortedGradeList.get(0).getId());
                    break;
                case "2":
                default:
                    break;
            }
        }
        // 未确定薪等时直接返回
        if (result.getKey() == null || result.getKey() == 0L) {
            return result;
        }
        Map<Long, List<SalaryRankEntity>> stdRankMap = GradeRankHelper.querySalaryRankEntities(Sets.newHashSet(stdId), true);
        Map<Long, SalaryRankEntity> rankMap = stdRankMap.get(stdId).stream()
                .collect(Collectors.toMap(SalaryRankEntity::getId, grade -> grade, (o1, o2) -> o2));
        // The ranks listed under the chosen grade are sorted by rank index. For {g1: [r1, r2], g3:
        // [r4]} with g3 the higher grade, strategy "1" gives (g3, r4).
        List<SalaryRankEntity> sortedRankList = rangeData.get(result.getKey()).stream().map(rankMap::get)
                .sorted(Comparator.comparing(SalaryRankEntity::getRankIndex))
                .collect(Collectors.toList());
        // 若最终获取到的sortedRankList为空
        if (CollectionUtils.isEmpty(sortedRankList)) {
            return result;
        }
        if (StringUtils.isNotEmpty(matchStrategy)) {
            switch (matchStrategy) {
                case "1":
                    result.setValue(sortedRankList.get(sortedRankList.size() - 1).getId());
                    break;
                case "3":
                    result.setValue(sortedRankList.get(0).getId());
                    break;
                case "2":
                default:
                    break;
            }
        }
        logger.info("getMinOrMaxGradeAndRankIdFromRel result is [{}]", result);
        return result;
    }

    /**
     * 获取标准表数据，不包括其他数据，例如：薪酬项目数据
     *
     * @param params 
     * @return 
     */
    public Map<String/*唯一标识*/, Map<Long/*薪等ID*/, List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params) {
        // Null or empty input returns an immutable empty map.
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyMap();
        }
        // 检测入参是否存在unionid重复问题
        Set<String> unionIdSet = params.stream().map(StdTableDataQueryParam::getUnionId).collect(Collectors.toSet());
        // Union ids are checked for duplicates across all params before any filtering; a null
        // union id counts like any other value.
        if (params.size() > unionIdSet.size()) {
            throw new KDBizException("unionid is duplicated");
        }
        // Params without a union id, table id or grade id are dropped, and tables load without the
        // contrast entries.
        Map<Long/*标准表ID*/, List<StdTableDataQueryParam>> tableGroupParam = params.stream().filter(param -> StringUtils.isNotBlank(param.getUnionId()) && param.getStdTabId() != null && param.getGradeId() != null)
                .collect(Collectors.groupingBy(StdTableDataQueryParam::getStdTabId));
        Map<Long/*标准表ID*/, DynamicObject> objectMap = queryStdObj(tableGroupParam.keySet(), "contrastps", "contrastsumdata");
        Map<String, Map<Long, List<SalaryStdDataEntity>>> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        GradeRankHelper gradeRankHelper = GradeRankHelper.getInstance();
        for (Map.Entry<Long, List<StdTableDataQueryParam>> tableParamEntry : tableGroupParam.entrySet()) {
            Long tableId = tableParamEntry.getKey();
            DynamicObject tableObj = objectMap.get(tableId);
            // Unlike most queries here, a table id that does not load throws instead of skipping.
            if (tableObj == null) {
                throw new KDBizException("tableId not exist in system");
            }
            SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModelWithEntryName(tableObj, "salarystditem", "salarygrade", "salaryrank", "salarystddata_a");
            List<SalaryStdDataEntity> stdDataEntities = standardEntryData.getStdDataEntities();
            List<SalaryStdItemEntity> standardItemList = SalaryStdItemHelper.fetchStandardItem(standardEntryData.getItemEntities());
            // Identities of all items, standard or not, are kept so cells of either kind pass the
            // filter below.
            List<Long> itemIdentityList = SalaryStdItemHelper.getAllItemIdentities(standardEntryData.getItemEntities());

            SalaryStdItemHelper.groupBySalaryItemId(standardItemList);
            Map<Long, SalaryStdItemEntity> itemIdToEntityMap = SalaryStdItemHelper.groupById(standardEntryData.getItemEntities());
            Map<Long, SalaryRankEntity> rankIdentityMap = GradeRankHelper.groupByRankIdentity(standardEntryData.getRankEntities());
            Map<Long, SalaryGradeEntity> gradeIdToEntityMap = GradeRankHelper.groupByGradeId(standardEntryData.getGradeEntities());
            Map<Integer, SalaryGradeEntity> gradeIndexToEntityMap = GradeRankHelper.gradeMapByIndexAsc(standardEntryData.getGradeEntities());
            Map<Long, SalaryGradeEntity> gradeIdentityToEntityMap = GradeRankHelper.groupByGradeIdentity(standardEntryData.getGradeEntities());
            // 按升序排序薪档
            List<SalaryRankEntity> rankEntities = GradeRankHelper.sortRankList(standardEntryData.getRankEntities(), 1);
            // Only cells with a positive rank identity known to the table and a positive item
            // identity in the table's items are kept.
            Set<Long> rankIdentitySet = rankIdentityMap.keySet();
            // 只保留薪档和项目都有效的数据
            List<SalaryStdDataEntity> standardData = stdDataEntities.stream().filter(dataEntity -> dataEntity.getRankIdentity() != null && dataEntity.getRankIdentity() > 0 && rankIdentitySet.contains(dataEntity.getRankIdentity()))
                    .filter(dataEntity -> dataEntity.getItemIdentity() != null && dataEntity.getItemIdentity() > 0 && itemIdentityList.contains(dataEntity.getItemIdentity()))
                    .collect(Collectors.toList());
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemGradeMapData = SalaryStdDataHelper.groupByItemGrade(standardData);
            for (StdTableDataQueryParam param : tableParamEntry.getValue()) {
                boolean itemIdNotEmpty = param.getItemId() != null && param.getItemId() > 0;
                boolean predictItemNotEmpty = param.getVarPredictItemId() != null && param.getVarPredictItemId() > 0;
                // A param needs a non-zero table and grade and either a positive item id or a
                // positive predict item id; otherwise it gets no entry.
                if (param.getStdTabId() == 0L || (!itemIdNotEmpty && !predictItemNotEmpty) || param.getGradeId() == 0L) {
                    continue;
                }
                // The predict item id is used only when no item id is given; an item id takes
                // precedence when both are present.
                boolean withSpecialItem = predictItemNotEmpty && !itemIdNotEmpty;
                Long itemId = withSpecialItem ? param.getVarPredictItemId() : param.getItemId();
                // An empty rank type means STANDARD; EnumUtils.getEnum matches names exactly and
                // returns null for anything else, which throws here.
                NeedRankType needRankType = (NeedRankType)EnumUtils.getEnum(NeedRankType.class, StringUtils.isEmpty(param.getNeedRankType()) ? "STANDARD" : param.getNeedRankType());
                if (needRankType == null) {
                    throw new KDBizException("needRankType Illegal");
                }
                SalaryStdItemEntity salaryStdItemEntity = itemIdToEntityMap.get(itemId);
                if (salaryStdItemEntity == null) {
                    throw new KDBizException("itemId or varPredictItemId not exist");
                }
                Map<Long, List<SalaryStdDataEntity>> gradeMapData = itemGradeMapData.get(itemId);
                if (MapUtils.isEmpty(gradeMapData)) {
                    // 如果当前项目下没有数据，直接下一个item
                    continue;
                }
                // The grade range comes from the param's offsets around its grade; an empty range
                // gives no entry.
                List<Long> gradeIdentityRange = getGradeIdentityRangeByOffSet(gradeIdToEntityMap, gradeIndexToEntityMap, param);
                if (gradeIdentityRange.isEmpty()) {
                    continue;
                }
                List<SalaryRankEntity> displayRankWithExt = gradeRankHelper.getDisplayRankForGroupItemWithExt(standardEntryData.getStdBaseEntity(), salaryStdItemEntity, rankEntities);
                List<Long> rankIdentitys = getRankIdentityByRankType(displayRankWithExt, needRankType);
                // An item with no ranks of the requested type throws rather than returning an
                // empty map.
                if (CollectionUtils.isEmpty(rankIdentitys)) {
                    throw new KDBizException("itemId has no relation with rank ");
                }
                Map<Long, List<SalaryStdDataEntity>> gradeDataMap = Maps.newHashMapWithExpectedSize(gradeIdentityRange.size());
                // For each grade in range only cells of the chosen ranks are kept, keyed by grade
                // id; grades left with no cells are omitted, so a union id may map to an empty
                // map.
                for (Long gradeIdentity : gradeIdentityRange) {
                    List<SalaryStdDataEntity> stdDataOfOneGrade = gradeMapData.get(gradeIdentity);
                    // 筛选存在的薪档集合
                    stdDataOfOneGrade = SalaryStdDataHelper.fetchDataWithRankId(stdDataOfOneGrade, rankIdentitys);
                    SalaryGradeEntity gradeEntity = gradeIdentityToEntityMap.get(gradeIdentity);
                    if (!CollectionUtils.isEmpty(stdDataOfOneGrade) && gradeEntity != null) {
                        // 此处返回薪等id
                        gradeDataMap.put(gradeEntity.getId(), stdDataOfOneGrade);
                    }
                }
                resultMap.put(param.getUnionId(), gradeDataMap);
            }
        }
        return resultMap;
    }

    /**
     * ALL returns every rank identity in the given order, STANDARD and SPECIAL keep only the ranks
     * the helper classes as such.
     */
    private List<Long> getRankIdentityByRankType(List<SalaryRankEntity> rankEntityList, NeedRankType needRankType) {
        switch (needRankType) {
            case ALL:
                return rankEntityList.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toList());
            case STANDARD:
                return GradeRankHelper.fetchStandardRank(rankEntityList).stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toList());
            case SPECIAL:
                return GradeRankHelper.fetchSpecialRank(rankEntityList).stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toList());
            default:
                return Collections.emptyList();
        }
    }

    /**
     * 根据boid查询可用的薪酬标准版本对象
     * 
     * @param boIds 薪酬标准boid集合
     * @return 
     */
    public Map<Long, List<DynamicObject>> queryStdScmVersionObjWithBoId(Collection<Long> boIds) {
        DynamicObject[] versionObjs = salaryStdScmService.queryUsableVersionObjsWithBoId(boIds);
        // Groups the usable version rows by boid, so one boid can map to several versions.
        return Arrays.stream(versionObjs).collect(Collectors.groupingBy(obj -> obj.getLong("boid")));
    }

    /**
     * 根据标准表boid查询版本信息
     *
     * @param stdTabBoIds 标准表boid集合
     * @return 
     */
    public Map<Long, List<DynamicObject>> queryStdVersionObjWithBoId(Collection<Long> stdTabBoIds) {
        DynamicObject[] versionObjs = salaryStdTabService.queryVersionObjs(stdTabBoIds);
        // Version rows are grouped by boid, so one table boid can list several versions.
        return Arrays.stream(versionObjs).collect(Collectors.groupingBy(obj -> obj.getLong("boid")));
    }

    /**
     * 根据薪酬标准的版本信息
     *
     * @param stdScmIds 薪酬标准vid集合
     * @return 
     */
    public Map<Long, DynamicObject> queryScmVersionObjWithVid(Collection<Long> stdScmIds) {
        DynamicObject[] versionObjs = salaryStdScmService.queryVersionObjsWithVid(stdScmIds);
        // Keyed by version id; a repeated id keeps the later row instead of throwing.
        return Arrays.stream(versionObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("id"), value -> value, (o1, o2) -> o2));
    }

    /**
     * 根据标准表的版本信息
     *
     * @param stdVIds 标准表vid集合
     * @return 
     */
    public Map<Long, DynamicObject> queryStdVersionObjWithVid(Set<Long> stdVIds) {
        DynamicObject[] versionObjs = salaryStdTabService.queryVersionObjsWithVid(stdVIds);
        return Arrays.stream(versionObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("id"), value -> value, (o1, o2) -> o2));
    }

    /**
     * Values of a param's rank type string; the name must match exactly, with STANDARD used when
     * the string is empty.
     */
    enum NeedRankType {
        STANDARD,
        SPECIAL,
        ALL
    }

    /**
     * 根据薪等偏移量返回薪等identity列表
     *
     * @param gradeIdToEntityMap
     * @param gradeIndexToEntityMap
     * @param stdTableDataQueryParam
     * @return
     */
    private List<Long> getGradeIdentityRangeByOffSet(Map<Long, SalaryGradeEntity> gradeIdToEntityMap, Map<Integer, SalaryGradeEntity> gradeIndexToEntityMap, StdTableDataQueryParam stdTableDataQueryParam) {
        // Grade indexes are assumed to run from 1 to the number of grades; an unknown grade id
        // throws.
        SalaryGradeEntity currentGradeEntity = gradeIdToEntityMap.get(stdTableDataQueryParam.getGradeId());
        if (currentGradeEntity == null) {
            throw new KDBizException("gradeId not exist in system");
        }
        // An offset of -1 extends to the first or last grade, a positive offset moves that many
        // grades and is clamped to the table, and 0 or another negative keeps the current grade.
        // For index 5 in 8 grades, before 2 and after -1 give indexes 3 to 8.
        int gradePreOffset = stdTableDataQueryParam.getGradePreOffset();
        int gradeNextOffset = stdTableDataQueryParam.getGradeNextOffset();
        int startIndex = currentGradeEntity.getGradeIndex();
        int endIndex = currentGradeEntity.getGradeIndex();
        int maxGradeIndex = gradeIdToEntityMap.size();
        // begin = -1代表包括之前的所有等级
        if (gradePreOffset == -1) {
            startIndex = 1;
        }
        if (gradePreOffset > 0) {
            startIndex = Math.max(1, currentGradeEntity.getGradeIndex() - gradePreOffset);
        }
        // end = -1代表包括之后的所有等级
        if (gradeNextOffset == -1) {
            endIndex = maxGradeIndex;
        }
        if (gradeNextOffset > 0) {
            endIndex = Math.min(maxGradeIndex, currentGradeEntity.getGradeIndex() + gradeNextOffset);
        }
        // Keeps the range non-empty; if the start passes the end, the end moves up to the start.
        if (startIndex > endIndex) {
            endIndex = startIndex;
        }
        ArrayList<Long> result = Lists.newArrayListWithExpectedSize(endIndex - startIndex + 1);
        // Indexes with no grade are skipped, so gaps in the indexes shorten the list instead of
        // failing.
        for (int i = startIndex; i <= endIndex; i++) {
            SalaryGradeEntity salaryGradeEntity = gradeIndexToEntityMap.get(i);
            if (salaryGradeEntity != null) {
                result.add(salaryGradeEntity.getGradeIdentity());
            }
        }
        return result;
    }

    /**
     * 获取标准表等级信息
     *
     * @param stdTableIds 标准表ID
     * @return 等级信息
     */
    public Map<Long, List<SalaryGradeEntity>> getGradeInfo(Collection<Long> stdTableIds) {
        // Loads only the grade entries; table ids that do not load are left out, and each grade
        // list is sorted ascending.
        if (CollectionUtils.isEmpty(stdTableIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<SalaryGradeEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdTableIds.size());
        // 查询标准表，只保留薪等分录
        Map<Long, DynamicObject> objectMap = queryStdObj(Sets.newHashSet(stdTableIds), "salarystditem", "salaryrank", "salarystddata_a", "contrastps", "contrastsumdata");
        for (Long stdTableId : stdTableIds) {
            DynamicObject stdObj = objectMap.get(stdTableId);
            // 防止空指针
            if (stdObj == null) {
                continue;
            }
            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salarygrade");
            // 按照升序进行排序
            resultMap.put(stdTableId, GradeRankHelper.sortGradeList(entryData.getGradeEntities(), 1));
        }
        return resultMap;
    }

    /**
     * 获取标准表薪档信息
     *
     * @param stdTableIds 标准表ID
     * @return 薪档信息
     */
    public Map<Long, List<SalaryRankEntity>> getRankInfo(Collection<Long> stdTableIds) {
        // Loads only rank entries; a table appears only if it uses ranks and has rank entries, and
        // then only its standard ranks sorted ascending.
        if (CollectionUtils.isEmpty(stdTableIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<SalaryRankEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdTableIds.size());
        // 查询标准表，只保留薪档分录
        Map<Long, DynamicObject> objectMap = queryStdObj(Sets.newHashSet(stdTableIds), "salarystditem", "salarygrade", "salarystddata_a", "contrastps", "contrastsumdata");
        for (Long stdTableId : stdTableIds) {
            DynamicObject stdObj = objectMap.get(stdTableId);
            // 防止空指针
            if (stdObj == null) {
                continue;
            }
            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salaryrank");
            if (entryData.getStdBaseEntity().isUseSalaryRank() && CollectionUtils.isNotEmpty(entryData.getRankEntities())) {
                resultMap.put(stdTableId, GradeRankHelper.sortRankList(GradeRankHelper.fetchStandardRank(entryData.getRankEntities()), 1));
            }
        }
        return resultMap;
    }

    /**
     * 标准表薪酬区间组装
     *
     * @param rangeNameFormatParams 标准表ID，薪等信息，是否拆分到薪等以及是否使用薪档
     * @return 薪酬区间
     */
    public Map<String/*union*/, String/*rangeName*/> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> rangeNameFormatParams) {
        // Params without a union id, range data or a positive table id are dropped first, and a
        // duplicate union id among the rest throws.
        rangeNameFormatParams = rangeNameFormatParams.stream().filter(param -> StringUtils.isNotBlank(param.getUnionId()) && MapUtils.isNotEmpty(param.getRangeData()) && param.getStdTableId() != null && param.getStdTableId() > 0)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(rangeNameFormatParams)) {
            return Collections.emptyMap();
        }
        // 排除重复unionId
        Set<String> unionIds = rangeNameFormatParams.stream().map(StdRangeNameFormatParam::getUnionId).collect(Collectors.toSet());
        if (unionIds.size() < rangeNameFormatParams.size()) {
            throw new KDBizException("unionid is duplicated");
        }
        // 按标准表ID进行分组
        Map<Long/*标准表ID*/, List<StdRangeNameFormatParam>> paramMap = rangeNameFormatParams.stream().collect(Collectors.groupingBy(StdRangeNameFormatParam::getStdTableId));

        // Tables load with only grade and rank entries; a table that does not load gives no names
        // for its params.
        Map<Long, DynamicObject> objectMap = queryStdObj(paramMap.keySet(), "salarystditem", "salarystddata_a", "contrastps", "contrastsumdata");
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(rangeNameFormatParams.size());
        // 按标准表分组后顺序获取
        for (Map.Entry<Long, List<StdRangeNameFormatParam>> entry : paramMap.entrySet()) {
            DynamicObject stdObj = objectMap.get(entry.getKey());
            if (stdObj == null) {
                continue;
            }
            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salaryrank", "salarygrade");
            List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(entryData.getGradeEntities(), 1);
            // Only standard ranks are used, and their count sizes the rank dimension of the range
            // codes.
            List<SalaryRankEntity> rankList = GradeRankHelper.fetchStandardRank(entryData.getRankEntities());
            for (StdRangeNameFormatParam param : entry.getValue()) {
                // 计算范围编码
                List<GradeRankValue> gradeRankValueList = GradeRankHelper.getRangeCodeByMap(gradeList, rankList, param.getRangeData());
                if (CollectionUtils.isEmpty(gradeRankValueList)) {
                    continue;
                }
                // 需要按薪等拆分时进行拆分
                if (param.isSplitWithGradeName()) {
                    // When names should be split by grade, a code spanning several grades is
                    // broken into one code per grade before naming.
                    gradeRankValueList = GradeRankHelper.splitRangeCodeByGrade(gradeRankValueList, rankList.size());
                }
                // 获取薪等和薪档名称
                Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeList);
                Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(rankList);
                // The grade and rank index-to-name maps turn the codes into a single name; whether
                // rank names are included depends on the param's rank flag.
                String rangeName = GradeRankHelper.getRangeNamesByRangeCode(gradeRankValueList, rankList.size(), gradeIndexNameMap, rankIndexNameMap, param.isUseRank());
                resultMap.put(param.getUnionId(), rangeName);
            }
        }
        return resultMap;

    }
}
