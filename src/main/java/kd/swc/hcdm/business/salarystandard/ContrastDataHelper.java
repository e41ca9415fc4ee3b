package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

    /**
     * 查询标准表版本的对照属性配置（分录 contrastps 的 propconfig），key 为标准表版本id，按分录顺序
     */
    public static Map<Long, List<ContrastPropConfigEntity>> queryContrastProps(Set<Long> stdTableIds) {
        Map<Long, List<ContrastPropConfigEntity>> result = new HashMap<>(stdTableIds.size());
        if (stdTableIds.isEmpty()) {
            return result;
        }
        DynamicObject[] stdTables = new SWCDataServiceHelper("hcdm_salarystandard").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", stdTableIds)});
        for (DynamicObject stdTable : stdTables) {
            DynamicObjectCollection contrastProps = stdTable.getDynamicObjectCollection("contrastps");
            List<ContrastPropConfigEntity> configs = new ArrayList<>(contrastProps.size());
            for (DynamicObject contrastProp : contrastProps) {
                DynamicObject propConfig = contrastProp.getDynamicObject("propconfig");
                if (propConfig == null) {
                    continue;
                }
                ContrastPropConfigEntity config = new ContrastPropConfigEntity();
                config.setId(propConfig.getLong("id"));
                config.setObjectTypeIId(propConfig.getString("objecttype"));
                configs.add(config);
            }
            result.put(stdTable.getLong("id"), configs);
        }
        return result;
    }

    /**
     * 把按日期取得的对照属性值由业务对象id（boid）转为该日期生效的版本id：key -> 日期 -> 配置id -> 值。
     * 只转换取值实体为历史模型的属性；该日期没有生效版本的值保持原样。返回新的映射。
     */
    public static <K> Map<K, Map<Date, Map<Long, Object>>> convertToVersionWithDate(
            List<ContrastPropConfigEntity> propCfgList, Map<K, Map<Date, Map<Long, Object>>> propValues) {
        Map<Long, List<DynamicObject>> cfgIdToVersions = new HashMap<>(16);
        for (ContrastPropConfigEntity cfg : propCfgList) {
            String entityName = cfg.getObjectTypeIId();
            if (entityName == null || cfgIdToVersions.containsKey(cfg.getId())) {
                continue;
            }
            MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
            if (type.getProperty("boid") == null || type.getProperty("iscurrentversion") == null) {
                continue;
            }
            Set<Long> boIds = new HashSet<>(16);
            for (Map<Date, Map<Long, Object>> dateValues : propValues.values()) {
                for (Map<Long, Object> values : dateValues.values()) {
                    collectIds(values.get(cfg.getId()), boIds);
                }
            }
            QFilter filter = new QFilter("boid", "in", boIds);
            filter.and(new QFilter("iscurrentversion", "=", "0"));
            filter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
            DynamicObject[] versions = new SWCDataServiceHelper(entityName).query("id,boid,bsed,bsled", new QFilter[]{filter});
            cfgIdToVersions.put(cfg.getId(), Arrays.asList(versions));
        }
        Map<K, Map<Date, Map<Long, Object>>> result = new HashMap<>(propValues.size());
        for (Map.Entry<K, Map<Date, Map<Long, Object>>> entry : propValues.entrySet()) {
            Map<Date, Map<Long, Object>> dateResult = new HashMap<>(entry.getValue().size());
            for (Map.Entry<Date, Map<Long, Object>> dateEntry : entry.getValue().entrySet()) {
                Date date = dateEntry.getKey();
                Map<Long, Object> converted = new HashMap<>(dateEntry.getValue().size());
                for (Map.Entry<Long, Object> value : dateEntry.getValue().entrySet()) {
                    List<DynamicObject> versions = cfgIdToVersions.get(value.getKey());
                    converted.put(value.getKey(), versions == null ? value.getValue()
                            : toVersion(value.getValue(), versionsAt(versions, date)));
                }
                dateResult.put(date, converted);
            }
            result.put(entry.getKey(), dateResult);
        }
        return result;
    }

    /**
     * boid -> 在日期生效（bsed <= 日期 <= bsled，bsled 为空时不限）的版本id
     */
    private static Map<Long, Long> versionsAt(List<DynamicObject> versions, Date date) {
        Map<Long, Long> boIdToVersionId = new HashMap<>(versions.size());
        for (DynamicObject version : versions) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            if (date != null && (bsed == null || !bsed.after(date)) && (bsled == null || !bsled.before(date))) {
                boIdToVersionId.putIfAbsent(version.getLong("boid"), version.getLong("id"));
            }
        }
        return boIdToVersionId;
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
