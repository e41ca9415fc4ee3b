/* Extension point of the salary standard table: plug-ins may decide the lock status of a grid cell. */
package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;

public interface IStdTableExtPlugin {

    /** Sets the lock status of the cell the event names on the event; leaving it null keeps the caller's default. */
    default void onGetFieldLockStatus(OnGetFieldLockStatusEvent evt) {
    }
}
