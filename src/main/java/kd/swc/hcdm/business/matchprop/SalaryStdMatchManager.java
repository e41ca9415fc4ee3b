/*
 * Matches people against salary standard tables to find the grade and rank range each person falls
 * into for a given standard item. People can be identified by employment record (depemp), by
 * adjustment file, by candidate bill, or only by raw property values; the file and candidate
 * routes convert their inputs into the same key-based pipeline. That pipeline resolves a scheme
 * version by date, finds the scheme entry row for the salary structure and item, and resolves the
 * standard table version by date. It then matches the person's contrast property values against
 * the table's contrast rows and unions the grade/rank ranges of every matching row. Each result
 * records the first step that failed as a StdTabNotFoundType. Loaded standard table data is cached
 * in a SalaryStdMatchContext kept in GlobalParam.
 */
package kd.swc.hcdm.business.matchprop;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.helper.HisDynMatchVersionHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.matchprop.entity.SalaryStdMatchResult;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.enums.DimensionEnum;
import kd.swc.hcdm.common.utils.GlobalParam;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class SalaryStdMatchManager {

    private final Log log = LogFactory.getLog(SalaryStdMatchManager.class);

    /**
     * Resolved once per manager instance; every scheme, scheme-version and standard-version lookup
     * in the matching pipelines goes through this service.
     */
    public SalaryStdApplicationService stdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);

    /**
     * Stays null until getAdjFileApplicationService creates it on first use by the adjustment-file
     * route; batchMatchStdTableWithDepEmp creates its own local instance instead of reading this
     * field.
     */
    private AdjFileApplicationService adjFileApplicationService;

    /**
     * 已废弃，始终返回空结果
     *
     * @param paramList
     * @return 空map
     */
    @Deprecated
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableWithAdjFile(List<MatchStdTableWithAdjFileParam> paramList) {
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap = Maps.newHashMapWithExpectedSize(paramList.size());

        return resultMap;
    }

    /**
     * 方式1:批量通过调薪档案匹配出人员的工资标准
     * 调薪调用，将方式1调用转化为方式2调用进行批量处理
     *
     * @param paramList
     * @return k1=fileId,里面的map k1=stdItemId,匹配结果
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableWithAdjFileNew(List<MatchStdTableWithAdjFileParam> paramList) {
        // Only positive file ids go into the query; convertAdjfileParamToDepemp then throws for
        // any param whose file id or item id is missing or not positive, so a bad id never reaches
        // the matching step.
        Set<Long> fileIdSet = paramList.stream().map(MatchStdTableWithAdjFileParam::getAdjFileId)
                .filter(id -> id > 0).collect(Collectors.toSet());
        // Loads only the three references the converter needs per file: employment record, salary
        // structure and standard scheme.
        Map<Long, DynamicObject> fileMap = getAdjFileApplicationService().queryFileBizInfo(
                "id,depemp,salaystructure,stdscm", fileIdSet);
        List<StdMatchParamWithDepEmp> params = convertAdjfileParamToDepemp(paramList, fileMap);
        // Files that were missing, or that lacked one of the three references, were dropped by the
        // converter, so they produce no result here and no key in the returned map.
        List<SalaryStdMatchResultNew> matchResult = batchMatchStdTableWithDepEmp(params);
        // Results come back as a flat list and are re-attached to file id and item id through the
        // unionId that the converter wrote onto each input param.
        return convertResultToAdjFileParam(matchResult, paramList, fileMap);
    }

    /**
     * Turns each adjustment-file param into a depemp-based param using the queried file data. It
     * throws on a missing or non-positive file or item id. A file that is absent, or whose depemp,
     * structure or scheme reference reads as 0, is logged and skipped, so the output can be
     * shorter than the input.
     */
    private List<StdMatchParamWithDepEmp> convertAdjfileParamToDepemp(List<MatchStdTableWithAdjFileParam> paramList,
                                                                      Map<Long, DynamicObject> fileMap) {
        ArrayList<StdMatchParamWithDepEmp> depempParams = Lists.newArrayListWithExpectedSize(paramList.size());
        for (MatchStdTableWithAdjFileParam param : paramList) {
            if (param.getAdjFileId() == null || param.getAdjFileId() <= 0
                    || param.getStdItemId() == null || param.getStdItemId() <= 0) {
                throw new KDBizException("params has empty value,please check adjFileId or stdItemId");
            }

            DynamicObject fileObj = fileMap.get(param.getAdjFileId());
            if (fileObj == null) {
                log.error("file not exist ,fileId = {}", param.getAdjFileId());
                continue;
            }
            // A zero id means the reference field on the file is empty, which is how each of the
            // three checks below detects a missing value.
            long depempId = fileObj.getLong("depemp.id");
            if (depempId == 0) {
                log.error("file depemp value is empty,fileId = {}", param.getAdjFileId());
                continue;
            }
            long salaystructureId = fileObj.getLong("salaystructure.id");
            if (salaystructureId == 0) {
                log.error("file salaystructure value is empty,fileId = {}", param.getAdjFileId());
                continue;
            }
            long stdscmId = fileObj.getLong("stdscm.id");
            if (stdscmId == 0) {
                log.error("file stdscm value is empty,fileId = {}", param.getAdjFileId());
                continue;
            }
            StdMatchParamWithDepEmp paramWithDepEmp = new StdMatchParamWithDepEmp();
            // The object is added to the list before its fields are set; it is the same instance,
            // so the setters below still take effect on the listed param.
            depempParams.add(paramWithDepEmp);
            // When no unionId is given, the default is fileId_itemId, written back onto the
            // caller's param; for example file 10 with item 20 gives "10_20". Two params with the
            // same file and item therefore share a unionId, and batchMatchStdTableWithDepEmp
            // rejects the batch as duplicated.
            if (StringUtils.isBlank(param.getUnionId())) {
                param.setUnionId(param.getAdjFileId() + "_" + param.getStdItemId());
            }
            paramWithDepEmp.setUnionId(param.getUnionId());
            paramWithDepEmp.setDepempId(depempId);
            //优先使用调薪单参数的填写
            paramWithDepEmp.setStdScmId(param.getStdScmVid() == 0 ? stdscmId : param.getStdScmVid());
            paramWithDepEmp.setSalayStructureId(salaystructureId);
            paramWithDepEmp.setPersonPropValue(param.getPersonPropValue());
            paramWithDepEmp.setBsed(param.getBsed());
            paramWithDepEmp.setStandardItemId(param.getStdItemId());
        }

        return depempParams;
    }

    /**
     * Rebuilds fileId → stdItemId → result by looking up each input param's unionId in the flat
     * results. If two results share a unionId, the later one wins. Params without a result, such
     * as skipped files, leave no entry, and a file gets an inner map only when at least one of its
     * items matched.
     */
    private Map<Long, Map<Long, SalaryStdMatchResultNew>>
    convertResultToAdjFileParam(List<SalaryStdMatchResultNew> matchResult,
                                List<MatchStdTableWithAdjFileParam> paramList,
                                Map<Long, DynamicObject> fileMap) {
        Map<String, SalaryStdMatchResultNew> unionIdToResultMap = matchResult.stream()
                .collect(Collectors.toMap(SalaryStdMatchResultNew::getUnionId, Function.identity(), (o1, o2) -> o2));
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap = Maps.newHashMapWithExpectedSize(fileMap.size());
        for (MatchStdTableWithAdjFileParam adjFileParam : paramList) {
            String unionId = adjFileParam.getUnionId();
            SalaryStdMatchResultNew salaryStdMatchResultNew = unionIdToResultMap.get(unionId);
            if (salaryStdMatchResultNew == null) {
                continue;
            }
            Map<Long, SalaryStdMatchResultNew> itemResultMap = resultMap.computeIfAbsent(adjFileParam.getAdjFileId(), val -> Maps.newHashMapWithExpectedSize(16));
            itemResultMap.put(adjFileParam.getStdItemId(), salaryStdMatchResultNew);
        }

        return resultMap;
    }

    /**
     * 暂未使用
     *
     * @param contrastPropValue
     * @param fileToCustomPropMap
     */
    private void coverPropWithCustomPropValue(Map<Long, Map<Long, Object>> contrastPropValue,
                                              Map<Long, Map<Long, List<Long>>> fileToCustomPropMap) {

    }

    /**
     * 根据匹配到的标准表boId，以及数据的日期范围，匹配出版本对象
     *
     * @param personkeyItemToBsedMap
     * @param matchScmEntryMap       k1=fileId,里面的map k1=stdItemId,方案明细行
     * @param stdBoIdToVersionObjMap
     * @return k1=fileId,里面的map k1=stdItemId,标准表版本
     */
    private Map<Long, Map<Long, DynamicObject>>
    matchStdVersionWithBsed(Map<Long, Map<Long, Date>> personkeyItemToBsedMap,
                            Map<Long, Map<Long, DynamicObject>> matchScmEntryMap,
                            Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap) {
        // For each person key and item, reads the standard table boId from the matched scheme
        // entry row and picks one of that boId's versions by the item's bsed via
        // HisDynMatchVersionHelper. Person keys with no scheme entries are left out entirely.
        // Items without an entry row, with a zero standard id, or with no version for the date are
        // simply absent from the inner map.
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(personkeyItemToBsedMap.size());
        for (Map.Entry<Long, Map<Long, Date>> entry : personkeyItemToBsedMap.entrySet()) {
            Map<Long, DynamicObject> itemToScmEntryMap = matchScmEntryMap.get(entry.getKey());
            if (MapUtils.isEmpty(itemToScmEntryMap)) {
                continue;
            }
            Map<Long, DynamicObject> subResultMap = Maps.newHashMapWithExpectedSize(entry.getValue().size());
            resultMap.put(entry.getKey(), subResultMap);
            for (Map.Entry<Long, Date> itemEntry : entry.getValue().entrySet()) {
                Long itemId = itemEntry.getKey();
                Date bsed = itemEntry.getValue();
                DynamicObject scmEntryRowObj = itemToScmEntryMap.get(itemId);
                if (scmEntryRowObj == null) {
                    continue;
                }
                long tabBoId = scmEntryRowObj.getLong("salarystandard.id");
                if (tabBoId == 0) {
                    continue;
                }
                // May be null when the boId had no versions; matchWithSameBoidDyns then decides,
                // and a null return just leaves the item out.
                List<DynamicObject> stdVersionObjs = stdBoIdToVersionObjMap.get(tabBoId);

                DynamicObject versionObj = HisDynMatchVersionHelper.matchWithSameBoidDyns(bsed, stdVersionObjs);
                if (versionObj != null) {
                    subResultMap.put(itemId, versionObj);
                }
            }
        }
        return resultMap;
    }

    /**
     * 结合param的日期，再次最终决定版本的id
     *
     * @return k1=personKey, v1=标准表版本id
     */
    private Map<Long, Long> matchStdVersionWithBsedNoItem(Map<Long, Date> personkeyToBsedMap,
                                                          Map<Long, Long> personKeyToStdIdOfParam,
                                                          Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap,
                                                          Map<Long, DynamicObject> stdVidToVersionObj) {
        // Resolves one standard table version id per person key for the range-only route. The id
        // given in the param may be a boId or a version id: if versions are stored under it as a
        // boId, one is chosen by the person's bsed; otherwise the object stored under it as a
        // version id is used. Person keys with no id, or where neither lookup yields an object,
        // are absent from the result.
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(personkeyToBsedMap.size());
        for (Map.Entry<Long, Date> entry : personkeyToBsedMap.entrySet()) {
            Long tabId = personKeyToStdIdOfParam.get(entry.getKey());
            if (tabId == null) {
                continue;
            }
            List<DynamicObject> versionArrByBoId = stdBoIdToVersionObjMap.get(tabId);
            DynamicObject versionObjByVid = stdVidToVersionObj.get(tabId);
            DynamicObject finalVersionObj = stdVidToVersionObj.get(tabId);
            // An empty boId list means the id was not a standard boId, so it is treated as a
            // version id and the vid lookup stands.
            if (CollectionUtils.isEmpty(versionArrByBoId)) {
                if (versionObjByVid != null) {
                    finalVersionObj = versionObjByVid;
                }
            } else {
                finalVersionObj = HisDynMatchVersionHelper.matchWithSameBoidDyns(entry.getValue(), versionArrByBoId);
            }
            if (finalVersionObj != null) {
                resultMap.put(entry.getKey(), finalVersionObj.getLong("id"));
            }
        }

        return resultMap;
    }

    /**
     * k1=fileId,里面的map k1=itemID,方案版本
     *
     * @param scmMatchParams
     * @param scmVersionMap
     * @param scmVidToVersionObjMap
     * @return
     */
    private Map<Long, Map<Long, DynamicObject>>
    matchScmVersionWithBsedNew(List<MatchStdScmVo> scmMatchParams,
                               Map<Long, List<DynamicObject>> scmVersionMap,
                               Map<Long, DynamicObject> scmVidToVersionObjMap) {
        // Chooses a scheme version for each person-key/item pair. If the scheme id has versions as
        // a boId, one is picked by the pair's bsed; otherwise the id is looked up as a version id.
        // A person key gets an inner map as soon as one of its pairs has a non-zero scheme id,
        // even if no version is found, while an item is added only when a version exists.
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(scmMatchParams.size());
        for (MatchStdScmVo scmMatchParam : scmMatchParams) {
            Long stdScmId = scmMatchParam.getStdScmId();
            if (stdScmId == null || stdScmId == 0) {
                continue;
            }
            DynamicObject stdScmObject = null;
            List<DynamicObject> scmVersionObjs = scmVersionMap.get(stdScmId);

            if (CollectionUtils.isNotEmpty(scmVersionObjs)) {
                stdScmObject = HisDynMatchVersionHelper.matchWithSameBoidDyns(scmMatchParam.getBsed(), scmVersionObjs);
            } else {
                stdScmObject = scmVidToVersionObjMap.get(stdScmId);
            }
            Map<Long, DynamicObject> valueMap = resultMap.computeIfAbsent(scmMatchParam.getPersonKey(), val -> Maps.newHashMap());
            if (stdScmObject != null) {
                valueMap.put(scmMatchParam.getItemId(), stdScmObject);
            }
        }
        return resultMap;
    }

    /**
     * Returns the SalaryStdMatchContext stored in GlobalParam under this key, or creates one bound
     * to this manager and stores it. Because it lives in GlobalParam rather than in a field,
     * repeated doMatchTable and doMatchTableNew calls reuse the standard table data it has already
     * loaded.
     */
    private SalaryStdMatchContext getMatchContext() {
        SalaryStdMatchContext matchContext = (SalaryStdMatchContext) GlobalParam.get("batchMatchStdTableWithAdjFile");
        if (matchContext == null || !StringUtils.equals(matchContext.getRequestId(), matchContext.getRequestId())) {
            GlobalParam.remove("batchMatchStdTableWithAdjFile");
            matchContext = new SalaryStdMatchContext(this);
            GlobalParam.set(
                    "batchMatchStdTableWithAdjFile",
                    matchContext
            );
        }
        return matchContext;
    }


    /**
     * Picks a single grade and rank from the matched range when the scheme entry strategy is "1"
     * (highest) or "3" (lowest); "2" and unknown values leave both unset. The
     * salaryStdMatchResultNew range data must already be keyed by grade identity with rank
     * identities as values, so this must run before batchReplaceGradeRankId converts them to
     * entity ids. For example, matched grades with index 2 and 5 under strategy "1" give the
     * index-5 grade.
     */
    private void matchGradeRankId(SalaryStdMatchResult tableMatchResult,
                                  String matchStrategy,
                                  SalaryStdMatchResultNew salaryStdMatchResultNew) {
        List<GradeRankKey> gradeRankKeys = tableMatchResult.getRangeData();
        // Read before the empty check because the caller fills it from the same range keys just
        // before calling; the rank lookup below uses grade identity as the key.
        Map<Long, List<Long>> RangeData = salaryStdMatchResultNew.getRangeData();
        if (CollectionUtils.isEmpty(gradeRankKeys)) {
            return;
        }
        // Grades and ranks come from the same keys in parallel, so the rank list can hold ranks of
        // other grades; the rankSets filter below keeps only the ranks recorded for the chosen
        // grade.
        List<SalaryGradeEntity> salaryGradeEntities = gradeRankKeys.stream()
                .map(GradeRankKey::getGradeEntity).collect(Collectors.toList());
        List<SalaryRankEntity> salaryRankEntities = gradeRankKeys.stream()
                .map(GradeRankKey::getRankEntity).collect(Collectors.toList());
        //1最大值;3最小值;2不控制;
        switch (matchStrategy) {
            case "1":
                SalaryGradeEntity maxGrade = salaryGradeEntities.stream().max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                if (!Objects.isNull(maxGrade)) {
                    List<Long> ranks = RangeData.get(maxGrade.getGradeIdentity());
                    if (!CollectionUtils.isEmpty(ranks)) {
                        Set<Long> rankSets = Sets.newHashSet(ranks);
                        SalaryRankEntity maxRank = salaryRankEntities.stream().filter(salaryRankEntitie -> rankSets.contains(salaryRankEntitie.getRankIdentity())).max(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                        salaryStdMatchResultNew.setRankId(maxRank.getRankIdentity());
                    }
                    salaryStdMatchResultNew.setGradeId(maxGrade.getGradeIdentity());

                }
                break;
            case "3":
                SalaryGradeEntity minGrade = salaryGradeEntities.stream().min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                if (!Objects.isNull(minGrade)) {
                    List<Long> ranks = RangeData.get(minGrade.getGradeIdentity());
                    if (!CollectionUtils.isEmpty(ranks)) {
                        Set<Long> rankSets = Sets.newHashSet(ranks);
                        SalaryRankEntity minRank = salaryRankEntities.stream().filter(salaryRankEntitie -> rankSets.contains(salaryRankEntitie.getRankIdentity())).min(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                        salaryStdMatchResultNew.setRankId(minRank.getRankIdentity());
                    }
                    salaryStdMatchResultNew.setGradeId(minGrade.getGradeIdentity());

                }
                break;
            case "2":
            default:
                break;
        }
    }

    /**
     * 方式3：基于方式2，根据人选ID进行匹配
     *
     * @param paramList
     * @return k1=人选ID,里面的map k1=stdItemId,SalaryStdMatchResultNew
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableForCandidate(List<MatchStdTableForCandidateParam> paramList) {
        // An empty or null input returns an immutable empty map. Otherwise this runs the same
        // pipeline as batchMatchStdTableWithDepEmp but keyed by candidate id. Property values come
        // from the candidate bill object instead of from an employment-record query, and the
        // workplace comes from the bill's first person row.
        if (CollectionUtils.isEmpty(paramList)) {
            return Collections.emptyMap();
        }
        Map<Long, Map<Long, Date>> candIdItemToBsedMap = Maps.newHashMapWithExpectedSize(paramList.size());
        Map<Long, List<Long>> candIdToItemMap = Maps.newHashMapWithExpectedSize(paramList.size());
        Map<Long, Long> candIdToStructureMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());
        Map<Long, DynamicObject> candIdToDysMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());

        // Truncated to the current day; every param without a bsed uses this same value in the
        // date map.
        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());

        ArrayList<MatchStdScmVo> stdScmMatchVos = Lists.newArrayListWithExpectedSize(paramList.size());
        Set<Long> stdScmIds = Sets.newHashSetWithExpectedSize(16);
        // Validates each param and builds the per-candidate maps. All five inputs are mandatory,
        // and the loop throws on the first param that lacks one, so no partial result is returned
        // for a bad batch.
        for (MatchStdTableForCandidateParam param : paramList) {
            if (param.getCandidateId() == null || param.getCandidateId() <= 0
                    || param.getStdItemId() == null || param.getStdItemId() <= 0
                    || param.getStdScmId() == null || param.getStdScmId() <= 0
                    || param.getSalaryStructureId() == null || param.getSalaryStructureId() <= 0
                    || param.getCandidateBillObj() == null) {
                throw new KDBizException("params has empty value,please check");
            }
            Map<Long, Date> valueParam = candIdItemToBsedMap.computeIfAbsent(param.getCandidateId(),
                    val -> Maps.newHashMapWithExpectedSize(16));
            if (param.getBsed() == null) {
                log.info("bsed is empty ,auto fill current system date ");
            }
            Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();
            // Map.put returns the previous date, so a second param with the same candidate and
            // item, for example candidate 5 with item 9 twice, throws here.
            Date oldBsed = valueParam.put(param.getStdItemId(), bsed);
            if (oldBsed != null) {
                throw new KDBizException("exist dulpicate candidateId and stdItemId");
            }
            List<Long> items = candIdToItemMap.computeIfAbsent(param.getCandidateId(),
                    val -> Lists.newArrayListWithExpectedSize(10));
            items.add(param.getStdItemId());
            stdScmIds.add(param.getStdScmId());
            // A candidate must keep one salary structure across all its params; repeating the same
            // structure id is allowed, and a different one throws.
            Long oldStructureId = candIdToStructureMap.put(param.getCandidateId(), param.getSalaryStructureId());
            if (oldStructureId != null && !oldStructureId.equals(param.getSalaryStructureId())) {
                throw new KDBizException("one candidateId can not associated with one more salaryStructureId in two param");
            }
            // The default unionId joins candidate, scheme, structure and item, for example
            // "5_3_7_9", and is written back onto the caller's param. The later property and match
            // steps are keyed by it.
            if (StringUtils.isBlank(param.getUnionId())) {
                param.setUnionId(param.getCandidateId() + "_" + param.getStdScmId()
                        + "_" + param.getSalaryStructureId() + "_" + param.getStdItemId());
            }
            stdScmMatchVos.add(new MatchStdScmVo(param.getCandidateId(), param.getStdItemId(), param.getBsed(), param.getStdScmId()));
            // When several params carry a bill for the same candidate, the last one is kept and
            // used for both property values and workplace.
            candIdToDysMap.put(param.getCandidateId(), param.getCandidateBillObj());
        }

        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());
        /**
         * Map<方案方案类ID,List<方案类版本>>
         */
        Map<Long, List<DynamicObject>> scmVersionMap = stdApplicationService.queryStdScmVersionObjWithBoId(stdScmIds);
        // Scheme ids are looked up both as boIds (lists of versions) and as version ids;
        // matchScmVersionWithBsedNew uses the boId list when one exists.
        Map<Long, DynamicObject> scmVidToVersionObjMap = stdApplicationService.queryScmVersionObjWithVid(stdScmIds);
        Map<Long, Map<Long, DynamicObject>> candIdItemToScmVersionFinalMap = matchScmVersionWithBsedNew(stdScmMatchVos, scmVersionMap, scmVidToVersionObjMap);
        // Finds, for each candidate and item, the entry row of the chosen scheme version that has
        // the candidate's salary structure and that item.
        Map<Long, Map<Long, DynamicObject>> matchScmEntryMap = matchScmEntry(candIdItemToScmVersionFinalMap, candIdToStructureMap);
        // Collects the standard table boIds configured on the matched entry rows; a zero id means
        // the row has no standard table, and that case is reported later as ITEM_NOTSETSTD_INSCM.
        Set<Long> allUsedStdIds = Sets.newHashSet();
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : matchScmEntryMap.entrySet()) {
            for (Map.Entry<Long, DynamicObject> objectEntry : entry.getValue().entrySet()) {
                long tabId = objectEntry.getValue().getLong("salarystandard.id");
                if (tabId != 0) {
                    allUsedStdIds.add(tabId);
                }
            }
        }
        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap = stdApplicationService.queryStdVersionObjWithBoId(allUsedStdIds);
        // Picks the standard table version per candidate and item by the item's bsed from the date
        // map filled above.
        Map<Long, Map<Long, DynamicObject>> candIdItemToStdVersion = matchStdVersionWithBsed(candIdItemToBsedMap, matchScmEntryMap, stdBoIdToVersionObjMap);

        // The version ids gathered here drive the property-config and standard-item queries below;
        // only positive ids are kept.
        Set<Long> needMatchStdVersionIds = Sets.newHashSet();
        Map<Long, List<Long>> candIdToStdTableVersionIdMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());
        for (Map.Entry<Long, Map<Long, DynamicObject>> mapEntry : candIdItemToStdVersion.entrySet()) {
            Long fileId = mapEntry.getKey();
            List<Long> stdTableIds = candIdToStdTableVersionIdMap.computeIfAbsent(fileId, val -> Lists.newArrayListWithExpectedSize(10));
            for (DynamicObject stdVersionObj : mapEntry.getValue().values()) {
                long tabVersionId = stdVersionObj.getLong("id");
                if (tabVersionId > 0) {
                    if (!stdTableIds.contains(tabVersionId)) {
                        stdTableIds.add(tabVersionId);
                    }
                    needMatchStdVersionIds.add(tabVersionId);
                }
            }
        }

        //取人选第一条人员分录的工作地点
        Map<Long, Long> workplaceMap = Maps.newHashMapWithExpectedSize(candIdToDysMap.size());
        // Each candidate's bill must have at least one candsetsalperson row, because the workplace
        // is always taken from row 0. An empty collection fails here before any matching happens.
        for (Map.Entry<Long, DynamicObject> entry : candIdToDysMap.entrySet()) {
            DynamicObject candSetSalaryApplDy = entry.getValue();
            DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
            long baselocationId = personEntryDys.get(0).getLong("baselocation.id");
            workplaceMap.put(entry.getKey(), baselocationId);
        }

        /**
         * Map<人选ID,Map<标准项目id,系数id>>
         */
        Map<Long, Map<Long, Long>> matchCoefficientResult = matchCoefficientVersionId(matchScmEntryMap, workplaceMap, candIdItemToBsedMap);

        /**
         * 比较属性配置信息
         */
        Map<Long, List<ContrastPropConfigEntity>> propsGroup = ContrastDataHelper.queryContrastProps(needMatchStdVersionIds);
        // A single property config may be used by several table versions; merging by config id
        // lets candidate values be queried once for all of them.
        List<ContrastPropConfigEntity> distinctProp = mergeAndDistinct(propsGroup);
        // Items are grouped per table version into item id → entity, so the loop below can confirm
        // that the requested item exists in the chosen table version.
        Map<Long, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper.queryItemEntities(needMatchStdVersionIds);
        Map<Long, Map<Long, SalaryStdItemEntity>> stdItemMap = Maps.newHashMapWithExpectedSize(needMatchStdVersionIds.size());
        for (Map.Entry<Long, List<SalaryStdItemEntity>> entry : itemEntityMap.entrySet()) {
            stdItemMap.computeIfAbsent(entry.getKey(), key -> SalaryStdItemHelper.groupBySalaryItemId(entry.getValue()));
        }
        //构造人选的属性信息
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // Returns candidate id → config id → value, taken from each candidate's bill object.
        Map<Long, Map<Long, Object>> contrastPropValue = adjApprovalApplicationService
                .getContrastPropValueOfCandidate(distinctProp, candIdToDysMap, false);
        // One match request per param that has a resolved standard version, keyed by unionId so
        // that two items of the same candidate are matched separately.
        List<StdMatchPropTableVo> matchTableVoList = constructMatchTableVoFromCandicate(contrastPropValue,
                candIdItemToStdVersion, paramList);

        // Matches every request against the contrast rows of its table version and returns the raw
        // grade/rank keys per unionId.
        Map<String, SalaryStdMatchResult> matchTableResult = doMatchTableNew(matchTableVoList, propsGroup);
        // Converts the candidate values into their version form; coverPropValueWithVersion then
        // swaps these into each match result's recorded person property values.
        Map<Long, Map<Long, Object>> contrastPropVersionValue = ContrastDataHelper.convertToVersion(distinctProp, contrastPropValue);
        Map<String, Map<Long, Object>> unionIdToContrastPropValue = convertPropValuesToUnionId(contrastPropVersionValue, paramList);
        coverPropValueWithVersion(matchTableResult, unionIdToContrastPropValue);
        // Builds one result per param and checks the steps in pipeline order: scheme version,
        // scheme entry row, standard table configured, standard version, and item present in that
        // version. The first failing step sets its not-found type and ends that param's
        // processing, so later fields stay unset.
        for (MatchStdTableForCandidateParam candidateParam : paramList) {
            if (candidateParam.getCandidateId() == null || candidateParam.getStdItemId() == null) {
                continue;
            }
            Long candidateId = candidateParam.getCandidateId();
            Long itemId = candidateParam.getStdItemId();
            Map<Long, SalaryStdMatchResultNew> itemResultMap = resultMap.computeIfAbsent(candidateId, o1 -> Maps.newHashMap());
            Map<Long, DynamicObject> itemToScmEntryMap = matchScmEntryMap.get(candidateId);
            Map<Long, Long> itemToCoefficientMap = matchCoefficientResult.get(candidateId);
            Map<Long, DynamicObject> itemToStdVersionMap = candIdItemToStdVersion.get(candidateId);
            Map<Long, DynamicObject> itemToScmVersionMap = candIdItemToScmVersionFinalMap.get(candidateId);
            SalaryStdMatchResultNew itemResult = new SalaryStdMatchResultNew();
            // The result is registered before any check, so every valid param appears in the
            // returned map, including those that fail a step.
            itemResultMap.put(candidateParam.getStdItemId(), itemResult);
            //exist std scm
            long stdScmId = 0;
            if (!MapUtils.isEmpty(itemToScmVersionMap)) {
                DynamicObject scmVersionObj = itemToScmVersionMap.get(itemId);
                if (scmVersionObj != null) {
                    stdScmId = scmVersionObj.getLong("id");
                }
            }
            // Defaults to 0 when the candidate had no workplace or no coefficient matched, and
            // that 0 is what ends up in the coefficient version id.
            Long coefficientId = itemToCoefficientMap == null ? 0L : itemToCoefficientMap.getOrDefault(itemId, 0L);
            if (stdScmId == 0) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.NOSTDSCM_INBSED);
                continue;
            }
            itemResult.setStdScmVid(stdScmId);
            DynamicObject scmEntryRow = itemToScmEntryMap == null ? null : itemToScmEntryMap.get(itemId);
            if (scmEntryRow == null) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSCM);
                continue;
            }
            itemResult.setCoefficientVid(coefficientId);
            itemResult.setMatchStrategy(scmEntryRow.getString("matchStrategy"));
            itemResult.setIsMatchGradeRank(scmEntryRow.getString("isMatchGradeRank"));
            itemResult.setExcessControl(scmEntryRow.getString("excesscontrol"));
            if (scmEntryRow.getLong("salarystandard.id") == 0) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTSETSTD_INSCM);
                continue;
            }

            DynamicObject stdVersionObj = itemToStdVersionMap == null ? null : itemToStdVersionMap.get(itemId);
            long stdVersionId = stdVersionObj == null ? 0 : stdVersionObj.getLong("id");
            if (stdVersionId == 0) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.STD_UNUSEABLE);
                continue;
            }
            if (stdItemMap.get(stdVersionId) == null || stdItemMap.get(stdVersionId).get(itemId) == null) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSTD);
                continue;
            }
            // Absent when no match request was built for this unionId; the result then keeps the
            // scheme fields but no table, range or not-found type.
            SalaryStdMatchResult stdMatchResult = matchTableResult.get(candidateParam.getUnionId());
            if (stdMatchResult == null) {
                continue;
            }
            itemResult.setStdTableVid(stdMatchResult.getStdTableVid());
            // Range data is keyed by grade identity at this point, which is what matchGradeRankId
            // expects.
            itemResult.setRangeData(GradeRankHelper.groupByRangeKeyToIdentityMap(stdMatchResult.getRangeData()));
            itemResult.setPersonPropValue(stdMatchResult.getPersonPropValue());
            itemResult.setNoMatchProp(stdMatchResult.getNoMatchProp());
            matchGradeRankId(stdMatchResult, scmEntryRow.getString("matchStrategy"), itemResult);
            // The match result's table vid equals stdVersionId, because requests were built from
            // the same version object, so the existence check above guarantees this item entry.
            Map<Long, SalaryStdItemEntity> stdItemEntityMap = stdItemMap.get(stdMatchResult.getStdTableVid());
            changeRangeDataByUseRankFlag(stdItemEntityMap.get(itemId), itemResult);
        }
        // Flattens all results into one collection so the grade/rank entity lookup below can run
        // once for every table version involved.
        Set<SalaryStdMatchResultNew> resultList = Sets.newHashSetWithExpectedSize(16);
        for (Map<Long, SalaryStdMatchResultNew> value : resultMap.values()) {
            resultList.addAll(value.values());
        }
        // Rewrites grade and rank identities into entity ids in place; the objects are the same
        // ones held in resultMap, so the returned map sees the change.
        batchReplaceGradeRankId(resultList);
        return resultMap;
    }

    /**
     * Fans each candidate's version-form property values out to every unionId of that candidate;
     * all those unionIds share the same map instance.
     */
    private Map<String, Map<Long, Object>> convertPropValuesToUnionId(Map<Long, Map<Long, Object>> contrastPropVersionValue,
                                                                      List<MatchStdTableForCandidateParam> paramList) {
        Map<String, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(paramList.size());
        for (MatchStdTableForCandidateParam param : paramList) {
            String unionId = param.getUnionId();
            if (param.getCandidateId() == null) {
                continue;
            }
            Map<Long, Object> dateMapMap = contrastPropVersionValue.get(param.getCandidateId());
            if (dateMapMap != null) {
                resultMap.put(unionId, dateMapMap);
            }
        }
        return resultMap;
    }

    private List<StdMatchPropTableVo> constructMatchTableVoFromCandicate(
            Map<Long, Map<Long, Object>> contrastPropValue,
            Map<Long, Map<Long, DynamicObject>> candIdItemToStdVersion,
            List<MatchStdTableForCandidateParam> matchParamList) {
        // Builds one request per param whose candidate and item have a resolved standard version.
        // Props may be null when the bill yielded no values; doMatchTableNew then returns a result
        // with no range data for it.
        ArrayList<StdMatchPropTableVo> paramList = Lists.newArrayListWithExpectedSize(matchParamList.size());
        for (MatchStdTableForCandidateParam param : matchParamList) {
            String unionId = param.getUnionId();
            if (param.getCandidateId() == null || param.getStdItemId() == null) {
                continue;
            }
            Map<Long, DynamicObject> itemToStdVersionMap = candIdItemToStdVersion.get(param.getCandidateId());
            if (MapUtils.isEmpty(itemToStdVersionMap)) {
                continue;
            }
            DynamicObject stdVersion = itemToStdVersionMap.get(param.getStdItemId());
            if (stdVersion == null) {
                continue;
            }
            Map<Long, Object> contrastPropValueOfOneCandi = contrastPropValue.get(param.getCandidateId());
            StdMatchPropTableVo matchPropTableVo = new StdMatchPropTableVo();
            matchPropTableVo.setUnionId(unionId);
            matchPropTableVo.setProps(contrastPropValueOfOneCandi);
            matchPropTableVo.setTableId(stdVersion.getLong("id"));
            paramList.add(matchPropTableVo);
        }
        return paramList;
    }

    /**
     * Carries one person-key/item pair, with its date and requested scheme id, into
     * matchScmVersionWithBsedNew. The person key is a candidate id in the candidate route and a
     * generated key in the depemp route.
     */
    static class MatchStdScmVo {
        private Long personKey;
        private Long itemId;
        private Date bsed;
        private Long stdScmId;

        public MatchStdScmVo(Long personKey, Long itemId, Date bsed, Long stdScmId) {
            this.personKey = personKey;
            this.itemId = itemId;
            this.bsed = bsed;
            this.stdScmId = stdScmId;
        }

        public Long getPersonKey() {
            return personKey;
        }

        public void setPersonKey(Long personKey) {
            this.personKey = personKey;
        }

        public Long getItemId() {
            return itemId;
        }

        public void setItemId(Long itemId) {
            this.itemId = itemId;
        }

        public Date getBsed() {
            return bsed;
        }

        public void setBsed(Date bsed) {
            this.bsed = bsed;
        }

        public Long getStdScmId() {
            return stdScmId;
        }

        public void setStdScmId(Long stdScmId) {
            this.stdScmId = stdScmId;
        }
    }

    /**
     * 方式2(批量处理，支持人员+属性匹配)
     *
     * @param params
     * @return 每个有效参数对应一条匹配结果
     */
    public List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> params) {
        // An empty or null list returns an immutable empty list. Params with unknown ids are
        // dropped without a result, so the returned list can be shorter than the input and is
        // reordered as described below.
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyList();
        }
        // Logs the whole param list as JSON on every call, so large batches produce large log
        // lines.
        log.info("batchMatchStdTableWithDepEmp param size  = {} ,param json  = {}", params.size(), JSON.toJSONString(params));
        List<SalaryStdMatchResultNew> resultList = Lists.newArrayListWithExpectedSize(params.size());
        Set<String> unionIds = params.stream().map(StdMatchParamWithDepEmp::getUnionId).collect(Collectors.toSet());
        // Collapsing the unionIds into a set exposes repeats; for example a, a and b give a set of
        // 2 for 3 params and the batch is rejected. Several params with null unionIds also
        // collapse and fail this check.
        if (unionIds.size() < params.size()) {
            throw new KDBizException("unionid is duplicated");
        }

        //校验输入的参数的几个关联ID在系统是否存在
        List<StdMatchParamWithDepEmp> noDepempParam = params.stream().filter(param1 -> param1.getDepempId() == null || param1.getDepempId() == 0).collect(Collectors.toList());
        List<StdMatchParamWithDepEmp> hasDepempParam = params.stream().filter(param1 -> param1.getDepempId() != null && param1.getDepempId() > 0).collect(Collectors.toList());
        hasDepempParam = filterParamAfterCheckIdExist(hasDepempParam, "hrpi_depemp",
                StdMatchParamWithDepEmp::getDepempId);
        // The params without a depemp are appended after the checked ones, so the output order is:
        // params with a valid depemp first, then those without one.
        CollectionUtils.addAll(hasDepempParam, noDepempParam.iterator());
        params = hasDepempParam;

        // Each filter queries one entity for the collected ids and keeps only params whose id
        // exists there. A param failing any of the four checks is dropped silently and gets no
        // result.
        params = filterParamAfterCheckIdExist(params, "hcdm_stdscm",
                StdMatchParamWithDepEmp::getStdScmId);
        params = filterParamAfterCheckIdExist(params, "hcdm_salaystructure",
                StdMatchParamWithDepEmp::getSalayStructureId);
        params = filterParamAfterCheckIdExist(params, "hsbs_standarditem",
                StdMatchParamWithDepEmp::getStandardItemId);

        log.info("batchMatchStdTableWithDepEmp checkedparam size  = {} ,param json  = {}", params.size(), JSON.toJSONString(params));
        Set<Long> depEmpIds = Sets.newHashSet();
        Set<Long> stdScmIds = Sets.newHashSet();
        // After filtering, each param must supply an employment record or its own property values,
        // because one of them is the only source of contrast values.
        for (StdMatchParamWithDepEmp param : params) {
            boolean hasDepEmp = param.getDepempId() != null && param.getDepempId() > 0;
            if (!hasDepEmp && MapUtils.isEmpty(param.getPersonPropValue())) {
                throw new KDBizException("PersonPropValue or depempId must input at least one");
            }
            if (hasDepEmp) {
                depEmpIds.add(param.getDepempId());
            }
            stdScmIds.add(param.getStdScmId());
        }

        //使用与人员无关的personKey数字作为key，每个参数一个
        Map<Long, Long> personKeyToScmIdMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        // These maps are keyed by the generated person key; they are sized by the number of
        // distinct depemps, which is only a capacity hint.
        Map<Long, Long> personKeyToStructureIdMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        Map<Long, List<Long>> personKeyToItemIdMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        Map<Long, Map<Long, Date>> personKeyToItemBsedMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        Map<String, Long> unionIdToPersonKeyMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());

        ArrayList<MatchStdScmVo> stdScmMatchVos = Lists.newArrayListWithExpectedSize(params.size());
        // Each param gets its own key starting at 1000000, for example three params get 1000000,
        // 1000001 and 1000002. The key never identifies a person, so two params of the same depemp
        // stay separate, and every putIfAbsent and computeIfAbsent in the loop creates a fresh
        // entry.
        long personKey = 1000000L;
        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
        ArrayList<PersonQueryParam> personQueryParamList = Lists.newArrayListWithExpectedSize(params.size());


        for (StdMatchParamWithDepEmp param : params) {
            personKeyToScmIdMap.putIfAbsent(personKey, param.getStdScmId());
            personKeyToStructureIdMap.putIfAbsent(personKey, param.getSalayStructureId());
            List<Long> itemList = personKeyToItemIdMap.computeIfAbsent(personKey, key -> Lists.newArrayList());
            Map<Long, Date> itemDateMap = personKeyToItemBsedMap.computeIfAbsent(personKey, key -> Maps.newHashMapWithExpectedSize(16));
            // Params without a bsed fall back to today; the same value is used for the scheme and
            // version choice, the property query, and the date-keyed property lookup in
            // convertDepempDatePropValuesToUnionId.
            Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();
            itemDateMap.put(param.getStandardItemId(), bsed);
            itemList.add(param.getStandardItemId());
            unionIdToPersonKeyMap.put(param.getUnionId(), personKey);
            stdScmMatchVos.add(new MatchStdScmVo(personKey, param.getStandardItemId(), bsed, param.getStdScmId()));
            //按任职经历ID+基准日期查询人员属性
            PersonQueryParam queryParam = new PersonQueryParam();
            queryParam.setPersonType("2");
            queryParam.setDepEmpId(param.getDepempId());
            queryParam.setBsed(bsed);
            // One property query per param, including params without a depemp; the list is only
            // sent when at least one depemp id was collected.
            personQueryParamList.add(queryParam);

            personKey++;
        }


        // Scheme ids are looked up both as version ids and, on the next line, as boIds; the vid
        // map is also used later to check the param date against the version's range.
        Map<Long, DynamicObject> scmVidToVersionObjMap = stdApplicationService.queryScmVersionObjWithVid(stdScmIds);
        //Map<方案方案类ID,List<方案类版本>>
        Map<Long, List<DynamicObject>> scmVersionMap = stdApplicationService.queryStdScmVersionObjWithBoId(stdScmIds);
        Map<Long, Map<Long, DynamicObject>> personkeyItemToScmVersionFinalMap =
                matchScmVersionWithBsedNew(stdScmMatchVos, scmVersionMap, scmVidToVersionObjMap);

        //筛选方案中对应薪酬结构和标准项目的明细行
        Map<Long, Map<Long, DynamicObject>> matchScmEntryMap = matchScmEntry(personkeyItemToScmVersionFinalMap, personKeyToStructureIdMap);
        Set<Long> allUsedStdIds = Sets.newHashSet();
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : matchScmEntryMap.entrySet()) {
            for (Map.Entry<Long, DynamicObject> objectEntry : entry.getValue().entrySet()) {
                long tabId = objectEntry.getValue().getLong("salarystandard.id");
                if (tabId != 0) {
                    allUsedStdIds.add(tabId);
                }
            }
        }
        // Loads all versions of every referenced standard table in one query, so the per-item
        // version choice below does no further lookups.
        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap = stdApplicationService.queryStdVersionObjWithBoId(allUsedStdIds);
        Map<Long, Map<Long, DynamicObject>> personKeyItemToStdVersion = matchStdVersionWithBsed(
                personKeyToItemBsedMap, matchScmEntryMap, stdBoIdToVersionObjMap);

        // Distinct standard version ids across all params; they drive the property-config and
        // standard-item queries.
        Set<Long> needMatchStdVersionIds = Sets.newHashSet();
        Map<Long, List<Long>> personkeyToStdTableVersionIdMap = Maps.newHashMapWithExpectedSize(personKeyToItemBsedMap.size());
        for (Map.Entry<Long, Map<Long, DynamicObject>> mapEntry : personKeyItemToStdVersion.entrySet()) {
            Long fileId = mapEntry.getKey();
            List<Long> stdTableIds = personkeyToStdTableVersionIdMap.computeIfAbsent(fileId, val ->
                    Lists.newArrayListWithExpectedSize(10));
            for (DynamicObject stdVersionObj : mapEntry.getValue().values()) {
                long tabVersionId = stdVersionObj.getLong("id");
                if (tabVersionId > 0) {
                    if (!stdTableIds.contains(tabVersionId)) {
                        stdTableIds.add(tabVersionId);
                    }
                    needMatchStdVersionIds.add(tabVersionId);
                }
            }
        }


        //按任职经历查询工作地点
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // Returns workplace by depemp id; params without a depemp are not part of this query.
        Map<Long, Long> workplaceMapOfQuery = adjFileApplicationService.getWorkplaceByDepEmp(depEmpIds);
        //优先使用参数中的行政区划，没有时使用查询到的工作地点
        Map<Long, Long> personKeyToWorkplaceMap = getWorkplaceIdWithParam(workplaceMapOfQuery, params, unionIdToPersonKeyMap);
        //Map<personKey,Map<标准项目id,系数id>>
        Map<Long, Map<Long, Long>> matchCoefficientResult = matchCoefficientVersionId(matchScmEntryMap, personKeyToWorkplaceMap, personKeyToItemBsedMap);


        /**
         * 比较属性配置信息
         */
        Map<Long, List<ContrastPropConfigEntity>> propsGroup = ContrastDataHelper.queryContrastProps(needMatchStdVersionIds);
        // Config ids are merged so that property values are fetched once even when several table
        // versions use the same property.
        List<ContrastPropConfigEntity> distinctProp = mergeAndDistinct(propsGroup);
        // Items are grouped per version into item id → entity, which the loop uses to report
        // ITEM_NOTEXIST_INSTD.
        Map<Long, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper.queryItemEntities(needMatchStdVersionIds);
        Map<Long, Map<Long, SalaryStdItemEntity>> stdItemMap = Maps.newHashMapWithExpectedSize(needMatchStdVersionIds.size());
        for (Map.Entry<Long, List<SalaryStdItemEntity>> entry : itemEntityMap.entrySet()) {
            stdItemMap.computeIfAbsent(entry.getKey(), key -> SalaryStdItemHelper.groupBySalaryItemId(entry.getValue()));
        }

        //构造人员的属性信息
        Map<String, Map<Long, Object>> unionIdToContrastPropValue = Maps.newHashMapWithExpectedSize(params.size());
        // Property values are queried only when some param has an employment record; otherwise the
        // map stays empty and only the values passed in params are used.
        if (!depEmpIds.isEmpty()) {
            AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
            Map<Long, Map<Date, Map<Long, Object>>> contrastPropValueNew = adjApprovalApplicationService
                    .getContrastPropValueByDepEmpNew(distinctProp, personQueryParamList, false);
            // The query answers per depemp and per date; this picks the values for each param's
            // own bsed and keys them by unionId.
            unionIdToContrastPropValue = convertDepempDatePropValuesToUnionId(contrastPropValueNew, params, unionIdToPersonKeyMap, defaultBsed);
        }
        // Values passed in the param win over queried values for the same property. This step also
        // rewrites history-version ids in the params' own values to their boIds.
        unionIdToContrastPropValue =
                mergeContrastPropValueWithParam(unionIdToContrastPropValue, params, distinctProp);

        // Requests are built only for params with a resolved standard version, each carrying the
        // merged values for its unionId.
        List<StdMatchPropTableVo> matchTableVoList = constructMatchTableVo(unionIdToContrastPropValue, personKeyItemToStdVersion, unionIdToPersonKeyMap, params);
        Map<String, SalaryStdMatchResult> matchTableResult = doMatchTableNew(matchTableVoList, propsGroup);
        // Produces the version form of the merged values per unionId; the next line swaps them
        // into each match result's recorded person property values.
        Map<String, Map<Long, Object>> contrastPropVersionValue = ContrastDataHelper.convertToVersion(distinctProp, unionIdToContrastPropValue);
        coverPropValueWithVersion(matchTableResult, contrastPropVersionValue);
        // Builds one result per remaining param, always with its unionId set. The checks run in
        // order: the param date against the scheme version range, scheme version, entry row,
        // standard table configured, standard version, and item in that version. The first failing
        // check sets its not-found type and skips the rest.
        for (StdMatchParamWithDepEmp param : params) {
            Long personKeyTmp = unionIdToPersonKeyMap.get(param.getUnionId());
            Long itemId = param.getStandardItemId();
            SalaryStdMatchResultNew itemResult = new SalaryStdMatchResultNew();
            resultList.add(itemResult);
            itemResult.setUnionId(param.getUnionId());
            SalaryStdMatchResult stdMatchResult = matchTableResult.get(param.getUnionId());

            Map<Long, DynamicObject> itemToScmVersionMap = personkeyItemToScmVersionFinalMap.get(personKeyTmp);
            Map<Long, DynamicObject> itemToScmEntryMap = matchScmEntryMap.get(personKeyTmp);
            Map<Long, Long> itemToCoefficientMap = matchCoefficientResult.get(personKeyTmp);
            Map<Long, DynamicObject> itemToStdVersionMap = personKeyItemToStdVersion.get(personKeyTmp);
            Long scmId = personKeyToScmIdMap.get(personKeyTmp);
            //如果根据人员和属性匹配，根据日期不属于方案生效范围，提示
            boolean scmNotMatchWithUserDate = false;
            // The requested scheme id is looked up only as a version id; when it resolves and the
            // param carried its own date, that date must lie within the version's bsed..bsled
            // range, or the result becomes BSED_NOTMATCHWITH_SCMVID.
            DynamicObject scmVersionObjOfParam = scmVidToVersionObjMap.get(scmId);
            if (param.getBsed() != null && scmVersionObjOfParam != null) {
                if (!SWCDateTimeUtils.isCover(
                        param.getBsed(),
                        scmVersionObjOfParam.getDate("bsed"),
                        scmVersionObjOfParam.getDate("bsled"))) {
                    scmNotMatchWithUserDate = true;
                }
            }
            //日期不在方案版本生效范围内
            if (scmNotMatchWithUserDate) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.BSED_NOTMATCHWITH_SCMVID);
                continue;
            }
            long stdScmId = 0;
            if (!MapUtils.isEmpty(itemToScmVersionMap)) {
                DynamicObject scmVersionObj = itemToScmVersionMap.get(itemId);
                if (scmVersionObj != null) {
                    stdScmId = scmVersionObj.getLong("id");
                }
            }
            //exist std scm
            if (stdScmId == 0) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.NOSTDSCM_INBSED);
                continue;
            }
            itemResult.setStdScmVid(stdScmId);

            // Defaults to 0 when no workplace or no coefficient matched for this key and item.
            Long coefficientId = itemToCoefficientMap == null ? 0L : itemToCoefficientMap.getOrDefault(itemId, 0L);
            DynamicObject scmEntryRow = itemToScmEntryMap == null ? null : itemToScmEntryMap.get(itemId);
            if (scmEntryRow == null) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSCM);
                continue;
            }
            itemResult.setCoefficientVid(coefficientId);
            itemResult.setMatchStrategy(scmEntryRow.getString("matchStrategy"));
            itemResult.setIsMatchGradeRank(scmEntryRow.getString("isMatchGradeRank"));
            itemResult.setExcessControl(scmEntryRow.getString("excesscontrol"));
            if (scmEntryRow.getLong("salarystandard.id") == 0) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTSETSTD_INSCM);
                continue;
            }

            DynamicObject stdVersionObj = itemToStdVersionMap == null ? null : itemToStdVersionMap.get(itemId);
            long stdVersionId = stdVersionObj == null ? 0 : stdVersionObj.getLong("id");
            if (stdVersionId == 0) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.STD_UNUSEABLE);
                continue;
            }
            if (stdItemMap.get(stdVersionId) == null || stdItemMap.get(stdVersionId).get(itemId) == null) {
                itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSTD);
                continue;
            }
            // A null match result means no request was built for this unionId; the result then
            // keeps its scheme fields without a table vid or not-found type.
            if (stdMatchResult == null) {
                continue;
            }
            itemResult.setStdTableVid(stdMatchResult.getStdTableVid());
            itemResult.setRangeData(GradeRankHelper.groupByRangeKeyToIdentityMap(stdMatchResult.getRangeData()));
            itemResult.setPersonPropValue(stdMatchResult.getPersonPropValue());
            itemResult.setNoMatchProp(stdMatchResult.getNoMatchProp());

            // Must run while range data is still keyed by identities; batchReplaceGradeRankId
            // converts them only after the loop.
            matchGradeRankId(stdMatchResult, scmEntryRow.getString("matchStrategy"), itemResult);
            Map<Long, SalaryStdItemEntity> stdItemEntityMap = stdItemMap.get(stdMatchResult.getStdTableVid());
            changeRangeDataByUseRankFlag(stdItemEntityMap.get(itemId), itemResult);
        }
        // Converts grade and rank identities to entity ids for every result in one batch of
        // queries.
        batchReplaceGradeRankId(resultList);
        // Logs the size of the filtered param list, which equals the result list size because the
        // loop adds one result per param.
        log.info("batchMatchStdTableWithDepEmp result size = {} ,result json = {}", params.size(), JSON.toJSONString(resultList));
        return resultList;
    }

    //用于隔离开unionId与personKey
    private List<StdMatchPropTableVo> constructMatchTableVo(Map<String, Map<Long, Object>> unionIdToContrastPropValue,
                                                            Map<Long, Map<Long, DynamicObject>> personKeyItemToStdVersion,
                                                            Map<String, Long> unionIdToPersonKeyMap,
                                                            List<StdMatchParamWithDepEmp> params) {
        // Keeps the unionId and the person key apart: the person key finds the standard version,
        // while the request and its result stay keyed by unionId. Params without a version for
        // their item get no request.
        ArrayList<StdMatchPropTableVo> paramList = Lists.newArrayListWithExpectedSize(params.size());
        for (StdMatchParamWithDepEmp param : params) {
            String unionId = param.getUnionId();
            Long personKey = unionIdToPersonKeyMap.get(unionId);
            Map<Long, DynamicObject> itemToStdVersionMap = personKeyItemToStdVersion.get(personKey);
            if (MapUtils.isEmpty(itemToStdVersionMap)) {
                continue;
            }
            DynamicObject stdVersion = itemToStdVersionMap.get(param.getStandardItemId());
            if (stdVersion == null) {
                continue;
            }
            Map<Long, Object> contrastPropValue = unionIdToContrastPropValue.get(unionId);
            StdMatchPropTableVo matchPropTableVo = new StdMatchPropTableVo();
            matchPropTableVo.setUnionId(unionId);
            matchPropTableVo.setProps(contrastPropValue);
            matchPropTableVo.setTableId(stdVersion.getLong("id"));
            paramList.add(matchPropTableVo);
        }
        return paramList;
    }

    /**
     * 将按日期存储的属性值 ，匹配到unionId上
     */
    private Map<String, Map<Long, Object>> convertDepempDatePropValuesToUnionId(
            Map<Long, Map<Date, Map<Long, Object>>> contrastPropValueNew,
            List<StdMatchParamWithDepEmp> params,
            Map<String, Long> unionIdToPersonKeyMap,
            Date defaultBsed) {
        // Values are keyed by depemp id and then by date, so the lookup date must equal the bsed
        // sent in the person query; both use the same defaulting, so a param without a date finds
        // the entry for today. Params without a depemp, or with no values for that date, get no
        // entry.
        Map<String, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        for (StdMatchParamWithDepEmp param : params) {
            String unionId = param.getUnionId();
            Map<Date, Map<Long, Object>> dateMapMap = contrastPropValueNew.get(param.getDepempId());
            if (dateMapMap != null) {
                Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();
                Map<Long, Object> oneDatePropValues = dateMapMap.get(bsed);
                if (oneDatePropValues != null) {
                    resultMap.put(unionId, oneDatePropValues);
                }
            }
        }
        return resultMap;
    }

    /**
     * Map<人员标识, Map<标准项目id, 方案版本对象>>
     */
    private Map<Long, Map<Long, DynamicObject>> matchScmVersionByScmVId(Map<Long, Map<Long, Date>> personKeyToItemBsedMap,
                                                                        Map<Long, Long> personKeyToScmIdMap,
                                                                        Map<Long, DynamicObject> scmVidToVersionObjMap) {
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(personKeyToItemBsedMap.size());
        for (Map.Entry<Long, Map<Long, Date>> entry : personKeyToItemBsedMap.entrySet()) {
            //查询参数中输入的scmId
            Long scmBoId = personKeyToScmIdMap.get(entry.getKey());
            if (scmBoId == null || scmBoId == 0) {
                continue;
            }
            DynamicObject scmVersionObj = scmVidToVersionObjMap.get(scmBoId);
            if (scmVersionObj == null) {
                continue;
            }
            Map<Long, DynamicObject> itemResultMap = resultMap.computeIfAbsent(entry.getKey(),
                    val -> Maps.newHashMapWithExpectedSize(entry.getValue().size()));
            for (Map.Entry<Long, Date> itemEntry : entry.getValue().entrySet()) {

                itemResultMap.put(itemEntry.getKey(), scmVersionObj);
            }
        }
        return resultMap;
    }

    /**
     * 以已有的匹配值为准，仅补充缺失的项
     * Map<人员标识, Map<标准项目id, 方案版本对象>>
     */
    private void mergeScmVersionMatchResult(
            Map<Long, Map<Long, DynamicObject>> fileItemToScmVersionFinalMap,
            Map<Long, Map<Long, DynamicObject>> fileItemToScmVersion1Map) {
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : fileItemToScmVersion1Map.entrySet()) {
            Map<Long, DynamicObject> itemEntryFinal = fileItemToScmVersionFinalMap.computeIfAbsent(entry.getKey(), val ->
                    Maps.newHashMapWithExpectedSize(16)
            );
            for (Map.Entry<Long, DynamicObject> subEntry : entry.getValue().entrySet()) {
                itemEntryFinal.computeIfAbsent(subEntry.getKey(), val -> subEntry.getValue());
            }
        }
    }

    private Map<Long, Long> getWorkplaceIdWithParam(Map<Long, Long> workplaceMapOfQuery,
                                                    List<StdMatchParamWithDepEmp> params,
                                                    Map<String, Long> unionIdToPersonKeyMap) {
        // A param's own admin division id wins when positive; otherwise, for params with a depemp,
        // the queried workplace is used. For example, division 0 with depemp 8 whose workplace is
        // 42 gives 42. Person keys ending with no positive id are left out, and
        // matchCoefficientVersionId then finds no coefficient for them.
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        for (StdMatchParamWithDepEmp param : params) {
            Long personKey = unionIdToPersonKeyMap.get(param.getUnionId());
            Long workplaceId = param.getAdminDivisionId();
            boolean needQueryValue = (workplaceId == null || workplaceId == 0)
                    && param.getDepempId() != null && param.getDepempId() > 0;
            if (needQueryValue) {
                Long workplaceOfQuery = workplaceMapOfQuery.get(param.getDepempId());
                if (workplaceOfQuery != null && workplaceOfQuery > 0) {
                    workplaceId = workplaceOfQuery;
                }
            }
            if (workplaceId != null && workplaceId > 0) {
                resultMap.put(personKey, workplaceId);
            }
        }
        return resultMap;
    }

    //将参数中历史版本类属性的版本id转换为boid
    private void convertToBo(List<ContrastPropConfigEntity> propCfg, List<StdMatchParamWithDepEmp> params) {
        // Only properties whose object type has both iscurrentversion and boid properties are
        // treated as history-versioned; all others are left as given.
        for (ContrastPropConfigEntity cfg : propCfg) {
            if (org.apache.commons.lang3.StringUtils.isNotBlank(cfg.getObjectTypeIId())) {
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(cfg.getObjectTypeIId());
                if (entityType.getProperty("iscurrentversion") == null
                        || entityType.getProperty("boid") == null) {
                    continue;
                }

            } else {
                continue;
            }
            // All values of this property across every param are gathered so that one
            // BaseDataHisHelper call converts them together.
            List<Long> propVersionValue = Lists.newArrayList();
            for (StdMatchParamWithDepEmp param : params) {
                Map<Long, List<Long>> propToValue = param.getPersonPropValue();
                if (MapUtils.isEmpty(propToValue)) {
                    continue;
                }
                List<Long> value = propToValue.get(cfg.getId());
                if (CollectionUtils.isNotEmpty(value)) {
                    propVersionValue.addAll(value);
                }
            }
            Map<Long, Long> versionToBoMap = BaseDataHisHelper.getCurrentOfVersion(
                    cfg.getObjectTypeIId(), propVersionValue);
            for (StdMatchParamWithDepEmp param : params) {
                Map<Long, List<Long>> propToValue = param.getPersonPropValue();
                if (!MapUtils.isNotEmpty(propToValue)) {
                    continue;
                }
                List<Long> value = propToValue.get(cfg.getId());
                if (value == null) {
                    continue;
                }
                // Each version id is replaced by its boId when the mapping has one and kept as is
                // otherwise; non-positive values are then dropped, so [101, 0] with 101 mapped to
                // 55 becomes [55]. The list is written back into the caller's param map.
                List<Long> sourceVidList = value.stream().map(vid -> versionToBoMap.getOrDefault(vid, vid))
                        .filter(aLong -> aLong > 0).collect(Collectors.toList());
                propToValue.put(cfg.getId(), sourceVidList);
            }
        }
    }

    private Map<String, Map<Long, Object>> mergeContrastPropValueWithParam(
            Map<String, Map<Long, Object>> unionIdToContrastPropValueAfterQuery,
            List<StdMatchParamWithDepEmp> params,
            List<ContrastPropConfigEntity> distinctProp) {
        convertToBo(distinctProp, params);
        // Every param gets a map, possibly empty, so later lookups by unionId never return null
        // here.
        Map<String, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        for (StdMatchParamWithDepEmp param : params) {
            String unionId = param.getUnionId();
            Map<Long, Object> personPropsFinal = Maps.newHashMapWithExpectedSize(16);
            resultMap.put(unionId, personPropsFinal);

            if (MapUtils.isNotEmpty(param.getPersonPropValue())) {
                for (Map.Entry<Long, List<Long>> paramEntry : param.getPersonPropValue().entrySet()) {
                    // On a new, empty map this acts as a plain put, copying the param's lists,
                    // already converted to boIds, as the first-priority values.
                    personPropsFinal.computeIfAbsent(paramEntry.getKey(),
                            k1 -> paramEntry.getValue());
                }
            }

            // Params without an employment record had nothing queried, so their values come only
            // from the param.
            if (param.getDepempId() == null || param.getDepempId() <= 0) {
                continue;
            }

            Map<Long, Object> personPropsAfterQuery = unionIdToContrastPropValueAfterQuery.get(unionId);
            if (MapUtils.isEmpty(personPropsAfterQuery)) {
                continue;
            }

            for (Map.Entry<Long, Object> paramEntry : personPropsAfterQuery.entrySet()) {
                Object queryValue = paramEntry.getValue();
                // A null value or an empty list counts as no value, and it never overwrites or
                // adds a property.
                boolean valueEmpty = queryValue == null;
                if (queryValue instanceof List) {
                    valueEmpty = CollectionUtils.isEmpty((List<?>) queryValue);
                }
                if (valueEmpty) {
                    continue;
                }
                //参数中未指定的属性才使用查询到的属性值
                if (MapUtils.isEmpty(param.getPersonPropValue())
                        || !param.getPersonPropValue().containsKey(paramEntry.getKey())) {
                    personPropsFinal.put(paramEntry.getKey(), queryValue);
                }
            }
        }
        return resultMap;
    }

    private void changeRangeDataByUseRankFlag(SalaryStdItemEntity itemEntity,
                                              SalaryStdMatchResultNew itemResult) {
        // When the standard item does not use ranks (flag not 1), every grade's rank list is
        // cleared in place and the rank id is reset to null. Grade keys are kept, so the result
        // still names the matched grades. A null item entity leaves the result unchanged.
        Map<Long, List<Long>> rangeData = itemResult.getRangeData();
        if (itemEntity == null) {
            return;
        }
        boolean isUseRank = itemEntity.getItemIsUseSalaryRank() == 1;
        if (!isUseRank) {
            for (Map.Entry<Long, List<Long>> entry : rangeData.entrySet()) {
                entry.getValue().clear();
                itemResult.setRankId(null);
            }
        }
    }

    private List<StdMatchParamWithDepEmp> filterParamAfterCheckIdExist(List<StdMatchParamWithDepEmp> params,
                                                                       String entityNumber,
                                                                       Function<StdMatchParamWithDepEmp, Long>
                                                                               func) {
        // Looks up all collected ids in one query on the given entity and keeps the params whose
        // id was found, in their original order. For example, ids {1, 2} with only 1 stored keep
        // just the params that carry 1.
        Set<Long> ids = params.stream().map(depEmp -> func.apply(depEmp)).collect(Collectors.toSet());
        DynamicObject[] result = new SWCDataServiceHelper(entityNumber).query("id",
                new QFilter[]{
                        new QFilter("id", "in", ids)
                });
        Set<Long> idSetOfDb = Arrays.stream(result).map(object -> object.getLong("id"))
                .collect(Collectors.toSet());
        return params.stream().filter(depEmp -> idSetOfDb.contains(func.apply(depEmp))).collect(Collectors.toList());
    }

    private <T> void coverPropValueWithVersion(Map<T, SalaryStdMatchResult> result,
                                               Map<T, Map<Long, Object>> contrastPropValue) {
        // Keyed generically so the same code serves unionId-keyed results; results without
        // recorded person property values, or whose key has no version values, are left as
        // matched.
        if (MapUtils.isEmpty(result)) {
            return;
        }
        for (Map.Entry<T, SalaryStdMatchResult> entry : result.entrySet()) {
            T personKey = entry.getKey();
            SalaryStdMatchResult matchResult = entry.getValue();
            Map<Long, Object> propVersionValue = contrastPropValue.get(personKey);
            if (MapUtils.isEmpty(propVersionValue) || matchResult == null) {
                continue;
            }

            Map<Long, Object> personPropValue = matchResult.getPersonPropValue();
            if (MapUtils.isEmpty(personPropValue)) {
                continue;
            }
            replaceWithVersionValue(propVersionValue, personPropValue);
        }
    }

    private void replaceWithVersionValue(Map<Long, Object> propVersionValue,
                                         Map<Long, Object> personPropValue) {
        // Only keys that already exist are updated, which changes values without changing the
        // map's structure, so writing to the map while iterating its key set is permitted for
        // HashMap.
        for (Long prop : personPropValue.keySet()) {
            Object versionValue = propVersionValue.get(prop);
            if (versionValue != null) {
                personPropValue.put(prop, versionValue);
            }
        }
    }

    /**
     * k1=personKey,里面的map k1=stdItemId,系数id
     */
    private Map<Long, Map<Long, Long>> matchCoefficientVersionId(
            Map<Long, Map<Long, DynamicObject>> matchScmEntryMap,
            Map<Long, Long> workplaceMap, Map<Long, Map<Long, Date>> personKeyItemToBsedMap) {
        // Collects the coefficient tables referenced by the matched entry rows and keeps only the
        // usable ones. It then loads their enabled, current-history coefficient rows sorted by
        // bsed, and for each person key with a workplace picks, per item, the row for that
        // workplace and date. Person keys without a workplace get an empty map, and items without
        // a coefficient are absent, so callers fall back to 0.
        Map<Long, Map<Long, Long>> resultMap = Maps.newHashMapWithExpectedSize(matchScmEntryMap.size());
        Set<Long> coefficientTabIds = Sets.newHashSet();
        for (Map<Long, DynamicObject> entry : matchScmEntryMap.values()) {
            for (DynamicObject object : entry.values()) {
                long coefficienttabId = object.getLong("coefficienttabent.id");
                if (coefficienttabId > 0) {
                    coefficientTabIds.add(coefficienttabId);
                }
            }
        }
        Set<Long> coefficientTabIdsOfUsable = BaseDataHisHelper.getUsableId("hcdm_coefficienttab", coefficientTabIds);
        DynamicObject[] coefficientObjArr = new SWCDataServiceHelper("hcdm_coefficient")
                .query("id,bsed,bsled,status,enable,admindivision,adminorg,coefficienttab",
                        new QFilter[]{
            new QFilter("coefficienttab.id", "in", coefficientTabIdsOfUsable),
            BaseDataHisHelper.getHisVerFilter(),
            new QFilter("enable", "=", "1"),
            new QFilter("datastatus", "in", Lists.newArrayList("2", "1", "0"))
        }, "bsed asc");
        // groupingBy keeps encounter order, so each table's list stays sorted by bsed ascending,
        // and findOneCoefficient returns the earliest-starting row that covers the date.
        Map<Long, List<DynamicObject>> coefficientMap = Arrays.stream(coefficientObjArr)
                .collect(Collectors.groupingBy(object ->
                        object.getLong("coefficienttab.id")));

        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
        for (Map.Entry<Long, Map<Long, DynamicObject>> fileEntry : matchScmEntryMap.entrySet()) {
            Long personKey = fileEntry.getKey();
            Map<Long, Long> itemResult = resultMap.computeIfAbsent(personKey, aLong ->
                    Maps.newHashMapWithExpectedSize(fileEntry.getValue().size()));
            Long admindivisionIdOfFile = workplaceMap.get(personKey);
            if (admindivisionIdOfFile == null) {
                continue;
            }
            Map<Long, Date> itemToDateMap = personKeyItemToBsedMap.getOrDefault(personKey, Collections.emptyMap());
            for (Map.Entry<Long, DynamicObject> itemEntry : fileEntry.getValue().entrySet()) {
                long coefficienttabId = itemEntry.getValue().getLong("coefficienttabent.id");
                List<DynamicObject> coefficientList = coefficientMap.get(coefficienttabId);
                if (CollectionUtils.isEmpty(coefficientList)) {
                    continue;
                }
                Date itemBsed = itemToDateMap.get(itemEntry.getKey());
                // Items missing from the date map use today, the same fallback the callers apply
                // when filling that map.
                Date paramDate = itemBsed == null ? defaultBsed : itemBsed;
                DynamicObject coefficientMatch = findOneCoefficient(admindivisionIdOfFile, coefficientList, paramDate);

                if (coefficientMatch != null) {
                    itemResult.put(itemEntry.getKey(), coefficientMatch.getLong("id"));
                }
            }
        }
        return resultMap;
    }

    private DynamicObject findOneCoefficient(Long admindivisionIdOfFile,
                                             List<DynamicObject> coefficientList, Date paramDate) {
        // A row qualifies only when its table's dimension is the admin-division code, its admin
        // division equals the person's, and the date is within its bsed..bsled range; the first
        // qualifying row in list order is returned, or null when none qualifies.
        DynamicObject coefficientMatch = null;
        for (DynamicObject coefficient : coefficientList) {
            String dimensionValue = coefficient.getString("coefficienttab.dimension");
            Long admindivisionId = coefficient.getLong("admindivision.id");
            Date bsed = coefficient.getDate("bsed");
            Date bsled = coefficient.getDate("bsled");
            boolean belongAdmindivision =
                    admindivisionIdOfFile != null
                            && StringUtils.equals(String.valueOf(DimensionEnum.AdminDivision.getCode()),
                            dimensionValue)
                            && admindivisionIdOfFile.equals(admindivisionId);
            boolean bsedIn = SWCDateTimeUtils.isCover(paramDate, bsed, bsled);
            if (belongAdmindivision && bsedIn) {
                coefficientMatch = coefficient;
                break;
            }
        }
        return coefficientMatch;
    }

    /**
     * k1=fileId,里面的map k1=stdItemId,方案明细行
     *
     * @param personKeyItemToScmMap
     * @return
     */
    private Map<Long, Map<Long, DynamicObject>>
    matchScmEntry(Map<Long, Map<Long, DynamicObject>> personKeyItemToScmMap,
                  Map<Long, Long> personKeyToStructureMap) {
        Set<Long> scmIds = Sets.newHashSetWithExpectedSize(16);
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : personKeyItemToScmMap.entrySet()) {
            for (Map.Entry<Long, DynamicObject> subEntry : entry.getValue().entrySet()) {
                scmIds.add(subEntry.getValue().getLong("id"));
            }
        }
        // Each person key in the input gets an inner map even when it has no structure or no
        // schemes. An item is added only when its scheme version has an entry row for that
        // structure and item.
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(personKeyItemToScmMap.size());
        if (MapUtils.isEmpty(personKeyItemToScmMap)) {
            return resultMap;
        }
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : personKeyItemToScmMap.entrySet()) {
            Long personKey = entry.getKey();
            Map<Long, DynamicObject> itemToScmObjMap = entry.getValue();
            Map<Long, DynamicObject> itemEntryMap = resultMap.computeIfAbsent(personKey, o1 -> Maps.newHashMap());
            Long structureId = personKeyToStructureMap.get(personKey);
            if (structureId == null || structureId == 0 || MapUtils.isEmpty(itemToScmObjMap)) {
                continue;
            }
            for (Map.Entry<Long, DynamicObject> itemEntry : itemToScmObjMap.entrySet()) {
                Long itemId = itemEntry.getKey();
                DynamicObject scmObj = itemEntry.getValue();
                DynamicObjectCollection entryRows = scmObj.getDynamicObjectCollection("entryentity");
                DynamicObject scmEntryRow = getScmEntryRow(structureId, itemId, entryRows);
                if (scmEntryRow != null) {
                    itemEntryMap.put(itemId, scmEntryRow);
                }
            }
        }
        return resultMap;
    }

    private DynamicObject getScmEntryRow(Long structureId, Long itemId, DynamicObjectCollection entryRows) {
        // Linear scan returning the first row whose structure and standard item both match; later
        // duplicate rows are never seen, and null means the item is not in that scheme for that
        // structure.
        for (DynamicObject entryRow : entryRows) {
            long salstructurentId = entryRow.getLong("salstructurent.id");
            long standarditemId = entryRow.getLong("standarditem.id");
            if (structureId.longValue() == salstructurentId) {
                if (itemId.longValue() == standarditemId) {
                    return entryRow;
                }
            }
        }
        return null;
    }

    private void batchReplaceGradeRankId(Collection<SalaryStdMatchResultNew> resultList) {
        // Gathers every positive standard table vid across the results, so grade and rank entities
        // are loaded in two queries for the whole batch instead of per result.
        Set<Long> stdIds = Sets.newHashSet();
        for (SalaryStdMatchResultNew stdMatchResult : resultList) {
            if (stdMatchResult != null && stdMatchResult.getStdTableVid() != null
                    && stdMatchResult.getStdTableVid() > 0) {
                stdIds.add(stdMatchResult.getStdTableVid());
            }
        }
        Map<Long, Map<Long, SalaryGradeEntity>> gradeMap = GradeRankHelper.queryGradeEntityMap(stdIds);
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = GradeRankHelper.queryRankEntityMap(stdIds, false);
        for (SalaryStdMatchResultNew stdMatchResult : resultList) {
            if (stdMatchResult != null && stdMatchResult.getStdTableVid() != null
                    && stdMatchResult.getStdTableVid() > 0) {
                replaceGradeRankEntityNew(stdMatchResult, gradeMap.get(stdMatchResult.getStdTableVid()), rankMap.get(
                        stdMatchResult.getStdTableVid()));
            }
        }
    }

    private void replaceGradeRankEntityNew(SalaryStdMatchResultNew stdMatchResult,
                                           Map<Long, SalaryGradeEntity> gradeEntityMapOfTabVid,
                                           Map<Long, SalaryRankEntity> rankEntityMapOfTabVid) {
        // Rebuilds the range data from identity keys to entity ids in the same order, using a
        // LinkedHashMap. Grade identities without an entity are dropped with their ranks, and rank
        // identities without an entity are left out of their grade's list. For example, {7: [3,
        // 4]} with grade 7 → 1001 and rank 3 → 2001 only gives {1001: [2001]}.
        if (MapUtils.isEmpty(stdMatchResult.getRangeData()) || MapUtils.isEmpty(gradeEntityMapOfTabVid)) {
            return;
        }
        LinkedHashMap<Long, List<Long>> replacedMap =
                Maps.newLinkedHashMapWithExpectedSize(stdMatchResult.getRangeData().size());
        for (Map.Entry<Long, List<Long>> entry : stdMatchResult.getRangeData().entrySet()) {
            Long gradeIdentity = entry.getKey();
            SalaryGradeEntity gradeEntity = gradeEntityMapOfTabVid.get(gradeIdentity);
            if (gradeEntity == null) {
                continue;
            }
            // The grade is kept even when it ends up with no ranks, for instance when the table
            // has no rank entities.
            List<Long> rankIds = replacedMap.computeIfAbsent(gradeEntity.getId(), key -> Lists.newArrayList());
            if (entry.getValue().isEmpty() || MapUtils.isEmpty(rankEntityMapOfTabVid)) {
                continue;
            }
            for (Long rankIdentity : entry.getValue()) {
                SalaryRankEntity rankEntity = rankEntityMapOfTabVid.get(rankIdentity);
                if (rankEntity != null) {
                    rankIds.add(rankEntity.getId());
                }
            }
        }
        stdMatchResult.setRangeData(replacedMap);
        //仅在找到对应的薪等薪档实体时替换为id
        SalaryGradeEntity salaryGradeEntity = gradeEntityMapOfTabVid.get(stdMatchResult.getGradeId());
        if (!SWCObjectUtils.isEmpty(salaryGradeEntity)) {
            stdMatchResult.setGradeId(salaryGradeEntity.getId());
        }
        SalaryRankEntity salaryRankEntity = rankEntityMapOfTabVid.get(stdMatchResult.getRankId());
        if (!SWCObjectUtils.isEmpty(salaryRankEntity)) {
            stdMatchResult.setRankId(salaryRankEntity.getId());
        }
    }

    private SalaryStdMatchResult findSalaryStdMatchResult(List<SalaryStdMatchResult> tableMatchResults, long stdId) {
        if (CollectionUtils.isEmpty(tableMatchResults)) {
            return null;
        }
        for (SalaryStdMatchResult tableMatchResult : tableMatchResults) {
            if (null != tableMatchResult
                    && null != tableMatchResult.getStdTableVid()
                    && tableMatchResult.getStdTableVid() == stdId) {
                return tableMatchResult;
            }
        }
        return null;
    }

    /**
     * @param personKeyToContrastPropValueMap k1=personKey, k2=比较属性配置id, v2=属性值
     * @param personKeyToStdtableMap          k1=personKey, v1=标准表版本id
     * @param stdPropCfg
     * @return
     */
    private Map<Long, List<SalaryStdMatchResult>>
    doMatchTable(Map<Long, Map<Long, Object>> personKeyToContrastPropValueMap,
                 Map<Long, List<Long>> personKeyToStdtableMap,
                 Map<Long, List<ContrastPropConfigEntity>> stdPropCfg) {
        // Matches each person key against the table versions listed for it and returns one result
        // per loaded table, in list order. Only tables that appear as keys of stdPropCfg are
        // loaded, so a listed version without property config has no loaded data and is skipped
        // without a result.
        Map<Long, List<SalaryStdMatchResult>> resultMap = Maps.newHashMapWithExpectedSize(
                personKeyToStdtableMap.size());
        //查询出涉及的所有薪酬标准表
        Set<Long> stdIds = stdPropCfg.keySet();
        long beginTime = TimeServiceHelper.now().getTime();
        SalaryStdMatchContext matchContext = getMatchContext();
        // Served from the match context, so standard table data loaded by an earlier call in the
        // same context is reused.
        Map<Long, SalaryStandardEntryData> tabEntityMap = matchContext.getStdEntityMapFromThreadCache(stdIds);
        log.info("batchMatchStdTableWithAdjFile_cost doMatchTable_queryStdObj costtime {}",
                TimeServiceHelper.now().getTime() - beginTime);
        //初始化下一层级循环所需要的变量
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryGradeEntity>> gradeIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryRankEntity>> rankIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, List<SalaryGradeEntity>> gradeListMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());

        long beginTime1 = TimeServiceHelper.now().getTime();

        for (Map.Entry<Long, SalaryStandardEntryData> entry : tabEntityMap.entrySet()) {
            SalaryStandardEntryData tabEntity = entry.getValue();

            // Tables with 1000 or more contrast rows are not logged, which keeps very large tables
            // out of the log.
            if (tabEntity.getContrastRowEntities().size() < 1000) {
                log.info("标准表{}全量对照数据（包含应用范围） : {}",
                        entry.getKey(), JSON.toJSONString(tabEntity.getContrastRowEntities()));
            }
            rankMap.put(entry.getKey(), GradeRankHelper.groupByRankIdentity(tabEntity.getRankEntities()));
            gradeIndexMap.put(entry.getKey(), GradeRankHelper.gradeMapByIndexAsc(tabEntity.getGradeEntities()));
            // The rank index map is built only from the standard ranks, while rankMap, built
            // above, groups all rank entities by identity.
            rankIndexMap.put(entry.getKey(),
                    GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(tabEntity.getRankEntities())));
            gradeListMap.put(entry.getKey(), tabEntity.getGradeEntities());
        }
        log.info("多个人员的全量对照属性值: {}", JSON.toJSONString(personKeyToContrastPropValueMap));
        log.info("batchMatchStdTableWithAdjFile_cost doMatchTable_prepareData costtime {}",
                TimeServiceHelper.now().getTime() - beginTime1);

        for (Map.Entry<Long, List<Long>> personKeyToStdtableEntry : personKeyToStdtableMap.entrySet()) {
            List<SalaryStdMatchResult> matchResultsOfFile = resultMap.computeIfAbsent(
                    personKeyToStdtableEntry.getKey(), key -> Lists.newArrayList());
            List<Long> curStdIds = personKeyToStdtableEntry.getValue();

            Map<Long, Object> contrastPropValueOfFile = personKeyToContrastPropValueMap.get(
                    personKeyToStdtableEntry.getKey());
            for (Long stdId : curStdIds) {

                SalaryStandardEntryData standardEntryData = tabEntityMap.get(stdId);
                if (standardEntryData == null) {
                    continue;
                }

                long onePersonBeginTime = TimeServiceHelper.now().getTime();
                List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();

                SalaryStdMatchResult salaryStdMatchResult = new SalaryStdMatchResult();
                salaryStdMatchResult.setNoMatchProp(Maps.newHashMap());
                salaryStdMatchResult.setTableUseRank(standardEntryData.getStdBaseEntity().isUseSalaryRank());
                salaryStdMatchResult.setStdTableVid(stdId);
                // With no property values, the result carries only the table vid, the use-rank
                // flag and an empty no-match map; no rows are compared and no range is set.
                if (!MapUtils.isEmpty(contrastPropValueOfFile)) {
                    List<Integer> matchedRows = matchContrastRows(contrastPropValueOfFile, contrastRowEntities);
                    log.info(
                            "batchMatchStdTableWithAdjFile_cost doMatchTable_oneperson_checkContrastrow costtime {}",
                            TimeServiceHelper.now().getTime() - onePersonBeginTime);
                    List<GradeRankKey> gradeRankKeys = null;
                    // Records the person's value for each property the table is configured with,
                    // and null where the person has none.
                    Map<Long, Object> queryResult = getQueryResultByProps(
                            contrastPropValueOfFile, stdPropCfg.get(stdId));
                    salaryStdMatchResult.setPersonPropValue(queryResult);

                    if (matchedRows.size() > 0) {
                        //标准表是否启用薪档
                        boolean isUseSalaryRank = standardEntryData.getStdBaseEntity().getIsUseSalaryRank() > 0;
                        gradeRankKeys = getGradeRankKey(contrastRowEntities, matchedRows, gradeIndexMap.get(stdId),
                                rankIndexMap.get(stdId), gradeListMap.get(stdId), rankMap.get(stdId), isUseSalaryRank);
                        if (CollectionUtils.isNotEmpty(gradeRankKeys)) {
                            salaryStdMatchResult.setRangeData(gradeRankKeys);
                        }
                    }

                }
                matchResultsOfFile.add(salaryStdMatchResult);
            }
        }
        return resultMap;
    }

    /**
     * 使用StdMatchPropTableVo入参，避免unionid与人员标识的混乱，与doMatchTable一样
     *
     * @param voList
     * @param stdPropCfg
     * @return
     */
    private Map<String, SalaryStdMatchResult>
    doMatchTableNew(List<StdMatchPropTableVo> voList,
                    Map<Long, List<ContrastPropConfigEntity>> stdPropCfg) {
        // Works like doMatchTable but takes one request per unionId and returns one result per
        // unionId. A request whose table version was not loaded, because it has no property
        // config, gets no result. If two requests share a unionId, the later result replaces the
        // earlier one.
        Map<String, SalaryStdMatchResult> resultMap = Maps.newHashMapWithExpectedSize(voList.size());
        //查询出涉及的所有薪酬标准表
        Set<Long> stdIds = stdPropCfg.keySet();
        long beginTime = TimeServiceHelper.now().getTime();
        SalaryStdMatchContext matchContext = getMatchContext();
        Map<Long, SalaryStandardEntryData> tabEntityMap = matchContext.getStdEntityMapFromThreadCache(stdIds);
        log.info("batchMatchStdTableWithAdjFile_cost doMatchTable_queryStdObj costtime {}",
                TimeServiceHelper.now().getTime() - beginTime);
        //初始化下一层级循环所需要的变量
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryGradeEntity>> gradeIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryRankEntity>> rankIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, List<SalaryGradeEntity>> gradeListMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());

        long beginTime1 = TimeServiceHelper.now().getTime();

        for (Map.Entry<Long, SalaryStandardEntryData> entry : tabEntityMap.entrySet()) {
            SalaryStandardEntryData tabEntity = entry.getValue();

            if (tabEntity.getContrastRowEntities().size() < 1000) {
                log.info("标准表{}全量对照数据（包含应用范围） : {}",
                        entry.getKey(), JSON.toJSONString(tabEntity.getContrastRowEntities()));
            }
            rankMap.put(entry.getKey(), GradeRankHelper.groupByRankIdentity(tabEntity.getRankEntities()));
            gradeIndexMap.put(entry.getKey(), GradeRankHelper.gradeMapByIndexAsc(tabEntity.getGradeEntities()));
            rankIndexMap.put(entry.getKey(),
                    GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(tabEntity.getRankEntities())));
            gradeListMap.put(entry.getKey(), tabEntity.getGradeEntities());
        }
        log.info("batchMatchStdTableWithAdjFile_cost doMatchTable_prepareData costtime {}",
                TimeServiceHelper.now().getTime() - beginTime1);

        for (StdMatchPropTableVo matchPropTableVo : voList) {
            Long stdId = matchPropTableVo.getTableId();
            Map<Long, Object> contrastPropValue = matchPropTableVo.getProps();
            SalaryStandardEntryData standardEntryData = tabEntityMap.get(stdId);
            if (standardEntryData == null) {
                continue;
            }

            long onePersonBeginTime = TimeServiceHelper.now().getTime();
            List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();

            SalaryStdMatchResult salaryStdMatchResult = new SalaryStdMatchResult();
            salaryStdMatchResult.setNoMatchProp(Maps.newHashMap());
            salaryStdMatchResult.setTableUseRank(standardEntryData.getStdBaseEntity().isUseSalaryRank());
            salaryStdMatchResult.setStdTableVid(stdId);
            if (!MapUtils.isEmpty(contrastPropValue)) {
                List<Integer> matchedRows = matchContrastRows(contrastPropValue, contrastRowEntities);
                log.info(
                        "batchMatchStdTableWithAdjFile_cost doMatchTable_oneperson_checkContrastrow costtime {}",
                        TimeServiceHelper.now().getTime() - onePersonBeginTime);
                List<GradeRankKey> gradeRankKeys = null;
                Map<Long, Object> queryResult = getQueryResultByProps(
                        contrastPropValue, stdPropCfg.get(stdId));
                salaryStdMatchResult.setPersonPropValue(queryResult);

                if (matchedRows.size() > 0) {
                    //标准表是否启用薪档
                    boolean isUseSalaryRank = standardEntryData.getStdBaseEntity().getIsUseSalaryRank() > 0;
                    gradeRankKeys = getGradeRankKey(contrastRowEntities, matchedRows, gradeIndexMap.get(stdId),
                            rankIndexMap.get(stdId), gradeListMap.get(stdId), rankMap.get(stdId), isUseSalaryRank);
                    if (CollectionUtils.isNotEmpty(gradeRankKeys)) {
                        salaryStdMatchResult.setRangeData(gradeRankKeys);
                    }
                }

            }
            resultMap.put(matchPropTableVo.getUnionId(), salaryStdMatchResult);

        }
        return resultMap;
    }

    /**
     * One match request: the unionId the result is stored under, the property values (config id →
     * value) to compare, and the standard table version id to compare against.
     */
    static class StdMatchPropTableVo {
        String unionId;
        Map<Long, Object> props;
        Long tableId;

        public String getUnionId() {
            return unionId;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        public Map<Long, Object> getProps() {
            return props;
        }

        public void setProps(Map<Long, Object> props) {
            this.props = props;
        }

        public Long getTableId() {
            return tableId;
        }

        public void setTableId(Long tableId) {
            this.tableId = tableId;
        }
    }

    /**
     * 返回所有比较属性都匹配上的对照行号
     *
     * @param contrastPropValueOfFile
     * @param contrastRowEntities
     * @return
     */
    private List<Integer> matchContrastRows(Map<Long, Object> contrastPropValueOfFile,
                                            List<ContrastRowDataEntity> contrastRowEntities) {
        // A row matches only when every property in its own map matches the person's value; the
        // scan stops at the first mismatch. A row with no properties matches any person because 0
        // ≥ 0. For example, a row {A: [1, 2], B: [3]} against A = 2 and B = [3, 4] matches.
        List<Integer> matchedRows = Lists.newArrayListWithExpectedSize(contrastRowEntities.size());
        for (ContrastRowDataEntity rowDataEntity : contrastRowEntities) {
            Integer row = rowDataEntity.getRowIndex();
            Map<Long, List<Long>> contrastDatas = rowDataEntity.getStdPropValueMap();
            int sum = 0;
            for (Map.Entry<Long, List<Long>> listEntry : contrastDatas.entrySet()) {
                List<Long> value = listEntry.getValue();
                Object queryResult = contrastPropValueOfFile.get(listEntry.getKey());
                if (!isMatch(value, queryResult)) {
                    break;
                }
                sum++;
            }
            if (sum >= contrastDatas.size()) {
                matchedRows.add(row);
            }
        }
        return matchedRows;
    }

    /**
     * @param queryResults
     * @param configEntities
     * @return
     */
    private Map<Long, Object> getQueryResultByProps(Map<Long, Object> queryResults,
                                                    List<ContrastPropConfigEntity> configEntities) {
        // A table without config yields an empty immutable map. Otherwise every configured id
        // appears, with null where the person has no value.
        if (CollectionUtils.isEmpty(configEntities)) {
            return Collections.emptyMap();
        }
        Map<Long, Object> resultMap = Maps.newHashMapWithExpectedSize(configEntities.size());
        for (ContrastPropConfigEntity entity : configEntities) {
            resultMap.put(entity.getId(), queryResults.get(entity.getId()));
        }
        return resultMap;
    }

    /**
     * @param specialRowData
     * @param matchedRows
     * @param gradeMapByIndexAsc
     * @param rankMapByIndexAsc
     * @param gradeEntities
     * @param rankMap
     * @param isUseSalaryRank
     * @return
     */
    private List<GradeRankKey> getGradeRankKey(List<ContrastRowDataEntity> specialRowData, List<Integer> matchedRows,
                                               Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                               Map<Integer, SalaryRankEntity> rankMapByIndexAsc,
                                               List<SalaryGradeEntity> gradeEntities,
                                               Map<Long, SalaryRankEntity> rankMap,
                                               boolean isUseSalaryRank) {
        // Rows are indexed by row index, and a later duplicate index replaces an earlier one. The
        // ranges of every matched row are copied, merged by GradeRankHelper into their union, and
        // resolved into concrete grade/rank keys. The number of standard ranks is passed as the
        // rank count.
        List<GradeRankValue> rangeData = Lists.newArrayListWithCapacity(10);
        Map<Integer, ContrastRowDataEntity> map = specialRowData.stream()
                .collect(Collectors.toMap(ContrastRowDataEntity::getRowIndex, Function.identity(), (o1, o2) -> o2));
        for (Integer matchedRow : matchedRows) {
            ContrastRowDataEntity rowDataEntity = map.get(matchedRow);
            if (rowDataEntity == null || CollectionUtils.isEmpty((rowDataEntity.getRangeCode()))) {
                continue;
            }
            log.info("获取当前{}行的薪等薪档原始数据是{}", matchedRow, JSON.toJSONString(rowDataEntity.getRangeCode()));
            List<GradeRankValue> rangeCode = rowDataEntity.getRangeCode();
            for (GradeRankValue gradeRankValue : rangeCode) {
                //复制一份，避免修改原对象
                rangeData.add(new GradeRankValue(gradeRankValue.getBeginValue(), gradeRankValue.getEndValue()));
            }
        }
        // 将匹配到的所有的标准表的行的薪等和薪档的范围合并取并集
        rangeData = GradeRankHelper.unionRangeByCode(rangeData);
        // 根据合并后的范围解析得出真正的等档
        return GradeRankHelper.getGradeRankKeyFromRangeCode(rangeData, rankMapByIndexAsc.size(), gradeMapByIndexAsc,
                rankMapByIndexAsc, rankMap, gradeEntities, isUseSalaryRank);
    }

    /**
     * @param contrastValues
     * @param queryResult
     * @return
     */
    private boolean isMatch(List<Long> contrastValues, Object queryResult) {
        // A null value never matches. A Long is compared as a one-element list, a List is used as
        // is, and any other type compares as empty and never matches. The result is true on the
        // first shared value, for example row values [4, 5] against a person value of 5, while an
        // empty row list never matches.
        if (queryResult == null) {
            return false;
        }
        List<Long> pkIds = Collections.emptyList();
        if (queryResult instanceof Long) {
            pkIds = Collections.singletonList((Long) queryResult);
        }
        if (queryResult instanceof List) {
            pkIds = (List<Long>) queryResult;
        }

        for (Long val : contrastValues) {
            if (pkIds.contains(val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过比较属性值去匹配多个人的标准表的信息
     *
     * @param params
     * @param result k1:匹配唯一标识 v1：匹配结果
     * @return
     */
    public Map<Long, List<GradeRankKey>>
    assembleGradeAndRankByConfProp(List<SimpleMatchParam> params,
                                   Map<String, StdSimpleMatchResult> result,
                                   Set<Long> stdIds) {
        // Loads the standard tables with the given field set and converts each into entry data
        // with its item, grade, rank, range and contrast entries. Params whose uniqueCode already
        // has a result are left untouched, and params without property info or without contrast
        // rows get no new result. Each new result is written into the caller's map, and the
        // returned map holds the first non-empty grade/rank keys found per table.
        Map<Long, DynamicObject> tabObjMap = stdApplicationService.queryStdObj(stdIds, "salarystddata_a");
        Map<Long, SalaryStandardEntryData> tabEntityMap = Maps.newHashMapWithExpectedSize(tabObjMap.size());
        // 记录标准表对应的薪等薪档
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryGradeEntity>> gradeIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryRankEntity>> rankIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, List<SalaryGradeEntity>> gradeListMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, List<SalaryRankEntity>> rankListMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        for (Map.Entry<Long, DynamicObject> entry : tabObjMap.entrySet()) {
            SalaryStandardEntryData tabEntity = EntityConverter.fetchEntityFromModelWithEntryName(entry.getValue(),
                    "salarystditem",
                    "salarygrade",
                    "salaryrank",
                    "appliedrange",
                    "contrastps",
                    "contrastsumdata");
            tabEntityMap.put(entry.getKey(), tabEntity);
            // Only standard ranks are used for this route's rank map, index map and rank list,
            // whereas the doMatchTable path groups all rank entities by identity.
            List<SalaryRankEntity> salaryRankEntities = GradeRankHelper.fetchStandardRank(tabEntity.getRankEntities());
            log.info("标准表{}全量对照数据（包含应用范围） : {}",
                    entry.getKey(), JSON.toJSONString(tabEntity.getContrastRowEntities()));

            //key为标准表主键id
            rankMap.put(entry.getKey(), GradeRankHelper.groupByRankIdentity(salaryRankEntities));
            gradeIndexMap.put(entry.getKey(), GradeRankHelper.gradeMapByIndexAsc(tabEntity.getGradeEntities()));
            rankIndexMap.put(entry.getKey(), GradeRankHelper.rankMapByIndexAsc(salaryRankEntities));
            gradeListMap.put(entry.getKey(), tabEntity.getGradeEntities());
            rankListMap.put(entry.getKey(), salaryRankEntities);
        }

        // 每个标准表匹配到的完整等档信息
        Map<Long, List<GradeRankKey>> stdGradeRankLimitMap = Maps.newHashMapWithExpectedSize(params.size());
        // 获取人员匹配到薪等薪档
        for (SimpleMatchParam param : params) {
            String uniqueCode = param.getUniqueCode();
            StdSimpleMatchResult stdSimpleMatchResult = result.get(uniqueCode);
            if (stdSimpleMatchResult != null) {
                continue;
            }
            stdSimpleMatchResult = new StdSimpleMatchResult();
            Long stdTableId = param.getStdTableId();
            // 匹配工资标准表下边的标准项目
            Map<Long, List<Long>> propInfo = param.getPropInfo();
            // 没有比较属性则跳过
            if (propInfo == null || propInfo.size() == 0) {
                continue;
            }
            SalaryStandardEntryData tabEntity = tabEntityMap.get(stdTableId);
            // The table id must be one of the loaded ids, because the entry data fetched here is
            // used directly.
            List<ContrastRowDataEntity> rowDataEntitys = tabEntity.getContrastRowEntities();
            if (rowDataEntitys == null || rowDataEntitys.size() == 0) {
                continue;
            }
            // 记录当前的薪等和薪档
            stdSimpleMatchResult.setGradeList(gradeListMap.get(stdTableId));
            stdSimpleMatchResult.setRankList(rankListMap.get(stdTableId));
            List<Integer> matchedRows = Lists.newArrayListWithExpectedSize(rowDataEntitys.size());
            Map<Integer, List<Long>> noMatchProp = Maps.newHashMapWithExpectedSize(rowDataEntitys.size());
            // 筛选当前行的匹配情况
            singleMatch(stdTableId, propInfo, rowDataEntitys, matchedRows, noMatchProp);

            if (matchedRows.size() > 0) {
                //标准表是否启用薪档
                boolean isUseSalaryRank = tabEntity.getStdBaseEntity().getIsUseSalaryRank() > 0;
                List<GradeRankKey> gradeRankKeys = getGradeRankKey(rowDataEntitys, matchedRows, gradeIndexMap.get(
                        stdTableId), rankIndexMap.get(stdTableId), gradeListMap.get(stdTableId), rankMap.get(stdTableId),
                        isUseSalaryRank);
                List<GradeRankKey> gradeRankMap = stdGradeRankLimitMap.get(stdTableId);
                // When several params use the same table, only the first non-empty key list is
                // kept for that table.
                if (CollectionUtils.isNotEmpty(gradeRankKeys) && gradeRankMap == null) {
                    stdGradeRankLimitMap.put(stdTableId, gradeRankKeys);
                }
            }
            stdSimpleMatchResult.setStdTableId(stdTableId);
            stdSimpleMatchResult.setNoMatchProp(noMatchProp);
            result.put(uniqueCode, stdSimpleMatchResult);
        }
        return stdGradeRankLimitMap;
    }


    /**
     * 合并，并且去重复的配置
     *
     * @param propsGroup
     * @return 按配置id去重后的比较属性配置
     */
    public static List<ContrastPropConfigEntity>
    mergeAndDistinct(Map<Long, List<ContrastPropConfigEntity>> propsGroup) {
        // Config ids can repeat across table versions; the first entity seen for an id is kept,
        // and the order of the result follows the HashMap, not the input.
        Map<Long, ContrastPropConfigEntity> map = Maps.newHashMap();
        for (List<ContrastPropConfigEntity> subList : propsGroup.values()) {
            for (ContrastPropConfigEntity entity : subList) {
                map.putIfAbsent(entity.getId(), entity);
            }
        }
        return Lists.newArrayList(map.values());
    }

    /**
     * 匹配单条记录
     *
     * @param stdTableId
     * @param propInfo
     * @param curStdContrastData
     * @param matchedRows
     * @param noMatchProp
     */
    private void singleMatch(Long stdTableId, Map<Long, List<Long>> propInfo,
                             List<ContrastRowDataEntity> curStdContrastData,
                             List<Integer> matchedRows,
                             Map<Integer, List<Long>> noMatchProp) {
        // Unlike matchContrastRows, every property of a row is compared so that all mismatching
        // property ids are recorded per row. A row is added to matchedRows only when none
        // mismatched, and noMatchProp gets an entry only for rows with at least one mismatch.
        for (ContrastRowDataEntity subEntry : curStdContrastData) {
            Integer row = subEntry.getRowIndex();
            Map<Long, List<Long>> contrastDatas = subEntry.getStdPropValueMap();
            int sum = 0;
            List<Long> notMatchPropOfCurrentRow = Lists.newArrayList();
            //参数中没有属性1060时，不比较该属性
            if (!propInfo.containsKey(1060L)) {
                contrastDatas.remove(1060L);
            }
            for (Map.Entry<Long, List<Long>> listEntry : contrastDatas.entrySet()) {
                List<Long> value = listEntry.getValue();
                List<Long> queryResult = propInfo.get(listEntry.getKey());
                if (!isMatch(value, queryResult)) {
                    notMatchPropOfCurrentRow.add(listEntry.getKey());
                    continue;
                }
                sum++;
            }
            // 判断当前行是否可以全部匹配
            if (sum >= contrastDatas.size()) {
                log.info("记录匹配的属性个数:{}", sum);
                matchedRows.add(row);
                log.info("标准表{}全部匹配上的当前行是：{}", stdTableId, row);
            } else {
                log.info("标准表{}当前行是：{}没有匹配上,不匹配属性是{}",
                        stdTableId, row, JSON.toJSONString(notMatchPropOfCurrentRow));
            }
            if (notMatchPropOfCurrentRow.size() > 0) {
                noMatchProp.put(row, notMatchPropOfCurrentRow);
            }
        }
    }

    public Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params) {
        // Params without a unionId, without property info or without a positive table id are
        // dropped silently and get no result; duplicate unionIds among the rest reject the batch.
        params = params.stream().filter(param1 -> StringUtils.isNotBlank(param1.getUnionId())
                && MapUtils.isNotEmpty(param1.getPropInfo())
                && param1.getStdTableId() != null && param1.getStdTableId() > 0)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyMap();
        }
        Set<String> unionIds = params.stream().map(SimpleStdRangeMatchParam::getUnionId).collect(Collectors.toSet());
        if (unionIds.size() < params.size()) {
            throw new KDBizException("unionid is duplicated");
        }
        Set<Long> stdIds = params.stream().map(SimpleStdRangeMatchParam::getStdTableId).collect(Collectors.toSet());
        // Person keys run 0, 1, 2 in the order of the filtered params; the second loop below
        // restarts at 0 and walks the same list, so key n always refers to the nth param.
        Long personKey = 0L;

        Map<Long, Map<Long, Object>> contrastPropValue = Maps.newHashMapWithExpectedSize(params.size());
        Map<Long, Long> personKeyToStdTableMap = Maps.newHashMapWithExpectedSize(params.size());
        Map<Long, Date> personKeyToBsedMap = Maps.newHashMapWithExpectedSize(params.size());
        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
        for (SimpleStdRangeMatchParam param : params) {
            personKeyToStdTableMap.put(personKey, param.getStdTableId());
            HashMap<Long, Object> propValueObjMap = Maps.newHashMapWithExpectedSize(param.getPropInfo().size());
            for (Map.Entry<Long, List<Long>> propEntry : param.getPropInfo().entrySet()) {
                propValueObjMap.put(propEntry.getKey(), propEntry.getValue());
            }
            Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();
            personKeyToBsedMap.put(personKey, bsed);
            contrastPropValue.put(personKey, propValueObjMap);
            personKey++;
        }
        /**
         * k1, stdTableBoId
         */
        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap = stdApplicationService.queryStdVersionObjWithBoId(stdIds);
        // Table ids are looked up both as boIds and as version ids; matchStdVersionWithBsedNoItem
        // prefers a date-based pick among boId versions and otherwise uses the vid object.
        Map<Long, DynamicObject> stdVidToVersionObjMap = stdApplicationService.queryStdVersionObjWithVid(stdIds);
        Map<Long, Long> personKeyToStdVersion = matchStdVersionWithBsedNoItem(personKeyToBsedMap,
                personKeyToStdTableMap, stdBoIdToVersionObjMap, stdVidToVersionObjMap);
        Set<Long> needMatchStdVersionIds = Sets.newHashSet(personKeyToStdVersion.values());
        Map<Long, List<Long>> tempPersonKeyToStdTableMap = Maps.newHashMapWithExpectedSize(params.size());
        for (Map.Entry<Long, Long> entry : personKeyToStdVersion.entrySet()) {
            tempPersonKeyToStdTableMap.put(entry.getKey(), Collections.singletonList(entry.getValue()));
        }
        Map<String, SimpleStdRangeMatchResult> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        Map<Long, List<ContrastPropConfigEntity>> propsGroup = ContrastDataHelper
                .queryContrastProps(needMatchStdVersionIds);
        // Each person key is matched against its single resolved version, so at most one result
        // comes back per key; params with no resolved version, or whose version has no property
        // config, get none.
        Map<Long, List<SalaryStdMatchResult>> matchTableResult = doMatchTable(
                contrastPropValue, tempPersonKeyToStdTableMap, propsGroup);
        // Reset so the keys are replayed in the same order as when the maps were filled.
        personKey = 0L;
        for (SimpleStdRangeMatchParam param : params) {
            List<SalaryStdMatchResult> salaryStdMatchResults = matchTableResult.get(personKey);
            if (CollectionUtils.isNotEmpty(salaryStdMatchResults)) {
                SalaryStdMatchResult stdMatchResult = salaryStdMatchResults.get(0);
                SimpleStdRangeMatchResult simpleStdRangeMatchResult = new SimpleStdRangeMatchResult();
                simpleStdRangeMatchResult.setUnionId(param.getUnionId());
                simpleStdRangeMatchResult.setNoMatchProp(stdMatchResult.getNoMatchProp());
                simpleStdRangeMatchResult.setStdTableVid(stdMatchResult.getStdTableVid());
                // Unlike the depemp and candidate routes, the range is grouped directly into
                // entity ids here, so no identity-to-id replacement step follows.
                Map<Long, List<Long>> rangeData = GradeRankHelper.groupByRangeKeyToIdMap(stdMatchResult.getRangeData());

                // For tables without ranks, each grade keeps its key and its rank list is replaced
                // with an empty immutable list.
                if (stdMatchResult.isTableUseRank() == false) {
                    for (Map.Entry<Long, List<Long>> entry : rangeData.entrySet()) {
                        entry.setValue(Collections.emptyList());
                    }
                }
                simpleStdRangeMatchResult.setRangeData(rangeData);
                resultMap.put(param.getUnionId(), simpleStdRangeMatchResult);
            }
            personKey++;
        }
        return resultMap;
    }

    private AdjFileApplicationService getAdjFileApplicationService() {
        // Creates the service on first use and reuses it afterwards; the check-and-set has no
        // locking, so two threads calling first at the same time may each create one.
        if (adjFileApplicationService == null) {
            adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        }
        return this.adjFileApplicationService;
    }
}
