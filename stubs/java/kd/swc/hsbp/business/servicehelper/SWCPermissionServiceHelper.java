/*
 * Stand-in for the payroll base's permission helper. The stand-in's user holds every permission
 * and no data rule is configured, so the data-rule filters are absent (empty list or null). The
 * base data filter keeps what an org may use: rows it created, or rows shared with all
 * (ctrlstrategy 5), where the entity has those fields.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class SWCPermissionServiceHelper {
    private SWCPermissionServiceHelper() {
    }

    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entity, String permItemId) {
        return new ArrayList<>();
    }

    public static QFilter getDataRuleForBdProp(long userId, String appId, String entity, String propKey, String permItemId) {
        return null;
    }

    public static QFilter getDataRuleForBdProp(String appId, String entity, String propKey) {
        return null;
    }

    public static QFilter getBaseDataFilter(String entity, long orgId) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entity);
        if (type.getProperty("createorg") == null) {
            return null;
        }
        QFilter filter = new QFilter("createorg.id", "=", orgId);
        if (type.getProperty("ctrlstrategy") != null) {
            filter.or(new QFilter("ctrlstrategy", "=", "5"));
        }
        return filter;
    }
}
