/*
 * The names of the salary grades and ranks a matched range refers to: grade id -> name, and rank
 * id -> (sequence number, name); the sequence orders the ranks when ranges are merged.
 */
package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;
import java.util.Map;

import kd.sdk.swc.hcdm.common.Pair;

/**
 * 薪等薪档名称
 */
public class GradeAndRankNameEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Long, String> salaryGradeIdToNameMap;

    private final Map<Long, Pair<Integer, String>> salaryRankIdToNameMap;

    public GradeAndRankNameEntity(Map<Long, String> salaryGradeIdToNameMap,
                                  Map<Long, Pair<Integer, String>> salaryRankIdToNameMap) {
        this.salaryGradeIdToNameMap = salaryGradeIdToNameMap;
        this.salaryRankIdToNameMap = salaryRankIdToNameMap;
    }

    public Map<Long, String> getSalaryGradeIdToNameMap() {
        return salaryGradeIdToNameMap;
    }

    public Map<Long, Pair<Integer, String>> getSalaryRankIdToNameMap() {
        return salaryRankIdToNameMap;
    }
}
