/*
 * Builds a salary-adjustment sync push service scoped to one kind of person key: natural person
 * ids, enterprise person ids, organisation person ids, or employee numbers. newInstance checks the
 * supplied key values against the matching hrpi entity and collects those with no row. It then
 * filters sync details by the same property to find the affected sync records, and hands both the
 * records and the record-to-detail map to the new instance. subValidate later turns the collected
 * missing values into a localized warning, so it depends on newInstance having set notExistRecord
 * and detailProp.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

/**
 * 按自然人、企业人、组织人、工号同步逻辑实现
 *
 */
public class SalaryAdjSyncPushPersonServiceImpl extends SalaryAdjSyncPushFilterServiceImpl {

    private static final Log logger = LogFactory.getLog(SalaryAdjSyncPushPersonServiceImpl.class);

    /**
     * Key values that were passed in but have no matching base-data row; only newInstance fills
     * it, and subValidate reads it.
     */
    private Collection<Object> notExistRecord;

    /**
     * Detail property this instance was built for, one of the PROP_ constants; it chooses the
     * warning text in subValidate.
     */
    private String detailProp;

    public SalaryAdjSyncPushPersonServiceImpl(DynamicObject[] syncRecord) {
        super(syncRecord);
    }

    /**
     * Accepted detailProp values, each a property path on the sync detail; getEntityType and
     * getEntityProp map each one to the base-data entity and field to check against.
     */
    public static final String PROP_PERSON = "person.id";
    public static final String PROP_EMPLOYEE = "employee.id";
    public static final String PROP_DEPEMP = "depemp.id";
    public static final String PROP_EMPNUM = "employee.empnumber";


    /**
     * 按人为单位同步参数校验，记录未命中的人员等基础数据，校验时给出提醒
     * @param bathNumbers 人员参数
     * @param detailProp 同步明细字段
     * @return SalaryAdjSyncPushFilterServiceImpl
     */
    public static SalaryAdjSyncPushService newInstance(Object bathNumbers, String detailProp) {
        List<Object> params = Lists.newLinkedList();
        // Fills params from bathNumbers and reports the element class, which decides below whether
        // the call is supported.
        Class<?> paramClazz = adapterParams(bathNumbers, params);
        String entityType = getEntityType(detailProp);
        String entityProp = getEntityProp(detailProp);
        // An unrecognized detailProp maps to empty strings in both helpers, so null is returned
        // before any query; a null detailProp would instead throw NullPointerException in the
        // helpers' switch.
        if (StringUtils.isEmpty(entityType) || StringUtils.isEmpty(entityProp)) {
            return null;
        }
        // 仅支持字符串或长整型参数
        if (paramClazz == String.class || paramClazz == Long.class) {
            // 查出不存在的基础数据
            Set<Object> notExistRecord = notExistBaseData(entityType, entityProp, params);
            QFilter detailFilter;
            // One value uses an equality filter and more than one an in filter; for example [1001]
            // gives detailProp = 1001, while [1001, 1002] gives detailProp in (1001, 1002).
            if (params.size() == 1) {
                detailFilter = new QFilter(detailProp, "=", params.get(0));
            } else {
                detailFilter = new QFilter(detailProp, "in", params);
            }
            // Keyed by sync record id; the key set alone decides which sync records the service
            // will push.
            Map<Long, Map<String, Map<Long, Long>>> recordToTypeToDetailToEmpIds = queryRecordIdFromDetail(detailFilter);
            logger.info("SalaryAdjSyncPushPersonServiceImpl recordToTypeToDetailToEmpIds:{}", recordToTypeToDetailToEmpIds);
            SalaryAdjSyncPushPersonServiceImpl service = new SalaryAdjSyncPushPersonServiceImpl(
                    querySynRecord(new QFilter("id", "in", recordToTypeToDetailToEmpIds.keySet())));
            service.notExistRecord = notExistRecord;
            service.detailProp = detailProp;
            service.setRecordToTypeToDetailToEmpIds(recordToTypeToDetailToEmpIds);
            return service;
        }
        // Parameters of any other element class yield no service.
        return null;
    }

    @Override
    protected String subValidate() {
        // No missing values means validation passes, which is signalled by null.
        if (CollectionUtils.isEmpty(notExistRecord)) {
            return null;
        }
        // Missing values are joined with commas into the message, so missing ids 7 and 9 give
        // "7,9"; each case only changes which kind of person the text names.
        switch (detailProp) {
            case PROP_PERSON :
                return ResManager.loadKDString("参数中自然人“{0}”无效，请核对。", "SalaryAdjSyncPushPersonServiceImpl_0",
                        "swc-hcdm-business", StringUtils.join(notExistRecord.toArray(new Object[0]), ","));
            case PROP_EMPLOYEE :
                return ResManager.loadKDString("参数中企业人“{0}”无效，请核对。", "SalaryAdjSyncPushPersonServiceImpl_1",
                        "swc-hcdm-business", StringUtils.join(notExistRecord.toArray(new Object[0]), ","));
            case PROP_DEPEMP :
                return ResManager.loadKDString("参数中组织人“{0}”无效，请核对。", "SalaryAdjSyncPushPersonServiceImpl_2",
                        "swc-hcdm-business", StringUtils.join(notExistRecord.toArray(new Object[0]), ","));
            case PROP_EMPNUM :
                return ResManager.loadKDString("参数中工号“{0}”无效，请核对。", "SalaryAdjSyncPushPersonServiceImpl_3",
                        "swc-hcdm-business", StringUtils.join(notExistRecord.toArray(new Object[0]), ","));
            default:return ResManager.loadKDString("参数中“{0}”无效，请核对。","SalaryAdjSyncPushPersonServiceImpl_4",
                    "swc-hcdm-business", StringUtils.join(notExistRecord.toArray(new Object[0]), ","));
        }
    }

    /**
     * 获取实体的关联字段属性
     * @param detailProp 子单据字段
     * @return 实体的关联字段属性名
     */
    private static String getEntityProp(String detailProp) {
        // The three id-based keys are matched on the entity's id, while employee numbers are
        // matched on the empnumber field.
        switch (detailProp) {
            case PROP_PERSON:
            case PROP_EMPLOYEE:
            case PROP_DEPEMP:
                return "id";
            case PROP_EMPNUM:
                return "empnumber";
            default:
                return "";
        }
    }

    /**
     * 获取实体的类型
     * @param detailProp 子单据字段
     * @return 实体的类型
     */
    private static String getEntityType(String detailProp) {
        // PROP_EMPNUM shares hrpi_employee with PROP_EMPLOYEE; only the field matched by
        // getEntityProp differs.
        switch (detailProp) {
            case PROP_PERSON:
                return "hrpi_person";
            case PROP_EMPLOYEE:
            case PROP_EMPNUM:
                return "hrpi_employee";
            case PROP_DEPEMP:
                return "hrpi_depemp";
            default:
                return "";
        }
    }

}
