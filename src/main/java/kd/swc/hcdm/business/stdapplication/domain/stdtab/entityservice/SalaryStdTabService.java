/*
 * Loads hcdm_salarystandard records in three forms: as whole objects, as objects whose type has
 * chosen entry collections stripped before loading, or as lighter version rows filtered by
 * business ID or version ID. Whole-object loads return maps keyed by id, and version queries
 * return arrays sorted by bsed ascending. Item entries are delegated to SalaryStdItemHelper, and
 * the other queries share one helper bound to the entity number.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 薪酬标准实体服务
 */
@HrDomainEntity
public class SalaryStdTabService {

    private final static Log logger = LogFactory.getLog(SalaryStdTabService.class);
    private final static String ENTITY_NUMBER = "hcdm_salarystandard";
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * 查询薪酬标准整体Map
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet) {
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(stdIdSet.toArray());
        // If the load returns the same id twice, the merge function keeps the later object.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(i -> i.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 查询薪酬标准整体Map,忽略指定分录
     *
     * @param stdIdSet
     * @param ignoreEntryName
     * @return
     */
    public Map<Long, DynamicObject> queryStdObjWithIgnore(Set<Long> stdIdSet, String... ignoreEntryName) {
        // With no names passed the set is empty, nothing is removed and the full type is loaded.
        Set<String> ignoreEntryNameSet = Arrays.stream(ignoreEntryName).collect(Collectors.toSet());
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(ENTITY_NUMBER);
        try {
            // Pruning is done on the result of clone() rather than on the type returned by
            // EntityMetadataCache.
            DynamicObjectType cloneType = (DynamicObjectType) type.clone();
            // A property is dropped when it is itself a named collection or when its parent is
            // one; for example, ignoring entry E removes E and any listed field whose parent is E.
            cloneType.getProperties().removeIf(i -> (i instanceof ICollectionProperty && ignoreEntryNameSet.contains(i.getName())) || (i.getParent() instanceof ICollectionProperty && ignoreEntryNameSet.contains(i.getParent().getName())));
            // After removal the remaining properties are renumbered 0..n-1, so each ordinal again
            // matches its index in the property list.
            for (int index = 0; index < cloneType.getProperties().size(); index++) {
                DynamicProperty iDataEntityProperty = (DynamicProperty) cloneType.getProperties().get(index);
                iDataEntityProperty.setOrdinal(index);
            }
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(stdIdSet.toArray(), cloneType);
            return Arrays.stream(dynamicObjects).collect(Collectors.toMap(i -> i.getLong("id"), Function.identity(), (o1, o2) -> o2));
        } catch (Exception exc) {
            logger.error(exc);
            // Any failure, including a clone or load error, is logged and rethrown as a
            // KDBizException wrapping the cause.
            throw new KDBizException(exc, null);
        }
    }

    /**
     * 查询薪酬标准薪酬项分录列表
     *
     * @return Map key:薪酬标准ID, value:薪酬项列表
     */
    public Map<Long, List<SalaryStdItemEntity>> queryStdItemEntry(Set<Long> stdIdSet) {
        return SalaryStdItemHelper.queryItemEntities(stdIdSet);
    }

    /**
     * 查询某些薪酬标准数据的当前生效版本
     */
    public DynamicObject[] queryVersionObjs(Collection<Long> stdTabBoIds) {
        // Filters by boid, the history-version filter, enable equal to 1 and datastatus in 2, 1 or
        // 0. One boid can yield several rows, ordered by bsed ascending.
        return helper.query("id,name,number,boid,enable,datastatus,iscurrentversion,bsed,bsled",
                new QFilter[]{new QFilter("boid", "in", stdTabBoIds), BaseDataHisHelper.getHisVerFilter(),
                        new QFilter("enable", "=", "1"),
                        new QFilter("datastatus", "in", Lists.newArrayList("2", "1", "0"))}, "bsed asc");

    }

    /**
     * 根据版本ID查询薪酬标准版本数据
     */
    public DynamicObject[] queryVersionObjsWithVid(Set<Long> stdVIds) {
        // Unlike queryVersionObjs, this query adds no enable or datastatus filter, so those fields
        // do not exclude rows here.
        return helper.query("id,name,number,boid,enable,datastatus,iscurrentversion,bsed,bsled",
                new QFilter[]{new QFilter("id", "in", stdVIds), BaseDataHisHelper.getHisVerFilter()}, "bsed asc");
    }

    /**
     * 根据ID查询薪酬标准
     *
     * @param stdTableId 薪酬标准ID
     * @return 薪酬Obj
     */
    public DynamicObject[] queryById(Long stdTableId, String selProps) {
        // Only the fields named in selProps are fetched, and the result is still an array even
        // though the filter matches a single id.
        return helper.queryOriginalArray(selProps, new QFilter("id", "=", stdTableId).toArray());
    }

}
