/*
 * The stored grade/rank sequence map of a standard ({"grade":{identity:seq},"rank":{identity:seq}})
 * with its parsed grade and rank parts.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Map;

/**
 * The stored text and the two maps are each set on their own, and no setter here derives one from
 * another, so a caller keeps them in step.
 */
public class GradeRankSeqMapEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String dbValue;
    /**
     * When set and not empty, buildStdDataStrs in SalaryStandardEntryData takes a cell's grade
     * sequence from here; when null or empty it uses each grade's gradeIndex instead.
     */
    private Map<Long, Integer> gradeSeqMap;
    /**
     * Rank counterpart of the grade map; when null or empty, buildStdDataStrs gives each rank its
     * 1-based place in the rank list instead, e.g. the third rank gets 3.
     */
    private Map<Long, Integer> rankSeqMap;

    public String getDbValue() {
        return dbValue;
    }

    public void setDbValue(String dbValue) {
        this.dbValue = dbValue;
    }

    public Map<Long, Integer> getGradeSeqMap() {
        return gradeSeqMap;
    }

    public void setGradeSeqMap(Map<Long, Integer> gradeSeqMap) {
        this.gradeSeqMap = gradeSeqMap;
    }

    public Map<Long, Integer> getRankSeqMap() {
        return rankSeqMap;
    }

    public void setRankSeqMap(Map<Long, Integer> rankSeqMap) {
        this.rankSeqMap = rankSeqMap;
    }
}
