/*
 * Pairs the sync records and details from one generation run; the fields are final, but both lists
 * are held by reference as passed and stay mutable.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪同步数据生成结果：生成或更新的同步记录及明细
 */
public class SalaryAdjSyncGenResult {

    private final List<DynamicObject> syncRecords;

    private final List<DynamicObject> syncDetails;

    public SalaryAdjSyncGenResult(List<DynamicObject> syncRecords, List<DynamicObject> syncDetails) {
        this.syncRecords = syncRecords;
        this.syncDetails = syncDetails;
    }

    public List<DynamicObject> getSyncRecords() {
        return syncRecords;
    }

    public List<DynamicObject> getSyncDetails() {
        return syncDetails;
    }
}
