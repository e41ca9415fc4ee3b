/*
 * One-off scheduled task that fills the personnumber column of adjustment file records from their
 * linked person. It selects records whose personnumber is a single space and whose person is set,
 * and builds a map from file id to person id. The file ids are split into batches of 500; for each
 * batch it looks up the persons' numbers through AdjFileApplicationService. It writes the numbers
 * with one batched SQL update in the batch's own transaction, and every batch reads the same map
 * without changing it. Afterwards both the job and the schedule of this task are disabled.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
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
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 调整档案上给个人员编号字段重新赋值
 */
public class AdjFilePersonNumberUpdateTask extends AbstractTask {
	private static Log logger = LogFactory.getLog(AdjFilePersonNumberUpdateTask.class);
	private static int BATCH_SIZE = 500;
	private SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
	/**
	 * Resolved on the first non-empty batch and reused for all later batches.
	 */
	private AdjFileApplicationService adjFileApplicationService;

	/**
	 * Parameters bind in order: the person number first, then the file id.
	 */
	private static final String updatePersonNameNumberSql = "update t_hcdm_adjfileinfo set  fpersonnumber= ? where fid = ?";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		logger.debug("AdjFilePersonNumberUpdateTask begin");
		updatePersonNameNumber();
		ScheduleManager service = (ScheduleManager)ServiceFactory.getService(ScheduleManager.class);
		// 修改完成后停掉计划任务
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		// Batch errors are caught inside, so the job and the schedule are disabled even when some
		// batches failed.
		service.disableJob(taskInfo.getJobId());
		service.disableSchedule(taskInfo.getScheduleId());
		logger.debug("AdjFilePersonNumberUpdateTask ended");
	}
	private void updatePersonNameNumber() {
		Map<Long,Long> fileMap = getNeedUpdateFile();
		if (MapUtils.isNotEmpty(fileMap)) {
			logger.info("query total adjfile number is:{}", fileMap.size());
			List<Long> adjfileList = new ArrayList<>(fileMap.keySet());
			// 分批处理
			ListUtils.partition(adjfileList, BATCH_SIZE).forEach(list -> batchHandleData(list,fileMap));
		}
	}

	private void batchHandleData(List<Long> fileList,Map<Long,Long> fileMap) {
		if (CollectionUtils.isEmpty(fileList)) {
			return;
		}
		if (adjFileApplicationService == null) {
			adjFileApplicationService = (AdjFileApplicationService) DomainFactory.getInstance(AdjFileApplicationService.class);
		}
		// 加事务
		TXHandle tx = TX.required();
		try {
			// Person ids are gathered first so all persons of a batch are fetched in one call;
			// several files of one person add a single id.
			HashSet<Long> personIds = Sets.newHashSetWithExpectedSize(fileList.size());
			for (Long fileId : fileList) {
				Long personId = fileMap.get(fileId);
				if (personId != null && personId > 0L){
					personIds.add(personId);
				}
			}
			// Keyed by person id; a person missing from the result leaves its files unchanged
			// below.
			Map<Long, DynamicObject> personMap = adjFileApplicationService.queryPersonObj(personIds);

			List<Object[]> paramsList = Lists.newArrayListWithExpectedSize(fileList.size());

			// One parameter row per file whose person was found and has a non-blank number. For
			// example, files 7 and 8 of person 3 with number P003 give rows {P003, 7} and {P003,
			// 8}. A file whose person has no number stays a single space and is selected again on
			// a later run.
			for (Long fileId : fileList) {
				Long personId = fileMap.get(fileId);
				if (personId != null && personId > 0L){
					DynamicObject personObj = personMap.get(personId);
					if (personObj == null){
						continue;
					}
					String number = personObj.getString("number");
					if (StringUtils.isBlank(number)){
						continue;
					}
					Object[] paramArr = new Object[]{number, fileId};
					paramsList.add(paramArr);
				}
			}
			// Skips the database call when no file in the batch received a number.
			if (!paramsList.isEmpty()) {
				SWCDbUtil.executeBatch(new DBRoute("hcdm"), updatePersonNameNumberSql, paramsList);
			}
		} catch (Exception ex) {
			// 失败回滚,下个批次开启新事务
			tx.markRollback();
			// The failure is logged and swallowed, so only this batch rolls back and the next
			// batch opens a new transaction.
			logger.error("AdjFilePersonNumberUpdateTask error: ",ex);
		} finally {
			// 关闭后才真正提交
			tx.close();
		}
	}

	private Map<Long,Long> getNeedUpdateFile(){
		//个人编号(新)字段fpersonnumber为空, 人员字段fperson为有值
		QFilter filter = new QFilter("person.id", "!=", 0);
		// An unfilled personnumber is matched as a single space, not as null or an empty string.
		filter.and(new QFilter("personnumber", "=", " "));
		DynamicObject[] query = adjFileService.query("id,person.id", new QFilter[] {filter});
		Map<Long,Long> map = Maps.newHashMapWithExpectedSize(query.length);
		for (DynamicObject dynamicObject : query) {
			long fileId = dynamicObject.getLong("id");
			long personId = dynamicObject.getLong("person.id");
			// Repeats the filter's check on the loaded value, so the map only ever holds positive
			// person ids.
			if (personId > 0){
				map.put(fileId,personId);
			}
		}
		return map;
	}
}
