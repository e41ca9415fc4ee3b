/*
 * The contrast property configurations (hcdm_contrastpropconf): the property a standard's
 * contrast rows compare (job, country, ...) and the entity its values come from.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ContrastConfigHelper {

    private ContrastConfigHelper() {
    }

    /** Config id to config, of every enabled configuration, by number. */
    public static Map<Long, ContrastPropConfigEntity> getAllContrastConfigMap() {
        DynamicObject[] configs = new SWCDataServiceHelper("hcdm_contrastpropconf").query("id,objecttype",
                new QFilter[]{new QFilter("enable", "=", "1")}, "number asc");
        Map<Long, ContrastPropConfigEntity> result = new LinkedHashMap<>(configs.length);
        for (DynamicObject config : configs) {
            result.put(config.getLong("id"), EntityConverter.toConfigEntity(config));
        }
        return result;
    }
}
