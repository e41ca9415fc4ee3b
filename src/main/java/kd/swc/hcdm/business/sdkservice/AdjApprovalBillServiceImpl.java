/*
 * Implements the AdjApprovalBillService SDK entry point by forwarding bill creation to
 * AdjApprovalApplicationService and returning its OperationResult unchanged; no state is kept
 * between calls.
 */
package kd.swc.hcdm.business.sdkservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.service.spi.AdjApprovalBillService;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;

/**
 * description: 定调薪审批单对外提供接口
 */
public class AdjApprovalBillServiceImpl implements AdjApprovalBillService {

    @Override
    public OperationResult createAdjApprovalBill(DynamicObject adjFilePlanObj, List<Map<String, Object>> sortedIdList, String srcBillNumber) {
        // The domain service is fetched from DomainFactory on each call instead of being held in a
        // field.
        AdjApprovalApplicationService applicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        return applicationService.createAdjApprovalBill(adjFilePlanObj, sortedIdList, srcBillNumber);
    }

}
