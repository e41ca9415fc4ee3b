/*
 * Hands approval-bill person synchronization off to the async push thread pool, so the caller
 * returns at once. Each method captures the caller's RequestContext, wraps the bills in a
 * DecAdjApprBillTask and submits it. The second variant first switches the task to selected-person
 * mode with an explicit id list. A failure to submit is only logged, and the caller gets no signal
 * that nothing ran.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;

/**
 * @Description:异步同步审批单人员数据到定调薪档案
 */
public class DecAdjApprBillSynService {

    private static final Log logger = LogFactory.getLog(DecAdjApprBillSynService.class);

    /**
     * 异步同步审批单下全部待同步人员
     */
    public void asynDecAdjApprBillPersonDatas(DynamicObject[] decAdjApprBillArray, final String operation) {
        try {
            // Read on the calling thread because the pool thread has no request context of its
            // own; the task installs this one at the start of run.
            RequestContext requestContext = RequestContext.get();
            SWCThreadPoolFactory.getAsyncPushThreadpool().execute(
                    new DecAdjApprBillTask(decAdjApprBillArray, operation, requestContext));
        } catch (Exception e) {
            logger.error("decAdjApprBill syn failed", e);
        }
    }

    /**
     * 异步同步审批单下指定人员
     */
    public void asynDecAdjApprBillPersonDatas(DynamicObject[] decAdjApprBillArray, final String operation,
                                              List<Long> adjApprPersonIds) {
        try {
            RequestContext requestContext = RequestContext.get();
            DecAdjApprBillTask decAdjApprBillTask = new DecAdjApprBillTask(decAdjApprBillArray, operation,
                    requestContext);
            // Both setters must run before execute, because the task reads these fields only when
            // it starts on the pool thread.
            decAdjApprBillTask.setAdjApprPersonIds(adjApprPersonIds);
            decAdjApprBillTask.setSelPerson(true);
            SWCThreadPoolFactory.getAsyncPushThreadpool().execute(decAdjApprBillTask);
        } catch (Exception e) {
            logger.error("decAdjApprBill syn failed", e);
        }
    }

}
