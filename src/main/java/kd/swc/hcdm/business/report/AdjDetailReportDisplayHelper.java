package kd.swc.hcdm.business.report;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Display helpers of the adjustment-detail report: its display scheme, the data type of a scheme
 * column and the person condition of the filter panel.
 */
public class AdjDetailReportDisplayHelper {

    private static final String HCDM_RPTDISPLAYSCHEME = "hcdm_rptdisplayscheme";

    /**
     * The display scheme with its column entries, or null where no scheme has this id.
     */
    public static DynamicObject queryRptDisplaySchemeObj(long schemeId) {
        return new SWCDataServiceHelper(HCDM_RPTDISPLAYSCHEME).queryOne(schemeId);
    }

    /**
     * The row meta type of a scheme column's field type: decimal and amount fields are decimals,
     * integer fields integers, date fields dates, check boxes booleans; all others are shown as text.
     */
    public static DataType getAlgoDataType(String fieldType) {
        if (fieldType == null) {
            return DataType.StringType;
        }
        switch (fieldType) {
            case "decimalfield":
            case "amountfield":
                return DataType.BigDecimalType;
            case "integerfield":
                return DataType.IntegerType;
            case "datefield":
                return DataType.DateType;
            case "checkboxfield":
                return DataType.BooleanType;
            default:
                return DataType.StringType;
        }
    }

    /**
     * The person condition of the filter panel's person text: the person's number equals the text
     * or the person's name contains it.
     */
    public static QFilter buildPersonFilter(String personText) {
        String text = personText.trim();
        return new QFilter("hcdm_decadjrelperson.empnumber", "=", text)
                .or(new QFilter("hcdm_decadjrelperson.name", "like", "%" + text + "%"));
    }
}
