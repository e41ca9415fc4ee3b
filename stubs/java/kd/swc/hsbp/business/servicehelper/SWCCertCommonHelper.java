/*
 * Stand-in for the payroll base's licence point checks. A licence stand-in always refuses: it
 * answers as a tenant that holds no licence of any application. Every check is forbidden, with the
 * shapes the callers read:
 *   verifyCertForApply -> {result: false, datas: every person index id given, msg: {message, infoType}}
 *   verifyCert         -> {isforbidden: true, isunallocatedlicense: false, datas: the ids given, msg: {message, infoType}}
 *   verifyCertCount    -> {infoType: forbidden, message}
 * updateCert takes no points (there are none) and releaseCert has none to give back; both only keep
 * the request, which a run can read with requests().
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

public final class SWCCertCommonHelper {
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());

    private SWCCertCommonHelper() {
    }

    private static String message(String appId, String formId) {
        return "当前租户没有应用 " + appId + " 的许可，不能使用 " + formId + "。";
    }

    private static Map<String, String> msg(String appId, String formId) {
        Map<String, String> msg = new HashMap<>(4);
        msg.put("message", message(appId, formId));
        msg.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        return msg;
    }

    public static Map<String, Object> verifyCertForApply(String appId, String formId, List<Long> personIndexIds) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("result", Boolean.FALSE);
        result.put("datas", new ArrayList<>(personIndexIds));
        result.put("msg", msg(appId, formId));
        return result;
    }

    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> personIndexIds) {
        Map<String, Object> result = new HashMap<>(8);
        result.put("isforbidden", Boolean.TRUE);
        result.put("isunallocatedlicense", Boolean.FALSE);
        result.put("datas", new ArrayList<>(personIndexIds));
        result.put("msg", msg(appId, formId));
        return result;
    }

    public static Map<String, String> verifyCertCount(String appId, String formId) {
        return msg(appId, formId);
    }

    /** Shows the licence error on the view. */
    public static void showWarningOrErrorTip(String appId, String formId, IFormView view) {
        view.showErrorNotification(message(appId, formId));
    }

    public static void updateCert(String appId, String formId, List<Long> personIndexIds) {
        REQUESTS.add("update " + appId + " " + formId + " " + personIndexIds);
    }

    public static void releaseCert(String appId, String formId, List<Long> personIndexIds) {
        REQUESTS.add("release " + appId + " " + formId + " " + personIndexIds);
    }

    /** Stand-in: the update and release requests received, in order. */
    public static List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }
}
