/*
 * SDK service of the salary decision/adjustment approval bill: other applications create a bill
 * from an adjustment plan.
 */
package kd.sdk.swc.hcdm.service.spi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 定调薪审批单服务
 */
public interface AdjApprovalBillService {

    /**
     * 创建定调薪审批单
     *
     * @param adjFilePlanObj 调薪方案
     * @param sortedIdList   排好序的人员数据
     * @param srcBillNumber  来源单据编号
     * @return 操作结果
     */
    OperationResult createAdjApprovalBill(DynamicObject adjFilePlanObj, List<Map<String, Object>> sortedIdList,
                                          String srcBillNumber);
}
