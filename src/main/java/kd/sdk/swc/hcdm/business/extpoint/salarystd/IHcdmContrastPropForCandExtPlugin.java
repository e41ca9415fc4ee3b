package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;

/**
 * 候选人对照属性扩展点：按候选人定薪单据取对照属性值
 */
public interface IHcdmContrastPropForCandExtPlugin {

    /**
     * 取值写回事件的 propValues
     */
    default void loadContrastPropValueForCand(CandContrastPropLoadEvent event) {
    }
}
