/*
 * Runs once to fill an empty base location, stored as id 0 or null, on hcdm_adjapprperson and
 * hcdm_salaryadjrecord rows with the employee's permanent work place, then disables its own
 * schedule and job. For each table it first collects the ids of matching rows and splits them into
 * batches of BATCH_SIZE. For each batch it re-reads the rows with the employee reference and asks
 * DecAdjApprGridHelper.getPermanentWorkPlace for a map keyed by employee id. It then copies the
 * entry's location onto rows that are still empty. Each batch catches and logs its own exception,
 * so one failing batch does not stop later ones, and no transaction is opened here.
 */
package kd.swc.hcdm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 调薪工作平台调薪人员、薪酬调整记录的基准地点为空时，更新为员工的常驻工作地。
 */
public class AdjBaseLocationUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(AdjBaseLocationUpdateTask.class);
    SWCDataServiceHelper personService = new SWCDataServiceHelper("hcdm_adjapprperson");
    SWCDataServiceHelper recordService = new SWCDataServiceHelper("hcdm_salaryadjrecord");
    /**
     * Number of ids per batch; 1200 matching rows give batches of 500, 500 and 200.
     */
    private static int BATCH_SIZE = 500;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        logger.info("AdjBaseLocationUpdateTask begin");
        //调薪工作平台调薪人员表
        adjapprPersonLocationUpdate();
        //薪酬调整工作表
        adjSalaryaRecordLocationUpdate();

        // Reached even when batches failed, since their errors are caught inside the update
        // methods.
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        // 查询定时任务信息
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // 禁用定时作业
        service.disableSchedule(taskInfo.getScheduleId());

        // 禁用定时任务
        service.disableJob(taskInfo.getJobId());

        logger.info("AdjBaseLocationUpdateTask ended");

    }

    private void adjapprPersonLocationUpdate() {
        // Selects rows whose base location id is 0 or null; this first query is used only to
        // gather ids.
        QFilter filter = new QFilter("baselocation.id", "=",0)
                .or("baselocation.id", "is null",null);

        DynamicObject[] data = personService.query(new QFilter[]{filter});
        if (ArrayUtils.isEmpty(data)) {
            return;
        }
        logger.info(" adjapprPersonLocationUpdate data.size:{}", data.length);
        List<Long> ids = Arrays.stream(data).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        List<List<Long>> partition = ListUtils.partition(ids, BATCH_SIZE);
        partition.forEach(list -> adjPersonUpdate(list));
    }

    private void adjPersonUpdate(List<Long> ids) {
        try {
            if (CollectionUtils.isEmpty(ids)) {
                return;
            }
            QFilter filter = new QFilter("id", "in", ids);
            // Re-reads the batch with only the fields needed to look up the employee and write the
            // location.
            DynamicObject[] dbData = personService.query("id,baselocation,baselocation.id,employee,employee.id", new QFilter[]{filter});
            // Rows without an employee or with a non-positive employee id are left out of the
            // lookup.
            Set<Long> employeeIds = Arrays.stream(dbData)
                    .filter(obj -> ObjectUtils.isNotEmpty(obj.get("employee")) && obj.getLong("employee.id") > 0)
                    .map(obj -> obj.getLong("employee.id")).collect(Collectors.toSet());
            Map<Long, DynamicObject> locationMap = DecAdjApprGridHelper.getPermanentWorkPlace(employeeIds);
            // An empty map means no employee in the batch has a permanent work place, so nothing
            // is saved for this batch.
            if (MapUtils.isEmpty(locationMap)) {
                return;
            }
            List<DynamicObject> saveList = new ArrayList<>(10);
            for (DynamicObject dbObj : dbData) {
                Long employeeId = dbObj.getLong("employee.id");
                DynamicObject baseLocationc = locationMap.get(employeeId);
                //只处理基准地点为空的数据
                if (ObjectUtils.isNotEmpty(dbObj.get("baselocation")) && dbObj.getLong("baselocation.id") > 0) {
                    continue;
                }
                if (ObjectUtils.isNotEmpty(baseLocationc)) {
                    // Stores the map entry's location property, not the entry itself.
                    dbObj.set("baselocation", baseLocationc.get("location"));
                    saveList.add(dbObj);
                }
            }
            // Saves only the changed rows; the array can be empty when no row qualified.
            personService.save(saveList.toArray(new DynamicObject[0]));
        }catch (Exception ex){
            logger.error("AdjBaseLocationUpdateTask.adjPersonUpdate error: ", ex);
        }
    }



    private void adjSalaryaRecordLocationUpdate() {
        QFilter filter = new QFilter("baselocation.id", "=",0)
                .or("baselocation.id", "is null",null);
        DynamicObject[] data = recordService.query(new QFilter[]{filter});
        if (ArrayUtils.isEmpty(data)) {
            return;
        }
        List<Long> ids = Arrays.stream(data).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        List<List<Long>> partition = ListUtils.partition(ids, BATCH_SIZE);
        partition.forEach(list -> recordUpdate(list));
    }

    private void recordUpdate(List<Long> ids) {
        try {
            if (CollectionUtils.isEmpty(ids)) {
                return;
            }

            QFilter filter = new QFilter("id", "in", ids);
            // Record rows reach the employee through salaryadjfile, so the employee fields are
            // read along that path.
            DynamicObject[] reData = recordService.query("id,baselocation,baselocation.id,relpersonid,salaryadjfile,salaryadjfile.employee,salaryadjfile.employee.id", new QFilter[]{filter});
            Set<Long> employeeIds = Arrays.stream(reData)
                    .filter(obj -> ObjectUtils.isNotEmpty(obj.get("salaryadjfile.employee")) && obj.getLong("salaryadjfile.employee.id") > 0)
                    .map(obj -> obj.getLong("salaryadjfile.employee.id")).collect(Collectors.toSet());
            // Unlike adjPersonUpdate, this returns before calling the helper when no record has an
            // employee.
            if (CollectionUtils.isEmpty(employeeIds)){
                return;
            }
            Map<Long, DynamicObject> locationMap = DecAdjApprGridHelper.getPermanentWorkPlace(employeeIds);
            if (MapUtils.isEmpty(locationMap)) {
                return;
            }
            List<DynamicObject> saveList = new ArrayList<>(10);
            for (DynamicObject dbObj : reData) {
                // A record with no adjustment-file employee is looked up under 0 instead of
                // reading through the empty reference.
                Long employeeId = ObjectUtils.isEmpty(dbObj.get("salaryadjfile.employee")) ? 0l : dbObj.getLong("salaryadjfile.employee.id");
                DynamicObject baseLocationc = locationMap.get(employeeId);
                //只处理基准地点为空的数据
                if (ObjectUtils.isNotEmpty(dbObj.get("baselocation")) && dbObj.getLong("baselocation.id") > 0) {
                    continue;
                }
                if (ObjectUtils.isNotEmpty(baseLocationc)) {
                    dbObj.set("baselocation", baseLocationc.get("location"));
                    saveList.add(dbObj);
                }
            }
            // Saves only the changed records of this batch.
            recordService.save(saveList.toArray(new DynamicObject[0]));
        }catch (Exception ex){
            logger.error("AdjBaseLocationUpdateTask.recordUpdate error:", ex);
        }
    }
}
