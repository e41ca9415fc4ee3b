/*
 * Holds one sync record and its detail rows; both stay null until the caller sets them, and
 * nothing checks for null, so a getter returns null if its setter was skipped.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 更新同步明细状态前事件：扩展可修改或替换要保存的明细
 */
public class BeforeUpdateSyncDetailStatusEvent {

    private DynamicObject syncRecord;

    private List<DynamicObject> details;

    public DynamicObject getSyncRecord() {
        return syncRecord;
    }

    public void setSyncRecord(DynamicObject syncRecord) {
        this.syncRecord = syncRecord;
    }

    public List<DynamicObject> getDetails() {
        return details;
    }

    /**
     * Replaces the list reference itself, so a list the caller still holds no longer matches the
     * event; the caller must read getDetails afterwards to see a swap.
     */
    public void setDetails(List<DynamicObject> details) {
        this.details = details;
    }
}
