/*
 * Implements the extension point with one empty hook, so details are saved exactly as the push
 * result left them.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;

/**
 * 定调薪同步扩展服务默认实现：按推送结果保存明细，不做调整
 */
public class AdjSalSynExtService implements IAdjSalSynExtService {

    @Override
    public void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent event) {
        // 标品按推送结果保存，明细保持不变
    }
}
