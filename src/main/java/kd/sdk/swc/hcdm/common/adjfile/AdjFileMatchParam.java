/*
 * One request to find the effective version of an adjustment file (by its boid) for a date range:
 * the union id keys the answer; beforeAdjFileMinBsed accepts a date before the file's first version,
 * matchUnEffect also matches versions that are not effective.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import java.io.Serializable;
import java.util.Date;

/**
 * 定调薪档案版本匹配参数
 */
public class AdjFileMatchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 唯一标识，匹配结果按其返回
     */
    private String unionId;

    /**
     * 定调薪档案boid
     */
    private Long adjFileBoId;

    /**
     * 生效日期
     */
    private Date bsed;

    /**
     * 失效日期
     */
    private Date bsled;

    /**
     * 允许生效日期早于档案最早生效日期
     */
    private boolean beforeAdjFileMinBsed;

    /**
     * 匹配未生效版本
     */
    private boolean matchUnEffect;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public boolean isBeforeAdjFileMinBsed() {
        return beforeAdjFileMinBsed;
    }

    public void setBeforeAdjFileMinBsed(boolean beforeAdjFileMinBsed) {
        this.beforeAdjFileMinBsed = beforeAdjFileMinBsed;
    }

    public boolean isMatchUnEffect() {
        return matchUnEffect;
    }

    public void setMatchUnEffect(boolean matchUnEffect) {
        this.matchUnEffect = matchUnEffect;
    }
}
