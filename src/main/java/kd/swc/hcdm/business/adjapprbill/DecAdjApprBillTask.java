/*
 * Runnable that does the actual synchronization on a pool thread for each approval bill it was
 * given. run installs the captured RequestContext and opens an adjustment event per bill. It then
 * calls DecAdjApprBillSynServiceHelper either for all confirmed pending persons of the bill or for
 * a preselected id list. It closes the event only when no confirmed person of the bill is still
 * waiting or failed. The person ids and the selection flag must be set before the task is
 * submitted.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * @Description:异步任务
 */
public class DecAdjApprBillTask implements Runnable {

    private static final Log logger = LogFactory.getLog(DecAdjApprBillTask.class);

    private AdjFileApplicationService adjFileApplicationService =
            (AdjFileApplicationService) DomainFactory.getInstance(AdjFileApplicationService.class);

    private static final String adjApprPerSelectProperties =
            SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");

    private SWCDataServiceHelper adjApprPersonHelper =
            new SWCDataServiceHelper("hcdm_adjapprperson");

    private DecAdjApprBillSynServiceHelper billSynServiceHelper = new DecAdjApprBillSynServiceHelper();

    private RequestContext requestContext;

    private DynamicObject[] dataEntities;

    private String operationCode;

    // 标识是否选人
    private boolean isSelPerson = false;

    // 记录选中人员的id
    private List<Long> adjApprPersonIds = new ArrayList<>(10);

    public DecAdjApprBillTask(DynamicObject[] dataEntities, String operationCode, RequestContext requestContext) {
        this.dataEntities = dataEntities;
        this.requestContext = requestContext;
        this.operationCode = operationCode;
    }

    @Override
    public void run() {
        try {
            // Must run before any data access, so this pool thread works under the submitting
            // request's context.
            RequestContext.copyAndSet(requestContext);

            for (DynamicObject dataEntity : dataEntities) {

                logger.info("apprbilltask syn data start.");
                Long adjApprBillId = dataEntity.getLong("id");

                // Each bill gets its own event id, and every batch of that bill passes it to the
                // version save.
                String event = adjFileApplicationService.beginEvent(EventTypeEnum.DECADJ.getCode());
                // 选人时只同步指定人员，否则同步单据下全部待同步人员
                if (isSelPerson) {
                    logger.info("asyn start : apprBillId = {}, adjApprPersonIds.size() = {}", adjApprBillId,
                            adjApprPersonIds.size());
                    // The same id list is used for every bill; the helper's adjapprbill filter
                    // keeps only this bill's own persons.
                    synToRelPersonForConfirm(dataEntity, event, adjApprPersonIds);
                    logger.info("asyn end ...");
                } else {
                    synToRelPersonForBill(dataEntity, event);
                }
                QFilter adjApprBillQFilter = new QFilter("adjapprbill", "in", adjApprBillId);

                // 未同步或同步失败的
                QFilter statusQFilter = new QFilter("synstatus", "in", Lists.newArrayList(
                        DecAdjSynStatusEnum.TO_SYNC.getCode(), DecAdjSynStatusEnum.FAILED.getCode()));

                // 已确认的
                QFilter confirmStatusQFilter = new QFilter("confirmstatus", "=",
                        ConfirmStatusEnum.HAS_CONFIRM.getCode());

                // The count repeats the selection of synToRelPersonForBill. After a run it is zero
                // only if every confirmed person of the bill synced; persons whose batch failed
                // keep FAILED and hold the count above zero.
                int count = adjApprPersonHelper.count(new QFilter[]{adjApprBillQFilter, statusQFilter,
                        confirmStatusQFilter});
                // The event ends only when nothing is left. Otherwise it stays open: in bill mode
                // an error is logged, and in selected-person mode nothing is logged.
                if (count == 0) {
                    adjFileApplicationService.endEvent(Lists.newArrayList(new String[] {event}));
                } else if (!isSelPerson) {
                    logger.error("apprbillid = {} apprbilltask asyn data finished, need timer task todo.",
                            adjApprBillId);
                }

            }
        } catch (Exception e) {
            // One catch wraps the whole loop, so an exception on one bill skips all remaining
            // bills and is only logged.
            logger.error("apprbilltask syn data error：", e);
        }
    }

    /**
     * 源单提交同步人员
     */
    private void synToRelPersonForBill(DynamicObject decAdjApprBillArray, String event) {
        // 拿到人员数据
        Long adjApprBillId = decAdjApprBillArray.getLong("id");
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        adjApprPerQueryParam.setAdjApprBillIds(Lists.newArrayList(adjApprBillId));

        // 需同步人员应为未同步或同步失败
        adjApprPerQueryParam.setSynStatusList(Lists.newArrayList(DecAdjSynStatusEnum.TO_SYNC.getCode(),
                DecAdjSynStatusEnum.FAILED.getCode()));

        adjApprPerQueryParam.setConfirmStatusList(Lists.newArrayList(ConfirmStatusEnum.HAS_CONFIRM.getCode()));
        // Only the id property is loaded here; the helper reloads full person objects for each
        // batch.
        DynamicObject[] adjApprPersonArray = DecAdjApprGridHelper.getAdjApprPersonData("id", adjApprPerQueryParam);
        // With no pending confirmed person the helper is not called; run's count then finds zero
        // and ends the event.
        if (adjApprPersonArray.length == 0) {
            return;
        }

        List<Long> idList = Arrays.stream(adjApprPersonArray).map((v) -> v.getLong("id"))
                .collect(Collectors.toList());
        billSynServiceHelper.asynDataToRelPersonWithId(event, decAdjApprBillArray, operationCode, idList);
    }

    /**
     * 同步选中的人员
     */
    private void synToRelPersonForConfirm(DynamicObject decAdjApprBillArray, String event,
                                          List<Long> adjApprPersonIds) {
        // A null or empty selection skips synchronization, but run still counts and may end the
        // event if nothing of the bill is pending.
        if (adjApprPersonIds == null || adjApprPersonIds.size() == 0) {
            return;
        }
        billSynServiceHelper.asynDataToRelPersonWithId(event, decAdjApprBillArray, operationCode, adjApprPersonIds);
    }

    public List<Long> getAdjApprPersonIds() {
        return adjApprPersonIds;
    }

    public void setAdjApprPersonIds(List<Long> adjApprPersonIds) {
        this.adjApprPersonIds = adjApprPersonIds;
    }

    public boolean isSelPerson() {
        return isSelPerson;
    }

    public void setSelPerson(boolean selPerson) {
        isSelPerson = selPerson;
    }
}
