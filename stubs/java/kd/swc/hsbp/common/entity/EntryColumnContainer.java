/* Payroll base stand-in: a column of a dynamic entry's import template. The project only passes lists of it along, so it carries nothing. */
package kd.swc.hsbp.common.entity;

public class EntryColumnContainer {
}
