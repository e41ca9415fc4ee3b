/*
 * Three separate helpers for salary standards. The version conversion maps contrast property
 * values from business object ids to the version ids in effect on a date: the dated form regroups
 * values by date and runs the single-date conversion once per date, and the single-date conversion
 * queries each history entity once, then rewrites every value through collectIds and toVersion.
 * queryContrastProps loads standards and reads only their contrast property entries through
 * EntityConverter. getMinMaxValueByInterval scans cells and compares them by a grade-major
 * position.
 */
package kd.swc.hcdm.business.salarystandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 对照属性数据工具：对照属性值转为生效版本，标准表的对照属性配置，人员范围区间内的最小最大值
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
        // The effective date is today without its time part.
        return convertToVersionOnDate(propCfgList, propValues, SWCDateTimeUtils.getTodayDateWithoutTime());
    }

    /**
     * 同 convertToVersion，但按每组属性值自己的日期取生效版本：key -> 日期 -> 配置id -> 值。
     */
    public static <K> Map<K, Map<Date, Map<Long, Object>>> convertToVersionWithDate(List<ContrastPropConfigEntity> propCfgList,
                                                                                   Map<K, Map<Date, Map<Long, Object>>> propValues) {
        // Regroups key to date to values into date to key to values. For example, A on D1 and D2
        // and B on D1 gives D1 {A, B} and D2 {A}, so only two conversions run.
        Map<Date, Map<K, Map<Long, Object>>> byDate = new HashMap<>(16);
        propValues.forEach((key, dateValues) -> dateValues.forEach((date, values) ->
                byDate.computeIfAbsent(date, d -> new HashMap<>(16)).put(key, values)));
        Map<K, Map<Date, Map<Long, Object>>> result = new HashMap<>(propValues.size());
        // Each key's map is created first, so result.get(key) below is never null; a key with no
        // dates ends with an empty map.
        propValues.keySet().forEach(key -> result.put(key, new HashMap<>(16)));
        byDate.forEach((date, values) -> convertToVersionOnDate(propCfgList, values, date)
                .forEach((key, converted) -> result.get(key).put(date, converted)));
        return result;
    }

    private static <K> Map<K, Map<Long, Object>> convertToVersionOnDate(List<ContrastPropConfigEntity> propCfgList,
                                                                         Map<K, Map<Long, Object>> propValues, Date today) {
        // One lookup per config id; a config listed twice is queried only once.
        Map<Long, Map<Long, Long>> cfgIdToBoIdVersionId = new HashMap<>(16);
        for (ContrastPropConfigEntity cfg : propCfgList) {
            String entityName = cfg.getObjectTypeIId();
            // A config with no entity name has no lookup, so its values pass through unchanged.
            if (entityName == null || cfgIdToBoIdVersionId.containsKey(cfg.getId())) {
                continue;
            }
            MainEntityType type = MetadataServiceHelper.getDataEntityType(entityName);
            // Only entities that have both boid and iscurrentversion are converted.
            if (type.getProperty("boid") == null || type.getProperty("iscurrentversion") == null) {
                continue;
            }
            // Ids are gathered across every key, so each entity is queried only once.
            Set<Long> boIds = new HashSet<>(16);
            for (Map<Long, Object> values : propValues.values()) {
                collectIds(values.get(cfg.getId()), boIds);
            }
            QFilter filter = new QFilter("boid", "in", boIds);
            // Matches rows with iscurrentversion "0" and datastatus 0, 1 or 2 whose bsed..bsled
            // span holds the date, both ends inclusive.
            filter.and(new QFilter("iscurrentversion", "=", "0"));
            filter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
            filter.and(new QFilter("bsed", "<=", today));
            filter.and(new QFilter("bsled", ">=", today));
            Map<Long, Long> boIdToVersionId = new HashMap<>(16);
            for (DynamicObject version : new SWCDataServiceHelper(entityName).query("id,boid", new QFilter[]{filter})) {
                // When several versions match one boid, the first one returned is kept.
                boIdToVersionId.putIfAbsent(version.getLong("boid"), version.getLong("id"));
            }
            cfgIdToBoIdVersionId.put(cfg.getId(), boIdToVersionId);
        }
        Map<K, Map<Long, Object>> result = new HashMap<>(propValues.size());
        for (Map.Entry<K, Map<Long, Object>> entry : propValues.entrySet()) {
            Map<Long, Object> converted = new HashMap<>(entry.getValue().size());
            for (Map.Entry<Long, Object> value : entry.getValue().entrySet()) {
                Map<Long, Long> boIdToVersionId = cfgIdToBoIdVersionId.get(value.getKey());
                // A boid with no version found stays as it was, inside toVersion.
                converted.put(value.getKey(), boIdToVersionId == null ? value.getValue() : toVersion(value.getValue(), boIdToVersionId));
            }
            result.put(entry.getKey(), converted);
        }
        return result;
    }

    /**
     * Walks nested collections; anything that is not a Number, such as null or text, is ignored.
     */
    private static void collectIds(Object value, Set<Long> ids) {
        if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                collectIds(id, ids);
            }
        } else if (value instanceof Number) {
            ids.add(((Number) value).longValue());
        }
    }

    /**
     * Keeps the shape of the value: any Collection comes back as a List, and an unmapped Number
     * keeps its own type. Example: [5, 7] with {5 -> 50} gives [50, 7].
     */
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

    /**
     * 标准表id -> 其对照属性配置（contrastps 分录顺序）；没有对照属性或不存在的标准表不在结果中。
     */
    public static Map<Long, List<ContrastPropConfigEntity>> queryContrastProps(Set<Long> stdIds) {
        Map<Long, List<ContrastPropConfigEntity>> result = new LinkedHashMap<>(16);
        // Null or empty input returns an empty map without a query.
        if (stdIds == null || stdIds.isEmpty()) {
            return result;
        }
        for (DynamicObject stdObj : new SWCDataServiceHelper("hcdm_salarystandard").loadDynamicObjectArray(stdIds.toArray())) {
            List<ContrastPropConfigEntity> configs = new ArrayList<>();
            // Only the contrastps entry is converted, besides the head and sequence map that every
            // conversion builds.
            for (ContrastPropEntity prop : EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "contrastps").getContrastPropEntities()) {
                configs.add(prop.getPropConfigEntity());
            }
            // A standard whose contrast rows carry no config is left out.
            if (!configs.isEmpty()) {
                result.put(stdObj.getLong("id"), configs);
            }
        }
        return result;
    }

    /**
     * 区间 begin..end（按薪等序号、再按薪档序号）内单元格的最小值与最大值：withAmount 取金额，否则取薪点数。
     * 薪等或薪档不在序号映射中的单元格、没有值的单元格不计；区间内没有值时为 (null, null)。
     */
    public static Pair<BigDecimal, BigDecimal> getMinMaxValueByInterval(GradeRankKey begin, GradeRankKey end,
                                                                       List<SalaryStdDataEntity> cells,
                                                                       Map<Long, Integer> gradeIdentityIndexMap,
                                                                       Map<Long, Integer> rankIdentityIndexMap,
                                                                       boolean withAmount) {
        // The ends use the keys' own grade and rank indexes, while cells are mapped through the
        // two index maps, so both must use the same numbering.
        long from = position(begin.getGradeEntity().getGradeIndex(), begin.getRankEntity().getRankIndex());
        long to = position(end.getGradeEntity().getGradeIndex(), end.getRankEntity().getRankIndex());
        BigDecimal min = null;
        BigDecimal max = null;
        for (SalaryStdDataEntity cell : cells) {
            Integer gradeIndex = gradeIdentityIndexMap.get(cell.getGradeIdentity());
            Integer rankIndex = rankIdentityIndexMap.get(cell.getRankIdentity());
            // With withAmount the cell's min value is used, otherwise its salary count.
            BigDecimal value = withAmount ? cell.getMin() : cell.getSalaryCount();
            if (gradeIndex == null || rankIndex == null || value == null) {
                continue;
            }
            long cellPosition = position(gradeIndex, rankIndex);
            if (cellPosition < from || cellPosition > to) {
                continue;
            }
            // compareTo treats 1.0 and 1.00 as equal; the first of equal values is kept.
            min = min == null || value.compareTo(min) < 0 ? value : min;
            max = max == null || value.compareTo(max) > 0 ? value : max;
        }
        return new Pair<>(min, max);
    }

    private static long position(int gradeIndex, int rankIndex) {
        // The long cast avoids int overflow, and the order is grade-major while rank indexes stay
        // between 0 and Integer.MAX_VALUE - 1. Example: grade 2, rank 3 gives 4294967297, which is
        // above grade 1, rank 5 at 2147483652, so the interval (1,5)..(2,3) takes grade 1 from
        // rank 5 onward and grade 2 up to rank 3.
        return (long) gradeIndex * Integer.MAX_VALUE + rankIndex;
    }
}
