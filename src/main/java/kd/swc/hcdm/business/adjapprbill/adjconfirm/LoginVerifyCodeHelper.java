package kd.swc.hcdm.business.adjapprbill.adjconfirm;

public class LoginVerifyCodeHelper {
}
