/*
 * One query for the contrast property values of a person: by adjustment file version (person type
 * "1", an adjustment person) or by employment record (person type "2"), at a date. Two params with
 * the same values are equal, so a set keeps one query per file or employment and date.
 */
package kd.sdk.swc.hcdm.common.adj;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * 人员属性查询参数
 */
public class PersonQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 定调薪档案（版本）id
     */
    private Long adjFileId;

    /**
     * 任职经历id
     */
    private Long depEmpId;

    /**
     * 基准日期
     */
    private Date bsed;

    /**
     * 人员类型：1 调薪人员（按档案），2 按任职经历
     */
    private String personType;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PersonQueryParam that = (PersonQueryParam) o;
        return Objects.equals(adjFileId, that.adjFileId) && Objects.equals(depEmpId, that.depEmpId)
                && Objects.equals(bsed, that.bsed) && Objects.equals(personType, that.personType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adjFileId, depEmpId, bsed, personType);
    }
}
