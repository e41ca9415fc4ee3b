/*
 * Carries the lookup keys for finding the previous confirmed salary adjustment of one pay item: an
 * adjustment file BO id, a standard item id and an optional bsed date.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile;

import java.util.Date;

/**
 * 根据薪酬项目查询上次的确认调薪
 */
public class LastDecAdjSalaryParam {

    private Long adjFileBoId;

    private Long stdItemId;

    private Date bsed;

    public LastDecAdjSalaryParam() {
    }

    /**
     * Leaves bsed null; it can be filled later through setBsed.
     */
    public LastDecAdjSalaryParam(Long adjFileBoId, Long stdItemId) {
        this.adjFileBoId = adjFileBoId;
        this.stdItemId = stdItemId;
    }

    public LastDecAdjSalaryParam(Long adjFileBoId, Long stdItemId, Date bsed) {
        this.adjFileBoId = adjFileBoId;
        this.stdItemId = stdItemId;
        this.bsed = bsed;
    }

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }
}
