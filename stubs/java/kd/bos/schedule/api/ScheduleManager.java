/* Host stand-in: the scheduler's service; disabling clears the enable flag of the stored job or schedule. */
package kd.bos.schedule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class ScheduleManager {
    public void disableJob(String jobId) {
        disable("sch_job", jobId);
    }

    public void disableSchedule(String scheduleId) {
        disable("sch_schedule", scheduleId);
    }

    private static void disable(String entity, String id) {
        for (DynamicObject obj : Store.load(entity, java.util.Collections.singleton(id))) {
            obj.set("enable", false);
            Store.save(obj);
        }
    }
}
