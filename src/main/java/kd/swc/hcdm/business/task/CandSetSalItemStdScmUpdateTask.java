/*
 * One-off scheduled task that fills the matched standard scheme version on candidate salary
 * records of hcdm_candsetsalappl applications. It selects applications that have a record with no
 * matched version and a person with a set stdscmvid, then loads them in batches of 500. For each
 * person it picks the version to write and repoints stdscmvid to the scheme boid where needed. It
 * marks records as coming from an offer when that offer exists in hcdm_candidatebill and the bill
 * status is A or G. Changed applications are gathered in a set and saved once per batch; then the
 * job and schedule are disabled.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 候选人薪酬定调薪方案修复计划任务
 */
public class CandSetSalItemStdScmUpdateTask extends AbstractTask {

	private static final Log LOGGER = LogFactory.getLog(CandSetSalItemStdScmUpdateTask.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
		LOGGER.info("CandSetSalItemStdScmUpdateTask execute start...");
		updateStdScm();
		disableTask();
		LOGGER.info("CandSetSalItemStdScmUpdateTask execute end...");
	}

	/**
	 * 更新定调薪方案
	 */
	private void updateStdScm() {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");
		// A missing version may be stored as null or as 0, so both are matched.
		QFilter filter = new QFilter("candsetsalperson.persetsalrec.matchedstdscmv", "is null", null);
		filter.or("candsetsalperson.persetsalrec.matchedstdscmv", "=", 0L);
		QFilter personFilter = new QFilter("candsetsalperson.stdscmvid", "is not null", null);
		personFilter.and("candsetsalperson.stdscmvid", "!=", 0L);
		// Both filters must hold for an application, though the record and the person that satisfy
		// them need not be the same.
		DynamicObject[] query = serviceHelper.query("id", new QFilter[]{filter, personFilter});
		if (query == null){
			return;
		}
		List<Long> applyIds = Arrays.stream(query).map(obj -> obj.getLong("id")).collect(Collectors.toList());

		LOGGER.info("CandSetSalItemStdScmUpdateTask applyIds{}", applyIds.size());

		List<List<Long>> partition = Lists.partition(applyIds, 500);

		for (List<Long> ids : partition) {
			// A set, so an application changed by several persons or records is saved only once.
			Set<DynamicObject> saveApplys = Sets.newHashSetWithExpectedSize(500);
			DynamicObject[] applyDyns = serviceHelper.loadDynamicObjectArray(ids.toArray(new Object[0]));
			// 获取所有已生成的Offer ID
			Set<Long> existOfferIds = getExistOfferIds(applyDyns);

			for (DynamicObject applyDyn : applyDyns) {
				DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
				String status = applyDyn.getString("billstatus");
				for (DynamicObject personDyn : personDyns) {
					//这里做下兼容处理，如果定调薪方案是boid，那么就是用他的源vid去替代
					long boid = personDyn.getLong("stdscmvid.boid");
					long id = personDyn.getLong("stdscmvid.id");
					DynamicObject vDyn = personDyn.getDynamicObject("stdscmvid");
					// In the else branch stdscmvid holds a version: that version is kept for the
					// records, and stdscmvid itself is repointed to a stub carrying the boid. For
					// example, id 101 with boid 100 writes 101 to the records and 100 to
					// stdscmvid.
					if (boid == id){
						vDyn = serviceHelper.generateEmptyDynamicObject("hcdm_stdscm");
						vDyn.set("id", personDyn.getLong("stdscmvid.sourcevid"));
					}else {
						DynamicObject boidDyn = serviceHelper.generateEmptyDynamicObject("hcdm_stdscm");
						boidDyn.set("id", boid);
						personDyn.set("stdscmvid", boidDyn);
						// The application is saved for this repointing even if none of its records
						// lack a version.
						saveApplys.add(applyDyn);
					}
					// Offer已存在且单据状态为A或G的
					long offerId = personDyn.getLong("offerid");
					// Computed once per person before the records loop; offer id 0 never matches,
					// because zero ids are not collected.
					boolean isFromOffer = existOfferIds.contains(offerId) && (status.equals("A") || status.equals("G"));

					DynamicObjectCollection itemDyns = personDyn.getDynamicObjectCollection("persetsalrec");
					for (DynamicObject itemDyn : itemDyns) {
						long stdScmVid = itemDyn.getLong("matchedstdscmv.id");
						// Records that already have a version are left as they are, so only empty
						// ones are filled.
						if (stdScmVid != 0){
							continue;
						}
						// 设定是否来源于Offer
						if (isFromOffer){
							// Only ever set to true here; records not from an offer keep their
							// existing isfromoffer value.
							itemDyn.set("isfromoffer", true);
						}
						itemDyn.set("matchedstdscmv", vDyn);
						saveApplys.add(applyDyn);
					}

				}
			}

			// 批量保存
			if (!CollectionUtils.isEmpty(saveApplys)) {
				// Saves whole application objects, so stdscmvid and record changes are written in
				// one call per batch.
				serviceHelper.save(saveApplys.toArray(new DynamicObject[0]));
			}
		}
	}

	private Set<Long> getExistOfferIds(DynamicObject[] applyDyns) {
		// Offer ids are gathered from every person of the batch, skipping 0, and only those found
		// in hcdm_candidatebill are returned. For example, persons with offers 11, 12 and 0 query
		// {11, 12}; if only 11 has a bill, the result is {11}.
		Set<Long> offerIds = Sets.newHashSetWithExpectedSize(500);
		for (DynamicObject applyDyn : applyDyns) {
			DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
			personDyns.stream().filter(obj -> obj.getLong("offerid") != 0)
					.forEach(obj -> offerIds.add(obj.getLong("offerid")));
		}

		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candidatebill");

		QFilter offerFilter = new QFilter("offerid", "in", offerIds);

		DynamicObject[] query = serviceHelper.query("offerid", new QFilter[]{offerFilter});

		if (query == null) {
			return Sets.newHashSetWithExpectedSize(0);
		}
		return Arrays.stream(query).map(obj -> obj.getLong("offerid")).collect(Collectors.toSet());
	}

	private void disableTask() {
		ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
		// 修改完成后停掉计划任务
		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		// Runs after the whole update; an exception from updateStdScm propagates and skips it.
		service.disableJob(taskInfo.getJobId());
		service.disableSchedule(taskInfo.getScheduleId());
	}
}
