/*
 * Payroll base stand-in: builds a dynamic entry grid from column containers: the grid control
 * (createControlAp: a control per group, then one per column, sitting in its group) and the
 * entry's properties (registProp: a property per column, named by its key, of the column's type,
 * with its features, required mark and default value; the properties have no column of their own).
 */
package kd.swc.hsbp.common.dynamic.grid;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;

public final class EntryParamContainerBaseHelper {
    private EntryParamContainerBaseHelper() {
    }

    public static EntryAp createEntryAp(String key) {
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        return entryAp;
    }

    public static GroupParamContainer createGroupParamContainer(String key, String name, boolean hidden) {
        GroupParamContainer group = new GroupParamContainer();
        group.setKey(key);
        group.setName(name);
        group.setHidden(hidden);
        return group;
    }

    /** Features with copy, export and import all set to the flag. */
    public static Features createInitFeature(boolean flag) {
        Features features = new Features();
        features.setCopyable(flag);
        features.setExportable(flag);
        features.setImportable(flag);
        return features;
    }

    /** Adds the controls of the containers to the entry control and returns it. */
    public static EntryAp createControlAp(EntryAp entryAp, List<EntryParamContainer> params) {
        for (EntryParamContainer param : params) {
            addControl(entryAp, param, null);
        }
        return entryAp;
    }

    private static void addControl(EntryAp entryAp, EntryParamContainer param, String parentId) {
        ControlAp<Object> control = new ControlAp<>();
        control.setKey(param.getKey());
        control.setName(new LocaleString(param.getName()));
        control.setHidden(param.isHidden());
        control.setParentId(parentId);
        if (param instanceof FieldParamContainer) {
            FieldParamContainer field = (FieldParamContainer) param;
            control.setLock(field.getLock());
            control.setWidth(field.getWidth());
            control.setMustInput(field.isMustInput());
            control.setCtlTips(field.getTips());
        }
        entryAp.getItems().add(control);
        if (param instanceof GroupParamContainer) {
            for (EntryParamContainer child : ((GroupParamContainer) param).getChild()) {
                addControl(entryAp, child, param.getKey());
            }
        }
    }

    /** Registers a property per column of the containers on the entry type; a key the type has already keeps its property. */
    public static void registProp(List<EntryParamContainer> params, EntityType entryType) {
        for (EntryParamContainer param : params) {
            if (param instanceof GroupParamContainer) {
                registProp(((GroupParamContainer) param).getChild(), entryType);
            } else if (param instanceof FieldParamContainer && entryType.getProperty(param.getKey()) == null) {
                entryType.addProperty(property((FieldParamContainer) param));
            }
        }
    }

    private static DynamicProperty property(FieldParamContainer param) {
        DynamicProperty prop;
        if (param instanceof BasedataFieldParamContainer) {
            BasedataProp ref = param instanceof CurrencyFieldParamContainer ? new CurrencyProp() : new BasedataProp();
            ref.setBaseEntityId(((BasedataFieldParamContainer) param).getBaseEntityId());
            prop = ref;
        } else if (param instanceof MulBasedataFieldParamContainer) {
            MulBasedataProp mul = new MulBasedataProp();
            String baseEntityId = ((MulBasedataFieldParamContainer) param).getBaseEntityId();
            mul.setBaseEntityId(baseEntityId);
            DynamicObjectType item = new DynamicObjectType(param.getKey());
            PKFieldProp pk = new PKFieldProp();
            pk.setName("pkid");
            item.addProperty(pk);
            item.setPrimaryKey(pk);
            BasedataProp value = new BasedataProp();
            value.setName("fbasedataid");
            value.setBaseEntityId(baseEntityId);
            item.addProperty(value);
            mul.setItemType(item);
            prop = mul;
        } else if (param instanceof DecimalFieldParamContainer) {
            DecimalFieldParamContainer decimalParam = (DecimalFieldParamContainer) param;
            DecimalProp decimal = param instanceof AmountFieldParamContainer ? new AmountProp() : new DecimalProp();
            decimal.setScale(decimalParam.getScale());
            decimal.setPrecision(decimalParam.getPrecision());
            decimal.setEnableNull(decimalParam.isEnableNull());
            if (decimal instanceof AmountProp) {
                ((AmountProp) decimal).setControlPropName(((AmountFieldParamContainer) param).getControlPropName());
            }
            prop = decimal;
        } else if (param instanceof ComboFieldParamContainer) {
            ComboProp combo = new ComboProp();
            Map<String, String> items = new LinkedHashMap<>();
            for (ComboItem item : ((ComboFieldParamContainer) param).getItems()) {
                items.put(item.getValue(), item.getCaption() == null ? null : item.getCaption().getLocaleValue());
            }
            combo.setItems(items);
            prop = combo;
        } else if (param instanceof DateParamContainer) {
            prop = new DateProp();
        } else {
            prop = new TextProp();
        }
        prop.setName(param.getKey());
        prop.setDisplayName(param.getName());
        Features features = param.getFeatures();
        if (prop instanceof FieldProp) {
            FieldProp field = (FieldProp) prop;
            field.setMustInput(param.isMustInput());
            field.setDefValue(param.getDefValue());
            field.setCopyable(features.isCopyable());
            field.setExportable(features.isExportable());
            field.setImportable(features.isImportable());
        } else if (prop instanceof BasedataProp) {
            BasedataProp ref = (BasedataProp) prop;
            ref.setMustInput(param.isMustInput());
            ref.setCopyable(features.isCopyable());
            ref.setExportable(features.isExportable());
            ref.setImportable(features.isImportable());
        } else {
            MulBasedataProp mul = (MulBasedataProp) prop;
            mul.setMustInput(param.isMustInput());
            mul.setCopyable(features.isCopyable());
            mul.setExportable(features.isExportable());
            mul.setImportable(features.isImportable());
        }
        return prop;
    }
}
