package kd.swc.hcdm.business.decadjrecordrevision;

public class DecAdjRecordRevisionHelper {
}
