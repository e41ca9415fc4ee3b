/*
 * Stand-in for the HR base's licence helper: the modal notice form a licence message is shown in
 * (form hbp_certnotice, with the notice type, title and message as its custom parameters).
 */
package kd.hr.hbp.bussiness.cert;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public final class HRCertCommonHelper {
    public static final String NOTICE_FORM = "hbp_certnotice";

    private HRCertCommonHelper() {
    }

    public static FormShowParameter getFormShowParameter(String noticeType, String title, String message) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(NOTICE_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("noticetype", noticeType);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("message", message);
        return parameter;
    }
}
