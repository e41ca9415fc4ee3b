/*
 * Implements the adjustment confirmation variable extension point with an empty onGetVarValue, so
 * handling the event does nothing here.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmVarFetchDataService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmVarValueEvent;

/**
 *功能描述：变量扩展
 */
public class AdjConfirmVarFetchDataService implements IAdjConfirmVarFetchDataService {
    @Override
    public void onGetVarValue(OnGetAdjConfirmVarValueEvent event) {
    }
}
