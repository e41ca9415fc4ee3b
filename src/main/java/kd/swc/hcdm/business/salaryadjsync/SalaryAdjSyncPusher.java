/*
 * Pushes a sync record's details to the salary calculation receive service, with one enum constant
 * per sync type whose code is passed on as the receive type. bySyncType picks the constant for a
 * stored type code. push loads the details by id in record boid order and holds back those already
 * marked 4208 or 4209. It maps the rest to payload maps and sends them in one call under the
 * record's batch number. A RuntimeException from that call is logged and turned into a failed
 * reply, so it is merged the same way as a real one.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsas.business.adjsalsyn.AdjSalSynReceiveService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.Message;

/**
 * 按同步类型推送同步明细到薪资核算：0-新增，2-变更，1-删除
 */
public enum SalaryAdjSyncPusher {

    ADD("0"),

    DELETE("1"),

    UPDATE("2");

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncPusher.class);

    private final String syncType;

    SalaryAdjSyncPusher(String syncType) {
        this.syncType = syncType;
    }

    /**
     * 按同步类型取推送实现
     *
     * @param syncType 同步类型
     * @return 推送实现，不支持的类型返回null
     */
    public static SalaryAdjSyncPusher bySyncType(String syncType) {
        // A null or unknown code matches no constant and yields null, so callers must check the
        // result before calling push.
        for (SalaryAdjSyncPusher pusher : values()) {
            if (pusher.syncType.equals(syncType)) {
                return pusher;
            }
        }
        return null;
    }

    /**
     * 推送同步记录的明细，不能同步的明细（4208、4209）不推送并保留其错误
     *
     * @param syncRecord    同步记录
     * @param syncDetailIds 同步明细Id
     * @return 推送结果
     */
    public SalaryAdjSyncPushResult push(DynamicObject syncRecord, List<Long> syncDetailIds) {
        // The result is seeded with a copy of all requested ids before any of them is loaded.
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayList(syncDetailIds), null);
        DynamicObject[] details = new SWCDataServiceHelper("hcdm_adjsalsyndetail").query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS,
                new QFilter[]{new QFilter("id", "in", syncDetailIds)}, "salaryadjrecordboid asc");
        List<DynamicObject> pushDetails = Lists.newArrayListWithExpectedSize(details.length);
        List<Map<String, Object>> bizDatas = Lists.newArrayListWithExpectedSize(details.length);
        for (DynamicObject detail : details) {
            String errorMsg = detail.getString("errormsg");
            // Details that already failed with 4208 or 4209 go into the result with a Message of
            // their own code and 400, and are left out of the payload.
            if (AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4208.getCode().equals(errorMsg)
                    || AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4209.getCode().equals(errorMsg)) {
                result.addSyncDetails(new DynamicObject[]{detail}, new Message(errorMsg, 400));
                continue;
            }
            pushDetails.add(detail);
            Map<String, Object> bizData = Maps.newHashMapWithExpectedSize(8);
            bizData.put("bizdatacode", detail.getString("bizdatacode"));
            bizData.put("salaryadjrecordboid", detail.getLong("salaryadjrecordboid"));
            bizData.put("employee", detail.getLong("employee.id"));
            bizData.put("standarditem", detail.getLong("standarditem.id"));
            bizData.put("currency", detail.getLong("currency.id"));
            bizData.put("amount", detail.getBigDecimal("amount"));
            bizData.put("bsed", detail.getDate("bsed"));
            bizData.put("bsled", detail.getDate("bsled"));
            bizDatas.add(bizData);
        }
        // When every detail was held back or none was found, no call is made and the result holds
        // only the held-back entries.
        if (pushDetails.isEmpty()) {
            return result;
        }
        result.addSyncDetails(pushDetails.toArray(new DynamicObject[0]));
        Map<String, Object> rpcRes;
        try {
            // One call carries all remaining details under the sync record's batch number, tagged
            // with this constant's type code.
            rpcRes = AdjSalSynReceiveService.receive(syncType, syncRecord.getString("batchnumber"), bizDatas);
        } catch (RuntimeException ex) {
            LOGGER.error("SalaryAdjSyncPusher.push error", ex);
            rpcRes = Maps.newHashMap();
            rpcRes.put("success", false);
            rpcRes.put("message", ex.getMessage());
        }
        result.mergeRpcRes(rpcRes);
        return result;
    }
}
