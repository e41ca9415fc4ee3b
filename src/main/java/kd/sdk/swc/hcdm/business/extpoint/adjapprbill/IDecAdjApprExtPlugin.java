/*
 * Extension point of the approval bill: a plug-in may hide or show columns of the detail grid
 * after it is built, and may set the number of SMS reminders a confirmation person can get. Both
 * answers go back through the events.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AfterBuildEntryGridEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;

/**
 * 定调薪审批单扩展
 */
public interface IDecAdjApprExtPlugin {

    /**
     * 设置明细列隐藏状态：在事件的 paramMap 中放入 列标识("dy_"+字段) -> Boolean
     *
     * @param event 列隐藏参数
     */
    default void setColumnHiddenStatus(AfterBuildEntryGridEvent event) {
    }

    /**
     * 获取调薪确认短信催办次数上限
     *
     * @param event 短信催办次数
     */
    default void onGetAdjConfirmSmsSendNum(OnGetAdjConfirmSmsSendNumEvent event) {
    }
}
