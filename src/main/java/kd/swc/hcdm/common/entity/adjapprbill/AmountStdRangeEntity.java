/*
 * The matched range of a salary standard, as stored in JSON on the detail row: per grade id its
 * (from rank, to rank) pairs when the standard uses ranks, otherwise (grade, grade) pairs. The JSON
 * keys are the property names, so fastjson reads and writes it through the accessors.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * 薪酬标准匹配范围
 */
public class AmountStdRangeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 薪等id -> 薪档区间（开始薪档id，结束薪档id）
     */
    private Map<Long, List<Pair<Long, Long>>> positionInfo;

    /**
     * 不使用薪档时的薪等区间（开始薪等id，结束薪等id）
     */
    private List<Pair<Long, Long>> positionInfoOfNotUseRank;

    public AmountStdRangeEntity() {
    }

    public AmountStdRangeEntity(Map<Long, List<Pair<Long, Long>>> positionInfo,
                                List<Pair<Long, Long>> positionInfoOfNotUseRank) {
        this.positionInfo = positionInfo;
        this.positionInfoOfNotUseRank = positionInfoOfNotUseRank;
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
