/*
 * One contrast row of a standard: its row index, the values it asks of each property (config id
 * to value ids; a person matches when every property shares a value) and the grade/rank ranges it
 * gives (range codes, see GradeRankValue).
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ContrastRowDataEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer rowIndex;
    private Map<Long, List<Long>> stdPropValueMap;
    private List<GradeRankValue> rangeCode;

    public Integer getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(Integer rowIndex) {
        this.rowIndex = rowIndex;
    }

    public Map<Long, List<Long>> getStdPropValueMap() {
        return stdPropValueMap;
    }

    public void setStdPropValueMap(Map<Long, List<Long>> stdPropValueMap) {
        this.stdPropValueMap = stdPropValueMap;
    }

    public List<GradeRankValue> getRangeCode() {
        return rangeCode;
    }

    public void setRangeCode(List<GradeRankValue> rangeCode) {
        this.rangeCode = rangeCode;
    }
}
