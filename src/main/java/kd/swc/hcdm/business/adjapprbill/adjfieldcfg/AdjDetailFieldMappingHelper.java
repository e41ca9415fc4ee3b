/*
 * Fixed mappings of the adjustment person's detail fields (the flattened rows of
 * hcdm_adjapprperson):
 * - to the contrast property configurations of the salary standards, by the configuration ids the
 *   contrast property plug-ins serve (1010 job sequence ... 1310 job scheme);
 * - to the fields of the salary adjustment record (hcdm_salaryadjrecord) and its related-person row
 *   (hcdm_decadjrelperson) that a synchronized detail row fills. A detail field keeps its name on
 *   the record unless it is renamed here; fields the target entity lacks are skipped by the caller.
 */
package kd.swc.hcdm.business.adjapprbill.adjfieldcfg;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 调薪明细字段映射
 */
public final class AdjDetailFieldMappingHelper {

    private static final Map<String, Long> DETAIL_FIELD_TO_CONTRAST_CFG;

    private static final Map<String, String> DETAIL_FIELD_TO_RECORD_FIELD;

    static {
        Map<String, Long> contrast = new LinkedHashMap<>(64);
        contrast.put("jobseq", 1010L);
        contrast.put("jobfamily", 1020L);
        contrast.put("jobclass", 1030L);
        contrast.put("job", 1040L);
        contrast.put("joblevel", 1050L);
        contrast.put("jobgrade", 1060L);
        contrast.put("adminorg", 1070L);
        contrast.put("projectteam", 1080L);
        contrast.put("industrytype", 1100L);
        contrast.put("departmenttype", 1110L);
        contrast.put("admindivision", 1120L);
        contrast.put("position", 1130L);
        contrast.put("stdposition", 1135L);
        contrast.put("laborreltype", 1140L);
        contrast.put("laborrelstatus", 1150L);
        contrast.put("nationality", 1160L);
        contrast.put("religion", 1170L);
        contrast.put("diploma", 1180L);
        contrast.put("schooltype", 1190L);
        contrast.put("ocpqual", 1200L);
        contrast.put("pocpquallevel", 1210L);
        contrast.put("operationequal", 1220L);
        contrast.put("eocpquallevel", 1230L);
        contrast.put("protitle", 1240L);
        contrast.put("protitlelevel", 1250L);
        contrast.put("protitletype", 1260L);
        contrast.put("postype", 1270L);
        contrast.put("depcytype", 1280L);
        contrast.put("country", 1290L);
        contrast.put("workplace", 1300L);
        contrast.put("jobscm", 1310L);
        DETAIL_FIELD_TO_CONTRAST_CFG = Collections.unmodifiableMap(contrast);

        Map<String, String> record = new LinkedHashMap<>(64);
        record.put("adjfile", "salaryadjfile");
        record.put("adjfilevent", "salaryadjfilevid");
        record.put("salbsed", "bsed");
        record.put("stdscmvent", "stdscm");
        record.put("depempent", "depemp");
        for (String same : new String[]{"standarditem", "amount", "currency", "frequency", "salarystd", "grade",
                "rank", "coefficient", "calctype", "actualamount", "salarypercent", "salaryseeprate", "amountstdrange",
                "overstandardtype", "salarystructure", "presalary", "precurrency", "prefrequency", "pregrade",
                "prerank", "presalarystd", "person", "employee", "reason", "remark"}) {
            record.put(same, same);
        }
        for (String contrastField : contrast.keySet()) {
            record.put(contrastField, contrastField);
        }
        DETAIL_FIELD_TO_RECORD_FIELD = Collections.unmodifiableMap(record);
    }

    private AdjDetailFieldMappingHelper() {
    }

    /**
     * 明细字段 -> 对照属性配置id
     */
    public static Map<String, Long> getAdjDetailFieldToContrastCfg() {
        return DETAIL_FIELD_TO_CONTRAST_CFG;
    }

    /**
     * 明细字段 -> 定调薪记录字段
     */
    public static Map<String, String> getAdjDetailFieldToRecordField() {
        return DETAIL_FIELD_TO_RECORD_FIELD;
    }
}
