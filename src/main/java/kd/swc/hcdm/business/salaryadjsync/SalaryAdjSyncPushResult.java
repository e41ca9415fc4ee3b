/*
 * Collects the salary-adjustment sync details pushed in one batch, indexes them by bizdatacode,
 * and turns each detail's message into status and error fields. Details enter through
 * addSyncDetails or addSyncDetailsWith, which record a message per detail id in the inherited
 * bizMsg store; merge folds in other results. mergeRpcRes applies the remote reply by matching its
 * bizdatacode entries against the index, and setMessage can raise the message of every detail at
 * once. detailsWithStatus comes last: it reads each detail's message and writes status, errormsg
 * and errormessage onto the DynamicObject itself.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.common.enums.BizDataFailStatusEnum;
import kd.swc.hsbp.common.model.BatchResult;
import kd.swc.hsbp.common.model.Message;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class SalaryAdjSyncPushResult extends BatchResult<Long> {
    /**
     * 推送明细
     */
    private List<DynamicObject> syncDetails;
    /**
     * 推送明细 bizCode -> detail
     */
    private Map<String, DynamicObject> detailsOfBizCode;

    public SalaryAdjSyncPushResult(List<Long> data, Message message) {
        super(data, message);
    }

    /**
     * 递交hsas有错误信息
     */
    public boolean hasFailMsg() {
        // Returns true whenever any detail has been indexed by bizdatacode, whether or not it
        // carries a message, because both addSyncDetails paths index every detail they receive.
        return detailsOfBizCode != null && !detailsOfBizCode.isEmpty();
    }

    /**
     * 需要重新递交
     */
    public boolean isNeedRePush() {
        // Also true when no details were added at all, so an empty batch counts as needing another
        // push.
        return hasFailMsg() || CollectionUtils.isEmpty(syncDetails);
    }

    @Override
    public synchronized void merge(BatchResult<Long> result) {
        // Runs under this object's lock; the first merge copies the other result's list and map,
        // so later appends here leave the other result unchanged.
        super.merge(result);
        if (!(result instanceof SalaryAdjSyncPushResult)) {
            return;
        }
        SalaryAdjSyncPushResult pushRes = (SalaryAdjSyncPushResult) result;
        if (pushRes.syncDetails == null) {
            return;
        }
        if (this.syncDetails == null) {
            this.syncDetails = Lists.newArrayList(pushRes.syncDetails);
            this.detailsOfBizCode = Maps.newHashMap(pushRes.detailsOfBizCode);
        } else {
            this.syncDetails.addAll(pushRes.syncDetails);
            this.detailsOfBizCode.putAll(pushRes.detailsOfBizCode);
        }
    }

    @Override
    public void setMessage(Message message) {
        super.setMessage(message);
        if (message == null || CollectionUtils.isEmpty(syncDetails)) {
            return;
        }
        for (DynamicObject detail : syncDetails) {
            long detailId = detail.getLong("id");
            Message msg = bizMsg(detailId);
            // A detail keeps its own message unless the new one has a higher status; for example a
            // detail at 400 is left alone by a batch message of 400 but replaced by one of 500.
            if (msg == null || message.getStatus() > msg.getStatus()) {
                bizMsg(detailId, message);
            }
        }
    }

    /**
     * 合并调用服务返回结果
     */
    public void mergeRpcRes(Map<String, Object> rpcRes) {
        if (this.syncDetails == null) {
            return;
        }
        boolean success = MapUtils.getBooleanValue(rpcRes, "success", false);
        // A failed call gives a 400 message only to details that have no message yet, using the
        // reply's message text or the FAILSTATUS_0 code when that text is absent; details that
        // already have a message keep it.
        if (!success) {
            String message = MapUtils.getString(rpcRes, "message", BizDataFailStatusEnum.FAILSTATUS_0.getCode());
            Message messageObj = new Message(message, 400);
            for (DynamicObject syncDetail : syncDetails) {
                long detailId = syncDetail.getLong("id");
                Message msg = bizMsg(detailId);
                if (msg == null) {
                    bizMsg(detailId, messageObj);
                }
            }
            return;
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> result = (List<Map<String, Object>>) rpcRes.get("result");
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        // Entries are matched by bizdatacode and unknown codes are skipped; for example
        // {bizdatacode: A, status: 1} stores a null message for A, while {bizdatacode: B, status:
        // 0, errorcode: E} stores Message(E, 400) for B.
        for (Map<String, Object> map : result) {
            DynamicObject detail = detailsOfBizCode.get(MapUtils.getString(map, "bizdatacode"));
            if (detail == null) {
                continue;
            }
            long id = detail.getLong("id");
            if ("1".equals(MapUtils.getString(map, "status"))) {
                bizMsg(id, null);
            } else {
                bizMsg(id, new Message(MapUtils.getString(map, "errorcode"), 400));
            }
        }
    }

    /**
     * 根据推送结果设置明细状态及错误信息
     */
    public List<DynamicObject> detailsWithStatus() {
        if (CollectionUtils.isEmpty(syncDetails)) {
            return syncDetails;
        }
        for (DynamicObject detail : syncDetails) {
            // Details already at status 3 are left untouched, so a second run does not rewrite
            // them.
            if ("3".equals(detail.get("status"))) {
                continue;
            }
            long id = detail.getLong("id");
            Message message = bizMsg(id);
            // A success message, or no message at all, gives status 3; any other message gives
            // status 1, and both message cases then fill the error fields below.
            if (message != null) {
                if (message.isSuccess()) {
                    detail.set("status", "3");
                } else {
                    detail.set("status", "1");
                }
                /*
                 * 失败code不为自定义的错误码时，设置hsas错误码，错误描述为返回的错误码
                 */
                String errorDesc = AdjSalarySynHelper.getErrorDescByCode(message.getMsg());
                // A known code keeps the message text in errormsg and its looked-up description in
                // errormessage, except HCDM_FAIL_STATUS_1002, whose errormessage is left as
                // already set; unknown text goes to errormessage under the HSAS_FAIL_STATUS_0
                // code.
                if (errorDesc != null) {
                    detail.set("errormsg", message.getMsg());
                    // hcdm_fail_status_1002的错误描述为自定义，则直接显示在数据列中
                    if (!AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode().equals(message.getMsg())) {
                        detail.set("errormessage", errorDesc);
                    }
                } else {
                    detail.set("errormsg", AdjSalSynStatusEnum.HSAS_FAIL_STATUS_0.getCode());
                    detail.set("errormessage", message.getMsg());
                }
            } else {
                // 状态null
                detail.set("status", "3");
                detail.set("errormsg", "");
                detail.set("errormessage", "");
            }
        }
        return syncDetails;
    }

    /**
     * 添加待发送数据
     *
     * @param syncDetails 明细
     */
    public void addSyncDetails(DynamicObject[] syncDetails) {
        this.addSyncDetails(syncDetails, null);
    }

    /**
     * 添加待发送数据
     *
     * @param syncDetails 明细
     * @param message     消息
     */
    public void addSyncDetails(DynamicObject[] syncDetails, Message message) {
        if (syncDetails == null) {
            return;
        }
        // The first call creates the list and an index sized to this array, and later calls
        // append; a repeated bizdatacode replaces the earlier entry in the index.
        if (this.syncDetails == null) {
            this.syncDetails = Lists.newArrayList(syncDetails);
            this.detailsOfBizCode = Maps.newHashMapWithExpectedSize(syncDetails.length);
        } else {
            this.syncDetails.addAll(Lists.newArrayList(syncDetails));
        }
        // With a message, every detail in this array gets it as its per-id message; without one
        // the details are only indexed and have no message, which detailsWithStatus reads as
        // status 3.
        if (message != null) {
            // 假定是有错误信息的，如果有特殊处理添加方法
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
                bizMsg(detail.getLong("id"), message);
            }

        } else {
            // 假定是成功的，如果有特殊处理添加方法
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
            }
        }
    }

    /**
     * 添加待发送数据增加错误信息
     *
     * @param syncDetails 明细
     * @param message     消息
     * @param employeErrMap 人ID -错误信息
     */
    public void addSyncDetailsWith(DynamicObject[] syncDetails, Message message,Map<Long, String> employeErrMap) {
        if (syncDetails == null) {
            return;
        }
        // Same accumulation as addSyncDetails, plus each employee's error text is copied into
        // errormessage; an employee missing from the map gets null.
        if (this.syncDetails == null) {
            this.syncDetails = Lists.newArrayList(syncDetails);
            this.detailsOfBizCode = Maps.newHashMapWithExpectedSize(syncDetails.length);
        } else {
            this.syncDetails.addAll(Lists.newArrayList(syncDetails));
        }
        if (message != null) {
            // 假定是有错误信息的，如果有特殊处理添加方法
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
                long employeeId = detail.getLong("employee.id");
                detail.set("errormessage", employeErrMap.get(employeeId));
                bizMsg(detail.getLong("id"), message);
            }

        } else {
            // 假定是成功的，如果有特殊处理添加方法
            for (DynamicObject detail : syncDetails) {
                detailsOfBizCode.put(detail.getString("bizdatacode"), detail);
            }
        }
    }

}
