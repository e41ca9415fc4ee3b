/*
 * Decides from a version row's enable flag and data status whether that version is usable at all
 * or is the one in effect.
 */
package kd.swc.hcdm.business.his;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 历史版本数据的状态判断。datastatus：0 待生效、1 生效中、2 已失效，-1 废弃、-2 删除；enable 为 "1" 时启用。
 */
public class BdHisHelper {

    private BdHisHelper() {
    }

    /**
     * 可用版本：启用，且数据状态为待生效、生效中或已失效（未废弃、未删除）
     */
    public static boolean checkAvailableVersion(DynamicObject versionDyn) {
        String dataStatus = versionDyn.getString("datastatus");
        // Equals on the constant keeps a null flag or status from throwing; such a version counts
        // as not available.
        return "1".equals(versionDyn.getString("enable"))
                && ("0".equals(dataStatus) || "1".equals(dataStatus) || "2".equals(dataStatus));
    }

    /**
     * 生效中版本：启用，且数据状态为生效中
     */
    public static boolean checkEffectingVersion(DynamicObject versionDyn) {
        return "1".equals(versionDyn.getString("enable")) && "1".equals(versionDyn.getString("datastatus"));
    }
}
