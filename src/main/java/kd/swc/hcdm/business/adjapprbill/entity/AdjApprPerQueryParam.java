package kd.swc.hcdm.business.adjapprbill.entity;

public class AdjApprPerQueryParam {
}
