/*
 * A match request for one candidate and standard item: the candidate's application bill (its
 * values and first person row's workplace), the salary structure, the scheme and the date.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Holds the request as plain serializable state with no checks or logic; the six-argument
 * constructor fills every field except unionId, which callers must set separately through its
 * setter.
 */
public class MatchStdTableForCandidateParam implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Identifier supplied by the caller to tie this request to its result; nothing in this class
     * generates or checks it.
     */
    private String unionId;
    private Long candidateId;
    /**
     * Held by reference exactly as passed, so the properties it carries are whatever the caller
     * loaded before building the request.
     */
    private DynamicObject candidateBillObj;
    private Long salaryStructureId;
    private Long stdScmId;
    private Long stdItemId;
    /**
     * Date the match is made for, stored as given; it stays null when only the default constructor
     * and no setter is used.
     */
    private Date bsed;

    /**
     * Leaves every field null, for callers that fill the request through the setters instead.
     */
    public MatchStdTableForCandidateParam() {
    }

    public MatchStdTableForCandidateParam(Long candidateId, DynamicObject candidateBillObj, Long salaryStructureId,
                                          Long stdScmId, Long stdItemId, Date bsed) {
        this.candidateId = candidateId;
        this.candidateBillObj = candidateBillObj;
        this.salaryStructureId = salaryStructureId;
        this.stdScmId = stdScmId;
        this.stdItemId = stdItemId;
        this.bsed = bsed;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public DynamicObject getCandidateBillObj() {
        return candidateBillObj;
    }

    public void setCandidateBillObj(DynamicObject candidateBillObj) {
        this.candidateBillObj = candidateBillObj;
    }

    public Long getSalaryStructureId() {
        return salaryStructureId;
    }

    public void setSalaryStructureId(Long salaryStructureId) {
        this.salaryStructureId = salaryStructureId;
    }

    public Long getStdScmId() {
        return stdScmId;
    }

    public void setStdScmId(Long stdScmId) {
        this.stdScmId = stdScmId;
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
