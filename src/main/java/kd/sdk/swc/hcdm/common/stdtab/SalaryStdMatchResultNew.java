/*
 * The match of one person and standard item: the scheme version, coefficient version and standard
 * version found, the scheme entry's strategy and controls, the grades and ranks matched (grade id to
 * rank ids), the single grade and rank the strategy picked, the person's property values, the rows
 * that did not match, and the first step that failed.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SalaryStdMatchResultNew implements Serializable {
    /**
     * Fixed at 1; Java serialization compares it on read and rejects a stream written with a
     * different value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Carries the key the caller gave, so each result in a returned list can be paired with its
     * request. Every field stays null until its setter is called, since the class has no defaults
     * or checks.
     */
    private String unionId;
    private Long stdScmVid;
    private Long stdTableVid;
    private Long coefficientVid;
    private String matchStrategy;
    private String isMatchGradeRank;
    private String excessControl;
    private Long gradeId;
    private Long rankId;
    /**
     * Holds every matched grade, each with its rank ids, while gradeId and rankId hold only the
     * one pair picked. A grade may therefore appear here with several ranks.
     */
    private Map<Long, List<Long>> rangeData;
    /**
     * Values are typed Object, unlike the List<Long> values of the request's property map, so a
     * reader has to cast each one.
     */
    private Map<Long, Object> personPropValue;
    /**
     * Integer keys, not ids: each maps a contrast row index to the property config ids that failed
     * on that row.
     */
    private Map<Integer, List<Long>> noMatchProp;
    /**
     * Holds one of the six StdTabNotFoundType constants, or null while unset.
     */
    private StdTabNotFoundType stdTableNotFoundType;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdScmVid() {
        return stdScmVid;
    }

    public void setStdScmVid(Long stdScmVid) {
        this.stdScmVid = stdScmVid;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public Long getCoefficientVid() {
        return coefficientVid;
    }

    public void setCoefficientVid(Long coefficientVid) {
        this.coefficientVid = coefficientVid;
    }

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    public String getIsMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setIsMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }

    /**
     * Returns the stored map itself, not a copy. Changes made through it therefore change this
     * result.
     */
    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public Map<Long, Object> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, Object> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }

    public StdTabNotFoundType getStdTableNotFoundType() {
        return stdTableNotFoundType;
    }

    public void setStdTableNotFoundType(StdTabNotFoundType stdTableNotFoundType) {
        this.stdTableNotFoundType = stdTableNotFoundType;
    }
}
