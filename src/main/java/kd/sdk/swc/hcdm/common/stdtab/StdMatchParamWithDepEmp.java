/*
 * A match request for one person (employment record) or for given property values: the scheme,
 * the salary structure, the standard item, the date (today when empty), an admin division that
 * overrides the workplace for the coefficient, and property values (config id to value ids) that
 * win over the queried ones. The union id keys the result.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StdMatchParamWithDepEmp implements Serializable {
    private static final long serialVersionUID = 1L;
    private String unionId;
    private Long depempId;
    private Long stdScmId;
    private Long salayStructureId;
    private Long standardItemId;
    private Date bsed;
    private Long adminDivisionId;
    private Map<Long, List<Long>> personPropValue;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getStdScmId() {
        return stdScmId;
    }

    public void setStdScmId(Long stdScmId) {
        this.stdScmId = stdScmId;
    }

    public Long getSalayStructureId() {
        return salayStructureId;
    }

    public void setSalayStructureId(Long salayStructureId) {
        this.salayStructureId = salayStructureId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(Long adminDivisionId) {
        this.adminDivisionId = adminDivisionId;
    }

    public Map<Long, List<Long>> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, List<Long>> personPropValue) {
        this.personPropValue = personPropValue;
    }
}
