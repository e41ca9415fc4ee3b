/*
 * The part of an adjustment file that gives its latest date: its salary adjustment records or its
 * base information (the file version itself). AdjFileMaxDateEntity carries it with the date.
 */
package kd.swc.hcdm.common.enums;

/**
 * 定调薪档案组成部分
 */
public enum SalaryAdjFilePartEnum {
    /**
     * 定调薪记录
     */
    salaryadjrecord,
    /**
     * 档案基本信息
     */
    baseInfo
}
