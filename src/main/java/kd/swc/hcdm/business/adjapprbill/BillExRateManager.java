package kd.swc.hcdm.business.adjapprbill;

public class BillExRateManager {
}
