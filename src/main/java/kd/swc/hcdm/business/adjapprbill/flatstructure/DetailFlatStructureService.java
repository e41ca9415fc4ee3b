/*
 * Converts adjustment-approval person objects of type hcdm_adjapprperson, each with an entryentity
 * collection, into flat rows with one row per entry, and converts flat rows back into person
 * objects. The flat type is built lazily from the head properties, with the head id renamed
 * adjpersonid, followed by the entry properties, and it is cached per service instance. When
 * flattening, each entry's adjfilevinfo JSON holds the configured head fields whose values differ
 * for that entry; those strings are parsed, the base data they reference is loaded in one batch
 * per field, and the values are laid over the rows. When converting back, rows are grouped by
 * adjfile, the last row supplies the head values, and each entry's differences from the head are
 * written again into adjfilevinfo. Further helpers copy detail values into adjustment records,
 * rebuild multi-select base data values for a target property, and fill contrast-table results
 * into flat rows or form models.
 */
package kd.swc.hcdm.business.adjapprbill.flatstructure;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjPersonPackageHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hcdm.business.helper.DynamicObjectValueHelper;
import kd.swc.hcdm.business.matchprop.SalaryStdMatchManager;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.apache.curator.shaded.com.google.common.collect.Maps;
import org.apache.curator.shaded.com.google.common.collect.Sets;

/**
 * 明细扁平化对象服务
 */
public class DetailFlatStructureService {
    /**
     * Shared logger for timing, type-dispatch misses and value-conversion warnings.
     */
    private static final Log logger = LogFactory.getLog(DetailFlatStructureService.class);
    /**
     * Sentinel kept in the deserialized difference maps in place of a null value, so
     * coverPropValue can tell a field that must be cleared apart from any other value; it is
     * compared by identity only.
     */
    private static final Object NULL_VALUE = new Object();

    /**
     * Flat row type built on first use by getFlatStructureType and reused for every later
     * conversion made by this instance.
     */
    private EntityType flatStructureType;
    /**
     * Cached hcdm_adjapprperson main type, filled on first use by getMainType.
     */
    private MainEntityType mainType;

    /**
     * 获取明细扁平化结构数据
     *
     * @param adjApprPersonIds 调整人员ID
     * @return 明细扁平化结构数据
     */
    public List<DynamicObject> getAdjDetailList(List<Long> adjApprPersonIds) {
        // Loads the full person objects, including their entries, before flattening.
        DynamicObject[] adjApprPersonObjs = loadAdjPersonObjArr(adjApprPersonIds);
        // No ids or no loaded objects gives an empty immutable list without building the flat
        // type.
        if (adjApprPersonObjs.length == 0) {
            return Collections.emptyList();
        }

        // One flat row per entry, with each entry's adjfilevinfo differences already applied.
        return convertAdjPersonObjToFlatStructure(adjApprPersonObjs);
    }

    /**
     * 获取明细扁平化结构数据
     *
     * @param adjApprPersonIds 调整人员ID
     * @param entryIds         明细分录ID
     * @return 明细扁平化结构数据
     */
    public List<DynamicObject> getAdjDetailList(List<Long> adjApprPersonIds, Set<Long> entryIds) {
        // Same loading as the single-argument overload; entryIds must be non-null because it is
        // used as a filter below.
        DynamicObject[] adjApprPersonObjs = loadAdjPersonObjArr(adjApprPersonIds);
        // An immutable empty list is returned here, so callers must not add to the result in this
        // case.
        if (adjApprPersonObjs.length == 0) {
            return Collections.emptyList();
        }
        // The flat "id" column holds the entry id, because entry properties are added after the
        // head id was renamed adjpersonid, so the filter below matches entry ids.
        final List<DynamicObject> objectList = convertAdjPersonObjToFlatStructure(adjApprPersonObjs);

        //过滤掉不在id数据里的
        objectList.removeIf(obj -> !entryIds.contains(obj.getLong("id")));
        // Person objects without entries produce a row whose entry id is unset, so such rows are
        // kept only if entryIds contains that default id.
        return objectList;
    }


    /**
     * The helper is bound to hcdm_adjapprperson and loads objects by primary key.
     */
    public DynamicObject[] loadAdjPersonObjArr(List<Long> adjApprPersonIds) {
        final SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        // A null or empty id list returns an empty array without querying.
        if (CollectionUtils.isEmpty(adjApprPersonIds)) {
            return new DynamicObject[0];
        }
        // Objects are loaded by the given ids; the order and the handling of missing ids follow
        // the helper.
        return serviceHelper.loadDynamicObjectArray(adjApprPersonIds.toArray());
    }

    /**
     * 将PersonObj转换为扁平化的明细数据
     *
     * @param adjApprPersonObjs 调整人员信息
     * @return 明细扁平化结构数据
     */
    public List<DynamicObject> convertAdjPersonObjToFlatStructure(DynamicObject[] adjApprPersonObjs) {
        // Null or empty input gives an immutable empty list.
        if (ArrayUtils.isEmpty(adjApprPersonObjs)) {
            return Collections.emptyList();
        }
        // The flat type is fetched once and shared by every row so all rows carry the same
        // property set.
        final EntityType flatStructureTypeEntityType = getFlatStructureType();
        // Capacity guess of eight entries per person; it only sizes the list.
        final ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(adjApprPersonObjs.length * 8);
        // Each person adds one row per entry, or a single head-only row when it has no entries, so
        // row order follows person order and then entry order.
        for (DynamicObject adjApprPersonObj : adjApprPersonObjs) {
            final List<DynamicObject> tempRowList = convertToFlatStructure(flatStructureTypeEntityType, adjApprPersonObj);
            resultList.addAll(tempRowList);
        }

        // Keyed by the row's index in resultList, so resultList must not be reordered or filtered
        // before coverPropValue uses these indexes.
        final Map<Integer, Map<String, String>> differPropStrValMap = Maps.newHashMapWithExpectedSize(16);
        //检查数据并记录需要二次加工的数据
        for (int index = 0; index < resultList.size(); index++) {
            DynamicObject detailRow = resultList.get(index);
            // adjfilevinfo is the JSON object of field name to string value produced by
            // serializeDifferToJson when the rows were last written back.
            final String fileVersionRelPropVal = detailRow.getString("adjfilevinfo");
            final Map<String, String> fileVersionRelPropStrValMap;

            if (StringUtils.isNotBlank(fileVersionRelPropVal)) {
                // OrderedField keeps the JSON key order in the parsed map.
                fileVersionRelPropStrValMap = JSON.parseObject(fileVersionRelPropVal, new TypeReference<Map<String, String>>() {
                }, Feature.OrderedField);
            } else {
                // A blank adjfilevinfo means the entry matches its head on every compared field.
                fileVersionRelPropStrValMap = Collections.emptyMap();
            }

            // Only rows with at least one stored difference are recorded, so a value of "{}" is
            // skipped as well.
            if (MapUtils.isNotEmpty(fileVersionRelPropStrValMap)) {
                differPropStrValMap.put(index, fileVersionRelPropStrValMap);
            }
        }

        // The base data loading and the overlay step run only when some row carries differences.
        if (MapUtils.isNotEmpty(differPropStrValMap)) {
            // 再次加工处理
            Map<Integer, Map<String, Object>> differPropObjValMap = batchDeserializeDifferProp(differPropStrValMap, flatStructureTypeEntityType);

            // Written after all rows exist, so the stored differences win over the head values
            // copied in convertToFlatStructure.
            coverPropValue(resultList, differPropObjValMap);
        }
        return resultList;
    }

    /**
     * 将PersonObj转换为扁平化的明细数据
     *
     * @param adjApprPersonObjs 调整人员信息
     * @return 明细扁平化结构数据 key为调整档案ID
     */
    public Map<Long, List<DynamicObject>> convertAdjPersonObjToFlatStructureWithMap(DynamicObject[] adjApprPersonObjs) {
        // Flattens first and then groups, so each group keeps the flat row order.
        final List<DynamicObject> objectList = convertAdjPersonObjToFlatStructure(adjApprPersonObjs);
        // A linked map keeps the adjfile groups in the order their first row appears.
        final Map<Long, List<DynamicObject>> resultMap = Maps.newLinkedHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : objectList) {
            // Rows are grouped by the adjfile id read from the row; rows of different persons with
            // the same adjfile end up in one list.
            List<DynamicObject> values = resultMap.computeIfAbsent(dynamicObject.getLong("adjfile.id"), val -> Lists.newArrayList());
            values.add(dynamicObject);
        }
        return resultMap;
    }

    /**
     * 覆盖重新加工过的属性值
     *
     * @param resultList             扁平化结构数据
     * @param differPropObjValMapMap 二次加工过的数据
     */
    private void coverPropValue(List<DynamicObject> resultList, Map<Integer, Map<String, Object>> differPropObjValMapMap) {
        // Each key is an index into resultList taken when the differences were collected.
        for (Map.Entry<Integer, Map<String, Object>> entry : differPropObjValMapMap.entrySet()) {
            final DynamicObject dynamicObject = resultList.get(entry.getKey());
            for (Map.Entry<String, Object> differPropObjValEntry : entry.getValue().entrySet()) {
                final Object value = differPropObjValEntry.getValue();
                // The sentinel stands for a stored difference whose value is null, so the field is
                // cleared instead of keeping the head value.
                if (value == NULL_VALUE) {
                    dynamicObject.set(differPropObjValEntry.getKey(), null);
                } else {
                    dynamicObject.set(differPropObjValEntry.getKey(), value);
                }

            }
        }
    }

    /**
     * 批量加入获取需要特殊处理的字段的基础资料值
     *
     * @param differPropStrValMap       原始字符串值
     * @param flatStructureTypeEntityType 扁平化模型
     * @return 反序列化后的数据
     */
    private Map<Integer, Map<String, Object>> batchDeserializeDifferProp(Map<Integer, Map<String, String>> differPropStrValMap, EntityType flatStructureTypeEntityType) {
        final List<String> fileVersionRelProp = getCorrectFileVersionRelProp();

        // Ids are gathered per base data field across every row so that each referenced entity is
        // loaded once.
        final Map<String, Set<Long>> baseDataIdSet = fetchBaseDataIds(differPropStrValMap, flatStructureTypeEntityType); //用于获取有效的基础资料id

        // Produces, per field name, a map from primary key to loaded base data object.
        Map<String, Map<Object, DynamicObject>> baseDataDyObjSet = loadBaseDataObjs(baseDataIdSet, flatStructureTypeEntityType);

        // Uses the loaded objects to turn each string into the typed value for its field.
        return doBatchDeserializeDifferProp(differPropStrValMap, baseDataDyObjSet, flatStructureTypeEntityType);
    }

    /**
     * 批量加入获取需要特殊处理的字段的基础资料值
     *
     * @param differPropStrValMap       原始字符串值
     * @param baseDataDyObjSet          基础资料值
     * @param flatStructureTypeEntityType 扁平化模型
     * @return 反序列化后的数据
     */
    private Map<Integer, Map<String, Object>> doBatchDeserializeDifferProp(Map<Integer, Map<String, String>> differPropStrValMap, Map<String, Map<Object, DynamicObject>> baseDataDyObjSet, EntityType flatStructureTypeEntityType) {
        // One result map per row index, sized to that row's difference count.
        final Map<Integer, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(differPropStrValMap.size());
        for (Map.Entry<Integer, Map<String, String>> entry : differPropStrValMap.entrySet()) {
            final Map<String, Object> valueObjMap = resultMap.computeIfAbsent(entry.getKey(), val -> Maps.newHashMapWithExpectedSize(entry.getValue().size()));
            for (Map.Entry<String, String> rowEntry : entry.getValue().entrySet()) {
                // The property is looked up on the flat type by the key stored in adjfilevinfo.
                final IDataEntityProperty property = (IDataEntityProperty) flatStructureTypeEntityType.getProperties().get(rowEntry.getKey());
                // Base data fields resolve through the preloaded objects; other types are parsed
                // from the string.
                final Object valueObj = deserializePropValue(property, rowEntry.getValue(), baseDataDyObjSet);
                if (valueObj != null) {
                    valueObjMap.put(rowEntry.getKey(), valueObj);
                } else {
                    // A value that cannot be parsed or resolved is kept as NULL_VALUE so the field
                    // is cleared in coverPropValue.
                    valueObjMap.put(rowEntry.getKey(), NULL_VALUE);
                }
            }
        }
        return resultMap;
    }

    /**
     * 反序列化数据，如果是基础资料则从baseDataDyObjSet中取值
     *
     * @param property      字段
     * @param value         原始数据
     * @param baseDataDyObjSet 基础资料数据
     * @return 反序列化后的数据
     */
    private Object deserializePropValue(IDataEntityProperty property, String value, Map<String, Map<Object, DynamicObject>> baseDataDyObjSet) {
        // Dispatch compares exact classes, so a subclass of one of these property classes falls
        // through to the error log and yields null.
        if (property.getClass() == MulBasedataProp.class) {
            // The string is a comma list of ids; only ids found among the loaded objects become
            // items of the new collection.
            return deserializeMulBaseDataObjValue(value, baseDataDyObjSet.get(property.getName()), ((MulBasedataProp) property).getDynamicCollectionItemPropertyType());
        } else if (property.getClass() == BasedataProp.class) {
            // A single id is resolved against the objects loaded for this field name.
            return deserializeBaseDataObjValue(value, baseDataDyObjSet.get(property.getName()));
        } else if (property.getClass() == IntegerProp.class) {
            // Text that is not a number gives null rather than an exception.
            return NumberUtils.isNumber(value) ? Integer.valueOf(value) : null;
        } else if (property.getClass() == DecimalProp.class) {
            // Reads the plain string written by serializeBigDecimalValueEquals, for example
            // "1200.50", back into a BigDecimal.
            return NumberUtils.isNumber(value) ? new BigDecimal(value) : null;
        } else if (property.getClass() == TextProp.class) {
            return value;
        } else if (property.getClass() == DateTimeProp.class) {
            try {
                // A parse failure is logged and turned into null, which then clears the field.
                return DateUtils.parseDateTime(value);
            } catch (ParseException e) {
                logger.error("deserializePropValue to DateTime error ,error is :  ", e);
                return null;
            }
        } else if (property.getClass() == DateProp.class) {
            try {
                // Date fields are stored as epoch milliseconds, the form serializeDateValueEquals
                // writes with getTime().
                return new Date(Long.parseLong(value));
            } catch (Exception e) {
                logger.error("deserializePropValue to Date error ,error is :  ", e);
                return null;
            }
        }
        // Property types not handled above are logged and give null.
        logger.error("deserializePropValue value type was not found ,property is {} value is : {} ", property.getName(), value);
        return null;
    }

    /**
     * 加载涉及的基础资料
     *
     * @param baseDataIdSet 基础资料id
     * @param flatStructureTypeEntityType 扁平化模型
     * @return 基础资料值
     */
    private Map<String, Map<Object, DynamicObject>> loadBaseDataObjs(Map<String, Set<Long>> baseDataIdSet, EntityType flatStructureTypeEntityType) {
        // Builds one entry per field that fetchBaseDataIds collected.
        final Map<String, Map<Object, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(baseDataIdSet.size());
        for (Map.Entry<String, Set<Long>> entry : baseDataIdSet.entrySet()) {
            final IDataEntityProperty property = (IDataEntityProperty) flatStructureTypeEntityType.getProperties().get(entry.getKey());
            String entityNumber = null;
            // The base entity number comes from the field's base data property definition.
            if (property instanceof BasedataProp) {
                entityNumber = ((BasedataProp) property).getBaseEntityId();
            }
            // A multi-select field takes its entity number from MulBasedataProp.
            if (property instanceof MulBasedataProp) {
                entityNumber = ((MulBasedataProp) property).getBaseEntityId();
            }
            // Loads from cache only when an entity number is known and at least one id was
            // collected.
            if (entityNumber != null && CollectionUtils.isNotEmpty(entry.getValue())) {
                final Map<Object, DynamicObject> objMap = BusinessDataServiceHelper.loadFromCache(entry.getValue().toArray(), entityNumber);
                resultMap.put(entry.getKey(), objMap);
            } else {
                // An empty map is stored otherwise, so later lookups find no object instead of
                // hitting a missing map.
                resultMap.put(entry.getKey(), Collections.emptyMap());
            }
        }
        return resultMap;
    }

    /**
     * 加载基础资料id
     *
     * @param differPropStrValList 带有字符串值的map
     * @param flatStructureTypeEntityType 扁平化模型
     * @return 基础资料id集合
     */
    private Map<String, Set<Long>> fetchBaseDataIds(Map<Integer, Map<String, String>> differPropStrValList,
                                                    EntityType flatStructureTypeEntityType) {
        // Field name to the union of ids referenced by that field across all rows.
        final Map<String, Set<Long>> resultMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Integer, Map<String, String>> entry : differPropStrValList.entrySet()) {
            Map<String, String> propValueStrMap = entry.getValue();
            // Rows with an empty difference map add nothing.
            if (MapUtils.isNotEmpty(propValueStrMap)) {
                for (Map.Entry<String, String> propValueStrMapEntry : propValueStrMap.entrySet()) {
                    IDataEntityProperty property = (IDataEntityProperty) flatStructureTypeEntityType.getProperties().get(propValueStrMapEntry.getKey());
                    // Only single and multi-select base data fields need objects loaded; other
                    // types are parsed directly later.
                    if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
                        final Set<Long> valueSet = resultMap.computeIfAbsent(propValueStrMapEntry.getKey(), val -> Sets.newHashSetWithExpectedSize(16));
                        // The set drops ids repeated across rows, so each object is requested
                        // once.
                        valueSet.addAll(deserializeBaseDataIdValue(propValueStrMapEntry.getValue()));
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 从字符串值中摘取基础资料id
     *
     * @param valueStr 原始字符串值
     * @return 基础资料id集合
     */
    private List<Long> deserializeBaseDataIdValue(String valueStr) {
        // Every comma-separated part must parse as a long or the call throws
        // NumberFormatException; split drops trailing empty parts, so "12,34," gives 12 and 34.
        if (StringUtils.isNotBlank(valueStr)) {
            final String[] idArr = valueStr.split(",");
            return Arrays.stream(idArr).map(Long::parseLong).collect(Collectors.toList());
        }
        // Blank input adds no ids.
        return Collections.emptyList();
    }


    /**
     * 获取基础资料值
     *
     * @param valueStr          原始字符串值
     * @param dynamicObjectMap 基础资料map
     * @return 基础资料值
     */
    private DynamicObject deserializeBaseDataObjValue(String valueStr, Map<Object, DynamicObject> dynamicObjectMap) {
        // Only numeric, non-blank text is considered; anything else gives null.
        if (StringUtils.isNotBlank(valueStr) && NumberUtils.isNumber(valueStr)) {
            final long pkId = Long.parseLong(valueStr);
            // Zero and negative ids are treated as no value, so "0" gives null.
            if (pkId > 0) {
                // Returns null when the id was not among the loaded objects.
                return dynamicObjectMap.get(pkId);
            }
        }
        return null;
    }

    /**
     * 获取多选基础资料值
     *
     * @param valueStr          原始字符串值
     * @param dynamicObjectMap 基础资料map
     * @return 基础资料值
     */
    private DynamicObjectCollection deserializeMulBaseDataObjValue(String valueStr, Map<Object, DynamicObject> dynamicObjectMap, DynamicObjectType itemPropertyType) {
        // An empty collection is returned for blank input, so a multi-select difference never
        // deserializes to null.
        final DynamicObjectCollection multiBaseDataDyColl = new DynamicObjectCollection();
        if (StringUtils.isNotBlank(valueStr)) {
            // The same comma list written by serializeMulBaseDataObjValueEquals, for example
            // "3,7,".
            final String[] idArr = valueStr.split(",");
            for (String id : idArr) {
                final long idVal = Long.parseLong(id);
                // Ids missing from the loaded objects are skipped, so the collection may hold
                // fewer items than the string lists.
                final DynamicObject objVal = dynamicObjectMap.get(Long.parseLong(id));
                if (objVal != null) {
                    // Each item is built on the field's item type and carries both the loaded
                    // object and its id.
                    final DynamicObject newMultiBaseData = new DynamicObject(itemPropertyType);
                    newMultiBaseData.set("fbasedataid", objVal);
                    newMultiBaseData.set("fbasedataid_id", idVal);
                    multiBaseDataDyColl.add(newMultiBaseData);
                }

            }
        }
        return multiBaseDataDyColl;
    }

    /**
     * 获取有效的BIZ属性
     *
     * @return 有效的biz属性
     */
    private List<String> getCorrectFileVersionRelProp() {
        // Loads every row of hcdm_adjdetailfield, since the filter 1=1 matches all of them.
        DynamicObject[] array = new SWCDataServiceHelper("hcdm_adjdetailfield").loadDynamicObjectArray(
                new QFilter[]{QFilter.of("1=1")}
        );

        // Field numbers are checked against the hcdm_adjapprperson metadata.
        final DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");

        // Keeps field numbers that exist on the person type and have a non-blank alias, without
        // duplicates, in load order; these are the head fields compared against each entry.
        final List<String> fileVersionRelProp = Arrays.stream(array).filter(
                field -> entityType.getProperty(field.getString("fieldnumber")) != null &&
                        StringUtils.isNotBlank(entityType.getProperty(field.getString("fieldnumber")).getAlias())
        ).map(field -> field.getString("fieldnumber")).distinct().collect(Collectors.toList());

        return fileVersionRelProp;
    }


    /**
     * 创建明细扁平化对象模型
     *
     * @return 明细扁平化对象模型
     */
    public EntityType getFlatStructureType() {
        // Built once per instance; later calls return the cached type.
        if (flatStructureType == null) {
            long begin = TimeServiceHelper.getTimeStamp();
            // Starts from the cached hcdm_adjapprperson metadata.
            final MainEntityType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
            MainEntityType entityTypeClone = null;
            try {
                // The changes below are made on the clone rather than on the object returned from
                // the metadata cache.
                entityTypeClone = (MainEntityType) entityType.clone();
            } catch (CloneNotSupportedException e) {
                logger.info("error:", e);
            }
            // A failed clone is only logged in the catch, then raised here as a business
            // exception.
            if (entityTypeClone == null) {
                throw new KDBizException("FlatStructure convert error");
            }
            // The entryentity property supplies the item type whose properties become the entry
            // columns.
            final EntryProp entityTypeProperty = (EntryProp) entityTypeClone.getProperty("entryentity");
            final DynamicObjectType entryObjectType = entityTypeProperty.getDynamicCollectionItemPropertyType();
            final MainEntityType flatStructureType = new MainEntityType();
            // 添加主体加分录属性
            for (IDataEntityProperty property : entityTypeClone.getProperties()) {
                // Collection properties are left out, so the flat type holds only scalar and
                // reference fields.
                if (property instanceof EntryProp) {
                    continue;
                }
                // The head id is renamed adjpersonid so that the entry's id can take the "id" name
                // in the flat type.
                if (StringUtils.equals(property.getName(), "id")) {
                    LongProp entryIdProp = (LongProp) property;
                    entryIdProp.setName("adjpersonid");
                }
                // Head properties come first in the flat property list.
                flatStructureType.getProperties().add(property);
            }
            // Entry properties are added after the head properties, including the entry's own id.
            for (IDataEntityProperty property : entryObjectType.getProperties()) {
                flatStructureType.getProperties().add(property);
            }
            logger.info("createFlatStructureType cost time :{}", TimeServiceHelper.getTimeStamp() - begin);
            // Cached so later conversions reuse the same type.
            this.flatStructureType = flatStructureType;
        }
        return flatStructureType;
    }

    /**
     * 将调整申请档案对象转换为扁平化对象模型
     *
     * @param adjApprPersonDyObject 调整申请档案对象
     * @return 扁平化对象模型
     */
    private List<DynamicObject> convertToFlatStructure(EntityType flatStructureType, DynamicObject adjApprPersonDyObject) {
        // Head properties are read from the object's own type, not from the flat type.
        final DataEntityPropertyCollection personProperties = adjApprPersonDyObject.getDataEntityType().getProperties();
        final DynamicObjectCollection entryEntity = adjApprPersonDyObject.getDynamicObjectCollection("entryentity");

        // Sized for one row per entry.
        final ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(entryEntity.size());
        // A person without entries still gives one row, holding only head values, so it is not
        // lost when flattened.
        if (entryEntity.size() == 0) {
            final DynamicObject instance = (DynamicObject) flatStructureType.createInstance();
            resultList.add(instance);
            for (IDataEntityProperty personProperty : personProperties) {
                if (personProperty instanceof EntryProp) {
                    continue;
                }
                String flatStructureField = personProperty.getName();
                // Mirrors the rename done in getFlatStructureType so the head id lands in
                // adjpersonid.
                if (StringUtils.equals(personProperty.getName(), "id")) {
                    flatStructureField = "adjpersonid";
                }
                // Values are copied by property name from the head object.
                instance.set(flatStructureField, adjApprPersonDyObject.get(personProperty.getName()));
            }
        } else {
            //每个分录生成一条记录
            for (DynamicObject entryRow : entryEntity) {
                final DynamicObject instance = (DynamicObject) flatStructureType.createInstance();
                resultList.add(instance);
                for (IDataEntityProperty personProperty : personProperties) {
                    if (personProperty instanceof EntryProp) {
                        continue;
                    }
                    String flatStructureField = personProperty.getName();
                    if (StringUtils.equals(personProperty.getName(), "id")) {
                        flatStructureField = "adjpersonid";
                    }
                    instance.set(flatStructureField, adjApprPersonDyObject.get(personProperty.getName()));
                }
                // Entry values are copied by the same names, so the entry id fills the flat "id"
                // column.
                for (IDataEntityProperty entryProp : entryRow.getDataEntityType().getProperties()) {
                    instance.set(entryProp.getName(), entryRow.get(entryProp.getName()));
                }
            }
        }

        return resultList;
    }

    /**
     * 从字段录入进行赋值
     *
     * @param fromEntryRow                 字段录入
     * @param toDetailOriginalObject       明细实体原本的转换后扁平对象
     * @param ignoreFields                 忽略字段名
     */
    public void transferDetailValueToFlatStructureObj(DynamicObject fromEntryRow, DynamicObject toDetailOriginalObject,
                                                      String... ignoreFields) {
        // A null target is ignored; the source row must be non-null.
        if (toDetailOriginalObject == null) {
            return;
        }
        // Target properties are needed to find the target's multi-select item type.
        final DataEntityPropertyCollection flatProps = toDetailOriginalObject.getDataEntityType().getProperties();

        for (IDataEntityProperty property : fromEntryRow.getDataEntityType().getProperties()) {
            // Names listed in ignoreFields are never copied.
            if (ArrayUtils.indexOf(ignoreFields, property.getName()) >= 0) {
                continue;
            }
            // 转换为扁平化对象的字段名
            String propertyName = DecAdjApprCreateGridHelper.replace(property.getName());
            // Fields the flat object does not have are skipped without error.
            if (toDetailOriginalObject.containsProperty(propertyName)) {
                Object value = fromEntryRow.get(property.getName());
                if (property instanceof MulBasedataProp) {
                    //多选基础资料先按目标字段类型转换
                    value = tryConvertToMulBasedataValue(value, (MulBasedataProp) flatProps.get(propertyName));
                }
                toDetailOriginalObject.set(propertyName, value);

            }
        }
    }

    /**
     * 将扁平化对象转换为档案对象结构
     *
     * @param flatDetailList 扁平化对象
     * @return 调整申请档案对象
     */
    public DynamicObject[] convertFlatStructureToPersonObj(List<DynamicObject> flatDetailList, DynamicObject[] originalPersonObjs) {
        // Null or empty input gives an empty array, even when originalPersonObjs is not empty.
        if (CollectionUtils.isEmpty(flatDetailList)) {
            return new DynamicObject[0];
        }
        // A linked map keeps the adjfile groups in the order their first row appears in
        // flatDetailList.
        final Map<Long, List<DynamicObject>> flatStructFromDb = new LinkedHashMap<>(16);
        //按档案分组返回
        for (DynamicObject flatStructDy : flatDetailList) {
            // The adjfile id is read through AdjPersonPackageHelper.tryGetIdForFlatStructDy.
            long adjFileBoId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(flatStructDy, "adjfile");
            final List<DynamicObject> flatStructDys = flatStructFromDb.computeIfAbsent(adjFileBoId, val -> new ArrayList<>(10));
            flatStructDys.add(flatStructDy);
        }
        // Delegates to the grouped overload, which does the actual rebuilding.
        return convertFlatStructureToPersonObj(flatStructFromDb, originalPersonObjs);
    }

    /**
     * 将扁平化对象转换为档案对象结构
     *
     * @param flatStructFromDb 扁平化对象
     * @return 调整申请档案对象
     */
    public DynamicObject[] convertFlatStructureToPersonObj(Map<Long, List<DynamicObject>> flatStructFromDb, DynamicObject[] originalPersonObjs) {
        // With nothing to convert, the originals are returned unchanged, or an empty array when
        // there are none.
        if (flatStructFromDb == null || flatStructFromDb.isEmpty()) {
            return originalPersonObjs == null ? new DynamicObject[0] : originalPersonObjs;
        }
        long begin = TimeServiceHelper.getTimeStamp();
        final ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(10);
        final IDataEntityType entityType;
        // New person objects use the same type as the originals when there are any, else the
        // hcdm_adjapprperson metadata.
        if (ArrayUtils.isNotEmpty(originalPersonObjs)) {
            entityType = originalPersonObjs[0].getDataEntityType();
        } else {
            entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        }

        // The configured head fields whose per-entry differences are written to adjfilevinfo.
        final List<String> fileVersionRelProp = getCorrectFileVersionRelProp();

        Map<Long, DynamicObject> originalPersonObjMap = new HashMap<>(16);
        if (originalPersonObjs != null && originalPersonObjs.length > 0) {
            // Originals are keyed by adjfile.id; when two share an adjfile, the later one is kept.
            originalPersonObjMap = Arrays.stream(originalPersonObjs).filter(Objects::nonNull).collect(Collectors.toMap(
                obj -> obj.getLong("adjfile.id"), Function.identity(), (o1, o2) -> o2
            ));
        }

        //原始数据中不存在的档案，生成新的人员ID
        Set<Long> newFileSet = Sets.newHashSet(flatStructFromDb.keySet());
        newFileSet.removeAll(originalPersonObjMap.keySet());
        // Exactly one id per new person, used in map order through personNewIdx; for example three
        // adjfiles with one original give two ids, used at indexes 0 and 1.
        long[] newAdjPerIdArr = DB.genLongIds("t_hcdm_adjapprper", newFileSet.size());
        int personNewIdx = -1;

        for (Map.Entry<Long, List<DynamicObject>> entry : flatStructFromDb.entrySet()) {
            DynamicObject adjPersonObj = originalPersonObjMap.get(entry.getKey());
            boolean isNewCreatPerson = false;
            long newAdjPerId = 0;
            // An adjfile with no original gets a new instance and the next generated id.
            if (adjPersonObj == null) {
                adjPersonObj = (DynamicObject) entityType.createInstance();
                isNewCreatPerson = true;
                newAdjPerId = newAdjPerIdArr[++personNewIdx];
            }
            resultList.add(adjPersonObj);
            final List<DynamicObject> details = entry.getValue();
            // For an original this is its existing entry collection, so entries are updated in
            // place.
            final DynamicObjectCollection personEntry = adjPersonObj.getDynamicObjectCollection("entryentity");

            //将最后一条作为主体数据
            final DynamicObject lastRow = details.get(details.size() - 1);
            // The new id is set before copying because the copy below skips id and adjpersonid, so
            // an original person keeps its own id.
            if (isNewCreatPerson) {
                adjPersonObj.set("id", newAdjPerId);
            }
            // Copies every head field the flat row shares with the person object.
            transferFieldValueByKey(lastRow, adjPersonObj, "id", "adjpersonid");

            for (DynamicObject detail : details) {
                // The flat "id" is the entry id; an id of 0 never matches, so such rows always add
                // a new entry.
                DynamicObject personEntryRow = findEntryByEntryId(personEntry, detail.getLong("id"));
                if (personEntryRow == null) {
                    personEntryRow = personEntry.addNew();
                }
                // Copies entry fields other than adjfilevinfo and id; flat head columns are copied
                // only where the entry type has the same name.
                transferFieldValueByKey(detail, personEntryRow, "adjfilevinfo", "id");
                // Runs after the head was filled from the last row, so the last row normally has
                // no differences on the compared fields.
                final Map<IDataEntityProperty, Object> differData = compareDiffer(adjPersonObj, detail, fileVersionRelProp);
                // No differences give an empty string, which flattening later treats as nothing to
                // overlay.
                String differJson = serializeDifferToJson(differData);
                personEntryRow.set("adjfilevinfo", differJson);
            }

            // Numbers every entry of the person from 1, including existing entries not matched by
            // any flat row, which stay in place.
            int seq = 1;
            for (DynamicObject personEntryRow : personEntry) {
                personEntryRow.set("seq", seq++);
            }

        }
        logger.info("convertFlatStructureToPersonObj cost time :{}", TimeServiceHelper.getTimeStamp() - begin);
        // One person object per adjfile group, in group order.
        return resultList.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] tryCompleteRefProp() {
        return null;
    }
    private DynamicObject findEntryByEntryId(DynamicObjectCollection personEntry, long entryId) {
        // An entry id of 0 marks a row with no existing entry.
        if (entryId == 0) {
            return null;
        }
        // Linear scan by entry id; the first match is returned.
        for (DynamicObject dynamicObject : personEntry) {
            if (dynamicObject.getLong("id") == entryId) {
                return dynamicObject;
            }
        }
        return null;
    }

    /**
     * 将需要处理的数据转换为字符串
     *
     * @param differData 需要处理的数据
     * @return 加工后的字符串
     */
    private String serializeDifferToJson(Map<IDataEntityProperty, Object> differData) {
        // An empty string, rather than "{}", is stored when the entry matches the head.
        if (MapUtils.isEmpty(differData)) {
            return "";
        }
        // Field name to string form, the shape read back in convertAdjPersonObjToFlatStructure.
        final Map<String, String> valueStrMap = Maps.newHashMapWithExpectedSize(differData.size());
        for (Map.Entry<IDataEntityProperty, Object> entry : differData.entrySet()) {
            String valueStr = "";
            final IDataEntityProperty property = entry.getKey();
            // Exact class dispatch, matching deserializePropValue so each type reads back in the
            // form it was written.
            if (property.getClass() == MulBasedataProp.class) {
                // A comma list of ids with a trailing comma.
                valueStr = serializeMulBaseDataObjValueEquals((DynamicObjectCollection) entry.getValue());
            } else if (property.getClass() == BasedataProp.class) {
                valueStr = serializeBaseDataObjValueEquals(entry.getValue());
            } else if (property.getClass() == IntegerProp.class) {
                valueStr = serializeIntegerValueEquals((Integer) entry.getValue());
            } else if (property.getClass() == DecimalProp.class) {
                valueStr = serializeBigDecimalValueEquals((BigDecimal) entry.getValue());
            } else if (property.getClass() == TextProp.class) {
                // Text is stored unchanged.
                valueStr = (String) entry.getValue();
            } else if (property.getClass() == DateTimeProp.class) {
                // Date-time values are written as epoch milliseconds, the same form used for
                // dates.
                valueStr = serializeDateValueEquals((Date) entry.getValue());
            } else if (property.getClass() == DateProp.class) {
                valueStr = serializeDateValueEquals((Date) entry.getValue());
            } else {
                // Types not handled above are logged and stored as an empty string.
                logger.error("serializeDifferToJson value type was not found ,property is {} value is : {} ", property.getName(), entry.getValue());
            }
            valueStrMap.put(property.getName(), valueStr);
        }
        // The map is written as one JSON object.
        return JSON.toJSONString(valueStrMap);
    }

    /**
     * 日期转毫秒数
     *
     * @param value 原始日期值
     * @return 毫秒数
     */
    private String serializeDateValueEquals(Date value) {
        // A null date becomes an empty string, which reads back as no date.
        return value == null ? "" : String.valueOf(value.getTime());
    }

    /**
     * 金额转plainString
     *
     * @param value 原始金额值
     * @return plainString string
     */
    private String serializeBigDecimalValueEquals(BigDecimal value) {
        // toPlainString avoids exponent notation, so a value such as 1E+3 is written as "1000".
        return value == null ? "" : value.toPlainString();
    }

    /**
     * int 转字符串
     */
    private String serializeIntegerValueEquals(Integer value) {
        // A null becomes an empty string, which reads back as null through the NumberUtils check.
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 获取基础资料的pk
     *
     * @param valObj 支持long、DynamicObject 的基础资料属性
     * @return 基础资料pk
     */
    private String serializeBaseDataObjValueEquals(Object valObj) {
        // No value becomes an empty string, which reads back as null.
        if (valObj == null) {
            return "";
        }
        // Accepts a raw Long id or a loaded object; for example an object with id 10 gives "10".
        long pkId = valObj instanceof Long ? (Long) valObj : ((DynamicObject) valObj).getLong("id");
        return pkId + "";
    }

    /**
     * 比较 两个对象，获取两者不相等的数据
     *
     * @param referenceObj       比较对象
     * @param targetObj          被比较对象
     * @param fileVersionRelProp 需要比较的字段
     * @return Map<IDataEntityProperty, Object> 不相等的属性以及值
     */
    private Map<IDataEntityProperty, Object> compareDiffer(DynamicObject referenceObj, DynamicObject targetObj, List<String> fileVersionRelProp) {
        // The same instance has no differences.
        if (referenceObj == targetObj) {
            return Collections.emptyMap();
        }
        final Map<IDataEntityProperty, Object> differData = Maps.newHashMapWithExpectedSize(16);
        // Properties are looked up on the reference object's type, so names missing there are
        // skipped.
        final DataEntityPropertyCollection properties = referenceObj.getDataEntityType().getProperties();
        for (String propName : fileVersionRelProp) {
            final IDataEntityProperty property = (IDataEntityProperty) properties.get(propName);
            if (property == null) {
                continue;
            }
            Object referenceVal = referenceObj.get(propName);
            Object targetVal = targetObj.get(propName);
            // Every field whose values differ records the target's value, including a null.
            final boolean checkValueEquals = checkValueEquals(referenceVal, targetVal, property);
            if (!checkValueEquals) {
                differData.put(property, targetVal);
            }
        }
        return differData;
    }

    /**
     * 比较两个值是否相等
     *
     * @param referenceVal 参考字段
     * @param targetVal    目标字段
     * @param property     字段
     * @return 是否相等
     */
    private boolean checkValueEquals(Object referenceVal, Object targetVal, IDataEntityProperty property) {
        // Exact class dispatch; property types not handled here always count as different.
        if (property.getClass() == MulBasedataProp.class) {
            return checkMulBaseDataObjValueEquals((DynamicObjectCollection) referenceVal, (DynamicObjectCollection) targetVal);
        } else if (property.getClass() == BasedataProp.class) {
            return checkBaseDataObjValueEquals(referenceVal, targetVal);
        } else if (property.getClass() == IntegerProp.class) {
            // Boxed values are compared with Objects.equals, so two nulls are equal.
            return checkIntegerValueEquals((Integer) referenceVal, (Integer) targetVal);
        } else if (property.getClass() == DecimalProp.class) {
            return checkBigDecimalValueEquals((BigDecimal) referenceVal, (BigDecimal) targetVal);
        } else if (property.getClass() == TextProp.class) {
            return StringUtils.equals((String) referenceVal, (String) targetVal);
        } else if (property.getClass() == DateTimeProp.class) {
            return checkDateValueEquals((Date) referenceVal, (Date) targetVal);
        } else if (property.getClass() == DateProp.class) {
            return checkDateValueEquals((Date) referenceVal, (Date) targetVal);
        }
        logger.error("checkValueEquals value type was not found ,property is {} value is : {} ", property.getName(), targetVal);
        // Returning false makes unhandled types always appear as differences.
        return false;
    }

    /**
     * 比较日期是否相等
     *
     * @param referenceVal 参考日期属性
     * @param targetVal    目标日期属性
     * @return 是否相等
     */
    private boolean checkDateValueEquals(Date referenceVal, Date targetVal) {
        // Date equality compares the millisecond values, and two nulls count as equal.
        return Objects.equals(referenceVal, targetVal);
    }

    /**
     * 比较金额属性值是否相等
     *
     * @param referenceVal 被比较的金额
     * @param targetVal    目标金额
     * @return 是否相等
     */
    private boolean checkBigDecimalValueEquals(BigDecimal referenceVal, BigDecimal targetVal) {
        // BigDecimal.equals is scale-sensitive, so 1.0 and 1.00 count as different and produce a
        // stored difference.
        return Objects.equals(referenceVal, targetVal);
    }

    /**
     * 比较数字是否相等
     *
     * @param referenceVal 被比较的数字
     * @param targetVal    目标数字
     * @return 是否相等
     */
    private boolean checkIntegerValueEquals(Integer referenceVal, Integer targetVal) {
        return Objects.equals(referenceVal, targetVal);
    }

    /**
     * 比较对象属性是否相等
     *
     * @param referenceVal 被比较的对象
     * @param targetVal    目标对象
     * @return 是否相等
     */
    private boolean checkBaseDataObjValueEquals(Object referenceVal, Object targetVal) {
        // Exactly one null value means unequal.
        if ((referenceVal == null && targetVal != null) ||
                (referenceVal != null && targetVal == null)) {
            return false;
        }
        // The same reference, including both null, means equal.
        if (referenceVal == targetVal) {
            return true;
        }
        // A raw Long and a loaded object can be compared; for example 5L and an object with id 5
        // are equal.
        long refId = referenceVal instanceof Long ? (Long) referenceVal : ((DynamicObject) referenceVal).getLong("id");
        long targetValId = targetVal instanceof Long ? (Long) targetVal : ((DynamicObject) targetVal).getLong("id");
        return refId == targetValId;
    }

    /**
     * 比较多选基础资料属性是否相等
     *
     * @param referenceVal 被比较值
     * @param targetVal    目标值
     * @return 是否相等
     */
    private boolean checkMulBaseDataObjValueEquals(DynamicObjectCollection referenceVal, DynamicObjectCollection targetVal) {
        // Exactly one null collection means unequal, even when the other is empty.
        if ((referenceVal == null && targetVal != null) ||
                (referenceVal != null && targetVal == null)) {
            return false;
        }
        if (referenceVal == targetVal) {
            return true;
        }
        // Two empty collections are equal regardless of their item types.
        if (CollectionUtils.isEmpty(referenceVal) && CollectionUtils.isEmpty(targetVal)) {
            return true;
        }
        // Different sizes mean unequal before any ids are compared.
        if (referenceVal.size() != targetVal.size()) {
            return false;
        } else {
            // Each reference id must appear among the target ids; order is ignored, so ids 3,7 and
            // 7,3 are equal.
            boolean allValueExistInTarget = true;
            for (DynamicObject referenceObject : referenceVal) {
                // Items are compared by their stored fbasedataid_id, not by the loaded objects.
                long referenceObjBaseDataPkId = referenceObject.getLong("fbasedataid_id");
                boolean valueExistInTarget = false;
                for (DynamicObject targetObject : targetVal) {
                    long targetObjBaseDataPkId = targetObject.getLong("fbasedataid_id");
                    if (referenceObjBaseDataPkId == targetObjBaseDataPkId) {
                        valueExistInTarget = true;
                        break;
                    }
                }
                if (!valueExistInTarget) {
                    allValueExistInTarget = false;
                    break;
                }
            }
            if (!allValueExistInTarget) {
                return false;
            }
            return true;
        }
    }

    /**
     * 将多选基础资料属性值转换为字符串
     *
     * @param valObj 多选基础资料属性值
     * @return 转换为的字符串
     */
    private String serializeMulBaseDataObjValueEquals(DynamicObjectCollection valObj) {
        // A null or empty collection gives an empty string.
        final StringBuilder valueStr = new StringBuilder();
        if (CollectionUtils.isEmpty(valObj)) {
            return valueStr.toString();
        }
        for (DynamicObject referenceObject : valObj) {
            // Reads the loaded object when present, or a raw Long id.
            Object obj = referenceObject.get("fbasedataid");
            if (obj instanceof DynamicObject) {
                DynamicObject referenceObjectBaseData = (DynamicObject) obj;
                long referenceObjBaseDataPkId = referenceObjectBaseData.getLong("id");
                // Each id is followed by a comma, so ids 3 and 7 give "3,7,".
                valueStr.append(referenceObjBaseDataPkId).append(",");
            } else if (obj instanceof Long) {
                valueStr.append((Long) obj).append(",");
            }
        }
        return valueStr.toString();
    }


    /**
     * 对需要忽略字段之外的相同字段值进行赋值
     *
     * @param fromObj      取值对象
     * @param toObj        被赋值对象
     * @param ignoreFields 被忽略字段名
     */
    private void transferFieldValueByKey(DynamicObject fromObj, DynamicObject toObj, String... ignoreFields) {
        // Nothing is copied when either object is null.
        if (fromObj == null || toObj == null) {
            return;
        }
        final List<String> transferFields = Lists.newArrayListWithExpectedSize(10);
        // Target properties give the multi-select item type for the conversion below.
        final DataEntityPropertyCollection toObjProps = toObj.getDataEntityType().getProperties();
        for (IDataEntityProperty property : fromObj.getDataEntityType().getProperties()) {
            // Ignored names are never copied, which keeps the target's own ids.
            if (ArrayUtils.indexOf(ignoreFields, property.getName()) >= 0) {
                continue;
            }
            // Only names present on both objects are copied.
            if (!toObj.containsProperty(property.getName())) {
                continue;
            }
            Object value = fromObj.get(property.getName());
            if (property instanceof MulBasedataProp) {
                // A multi-select value is rebuilt on the target field's item type before it is
                // set.
                value = tryConvertToMulBasedataValue(value, ((MulBasedataProp) toObjProps.get(property.getName())));
            }
            toObj.set(property.getName(), value);
            transferFields.add(property.getName());
        }
        // Logs the target type name and the copied field names.
        logger.info("transferFieldValueByKey objType is: {} ,transferFields is: {}",
                toObj.getDataEntityType().getName(), transferFields);
    }

    /**
     * 明细字段对应调整记录回写字段
     *
     * @param adjDetailFieldToRecordFieldMap 明细属性配置到调整记录属性配置映射map
     * @param detailRow                      明细数据
     * @param decAdjLogDyObj                 被回写的调整记录对象
     */
    public void convertDetailToRecord(Map<String, String> adjDetailFieldToRecordFieldMap, DynamicObject detailRow,
            DynamicObject decAdjLogDyObj) {
        // Record properties give the target multi-select type for conversions.
        final DataEntityPropertyCollection recordProps = decAdjLogDyObj.getDataEntityType().getProperties();
        for (IDataEntityProperty detailProp : detailRow.getDataEntityType().getProperties()) {
            // Detail fields with no mapping, or whose mapped name the record lacks, are skipped.
            String recordPropName = adjDetailFieldToRecordFieldMap.get(detailProp.getName());
            if (recordPropName == null || !decAdjLogDyObj.containsProperty(recordPropName)) {
                continue;
            }

            Object value = detailRow.get(detailProp.getName());
            IDataEntityProperty recordProp = (IDataEntityProperty)recordProps.get(recordPropName);
            // A null multi-select value is set as null without conversion.
            if (detailProp instanceof MulBasedataProp && value != null) {
                value = tryConvertToMulBasedataValue(value, (MulBasedataProp)recordProp);
            }

            decAdjLogDyObj.set(recordPropName, value);
        }
    }

    /**
     * 执行多选基础资料属性转换
     *
     * @param value      支持DynamicObjectCollection、List&lt;Long&gt;
     * @param recordProp 多选字段类型
     * @return 转换后的DynamicObjectCollection
     */
    public static Object tryConvertToMulBasedataValue(Object value, MulBasedataProp recordProp) {
        // Null passes through unchanged.
        if (value == null) {
            return value;
        }
        // The new collection uses the target property's item type, so it can be set on that
        // property.
        DynamicObjectCollection multiBaseDataDyColl = new DynamicObjectCollection(recordProp.getDynamicCollectionItemPropertyType(), null);
        // Each item's object and id are copied into new items of the target item type.
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection target = (DynamicObjectCollection)value;
            for (DynamicObject baseDatum : target) {
                DynamicObject subValue = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                subValue.set("fbasedataid", baseDatum.get("fbasedataid"));
                subValue.set("fbasedataid_id", baseDatum.get("fbasedataid_id"));
                multiBaseDataDyColl.add(subValue);
            }
            return multiBaseDataDyColl;
        } else if (value instanceof List) {
            Map<Object, DynamicObject> objectDynamicObjectMap =
                    BusinessDataReader.loadFromCache(((List)value).toArray(), (DynamicObjectType)recordProp.getRefBaseProp().getComplexType());
            for (Map.Entry<Object, DynamicObject> objectDynamicObjectEntry : objectDynamicObjectMap.entrySet()) {
                DynamicObject subValue = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                subValue.set("fbasedataid", objectDynamicObjectEntry.getValue());
                subValue.set("fbasedataid_id", objectDynamicObjectEntry.getKey());
                multiBaseDataDyColl.add(subValue);
            }
            return multiBaseDataDyColl;
        } else {
            logger.warn("tryConvertToMulBasedataValue is unnormal,value is {}", value);
            // A single Long is handled like a one-item list, after the warning above.
            if (value instanceof Long) {
                Map<Object, DynamicObject> objectDynamicObjectMap =
                        BusinessDataReader.loadFromCache(new Object[] {value}, (DynamicObjectType)recordProp.getRefBaseProp().getComplexType());
                for (Map.Entry<Object, DynamicObject> objectDynamicObjectEntry : objectDynamicObjectMap.entrySet()) {
                    DynamicObject subValue = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                    subValue.set("fbasedataid", objectDynamicObjectEntry.getValue());
                    subValue.set("fbasedataid_id", objectDynamicObjectEntry.getKey());
                    multiBaseDataDyColl.add(subValue);
                }
                return multiBaseDataDyColl;
            }
            // Any other value type is returned unchanged.
            return value;
        }
    }

    public List<DynamicObject> convertMapToDetailRow(List<Map<String, Object>> detailRows, Long adjApprBillId) {
        // Null or empty input gives an immutable empty list.
        if (CollectionUtils.isEmpty(detailRows)) {
            return Collections.emptyList();
        }
        final EntityType flatStructureType = getFlatStructureType();
        // These keys are never taken from the input, so each row starts with no entry id, sequence
        // or stored differences.
        final HashSet<String> ignoredPropSet = Sets.newHashSet("id", "adjperentryid", "seq", "adjfilevinfo");
        // Unknown keys are collected across all rows so the exception lists every one at once.
        final HashSet<String> illegalPropSet = Sets.newHashSetWithExpectedSize(16);
        final ArrayList<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(detailRows.size());
        for (Map<String, Object> detailRow : detailRows) {
            final DynamicObject rowObj = (DynamicObject) flatStructureType.createInstance();
            resultList.add(rowObj);
            for (Map.Entry<String, Object> propEntry : detailRow.entrySet()) {
                String propKey = propEntry.getKey();
                Object value = propEntry.getValue();
                IDataEntityProperty property = (IDataEntityProperty) flatStructureType.getProperties().get(propKey);
                // Keys the flat type lacks are recorded and the row goes on without them.
                if (property == null) {
                    illegalPropSet.add(propKey);
                    continue;
                }
                if (ignoredPropSet.contains(propKey)) {
                    continue;
                }
                if (property instanceof MulBasedataProp) {
                    // Multi-select values, such as a list of ids, are rebuilt as collections of
                    // the flat field's item type.
                    value = tryConvertToMulBasedataValue(value, (MulBasedataProp) property);
                }
                rowObj.set(propKey, value);
            }
            // Set after the map values, so adjApprBillId overrides any adjapprbill key in the map.
            rowObj.set("adjapprbill", adjApprBillId);
        }
        if (!illegalPropSet.isEmpty()) {
            // Thrown only after all rows are built, when at least one unknown key was seen.
            throw new KDBizException(MessageFormat.format("please check params exist illegal field, field is : {0}",
                    StringUtils.join(illegalPropSet, ",")));
        }
        return resultList;
    }

    public MainEntityType getMainType() {
        // Loaded once and cached.
        if (mainType == null) {
            mainType = (MainEntityType) EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        }
        return mainType;
    }

    public DynamicObjectType getEntryType() {
        // Item type of entryentity, the type of a single entry row.
        return ((EntryProp) getMainType().getProperty("entryentity")).getDynamicCollectionItemPropertyType();
    }

    /**
     * 补全对照表字段值
     * @param detailList 待补全值
     * @param coverWhenOldValueEmpty 是否仅仅当旧值为空时补全
     */
    public void completeContrastPropValue(List<DynamicObject> detailList, boolean coverWhenOldValueEmpty) {
        // Map from detail field key to contrast configuration id.
        Map<String, Long> adjDetailFieldToContrastCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        // Person query parameters built from the rows passed in.
        List<PersonQueryParam> personQueryParams = AdjPersonPackageHelper.getPersonQueryParams(detailList, true);
        // Only salary standard ids greater than 0 are queried.
        Set<Long> tabIdSet = detailList.stream().map(obj -> AdjPersonPackageHelper.tryGetIdForFlatStructDy(obj, "salarystd")).filter(id -> id > 0).collect(Collectors.toSet());
        Map<Long, List<ContrastPropConfigEntity>> props = ContrastDataHelper.queryContrastProps(tabIdSet);
        // Contrast properties of all the standards, merged into one list without duplicates.
        List<ContrastPropConfigEntity> distinctProp = SalaryStdMatchManager.mergeAndDistinct(props);
        AdjApprovalApplicationService adjApprovalApplicationService = (AdjApprovalApplicationService) DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // Result keyed by adjfilevent id, then effective date, then contrast configuration id.
        Map<Long, Map<Date, Map<Long, Object>>> contrastPropValueMapNew =
                adjApprovalApplicationService.getContrastPropValueNew(distinctProp, personQueryParams, true);

        for (DynamicObject dynamicObject : detailList) {
            // Looked up by the row's adjfilevent id.
            Long adjFilevId = AdjPersonPackageHelper.tryGetIdForFlatStructDy(dynamicObject, "adjfilevent");
            // The row's salbsed date must equal a key of the result map exactly, or the row is
            // left unchanged.
            Date bsed = dynamicObject.getDate("salbsed");
            Map<Date, Map<Long, Object>> contrastPropValueMap = contrastPropValueMapNew.get(adjFilevId);
            if (MapUtils.isEmpty(contrastPropValueMap)) {
                continue;
            }
            Map<Long, Object> contrastPropValue = contrastPropValueMap.get(bsed);
            if (!MapUtils.isEmpty(contrastPropValue)) {
                logger.info("syn adjFilev personPropValueMap = {}", SerializationUtils.toJsonString(contrastPropValue));
                // Values are written with isAdjFileVersion set to true.
                setContrastPropValues(adjDetailFieldToContrastCfg, dynamicObject, contrastPropValue, coverWhenOldValueEmpty, true);
            }
        }
    }

    /**
     * 将对照结果值赋给扁平化对象
     * @param adjDetailFieldToContrastCfg fieldKey 与 对照表字段ID
     * @param flatStructDy 目标model <br/>
     *                     注意：如果是多选基础资料，结构为Long集合
     * @param personPropValueMap 对照结果
     * @param coverWhenOldValueEmpty 对照结果是否只在目标model旧值为空时赋值
     * @param isAdjFileVersion 是否是调整档案版本
     */
    public static void setContrastPropValues(
        Map<String, Long> adjDetailFieldToContrastCfg,
        DynamicObject flatStructDy,
        Map<Long, Object> personPropValueMap,
        boolean coverWhenOldValueEmpty,
        boolean isAdjFileVersion) {
        // An empty or null result leaves the row unchanged.
        if (MapUtils.isEmpty(personPropValueMap)) {
            return;
        }
        for (Map.Entry<String, Long> subEntry : adjDetailFieldToContrastCfg.entrySet()) {
            String adjDetailFieldKey = subEntry.getKey();
            Long contrastCfgSetId = subEntry.getValue();

            Object personPropValueObj = personPropValueMap.get(contrastCfgSetId);
            // A configuration id that is present with a null value is still written, which can
            // clear the field; an absent id is skipped.
            if (Objects.isNull(personPropValueObj) && !personPropValueMap.containsKey(contrastCfgSetId)) {
                continue;
            }
            IDataEntityProperty iDataEntityProperty =
                (IDataEntityProperty)flatStructDy.getDataEntityType().getProperties().get(adjDetailFieldKey);
            if (Objects.isNull(iDataEntityProperty)) {
                // 目标对象没有该字段则跳过
                continue;
            }
            Object oldValue = flatStructDy.get(adjDetailFieldKey);
            // With coverWhenOldValueEmpty set, any non-null old value is kept.
            if (coverWhenOldValueEmpty && oldValue != null) {
                // 如果开启了只有旧值为空时覆盖，那么旧值如果不为空则直接跳过
                continue;
            }
            Object value = personPropValueObj;
            if (iDataEntityProperty instanceof MulBasedataProp) {
                // Multi-select values are rebuilt on the field's item type.
                value = tryConvertToMulBasedataValue(value, (MulBasedataProp)iDataEntityProperty);
            } else if (iDataEntityProperty instanceof BasedataProp && value instanceof List) {
                // A single base data field given a list takes its first element, so ids 12 and 15
                // give 12, and an empty list gives null.
                if (CollectionUtils.isNotEmpty((List)value)) {
                    value = ((List)value).get(0);
                } else {
                    value = null;
                }
            }

            flatStructDy.set(adjDetailFieldKey, value);
        }
    }

    /**
     * 将联动对照结果值转换给调整申请实体/调整记录实体
     * @param adjDetailFieldToContrastCfg fieldKey 与 对照表字段ID
     * @param rowIndex 目标entity的行
     * @param billModel 目标entity
     * @param personPropValueMap 对照结果
     * @param pageType 区分目标entity是调整申请，还是调整记录
     * @param isAdjFileVersion 来源是否是调整档案版本
     * @param adjDetailFields 需要替换的明细字段
     */
    public static void setContrastPropValues(
        Map<String, Long> adjDetailFieldToContrastCfg,
        int rowIndex,
        IDataModel billModel,
        Map<Long, Object> personPropValueMap,
        String pageType,
        boolean isAdjFileVersion,
        Set<String> adjDetailFields) {
        if (MapUtils.isEmpty(personPropValueMap)) {
            return;
        }
        logger.info(
                "pageType = {}, isAdjFileVersion = {}， adjDetailFields = {}，personPropValueMap = {}",
                pageType, isAdjFileVersion, adjDetailFields, SerializationUtils.toJsonString(personPropValueMap));
        // pageType "_p" selects revisionentry; any other value uses adjapprdetailentry.
        String entKey = "adjapprdetailentry";
        if ("dy_".equals(pageType)) {
            entKey = "adjapprdetailentry";
        } else if ("_p".equals(pageType)) {
            entKey = "revisionentry";
        }
        // Row rowIndex of the selected entry supplies the field types.
        DynamicObject billEntryRow = billModel.getEntryRowEntity(entKey, rowIndex);
        for (Map.Entry<String, Long> subEntry : adjDetailFieldToContrastCfg.entrySet()) {
            String adjDetailFieldKey = subEntry.getKey();
            // The model key is built from the detail field key, with DecAdjRecordRevisionHelper
            // used for "_p" pages.
            String dyKey = DecAdjApprCreateGridHelper.buildKey(adjDetailFieldKey);
            if ("dy_".equals(pageType)) {
                dyKey = DecAdjApprCreateGridHelper.buildKey(adjDetailFieldKey);
            } else if ("_p".equals(pageType)) {
                dyKey = DecAdjRecordRevisionHelper.buildPKey(adjDetailFieldKey);
            }
            // With isAdjFileVersion set, only fields in adjDetailFields are replaced, otherwise
            // only fields outside it, so the two sources divide the fields between them.
            if ((isAdjFileVersion && !adjDetailFields.contains(adjDetailFieldKey))
                || (!isAdjFileVersion && adjDetailFields.contains(adjDetailFieldKey))) {
                // 字段不属于当前来源需要替换的范围，则跳过
                continue;
            }
            Long contrastCfgSetId = subEntry.getValue();

            // Unlike the flat-row overload, a missing configuration id gives null, and that null
            // is written.
            Object personPropValueObj = personPropValueMap.get(contrastCfgSetId);

            IDataEntityProperty iDataEntityProperty =
                (IDataEntityProperty)billEntryRow.getDataEntityType().getProperties().get(dyKey);
            // Fields the entry row lacks are skipped.
            if (Objects.isNull(iDataEntityProperty)) {
                // 目标分录没有该字段则跳过
                continue;
            }
            Object value = personPropValueObj;
            if (iDataEntityProperty instanceof MulBasedataProp) {
                value = tryConvertToMulBasedataValue(value, (MulBasedataProp)iDataEntityProperty);
            } else if (iDataEntityProperty instanceof BasedataProp && value instanceof List) {
                if (CollectionUtils.isNotEmpty((List)value)) {
                    value = ((List)value).get(0);
                } else {
                    value = null;
                }
            }
            // A value whose string form is "0", such as an id of 0L, is written as null.
            if (value != null && "0".equals(String.valueOf(value))) {
                value = null;
            }

            // Written through the model at rowIndex by
            // DynamicObjectValueHelper.modelSetValueIfExist.
            DynamicObjectValueHelper.modelSetValueIfExist(
                billModel,
                dyKey,
                value,
                rowIndex
            );
        }

    }
}
