/*
 * Date helpers of the application. setTransDate gives the day a new hire becomes regular from the
 * onboarding bill: the entry date (effectdate) plus the probation length (probation) in its unit
 * (probationunit: "1" days, "2" weeks, "3" months, "4" years); null without an entry date or a
 * probation.
 */
package kd.swc.hcdm.common.utils;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 日期工具
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * 根据入职单的入职日期和试用期计算实际转正日期
     *
     * @param onBrdBill 入职单
     * @return 实际转正日期
     */
    public static Date setTransDate(DynamicObject onBrdBill) {
        Date effectDate = onBrdBill.getDate("effectdate");
        int probation = onBrdBill.getInt("probation");
        if (effectDate == null || probation <= 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(effectDate);
        String unit = onBrdBill.getString("probationunit");
        if ("1".equals(unit)) {
            calendar.add(Calendar.DAY_OF_MONTH, probation);
        } else if ("2".equals(unit)) {
            calendar.add(Calendar.WEEK_OF_YEAR, probation);
        } else if ("4".equals(unit)) {
            calendar.add(Calendar.YEAR, probation);
        } else {
            calendar.add(Calendar.MONTH, probation);
        }
        return calendar.getTime();
    }
}
