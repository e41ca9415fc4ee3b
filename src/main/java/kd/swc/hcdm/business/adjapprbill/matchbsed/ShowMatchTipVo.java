package kd.swc.hcdm.business.adjapprbill.matchbsed;

public class ShowMatchTipVo {
}
