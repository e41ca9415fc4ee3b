/*
 * A request to place an amount or a salary count in the grade/rank grid of one standard item,
 * optionally limited to a grade, to allowed grades and ranks (grade id to rank ids), scaled by a
 * coefficient version, with the scheme's match strategy ("1" highest, "3" lowest) choosing one position.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SalaryCountAmountMatchParam extends MatchBaseParam {
    private String unionId;
    private BigDecimal amount;
    private BigDecimal salaryCount;
    private Long coeficientVid;
    private Long gradeId;
    private Map<Long, List<Long>> gradeRankInfo;
    private String matchStrategy;
    private String isMatchGradeRank;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }

    public Long getCoeficientVid() {
        return coeficientVid;
    }

    public void setCoeficientVid(Long coeficientVid) {
        this.coeficientVid = coeficientVid;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Map<Long, List<Long>> getGradeRankInfo() {
        return gradeRankInfo;
    }

    public void setGradeRankInfo(Map<Long, List<Long>> gradeRankInfo) {
        this.gradeRankInfo = gradeRankInfo;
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

    /** The scheme entry's "match grade and rank" flag; same as setIsMatchGradeRank. */
    public void setisMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }
}
