/*
 * Turns an error code into its description by looking it up first among the sync status codes,
 * then among the downstream failure codes.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.common.enums.BizDataFailStatusEnum;

/**
 * 定调薪同步辅助方法
 */
public class AdjSalarySynHelper {

    private AdjSalarySynHelper() {
    }

    /**
     * 根据错误码取错误描述
     *
     * @param code 错误码
     * @return 定调薪同步错误码或下游失败状态的描述，非错误码时返回null
     */
    public static String getErrorDescByCode(String code) {
        if (code == null) {
            return null;
        }
        // Sync statuses are searched first, so a code present in both enums gets the sync status
        // name.
        for (AdjSalSynStatusEnum status : AdjSalSynStatusEnum.values()) {
            if (status.getCode().equals(code)) {
                return status.getName();
            }
        }
        for (BizDataFailStatusEnum status : BizDataFailStatusEnum.values()) {
            if (status.getCode().equals(code)) {
                return status.getName();
            }
        }
        return null;
    }
}
