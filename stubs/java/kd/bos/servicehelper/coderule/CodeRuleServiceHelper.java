/*
 * Host stand-in: code-rule numbers. The rules are bos_coderule rows (bizobject = entity, prefix,
 * seriallength, serial = last number given, enable). An entity without a rule gets empty numbers;
 * a disabled rule throws. Each number given moves the rule's serial on and is saved.
 */
package kd.bos.servicehelper.coderule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public final class CodeRuleServiceHelper {
    private CodeRuleServiceHelper() {
    }

    public static synchronized List<String> getNumbers(String entityNumber, List<DynamicObject> dataObjects) {
        List<DynamicObject> rules = Store.query("bos_coderule", new QFilter[]{new QFilter("bizobject", "=", entityNumber)}, null, 1);
        List<String> numbers = new ArrayList<>(dataObjects.size());
        if (rules.isEmpty()) {
            dataObjects.forEach(obj -> numbers.add(""));
            return numbers;
        }
        DynamicObject rule = rules.get(0);
        if (!"1".equals(rule.getString("enable"))) {
            throw new KDBizException("code rule of " + entityNumber + " is disabled");
        }
        int serial = rule.getInt("serial");
        String format = "%0" + Math.max(1, rule.getInt("seriallength")) + "d";
        String prefix = rule.getString("prefix") == null ? "" : rule.getString("prefix");
        for (int i = 0; i < dataObjects.size(); i++) {
            numbers.add(prefix + String.format(format, ++serial));
        }
        rule.set("serial", serial);
        Store.save(rule);
        return numbers;
    }

    /** The next number of the entity's rule for one object (the stand-in's rules do not differ by organisation). */
    public static String getNumber(String entityNumber, DynamicObject dataObject, String orgId) {
        return getNumbers(entityNumber, java.util.Collections.singletonList(dataObject)).get(0);
    }
}
