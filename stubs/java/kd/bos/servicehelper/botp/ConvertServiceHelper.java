/*
 * Host stand-in: BOTP conversion. A push finds the enabled bos_convertrule row of its source and
 * target entity and makes one target bill per selected source bill by the rule's field map: each
 * row sets targetfield (a field, or "entry.field" for the first row of a target entry) to the
 * value of sourcefield (a field or a dotted path of the source bill; "id" is its id; base data
 * gives its id). A target bill with no billno gets the next code-rule number; one with a
 * billstatus field and none set gets "A". pushAndSave then saves each bill through the "save"
 * operation (required fields checked). Each source bill gets a report: the target bill saved, or
 * why none was (no rule, source bill not found, or the save's messages).
 */
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public final class ConvertServiceHelper {
    private ConvertServiceHelper() {
    }

    public static ConvertOperationResult pushAndSave(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        List<DynamicObject> rules = Store.query("bos_convertrule", new QFilter[]{
                new QFilter("sourceentity", "=", args.getSourceEntityNumber()),
                new QFilter("targetentity", "=", args.getTargetEntityNumber()),
                new QFilter("enable", "=", Boolean.TRUE)}, null, 1);
        MainEntityType targetType = Meta.get(args.getTargetEntityNumber());
        for (ListSelectedRow selected : args.getSelectedRows()) {
            Object sourceId = selected.getPrimaryKeyValue();
            SourceBillReport report = new SourceBillReport(sourceId);
            List<DynamicObject> sources = Store.load(args.getSourceEntityNumber(), Collections.singletonList(sourceId));
            if (rules.isEmpty()) {
                report.getFailMessages().add("no conversion rule from " + args.getSourceEntityNumber() + " to " + args.getTargetEntityNumber());
            } else if (sources.isEmpty()) {
                report.getFailMessages().add("source bill " + sourceId + " not found");
            }
            if (!report.getFailMessages().isEmpty()) {
                result.addReport(report, null);
                continue;
            }
            DynamicObject target = convert(rules.get(0), sources.get(0), targetType);
            OperationResult saved = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[]{target}, null);
            for (IOperateInfo info : saved.getAllErrorOrValidateInfo()) {
                report.getFailMessages().add(info.getMessage());
            }
            result.addReport(report, saved.isSuccess() ? target.getPkValue() : null);
        }
        return result;
    }

    private static DynamicObject convert(DynamicObject rule, DynamicObject source, MainEntityType targetType) {
        DynamicObject target = new DynamicObject(targetType);
        for (DynamicObject map : rule.getDynamicObjectCollection("fieldmap")) {
            String sourceField = map.getString("sourcefield");
            Object value = "id".equals(sourceField) ? source.getPkValue() : source.get(sourceField);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            String targetField = map.getString("targetfield");
            int dot = targetField.indexOf('.');
            if (dot > 0 && targetType.getProperty(targetField.substring(0, dot)) instanceof EntryProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(targetField.substring(0, dot));
                DynamicObject row = rows.isEmpty() ? rows.addNew() : rows.get(0);
                row.set(targetField.substring(dot + 1), value);
            } else {
                target.set(targetField, value);
            }
        }
        if (target.containsProperty("billno") && isBlank(target.getString("billno"))) {
            List<DynamicObject> objects = new ArrayList<>(Collections.singletonList(target));
            target.set("billno", CodeRuleServiceHelper.getNumbers(targetType.getName(), objects).get(0));
        }
        if (target.containsProperty("billstatus") && isBlank(target.getString("billstatus"))) {
            target.set("billstatus", "A");
        }
        return target;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
