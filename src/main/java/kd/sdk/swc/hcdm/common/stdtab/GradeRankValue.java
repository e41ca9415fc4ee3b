/*
 * A range of cell positions as codes: a position's code is (grade index - 1) x number of standard
 * ranks + rank index, so a range runs grade by grade from beginValue to endValue, both included.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class GradeRankValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private int beginValue;
    private int endValue;

    public GradeRankValue() {
    }

    public GradeRankValue(int beginValue, int endValue) {
        this.beginValue = beginValue;
        this.endValue = endValue;
    }

    public int getBeginValue() {
        return beginValue;
    }

    public void setBeginValue(int beginValue) {
        this.beginValue = beginValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }
}
