/*
 * Stand-in for calls to other applications' micro services. It answers the calls the project makes
 * from the stand-in's rows of those applications:
 *   hrpi IHRPIPersonService getUserIdByPersonInfo({"person": ids}) -> {success, data: {person: {user: id}}} (hrpi_person.user)
 *   hrpi IHRPIPersonService getPrimaryEmpposorgrel(personId) -> the person's current primary hrpi_empposorgrel as
 *       {id, person_id, depemp_id} (empty when there is none)
 *   haos IHAOSBatchAdminOrgInfoQueryService adminOrgInfoQuery(orgIds, date) -> {"orgId": {id, number, name,
 *       departmenttype, industrytype, city}} from the haos_adminorghr version in force on that date
 *   hbss IHBSSService: the stand-in service kd.hr.hbss.mservice.HBSSService
 *   hbss IHBSSSafeUrlService (through invokeBizService): the stand-in kd.hr.hbss.mservice.HBSSSafeUrlService
 *   hspp IHSPPService (through invokeSWCService): the stand-in kd.swc.hspp.mservice.HSPPService
 *   hrcs IHRCSStrategyService: the stand-in kd.hr.hrcs.mservice.HRCSStrategyService
 * Any other call fails.
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Services;
import kd.bos.stub.Store;
import kd.hr.hbss.mservice.HBSSSafeUrlService;
import kd.hr.hbss.mservice.HBSSService;
import kd.hr.hrcs.mservice.HRCSStrategyService;
import kd.swc.hspp.mservice.HSPPService;

public class SWCMServiceUtils {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hbss/IHBSSService", new HBSSService());
        SERVICES.put("hbss/IHBSSSafeUrlService", new HBSSSafeUrlService());
        SERVICES.put("hspp/IHSPPService", new HSPPService());
        SERVICES.put("hrcs/IHRCSStrategyService", new HRCSStrategyService());
    }

    private SWCMServiceUtils() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        String call = appId + "." + serviceName + "." + methodName;
        switch (call) {
            case "hrpi.IHRPIPersonService.getUserIdByPersonInfo":
                return userIdByPerson((Map<?, ?>) params[0]);
            case "hrpi.IHRPIPersonService.getPrimaryEmpposorgrel":
                return primaryEmpposorgrel(((Number) params[0]).longValue());
            case "haos.IHAOSBatchAdminOrgInfoQueryService.adminOrgInfoQuery":
                return adminOrgInfo((Collection<?>) params[0], (Date) params[1]);
            default:
                return Services.call(SERVICES.get(appId + "/" + serviceName), appId + "/" + serviceName, methodName, params);
        }
    }

    /** A service of another application of the cloud; the cloud does not choose anything here. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] params) {
        return Services.call(SERVICES.get(appId + "/" + serviceName), appId + "/" + serviceName, methodName, params);
    }

    /** A service of another payroll application. */
    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object[] params) {
        return Services.call(SERVICES.get(appId + "/" + serviceName), appId + "/" + serviceName, methodName, params);
    }

    private static Map<String, Object> userIdByPerson(Map<?, ?> idMap) {
        Map<Long, Map<String, Long>> data = new HashMap<>(16);
        for (DynamicObject person : Store.query("hrpi_person", new QFilter[]{new QFilter("id", "in", idMap.get("person"))}, null, -1)) {
            Map<String, Long> user = new HashMap<>(2);
            user.put("user", person.getLong("user"));
            data.put(person.getLong("id"), user);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> primaryEmpposorgrel(long personId) {
        QFilter filter = new QFilter("person.id", "=", personId);
        filter.and(new QFilter("isprimary", "=", "1"));
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        filter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
        Map<String, Object> result = new HashMap<>(4);
        for (DynamicObject rel : Store.query("hrpi_empposorgrel", new QFilter[]{filter}, null, 1)) {
            result.put("id", rel.getLong("id"));
            result.put("person_id", rel.getLong("person.id"));
            result.put("depemp_id", rel.getLong("depemp.id"));
        }
        return result;
    }

    private static Map<String, Map<String, Object>> adminOrgInfo(Collection<?> orgIds, Date date) {
        QFilter filter = new QFilter("boid", "in", orgIds);
        filter.and(new QFilter("iscurrentversion", "=", "0"));
        filter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
        Map<String, Map<String, Object>> result = new HashMap<>(16);
        for (DynamicObject org : Store.query("haos_adminorghr", new QFilter[]{filter}, null, -1)) {
            if (SWCDateTimeUtils.isCover(date, org.getDate("bsed"), org.getDate("bsled"))) {
                Map<String, Object> info = new HashMap<>(8);
                info.put("id", org.getLong("boid"));
                info.put("number", org.getString("number"));
                info.put("name", org.getString("name"));
                info.put("departmenttype", org.getLong("departmenttype.id"));
                info.put("industrytype", org.getLong("industrytype.id"));
                info.put("city", org.getLong("city.id"));
                result.put(String.valueOf(org.getLong("boid")), info);
            }
        }
        return result;
    }
}
