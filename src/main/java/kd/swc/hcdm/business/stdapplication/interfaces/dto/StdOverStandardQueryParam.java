/*
 * A request to judge an amount (or salary count) of a standard item against a person's range
 * (grade id to rank ids), scaled by a coefficient.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * A mutable request holder with no validation: every field starts null and each setter stores the
 * value it is given, so the caller fills in only what the judging code needs.
 */
public class StdOverStandardQueryParam implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * A plain string with no format rule; StdOverStandardQueryResult carries a field of the same
     * name.
     */
    private String unionId;
    private Long tabId;
    private Long itemId;
    private Long coefficientId;
    /**
     * Keyed by grade id, each value a list of rank ids; the setter stores the map by reference, so
     * later changes the caller makes to it show through here.
     */
    private Map<Long, List<Long>> personRange;
    /**
     * amount and salaryCount are separate fields, and nothing here requires either one or forbids
     * both.
     */
    private BigDecimal amount;
    private BigDecimal salaryCount;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getCoefficientId() {
        return coefficientId;
    }

    public void setCoefficientId(Long coefficientId) {
        this.coefficientId = coefficientId;
    }

    public Map<Long, List<Long>> getPersonRange() {
        return personRange;
    }

    public void setPersonRange(Map<Long, List<Long>> personRange) {
        this.personRange = personRange;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }
}
