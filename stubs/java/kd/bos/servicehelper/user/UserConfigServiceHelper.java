/* Host stand-in: the per-user settings store; a setting is the bos_userconfig row of the user and key. */
package kd.bos.servicehelper.user;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public final class UserConfigServiceHelper {
    private UserConfigServiceHelper() {
    }

    /** The setting kept for the user under the key; null where there is none. */
    public static String getSetting(long userId, String key) {
        List<DynamicObject> rows = Store.query("bos_userconfig",
                new QFilter[] {new QFilter("user", "=", userId), new QFilter("key", "=", key)}, null, 1);
        return rows.isEmpty() ? null : rows.get(0).getString("setting");
    }
}
