/* Host stand-in: reads a task's job and schedule from the stand-in's sch_task rows. */
package kd.bos.servicehelper.schedule;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.stub.Store;

public final class ScheduleServiceHelper {
    private ScheduleServiceHelper() {
    }

    public static TaskInfo queryTask(String taskId) {
        List<DynamicObject> tasks = Store.load("sch_task", Collections.singleton(taskId));
        if (tasks.isEmpty()) {
            throw new KDException(new ErrorCode("sch.task", "no task " + taskId));
        }
        DynamicObject task = tasks.get(0);
        return new TaskInfo(taskId, String.valueOf(task.getLong("job.id")), String.valueOf(task.getLong("schedule.id")));
    }
}
