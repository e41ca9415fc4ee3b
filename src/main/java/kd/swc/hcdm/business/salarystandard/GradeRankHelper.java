/*
 * Grades and ranks of a salary standard: grouped by identity, the standard ranks picked out, a
 * grade found by its index, and the special ranks each kind of standard has.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

public class GradeRankHelper {

    /** Rank identity to rank, in list order; a repeated identity keeps the later rank. */
    public static Map<Long, SalaryRankEntity> groupByRankIdentity(List<SalaryRankEntity> ranks) {
        Map<Long, SalaryRankEntity> map = new LinkedHashMap<>();
        if (ranks != null) {
            ranks.forEach(rank -> map.put(rank.getRankIdentity(), rank));
        }
        return map;
    }

    /** Grade identity to grade, in list order; a repeated identity keeps the later grade. */
    public static Map<Long, SalaryGradeEntity> groupByGradeIdentity(List<SalaryGradeEntity> grades) {
        Map<Long, SalaryGradeEntity> map = new LinkedHashMap<>();
        if (grades != null) {
            grades.forEach(grade -> map.put(grade.getGradeIdentity(), grade));
        }
        return map;
    }

    /** The standard ranks (not the special ones), in list order. */
    public static List<SalaryRankEntity> fetchStandardRank(List<SalaryRankEntity> ranks) {
        if (ranks == null) {
            return new ArrayList<>();
        }
        return ranks.stream().filter(rank -> SalaryRankLabelEnum.STANDARD == rank.getRankLabel()).collect(Collectors.toList());
    }

    /** The grade at this index, or null when no grade has it. */
    public static SalaryGradeEntity getGradeByIndex(int gradeIndex, List<SalaryGradeEntity> grades) {
        if (grades == null) {
            return null;
        }
        return grades.stream().filter(grade -> grade.getGradeIndex() == gradeIndex).findFirst().orElse(null);
    }

    /** The identities of the special ranks a standard of this type has; none for other types. */
    public static List<Long> loadSpRankIdentityByType(SalaryStandardTypeEnum type) {
        if (SalaryStandardTypeEnum.BROADBAND == type) {
            return new ArrayList<>(Arrays.asList(SalaryStandardConstants.S_RANK_MEDIANVALUE,
                    SalaryStandardConstants.S_RANK_GEARDIFFERENCE, SalaryStandardConstants.S_RANK_WIDTH,
                    SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT, SalaryStandardConstants.S_RANK_OVERLAP,
                    SalaryStandardConstants.S_RANK_ISOMETRIC));
        }
        return new ArrayList<>();
    }
}
