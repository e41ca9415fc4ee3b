/*
 * The grades and ranks a person's property values give in one standard version: grade id to rank ids.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SimpleStdRangeMatchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String unionId;
    /**
     * Always a version id, while the request's stdTableId may name the standard either way.
     */
    private Long stdTableVid;
    /**
     * Keyed by contrast row index, as in the other match results. The values are the property
     * config ids that failed on that row.
     */
    private Map<Integer, List<Long>> noMatchProp;
    /**
     * Several grades may each carry several ranks. An empty or null map gives no grade to use.
     */
    private Map<Long, List<Long>> rangeData;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }
}
