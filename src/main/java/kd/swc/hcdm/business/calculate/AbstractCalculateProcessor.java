/*
 * A calculation over one standard's data. doCalculate is the entry: it lets the processor prepare
 * the context (prevCalculate) and then calculate on the same context.
 */
package kd.swc.hcdm.business.calculate;

public abstract class AbstractCalculateProcessor {

    /** Runs prevCalculate and then calculate on the context. */
    public void doCalculate(SalaryStdCalcContext calcContext) {
        prevCalculate(calcContext);
        calculate(calcContext);
    }

    /** Prepares the context before calculate; nothing by default. */
    protected void prevCalculate(SalaryStdCalcContext calcContext) {
    }

    public abstract void calculate(SalaryStdCalcContext calcContext);
}
