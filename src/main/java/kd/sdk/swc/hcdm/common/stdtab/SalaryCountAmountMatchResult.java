/*
 * Where an amount or salary count falls in a standard item's grid: per grade id the pairs of rank
 * ids it lies between (0 = open end), or without ranks the pairs of grade ids; the grade and item
 * intervals (gradeMin/gradeMax/gradeMiddle, itemMin/itemMax), all grade and rank ids in order, and
 * the grade and rank chosen by the match strategy or as the single exact hit.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

public class SalaryCountAmountMatchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private String unionId;
    private Long gradeId;
    private Long rankId;
    private Boolean itemUseRank;
    private Map<Long, List<Pair<Long, Long>>> positionInfo;
    private List<Pair<Long, Long>> positionInfoOfNotUseRank;
    private Map<Long, Map<String, BigDecimal>> gradeIntervalInfo;
    private Map<String, BigDecimal> itemIntervalInfo;
    private List<Long> allGradeIds;
    private List<Long> allRankIds;

    public SalaryCountAmountMatchResult() {
    }

    public SalaryCountAmountMatchResult(String unionId) {
        this.unionId = unionId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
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

    public Boolean isItemUseRank() {
        return itemUseRank;
    }

    public void setItemUseRank(Boolean itemUseRank) {
        this.itemUseRank = itemUseRank;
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

    public Map<Long, Map<String, BigDecimal>> getGradeIntervalInfo() {
        return gradeIntervalInfo;
    }

    public void setGradeIntervalInfo(Map<Long, Map<String, BigDecimal>> gradeIntervalInfo) {
        this.gradeIntervalInfo = gradeIntervalInfo;
    }

    public Map<String, BigDecimal> getItemIntervalInfo() {
        return itemIntervalInfo;
    }

    public void setItemIntervalInfo(Map<String, BigDecimal> itemIntervalInfo) {
        this.itemIntervalInfo = itemIntervalInfo;
    }

    public List<Long> getAllGradeIds() {
        return allGradeIds;
    }

    public void setAllGradeIds(List<Long> allGradeIds) {
        this.allGradeIds = allGradeIds;
    }

    public List<Long> getAllRankIds() {
        return allRankIds;
    }

    public void setAllRankIds(List<Long> allRankIds) {
        this.allRankIds = allRankIds;
    }
}
