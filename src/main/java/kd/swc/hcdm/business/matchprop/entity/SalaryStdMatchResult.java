/*
 * The raw match of property values against one standard version: the cell positions of all
 * matching contrast rows, whether the standard uses ranks, and the person's value per property.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;

/**
 * Serializable holder with no logic; every field is null or false until its setter runs, and lists
 * and maps are stored by reference without copying.
 */
public class SalaryStdMatchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long stdTableVid;
    private boolean tableUseRank;
    /**
     * Holds one GradeRankKey per matching contrast row, in the order of the list the setter
     * received.
     */
    private List<GradeRankKey> rangeData;
    /**
     * Values are typed Object, so the type read back depends on the property each Long key names.
     */
    private Map<Long, Object> personPropValue;
    /**
     * Lists of Long values under Integer keys, kept as given; nothing in this class fills or reads
     * it.
     */
    private Map<Integer, List<Long>> noMatchProp;

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public boolean isTableUseRank() {
        return tableUseRank;
    }

    public void setTableUseRank(boolean tableUseRank) {
        this.tableUseRank = tableUseRank;
    }

    public List<GradeRankKey> getRangeData() {
        return rangeData;
    }

    public void setRangeData(List<GradeRankKey> rangeData) {
        this.rangeData = rangeData;
    }

    public Map<Long, Object> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, Object> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }
}
