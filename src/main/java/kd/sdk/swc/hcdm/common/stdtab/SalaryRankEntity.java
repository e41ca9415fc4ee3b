/*
 * A rank of a salary standard: its identity within the standard, its place (index) in the rank
 * order and whether it is a standard rank or a special one (midpoint, width, ...).
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

public class SalaryRankEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Long rankIdentity;
    private int rankIndex;
    private SalaryRankLabelEnum rankLabel;
    private String rankName;

    public SalaryRankEntity() {
    }

    public SalaryRankEntity(Long id, Long rankIdentity, int rankIndex, SalaryRankLabelEnum rankLabel) {
        this.id = id;
        this.rankIdentity = rankIdentity;
        this.rankIndex = rankIndex;
        this.rankLabel = rankLabel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRankIdentity() {
        return rankIdentity;
    }

    public void setRankIdentity(Long rankIdentity) {
        this.rankIdentity = rankIdentity;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public SalaryRankLabelEnum getRankLabel() {
        return rankLabel;
    }

    public void setRankLabel(SalaryRankLabelEnum rankLabel) {
        this.rankLabel = rankLabel;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }
}
