/*
 * Keys of the revision page of salary adjustment records: a detail field shows there as the field
 * name with the "_p" suffix (the bill's detail grid uses the "dy_" prefix instead).
 */
package kd.swc.hcdm.business.decadjrecordrevision;

/**
 * 定调薪记录修订
 */
public final class DecAdjRecordRevisionHelper {

    private DecAdjRecordRevisionHelper() {
    }

    /**
     * 修订页面字段标识
     *
     * @param propertyName 明细字段
     * @return 字段 + "_p"
     */
    public static String buildPKey(String propertyName) {
        return propertyName + "_p";
    }
}
