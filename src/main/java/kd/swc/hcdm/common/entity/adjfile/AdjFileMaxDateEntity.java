package kd.swc.hcdm.common.entity.adjfile;

public class AdjFileMaxDateEntity {
}
