/*
 * Stand-in for the payslip application's service (IHSPPService): checks a person's payslip
 * password against the stand-in's hspp_payslippwd rows (person, salt, password as the salted hash
 * of PasswordEncryptUtil).
 */
package kd.swc.hspp.mservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.bos.util.PasswordEncryptUtil;

public class HSPPService {
    /** isExist: the person has a payslip password; authenticate: the password given is that one. */
    public Map<String, Object> authenticatePwdByPersonId(Long personId, String password) {
        List<DynamicObject> rows = Store.query("hspp_payslippwd", new QFilter[]{new QFilter("person.id", "=", personId)}, null, 1);
        Map<String, Object> result = new HashMap<>(4);
        result.put("isExist", !rows.isEmpty());
        result.put("authenticate", !rows.isEmpty()
                && PasswordEncryptUtil.getEncryptePasswordWithSalt(password, rows.get(0).getString("salt")).equals(rows.get(0).getString("password")));
        return result;
    }
}
