/*
 * Scheduled one-off task that repoints adjustment file records to their direct-transfer relation.
 * It selects records whose assoadminorg is still 0 and whose empposorgrel is set, then loads them
 * in batches. For each record it keeps the old adminorg in assoadminorg and copies adminorg and
 * position from empposorgrel, then saves. Each batch runs in its own transaction, so a failing
 * batch rolls back alone while the others continue. When all batches are done, execute disables
 * the schedule that launched the task so it does not fire again.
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

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

public class AdjFileFieldUpdateTask extends AbstractTask {
	private static Log logger = LogFactory.getLog(AdjFileFieldUpdateTask.class);
	/**
	 * Partition size for the selected ids: 1,234 ids give batches of 500, 500 and 234, and each
	 * batch gets one load, one update and one transaction.
	 */
	private static int BATCH_SIZE = 500;
	private SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");

	private static final String updateJobGradeJobLevelSql = "update t_hcdm_adjfileinfo set fjoblevelid = ?, fjobgradeid= ? where fid = ?";
	
	private static final String KEY_SPLIT_FALG = "###";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		logger.debug("AdjFileFieldUpdateTask begin");
        // Batch errors are caught inside, so the schedule below is disabled even when some batches
        // failed.
        doUpdatePositionAndAdminorg();
        ScheduleManager service = (ScheduleManager)ServiceFactory.getService(ScheduleManager.class);
        // 修改完成后停掉调度方案
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		service.disableSchedule(taskInfo.getScheduleId());
		logger.debug("AdjApprbillEntryUpdateTask ended");		
	}
    private void doUpdatePositionAndAdminorg() {
        Set<Long> fileIds = getNeedUpdateFileID();
        if (CollectionUtils.isNotEmpty(fileIds)) {
            logger.info("query total adjfile number is:{}", fileIds.size());
            // ListUtils.partition needs a List; set order is lost, which does not matter because
            // batches are independent.
            List<Long> adjfileList = new ArrayList<>(fileIds);
            // 分批处理
            ListUtils.partition(adjfileList, BATCH_SIZE).forEach(list -> batchHandleData(list));
        }
    }
    private void batchHandleData(List<Long> fileList) {
		if (CollectionUtils.isEmpty(fileList)) {
			return;
		}
		// 加事务
		TXHandle tx = TX.required();
		try {
			DynamicObject[] adjfileDyns = adjFileService.loadDynamicObjectArray(fileList.toArray());
			logger.info("AdjFileFieldUpdateTask billDyns size:{}",adjfileDyns.length);
			for (DynamicObject fileDy : adjfileDyns) {
				//先将调整生单的原先的管理组织记录到现在的隐藏字段，然后再把现在的调动后组织字段值赋给管理组织
				fileDy.set("assoadminorg",fileDy.get("adminorg"));
				// The order matters: assoadminorg must take adminorg before it is overwritten, and
				// a non-zero assoadminorg is what drops the record from the next selection.
				long adminorgId = fileDy.getLong("empposorgrel.adminorg.id");
				long positionId = fileDy.getLong("empposorgrel.position.id");
				// A record whose old adminorg was 0 keeps assoadminorg at 0, so a later run
				// selects it again.
				fileDy.set("adminorg",adminorgId);
				fileDy.set("position",positionId);
			}
			adjFileService.update(adjfileDyns);
		} catch (Exception ex) {
			// 失败回滚,下个批次开启新事务
			tx.markRollback();
			// The error is logged and swallowed so the next batch still runs; only this batch's
			// changes are rolled back.
			logger.error("AdjFileFieldUpdateTask error: ",ex);
		} finally {
		    // 关闭后才真正提交
			tx.close();
		}
	}
	
    /**
     * 查询assoadminorg为0且直接调配方式字段empposorgrel有值的档案ID
     */
    private Set<Long> getNeedUpdateFileID(){
        //直接调配方式字段empposorgrel为有值，assoadminorg为0时
        QFilter filter = new QFilter("assoadminorg", "=", 0);
        // A value greater than 0 means the reference is set; together with assoadminorg = 0 this
        // picks only records not yet processed.
        filter.and(new QFilter("empposorgrel", ">", 0));
        DynamicObject[] query = adjFileService.query("id,boid", new QFilter[] {filter});
        // Only ids are kept, and the set collapses duplicates before batching.
        return Arrays.stream(query).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }
    
    /**
     * 查询岗位有值、职务等级与职级为空的档案ID
     */
    private Set<Long> getNeedUpdateJobGradeLevelFileID(){
        //直接调配或劳动关系字段empposorgrel为有值，岗位字段position为有值，职务等级jobgrade与职级joblevel为空
        QFilter filter = new QFilter("position", ">", 0);
        filter.and(new QFilter("empposorgrel", ">", 0));
        filter.and(new QFilter("jobgrade", "=", 0));
        filter.and(new QFilter("joblevel", "=", 0));
        DynamicObject[] query = adjFileService.query("id", new QFilter[] {filter});
        return Arrays.stream(query).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }
}
