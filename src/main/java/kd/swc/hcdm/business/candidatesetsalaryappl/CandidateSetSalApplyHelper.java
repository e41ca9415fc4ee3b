/*
 * Static query and validation helpers for candidate salary-setting applications. They read
 * onboarding bills, candidate education and qualification rows, offer-linked candidate salary
 * bills, salary structures, salary standard schemes, adjustment files, currencies and coefficients
 * through HRBaseServiceHelper, and turn the rows into maps keyed by candidate, onboarding bill,
 * offer or id. The validators take an application DynamicObject, inspect its candsetsalperson
 * entry and that entry's persetsalrec item rows, and return a ValidateResult whose failure carries
 * the same localized message twice. Several methods chain together: onboarding bills feed the
 * organization lookups, change records give the depemp id that the adjustment-file check needs,
 * and the organization filter underlies both salary-structure queries. The only shared state is
 * the public field list read by isHasPerSetSalRec.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * Holds only static members; the private constructor prevents instantiation, so every caller uses
 * the methods directly.
 */
public class CandidateSetSalApplyHelper {
    private static final Log LOGGER = LogFactory.getLog(CandidateSetSalApplyHelper.class);

    /**
     * Item-row properties that isHasPerSetSalRec checks when asked whether rows carry
     * standard-scheme data. A row counts as filled as soon as any one of these properties yields a
     * non-empty string. The set is public, mutable and not final, so any change made by one caller
     * alters that check for every caller.
     */
    public static Set<String> getByStdScmFields = Sets.newHashSet("frequency", "currency", "grade", "rank", "amount",
            "overstandardtype", "salarypercent", "salaryseeprate", "salarel", "salarystd", "coefficient",
            "matchedstdscmv", "standarditem", "isfromoffer");

    private CandidateSetSalApplyHelper() {

    }

    /**
     * Loads onboarding bills whose candidate is in the given set. It uses loadDynamicObjectArray
     * with no property list, unlike the other lookups here, which fetch only named properties.
     */
    public static DynamicObject[] getOnBrdBillByCandidateId(Set<Long> candidateIds) {
        // 查询入职单实体
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        QFilter qFilter = new QFilter("candidate", "in", candidateIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * The caller's property list must include id, because the map key is read from it. The method
     * returns an empty immutable map instead of null when nothing matches. If rows share an id,
     * the later row wins.
     */
    public static Map<Long, DynamicObject> getOnBrdBillSelectPropsById(String properties, Set<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] result = serviceHelper.query(properties, new QFilter[]{qFilter});
        if (ArrayUtils.isEmpty(result)) {
            return ImmutableMap.of();
        }
        // 查询结果用map存放, key:入职单id,value:入职单DY
        return Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Filters on ishighestdegree "1", so only rows flagged as the highest degree come back. Rows
     * are not grouped by candidate; the caller does that.
     */
    public static DynamicObject[] getTheHighestEduExp(String properties, Set<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcf_caneduexp");
        QFilter candidateFilter = new QFilter("candidate", "in", candidateIds);
        QFilter degreeFilter = new QFilter("ishighestdegree", "=", "1");
        return serviceHelper.query(properties, new QFilter[]{candidateFilter, degreeFilter});
    }

    /**
     * Same pattern as the education lookup, but the rows are filtered on ismajor "1".
     */
    public static DynamicObject[] getMainCandOcpQual(String properties, Set<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcf_canocpqual");
        QFilter candidateFilter = new QFilter("candidate", "in", candidateIds);
        QFilter majorFilter = new QFilter("ismajor", "=", "1");
        return serviceHelper.query(properties, new QFilter[]{candidateFilter, majorFilter});
    }

    /**
     * Maps each candidate to a department-type object for the administrative organization on their
     * onboarding bill. It returns null for an empty or null array, and an empty map when the
     * remote query gives nothing. A candidate whose organization has no department type is present
     * in the map with a null value.
     */
    public static Map<Long, DynamicObject> getAdminOrgDepartmentType(DynamicObject[] onBrdBillDys) {
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return null;
        }
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdBillDys.length);
        // If a candidate appears on several bills, the merge function keeps the later bill's
        // organization. For example, bills (cand 7, org 10) then (cand 7, org 12) give 7→12.
        Map<Long, Long> candidateIdToAdminOrgBoIdMap = Arrays.stream(onBrdBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"),
                        dy -> dy.getLong("aadminorg.boid"), (o1, o2) -> o2));
        List<Long> orgIdList = Lists.newArrayList(candidateIdToAdminOrgBoIdMap.values());
        // A single batch remote call to the haos organization service with all organization ids
        // and the current date. The reply is keyed by organization id as a string, and each value
        // is a map of attributes.
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery", new Object[]{orgIdList, new Date()});
        LOGGER.info("getAdminOrgDepartmentType, result is [{}]", result);
        // Converts the ids to strings so they match the keys of the service reply. Using a set
        // also collapses organizations shared by several candidates into one lookup.
        Set<String> orgIdStrSet = orgIdList.stream().map(value->Long.toString(value)).collect(Collectors.toSet());
        HRBaseServiceHelper departmentTypeHelper = new HRBaseServiceHelper("haos_departmenttype");
        //只需找到部分行政组织id对应的部门类型id
        if (!CollectionUtils.isEmpty(result)) {
            Map<Long, DynamicObject> adminOrgIdToDepTypeMap = Maps.newHashMapWithExpectedSize(result.size());
            for (String orgIdStr : orgIdStrSet
            ) {
                Map<String, Object> objectMap = result.get(orgIdStr);
                if (!CollectionUtils.isEmpty(objectMap)) {
                    // A missing value or a value of 0 is treated as "no department type", so such
                    // organizations get no map entry.
                    Long  departmentTypeId= (Long) objectMap.get("departmenttype");
                    if (Objects.nonNull(departmentTypeId)&&departmentTypeId != 0) {
                        // Builds a stub object for the department-type entity with only its id
                        // set. Callers get a reference value to assign; no other properties are
                        // loaded.
                        DynamicObject departmentTypeDy = departmentTypeHelper.generateEmptyDynamicObject();
                        departmentTypeDy.set("id", departmentTypeId);
                        adminOrgIdToDepTypeMap.put(Long.valueOf(orgIdStr), departmentTypeDy);
                    }
                }
            }
            // Joins candidate→organization with organization→type. For example, cand 7→org 12 and
            // org 12→type 55 give 7→stub(55).
            for (Map.Entry<Long, Long> entry : candidateIdToAdminOrgBoIdMap.entrySet()) {
                //key:候选人id,value:部门类型Dy
                resultMap.put(entry.getKey(), adminOrgIdToDepTypeMap.get(entry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * Follows the same flow as the department-type lookup, but reads the company (acompany.boid)
     * from each bill and the industrytype attribute from the reply. It produces stub industry-type
     * objects, and null, empty-map and null-value cases behave the same way.
     */
    public static Map<Long, DynamicObject> getAdminOrgIndustryType(DynamicObject[] onBrdBillDys) {
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return null;
        }
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdBillDys.length);
        Map<Long, Long> candidateIdToAdminOrgBoIdMap = Arrays.stream(onBrdBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"),
                        dy -> dy.getLong("acompany.boid"), (o1, o2) -> o2));
        List<Long> orgIdList = Lists.newArrayList(candidateIdToAdminOrgBoIdMap.values());
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery", new Object[]{orgIdList, new Date()});
        LOGGER.info("getAdminOrgIndustryType, result is [{}]", result);
        Set<String> orgIdStrSet = orgIdList.stream().map(value->Long.toString(value)).collect(Collectors.toSet());
        HRBaseServiceHelper industryTypeHelper = new HRBaseServiceHelper("hbss_industrytype");
        //只需找到部分公司id对应的行业id
        if (!CollectionUtils.isEmpty(result)) {
            Map<Long, DynamicObject> adminOrgIdToIndusTypeMap = Maps.newHashMapWithExpectedSize(result.size());
            for (String orgIdStr : orgIdStrSet
            ) {
                Map<String, Object> objectMap = result.get(orgIdStr);
                if (!CollectionUtils.isEmpty(objectMap)) {
                    Long  industryTypeId= (Long) objectMap.get("industrytype");
                    if (Objects.nonNull(industryTypeId)&&industryTypeId != 0) {
                        DynamicObject industryTypeDy = industryTypeHelper.generateEmptyDynamicObject();
                        industryTypeDy.set("id", industryTypeId);
                        adminOrgIdToIndusTypeMap.put(Long.valueOf(orgIdStr), industryTypeDy);
                    }
                }
            }
            for (Map.Entry<Long, Long> entry : candidateIdToAdminOrgBoIdMap.entrySet()) {
                //key:候选人id,value:行业类型Dy
                resultMap.put(entry.getKey(), adminOrgIdToIndusTypeMap.get(entry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * Finds the candidate salary bill created from each candidate's offer. It returns an empty map
     * for an empty input list or when no bill exists, and candidates with no matching bill are
     * left out.
     */
    public static Map<Long, DynamicObject> getCandidateSetSalaryInfoMapByOnBrdInfos(List<DynamicObject> onBrdInfoList) {
        if (CollectionUtils.isEmpty(onBrdInfoList)) {
            return ImmutableMap.of();
        }
        // Bills with offerid 0 are dropped before mapping, so candidates without an offer never
        // reach the query. A candidate on several bills keeps the later offer id.
        Map<Long, Long> candidateIdToOfferNumberMap = onBrdInfoList.stream()
                .filter(dy -> 0L != dy.getLong("offerid")).collect(Collectors
                        .toMap(dy -> dy.getLong("candidate.id"), dy -> dy.getLong("offerid"), (o1, o2) -> o2));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candidatebill");
        QFilter offerFilter = new QFilter("offerid", "in",
                candidateIdToOfferNumberMap.values());
        // The caller gets only the header and entry properties listed here; reading any other
        // property from these rows is outside what the query fetched.
        DynamicObject[] dys = serviceHelper.query(
                "id,offercode,offerid,stdscm,stdscm.bsled,salarystructure,salarytype,salaryadjorg,salarystructure.createorg,salarystructure.country,entryentity.seq,entryentity.standarditem,entryentity.currencyent,entryentity.frequency,entryentity.confirmedamount,entryentity.issend,entryentity.remark",
                new QFilter[]{offerFilter});
        if (ArrayUtils.isEmpty(dys)) {
            return ImmutableMap.of();
        }
        //暂存关系,key:Offer编号 value:候选人薪酬台账DY
        final Map<Long, DynamicObject> tempMap = Arrays.stream(dys).collect(
                Collectors.toMap(dy -> dy.getLong("offerid"), dy -> dy,
                        (o1, o2) -> o2));
        //结果集,key:候选人id  value:候选人薪酬台账DY
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdInfoList.size());
        // Joins candidate→offer with offer→bill. For example, cand 3→offer 900 and offer 900→bill
        // B give 3→B. When several bills share an offer, the later one from the query is used.
        for (Map.Entry<Long, Long> entry : candidateIdToOfferNumberMap.entrySet()) {
            Long candidateId = entry.getKey();
            Long offerId = entry.getValue();
            DynamicObject dy = tempMap.get(offerId);
            if (Objects.nonNull(dy)) {
                resultMap.put(candidateId, dy);
            }
        }
        return resultMap;
    }

    /**
     * Returns false for null or 0 without querying. Otherwise it reports whether any candidate
     * salary bill references the offer.
     */
    public static boolean checkExistedOffer(Long offerId) {
        if (offerId == null || offerId == 0) {
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candidatebill");
        QFilter offerFilter = new QFilter("offerid", "=", offerId);
        return serviceHelper.isExists(offerFilter);
    }

    /**
     * Returns false if either argument is null. Otherwise it compares the country's id with the
     * salary structure's country.id, so two unset ids (both 0) count as equal.
     */
    public static boolean checkCountryAndSalaryStructureKeepSame(DynamicObject country, DynamicObject salaryStructure) {
        if (Objects.isNull(country) || Objects.isNull(salaryStructure)) {
            return false;
        }
        long countryId = country.getLong("id");
        long salaryStructureCountryId = salaryStructure.getLong("country.id");
        return countryId == salaryStructureCountryId;
    }

    /**
     * Starts from the organization and permission filter, then requires the given country, status
     * "C" and enable "1". The same country and organization always yield the same filter.
     */
    public static QFilter getSalaryStructureFilterByCountryIdAndOrgId(long countryId, long orgId) {
        QFilter salaryStructureQFilter = getSalaryStructureFilterByOrgId(orgId);
        salaryStructureQFilter.and(new QFilter("country.id", "=", countryId));
        salaryStructureQFilter.and(new QFilter("status", "=", "C"));
        salaryStructureQFilter.and(new QFilter("enable", "=", "1"));
        return salaryStructureQFilter;
    }

    /**
     * The base condition "1 = 1" always holds. This gives a filter object that the optional
     * use-organization and data-rule conditions can be appended to, and that is still valid when
     * both are null.
     */
    public static QFilter getSalaryStructureFilterByOrgId(long orgId) {
        // 创建薪酬结构查询过滤条件
        QFilter salaryStructureQFilter = new QFilter("1", "=", 1);
        // 基础资料的组织过滤
        QFilter useOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hcdm_salaystructure", orgId);
        // The base-data filter limits structures to those usable by the organization. It is
        // skipped when the permission helper returns null.
        if (useOrgFilter != null) {
            salaryStructureQFilter.and(useOrgFilter);
        }
        // Adds the current user's data rule for the salarystructure field of the single candidate
        // application entity. The filter is appended only when a rule exists.
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "0VO5EV13=I9W",
                "hcdm_singlecandsetsalappl","salarystructure", "47150e89000000ac");
        if(dataRuleForBdProp != null) {
            salaryStructureQFilter.and(dataRuleForBdProp);
        }
        return salaryStructureQFilter;
    }

    /**
     * Returns false for candidate id 0 without querying. Otherwise it reports whether the
     * candidate is on any application whose billstatus is neither "F" nor "E".
     */
    public static boolean CheckExistedCandSetSalaryAppl(long candidateId) {
        if (candidateId == 0) {
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("candsetsalperson.candidate.id", "=", candidateId);
        QFilter statusFilter = new QFilter("billstatus", "not in", new String[]{"F","E"});
        return serviceHelper.isExists(new QFilter[]{idFilter, statusFilter});
    }

    /**
     * Returns null for candidate id 0. Otherwise queryOne returns a single activity whose entry
     * lists the candidate, with the activity-base status selected.
     */
    public static DynamicObject getRelateActivityByCandidateId(long candidateId) {
        if (candidateId == 0) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
        QFilter idFilter = new QFilter("entryentity.candidate.id", "=", candidateId);
        return serviceHelper.queryOne("id,activitybase.activitystatus", new QFilter[] {idFilter});
    }

    /**
     * Maps each onboarding bill id to the depemp record id that its change records produced. The
     * result is empty for empty input or when there are no records.
     */
    public static Map<Long, Long> getDepEmpIdByOnBrdBillId(Set<Long> onBrdBillIdSet) {
        if(CollectionUtils.isEmpty(onBrdBillIdSet)) {
            return ImmutableMap.of();
        }
        // 查询入职单的变更记录 -> idafter
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        QFilter onBrdBillNoFilter = new QFilter("bill", "in", onBrdBillIdSet);
        // bill 入职单id
        DynamicObject[] chgRecordDys = chgRecordHelper.query("id,bill,entryentity.chgentity,entryentity.idafter,entryentity.chgmode", new QFilter[]{onBrdBillNoFilter});
        if (ArrayUtils.isEmpty(chgRecordDys)) {
            return ImmutableMap.of();
        }
        Map<Long, Long> result =  Maps.newHashMapWithExpectedSize(chgRecordDys.length);
        for (DynamicObject chgRecordDy : chgRecordDys) {
            DynamicObjectCollection entryEntity = chgRecordDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entity : entryEntity) {
                // Only entries whose changed entity number is "hrpi_depemp" and whose chgmode is
                // "0" are used. Their idafter value becomes the depemp id.
                if ("hrpi_depemp".equals(entity.getString("chgentity.number")) && StringUtils.equals(entity.getString("chgmode"), "0")) {
                    // If one bill has several matching entries, the last one visited overwrites
                    // the earlier ones.
                    result.put(chgRecordDy.getLong("bill"), entity.getLong("idafter"));
                }
            }
        }
        return result;
    }

    /**
     * 查询候选人定薪申请单
     */
    public static DynamicObject[] getSingleCandSetSalAppls(String properties, Set<Long> candidateIds) {
        // 单据状态已审核、候选人id
        QFilter billStatusFilter = new QFilter("billstatus", "=", "C");
        // Matches candidates through the person entry, so an application appears if its entry
        // references any of the given candidate ids.
        QFilter candidateIdFilter = new QFilter("candsetsalperson.candidate.id", "in", candidateIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        return helper.query(properties, new QFilter[]{billStatusFilter, candidateIdFilter});
    }

    /**
     * 校验规则：定薪生效时间轴应与已选薪酬体系版本的有效时间轴重叠。
     */
    public static ValidateResult<String> checkStdScmEffectTimeAndEffectTime(DynamicObject dynamicObject) {
        // Only the first person entry is checked; an application with no person entries passes.
        DynamicObjectCollection personDys = dynamicObject.getDynamicObjectCollection("candsetsalperson");
        if (!CollectionUtils.isEmpty(personDys)) {
            // 每个申请单中的候选人定薪信息只有一笔
            DynamicObject personDy = personDys.iterator().next();
            // stdScmFirstBsed：薪酬体系版本的生效时间
            Date stdScmFirstBsed = personDy.getDate("stdscmvid.firstbsed");
            Date setSalaryEffDt = personDy.getDate("setsalaryeffdt");
            String msg = ResManager.loadKDString("定薪生效时间段应与已选薪酬体系版本的有效时间段重叠。",
                    "CandidateSetSalApplyHelper_0", "swc-hcdm-business");
            // A null scheme start date fails at once with its own message, because neither
            // comparison below could run without it.
            if (stdScmFirstBsed == null) {
                msg = ResManager.loadKDString("薪酬体系的最早生效日期为空，请检查体系数据。",
                        "CandidateSetSalApplyHelper_11", "swc-hcdm-business");
                return new ValidateResult<>(false, msg, msg);
            }
            // setSalaryEffDt：定薪生效时间的开始时间 不能早于 薪酬体系版本的生效时间
            if(Objects.nonNull(setSalaryEffDt) && setSalaryEffDt.before(stdScmFirstBsed)) {
                return new ValidateResult<>(false, msg, msg);
            }
            DynamicObjectCollection itemDys = personDy.getDynamicObjectCollection("persetsalrec");
            if (!CollectionUtils.isEmpty(itemDys)) {
                for (DynamicObject itemDy : itemDys) {
                    // 来自offer的定薪项目不做校验
                    if (itemDy.getBoolean("isfromoffer")) {
                        continue;
                    }
                    // itemBsed：某个薪酬项目明细中的定薪生效时间
                    Date itemBsed = itemDy.getDate("itembsed");
                    // The first non-offer item dated before the scheme start fails the whole
                    // application. Items with no date are ignored.
                    if (Objects.nonNull(itemBsed) && itemBsed.before(stdScmFirstBsed)) {
                        return new ValidateResult<>(false, msg, msg);
                    }
                }
            }
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * 校验规则 ：定薪项目明细中选择的薪酬体系版本与定薪信息分录上选择的薪酬体系保持一致，
     * 且明细中的薪酬体系不可是薪酬体系主数据id
     */
    public static ValidateResult<String> checkStdScm(DynamicObject dynamicObject) {
        // 定薪信息分录
        DynamicObjectCollection personDys = dynamicObject.getDynamicObjectCollection("candsetsalperson");
        // Checks every person entry and returns the first failure found. The entry's stdscmvid
        // must hold the scheme object itself (id equal to boid), while each item's matchedstdscmv
        // must be a version of that same object.
        if (!CollectionUtils.isEmpty(personDys)) {
            for (DynamicObject personDy : personDys) {
                // 定薪信息分录上：薪酬体系版本
                long boid = personDy.getLong("stdscmvid.boid");
                long personStdScmid = personDy.getLong("stdscmvid.id");
                // An entry with no scheme selected (boid 0) is skipped together with all its
                // items.
                if (boid == 0) {
                    continue;
                }
                // An id different from boid means the entry stores a version. For example, id 205
                // with boid 100 fails here, while id 100 with boid 100 passes.
                if (boid != personStdScmid) {
                    String msg = ResManager.loadKDString("薪酬体系落存的是版本id，请调整成对象id。",
                            "CandidateSetSalApplyHelper_8", "swc-hcdm-business");
                    return new ValidateResult<>(false, msg, msg);
                }
                DynamicObjectCollection itemDys = personDy.getDynamicObjectCollection("persetsalrec");
                if (!CollectionUtils.isEmpty(itemDys)) {
                    for (DynamicObject itemDy : itemDys) {
                        // 定薪项目中落存的薪酬体系版本
                        long entryStdScmid = itemDy.getLong("matchedstdscmv.id");
                        // 定薪项目中落存的薪酬体系版本的对象id
                        long entryStdScmBoid = itemDy.getLong("matchedstdscmv.boid");
                        // A boid of 0 means no version was matched for the item. The message names
                        // the item's standard item and asks for its dates to be adjusted.
                        if (entryStdScmBoid == 0) {
                            String msg = ResManager.loadKDString("%s：薪酬体系版本为空，没有匹配到有效的薪酬体系版本，请调整生失效日期。",
                                    "CandidateSetSalApplyHelper_7", "swc-hcdm-business",
                                    itemDy.getString("standarditem.name"));
                            return new ValidateResult<>(false, msg, msg);
                        }
                        // For an item, id equal to boid means the object, not a version, was
                        // stored. For example, item id 100 with boid 100 fails.
                        if (entryStdScmid == entryStdScmBoid) {
                            String msg = ResManager.loadKDString("%s：薪酬体系版本落存的是对象id，请调整成版本id。",
                                    "CandidateSetSalApplyHelper_9", "swc-hcdm-business",
                                    itemDy.getString("standarditem.name"));
                            return new ValidateResult<>(false, msg, msg);
                        }
                        // The item's version must belong to the entry's scheme. For example, an
                        // entry with boid 100 and an item with id 205 and boid 100 passes, while
                        // an item with boid 101 fails.
                        if (boid != entryStdScmBoid) {
                            LOGGER.info("CandidateSetSalApplyHelper checkStdScm boid{} != entryStdScmBoid{}",boid,entryStdScmBoid);
                            String msg = ResManager.loadKDString("%s：薪酬体系版本与薪酬体系不属于同一个对象。",
                                    "CandidateSetSalApplyHelper_10", "swc-hcdm-business",
                                    itemDy.getString("standarditem.name"));
                            return new ValidateResult<>(false, msg, msg);
                        }
                    }
                }
            }
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * 定调薪项目明细中定薪生效日期不能大于失效日期
     */
    public static ValidateResult<String> checkItemBsedAndBsled(DynamicObject dynamicObject) {
        // Only the first person entry's items are checked. A missing person or item collection
        // passes.
        DynamicObjectCollection personDys = dynamicObject.getDynamicObjectCollection("candsetsalperson");
        if (!CollectionUtils.isEmpty(personDys)) {
            // 定薪信息分录
            DynamicObject personDy = personDys.iterator().next();
            // 定薪项目明细分录
            DynamicObjectCollection itemDys = personDy.getDynamicObjectCollection("persetsalrec");
            if (!CollectionUtils.isEmpty(itemDys)) {
                for (DynamicObject itemDy : itemDys) {
                    Date itemBsed = itemDy.getDate("itembsed");
                    Date itemBsled = itemDy.getDate("itembsled");
                    // Both dates must be present. An item whose start equals its end passes; only
                    // a start strictly after the end fails.
                    if (Objects.nonNull(itemBsled) && Objects.nonNull(itemBsed) && itemBsed.after(itemBsled)) {
                        String msg = ResManager.loadKDString("定调薪项目明细分录中的定薪生效日期应早于或等于失效日期。",
                                "CandidateSetSalApplyHelper_5", "swc-hcdm-business");
                        return new ValidateResult<>(false, msg, msg);
                    }
                }
            }
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * 根据薪酬结构id查询薪酬结构
     */
    public static DynamicObject querySalaryStructureDy(long salaryStructureId) {
        // Selects only the id and the standard items of the structure's entries. queryOne returns
        // a single structure or null.
        QFilter idFilter = new QFilter("id", "=", salaryStructureId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        return serviceHelper.queryOne("id,entryentity.standarditem", new QFilter[]{idFilter});
    }

    /**
     * Keys salary standards by id with frequency, currency and boid loaded. It returns an empty
     * map when none match.
     */
    public static Map<Long, DynamicObject> getSalaryStdMap(Set<Long> salaryStdIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salarystandard");
        QFilter qFilter = new QFilter("id", "in", salaryStdIds);
        DynamicObject[] results = serviceHelper
                .query("id,frequency,currency,boid", new QFilter[]{qFilter});
        if (ArrayUtils.isEmpty(results)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(results).collect(
                Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Builds 2999-12-31 at midnight in the system time zone from KDDateUtils, giving an end date
     * far beyond any real validity period.
     */
    public static Date getMaxBsled() {
        LocalDate localDate = LocalDate.of(2999, 12, 31);
        return Date.from(localDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    /**
     * @param text 要转化的字符串
     * @return 返回转化好的结果
     * @description：为传入的字符串进行加千分位
     */
    public static String fmtMicrometer(String text) {
        // The pattern keeps as many decimal places as the input text has, so the output never
        // rounds away digits the caller wrote.
        DecimalFormat df = null;
        // A '.' at index 0 (text starting with the point) fails the > 0 test and takes the integer
        // pattern.
        if(text.indexOf('.') > 0) {
            // Counts the characters after the point. For example, "1234.567" has its point at
            // index 4, so 8 - 4 - 1 = 3 decimals, the pattern "#,##0.000" is built and the output
            // is "1,234.567".
            int scale = text.length() - text.indexOf('.') - 1;
            // A trailing point, as in "12.", gives scale 0 and prints "12" with grouping.
            if(scale == 0) {
                df = new DecimalFormat("###,##0");
            }else if(scale == 1) {
                df = new DecimalFormat("###,##0.0");
            }else {
                StringBuilder format = new StringBuilder("#,##0.");
                for(int i=0; i < scale; i++) {
                    format.append('0');
                }
                df = new DecimalFormat(format.toString());
            }
        }else {
            df = new DecimalFormat("###,##0");
        }

        double number = 0.0;
        try {
            // Text that cannot be parsed formats as zero in the chosen pattern. For example, "abc"
            // has no point and yields "0".
            number = Double.parseDouble(text);
        } catch (Exception e) {
            number = 0.0;
        }
        return df.format(number);
    }

    /**
     * 按币种、频度分组汇总金额，格式为：币种符号+金额/频度
     */
    public static List<String> getDifferentTotalAmountStrList(DynamicObjectCollection entryEntities) {
        // Returns an empty immutable list for an empty or null collection. The output order
        // follows HashMap iteration over currency and frequency ids, so it is not fixed.
        if (CollectionUtils.isEmpty(entryEntities)) {
            return ImmutableList.of();
        }
        List<String> result = Lists.newArrayListWithExpectedSize(entryEntities.size());
        Map<Long, DynamicObject> currencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        Map<Long, DynamicObject> frequencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        // key currencyId
        Map<Long, Map<Long, List<DynamicObject>>> currencyGroupMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        for (DynamicObject entryEntity : entryEntities) {
            DynamicObject frequencyDy = entryEntity.getDynamicObject("frequency");
            DynamicObject currencyDy = entryEntity.getDynamicObject("currency");
            BigDecimal amount = entryEntity.getBigDecimal("amount");
            // Rows missing a frequency, currency or amount are left out of every total.
            if (Objects.isNull(frequencyDy) || Objects.isNull(currencyDy) || Objects.isNull(amount)) {
                continue;
            }
            currencyMap.put(currencyDy.getLong("id"), currencyDy);
            frequencyMap.put(frequencyDy.getLong("id"), frequencyDy);
            // Builds a two-level grouping: currency id, then frequency id, then the rows with
            // both. The id→object maps keep one object per id for building labels.
            Map<Long, List<DynamicObject>> frequencyGroupMap = currencyGroupMap.computeIfAbsent(currencyDy.getLong("id"), o -> Maps.newHashMap());
            List<DynamicObject> dataList = frequencyGroupMap.computeIfAbsent(frequencyDy.getLong("id"), o -> Lists.newArrayList());
            dataList.add(entryEntity);
            frequencyGroupMap.put(frequencyDy.getLong("id"), dataList);
            currencyGroupMap.put(currencyDy.getLong("id"), frequencyGroupMap);
        }
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> currencyEntry: currencyGroupMap.entrySet()) {
            Map<Long, List<DynamicObject>> currencyEntryValue = currencyEntry.getValue();

            for (Map.Entry<Long, List<DynamicObject>> frequencyEntry : currencyEntryValue.entrySet()) {
                StringBuilder temp = new StringBuilder();
                List<DynamicObject> frequencyEntryValue = frequencyEntry.getValue();
                // Sums the amounts of one currency and frequency pair, starting from zero.
                BigDecimal confirmAmount = frequencyEntryValue.stream()
                        .map(o -> o.getBigDecimal("amount"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                String sign = currencyMap.get(currencyEntry.getKey()).getString("sign");
                String pricePrecision = currencyMap.get(currencyEntry.getKey()).getString("amtprecision");
                String frequencyName = frequencyMap.get(frequencyEntry.getKey()).getString("name");
                // Rounds the sum to the currency's amtprecision with HALF_DOWN, adds thousands
                // separators and appends "/" plus the frequency name. For example, 1000.5 and
                // 2000.255 with precision 2 give 3000.755 → 3000.75, and the label is sign +
                // "3,000.75/" + frequency name.
                temp.append(sign)
                        .append(fmtMicrometer(confirmAmount.setScale(Integer.parseInt(pricePrecision), BigDecimal.ROUND_HALF_DOWN).toString()))
                        .append('/')
                        .append(frequencyName);
                result.add(temp.toString());
            }
        }
        return result;
    }

    /**
     * 查询定薪申请单对应员工已存在的异动档案，
     * 排除审核中、已审核状态以及当前版本为执行中的数据
     * @param candidateSetSalaryApplDys 定薪申请单DO数组
     * @return 候选人薪酬定薪申请单主键id为key  异动档案DO为value的map
     */
    public static Map<Long, DynamicObject> getValidateRepeatAdjFileMap(DynamicObject[] candidateSetSalaryApplDys) {
        // Only a null array short-circuits; an empty array passes through to the queries with an
        // empty id set.
        if (Objects.isNull(candidateSetSalaryApplDys)) {
            return ImmutableMap.of();
        }
        // 可能存在一人多单的情况，所以用onBrdInfo去校验
        Set<Long> onBrdInfoIds = Arrays.stream(candidateSetSalaryApplDys)
                .map(dy -> (DynamicObject) dy.getDynamicObjectCollection("candsetsalperson").get(0))
                .map(dy -> dy.getLong("onbrdinfo")).collect(Collectors.toSet());
        LOGGER.info("getValidatePersonAndBsedMap candidateIds from onBrdInfoIds is [{}]", onBrdInfoIds);
        Map<Long, Long> onBrdInfoIdToDepempIdMap = CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(onBrdInfoIds);
        LOGGER.info("getValidatePersonAndBsedMap onBrdInfoIdToDepempIdMap is [{}]", onBrdInfoIdToDepempIdMap);
        HRBaseServiceHelper adjFileInfoHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // Finds enabled adjustment files for every depemp linked to the onboarding bills.
        QFilter personFilter = new QFilter("depemp.id", "in", onBrdInfoIdToDepempIdMap.values());
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter[] qFilters = {personFilter, enableFilter};

        // 查询异动档案数据
        DynamicObject[] queryResult = adjFileInfoHelper.query("boid,person.name,depemp,employee.empnumber,number,bsed,bsled,org,country,stdscm,iscurrentversion," +
                "datastatus,status", qFilters);
        if (ArrayUtils.isEmpty(queryResult)) {
            return ImmutableMap.of();
        }
        // 按boid分组
        Map<Long, List<DynamicObject>> map = Arrays.stream(queryResult).collect(Collectors.groupingBy(e -> e.getLong("boid")));
        // 当前版本状态为E的档案整体排除
        Set<Long> boidSet = Arrays.stream(queryResult).filter(object -> (object.getBoolean("iscurrentversion") && object.getString("status").equals("E")))
                .map(object -> object.getLong("boid")).collect(Collectors.toSet());
        List<DynamicObject> tempResult = Lists.newArrayListWithExpectedSize(queryResult.length);
        map.forEach((key, list) -> {
            if (!boidSet.contains(key)) {
                for (DynamicObject dynamicObject : list) {
                    // In the remaining files, versions with datastatus "-2" or "-1" are dropped,
                    // as is the current version when its status is "C".
                    if (!dynamicObject.getString("datastatus").equals("-2") &&
                            !dynamicObject.getString("datastatus").equals("-1") &&
                            !(dynamicObject.getString("status").equals("C") && dynamicObject.getBoolean("iscurrentversion"))) {
                        tempResult.add(dynamicObject);
                    }
                }
            }
        });
        // Sorts the survivors by bsled, latest first, so that the first file seen for each depemp
        // is the one ending last.
        List<DynamicObject> adjFileDys = tempResult.stream().sorted((dy1, dy2) -> (dy2.getDate("bsled").compareTo(dy1.getDate("bsled")))).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(adjFileDys)) {
            return ImmutableMap.of();
        }

        // 将数据分组后取结束时间最大的一笔数据
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(candidateSetSalaryApplDys.length);
        Map<Long, DynamicObject> depEmpIdToAdjFileDyMap = Maps.newHashMapWithExpectedSize(adjFileDys.size());
        // putIfAbsent keeps the first row per depemp; after the descending sort, that is the row
        // with the greatest bsled. For example, end dates 2999-12-31 and an earlier date keep the
        // 2999 row.
        adjFileDys.forEach(dy -> {
            DynamicObject object = depEmpIdToAdjFileDyMap.putIfAbsent(dy.getLong("depemp.id"), dy);
        });
        LOGGER.info("getValidatePersonAndBsedMap depEmpIdToAdjFileDyMap keyset is [{}]", depEmpIdToAdjFileDyMap.keySet());
        LOGGER.info("getValidatePersonAndBsedMap depEmpIdToAdjFileDyMap valueIds is [{}]", depEmpIdToAdjFileDyMap.values().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // Links each application id to its depemp's chosen file. Applications whose bill has no
        // depemp or whose depemp has no file are left out.
        for (DynamicObject candidateSetSalaryApplDy : candidateSetSalaryApplDys) {
            DynamicObject personEntry = (DynamicObject) candidateSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson").get(0);
            long onBrdInfoId = personEntry.getLong("onbrdinfo");
            Long depEmpId = onBrdInfoIdToDepempIdMap.get(onBrdInfoId);
            if (Objects.nonNull(depEmpId)) {
                DynamicObject adjFileDy = depEmpIdToAdjFileDyMap.get(depEmpId);
                if (Objects.nonNull(adjFileDy)) {
                    result.put(candidateSetSalaryApplDy.getLong("id"), adjFileDy);
                }
            }
        }
        return result;
    }

    public static ValidateResult<String> checkCandidateEnrollStatus(DynamicObject candSetSalApplDy, DynamicObject onBrdInfoDy) {
        DynamicObjectCollection personDys = candSetSalApplDy.getDynamicObjectCollection("candsetsalperson");
        // Requires at least one person entry; the name in the messages comes from it.
        DynamicObject personDy = (DynamicObject) personDys.get(0);
        if (onBrdInfoDy == null) {
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}未发现对应的入职单，请确认。",
                    "CandidateSetSalApplyHelper_2", "swc-hcdm-business", candSetSalApplDy.getString("billno"), personDy.getString("name"));
            return new ValidateResult<>(false, msg, msg);
        }
        // An enrollstatus of "1" fails with the message for onboarding not yet started. A status
        // of "4" fails below with the message for terminated onboarding. Every other status,
        // including a missing one, passes.
        if ("1".equals(onBrdInfoDy.getString("enrollstatus"))) {
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}的入职单状态为“待启动入职”，无法生成候选人定薪申请单。",
                    "CandidateSetSalApplyHelper_3", "swc-hcdm-business", candSetSalApplDy.getString("billno"), personDy.getString("name"));
            return new ValidateResult<>(false, msg, msg);
        }
        if ("4".equals(onBrdInfoDy.getString("enrollstatus"))) {
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}的入职单状态为“终止入职”，无法生成候选人定薪申请单。",
                    "CandidateSetSalApplyHelper_4", "swc-hcdm-business", candSetSalApplDy.getString("billno"), personDy.getString("name"));
            return new ValidateResult<>(false, msg, msg);
        }
        return new ValidateResult<>(true, "", "");
    }

    public static DynamicObject[] getCandidateSetSalApplByCandidateIds(Set<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter candidateFilter = new QFilter("candsetsalperson.candidate.id", "in", candidateIds);
        // Leaves out applications whose billstatus is "F" or "E". The same exclusion is used by
        // the other application lookups here.
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{"F","E"});
        DynamicObject[] applDys = serviceHelper.query("id,billno,candsetsalperson.candidate", new QFilter[]{candidateFilter, billStatusFilter});
        return applDys;
    }

    public static DynamicObject[] getExistCandidateSetSalApplByOnBrdInfoId(Set<Long> onBrdInfoIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        // Matches on the onboarding bill of the person entry rather than the candidate, and also
        // selects the activity and status of each application.
        QFilter candidateFilter = new QFilter("candsetsalperson.onbrdinfo", "in", onBrdInfoIds);
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{"F","E"});
        DynamicObject[] applDys = serviceHelper.query("id,billno,candsetsalact,candsetsalperson.onbrdinfo,billstatus", new QFilter[]{candidateFilter, billStatusFilter});
        return applDys;
    }

    /**
     * 根据定薪申请单id 获取map
     * @param candSetSalApplIds 申请单id
     * @return key为入职单id value为定薪申请单dy
     */
    public static Map<Long, DynamicObject> getOnBrdInfoIdToCandidateSetSalApplMapByApplId(Set<Object> candSetSalApplIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("id", "in", candSetSalApplIds);
        DynamicObject[] applDys = serviceHelper.query("id,billno,candsetsalperson.onbrdinfo,billstatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(applDys)) {
            return ImmutableMap.of();
        }
        // Keys each application by its first person entry's onboarding bill. If two applications
        // point to the same bill, the later one wins.
        Map<Long, DynamicObject>  onBrdInfoIdToCandidateSetSalApplMap = Arrays.stream(applDys)
                .collect(Collectors.toMap(dy -> ((DynamicObject) dy.getDynamicObjectCollection("candsetsalperson").get(0)).getLong("onbrdinfo"), dy -> dy, (o1, o2) -> o2));
        return onBrdInfoIdToCandidateSetSalApplMap;
    }

    public static Map<Long, DynamicObject> getActIdToCandidateSetSalApplMapByActId(Set<Long> actIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        // Keys each application that is not "F" or "E" by its activity id; one application per
        // activity is kept.
        QFilter actIdFilter = new QFilter("candsetsalact.id", "in", actIds);
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{"F","E"});
        DynamicObject[] applDys = serviceHelper.query("id,candsetsalact.id", new QFilter[]{actIdFilter, billStatusFilter});
        if (ArrayUtils.isEmpty(applDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(applDys).collect(Collectors.toMap(dy -> dy.getLong("candsetsalact.id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * The ids passed in are version ids of salary standard schemes. The entries carry the
     * per-structure, per-item settings that getExcessControlMap flattens.
     */
    public static Map<Long, DynamicObject> getStdScmMapByVid(Set<Long> vids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_stdscm");
        QFilter idFilter = new QFilter("id", "in", vids);
        DynamicObject[] stdScmDys = serviceHelper.query("id,entryentity.salstructurent,entryentity.standarditem,entryentity.excesscontrol,entryentity.ismatchgraderank,entryentity.matchstrategy", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(stdScmDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(stdScmDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    public static DynamicObject getCandSetSalApplById(Long candPkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("id", "=", candPkId);
        // queryOne returns one application with its draft flag, country and the person-entry
        // references checked by isDraftAndSomeValueIsNull.
        return serviceHelper.queryOne("id,isdraft,country,candsetsalperson.salaryadjfile,candsetsalperson.department,candsetsalperson.empgroup,candsetsalperson.salarystructure,candsetsalperson.stdscmvid", new QFilter[]{idFilter});
    }

    public static Map<Long, DynamicObject> getNoStartActDysByOnBrdInfoId(Set<Long> onBrdInfoIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
        QFilter onBrdInfoIdFilter = new QFilter("onbrdinfoid", "in", onBrdInfoIds);
        // Only activities whose base activitystatus is "0" are returned, keyed by onboarding bill
        // id with the later row winning.
        QFilter statusFilter = new QFilter("activitybase.activitystatus", "=", "0");
        DynamicObject[] actDys = serviceHelper.query("id,candsetsalapplid,onbrdinfoid,candsetsalapplnum,activitybase", new QFilter[]{onBrdInfoIdFilter, statusFilter});
        if (ArrayUtils.isEmpty(actDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(actDys).collect(Collectors.toMap(dy -> dy.getLong("onbrdinfoid"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Returns activity bases keyed by id with only their status loaded, or an empty map.
     */
    public static Map<Long, DynamicObject> getActBaseDysById(Set<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");
        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] actBaseDys = serviceHelper.query("id,activitystatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(actBaseDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(actBaseDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Returns applications keyed by id with only billstatus loaded, so callers can check status in
     * bulk.
     */
    public static Map<Long, DynamicObject> getCandSetSalApplDysById(Set<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] result = serviceHelper.query("id,billstatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(result)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 根据组织id查询对应的薪酬结构id
     *
     * @param orgId 组织id
     * @return 薪酬结构id
     */
    public static Set<Long> getSalaryStructureByOrgId(long orgId) {
        // Uses the same organization and permission filter as the country-specific query, without
        // the country, status or enable conditions. It returns the ids of all structures that
        // pass, and an empty immutable set when none do.
        QFilter salaryStructureQFilter = getSalaryStructureFilterByOrgId(orgId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        DynamicObject[] result =  serviceHelper.query("id,name", new QFilter[]{salaryStructureQFilter});
        if (ArrayUtils.isEmpty(result)){
            LOGGER.info("orgId is {}, and salaryStructureIdSet is {}", orgId, ImmutableSet.of());
            return ImmutableSet.of();
        }
        Set<Long> salaryStructureIdSet = Arrays.stream(result).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("orgId is {}, and salaryStructureIdSet is {}", orgId, salaryStructureIdSet);
        return salaryStructureIdSet;
    }

    /**
     * 全局共享的薪酬结构id
     */
    public static Set<Long> getGlobalShareSalaryStructureIdSet() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        // Selects structures whose ctrlstrategy is "5". Unlike the organization query, this filter
        // uses no organization condition, only the optional data rule.
        QFilter ctrlStrategyFilter = new QFilter("ctrlstrategy", "=", "5");
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp("0VO5EV13=I9W",
                "hcdm_singlecandsetsalappl","salarystructure");
        if(dataRuleForBdProp != null) {
            ctrlStrategyFilter.and(dataRuleForBdProp);
        }
        DynamicObject[] result = serviceHelper.query("id,name", new QFilter[]{ctrlStrategyFilter});
        if (ArrayUtils.isEmpty(result)){
            LOGGER.info("globalShareSalaryStructureIdSet is {}", ImmutableSet.of());
            return ImmutableSet.of();
        }
        Set<Long> salaryStructureIdSet = Arrays.stream(result).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("globalShareSalaryStructureIdSet is {}", salaryStructureIdSet);
        return salaryStructureIdSet;
    }
    /**
     * 查询异动档案
     *
     * @param boidSet boid
     */
    public static Map<Long, DynamicObject> getAdjFileBODyMap(Set<Long> boidSet) {
        HRBaseServiceHelper adjFileInfoHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // The filter matches the given values against id, while the result is keyed by each row's
        // boid. If several rows share a boid, the later one wins.
        DynamicObject[] adjFileDys = adjFileInfoHelper.query("id,number,org,country,stdscm,bsed,bsled,depemp,boid", new QFilter[]{new QFilter("id", "in", boidSet)});
        if (ArrayUtils.isEmpty(adjFileDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(adjFileDys).collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy, (o1, o2) -> o2));
    }


    /**
     * @return true 表示申请单为草稿且国家、部门、员工组、薪酬结构或薪酬体系版本存在为空的情况，否则为false
     */
    public static boolean isDraftAndSomeValueIsNull(long candSetSalApplId) {
        // Loads the application by id each time. Only drafts can return true.
        DynamicObject candSetSalAppl = CandidateSetSalApplyHelper.getCandSetSalApplById(candSetSalApplId);
        boolean isDraft = candSetSalAppl.getBoolean("isdraft");
        if(isDraft){
            DynamicObjectCollection personEntries = candSetSalAppl.getDynamicObjectCollection("candsetsalperson");
            DynamicObject personEntry = (DynamicObject)personEntries.get(0);
            long countryId = candSetSalAppl.getLong("country.id");
            long departmentId = personEntry.getLong("department.id");
            long empGroupId = personEntry.getLong("empgroup.id");
            long salaryStructureId = personEntry.getLong("salarystructure.id");
            long stdScmVidId = personEntry.getLong("stdscmvid.id");
            // An unset reference reads as 0. Any one of the five being unset is enough, so a draft
            // with only the country missing returns true.
            return countryId == 0 || departmentId == 0 || empGroupId == 0 || salaryStructureId == 0 || stdScmVidId == 0;
        }
        return false;
    }

    public static DynamicObject getCurrency(Long currencyId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bd_currency");
        // Returns the currency with its amount precision, or null when no row has that id.
        DynamicObject dynamicObject = serviceHelper.queryOne("id,amtprecision",currencyId);
        if (Objects.nonNull(dynamicObject)){
            return dynamicObject;
        }
        return null;
    }

    public static DynamicObject[] getCurrency(List<Long> currencyIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bd_currency");
        QFilter filter = new QFilter("id", "in", currencyIds);
        // Returns null rather than an empty array when no currency matches, so callers must check
        // for null.
        DynamicObject[] dynamicObjects = serviceHelper.query("id,amtprecision", new QFilter[]{filter});
        if (ArrayUtils.isNotEmpty(dynamicObjects)){
            return dynamicObjects;
        }
        return null;
    }

    public static DynamicObject[] getCoefficient(List<Long> coefficientVid){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_coefficient");
        QFilter filter = new QFilter("id", "in", coefficientVid);
        // Same contract as the list form of getCurrency: rows with their coefficient value, or
        // null when none match.
        DynamicObject[] dynamicObjects = serviceHelper.query("id,coefficientvalue", new QFilter[]{filter});
        if (ArrayUtils.isNotEmpty(dynamicObjects)){
            return dynamicObjects;
        }
        return null;
    }

    /**
     * Flattens the excess-control setting of every scheme entry into one map. The key joins scheme
     * version id, salary structure id and standard item id with "-"; for example, 11, 22 and 33
     * give "11-22-33".
     */
    public static Map<String, String> getExcessControlMap(List<Long> stdScmVid){
        Map<Long, DynamicObject> stdScmMap = getStdScmMapByVid(Sets.newHashSet(stdScmVid));
        Map<String, String > excessControlMap = Maps.newHashMapWithExpectedSize(stdScmMap.size());
        for (Map.Entry<Long, DynamicObject> entry: stdScmMap.entrySet()) {
            DynamicObject stdScmDy = entry.getValue();
            long stdScmId = entry.getKey();
            DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy: entryEntity) {
                long salStructureId = entryDy.getLong("salstructurent.id");
                long standardItemId = entryDy.getLong("standarditem.id");
                String excessControl = entryDy.getString("excesscontrol");
                String stdScmIdStr = String.valueOf(stdScmId);
                String salStructureIdStr = String.valueOf(salStructureId);
                String standardItemIdStr = String.valueOf(standardItemId);
                String key = String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr);
                // A later entry with the same three ids overwrites the earlier one.
                excessControlMap.put(key, excessControl);
            }
        }
        return excessControlMap;
    }


    /**
     * Returns null for a null scheme or a null entry collection, and an empty set for a scheme
     * with no entries. Callers must handle all three cases.
     */
    public static Set<Long> getSalStructureIdsFromStdScmDy(final DynamicObject stdScmDy) {
        if (stdScmDy == null) {
            return null;
        }
        Set<Long> salaryStructureIds = null;
        DynamicObjectCollection itemDyns = stdScmDy.getDynamicObjectCollection("entryentity");
        if (itemDyns != null) {
            salaryStructureIds = itemDyns.stream().map(obj -> obj.getLong("salstructurent.id")).collect(Collectors.toSet());
        }
        return salaryStructureIds;
    }


    /**
     * Returns false for a null application or no person entries. Otherwise it looks at the first
     * person entry's item rows.
     */
    public static boolean isHasPerSetSalRec(final DynamicObject applyDy, boolean needCheckInfoOfStdScm) {
        if (applyDy == null) {
            return false;
        }
        // 定薪信息分录
        DynamicObjectCollection personDyns = applyDy.getDynamicObjectCollection("candsetsalperson");
        if (personDyns == null || personDyns.size() == 0) {
            return false;
        }

        boolean isHasPerSetSalRec = false;
        // 一对一
        DynamicObject personDyn = personDyns.get(0);
        DynamicObjectCollection perSetSalRec = personDyn.getDynamicObjectCollection("persetsalrec");
        if (perSetSalRec.size() > 0) {
            isHasPerSetSalRec = true;
        }
        // When asked, rows alone are not enough: at least one row must have a non-empty value in
        // one of the listed standard-scheme fields. Otherwise the result is false, even though
        // rows exist.
        if (isHasPerSetSalRec && needCheckInfoOfStdScm) {
            for (DynamicObject itemDyn : perSetSalRec) {
                for (String getByStdScmField :getByStdScmFields) {
                    if (!StringUtils.isEmpty(itemDyn.getString(getByStdScmField))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return isHasPerSetSalRec;
    }

    /**
     * 设置是否托管员工标识
     */
    public static void fillEscrowStaff(DynamicObject personEntry) {
        // Compares business-object ids, not version ids, so two versions of the same organization
        // count as equal.
        long departmentBoId = personEntry.getLong("department.boid");
        long adminorgBoId = personEntry.getLong("adminorg.boid");
        // Marks the entry as escrow staff when the department differs from the administrative
        // organization, or when no department is set. For example, department 0 and organization 0
        // still give TRUE.
        if(departmentBoId != adminorgBoId || departmentBoId == 0) {
            personEntry.set("escrowstaff", Boolean.TRUE);
        }else {
            personEntry.set("escrowstaff", Boolean.FALSE);
        }
    }

    /**
     * Returns false for a null entry. Otherwise it reads org and country from the entry's parent
     * application, which must exist.
     */
    public static boolean isCanAddItem(final DynamicObject personEntry) {
        if (Objects.isNull(personEntry)) {
            return false;
        }

        DynamicObject applyDyn = (DynamicObject) personEntry.getParent();
        DynamicObject org = applyDyn.getDynamicObject("org");
        DynamicObject country = applyDyn.getDynamicObject("country");

        DynamicObject applySalStructDyn = personEntry.getDynamicObject("salarystructure");
        DynamicObject stdScmBoidDyn = personEntry.getDynamicObject("stdscmvid");
        Date setSalDate = personEntry.getDate("setsalaryeffdt");
        // All five values are needed before items can be added: organization, country, salary
        // structure, scheme and salary effective date. Any null returns false.
        if (org == null || country == null || applySalStructDyn == null || stdScmBoidDyn == null || setSalDate == null) {
            return false;
        }
        return true;
    }


    /**
     * An empty string means no error. This includes the case where the entry, its scheme or its
     * structure is missing, so the check does not flag incomplete data.
     */
    public static String validSalStructAndStdScm(final DynamicObject personDy) {
        if (personDy == null) {
            return "";
        }
        // 定薪信息分录的薪酬体系, 申请时查询出来的
        DynamicObject stdScmDy = personDy.getDynamicObject("stdscmvid");
        // 定薪信息分录的薪酬结构, 可以是编辑后的
        DynamicObject salaryStructureDyn = personDy.getDynamicObject("salarystructure");
        if (stdScmDy == null || salaryStructureDyn == null) {
            return "";
        }
        long salaryStructureId = salaryStructureDyn.getLong("id");
        // 薪酬体系下挂的所有薪酬结构ids
        Set<Long> salStructureIdsOfStdScm = getSalStructureIdsFromStdScmDy(stdScmDy);
        // Fails when the scheme has no entries or none of its entries reference the chosen
        // structure. The message names both the scheme and the structure.
        if (salStructureIdsOfStdScm == null || salStructureIdsOfStdScm.size() == 0
                || !salStructureIdsOfStdScm.contains(salaryStructureId)) {
            // “{0}”薪酬体系未包含“{1}”薪酬结构，请调整。
            String errorMsg = ResManager.loadKDString("“{0}”薪酬体系未包含“{1}”薪酬结构，请调整。", "CandidateSetSalApplyHelper_6",
                    "swc-hcdm-business", stdScmDy.getString("name"), salaryStructureDyn.getString("name"));
            return errorMsg;
        }

        return "";
    }
}
