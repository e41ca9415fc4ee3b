/*
 * Asks the plug-ins whether a cell of a standard grid is locked: the standard, item, rank, field
 * sequence, calculation method and grid type name the cell; a plug-in answers with setLockStatus.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.EventObject;

import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdCalculationMethodEntity;

/**
 * The caller fills the describing fields through the setters, passes the event to
 * IStdTableExtPlugin.onGetFieldLockStatus, then reads getLockStatus; every field is mutable, so a
 * plug-in can also change what the caller reads back.
 */
public class OnGetFieldLockStatusEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private SalaryStandardBaseEntity stdBaseEntity;
    private SalaryStdItemEntity itemEntity;
    private SalaryRankEntity rankEntity;
    /**
     * A primitive int, so it reads 0 when the caller never sets it, which can't be told apart from
     * a real sequence of 0.
     */
    private int seq;
    private CalculationMethodEnum calculationMethod;
    /**
     * The enum form and the entity form of the calculation method are set separately; nothing here
     * keeps the two in agreement.
     */
    private StdCalculationMethodEntity calcMethodEntity;
    private SalaryStdGridDisplayTypeEnum gridType;
    /**
     * Three states: null means no plug-in answered, TRUE or FALSE is an answer; when several
     * plug-ins set it, the last call wins.
     */
    private Boolean lockStatus;

    public OnGetFieldLockStatusEvent(Object source) {
        super(source);
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public void setStdBaseEntity(SalaryStandardBaseEntity stdBaseEntity) {
        this.stdBaseEntity = stdBaseEntity;
    }

    public SalaryStdItemEntity getItemEntity() {
        return itemEntity;
    }

    public void setItemEntity(SalaryStdItemEntity itemEntity) {
        this.itemEntity = itemEntity;
    }

    public SalaryRankEntity getRankEntity() {
        return rankEntity;
    }

    public void setRankEntity(SalaryRankEntity rankEntity) {
        this.rankEntity = rankEntity;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public CalculationMethodEnum getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(CalculationMethodEnum calculationMethod) {
        this.calculationMethod = calculationMethod;
    }

    public StdCalculationMethodEntity getCalcMethodEntity() {
        return calcMethodEntity;
    }

    public void setCalcMethodEntity(StdCalculationMethodEntity calcMethodEntity) {
        this.calcMethodEntity = calcMethodEntity;
    }

    public SalaryStdGridDisplayTypeEnum getGridType() {
        return gridType;
    }

    public void setGridType(SalaryStdGridDisplayTypeEnum gridType) {
        this.gridType = gridType;
    }

    /**
     * A caller must check for null before using this as a boolean, since unboxing a null Boolean
     * throws NullPointerException.
     */
    public Boolean getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(Boolean lockStatus) {
        this.lockStatus = lockStatus;
    }
}
