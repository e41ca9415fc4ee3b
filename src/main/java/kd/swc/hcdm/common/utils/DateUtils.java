package kd.swc.hcdm.common.utils;

public class DateUtils {
}
