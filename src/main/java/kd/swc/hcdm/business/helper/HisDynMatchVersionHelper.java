/*
 * Finds, for a business key (boid) and a point in time, the stored version row whose bsed to bsled
 * range covers that time. Every batch entry point first builds its work list. It then loads all
 * version rows of the requested boids in one query through queryVersionDyns and groups them by
 * boid. matchWithSameBoidDyns then picks the first covering row for each date. Batch results are
 * written back into the given DateMatchVersionDynVo objects or map values rather than returned as
 * new objects.
 */
package kd.swc.hcdm.business.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.vo.DateMatchVersionDynVo;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public class HisDynMatchVersionHelper {

	/**
	 * 根据时点日期获得匹配的版本
	 * @param date
	 * @param boid
	 * @param entityCode
	 * @return
	 */
	public static DynamicObject matchVidDynByDate(Date date,Long boid, String entityCode){
		// The one-element list always gets its match set, and the match is null when no version
		// covers date.
		return matchVidByDate(date, boid, entityCode).getMatchedVersionDyn();
	}

	/**
	 * objID、生效日期，获取实体 版本
	 * 
	 * @param date       (yyyy-MM-dd 23:59:59已转换为公共逻辑，暂无需特殊处理)
	 * @param boid       域模型业务主键
	 * @param entityCode 实体名称
	 * @return 匹配结果
	 */
	public static DateMatchVersionDynVo matchVidByDate(Date date, Long boid, String entityCode) {
		DateMatchVersionDynVo matchVersionDynVo = new DateMatchVersionDynVo(boid, entityCode, date);
		doMatchVidByDate(Lists.newArrayList(matchVersionDynVo), entityCode);
		return matchVersionDynVo;
	}

    /**
     * 批量传入objId及日期 查找版本表记录
     * @param boidAndDateMapList  objId:Date map集合
     * @return objid对应的版本数据
     */
    public static List<DateMatchVersionDynVo> matchVidByDate(List<Map<Long, Date>> boidAndDateMapList, String entityCode) {
        // A null or empty input gives null, not an empty list.
        if(CollectionUtils.isEmpty(boidAndDateMapList)){
            return null;
        }
        List<DateMatchVersionDynVo> matchVersionDynVoList = Lists.newArrayListWithExpectedSize(boidAndDateMapList.size());
        // Every entry of every map becomes its own match object, so a boid listed with several
        // dates yields one result per entry, in the order the maps are iterated.
        boidAndDateMapList.forEach(map -> map.entrySet()
                .forEach(obj -> matchVersionDynVoList.add(new DateMatchVersionDynVo(obj.getKey(), entityCode, obj.getValue()))));
        doMatchVidByDate(matchVersionDynVoList, entityCode);
        return matchVersionDynVoList;
    }

	
	/**
	 * 批量传入objId及日期 查找版本表记录  并放到map
	 * @param boidAndDateMap map<objId,map<date,versionDyn>>
	 */
	public static void matchVidByDate(Map<Long, Map<Date, DynamicObject>> boidAndDateMap, String entityCode) {
		if(CollectionUtils.isEmpty(boidAndDateMap)){
			return;
		}
        // All boids are queried at once; each inner map value is then replaced in place with the
        // version covering its date key.
        Map<Long, List<DynamicObject>> boidAndDynMap = queryVersionDyns(entityCode, boidAndDateMap.keySet());
		if (CollectionUtils.isEmpty(boidAndDateMap)) {
			return;
		}

        for (Map.Entry<Long, Map<Date, DynamicObject>> boidAndDateEntry : boidAndDateMap.entrySet()) {
            Long boid = boidAndDateEntry.getKey();
            // A boid with no loaded versions gives null here, which matchWithSameBoidDyns turns
            // into a null match for each of its dates.
            List<DynamicObject> versionDyns = boidAndDynMap.get(boid);
            Map<Date, DynamicObject> bsedAndVersionDynMap = boidAndDateEntry.getValue();
            for (Map.Entry<Date, DynamicObject> bsedAndVersionDynEntry : bsedAndVersionDynMap.entrySet()) {
                bsedAndVersionDynEntry.setValue(matchWithSameBoidDyns(bsedAndVersionDynEntry.getKey(), versionDyns));
            }
        }
	}

    /**
     * 根据时点日期获得匹配的版本，结果写回各匹配对象
     *
     * @param matchVersionDynVoList 待匹配对象集合
     * @param entityCode 实体名称
     */
    public static void doMatchVidByDate(List<DateMatchVersionDynVo> matchVersionDynVoList, String entityCode) {
        if (CollectionUtils.isEmpty(matchVersionDynVoList)) {
            return;
        }

        // Duplicate boids collapse in the set, so each boid is queried once even when several
        // dates are matched for it.
        Set<Long> boids = matchVersionDynVoList.stream().map(obj -> obj.getBoid()).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> boidAndDynMap = queryVersionDyns(entityCode, boids);
        for (DateMatchVersionDynVo matchVersionDynVo : matchVersionDynVoList) {
            Date date = matchVersionDynVo.getDate();
            Long boid = matchVersionDynVo.getBoid();
            List<DynamicObject> dyns = boidAndDynMap.get(boid);
            // Each match object is written even when nothing matches, so a result from an earlier
            // call is replaced by null.
            matchVersionDynVo.setMatchedVersionDyn(matchWithSameBoidDyns(date, dyns));
        }
    }

    private static Map<Long, List<DynamicObject>> queryVersionDyns(String entityCode, Set<Long> boids) {
        Map<Long, List<DynamicObject>> boidAndDynMap = Maps.newHashMapWithExpectedSize(boids.size());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityCode);

        // Only enabled rows with datastatus 0, 1 or 2 whose iscurrentversion is not 1 are loaded,
        // so the row flagged as current version never takes part in matching.
        QFilter idFilter = new QFilter("boid", "in", boids);
        QFilter statusFilter = new QFilter("enable", "=", "1");
        statusFilter.and("datastatus", "in", Lists.newArrayList("0","1","2"));
        statusFilter.and("iscurrentversion", "!=", "1");

        DynamicObject[] dynArr = serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, statusFilter});
        if (null == dynArr) {
            return boidAndDynMap;
        }

        Arrays.stream(dynArr).forEach(obj -> {
            // Rows are grouped by boid in the order the query returns them, and that order is the
            // order matchWithSameBoidDyns scans.
            List<DynamicObject> scmDynList = boidAndDynMap.computeIfAbsent(obj.getLong("boid"), ob -> Lists.newArrayListWithExpectedSize(12));
            scmDynList.add(obj);
        });
        return boidAndDynMap;
    }

    /**
     * 获得同业务主键的版本对象中匹配的版本
     *
     * @param date 时点日期
     * @param sameBoidDyns 同业务主键的对象集合
     * @return 匹配的版本
     */
    public static DynamicObject matchWithSameBoidDyns(Date date, List<DynamicObject> sameBoidDyns) {
        if (sameBoidDyns == null || date == null) {
            return null;
        }
        // The first row in list order that covers the date wins, so overlapping ranges resolve to
        // whichever row the query returned first.
        for (DynamicObject vDyn : sameBoidDyns) {
            if (!vDyn.getBoolean("iscurrentversion") && isMatch(date, vDyn)) {
                return vDyn;
            }
        }
        return null;
    }

	/**
	 * 比较时点日期 是否覆盖数据 vid
	 * 
	 * @param date       (yyyy-MM-dd 23:59:59 已处理)
	 * @param dynVid     版本表vid
	 * @param entityCode 实体名称
	 * 
	 * @return true/false
	 */
	public static boolean isMatch(Date date, Long dynVid, String entityCode) {
		// A null or zero vid, or a null date, counts as no match without any query.
		if (dynVid == null || dynVid == 0 || date == null) {
			return false;
		}
		// Loads the single row by its primary key; if no row is found, the result is no match.
		DynamicObject vDyn = new HRBaseServiceHelper(entityCode).loadSingle(dynVid);
		if(vDyn==null) {
			return false;
		}
		return isMatch(date, vDyn);
	}
	
	
	/**
	 * 比较时点日期 是否覆盖数据 vid
	 * 
	 * @param date       (yyyy-MM-dd 23:59:59 已处理)
	 * @param vDyn
	 * 
	 * @return true/false
	 */
	public static boolean isMatch(Date date, DynamicObject vDyn) {
		if (vDyn == null || date == null) {
			return false;
		}
		
		Date bsed = vDyn.getDate("bsed");
		Date bsled = vDyn.getDate("bsled");
		// Whether the range ends are inclusive, and how a null bsed or bsled is treated, is
		// decided by SWCDateTimeUtils.isCover.
		if(SWCDateTimeUtils.isCover(date, bsed, bsled)) {
			return true;
		}
		
		return false;
	}

}
