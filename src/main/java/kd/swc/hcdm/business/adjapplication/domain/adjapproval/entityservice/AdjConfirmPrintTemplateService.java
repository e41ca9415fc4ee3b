/*
 * Finds the print template of a form for printing confirmation letters: the enabled print
 * template (bos_printtpl) bound to the form, the first by number where there are several, or null
 * when the form has none.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪确认获取打印模板服务类
 */
@HrDomainEntity
public class AdjConfirmPrintTemplateService {

    private static final String PRINT_TPL_ENTITY = "bos_printtpl";

    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(PRINT_TPL_ENTITY);

    /**
     * 获取表单的打印模板ID
     *
     * @param formId 表单标识
     * @return 打印模板ID
     */
    public String getTemplateId(String formId) {
        QFilter filter = new QFilter("formid", QCP.equals, formId);
        filter.and("enable", QCP.equals, "1");
        DynamicObject[] templates = serviceHelper.query("id,number", new QFilter[]{filter}, "number", 1);
        return templates.length == 0 ? null : String.valueOf(templates[0].getLong("id"));
    }
}
