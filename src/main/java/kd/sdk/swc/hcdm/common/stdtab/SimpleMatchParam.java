/*
 * A simple match request: a person's property values (config id to value ids) and an amount, matched
 * against one standard for one item. The unique code keys the result.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SimpleMatchParam extends MatchBaseParam {
    private String uniqueCode;
    private Map<Long, List<Long>> propInfo;
    private BigDecimal amount;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public Map<Long, List<Long>> getPropInfo() {
        return propInfo;
    }

    public void setPropInfo(Map<Long, List<Long>> propInfo) {
        this.propInfo = propInfo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
