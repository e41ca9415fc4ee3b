/*
 * One confirmation person as handed to the confirmation extension points: its own id, its
 * approval bill, its HR person and its adjustment file.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import java.io.Serializable;

/**
 * 调薪确认人员扩展实体
 */
public class AdjConfirmEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adjConfirmPersonId;

    private Long adjApprovalBillId;

    private Long personId;

    private Long adjFileId;

    public void setAdjConfirmPersonId(Long adjConfirmPersonId) {
        this.adjConfirmPersonId = adjConfirmPersonId;
    }

    public void setAdjApprovalBillId(Long adjApprovalBillId) {
        this.adjApprovalBillId = adjApprovalBillId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }
}
