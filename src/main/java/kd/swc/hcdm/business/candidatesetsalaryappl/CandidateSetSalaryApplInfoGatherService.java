/*
 * Gathers, per candidate, what a salary setting application made from an onboarding bill needs:
 * the candidate's onboarding bill (hom_onbrdinfo), highest-degree education (hcf_caneduexp), main
 * qualification (hcf_canocpqual), and the department type and industry type of the bill's admin
 * organisation and company (current versions of haos_adminorgdepartment and
 * haos_adminorgcompany). Only candidates with an onboarding bill get an entry. The maps copy
 * fields onto the application's person row: offer head -> person, offer entry -> salary record,
 * qualification -> person, education -> person.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 候选人定薪申请信息收集
 */
public final class CandidateSetSalaryApplInfoGatherService {

    /**
     * 候选人薪酬台账 -> 定薪人员
     */
    public static final Map<String, String> CANDIDATE_SET_SALARY_PERSON_MAP;

    /**
     * 候选人薪酬台账分录 -> 定薪记录
     */
    public static final Map<String, String> CANDIDATE_SET_SALARY_MAP;

    /**
     * 候选人从业资格 -> 定薪人员
     */
    public static final Map<String, String> CANOCPQUAL_MAP;

    /**
     * 候选人教育经历 -> 定薪人员
     */
    public static final Map<String, String> CANEDUEXP_MAP;

    static {
        // Keys are fields of the candidate's offer head and values the person fields they fill, so
        // "stdscm" is written to "stdscmvid"; linked maps keep the listed order for anyone
        // iterating.
        Map<String, String> person = new LinkedHashMap<>(4);
        person.put("salarystructure", "salarystructure");
        person.put("stdscm", "stdscmvid");
        // Wrapped unmodifiable because the static maps are shared by every caller.
        CANDIDATE_SET_SALARY_PERSON_MAP = Collections.unmodifiableMap(person);
        // Offer entry field to salary record field; "currencyent" fills "currency" and
        // "confirmedamount" fills "amount".
        Map<String, String> record = new LinkedHashMap<>(8);
        record.put("standarditem", "standarditem");
        record.put("currencyent", "currency");
        record.put("frequency", "frequency");
        record.put("confirmedamount", "amount");
        CANDIDATE_SET_SALARY_MAP = Collections.unmodifiableMap(record);
        // One-entry maps, immutable like the others.
        CANOCPQUAL_MAP = Collections.singletonMap("qualification", "ocpqual");
        CANEDUEXP_MAP = Collections.singletonMap("education", "education");
    }

    /**
     * Static members only, so no instances are made.
     */
    private CandidateSetSalaryApplInfoGatherService() {
    }

    /**
     * 收集候选人的入职单及相关信息
     *
     * @param candidateIds 候选人id
     * @return key：候选人id，value：实体编码 -> 数据
     */
    public static Map<Long, Map<String, DynamicObject>> gatherOnBrdBillInfo(Set<Long> candidateIds) {
        // Sized for the candidate count; an empty set returns the empty map with no query, and a
        // null set throws here.
        Map<Long, Map<String, DynamicObject>> result = new HashMap<>(candidateIds.size());
        if (candidateIds.isEmpty()) {
            return result;
        }
        // Bills come by id ascending and put overwrites, so a candidate with bills 5 and 9 keeps
        // bill 9.
        DynamicObject[] bills = new HRBaseServiceHelper("hom_onbrdinfo").loadDynamicObjectArray(
                new QFilter[]{new QFilter("candidate", "in", candidateIds)}, "id asc");
        for (DynamicObject bill : bills) {
            Map<String, DynamicObject> entities = result.computeIfAbsent(bill.getLong("candidate.id"),
                    key -> new HashMap<>(8));
            entities.put("hom_onbrdinfo", bill);
        }
        // Must follow the bill loop: the lookups query only result's keys, so only candidates with
        // a bill get education or qualification rows.
        putByCandidate(result, "hcf_caneduexp", new QFilter("ishighestdegree", "=", true));
        putByCandidate(result, "hcf_canocpqual", new QFilter("ismajor", "=", true));

        // Types are keyed by the boid of the bill's admin organisation and company.
        Map<Long, DynamicObject> departmentTypes = typeOfAdminOrg(result, "aadminorg", "haos_adminorgdepartment",
                "departmenttype");
        Map<Long, DynamicObject> industryTypes = typeOfAdminOrg(result, "acompany", "haos_adminorgcompany",
                "industrytype");
        // Each entry was made in the bill loop, so bill is never null; an organisation with no
        // type puts null under the key.
        for (Map<String, DynamicObject> entities : result.values()) {
            DynamicObject bill = entities.get("hom_onbrdinfo");
            entities.put("haos_departmenttype", departmentTypes.get(bill.getLong("aadminorg.boid")));
            entities.put("hbss_industrytype", industryTypes.get(bill.getLong("acompany.boid")));
        }
        return result;
    }

    /**
     * Rows come by id ascending and putIfAbsent keeps the first, so the smallest id wins; get
     * finds an entry because the query asks only for result's candidates.
     */
    private static void putByCandidate(Map<Long, Map<String, DynamicObject>> result, String entity, QFilter filter) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter("candidate", "in", result.keySet()), filter}, "id asc");
        for (DynamicObject row : rows) {
            result.get(row.getLong("candidate.id")).putIfAbsent(entity, row);
        }
    }

    /**
     * 行政组织boid -> 当前版本上的分类（部门类型/行业类型）
     */
    private static Map<Long, DynamicObject> typeOfAdminOrg(Map<Long, Map<String, DynamicObject>> result,
                                                           String billField, String entity, String typeField) {
        // A boid of 0 marks a bill with no such organisation and is dropped; an empty set skips
        // the query.
        Set<Long> adminOrgIds = result.values().stream().map(map -> map.get("hom_onbrdinfo").getLong(billField + ".boid"))
                .filter(id -> id != 0L).collect(Collectors.toSet());
        if (adminOrgIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // Only current versions are loaded; several rows with one boid leave the first one read.
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[]{
                new QFilter("adminorg.boid", "in", adminOrgIds), new QFilter("iscurrentversion", "=", true)});
        Map<Long, DynamicObject> types = new HashMap<>(rows.length);
        // Rows without a type are skipped, so a missing key means no type.
        Arrays.stream(rows).filter(row -> row.getDynamicObject(typeField) != null)
                .forEach(row -> types.putIfAbsent(row.getLong("adminorg.boid"), row.getDynamicObject(typeField)));
        return types;
    }
}
