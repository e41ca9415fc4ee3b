/*
 * Shared static helpers for sync-record push services: they turn loose arguments into typed lists,
 * find base-data values that do not exist, load sync records of active events, and group details
 * that have not been pushed. Subclasses call adapterParams first to learn whether the values are
 * text or Long, then pass the list to notExistBaseData and build their filters for querySynRecord.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SalaryAdjSyncPushFilterServiceImpl extends SalaryAdjSyncPushSyncRecordServiceImpl {

    public SalaryAdjSyncPushFilterServiceImpl(DynamicObject[] syncRecords) {
        super(syncRecords);
    }

    public SalaryAdjSyncPushFilterServiceImpl(QFilter filter) {
        super(querySynRecord(filter));
    }

    /**
     * 查找不存在的基础资料
     *
     * @param entityType 实体类型
     * @param prop       属性
     * @param params     参数
     * @return 不存在的基础资料
     */
    public static Set<Object> notExistBaseData(String entityType, String prop, Collection<Object> params) {
        // The result starts as an ordered, de-duplicated copy of every value, so blank strings
        // removed from params below are still reported as not existing.
        Set<Object> result = Sets.newLinkedHashSet(params);
        Iterator<Object> iterator = params.iterator();
        // Blank strings are dropped from the caller's own collection; the scan stops at the first
        // non-String value, so a Long list is left as it is.
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (!(next instanceof String)) {
                break;
            }
            if (StringUtils.isEmpty(((String) next).trim())) {
                iterator.remove();
            }
        }
        // If only blanks were given, they are all returned without a query.
        if (CollectionUtils.isEmpty(params)) {
            return result;
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityType);
        QFilter filter = new QFilter(prop, "in", params);
        DynamicObject[] array = serviceHelper.queryOriginalArray(prop, new QFilter[]{filter});
        // Every value found in the entity is removed from the result; for example params ["A", "
        // ", "B"] with only A stored leaves params as [A, B] and returns [" ", B].
        if (!ArrayUtils.isEmpty(array)) {
            for (DynamicObject object : array) {
                result.remove(object.get(prop));
            }
        }
        return result;
    }

    /**
     * 将参数转为集合
     *
     * @param params 处理String、Long、Collection 和 数组，其他类型直接加入
     * @return 参数中类型, 且不为空; 为空返回null
     */
    protected static Class<?> adapterParams(Object params, List<Object> result) {
        // Returns the single class of the values and appends the non-null ones to result; null, an
        // empty collection or array, or all-null elements return null.
        if (params == null) {
            return null;
        }
        if (params instanceof String) {
            result.add(params);
            return String.class;
        } else if (params instanceof Long) {
            result.add(params);
            return Long.class;
        } else if (params instanceof Collection) {
            Collection<?> col = (Collection<?>) params;
            if (col.isEmpty()) {
                return null;
            }
            Class<?> res = null;
            for (Object obj : col) {
                if (obj == null) {
                    continue;
                }
                if (res == null) {
                    res = obj.getClass();
                } else if (res != obj.getClass()) {
                    return null;
                }
                result.add(obj);
            }
            return res;
        } else if (params.getClass().isArray()) {
            int length = Array.getLength(params);
            if (length == 0) {
                return null;
            }
            Class<?> res = null;
            Object obj;
            for (int index = 0; index < length; index++) {
                obj = Array.get(params, index);
                if (obj == null) {
                    continue;
                }
                if (res == null) {
                    res = obj.getClass();
                } else if (res != obj.getClass()) {
                    return null;
                }
                result.add(obj);
            }
            return res;
        } else {
            // Any other object is added as one value and its own class is returned, which callers
            // that check only for String or Long reject.
            result.add(params);
            return params.getClass();
        }
    }

    /**
     * 查询薪酬异动推送数据
     *
     * @param filter 过滤条件
     * @return 薪酬异动推送数据
     */
    protected static DynamicObject[] querySynRecord(QFilter filter) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        QFilter eventStatusFilter = new QFilter("salaryadjevent.eventstatus", "=", "1");
        // Only records whose event has eventstatus 1 are returned, oldest createtime first.
        return serviceHelper.query("id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime,needrepush,syntimes", new QFilter[]{filter, eventStatusFilter}, "createtime asc");
    }

    /**
     * 根据 recordId 分组查询明细
     *
     * @param filter 过滤条件
     * @return struct Map<recordId, Map<synType, Map<detailId, employeeId>>>
     */
    public static Map<Long, Map<String, Map<Long, Long>>> queryRecordIdFromDetail(QFilter filter) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        // 排除已推送明细
        filter.and("status", "in", new String[]{"1", "9"});
        DynamicObject[] array = serviceHelper.queryOriginalArray("id,employee.id,adjsalsyn,syntype", new QFilter[]{filter});
        Map<Long, Map<String, Map<Long, Long>>> recordToTypeToDetailToEmpIds = Maps.newHashMapWithExpectedSize(array.length);
        if (!ArrayUtils.isEmpty(array)) {
            for (DynamicObject object : array) {
                // Rows are grouped by sync record, then by sync type, mapping each detail id to
                // its employee id; for example two rows of record 10 with type T give {10: {T:
                // {d1: e1, d2: e2}}}.
                Map<String, Map<Long, Long>> typeTodetailToEmpIds = recordToTypeToDetailToEmpIds.computeIfAbsent(object.getLong("adjsalsyn"), ob -> Maps.newHashMapWithExpectedSize(4));
                Map<Long, Long> detailIdToEmpIds = typeTodetailToEmpIds.computeIfAbsent(object.getString("syntype"), ob -> Maps.newHashMapWithExpectedSize(16));
                detailIdToEmpIds.put(object.getLong("id"), object.getLong("employee.id"));
            }
        }
        return recordToTypeToDetailToEmpIds;
    }
}
