/*
 * Runs once to fill a blank approval type on hcdm_adjapprovescm schemes from their isapprwf flag,
 * then disables its own job and schedule. Matching schemes are split into batches of BATCH_SIZE.
 * Each batch is updated and saved in its own new transaction, so a failing batch is rolled back
 * and logged while the other batches still commit. The disabling step runs after the loop whether
 * or not any batch failed.
 */
package kd.swc.hcdm.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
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

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.ArrayUtils;

public class AdjApproveScmUpdateTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(AdjApproveScmUpdateTask.class);
    private static int BATCH_SIZE = 500;
    private SWCDataServiceHelper service = new SWCDataServiceHelper("hcdm_adjapprovescm");
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        //apprtype 为空的处理
        QFilter filter = new QFilter("apprtype","=", " ").or(QFilter.isNull("apprtype"));
        // The filter treats an apprtype equal to a single space, or null, as blank; only id,
        // isapprwf and apprtype are loaded since nothing else is changed.
        DynamicObject[] dyObjs = service.query("id,isapprwf,apprtype", new QFilter[]{filter});
        if (ArrayUtils.isEmpty(dyObjs)) {
            logger.info("dyObjs size is 0");
            return ;
        }
        logger.info("dyObjs size is :{}",dyObjs.length);

        ArrayList<DynamicObject> objList = (ArrayList)Arrays.stream(dyObjs).collect(Collectors.toList());
        // With BATCH_SIZE 500, 1200 schemes become batches of 500, 500 and 200.
        List<List<DynamicObject>> partition = ListUtils.partition(objList, BATCH_SIZE);

        partition.forEach(list -> {
            // requiresNew opens a transaction separate from any outer one, so a rollback here
            // affects only this batch.
            TXHandle tx = TX.requiresNew();
            try{
                for (DynamicObject obj : list) {
                    //若“是否启用审批流”为是：审批类型为人员审批表；“是否启用审批流”为否：审批类型为表单
                    if (obj.getBoolean("isapprwf")){
                        obj.set("apprtype", "1");
                    }else {
                        obj.set("isapprwf", "1"); //审批类型为表单时，isapprwf字段为1
                        obj.set("apprtype","2");
                    }
                }
                service.save(list.toArray(new DynamicObject[0]));
            }catch (Exception ex){
                tx.markRollback();
                logger.error("AdjApproveScmUpdateTask error: ", ex);
                // This return only ends the current lambda call; forEach continues with the next
                // batch.
                return;
            }finally {
                // Closing in finally ends the transaction on both the success and the failure
                // path.
                tx.close();
            }
        });

        // 禁用定时任务
        ScheduleManager tkService = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        // 查询定时任务信息
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // 禁用 任务
        tkService.disableJob(taskInfo.getJobId());

        // 禁用定时作业
        tkService.disableSchedule(taskInfo.getScheduleId());
    }
}
