/*
 * Supplies the localized batch-number-failed text, loaded through ResManager on each call rather
 * than cached in a field.
 */
package kd.swc.hcdm.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪同步常量
 */
public class AdjSalSynConstants {

    private AdjSalSynConstants() {
    }

    /**
     * 批次号生成失败时的批次号
     */
    public static String BATCHNUMBER_FAILED() {
        return ResManager.loadKDString("批次号生成失败", "AdjSalSynConstants_0", "swc-hcdm-common");
    }
}
