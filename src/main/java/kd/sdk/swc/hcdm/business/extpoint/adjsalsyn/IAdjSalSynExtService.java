package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn;

import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;

/**
 * 定调薪同步扩展服务
 */
public interface IAdjSalSynExtService {

    /**
     * 保存同步明细状态前调用，可修改事件中的明细
     *
     * @param event 事件
     */
    void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent event);
}
