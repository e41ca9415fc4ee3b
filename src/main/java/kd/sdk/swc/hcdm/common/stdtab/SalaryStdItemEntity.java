/*
 * An item of a salary standard: its identity within the standard, the salary item it stands for,
 * whether it is a standard or a special item, a special item's variable/predict role, and the
 * decimal places its amounts are kept to, and whether the item uses ranks (flag 1/0).
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class SalaryStdItemEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long itemIdentity;
    private Long salaryItemId;
    private SalaryItemLabelEnum itemLabel;
    private VarPredictItemType varPredictItemType;
    private int scale;
    private int itemIsUseSalaryRank;

    public SalaryStdItemEntity() {
    }

    public SalaryStdItemEntity(Long itemIdentity, Long salaryItemId, SalaryItemLabelEnum itemLabel,
                               VarPredictItemType varPredictItemType, int scale) {
        this.itemIdentity = itemIdentity;
        this.salaryItemId = salaryItemId;
        this.itemLabel = itemLabel;
        this.varPredictItemType = varPredictItemType;
        this.scale = scale;
    }

    public Long getItemIdentity() {
        return itemIdentity;
    }

    public void setItemIdentity(Long itemIdentity) {
        this.itemIdentity = itemIdentity;
    }

    public Long getSalaryItemId() {
        return salaryItemId;
    }

    public void setSalaryItemId(Long salaryItemId) {
        this.salaryItemId = salaryItemId;
    }

    public SalaryItemLabelEnum getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(SalaryItemLabelEnum itemLabel) {
        this.itemLabel = itemLabel;
    }

    public VarPredictItemType getVarPredictItemType() {
        return varPredictItemType;
    }

    public void setVarPredictItemType(VarPredictItemType varPredictItemType) {
        this.varPredictItemType = varPredictItemType;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getItemIsUseSalaryRank() {
        return itemIsUseSalaryRank;
    }

    public void setItemIsUseSalaryRank(int itemIsUseSalaryRank) {
        this.itemIsUseSalaryRank = itemIsUseSalaryRank;
    }
}
