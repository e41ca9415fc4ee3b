/*
 * The result of a simple match: the standard, its grades and standard ranks, the contrast rows that
 * did not match (row index to the property config ids that failed) and where the amount lies
 * (grade id to rank id pairs, or grade id pairs for items without ranks; 0 = open end).
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

public class StdSimpleMatchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long stdTableId;
    private List<SalaryGradeEntity> gradeList;
    private List<SalaryRankEntity> rankList;
    private Map<Integer, List<Long>> noMatchProp;
    private Map<Long, List<Pair<Long, Long>>> positionInfo;
    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public List<SalaryGradeEntity> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<SalaryGradeEntity> gradeList) {
        this.gradeList = gradeList;
    }

    public List<SalaryRankEntity> getRankList() {
        return rankList;
    }

    public void setRankList(List<SalaryRankEntity> rankList) {
        this.rankList = rankList;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }

    public Map<Long, List<Pair<Long, Long>>> getPositionInfo() {
        return positionInfo;
    }

    public void setPositionInfo(Map<Long, List<Pair<Long, Long>>> positionInfo) {
        this.positionInfo = positionInfo;
    }

    public List<Pair<Long, Long>> getPositionInfoOfNotUseRank() {
        return positionInfoOfNotUseRank;
    }

    public void setPositionInfoOfNotUseRank(List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
    }
}
