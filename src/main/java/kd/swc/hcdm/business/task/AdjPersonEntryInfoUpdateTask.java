/*
 * One-off scheduled task that copies three header references of adjustment approval person records
 * (adjfilevid, stdscm and depemp) down to the entry rows whose own copies are still 0. A streamed
 * SQL query lists parent FID and entry FENTRYID pairs. The pairs are grouped by parent into a map
 * of up to 1000 parents, and each full map is loaded, updated and saved through the
 * hcdm_adjapprperson entity before being cleared. The query is reopened from time to time to free
 * memory, and entries saved with non-zero values no longer match its WHERE clause. When every row
 * is handled the task's job is disabled; a failure stops the run before that.
 */
package kd.swc.hcdm.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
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

public class AdjPersonEntryInfoUpdateTask extends AbstractTask {

    private static final String HCDM_ADJAPPRPERSON = "hcdm_adjapprperson";

    /**
     * Caps the number of distinct parents per flush, not the number of entry rows; it also sets
     * how many flushes pass between reopenings of the query.
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * The LEFT JOINs add no conditions; rows are chosen only by the three zero columns of the
     * entry table.
     */
    private static final String SQL = "SELECT A.FID, A.FENTRYID FROM T_HCDM_ADJAPPRPERENT A " +
            " LEFT JOIN T_HCDM_ADJAPPRPER B ON A.FID = B.FID " +
            " LEFT JOIN T_HCDM_ADJAPPRBILL C ON B.FADJAPPRBILLID = C.FID " +
            " WHERE A.FADJFILEVID = 0 AND A.FSTDSCMVID = 0 AND A.FDEPEMPID = 0";

    private static final Log LOGGER = LogFactory.getLog(AdjPersonEntryInfoUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("AdjPersonEntryInfoUpdateTask start...");
        long startTime = System.currentTimeMillis();
        doUpdate();
        disableTask();
        LOGGER.info("AdjPersonEntryInfoUpdateTask end... use time:{}s", (System.currentTimeMillis() - startTime) / 1000);
    }

    private void doUpdate() {
        Map<Long, List<Long>> waitDealMap = new HashMap<>(BATCH_SIZE);
        int queryBatch = 0;
        DataSet dataSet = getDbConnection("HCDM_AdjPersonEntryInfoUpdateTask_2024R4", SQL, new Object[0]);
        try {
            while (dataSet.hasNext()) {
                // When the map is full the current row is not consumed: the else branch flushes,
                // and the next loop pass reads the same row into the emptied map.
                if (waitDealMap.size() < BATCH_SIZE) {
                    Row row = dataSet.next();
                    // Entries are grouped under their parent's FID; a parent whose entries
                    // straddle a flush simply appears again in the next map.
                    List<Long> entIds = waitDealMap.computeIfAbsent(row.getLong("FID"), key -> new ArrayList<>(10));
                    entIds.add(row.getLong("FENTRYID"));
                } else {
                    dealAndSaveData(waitDealMap);
                    // 达到批量时关闭并重新打开查询(低内存)
                    if (queryBatch >= BATCH_SIZE) {
                        // queryBatch counts flushes and is still 0 at the first check, so the
                        // query is first reopened on the 1001st flush and then every 1000 flushes
                        // after that.
                        queryBatch = 0;
                        dataSet.close();
                        dataSet = getDbConnection("HCDM_AdjPersonEntryInfoUpdateTask_2024R4", SQL, new Object[0]);
                    }
                    waitDealMap.clear();
                    queryBatch++;
                }
            }
            // Flushes the last, partly filled map.
            dealAndSaveData(waitDealMap);
        } catch (Exception exp) {
            LOGGER.error("updateSalarySlipEncrypt execute error: ", exp);
            // Rethrown as a business exception, so execute stops and disableTask is not reached.
            throw new KDBizException(exp, new ErrorCode("", exp.getMessage()));
        } finally {
            // Closes whichever DataSet is current, including one reopened inside the loop.
            dataSet.close();
        }
    }

    private void dealAndSaveData(Map<Long, List<Long>> adjPersonIdMap) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HCDM_ADJAPPRPERSON);
        // Loads only the parents collected in this batch, together with their entry rows.
        QFilter qFilter = new QFilter("id", "in", adjPersonIdMap.keySet());
        String props = "id, adjfilevid, depemp, stdscm, entryentity, entryentity.stdscmvent, entryentity.adjfilevent, entryentity.depempent";
        DynamicObject[] adjPersonDys = helper.query(props, qFilter.toArray());
        if (adjPersonDys == null || adjPersonDys.length == 0) {
            return;
        }
        for (DynamicObject adjPersonDy : adjPersonDys) {
            long adjPersonId = adjPersonDy.getLong("id");
            // Header ids are read once per parent and written to each selected entry of that
            // parent.
            long adjFilevId = adjPersonDy.getLong("adjfilevid.id");
            long stdScmvId = adjPersonDy.getLong("stdscm.id");
            long depempId = adjPersonDy.getLong("depemp.id");
            List<Long> entIds = adjPersonIdMap.get(adjPersonId);
            DynamicObjectCollection dyColl = adjPersonDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entDy : dyColl) {
                long entId = entDy.getLong("id");
                // Only entries reported by the query are changed; other entries of the same parent
                // keep their values. entIds is never null, because every loaded id came from the
                // map's key set.
                if (!entIds.contains(entId)) {
                    continue;
                }
                entDy.set("adjfilevent", adjFilevId);
                entDy.set("stdscmvent", stdScmvId);
                entDy.set("depempent", depempId);
            }
        }
        // Saves every loaded parent of the batch in one call.
        helper.save(adjPersonDys);
    }

    private DataSet getDbConnection(String algoKey, String sql, Object[] params) {
        return DB.queryDataSet(algoKey, new DBRoute("hcdm"), sql, params);
    }

    private void disableTask() {
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        // 修改完成后停掉计划任务
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // Only the job is disabled here; the schedule is left as it is.
        service.disableJob(taskInfo.getJobId());
    }
}
