/* Payroll base stand-in: a date column of a dynamic entry grid. */
package kd.swc.hsbp.common.dynamic.grid;

public class DateParamContainer extends FieldParamContainer {
}
