/*
 * Static helpers for the approval grid. One reads each employee's current job level and grade from
 * hrpi_empjobrel, keyed by employee id. The other formats amounts as currency sign plus grouped
 * number, and the two-argument form takes the decimals from the currency.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Maps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪审批单表格的查询工具
 */
public class AdjApprovalGridHelper {

    private AdjApprovalGridHelper() {
    }

    /**
     * 查询员工当前的定级定档（职级、职等），key 为员工id；同一员工多条时取第一条
     */
    public static Map<Long, DynamicObject> queryEmpJobRel(Set<Long> employeeIds) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empjobrel");
        QFilter filter = new QFilter("employee.id", "in", employeeIds);
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        filter.and(new QFilter("businessstatus", "=", "1"));
        filter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
        DynamicObject[] empJobRels = service.query("id,employee,joblevel,jobgrade", new QFilter[]{filter});
        Map<Long, DynamicObject> empJobRelMap = Maps.newHashMapWithExpectedSize(empJobRels.length);
        for (DynamicObject empJobRel : empJobRels) {
            // putIfAbsent keeps the first row the query returns for an employee. Employees with no
            // matching current row are missing from the map.
            empJobRelMap.putIfAbsent(empJobRel.getLong("employee.id"), empJobRel);
        }
        return empJobRelMap;
    }

    /**
     * 按币种格式化金额：币种符号 + 千分位金额，小数位取币种的金额精度（无币种时为2位）
     */
    public static String formatAmountValue(BigDecimal amount, DynamicObject currency) {
        // A null currency falls back to two places. A currency with amtprecision 0 gives whole
        // numbers, so 12.5 becomes 13 after its sign.
        int precision = currency == null ? 2 : currency.getInt("amtprecision");
        return formatAmountValue(amount, currency, precision);
    }

    /**
     * 按币种格式化金额：币种符号 + 千分位金额，四舍五入到给定小数位；金额为空时为空串
     */
    public static String formatAmountValue(BigDecimal amount, DynamicObject currency, int precision) {
        if (amount == null) {
            return "";
        }
        // A missing currency and a null sign both give an empty prefix.
        String sign = currency == null || currency.getString("sign") == null ? "" : currency.getString("sign");
        DecimalFormat format = new DecimalFormat("#,##0");
        // Setting the minimum and maximum to the same value fixes the decimals, so 5 at precision
        // 2 prints as 5.00.
        format.setMinimumFractionDigits(precision);
        format.setMaximumFractionDigits(precision);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Rounding happens in setScale before formatting. With sign ¥ and precision 2, -1234.565
        // gives ¥-1,234.57, with the sign placed before the minus.
        return sign + format.format(amount.setScale(precision, RoundingMode.HALF_UP));
    }
}
