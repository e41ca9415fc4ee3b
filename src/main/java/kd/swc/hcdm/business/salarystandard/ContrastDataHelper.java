package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 对照属性数据工具
 */
public class ContrastDataHelper {

    private ContrastDataHelper() {
    }

    /**
     * 把对照属性值由业务对象id（boid）转为当前生效的版本id。
     * 只转换取值实体为历史模型（有 boid 与 iscurrentversion）的属性；值为 id 或 id 的列表；
     * 今天没有生效版本的值保持原样。返回新的 key -> 配置id -> 值。
     */
    public static <K> Map<K, Map<Long, Object>> convertToVersion(List<ContrastPropConfigEntity> propCfgList,
                                                                  Map<K, Map<Long, Object>> propValues) {
        Map<Long, Map<Long, Long>> cfgIdToBoIdVersionId = new HashMap<>(16);
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        for (ContrastPropConfigEntity cfg : propCfgList) {
            String entityName = cfg.getObjectTypeIId();
            if (entityName == null || cfgIdToBoIdVersionId.containsKey(cfg.getId())) {
                continue;
            }
            MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
            if (type.getProperty("boid") == null || type.getProperty("iscurrentversion") == null) {
                continue;
            }
            Set<Long> boIds = new HashSet<>(16);
            for (Map<Long, Object> values : propValues.values()) {
                collectIds(values.get(cfg.getId()), boIds);
            }
            QFilter filter = new QFilter("boid", "in", boIds);
            filter.and(new QFilter("iscurrentversion", "=", "0"));
            filter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
            filter.and(new QFilter("bsed", "<=", today));
            filter.and(new QFilter("bsled", ">=", today));
            Map<Long, Long> boIdToVersionId = new HashMap<>(16);
            for (DynamicObject version : new SWCDataServiceHelper(entityName).query("id,boid", new QFilter[]{filter})) {
                boIdToVersionId.putIfAbsent(version.getLong("boid"), version.getLong("id"));
            }
            cfgIdToBoIdVersionId.put(cfg.getId(), boIdToVersionId);
        }
        Map<K, Map<Long, Object>> result = new HashMap<>(propValues.size());
        for (Map.Entry<K, Map<Long, Object>> entry : propValues.entrySet()) {
            Map<Long, Object> converted = new HashMap<>(entry.getValue().size());
            for (Map.Entry<Long, Object> value : entry.getValue().entrySet()) {
                Map<Long, Long> boIdToVersionId = cfgIdToBoIdVersionId.get(value.getKey());
                converted.put(value.getKey(), boIdToVersionId == null ? value.getValue() : toVersion(value.getValue(), boIdToVersionId));
            }
            result.put(entry.getKey(), converted);
        }
        return result;
    }

    private static void collectIds(Object value, Set<Long> ids) {
        if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                collectIds(id, ids);
            }
        } else if (value instanceof Number) {
            ids.add(((Number) value).longValue());
        }
    }

    private static Object toVersion(Object value, Map<Long, Long> boIdToVersionId) {
        if (value instanceof Collection) {
            List<Object> versions = new ArrayList<>(((Collection<?>) value).size());
            for (Object id : (Collection<?>) value) {
                versions.add(toVersion(id, boIdToVersionId));
            }
            return versions;
        }
        if (value instanceof Number) {
            Long versionId = boIdToVersionId.get(((Number) value).longValue());
            return versionId == null ? value : versionId;
        }
        return value;
    }
}
