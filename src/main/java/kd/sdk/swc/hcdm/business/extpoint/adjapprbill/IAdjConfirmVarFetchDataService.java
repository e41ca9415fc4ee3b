/*
 * Extension point of the confirmation letter: a plug-in fills the values of the variables whose
 * fetch type is "by extension" into the event's result, per confirmation person.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmVarValueEvent;

/**
 * 调薪确认变量取值扩展
 */
public interface IAdjConfirmVarFetchDataService {

    /**
     * 获取变量值
     *
     * @param event 调薪确认人员、需扩展取值的变量编码及取值结果
     */
    void onGetVarValue(OnGetAdjConfirmVarValueEvent event);
}
