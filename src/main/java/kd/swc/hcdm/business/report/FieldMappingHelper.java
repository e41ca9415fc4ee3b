package kd.swc.hcdm.business.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the keys of the adjustment-detail report's filter panel to the properties of the report's
 * query entity (hcdm_adjrecordrptqentity) that they filter.
 */
public class FieldMappingHelper {

    public static final Map<String, String> FILTER_ITEMS_MAP = new HashMap<>(16);

    static {
        FILTER_ITEMS_MAP.put("org", "org");
        FILTER_ITEMS_MAP.put("country", "country");
        FILTER_ITEMS_MAP.put("empgroup", "hcdm_decadjrelperson.empgroup");
        FILTER_ITEMS_MAP.put("company", "hcdm_decadjrelperson.company");
        FILTER_ITEMS_MAP.put("department", "hcdm_decadjrelperson.adminorg");
        FILTER_ITEMS_MAP.put("stdscm", "hcdm_decadjrelperson.stdscm");
        FILTER_ITEMS_MAP.put("job", "hcdm_decadjrelperson.job");
        FILTER_ITEMS_MAP.put("position", "hcdm_decadjrelperson.position");
    }
}
