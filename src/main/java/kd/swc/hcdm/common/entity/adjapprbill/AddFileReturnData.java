package kd.swc.hcdm.common.entity.adjapprbill;

public class AddFileReturnData {
}
