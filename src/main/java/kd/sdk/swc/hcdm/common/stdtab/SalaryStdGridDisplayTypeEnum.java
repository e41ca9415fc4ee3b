/* The grid a standard is shown in: items grouped by grade and rank, or one tabular list. */
package kd.sdk.swc.hcdm.common.stdtab;

public enum SalaryStdGridDisplayTypeEnum {
    GROUPITEMS,
    TABULAR
}
