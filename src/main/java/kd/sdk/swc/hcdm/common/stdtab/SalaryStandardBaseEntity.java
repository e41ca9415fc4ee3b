/*
 * The head of a salary standard: its id, the calculation method its figures follow, its type,
 * whether it uses ranks and salary counts (flags 1/0), the amount of one salary count, its
 * currency, monetary unit, country and frequency.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;

public class SalaryStandardBaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private StdCalculationMethodEntity calcMethodEntity;
    private SalaryStandardTypeEnum type;
    private int isUseSalaryRank;
    private int isUseSalaryCount;
    private BigDecimal salaryCountAmount;
    private StdCurrencyEntity currencyEntity;
    private String monetaryUnit;
    private Long countryId;
    private Long frequencyId;

    public SalaryStandardBaseEntity() {
    }

    public SalaryStandardBaseEntity(Long id, StdCalculationMethodEntity calcMethodEntity) {
        this.id = id;
        this.calcMethodEntity = calcMethodEntity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public StdCalculationMethodEntity getCalcMethodEntity() {
        return calcMethodEntity;
    }

    public void setCalcMethodEntity(StdCalculationMethodEntity calcMethodEntity) {
        this.calcMethodEntity = calcMethodEntity;
    }

    public SalaryStandardTypeEnum getType() {
        return type;
    }

    public void setType(SalaryStandardTypeEnum type) {
        this.type = type;
    }

    public int getIsUseSalaryRank() {
        return isUseSalaryRank;
    }

    public void setIsUseSalaryRank(int isUseSalaryRank) {
        this.isUseSalaryRank = isUseSalaryRank;
    }

    public int getIsUseSalaryCount() {
        return isUseSalaryCount;
    }

    public void setIsUseSalaryCount(int isUseSalaryCount) {
        this.isUseSalaryCount = isUseSalaryCount;
    }

    public BigDecimal getSalaryCountAmount() {
        return salaryCountAmount;
    }

    public void setSalaryCountAmount(BigDecimal salaryCountAmount) {
        this.salaryCountAmount = salaryCountAmount;
    }

    public StdCurrencyEntity getCurrencyEntity() {
        return currencyEntity;
    }

    public void setCurrencyEntity(StdCurrencyEntity currencyEntity) {
        this.currencyEntity = currencyEntity;
    }

    public String getMonetaryUnit() {
        return monetaryUnit;
    }

    public void setMonetaryUnit(String monetaryUnit) {
        this.monetaryUnit = monetaryUnit;
    }

    public Long getCountryId() {
        return countryId;
    }

    public void setCountryId(Long countryId) {
        this.countryId = countryId;
    }

    public Long getFrequencyId() {
        return frequencyId;
    }

    public void setFrequencyId(Long frequencyId) {
        this.frequencyId = frequencyId;
    }

    /** Whether the standard's grid has ranks (the flag is 1). */
    public boolean isUseSalaryRank() {
        return isUseSalaryRank == 1;
    }

    /** The id of the standard's currency, or null when it has none. */
    public Long getCurrencyId() {
        return currencyEntity == null ? null : currencyEntity.getId();
    }
}
