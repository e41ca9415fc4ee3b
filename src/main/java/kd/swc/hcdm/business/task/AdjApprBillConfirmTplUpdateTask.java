/*
 * Runs once as a scheduled upgrade. It finds adjustment approval bills in hcdm_adjapprbill that
 * have no confirmation template and fills each from the template of its linked adjustment scheme.
 * It saves them and then disables its own job and schedule so it does not run again.
 */
package kd.swc.hcdm.business.task;

import java.util.Map;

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
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class AdjApprBillConfirmTplUpdateTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(AdjApprBillConfirmTplUpdateTask.class);
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        logger.info("AdjApprBillConfirmTplUpdateTask start...");
        //更新
        doUpgrade();
        //禁用
        disableTask();
        logger.info("AdjApprBillConfirmTplUpdateTask end...");
    }

    private void doUpgrade() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // f1 and f2 together cover a template stored as 0 or as null; f3 and f4 are attached below
        // to require a non-empty scheme and scheme template.
        QFilter f1 = new QFilter("adjconfirmtpl", "=", 0);
        QFilter f2 = QFilter.isNull("adjconfirmtpl");
        QFilter qFilter = f1.or(f2);
        QFilter f3 = new QFilter("salaryadjscm", "!=", 0).and(QFilter.isNotNull("salaryadjscm"));
        QFilter f4 = new QFilter("salaryadjscm.adjconfirmtpl", "!=", 0).and(QFilter.isNotNull("salaryadjscm.adjconfirmtpl"));
        qFilter.and(f3);
        qFilter.and(f4);
        String fields = "id,adjconfirmtpl,salaryadjscm,salaryadjscm.adjconfirmtpl";
        // Queries only the four listed fields, which is enough for reading the scheme template id
        // and writing adjconfirmtpl.
        DynamicObject[] billDys = helper.query(fields, qFilter.toArray());
        if (billDys != null && billDys.length > 0) {
            for (DynamicObject billDy : billDys) {
                //默认带出定调薪方案中配置的调薪确认模板
                billDy.set("adjconfirmtpl", billDy.getLong("salaryadjscm.adjconfirmtpl.id"));
            }
            // All matched bills are saved in one call, with no batching or explicit transaction.
            helper.save(billDys);
        }
    }

    private void disableTask() {
        // taskId is the running task's id and is not declared in this class; queryTask resolves it
        // to the job and schedule ids that are disabled next.
        ScheduleManager service = (ScheduleManager)ServiceFactory.getService(ScheduleManager.class);
        // 查询定时任务信息
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // 禁用 任务
        service.disableJob(taskInfo.getJobId());

        // 禁用定时作业
        service.disableSchedule(taskInfo.getScheduleId());

    }
}
