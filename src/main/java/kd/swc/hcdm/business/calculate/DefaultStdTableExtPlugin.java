/*
 * The application's own plug-in of the standard table extension point. In the grouped grid it
 * answers a cell's lock status with the default lock tables; the tabular grid keeps the caller's
 * default.
 */
package kd.swc.hcdm.business.calculate;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.salarystandard.FieldLockStatusMapping;

public class DefaultStdTableExtPlugin implements IStdTableExtPlugin {

    @Override
    public void onGetFieldLockStatus(OnGetFieldLockStatusEvent evt) {
        if (SalaryStdGridDisplayTypeEnum.GROUPITEMS == evt.getGridType()) {
            evt.setLockStatus(FieldLockStatusMapping.getDefaultLockStatusOfGroup(evt.getItemEntity(), evt.getRankEntity(),
                    evt.getSeq(), evt.getCalcMethodEntity()));
        }
    }
}
