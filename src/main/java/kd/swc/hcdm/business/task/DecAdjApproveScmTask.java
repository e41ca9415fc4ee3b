/*
 * Scheduled task that syncs salary-adjustment approval person records to related persons, one
 * approval bill at a time. These are records whose sync status is pending or failed and that are
 * confirmed. getAppBillIds runs raw SQL to map each approval bill id to its person record ids.
 * execute then loads those bills and opens an event per bill, passing it to the sync helper with
 * that bill's ids. Afterwards it counts how many matching records the bill still has. The event is
 * ended only when none remain; otherwise it stays open and an error is logged, leaving the
 * remainder for a later run of the task.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprBillSynServiceHelper;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.common.enums.SynOperationEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.collections.MapUtils;

/**
 * 定调薪审批下发定时任务
 */
public class DecAdjApproveScmTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(DecAdjApproveScmTask.class);

    /**
     * Used only to begin and end the per-bill events.
     */
    private AdjFileApplicationService adjFileApplicationService = (AdjFileApplicationService) DomainFactory.getInstance(AdjFileApplicationService.class);
    private DecAdjApprBillSynServiceHelper decAdjApprBillSynServiceHelper = new DecAdjApprBillSynServiceHelper();


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // An empty map returns at once, so no bills are queried and no events are opened.
        Map<Long, List<Long>> adjApprPersonGroupMap = getAppBillIds();
        if (MapUtils.isEmpty(adjApprPersonGroupMap)) {
            return;
        }
        //待同步或者同步失败
        QFilter synStatusQFilter = new QFilter("synstatus", "in",
                Lists.newArrayList(DecAdjSynStatusEnum.TO_SYNC.getCode(), DecAdjSynStatusEnum.FAILED.getCode()));
        //已确认
        QFilter confirmStatusQFilter = new QFilter("confirmstatus", "in",
                Lists.newArrayList(ConfirmStatusEnum.HAS_CONFIRM.getCode()));
        SWCDataServiceHelper adjApprPersonHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        //查询调整审批单
        Set<Long> adjApprBillSet = adjApprPersonGroupMap.keySet();
        SWCDataServiceHelper adjApprBillHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // Bills are fetched in one query by the grouped ids and then indexed by id, so the loop
        // below looks each bill up by its key.
        DynamicObject[] adjApprBillObjArray = adjApprBillHelper.query(adjApprBillSet.toArray());
        Map<Long, DynamicObject> adjApprBillMap = Arrays.stream(adjApprBillObjArray).collect(
                Collectors.toMap(e -> e.getLong("id"), Function.identity()));

        for (Map.Entry<Long, List<Long>> adjApprPersonGroupMapEntry : adjApprPersonGroupMap.entrySet()) {
            Long adjApprBillId = adjApprPersonGroupMapEntry.getKey();
            DynamicObject adjApprBillDyObj = adjApprBillMap.get(adjApprBillId);
            // A new event is begun for every bill, so each bill's completion is ended or left open
            // on its own.
            String event = adjFileApplicationService.beginEvent(EventTypeEnum.DECADJ.getCode());
            List<Long> ids = adjApprPersonGroupMap.get(adjApprBillId);

            logger.info("before asynData apprbillid is:{}, ids size:{}", adjApprBillId, ids.size());
            decAdjApprBillSynServiceHelper.asynDataToRelPersonWithId(event, adjApprBillDyObj, SynOperationEnum.TIMER_TASK.getCode(), ids);
            // The recount runs after the sync and uses the same status filters as the selection.
            // For example, if 10 ids were sent and 2 still match the filters, count is 2 and the
            // event stays open.
            QFilter adjApprBillQFilter = new QFilter("adjapprbill", "in", adjApprBillId);
            Integer count = adjApprPersonHelper.count(new QFilter[]{adjApprBillQFilter, synStatusQFilter,
                    confirmStatusQFilter});
            logger.info("fater asynData apprbillid is:{}, ids size:{}", adjApprBillId, count);
            // Only a bill with nothing left to sync gets its event ended.
            if (count == 0) {
                adjFileApplicationService.endEvent(Lists.newArrayList(event));
            } else {
                logger.error("apprbillid = {} timer task syn data finished, left data to be deal, need timer task todo again.", adjApprBillId);
            }

        }
        logger.info("DecAdjApproveScmTask.execute: end.");

    }

    private Map<Long, List<Long>> getAppBillIds() {
        Map<Long, List<Long>> billToPersonMap = new HashMap<>(500);
        //查出待审批同步调薪单申请条件
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("  select distinct t1.fid,t2.fadjapprovalbillid ");
        // The WHERE clause tests columns of the joined table, so confirm-person rows with no
        // matching approval person drop out. DISTINCT removes the repeated pairs that arise when
        // one bill has several confirm-person rows.
        selectSql.append("     from t_hcdm_adjconfirmperson t2 left join t_hcdm_adjapprper t1 on t1.fadjapprbillid = t2.fadjapprovalbillid ");
        selectSql.append("  where t1.fconfirmstatus = '1' and t1.fsynstatus in ('0','2') ");
        DataSet oldEntryDataSet = SWCDbUtil.queryDataSet("DecAdjApproveScmTask", new DBRoute("hcdm"), selectSql.toString(), null);
        // Try-with-resources closes the DataSet even if reading a row fails.
        try (DataSet oldEntryDs = oldEntryDataSet) {
            while (oldEntryDs.hasNext()) {
                Row row = oldEntryDs.next();
                long fid = row.getLong("fid");
                long fadjapprbillid = row.getLong("fadjapprovalbillid");
                // Rows are grouped by bill. For example, rows (fid 11, bill 5) and (fid 12, bill
                // 5) give 5 → [11, 12].
                List<Long> ids = billToPersonMap.computeIfAbsent(fadjapprbillid, k -> new ArrayList<>());
                ids.add(fid);
            }
        }
        return billToPersonMap;
    }
}
