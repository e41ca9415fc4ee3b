package kd.sdk.swc.hcdm.service.spi;

public interface AdjApprovalBillService {
}
