/*
 * Extension point of the sync of an approval bill to the adjustment files: a plug-in sees the
 * adjustment persons of a batch and the records built from them before they are saved, and may
 * change the records.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.BeforeSynDecRecordEvent;

/**
 * 定调薪审批单同步定调薪档案扩展
 */
public interface IDecAdjApprSyncAdjFileExtPlugin {

    /**
     * 同步定调薪记录前
     *
     * @param event 调薪人员及待保存的定调薪记录
     */
    default void beforeSynDecRecord(BeforeSynDecRecordEvent event) {
    }
}
