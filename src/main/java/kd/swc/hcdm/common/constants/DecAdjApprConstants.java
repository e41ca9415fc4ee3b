package kd.swc.hcdm.common.constants;

public class DecAdjApprConstants {
}
