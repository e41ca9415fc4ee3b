/*
 * A match request for one adjustment file and standard item on a date; a scheme version set here
 * wins over the file's scheme (0 = not set).
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Plain serializable holder with no checks; there is only the default constructor, so callers fill
 * it field by field through the setters.
 */
public class MatchStdTableWithAdjFileParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String unionId;
    private Long adjFileId;
    private Long stdItemId;
    /**
     * A primitive long, so it reads 0 when never set, which is the not-set value; the other ids
     * are boxed and read null instead.
     */
    private long stdScmVid;
    private Date bsed;
    /**
     * Long keys to lists of Long values, stored and returned as the same map with no copy on set
     * or get.
     */
    private Map<Long, List<Long>> personPropValue;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public long getStdScmVid() {
        return stdScmVid;
    }

    public void setStdScmVid(long stdScmVid) {
        this.stdScmVid = stdScmVid;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Map<Long, List<Long>> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, List<Long>> personPropValue) {
        this.personPropValue = personPropValue;
    }
}
