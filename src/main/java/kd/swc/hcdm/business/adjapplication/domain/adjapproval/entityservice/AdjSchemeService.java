/*
 * Reads the adjustment schemes (hcdm_adjapprovescm) and the adjustment field configuration: the
 * configurations (hcdm_adjfieldcfg, enabled, of one attribution type, created by an organisation)
 * with their entry of detail fields, and the detail fields (hcdm_adjdetailfield) of one
 * attribution type.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪方案服务类
 */
@HrDomainEntity
public class AdjSchemeService {

    private static final String ADJ_SCHEME_ENTITY = "hcdm_adjapprovescm";

    private static final String ADJ_FIELD_CFG_ENTITY = "hcdm_adjfieldcfg";

    private static final String ADJ_DETAIL_FIELD_ENTITY = "hcdm_adjdetailfield";

    public DynamicObject[] queryAdjSchemaByIds(String selectProperties, Collection<Long> schemaIds) {
        return new SWCDataServiceHelper(ADJ_SCHEME_ENTITY).query(selectProperties,
                new QFilter[]{new QFilter("id", QCP.in, schemaIds)});
    }

    /**
     * 创建组织可用的、启用的调薪字段配置，按编码排序
     */
    public DynamicObject[] getAdjFieldCfgWithPerm(Long createOrgId, String attributionType) {
        QFilter filter = new QFilter("createorg", QCP.equals, createOrgId);
        filter.and("attributiontype", QCP.equals, attributionType);
        filter.and("enable", QCP.equals, "1");
        return new SWCDataServiceHelper(ADJ_FIELD_CFG_ENTITY).loadDynamicObjectArray(new QFilter[]{filter}, "number");
    }

    public DynamicObject getAdjFieldCfgById(Long pkId) {
        return new SWCDataServiceHelper(ADJ_FIELD_CFG_ENTITY).loadSingle(pkId);
    }

    public DynamicObject[] queryAdjDetailField(String attributionType) {
        return new SWCDataServiceHelper(ADJ_DETAIL_FIELD_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("attributiontype", QCP.equals, attributionType)}, "number");
    }
}
