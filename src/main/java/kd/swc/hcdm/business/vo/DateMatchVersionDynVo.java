/*
 * Holds one request to match a version by date. The constructor fixes the business key, entity
 * code and date, and no setters exist for them. The matched version row is filled in afterwards
 * through its own setter.
 */
package kd.swc.hcdm.business.vo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 按日期匹配版本的一项：业务主键（boid）、实体编码、时点日期，以及匹配到的版本行（未匹配为 null）
 */
public class DateMatchVersionDynVo {

    private Long boid;

    private String entityCode;

    private Date date;

    private DynamicObject matchedVersionDyn;

    public DateMatchVersionDynVo(Long boid, String entityCode, Date date) {
        this.boid = boid;
        this.entityCode = entityCode;
        this.date = date;
    }

    public Long getBoid() {
        return boid;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public Date getDate() {
        return date;
    }

    public DynamicObject getMatchedVersionDyn() {
        return matchedVersionDyn;
    }

    public void setMatchedVersionDyn(DynamicObject matchedVersionDyn) {
        this.matchedVersionDyn = matchedVersionDyn;
    }
}
