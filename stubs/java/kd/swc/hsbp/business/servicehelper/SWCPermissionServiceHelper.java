/*
 * Stand-in for the payroll base's permission helper. It answers from the stand-in's data for the
 * current user of RequestContext: bos_user.issuper marks a super user (all permissions);
 * bos_userpermdim rows grant one dimension value (dimtype "org", "country" or "empgroup") of an
 * application's entity, or all values of it (alldim); bos_datarule rows are the data rules
 * (property, compare operator, value) of an entity's permission item; a rule on a base data
 * property ("org.number") limits that base data. The base data filter keeps what an org may use:
 * rows it created, or rows shared with all (ctrlstrategy 5), where the entity has those fields.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.stub.Store;

public final class SWCPermissionServiceHelper {
    private SWCPermissionServiceHelper() {
    }

    public static boolean isSuperUser() {
        QFilter filter = new QFilter("id", "=", RequestContext.get().getCurrUserId());
        return Store.query("bos_user", new QFilter[]{filter}, null, 1).stream().anyMatch(user -> user.getBoolean("issuper"));
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber) {
        Set<Long> orgs = dimensions(appId, entityNumber, null, "org");
        return orgs == null ? new HasPermOrgResult(true, new ArrayList<>()) : new HasPermOrgResult(false, new ArrayList<>(orgs));
    }

    /** The permitted countries; null where the user may see all of them. */
    public static Set<Long> getCountrySetByPermItem(String appId, String entityNumber, String permItemId) {
        return dimensions(appId, entityNumber, permItemId, "country");
    }

    /** The permitted employee groups; null where the user may see all of them. */
    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        return dimensions(appId, entityNumber, permItemId, "empgroup");
    }

    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        List<QFilter> filters = new ArrayList<>();
        if (isSuperUser()) {
            return filters;
        }
        for (DynamicObject rule : Store.query("bos_datarule", new QFilter[]{userFilter(appId, entityNumber, permItemId)}, "id", -1)) {
            filters.add(new QFilter(rule.getString("property"), rule.getString("cp"), rule.getString("value")));
        }
        return filters;
    }

    /** The data rules on a base data property, as one filter on the base data itself; null where there are none. */
    public static QFilter getDataRuleForBdProp(long userId, String appId, String entity, String propKey, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId);
        filter.and(new QFilter("app", "=", appId)).and(new QFilter("entity", "=", entity));
        if (permItemId != null) {
            filter.and(new QFilter("permitem", "=", permItemId));
        }
        QFilter result = null;
        for (DynamicObject rule : Store.query("bos_datarule", new QFilter[]{filter}, "id", -1)) {
            String property = rule.getString("property");
            if (property.startsWith(propKey + ".")) {
                QFilter one = new QFilter(property.substring(propKey.length() + 1), rule.getString("cp"), rule.getString("value"));
                result = result == null ? one : result.and(one);
            }
        }
        return result;
    }

    public static QFilter getDataRuleForBdProp(String appId, String entity, String propKey) {
        return getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId, entity, propKey, null);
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

    private static QFilter userFilter(String appId, String entityNumber, String permItemId) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        filter.and(new QFilter("app", "=", appId)).and(new QFilter("entity", "=", entityNumber));
        return permItemId == null ? filter : filter.and(new QFilter("permitem", "=", permItemId));
    }

    private static Set<Long> dimensions(String appId, String entityNumber, String permItemId, String dimType) {
        if (isSuperUser()) {
            return null;
        }
        QFilter filter = userFilter(appId, entityNumber, permItemId).and(new QFilter("dimtype", "=", dimType));
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject grant : Store.query("bos_userpermdim", new QFilter[]{filter}, "id", -1)) {
            if (grant.getBoolean("alldim")) {
                return null;
            }
            ids.add(grant.getLong("dim"));
        }
        return ids;
    }
}
