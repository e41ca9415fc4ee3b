/*
 * Builds the dynamic columns of the approval bill's detail entry grid from an adjustment field
 * configuration, and copies field values between the salary person entity, the grid entry and a
 * record object. createEntryBuildParam is the shared core: it loads the configuration through the
 * application service, groups its rows by group code in configuration order, and turns each field
 * into a column container using the "hcdm_adjapprperson" form controls and the entity's
 * properties. It then adds fixed hidden support columns, adjusts special columns and lets
 * extension plugins change hidden flags. createEntryAp wraps the result in a grid control, while
 * registerProp and getBillEntityType register the same columns as properties on an entry type.
 * Every grid column key is the plain property name with "dy_" in front (buildKey), and the copy
 * methods rely on that rule to move values between plain and prefixed keys.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.DefaultDecAdjApprSupportPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AfterBuildEntryGridEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjapprbill.MulDynamicGridFieldIdGenerationParam;
import kd.swc.hcdm.common.enums.FieldGroupEnum;
import kd.swc.hsbp.common.dynamic.grid.AmountFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.BasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.ComboFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.CurrencyFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DateParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.GroupParamContainer;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class DecAdjApprCreateGridHelper {

    /**
     * Used only by setTipsFromAdjapprperson, to log reflection failures while reading control
     * tips.
     */
    private static Log logger = LogFactory.getLog(DecAdjApprCreateGridHelper.class);

    /**
     * Shared by every static method; it loads the field configuration and the default detail
     * fields used to fill in missing core fields.
     */
    private static AdjApprovalApplicationService adjApprovalApplicationService;
    static {
        // Resolved once when the class loads, so every call in the process uses the same service
        // instance.
        adjApprovalApplicationService = (AdjApprovalApplicationService) DomainFactory.getInstance(AdjApprovalApplicationService.class);
    }

    /**
     * The entity metadata is handed to every column container, and the control key
     * "adjapprdetailentry" must match the entry entity that getBillEntityType registers properties
     * on. Otherwise the runtime type and the grid control would not line up.
     */
    public static EntryAp createEntryAp(EntityMetadata entityMetadata, Long adjFieldCfgId, DynamicObjectType entityType) {
        // The columns are built from scratch on every call, so configuration changes show up the
        // next time the control is created.
        List<EntryParamContainer> params = createEntryBuildParam(entityMetadata,adjFieldCfgId, entityType);

        // The entry is set up for multi-row selection with a checkbox and a sequence column, and
        // column order and filter is set to 0.
        EntryAp entryAp = EntryParamContainerBaseHelper.createEntryAp("adjapprdetailentry");
        entryAp.setShowGridConfig(true);
        entryAp.setShowSelChexkbox(true);
        entryAp.setMulti(true);
        entryAp.setShowSeq(true);
        entryAp.setShowGridConfig(false);
        entryAp.setOrderAndFilter(Integer.valueOf(0));
        // The containers are turned into child controls of the entry control, and the built
        // control is what the caller receives.
        return EntryParamContainerBaseHelper.createControlAp(entryAp, params);
    }

    /**
     * Passes null metadata because only property registration is needed here. Callers must pass
     * the same adjFieldCfgId and entityType used for createEntryAp, or the registered "dy_"
     * properties will not match the grid's column keys.
     */
    public static void registerProp(EntityType entryType, Long adjFieldCfgId, DynamicObjectType entityType){
        List<EntryParamContainer> params = createEntryBuildParam(null,adjFieldCfgId,entityType);
        EntryParamContainerBaseHelper.registProp(params, entryType);
    }

    /**
     * 按方案字段配置构建分录表格列参数
     */
    private static List<EntryParamContainer> createEntryBuildParam(EntityMetadata entityMetadata, Long adjFieldCfgId, DynamicObjectType entityType) {
        // 调薪人员表单的控件
        Map<String, ControlAp> controlMap = getControlApMap();
        // 调薪人员实体元数据
        EntityMetadata perEntityMetadata = getPersonMeta();
        // 调薪人员实体属性（含分录属性）
        Map<String, IDataEntityProperty> dataEntityPropertyMap = getDataEntityPropertyMap(entityType);


        // Holds one GroupParamContainer per group code; each configured field, hidden support
        // column and special-column setting hangs off these groups.
        List<EntryParamContainer> allContainer = new ArrayList<>(10);
        // 按字段分组放入Map，再确定分组对应的子字段
        DynamicObject adjFieldCfgWithPerm = adjApprovalApplicationService.getAdjFieldCfgById(adjFieldCfgId);
        // 若方案配置中没有薪酬体系字段，则默认增加
        setCoreFieldWhenAbsent(adjFieldCfgWithPerm, Lists.newArrayList("stdscm"));
        // Read only after setCoreFieldWhenAbsent has run, so any default "stdscm" row it appended
        // is part of this collection and gets a column like any configured field.
        DynamicObjectCollection adjFieldCfgWithPermDetail = adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");

        // The group combo on "hcdm_adjdetailfield" supplies the caption item for each group code
        // via getItemByName.
        MainEntityType adjDetailFieldMeta = EntityMetadataCache.getDataEntityType("hcdm_adjdetailfield");
        ComboProp groupProp = (ComboProp) adjDetailFieldMeta.getProperty("group");

        // A linked map keeps groups in the order their first field appears. Rows with groups A, B,
        // A give group A with two fields, then group B with one.
        Map<String, List<DynamicObject>> adjFieldCfgMap = Maps.newLinkedHashMapWithExpectedSize(16);

        // Each row is bucketed by the group of its referenced detail field, so a row whose field
        // has no group goes into a bucket under a null key.
        for(DynamicObject dynamicObject:adjFieldCfgWithPermDetail){
            // 方案中定义的字段及所属分组
            List<DynamicObject> values = adjFieldCfgMap.computeIfAbsent(dynamicObject.getString("adjdetailfield.group"),val -> Lists.newArrayListWithExpectedSize(10));
            // 添加方案中定义的字段
            values.add(dynamicObject);
        }

        Iterator<Map.Entry<String, List<DynamicObject>>> iterator = adjFieldCfgMap.entrySet().iterator();
        // 已注册的字段标识
        HashSet<String> registedPropSets = Sets.newHashSetWithExpectedSize(16);
        while (iterator.hasNext()) {
            Map.Entry<String, List<DynamicObject>> entry = iterator.next();

            // The group is created before its fields are checked, so a group whose fields are all
            // skipped is still added as an empty group.
            GroupParamContainer groupParam = EntryParamContainerBaseHelper.createGroupParamContainer(
                    entry.getKey(),
                    groupProp.getItemByName(entry.getKey()), false);
            groupParam.setGroupCollapsible(true);

            // 展开分组字段
            List<DynamicObject> propertyNameDyList = entry.getValue();
            for(DynamicObject fieldCfg:propertyNameDyList){
                // 唯一标识
                String propertyName = fieldCfg.getString("adjdetailfield.fieldnumber");
                // The check uses the prefixed key because the set is filled from container keys,
                // which setBaseFieldValue has already prefixed.
                if(registedPropSets.contains(buildKey(propertyName))){
                    continue;
                }
                // 列宽
                int width = fieldCfg.getInt("adjdetailfield.width");
                // 可导入
                String canImport = fieldCfg.getString("adjdetailfield.canimport");
                // 可导出
                String canExport = fieldCfg.getString("adjdetailfield.canexport");
                // 必填
                boolean mustInput = StringUtils.equals(fieldCfg.getString("adjdetailfield.mustinput"),"1");
                // 在设计态隐藏
                boolean designHidden = StringUtils.equals(fieldCfg.getString("adjdetailfield.designhidden"),"1");
                // 薪等薪档相关字段固定列宽
                if ("prerank".equals(propertyName) || "pregrade".equals(propertyName) || "rank".equals(propertyName) || "grade".equals(propertyName)) {
                    // This overrides any configured width for these four fields, so they always
                    // render as "120px".
                    width = 120;
                }

                // 未配置列宽时默认200px
                String widthStr = width == 0? "200px": width+"px";
                // The stored lock value carries a separator at each end. The step below drops the
                // first and last character, so ",new,edit," becomes "new,edit". A one-character
                // value and null are kept as they are.
                String lock = fieldCfg.getString("adjdetailfield.lock");
                // 去掉锁定值首尾的分隔符
                if(lock!=null && lock.length()>1){
                    lock = lock.substring(1, lock.length() - 1);
                }

                // All three lookups use the plain field number. The control map and the property
                // map flatten head and entry members, so a field may live on either level.
                ControlAp<?> formMetaItem = controlMap.get(propertyName);
                // This field metadata may be null; only the combo branch of
                // buildFieldParamContainer reads it.
                Field<?> field = perEntityMetadata.getFieldByKey(propertyName);
                IDataEntityProperty property = dataEntityPropertyMap.get(propertyName);
                // A configured field with no matching control on the person form, or no property
                // on the entity type, is skipped without any message, so it gets no column.
                if (property == null || formMetaItem == null) {
                    continue;
                }

                // Property types not handled by buildFieldParamContainer give null and are skipped
                // the same way as missing metadata.
                FieldParamContainer fieldParamContainer = buildFieldParamContainer(property, field);
                if (fieldParamContainer == null) {
                    continue;
                }

                // setBaseFieldValue fills key, caption, lock and features from the form control
                // and entity property. The lines after it replace importable, exportable and lock
                // with the configuration's values, so the configuration wins over the entity.
                setBaseFieldValue(fieldParamContainer,entityMetadata, propertyName, formMetaItem, property);
                // The configuration stores these flags as the string "1"; any other value,
                // including null, turns import and export off for this column.
                fieldParamContainer.getFeatures().setImportable(StringUtils.equals(canImport,"1"));
                fieldParamContainer.getFeatures().setExportable(StringUtils.equals(canExport,"1"));
                // 必填
                fieldParamContainer.setMustInput(mustInput);

                fieldParamContainer.setWidth(widthStr);
                // 设计态隐藏
                fieldParamContainer.setHidden(designHidden);
                // This replaces the form control's lock set in setBaseFieldValue, and it does so
                // even when the configured lock is null.
                fieldParamContainer.setLock(lock);
                // The key is recorded only after the column is fully set up and added below, so
                // skipped fields never block a later row with the same number.
                registedPropSets.add(fieldParamContainer.getKey());
                groupParam.addChild(fieldParamContainer);
            }
            // Groups are added in the linked map's order, which fixes the left-to-right order of
            // the grid's column groups.
            allContainer.add(groupParam);
        }

        //补充控制显示列字段
        addHiddenColumn(allContainer,entityMetadata, dataEntityPropertyMap, registedPropSets);

        //特殊列处理
        dealSpecialColumn(allContainer, adjFieldCfgWithPerm, controlMap, registedPropSets);

        //支持通过扩展修改默认隐藏状态
        setColumnHiddenStatusWithExt(allContainer);
        // The passes run in this order for a reason. Hidden columns are added first so the
        // special-column pass also tunes them, for example the range display lock and the
        // exchange-rate scale. Extension hidden flags come last so plugins can override every
        // earlier hidden setting.
        return allContainer;
    }

    /**
     * 若方案配置明细中缺少核心字段，默认增加该字段
     * @param adjFieldCfgWithPerm 方案配置
     * @param coreFields 核心字段
     */
    private static void setCoreFieldWhenAbsent( DynamicObject adjFieldCfgWithPerm, List<String> coreFields) {
        if(adjFieldCfgWithPerm==null){
            return;
        }
        // 归属类型
        String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
        // 字段配置明细
        DynamicObjectCollection adjFieldCfgWithPermDetail = adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");
        // 筛选出已在配置中的核心字段
        ArrayList<String> coreFieldInCfg = Lists.newArrayListWithCapacity(coreFields.size());
        for (DynamicObject fieldCfg : adjFieldCfgWithPermDetail) {
            // 唯一标识
            String propertyName = fieldCfg.getString("adjdetailfield.fieldnumber");
            if (coreFields.contains(propertyName)) {
                coreFieldInCfg.add(propertyName);
            }
        }
        // 计算配置中缺少的字段
        coreFields.removeAll(coreFieldInCfg);
        // coreFields is changed in place by removeAll, so the caller must pass a mutable list.
        // After removal it holds only the missing numbers: ["stdscm"] against a configuration that
        // already has "stdscm" leaves an empty list, and nothing is fetched.
        if (!coreFields.isEmpty()) {
            // 添加默认的字段
            List<DynamicObject> coreFieldObj = adjApprovalApplicationService.getAdjDetailField(coreFields, attributionType);
            // The default detail field is fetched for the configuration's attribution type; if the
            // service returns nothing, the configuration is left as it was.
            if (CollectionUtils.isNotEmpty(coreFieldObj)) {
                for (DynamicObject dynamicObject : coreFieldObj) {
                    // The row is appended to the loaded configuration in memory only, and this
                    // method does not save it. Appended rows come last, so a new group code
                    // becomes the last group in the grid.
                    DynamicObject appendField = adjFieldCfgWithPermDetail.addNew();
                    // Only the detail-field reference is set. Width, import, export, must-input
                    // and lock are later read through that reference, so the appended column takes
                    // the default field's own settings.
                    appendField.set("adjdetailfield", dynamicObject);
                }
            }
        }
    }

    /**
     * Extension plugins can change the hidden flag of any column. The event's param map is keyed
     * by the "dy_"-prefixed column key, and only Boolean values are applied; other value types,
     * and keys with no matching column, are ignored.
     */
    private static void setColumnHiddenStatusWithExt(List<EntryParamContainer> allContainer) {
        AfterBuildEntryGridEvent afterBuildEntryGridEvent = new AfterBuildEntryGridEvent();
        // The proxy is built with DefaultDecAdjApprSupportPlugin as its default implementation and
        // with the "#setColumnHiddenStatus" extension point name.
        HRPluginProxy<IDecAdjApprExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultDecAdjApprSupportPlugin(),
                IDecAdjApprExtPlugin.class,IDecAdjApprExtPlugin.class.getName() + "#setColumnHiddenStatus",null);
        // Each invoked plugin gets the same event object, and its map is read only after callAfter
        // returns.
        proxy.callAfter(given0 -> {
            given0.setColumnHiddenStatus(afterBuildEntryGridEvent);
            return null;
        });
        Map<String, Object> paramMap = afterBuildEntryGridEvent.getParamMap();
        if (MapUtils.isNotEmpty(paramMap)) {
            // Only children of group containers are visited. Top-level containers that are not
            // groups never get extension hidden flags.
            for (EntryParamContainer entryParamContainer : allContainer) {
                if (entryParamContainer instanceof GroupParamContainer) {
                    GroupParamContainer groupParamContainer = (GroupParamContainer) entryParamContainer;
                    List<EntryParamContainer> groupParamContainerChild = groupParamContainer.getChild();
                    for (EntryParamContainer childParamContainer : groupParamContainerChild) {
                        String key = childParamContainer.getKey();
                        // With the map {"dy_grade": true} the grade column is hidden, {"dy_grade":
                        // false} shows it, and {"dy_grade": "true"} is ignored because the value
                        // is a String.
                        if (paramMap.get(key) != null && paramMap.get(key) instanceof Boolean) {
                            childParamContainer.setHidden((Boolean) paramMap.get(key));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one name-to-property map over the head and the "entryentity" entry. The entry
     * property itself is not put in the map, only its members. If a name exists on both levels,
     * whichever is put later in the loop wins.
     */
    private static Map<String, IDataEntityProperty> getDataEntityPropertyMap(DynamicObjectType entityType) {
        Map<String, IDataEntityProperty>  dataEntityPropertyMap = new HashMap<>(16);

        DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
        for (IDataEntityProperty dataEntityProperty : entityTypeProperties) {
            if ("entryentity".equals(dataEntityProperty.getName())) {
                // The entry's row type is read from the EntryProp, so its properties can be looked
                // up by plain field number just like head properties.
                DynamicObjectType entryEntityProperty = (DynamicObjectType) ((EntryProp) entityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType();
                DataEntityPropertyCollection entryEntityDataEntityProperties =entryEntityProperty.getProperties();
                for (IDataEntityProperty entryEntityDataEntityProperty : entryEntityDataEntityProperties) {
                    dataEntityPropertyMap.put(entryEntityDataEntityProperty.getName(), entryEntityDataEntityProperty);
                }
            } else {
                dataEntityPropertyMap.put(dataEntityProperty.getName(), dataEntityProperty);
            }
        }
        return dataEntityPropertyMap;
    }

    /**
     * Reads the runtime form metadata of "hcdm_adjapprperson" on every call, so each grid build
     * reads it again. Only one level is flattened: an EntryAp contributes its child controls but
     * not itself. A later control with the same key replaces an earlier one.
     */
    public static Map<String, ControlAp> getControlApMap() {
        String adjApprPersonMetaId = MetadataDao.getIdByNumber("hcdm_adjapprperson", MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(adjApprPersonMetaId, MetaCategory.Form);

        Map<String, ControlAp> controlMap = new HashMap<>(16);

        for(ControlAp controlAp:formMeta.getItems()){
            if(controlAp instanceof EntryAp){
                EntryAp entryAp = (EntryAp) controlAp;
                List<ControlAp<?>> entryApItems = entryAp.getItems();
                for (ControlAp entryItemAp : entryApItems) {
                    controlMap.put(entryItemAp.getKey(),entryItemAp);
                }
            }else{
                controlMap.put(controlAp.getKey(),controlAp);
            }
        }
        return controlMap;
    }

    /**
     * Looks up the id by form number and reads the Entity category of the same id, so the form and
     * its entity must share that metadata id.
     */
    private static EntityMetadata getPersonMeta() {
        String adjApprPersonMetaId = MetadataDao.getIdByNumber("hcdm_adjapprperson", MetaCategory.Form);
        return (EntityMetadata) MetadataDao.readRuntimeMeta(adjApprPersonMetaId, MetaCategory.Entity);
    }

    /**
     * Adds hidden support columns to groups chosen by group code. Only groups that exist in the
     * configuration are visited, so a group with no configured field gets none of them. Only the
     * salary-structure group checks registedPropSets, and the keys added here are not put into
     * that set.
     */
    private static void addHiddenColumn(List<EntryParamContainer> allContainer, EntityMetadata entityMetadata,
        Map<String, IDataEntityProperty> dataEntityPropertyMap, HashSet<String> registedPropSets) {
        for(EntryParamContainer entryParamContainer:allContainer){
            if(entryParamContainer instanceof GroupParamContainer){
                GroupParamContainer groupParamContainer = (GroupParamContainer) entryParamContainer;
                // Each salary-structure column is added only when the configuration did not
                // already produce a column with that key, which keeps keys unique within the grid.
                if (FieldGroupEnum.STRUCT_INFO.getCode().equals(groupParamContainer.getKey())){
                    if(!registedPropSets.contains(buildKey("salarystd"))){
                        // 薪酬标准表
                        groupParamContainer.getChild().add(
                                addBaseDataFieldColumn(entityMetadata,"hcdm_salarystandard", "salarystd", ResManager.loadKDString("薪酬标准表", "DecAdjApprCreateGridHelper_5",
                                        "swc-hcdm-business")));
                    }
                    // The pre-adjustment standard reuses the caption of the current standard; only
                    // its key tells the two columns apart.
                    if(!registedPropSets.contains(buildKey("presalarystd"))){
                        // 薪酬标准表(调前)
                        groupParamContainer.getChild().add(
                                addBaseDataFieldColumn(entityMetadata,"hcdm_salarystandard", "presalarystd", ResManager.loadKDString("薪酬标准表", "DecAdjApprCreateGridHelper_5",
                                        "swc-hcdm-business")));
                    }
                    if(!registedPropSets.contains(buildKey("coefficient"))){
                        // 系数
                        groupParamContainer.getChild().add(
                                addBaseDataFieldColumn(entityMetadata,"hcdm_coefficient", "coefficient", ResManager.loadKDString("系数", "DecAdjApprCreateGridHelper_2",
                                        "swc-hcdm-business")));
                    }
                    if(!registedPropSets.contains(buildKey("ismatchgraderank"))){
                        // 是否显示薪等薪档
                        groupParamContainer.getChild().add(
                                addComboFieldColumn(entityMetadata,"ismatchgraderank", ResManager.loadKDString("是否显示薪等薪档", "DecAdjApprCreateGridHelper_30",
                                        "swc-hcdm-business")));
                    }
                    if (!registedPropSets.contains(buildKey("matchstrategy"))) {
                        // 匹配策略
                        groupParamContainer.getChild().add(
                                addComboFieldColumn(entityMetadata, "matchstrategy", ResManager.loadKDString("匹配策略", "DecAdjApprCreateGridHelper_31",
                                        "swc-hcdm-business")));
                    }
                    if (!registedPropSets.contains(buildKey("stdscmvent"))) {
                        // 薪酬体系版本
                        BasedataFieldParamContainer stdscmVentBasedataFieldParamContainer = addBaseDataFieldColumn(entityMetadata, "hcdm_stdscm", "stdscmvent", ResManager.loadKDString("薪酬体系版本", "DecAdjApprCreateGridHelper_32",
                                "swc-hcdm-business"));
                        // getCopyFeatures needs "stdscmvent" to exist on the person entity as an
                        // IFieldHandle. A missing property fails with an exception here.
                        stdscmVentBasedataFieldParamContainer.setFeatures(getCopyFeatures("stdscmvent", dataEntityPropertyMap));
                        groupParamContainer.getChild().add(stdscmVentBasedataFieldParamContainer);
                    }
                }
                else if(FieldGroupEnum.DEC_INFO.getCode().equals(groupParamContainer.getKey())){
                    // The decision group gets the shared set of hidden logic columns from
                    // addCommonParamContainer.
                    addCommonParamContainer(entityMetadata, groupParamContainer);
                }
                else if (FieldGroupEnum.PERSON_INFO.getCode().equals(groupParamContainer.getKey())) {
                    // 企业人
                    BasedataFieldParamContainer employeeBasedataFieldParamContainer = addBaseDataFieldColumn(entityMetadata,"hrpi_employee", "employee", ResManager.loadKDString("企业人", "DecAdjApprCreateGridHelper_9",
                            "swc-hcdm-business"));
                    // Only the copyable flag comes from the entity property; the other flags stay
                    // at the values from createInitFeature(false).
                    employeeBasedataFieldParamContainer.setFeatures(getCopyFeatures("employee", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(employeeBasedataFieldParamContainer);
                    // 自然人
                    BasedataFieldParamContainer personBasedataFieldParamContainer = addBaseDataFieldColumn(entityMetadata,"hrpi_person", "person", ResManager.loadKDString("自然人", "DecAdjApprCreateGridHelper_10",
                            "swc-hcdm-business"));
                    personBasedataFieldParamContainer.setFeatures(getCopyFeatures("person", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(personBasedataFieldParamContainer);
                    // 人员属性列文本型（存JSON字符串）
                    TextFieldParamContainer personAttrTextFieldParamContainer =
                            addTextFieldColumn(entityMetadata, "personattrdata", ResManager.loadKDString("人员属性列(存JSON字符串)", "DecAdjApprCreateGridHelper_15",
                                    "swc-hcdm-business"), true);
                    // Person attribute data is a hidden text column with no length limit, because
                    // it holds a JSON string.
                    personAttrTextFieldParamContainer.setFeatures(getCopyFeatures("personattrdata", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(personAttrTextFieldParamContainer);
                    // 生效中档案版本
                    BasedataFieldParamContainer adjFileVidBasedataFieldParamContainer = addBaseDataFieldColumn(entityMetadata, "hcdm_adjfileinfo", "adjfilevid", ResManager.loadKDString("生效中档案版本", "DecAdjApprCreateGridHelper_21",
                            "swc-hcdm-business"));
                    adjFileVidBasedataFieldParamContainer.setFeatures(getCopyFeatures("adjfilevid", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(adjFileVidBasedataFieldParamContainer);
                    // 档案版本
                    BasedataFieldParamContainer adjFileVentBasedataFieldParamContainer = addBaseDataFieldColumn(entityMetadata, "hcdm_adjfileinfo", "adjfilevent", ResManager.loadKDString("档案版本", "DecAdjApprCreateGridHelper_33",
                            "swc-hcdm-business"));
                    adjFileVentBasedataFieldParamContainer.setFeatures(getCopyFeatures("adjfilevent", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(adjFileVentBasedataFieldParamContainer);
                    // 生效中组织人
                    BasedataFieldParamContainer depEmpBasedataFieldParamContainer = addBaseDataFieldColumn(entityMetadata,"hrpi_depemp", "depemp", ResManager.loadKDString("生效中组织人", "DecAdjApprCreateGridHelper_22",
                            "swc-hcdm-business"));
                    // Of the six columns added here, depemp is the only one that gets no features
                    // from the entity property.
                    groupParamContainer.getChild().add(depEmpBasedataFieldParamContainer);
                    // 组织人
                    BasedataFieldParamContainer depEmpEntBasedataFieldParamContainer = addBaseDataFieldColumn(entityMetadata,"hrpi_depemp", "depempent", ResManager.loadKDString("组织人", "DecAdjApprCreateGridHelper_34",
                            "swc-hcdm-business"));
                    depEmpEntBasedataFieldParamContainer.setFeatures(getCopyFeatures("depempent", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(depEmpEntBasedataFieldParamContainer);
                }
                else if (FieldGroupEnum.CURR_INFO.getCode().equals(groupParamContainer.getKey())) {
                    // The current-info group gets the common logic columns plus a visible range
                    // display text, which dealSpecialColumn later locks in all listed statuses.
                    addCommonParamContainer(entityMetadata, groupParamContainer);
                    // 薪等薪档区间显示列
                    TextFieldParamContainer amountStdRangeText =
                            addTextFieldColumn(entityMetadata, "amountstdrangedisplay", ResManager.loadKDString("薪等薪档区间", "DecAdjApprCreateGridHelper_19",
                                    "swc-hcdm-business"), false);
                    // The display column starts from the initial feature set and only turns on
                    // export, so the range text appears in exports.
                    Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
                    copyAndExport.setExportable(true);
                    amountStdRangeText.setFeatures(copyAndExport);
                    groupParamContainer.getChild().add(amountStdRangeText);
                }
                else if (FieldGroupEnum.LASTADJ_INFO.getCode().equals(groupParamContainer.getKey())){
                    groupParamContainer.getChild().forEach(child->{
                        if(child.getKey().equals("preamountstdrange")&&!child.isHidden()){
                            TextFieldParamContainer amountStdRangeText =
                                    addTextFieldColumn(entityMetadata, "preamountstdrangedisplay", ResManager.loadKDString("薪等薪档区间", "DecAdjApprCreateGridHelper_19",
                                            "swc-hcdm-business"), false);
                            Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
                            copyAndExport.setExportable(true);
                            amountStdRangeText.setFeatures(copyAndExport);
                            groupParamContainer.getChild().add(amountStdRangeText);
                        }
                    });
                }
            }
        }
    }

    /**
     * 添加通用隐藏列
     */
    private static void addCommonParamContainer(EntityMetadata entityMetadata, GroupParamContainer groupParamContainer) {
        // 超标准控制
        groupParamContainer.getChild().add(addComboFieldColumn(entityMetadata,"excesscontrol", ResManager.loadKDString("超标准控制", "DecAdjApprCreateGridHelper_0",
                "swc-hcdm-business")));
        // 标准表与薪等薪档关系
        groupParamContainer.getChild().add(addTextFieldColumn(entityMetadata,"salargrel", ResManager.loadKDString("标准表与薪等薪档关系", "DecAdjApprCreateGridHelper_11",
                "swc-hcdm-business"), true));
        // 薪酬标准金额
        AmountFieldParamContainer stdAmountFieldParamContainer = addAmountFieldColumn(entityMetadata,DecAdjApprConstants.KEY_STDAMOUNT, ResManager.loadKDString("薪酬标准金额", "DecAdjApprCreateGridHelper_12",
                "swc-hcdm-business"));
        // Empty values are allowed, so a missing standard amount stays empty instead of being
        // filled in.
        stdAmountFieldParamContainer.setEnableNull(true);
        groupParamContainer.getChild().add(stdAmountFieldParamContainer);
        // 薪酬标准金额Min
        groupParamContainer.getChild().add(addAmountFieldColumn(entityMetadata,DecAdjApprConstants.KEY_INTERVALMIN, ResManager.loadKDString("薪酬标准金额Min", "DecAdjApprCreateGridHelper_13",
                "swc-hcdm-business")));
        // 薪酬标准金额中位值
        groupParamContainer.getChild().add(addAmountFieldColumn(entityMetadata,DecAdjApprConstants.KEY_INTERVALMIDDLE, ResManager.loadKDString("薪酬标准中位值金额", "DecAdjApprCreateGridHelper_25",
                "swc-hcdm-business")));
        // 薪酬标准金额Max
        groupParamContainer.getChild().add(addAmountFieldColumn(entityMetadata, DecAdjApprConstants.KEY_INTERVALMAX, ResManager.loadKDString("薪酬标准金额Max", "DecAdjApprCreateGridHelper_14",
                "swc-hcdm-business")));
        // 汇率值
        groupParamContainer.getChild().add(addDecimalFieldColumn(entityMetadata,DecAdjApprConstants.KEY_EXRATEVALUE, ResManager.loadKDString("汇率值", "DecAdjApprCreateGridHelper_27",
            "swc-hcdm-business")));
        // 换算方式
        groupParamContainer.getChild().add(addTextFieldColumn(entityMetadata,DecAdjApprConstants.KEY_QUOTETYPE, ResManager.loadKDString("换算方式", "DecAdjApprCreateGridHelper_28",
            "swc-hcdm-business"), true));
        // 金额逻辑值
        AmountFieldParamContainer amountLogicFieldParamContainer = addAmountFieldColumn(entityMetadata, DecAdjApprConstants.KEY_AMOUNTLOGIC, ResManager.loadKDString("金额逻辑字段", "DecAdjApprCreateGridHelper_29",
                "swc-hcdm-business"));
        // The amount logic column also allows empty values, like the standard amount column.
        amountLogicFieldParamContainer.setEnableNull(true);
        groupParamContainer.getChild().add(amountLogicFieldParamContainer);
        // 是否启用薪档
        groupParamContainer.getChild().add(
                addTextFieldColumn(entityMetadata,"isuserank",ResManager.loadKDString("是否启用薪档(逻辑字段)","DecAdjApprCreateGridHelper_23", "swc-hcdm-business"), true));
        // 是否启用薪档调前逻辑字段
        groupParamContainer.getChild().add(
                addTextFieldColumn(entityMetadata,"preisuserank",ResManager.loadKDString("是否启用薪档(调前逻辑字段)","DecAdjApprCreateGridHelper_24", "swc-hcdm-business"), true));
        // 调薪后人员信息JSON字段
        groupParamContainer.getChild().add(
                addTextFieldColumn(entityMetadata,"afterjsondata",ResManager.loadKDString("调薪后人员信息JSON字段","DecAdjApprCreateGridHelper_26", "swc-hcdm-business"), true));
    }

    /**
     * 按实体属性设置可复制特性
     */
    private static Features getCopyFeatures(String property, Map<String, IDataEntityProperty> dataEntityPropertyMap) {
        // The property must exist in the map and implement IFieldHandle. A missing key makes the
        // isCopyable call fail, and another type fails the cast.
        IFieldHandle iDataEntityProperty = (IFieldHandle) dataEntityPropertyMap.get(property);
        // Only copyability is taken from the entity; export and import stay at the values from
        // createInitFeature(false).
        Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
        copyAndExport.setCopyable(iDataEntityProperty.isCopyable());
        return copyAndExport;
    }

    /**
     * Base-data support columns are always hidden. The key passed in is plain and gets its "dy_"
     * prefix here, so "salarystd" becomes "dy_salarystd".
     */
    private static BasedataFieldParamContainer addBaseDataFieldColumn(EntityMetadata entityMetadata, String baseEntityId,
        String key, String name) {
        BasedataFieldParamContainer baseDataFieldParamContainer = new BasedataFieldParamContainer();
        baseDataFieldParamContainer.setBaseEntityId(baseEntityId);
        baseDataFieldParamContainer.setKey(buildKey(key));
        baseDataFieldParamContainer.setName(name);
        baseDataFieldParamContainer.setHidden(true);
        baseDataFieldParamContainer.setEntityMetadata(entityMetadata);
        return baseDataFieldParamContainer;
    }

    /**
     * Unlike the other factory methods, the caller decides visibility here. This lets range
     * display columns stay visible while JSON and flag columns are hidden.
     */
    private static TextFieldParamContainer addTextFieldColumn(EntityMetadata entityMetadata, String key, String name,
        boolean hidden) {
        TextFieldParamContainer textFieldParamContainer = new TextFieldParamContainer();
        textFieldParamContainer.setKey(buildKey(key));
        textFieldParamContainer.setName(name);
        textFieldParamContainer.setHidden(hidden);
        textFieldParamContainer.setEntityMetadata(entityMetadata);
        // 不限制最大长度
        textFieldParamContainer.setMaxLength(Integer.MAX_VALUE);
        return textFieldParamContainer;
    }

    /**
     * Amount support columns are always hidden; nullability, precision and scale are left to the
     * caller or the container defaults.
     */
    private static AmountFieldParamContainer addAmountFieldColumn(EntityMetadata entityMetadata, String key, String name) {
        AmountFieldParamContainer amountFieldParamContainer = new AmountFieldParamContainer();
        amountFieldParamContainer.setKey(buildKey(key));
        amountFieldParamContainer.setName(name);
        amountFieldParamContainer.setHidden(true);
        amountFieldParamContainer.setEntityMetadata(entityMetadata);
        return amountFieldParamContainer;
    }

    /**
     * Combo support columns are always hidden. No items are set here, unlike configured combo
     * columns built from a ComboField.
     */
    private static ComboFieldParamContainer addComboFieldColumn(EntityMetadata entityMetadata, String key, String name) {
        ComboFieldParamContainer comboFieldParamContainer = new ComboFieldParamContainer();
        comboFieldParamContainer.setKey(buildKey(key));
        comboFieldParamContainer.setName(name);
        comboFieldParamContainer.setHidden(true);
        comboFieldParamContainer.setEntityMetadata(entityMetadata);
        return comboFieldParamContainer;
    }

    /**
     * Decimal support columns are always hidden; dealSpecialColumn later sets the exchange-rate
     * column's scale.
     */
    private static DecimalFieldParamContainer addDecimalFieldColumn(EntityMetadata entityMetadata, String key, String name) {
      DecimalFieldParamContainer decimalFieldParamContainer = new DecimalFieldParamContainer();
      decimalFieldParamContainer.setKey(buildKey(key));
      decimalFieldParamContainer.setName(name);
      decimalFieldParamContainer.setHidden(true);
      decimalFieldParamContainer.setEntityMetadata(entityMetadata);
      return decimalFieldParamContainer;
    }


    /**
     * Adjusts configured and added columns by container type and prefixed key, then copies control
     * tips from the person form onto every child. Columns are matched by exact "dy_" key, so a
     * rename on either side silently skips its special handling.
     */
    private static void dealSpecialColumn(List<EntryParamContainer> allContainer, DynamicObject adjFieldCfgWithPerm,
        Map<String, ControlAp> controlMap, HashSet<String> registedPropSets) {

        for(EntryParamContainer entryParamContainer:allContainer){
            if (entryParamContainer instanceof GroupParamContainer){
                GroupParamContainer groupParamContainer = (GroupParamContainer) entryParamContainer;
                List<EntryParamContainer> groupParamContainerChild = groupParamContainer.getChild();
                for(EntryParamContainer childParamContainer:groupParamContainerChild){
                    if (childParamContainer instanceof BasedataFieldParamContainer) {
                        BasedataFieldParamContainer basedataFieldParamContainer = (BasedataFieldParamContainer) childParamContainer;
                        // The adjustment file column shows the file number as a hyperlink instead
                        // of opening the base-data detail view.
                        if (buildKey("adjfile").equals(basedataFieldParamContainer.getKey())) {
                            basedataFieldParamContainer.setDisplayProp("number");
                            basedataFieldParamContainer.setHyperlink(true);
                            basedataFieldParamContainer.setViewDetail(false);
                        } else if (buildKey("grade").equals(basedataFieldParamContainer.getKey())
                                || buildKey("rank").equals(basedataFieldParamContainer.getKey())
                                || buildKey("pregrade").equals(basedataFieldParamContainer.getKey())
                                || buildKey("prerank").equals(basedataFieldParamContainer.getKey())) {
                            basedataFieldParamContainer.setDisplayStyle(1);
                            basedataFieldParamContainer.setViewDetail(false);
                            // The sibling key set is rebuilt for each matching grade or rank
                            // column, and only the same group's children are checked for
                            // "dy_calctype".
                            Set<String> containerKeys = groupParamContainerChild.stream()
                                .map((item) -> item.getKey())
                                .collect(Collectors.toSet());
                            // 有计算方式字段时审核态锁定
                            if (containerKeys.contains(buildKey("calctype"))) {
                                // When a calculation-type column is present, this replaces the
                                // configured lock with "audit" for grade and rank columns.
                                basedataFieldParamContainer.setLock("audit");
                            }
                        } else if(buildKey("currency").equals(basedataFieldParamContainer.getKey())){
                            basedataFieldParamContainer.setBasedataEditStyle(1);
                        }
                    }
                    else if(childParamContainer instanceof DecimalFieldParamContainer){
                        DecimalFieldParamContainer decimalFieldParamContainer = (DecimalFieldParamContainer) childParamContainer;
                        // Ratio and penetration columns, current and pre-adjustment, share one
                        // format: a percent display string and four stored decimal places.
                        if(buildKey("salarypercent").equals(decimalFieldParamContainer.getKey())
                            || buildKey("salaryseeprate").equals(decimalFieldParamContainer.getKey())
                            || buildKey("presalarypercent").equals(decimalFieldParamContainer.getKey())
                            || buildKey("presalaryseeprate").equals(decimalFieldParamContainer.getKey())){
                            decimalFieldParamContainer.setMask("#,###");
                            decimalFieldParamContainer.setDisplayFormatString("##.00%");
                            decimalFieldParamContainer.setScale(4);
                        }
                        if (buildKey("salarypercent").equals(decimalFieldParamContainer.getKey())
                            || buildKey("presalarypercent").equals(decimalFieldParamContainer.getKey())) {
                            Tips percentTip = new Tips();
                            percentTip.setType("text");
                            // The tip wording depends on the attribution type. The ratio is amount
                            // / (grade midpoint × coefficient) × 100, so amount 9000, midpoint
                            // 10000 and coefficient 0.9 give 9000 / 9000 × 100 = 100.
                            String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
                            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                                percentTip.setContent(new LocaleString(
                                    ResManager.loadKDString("薪酬比率=定薪金额/（薪酬标准表相应薪等中位值*系数）*100",
                                        "DecAdjApprCreateGridHelper_6", "swc-hcdm-business")));
                            } else {
                                percentTip.setContent(new LocaleString(ResManager.loadKDString(
                                    "薪酬比率=金额/(薪酬标准表相应薪等中位值x系数)x100。",
                                    "DecAdjApprCreateGridHelper_16", "swc-hcdm-business")));
                            }
                            decimalFieldParamContainer.setTips(percentTip);
                        } else if(buildKey("salaryseeprate").equals(decimalFieldParamContainer.getKey()) || buildKey("presalaryseeprate").equals(decimalFieldParamContainer.getKey())) {
                            Tips rateTip = new Tips();
                            rateTip.setType("text");
                            // Penetration is (amount − min × coefficient) / (max × coefficient −
                            // min × coefficient) × 100. With min 8000, max 12000, coefficient 1
                            // and amount 10000, that is 2000 / 4000 × 100 = 50.
                            String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
                            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                                rateTip.setContent(new LocaleString(
                                    ResManager.loadKDString(
                                        "薪酬渗透率=（定薪金额-（薪酬标准表相应薪等区间最小值*系数））/（薪酬标准表相应薪等区间最大值*系数-薪酬标准表相应薪等区间最小值*系数）*100",
                                        "DecAdjApprCreateGridHelper_7", "swc-hcdm-business")));
                            } else {
                                rateTip.setContent(new LocaleString(ResManager.loadKDString(
                                    "薪酬渗透率=(金额-(薪酬标准表相应薪等区间最小值x系数))/(薪酬标准表相应薪等区间最大值x系数-薪酬标准表相应薪等区间最小值x系数)x100。",
                                    "DecAdjApprCreateGridHelper_17", "swc-hcdm-business")));
                            }
                            decimalFieldParamContainer.setTips(rateTip);
                        } else if(buildKey(DecAdjApprConstants.KEY_EXRATEVALUE).equals(decimalFieldParamContainer.getKey())) {
                            // The exchange rate keeps ten decimal places, much more than the four
                            // used by the percent columns.
                            decimalFieldParamContainer.setScale(10);
                        }
                    }
                    else if(childParamContainer instanceof DateParamContainer){
                        DateParamContainer dateParamContainer = (DateParamContainer) childParamContainer;
                        // The effective-date tip also depends on the attribution type; the escaped
                        // line-break text is passed as the {0} argument of the resource string.
                        if(buildKey("salbsed").equals(dateParamContainer.getKey())){
                            Tips salBsedTip = new Tips();
                            salBsedTip.setType("text");
                            String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
                            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                                salBsedTip.setContent(new LocaleString(ResManager.loadKDString(
                                    "定薪生效日期：是指定薪时所涉及每个定调薪项目的生效日期；{0}比如：本次定薪涉及定调薪项目为级别工资、绩效工资，但级别工资生效日期为2022年01月01日，绩效工资生效日期为2022年06月01日",
                                    "DecAdjApprCreateGridHelper_8", "swc-hcdm-business", "\\r\\n")));
                            } else {
                                salBsedTip.setContent(new LocaleString(ResManager.loadKDString(
                                    "调薪生效日期：是指调薪时所涉及每个定调薪项目的生效日期；{0}比如：本次调薪涉及定调薪项目为级别工资、绩效工资，但级别工资生效日期为2022年01月01日，绩效工资生效日期为2022年06月01日",
                                    "DecAdjApprCreateGridHelper_18", "swc-hcdm-business", "\\r\\n")));
                            }
                            dateParamContainer.setTips(salBsedTip);
                        }
                    } else if (childParamContainer instanceof MulBasedataFieldParamContainer) {
                        MulBasedataFieldParamContainer mulBasedataFieldParamContainer = (MulBasedataFieldParamContainer) childParamContainer;
                        // Each multi-base-data column gets an id generation param built from its
                        // own prefixed key.
                        mulBasedataFieldParamContainer.setFieldIdGenerationParam(new MulDynamicGridFieldIdGenerationParam(mulBasedataFieldParamContainer.getKey()));
                    }else if(childParamContainer instanceof TextFieldParamContainer){
                        TextFieldParamContainer textFieldParamContainer = (TextFieldParamContainer) childParamContainer;
                        if(buildKey(DecAdjApprConstants.KEY_REASON).equals(textFieldParamContainer.getKey())
                            || buildKey(DecAdjApprConstants.KEY_REMARK).equals(textFieldParamContainer.getKey())){
                            // Reason and remark columns are capped at 255 characters, unlike the
                            // unlimited support text columns.
                            textFieldParamContainer.setMaxLength(255);
                        }
                        else if(buildKey("amountstdrangedisplay").equals(textFieldParamContainer.getKey())){
                            // The range display is locked in every listed status, so users never
                            // edit it directly.
                            textFieldParamContainer.setLock("new,edit,view,submit,audit");
                        }
                        else if(buildKey("amountstdrange").equals(textFieldParamContainer.getKey()) || buildKey("preamountstdrange").equals(textFieldParamContainer.getKey())){
                            // Range columns are forced hidden even when configured as visible,
                            // because the display column shows them instead.
                            textFieldParamContainer.setHidden(true);
                            // 金额区间可能会比较长，因此此处将最大长度设为intMax
                            textFieldParamContainer.setMaxLength(Integer.MAX_VALUE);
                        }
                    }
                    // Control tips are applied after the type-specific tips, so when the form
                    // control also has Tips, they replace the tip set above.
                    setTipsFromAdjapprperson(childParamContainer, controlMap);
                }
            }
        }
    }

    /**
     * Copies the "getCtlTips" result of the matching person-form control onto the column, found by
     * reflection because the ControlAp type in use does not expose it. The "dy_" prefix is
     * stripped to reach the form key, and reflection errors are only logged, so the column keeps
     * whatever tip it already had.
     */
    private static void setTipsFromAdjapprperson(EntryParamContainer childParamContainer,
        Map<String, ControlAp> controlMap) {
        try {
            if (childParamContainer instanceof MulBasedataFieldParamContainer) {
                MulBasedataFieldParamContainer mulbasedataCon = (MulBasedataFieldParamContainer) childParamContainer;
                String key = mulbasedataCon.getKey();
                // Only a leading "dy_" is removed here, so "dy_dept" is looked up as "dept".
                key = key.startsWith("dy_") ? key.substring(3) : key;
                if (MapUtils.isNotEmpty(controlMap) && controlMap.containsKey(key)) {
                    ControlAp controlAp = controlMap.get(key);
                    Method apMethod = controlAp.getClass().getMethod("getCtlTips");
                    if (apMethod == null) {
                        return;
                    }
                    // A result that is not a Tips object, including null, leaves the column's tip
                    // as it is.
                    Object apTip = apMethod.invoke(controlAp);
                    if (apTip instanceof Tips) {
                        mulbasedataCon.setTips((Tips) apTip);
                    }
                    return;
                }
                return;
            }
            // Containers that are neither multi-base-data nor field containers, such as groups,
            // get no tips.
            if (!(childParamContainer instanceof FieldParamContainer)) {
                return;
            }
            FieldParamContainer fieldParamContainer = (FieldParamContainer) childParamContainer;
            String fieldKey = fieldParamContainer.getKey();
            fieldKey = fieldKey.startsWith("dy_") ? fieldKey.substring(3) : fieldKey;
            if ("amountstdrangedisplay".equals(fieldKey)) {
                // The display column has no control of its own on the person form, so it borrows
                // the tip of the range field it shows.
                fieldKey = "amountstdrange";
            }
            if (!MapUtils.isNotEmpty(controlMap) || !controlMap.containsKey(fieldKey)) {
                return;
            }
            ControlAp controlAp = controlMap.get(fieldKey);
            Method apMethod = controlAp.getClass().getMethod("getCtlTips");
            if (apMethod != null) {
                Object apTip = apMethod.invoke(controlAp);
                if (apTip instanceof Tips) {
                    fieldParamContainer.setTips((Tips) apTip);
                }
                return;
            }
        } catch (NoSuchMethodException ex) {
            logger.error("setTipsFromAdjapprperson error:", ex);
        } catch (IllegalAccessException ex) {
            logger.error("setTipsFromAdjapprperson error:", ex);
        } catch (InvocationTargetException ex) {
            logger.error("setTipsFromAdjapprperson error:", ex);
        }
    }

    /**
     * Picks a container type from the entity property type with an ordered instanceof chain. A
     * property matching more than one branch takes the first, so reordering the branches can
     * change which column type a field gets. Unmatched types return null, and the caller skips
     * them.
     */
    private static FieldParamContainer buildFieldParamContainer(IDataEntityProperty dataEntityProperty,
        Field<?> field) {
        FieldParamContainer fieldParamContainer = null;
        if (dataEntityProperty instanceof CurrencyProp) {
            fieldParamContainer = new CurrencyFieldParamContainer();
        } else if (dataEntityProperty instanceof AmountProp) {
            AmountFieldParamContainer amountFieldParamContainer = new AmountFieldParamContainer();
            // Nullability, precision and scale come from the entity property, so the grid column
            // matches the stored amount.
            amountFieldParamContainer.setEnableNull(dataEntityProperty.isEnableNull());
            amountFieldParamContainer.setPrecision(((AmountProp) dataEntityProperty).getPrecision());
            amountFieldParamContainer.setScale(((AmountProp) dataEntityProperty).getScale());
            // The controlling currency property name is prefixed so it points at the grid's own
            // currency column: "currency" becomes "dy_currency".
            String currencyFieldId = ((AmountProp) dataEntityProperty).getControlPropName();
            if(StringUtils.isNotBlank(currencyFieldId)){
                amountFieldParamContainer.setControlPropName(buildKey(currencyFieldId));
                // 设置币别字段
                amountFieldParamContainer.setCurrencyFieldId(buildKey(currencyFieldId));
            }

            fieldParamContainer = amountFieldParamContainer;
        } else if (dataEntityProperty instanceof DecimalProp) {
            DecimalFieldParamContainer decimalFieldParamContainer = new DecimalFieldParamContainer();
            // 保持实体属性的EnableNull设置
            decimalFieldParamContainer.setEnableNull(dataEntityProperty.isEnableNull());
            fieldParamContainer = decimalFieldParamContainer;
        } else if (dataEntityProperty instanceof BasedataProp) {
            BasedataFieldParamContainer basedataFieldParamContainer = new BasedataFieldParamContainer();
            // The base entity id comes from the property, so the grid column looks up the same
            // base data as the person entity.
            basedataFieldParamContainer.setBaseEntityId(((BasedataProp) dataEntityProperty).getBaseEntityId());
            fieldParamContainer = basedataFieldParamContainer;
        } else if (dataEntityProperty instanceof ComboProp) {
            ComboFieldParamContainer comboFieldParamContainer = new ComboFieldParamContainer();
            // The combo items come from the form-level field, which must be a ComboField. A null
            // field, or one of another type, fails here.
            comboFieldParamContainer.setItems(((ComboField) field).getItems());
            fieldParamContainer = comboFieldParamContainer;
        } else if (dataEntityProperty instanceof DateProp) {
            fieldParamContainer = new DateParamContainer();
        } else if (dataEntityProperty instanceof FieldProp) {
            // FieldProp is checked after the specific property types, so any remaining simple
            // field becomes a text column.
            fieldParamContainer = new TextFieldParamContainer();
        }else if(dataEntityProperty instanceof MulBasedataProp){
            MulBasedataProp property = (MulBasedataProp) dataEntityProperty;
            MulBasedataFieldParamContainer mulBasedataFieldParamContainer = new MulBasedataFieldParamContainer();
            mulBasedataFieldParamContainer.setBaseEntityId(property.getBaseEntityId());
            fieldParamContainer = mulBasedataFieldParamContainer;
        }
        return fieldParamContainer;
    }

    /**
     * Sets the prefixed key, the caption in the current locale and the lock from the form control.
     * Copy, export and import come from the property, and the default value is set when the
     * property is a FieldProp.
     */
    private static void setBaseFieldValue(FieldParamContainer fieldParamContainer, EntityMetadata entityMetadata,
        String propertyName, ControlAp<?> formMetaItem, IDataEntityProperty property) {
        fieldParamContainer.setKey(buildKey(propertyName));
        fieldParamContainer.setName(formMetaItem.getName().getLocaleValue());
        fieldParamContainer.setEntityMetadata(entityMetadata);
        fieldParamContainer.setLock(formMetaItem.getLock());

        if(property instanceof IFieldHandle){
            IFieldHandle fieldHandle = (IFieldHandle) property;
            Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
            copyAndExport.setCopyable(fieldHandle.isCopyable());
            copyAndExport.setExportable(fieldHandle.isExportable());
            copyAndExport.setImportable(fieldHandle.isImportable());
            fieldParamContainer.setFeatures(copyAndExport);
        }

        if(property instanceof FieldProp){
            FieldProp dynamicProperty = (FieldProp) property;
            fieldParamContainer.setDefValue(dynamicProperty.getDefValue());
        }

    }

    /**
     * Every dynamic column and registered property key is built here, for example "salarystd"
     * becomes "dy_salarystd". The copy methods read and write with the same prefix.
     */
    public static String buildKey(String propertyName) {
        return "dy_" + propertyName;
    }

    /**
     * Returns "entryentity."-qualified names only when both flags are true, so ("amount", true,
     * true) gives "entryentity.amount". Any other combination returns "amount" unchanged.
     */
    public static String getKey(String propertyName, boolean isList, boolean isEntity) {
        return isList ? (isEntity ? "entryentity." + propertyName : propertyName) : propertyName;
    }

    /**
     * Removes every "dy_" in the string, not just the leading one, so "dy_ady_b" becomes "ab".
     */
    public static String replace(String propertyName){
        return propertyName.replace("dy_", "");
    }

    /**
     * Maps head-level property names to properties, leaving out the "entryentity" entry itself.
     */
    public static Map<String, IDataEntityProperty> getAdjApprPersonPropertyMap(DynamicObjectType entityType) {
        DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
        Map<String, IDataEntityProperty> adjApprPersonPropertyMap = entityTypeProperties.stream()
            .filter(dataEntityProperty -> !"entryentity".equals(dataEntityProperty.getName()))
            .collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        return adjApprPersonPropertyMap;
    }

    /**
     * Reads the entry row properties of "hcdm_adjapprperson" from the entity metadata cache, keyed
     * by plain name.
     */
    public static Map<String, IDataEntityProperty> getAdjApprPersonEntryPropertyMap() {
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        DynamicObjectType entryEntityProperty = (DynamicObjectType) ((EntryProp) entityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType();
        Map<String, IDataEntityProperty> adjApprPersonEntryPropertyMap = entryEntityProperty.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        return adjApprPersonEntryPropertyMap;
    }

    /**
     * Strips "dy_" so bill entry properties can be looked up by plain field name. If two names
     * collide after stripping, such as "dy_amount" and "amount", the first one met is kept.
     */
    public static Map<String, IDataEntityProperty> getApprBillEntryPropertyMap(EntityType entityType) {
        DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
        Map<String, IDataEntityProperty> adjApprBillEntryPropertyMap = entityTypeProperties.stream().collect(Collectors.toMap((dataEntityProperty -> dataEntityProperty.getName().replace("dy_", "")),
            (Function.identity()), (k1, k2) -> k1));
        return adjApprBillEntryPropertyMap;
    }

    /**
     * Copies one value from a grid entry row to the person object, choosing the getter by property
     * type. Values are read from the "dy_" key, except "seq" and "id", which are read from the
     * plain key. A key with no property in the map copies nothing.
     */
    public static void setAdjApprPersonData(Map<String, IDataEntityProperty> dataEntityPropertyMap, String propertyKey, DynamicObject adjApprPerson, DynamicObject entryValue) {
        IDataEntityProperty iDataEntityProperty = dataEntityPropertyMap.get(propertyKey);
        if (iDataEntityProperty instanceof BasedataProp) {
            DynamicObject baseDataData = entryValue.getDynamicObject(buildKey(propertyKey));
            adjApprPerson.set(propertyKey, baseDataData);
        } else if (iDataEntityProperty instanceof DateProp) {
            Date dateData = entryValue.getDate(buildKey(propertyKey));
            adjApprPerson.set(propertyKey, dateData);
        } else if (iDataEntityProperty instanceof ComboProp || iDataEntityProperty instanceof TextProp) {
            String stringData = entryValue.getString(buildKey(propertyKey));
            adjApprPerson.set(propertyKey, stringData);
        } else if (iDataEntityProperty instanceof IntegerProp) {
            if (iDataEntityProperty.getName().equals("seq")) {
                Integer seqData = entryValue.getInt(propertyKey);
                if (seqData != null) {
                    adjApprPerson.set(propertyKey, seqData);
                }
            } else {
                Integer intData = entryValue.getInt(buildKey(propertyKey));
                if (intData != null) {
                    adjApprPerson.set(propertyKey, intData);
                }
            }
        } else if (iDataEntityProperty instanceof LongProp) {
            if (iDataEntityProperty.getName().equals("id")) {
                Long longData = entryValue.getLong(propertyKey);
                if (longData != null) {
                    adjApprPerson.set(propertyKey, longData);
                }
            } else {
                Long longData = entryValue.getLong(buildKey(propertyKey));
                if (longData != null) {
                    adjApprPerson.set(propertyKey, longData);
                }
            }
        } else if (iDataEntityProperty instanceof DecimalProp || iDataEntityProperty instanceof AmountProp) {
            BigDecimal bigDecimalData = entryValue.getBigDecimal(buildKey(propertyKey));
            adjApprPerson.set(propertyKey, bigDecimalData);
        } else if (iDataEntityProperty instanceof MulBasedataProp) {
            DynamicObjectCollection entryMulData = entryValue.getDynamicObjectCollection(buildKey(propertyKey));
            DynamicObjectCollection adjApprPersonMulData = adjApprPerson.getDynamicObjectCollection(propertyKey);
            // Multi-base-data values are only copied when the person's collection is empty, so
            // existing values are never merged or replaced. Each copied row keeps only its
            // "fbasedataid" reference.
            if (CollectionUtils.isEmpty(adjApprPersonMulData)) {
                for (DynamicObject mulBasedata : entryMulData) {
                    DynamicObject dynamicObject = mulBasedata.getDynamicObject("fbasedataid");
                    DynamicObject newMultiBaseData = new DynamicObject(adjApprPersonMulData.getDynamicObjectType());
                    newMultiBaseData.set("fbasedataid", dynamicObject);
                    adjApprPersonMulData.add(newMultiBaseData);
                }
                adjApprPerson.set(propertyKey, adjApprPersonMulData);
            }
        }
    }

    /**
     * Copies a person's values onto a record object through the field map. The "adjfile" and
     * "salaryadjrsn" keys are always skipped, as are keys with no mapping and mapped names the
     * record type lacks. The property type on the person side decides how the value is read.
     */
    public static void convertAdjPerToRecord(Map<String, String> adjDetailFieldToRecordFieldMap, Map<String, IDataEntityProperty> adjApprPropertyMap,
        DynamicObject adjApprPerson, DynamicObject decAdjLogDyObj) {
        DataEntityPropertyCollection recordPersonProps = decAdjLogDyObj.getDataEntityType()
            .getProperties();
        for (Map.Entry<String, IDataEntityProperty> subEntry : adjApprPropertyMap.entrySet()) {
            String propertyKey = subEntry.getKey();
            if("adjfile".equals(propertyKey)||"salaryadjrsn".equals(propertyKey)){
                continue;
            }
            String decAdjLogProKey = adjDetailFieldToRecordFieldMap.get(propertyKey);
            if (decAdjLogProKey == null || decAdjLogProKey == null) {
                continue;
            }
            IDataEntityProperty property = (IDataEntityProperty) recordPersonProps.get(decAdjLogProKey);
            if (property == null) {
                continue;
            }

            IDataEntityProperty iDataEntityProperty = subEntry.getValue();

            if (iDataEntityProperty instanceof MulBasedataProp) {
                // A new collection is built with the record property's own item type, so the
                // record property must be a MulBasedataProp. Both the reference and its id are
                // copied for every row.
                DynamicObjectCollection multiBaseDataDyColl =  new DynamicObjectCollection(
                    ((MulBasedataProp)property).getDynamicCollectionItemPropertyType(), null);
                DynamicObjectCollection mulBaseData = adjApprPerson.getDynamicObjectCollection(propertyKey);
                for (DynamicObject baseDatum : mulBaseData) {
                    DynamicObject value = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                    value.set("fbasedataid",baseDatum.get("fbasedataid"));
                    value.set("fbasedataid_id",baseDatum.get("fbasedataid_id"));
                    multiBaseDataDyColl.add(value);
                }
                decAdjLogDyObj.set(decAdjLogProKey, multiBaseDataDyColl);
            } else if (iDataEntityProperty instanceof BasedataProp) {
                DynamicObject baseData = adjApprPerson.getDynamicObject(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, baseData);
            } else if (iDataEntityProperty instanceof DateProp) {
                Date date = adjApprPerson.getDate(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, date);
            } else if (iDataEntityProperty instanceof ComboProp || iDataEntityProperty instanceof TextProp) {
                String stringData = adjApprPerson.getString(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, stringData);
            } else if (iDataEntityProperty instanceof LongProp) {
                Long longData = adjApprPerson.getLong(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, longData);
            } else if (iDataEntityProperty instanceof DecimalProp || iDataEntityProperty instanceof AmountProp
                || iDataEntityProperty instanceof IntegerProp) {
                // Integer properties are read as BigDecimal and stored that way, grouped with
                // decimal and amount values.
                BigDecimal numData = adjApprPerson.getBigDecimal(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, numData);
            }
        }
    }

    /**
     * Copies one value from a person entry to a grid entry row, the reverse of
     * setAdjApprPersonData. Keys the source type lacks are skipped. Null values are never written,
     * except for non-id Long values, which are set even when null. "seq" and "id" keep their plain
     * keys.
     */
    public static void setAdjApprBillEntryData(Map<String, IDataEntityProperty> dataEntityPropertyMap, String propertyKey,
        DynamicObject fromEntryValue, DynamicObject toEntryValue) {
        IDataEntityProperty iDataEntityProperty = dataEntityPropertyMap.get(propertyKey);
        DataEntityPropertyCollection properties = fromEntryValue.getDynamicObjectType().getProperties();
        if(!properties.containsKey(propertyKey)){
            return;
        }
        if(iDataEntityProperty instanceof BasedataProp){
            DynamicObject baseDataData = fromEntryValue.getDynamicObject(propertyKey);
            if(baseDataData != null){
                toEntryValue.set(buildKey(propertyKey), baseDataData);
            }
        }
        else if(iDataEntityProperty instanceof DateProp){
            Date dateData = fromEntryValue.getDate(propertyKey);
            if(dateData != null){
                toEntryValue.set(buildKey(propertyKey), dateData);
            }
        }
        else if(iDataEntityProperty instanceof ComboProp || iDataEntityProperty instanceof TextProp) {
            String stringData = fromEntryValue.getString(propertyKey);
            if(stringData != null){
                toEntryValue.set(buildKey(propertyKey), stringData);
            }
        }
        else if(iDataEntityProperty instanceof IntegerProp) {
            if(iDataEntityProperty.getName().equals("seq")){
                Integer seqData = fromEntryValue.getInt(propertyKey);
                if(seqData != null){
                    toEntryValue.set(propertyKey, seqData);
                }
            }
            else {
                Integer intData = fromEntryValue.getInt(propertyKey);
                if(intData != null){
                    toEntryValue.set(buildKey(propertyKey), intData);
                }
            }
        }
        else if(iDataEntityProperty instanceof LongProp) {
            Long longData = fromEntryValue.getLong(propertyKey);
            if(iDataEntityProperty.getName().equals("id")){
                if(longData != null){
                    toEntryValue.set(propertyKey, longData);
                }
            }
            else {
                toEntryValue.set(buildKey(propertyKey), longData);
            }
        }
        else if(iDataEntityProperty instanceof DecimalProp || iDataEntityProperty instanceof AmountProp ) {
            BigDecimal bigDecimalData = fromEntryValue.getBigDecimal(propertyKey);
            if(bigDecimalData != null){
                toEntryValue.set(buildKey(propertyKey), bigDecimalData);
            }
        }
        else if(iDataEntityProperty instanceof MulBasedataProp ) {
            DynamicObjectCollection adjApprPersonMulData = fromEntryValue.getDynamicObjectCollection(propertyKey);
            // The source collection object is set as it is on the prefixed key; no new rows are
            // built here.
            toEntryValue.set(buildKey(propertyKey), adjApprPersonMulData);
        }
    }

    /**
     * Joins all arguments with "&": ("a", "b", "c") gives "a&b&c", and no arguments give an empty
     * string.
     */
    public static String combineStrings(String... fields) {
        StringJoiner  sj = new StringJoiner("&");
        for (String field : fields) {
            sj.add(field);
        }
        return sj.toString();
    }

    /**
     * Registers the configured columns on the "adjapprdetailentry" entity of a clone of
     * oldMainType and returns that clone. A failed clone is rethrown as KDBizException with the
     * cause's message.
     */
    public static MainEntityType getBillEntityType(MainEntityType oldMainType, DynamicObjectType entityType, Long adjFieldCfgId) {
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException e1) {
            throw new KDBizException(e1, new ErrorCode("", e1.getMessage()));
        }

        // The entity is looked up by the same key createEntryAp gives the grid, so the registered
        // properties line up with the grid's columns.
        EntityType billEntryEntityType = (EntityType) newMainType.getAllEntities().get("adjapprdetailentry");
        DecAdjApprCreateGridHelper.registerProp(billEntryEntityType, adjFieldCfgId, entityType);
        return newMainType;
    }

}
