package kd.swc.hcdm.business.adjapplication.interfaces.dto;

public class VerifyCodeDto {
}
