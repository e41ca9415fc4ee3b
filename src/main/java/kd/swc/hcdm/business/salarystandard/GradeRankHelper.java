/*
 * Grades and ranks of a salary standard: grouped by identity, id or index, sorted, the standard
 * or special ranks picked out, a grade found by its index, the special ranks each kind of
 * standard has, the grades and ranks of stored standards, and ranges of cell positions.
 *
 * A range is kept as codes (GradeRankValue): a position's code is (grade index - 1) x rank count
 * + rank index, the rank count being the number of standard ranks (at least 1), so a range runs
 * grade by grade; grade and standard rank indexes run from 1.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

public class GradeRankHelper {
    private static final GradeRankHelper INSTANCE = new GradeRankHelper();

    /** The shared helper for the instance members. */
    public static GradeRankHelper getInstance() {
        return INSTANCE;
    }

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

    /** The special ranks (midpoint, width, ...), in list order. */
    public static List<SalaryRankEntity> fetchSpecialRank(List<SalaryRankEntity> ranks) {
        if (ranks == null) {
            return new ArrayList<>();
        }
        return ranks.stream().filter(rank -> SalaryRankLabelEnum.SPECIAL == rank.getRankLabel()).collect(Collectors.toList());
    }

    /** Grade id (entry id) to grade, in list order. */
    public static Map<Long, SalaryGradeEntity> groupByGradeId(List<SalaryGradeEntity> grades) {
        Map<Long, SalaryGradeEntity> map = new LinkedHashMap<>();
        if (grades != null) {
            grades.forEach(grade -> map.put(grade.getId(), grade));
        }
        return map;
    }

    /** Rank id (entry id) to rank, in list order. */
    public static Map<Long, SalaryRankEntity> groupByRankId(List<SalaryRankEntity> ranks) {
        Map<Long, SalaryRankEntity> map = new LinkedHashMap<>();
        if (ranks != null) {
            ranks.forEach(rank -> map.put(rank.getId(), rank));
        }
        return map;
    }

    /** The rank identities of these ranks. */
    public static Set<Long> getRankIdSet(List<SalaryRankEntity> ranks) {
        return ranks.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /** Grade index to grade, ascending by index. */
    public static Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc(List<SalaryGradeEntity> grades) {
        Map<Integer, SalaryGradeEntity> map = new TreeMap<>();
        grades.forEach(grade -> map.put(grade.getGradeIndex(), grade));
        return map;
    }

    /** Rank index to rank, ascending by index. */
    public static Map<Integer, SalaryRankEntity> rankMapByIndexAsc(List<SalaryRankEntity> ranks) {
        Map<Integer, SalaryRankEntity> map = new TreeMap<>();
        ranks.forEach(rank -> map.put(rank.getRankIndex(), rank));
        return map;
    }

    /** Grade identity (byIdentity) or grade id to its index. */
    public static Map<Long, Integer> groupGradeIdToIndex(List<SalaryGradeEntity> grades, boolean byIdentity) {
        Map<Long, Integer> map = new HashMap<>(16);
        grades.forEach(grade -> map.put(byIdentity ? grade.getGradeIdentity() : grade.getId(), grade.getGradeIndex()));
        return map;
    }

    /** Rank identity (byIdentity) or rank id to its index. */
    public static Map<Long, Integer> groupRankIdToIndex(List<SalaryRankEntity> ranks, boolean byIdentity) {
        Map<Long, Integer> map = new HashMap<>(16);
        ranks.forEach(rank -> map.put(byIdentity ? rank.getRankIdentity() : rank.getId(), rank.getRankIndex()));
        return map;
    }

    /** A sorted copy: ascending by index with order 1, else descending. */
    public static List<SalaryGradeEntity> sortGradeList(List<SalaryGradeEntity> grades, int order) {
        Comparator<SalaryGradeEntity> comparator = Comparator.comparingInt(SalaryGradeEntity::getGradeIndex);
        List<SalaryGradeEntity> sorted = new ArrayList<>(grades);
        sorted.sort(order == 1 ? comparator : comparator.reversed());
        return sorted;
    }

    /** A sorted copy: standard ranks before special ones, each by index; ascending with order 1, else the reverse. */
    public static List<SalaryRankEntity> sortRankList(List<SalaryRankEntity> ranks, int order) {
        Comparator<SalaryRankEntity> comparator = Comparator.comparingInt(
                (SalaryRankEntity rank) -> SalaryRankLabelEnum.SPECIAL == rank.getRankLabel() ? 1 : 0)
                .thenComparingInt(SalaryRankEntity::getRankIndex);
        List<SalaryRankEntity> sorted = new ArrayList<>(ranks);
        sorted.sort(order == 1 ? comparator : comparator.reversed());
        return sorted;
    }

    /** Grade index to grade name. */
    public static Map<Integer, String> getGradeIndexNameMap(List<SalaryGradeEntity> grades) {
        Map<Integer, String> map = new HashMap<>(16);
        grades.forEach(grade -> map.put(grade.getGradeIndex(), grade.getGradeName()));
        return map;
    }

    /** Rank index to rank name. */
    public static Map<Integer, String> getRankIndexNameMap(List<SalaryRankEntity> ranks) {
        Map<Integer, String> map = new HashMap<>(16);
        ranks.forEach(rank -> map.put(rank.getRankIndex(), rank.getRankName()));
        return map;
    }

    /** Standard id to its grades in entry order; ids of no stored standard get no entry. */
    public static Map<Long, List<SalaryGradeEntity>> queryGradeEntities(Set<Long> stdIds) {
        Map<Long, List<SalaryGradeEntity>> result = new HashMap<>(16);
        for (DynamicObject stdObj : loadStandards(stdIds)) {
            result.put(stdObj.getLong("id"), EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salarygrade").getGradeEntities());
        }
        return result;
    }

    /** Standard id to its grades by grade identity. */
    public static Map<Long, Map<Long, SalaryGradeEntity>> queryGradeEntityMap(Set<Long> stdIds) {
        Map<Long, Map<Long, SalaryGradeEntity>> result = new HashMap<>(16);
        queryGradeEntities(stdIds).forEach((stdId, grades) -> result.put(stdId, groupByGradeIdentity(grades)));
        return result;
    }

    /** Standard id to its ranks in entry order, only the standard ranks with onlyStandard. */
    public static Map<Long, List<SalaryRankEntity>> querySalaryRankEntities(Set<Long> stdIds, boolean onlyStandard) {
        Map<Long, List<SalaryRankEntity>> result = new HashMap<>(16);
        for (DynamicObject stdObj : loadStandards(stdIds)) {
            List<SalaryRankEntity> ranks = EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salaryrank").getRankEntities();
            result.put(stdObj.getLong("id"), onlyStandard ? fetchStandardRank(ranks) : ranks);
        }
        return result;
    }

    /** Standard id to its ranks by rank identity, only the standard ranks with onlyStandard. */
    public static Map<Long, Map<Long, SalaryRankEntity>> queryRankEntityMap(Set<Long> stdIds, boolean onlyStandard) {
        Map<Long, Map<Long, SalaryRankEntity>> result = new HashMap<>(16);
        querySalaryRankEntities(stdIds, onlyStandard).forEach((stdId, ranks) -> result.put(stdId, groupByRankIdentity(ranks)));
        return result;
    }

    private static DynamicObject[] loadStandards(Set<Long> stdIds) {
        if (stdIds == null || stdIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return new SWCDataServiceHelper("hcdm_salarystandard").loadDynamicObjectArray(stdIds.toArray());
    }

    /**
     * The ranks shown for an item in the grouped grid, in the given order: all of them for an
     * item that uses ranks in a standard that does; otherwise the first standard rank (by index)
     * and the special ranks.
     */
    public List<SalaryRankEntity> getDisplayRankForGroupItemWithExt(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item,
                                                                    List<SalaryRankEntity> ranks) {
        if (baseEntity.isUseSalaryRank() && item.getItemIsUseSalaryRank() == 1) {
            return new ArrayList<>(ranks);
        }
        SalaryRankEntity firstStandard = fetchStandardRank(ranks).stream()
                .min(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
        return ranks.stream().filter(rank -> rank == firstStandard || SalaryRankLabelEnum.SPECIAL == rank.getRankLabel())
                .collect(Collectors.toList());
    }

    /** Merges ranges that overlap or touch; the result is sorted by begin. */
    public static List<GradeRankValue> unionRangeByCode(List<GradeRankValue> ranges) {
        List<GradeRankValue> sorted = new ArrayList<>(ranges);
        sorted.sort(Comparator.comparingInt(GradeRankValue::getBeginValue));
        List<GradeRankValue> result = new ArrayList<>();
        for (GradeRankValue range : sorted) {
            GradeRankValue last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last != null && range.getBeginValue() <= last.getEndValue() + 1) {
                last.setEndValue(Math.max(last.getEndValue(), range.getEndValue()));
            } else {
                result.add(new GradeRankValue(range.getBeginValue(), range.getEndValue()));
            }
        }
        return result;
    }

    /** Splits every range at grade borders, so each range lies in one grade. */
    public static List<GradeRankValue> splitRangeCodeByGrade(List<GradeRankValue> ranges, int rankCount) {
        int count = Math.max(rankCount, 1);
        List<GradeRankValue> result = new ArrayList<>();
        for (GradeRankValue range : ranges) {
            int begin = range.getBeginValue();
            while (begin <= range.getEndValue()) {
                int gradeEnd = ((begin - 1) / count + 1) * count;
                int end = Math.min(gradeEnd, range.getEndValue());
                result.add(new GradeRankValue(begin, end));
                begin = end + 1;
            }
        }
        return result;
    }

    /**
     * The positions the ranges cover, in code order. With ranks used each code gives its grade
     * and standard rank; without, each covered grade gives one position with the first standard
     * rank. Codes of grades or ranks the standard does not have are left out.
     */
    public static List<GradeRankKey> getGradeRankKeyFromRangeCode(List<GradeRankValue> ranges, int rankCount,
                                                                  Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                                                  Map<Integer, SalaryRankEntity> rankMapByIndexAsc,
                                                                  Map<Long, SalaryRankEntity> rankMap,
                                                                  List<SalaryGradeEntity> gradeEntities, boolean isUseSalaryRank) {
        int count = Math.max(rankCount, 1);
        SalaryRankEntity firstRank = rankMapByIndexAsc.isEmpty() ? null : rankMapByIndexAsc.values().iterator().next();
        List<GradeRankKey> keys = new ArrayList<>();
        Set<Integer> seenGrades = new LinkedHashSet<>();
        for (GradeRankValue range : ranges) {
            for (int code = range.getBeginValue(); code <= range.getEndValue(); code++) {
                int gradeIndex = (code - 1) / count + 1;
                int rankIndex = (code - 1) % count + 1;
                SalaryGradeEntity grade = gradeMapByIndexAsc.get(gradeIndex);
                if (grade == null) {
                    continue;
                }
                if (isUseSalaryRank) {
                    SalaryRankEntity rank = rankMapByIndexAsc.get(rankIndex);
                    if (rank != null) {
                        keys.add(new GradeRankKey(grade, rank));
                    }
                } else if (seenGrades.add(gradeIndex)) {
                    keys.add(new GradeRankKey(grade, firstRank));
                }
            }
        }
        return keys;
    }

    /** Grade identity to the rank identities of its positions, in order; no positions give an empty map. */
    public static Map<Long, List<Long>> groupByRangeKeyToIdentityMap(List<GradeRankKey> keys) {
        Map<Long, List<Long>> map = new LinkedHashMap<>();
        if (keys != null) {
            for (GradeRankKey key : keys) {
                List<Long> ranks = map.computeIfAbsent(key.getGradeEntity().getGradeIdentity(), k -> new ArrayList<>());
                if (key.getRankEntity() != null) {
                    ranks.add(key.getRankEntity().getRankIdentity());
                }
            }
        }
        return map;
    }

    /** Grade id to the rank ids of its positions, in order; no positions give an empty map. */
    public static Map<Long, List<Long>> groupByRangeKeyToIdMap(List<GradeRankKey> keys) {
        Map<Long, List<Long>> map = new LinkedHashMap<>();
        if (keys != null) {
            for (GradeRankKey key : keys) {
                List<Long> ranks = map.computeIfAbsent(key.getGradeEntity().getId(), k -> new ArrayList<>());
                if (key.getRankEntity() != null) {
                    ranks.add(key.getRankEntity().getId());
                }
            }
        }
        return map;
    }

    /**
     * The codes of a range given as grade id to rank ids (an empty list meaning the whole grade),
     * merged; grades and ranks not in the lists are left out.
     */
    public static List<GradeRankValue> getRangeCodeByMap(List<SalaryGradeEntity> grades, List<SalaryRankEntity> ranks,
                                                         Map<Long, List<Long>> rangeData) {
        int count = Math.max(ranks.size(), 1);
        Map<Long, SalaryGradeEntity> gradeMap = groupByGradeId(grades);
        Map<Long, SalaryRankEntity> rankMap = groupByRankId(ranks);
        List<GradeRankValue> codes = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> entry : rangeData.entrySet()) {
            SalaryGradeEntity grade = gradeMap.get(entry.getKey());
            if (grade == null) {
                continue;
            }
            int base = (grade.getGradeIndex() - 1) * count;
            if (entry.getValue() == null || entry.getValue().isEmpty() || ranks.isEmpty()) {
                codes.add(new GradeRankValue(base + 1, base + count));
                continue;
            }
            for (Long rankId : entry.getValue()) {
                SalaryRankEntity rank = rankMap.get(rankId);
                if (rank != null) {
                    codes.add(new GradeRankValue(base + rank.getRankIndex(), base + rank.getRankIndex()));
                }
            }
        }
        return unionRangeByCode(codes);
    }

    /**
     * The name of a range: each range as its first and last position joined by "~" (one position
     * alone), ranges joined by ","; a position is its grade name followed, with useRank, by its
     * rank name.
     */
    public static String getRangeNamesByRangeCode(List<GradeRankValue> ranges, int rankCount, Map<Integer, String> gradeIndexNameMap,
                                                  Map<Integer, String> rankIndexNameMap, boolean useRank) {
        int count = Math.max(rankCount, 1);
        List<String> names = new ArrayList<>();
        for (GradeRankValue range : ranges) {
            String begin = positionName(range.getBeginValue(), count, gradeIndexNameMap, rankIndexNameMap, useRank);
            String end = positionName(range.getEndValue(), count, gradeIndexNameMap, rankIndexNameMap, useRank);
            names.add(begin.equals(end) ? begin : begin + "~" + end);
        }
        return String.join(",", names);
    }

    private static String positionName(int code, int count, Map<Integer, String> gradeIndexNameMap, Map<Integer, String> rankIndexNameMap,
                                       boolean useRank) {
        String gradeName = gradeIndexNameMap.get((code - 1) / count + 1);
        StringBuilder name = new StringBuilder(gradeName == null ? "" : gradeName);
        if (useRank) {
            String rankName = rankIndexNameMap.get((code - 1) % count + 1);
            name.append(rankName == null ? "" : rankName);
        }
        return name.toString();
    }

    /**
     * A person's range (grade id to rank ids, an empty list meaning every rank given) as runs of
     * adjacent positions, each run as its first and last position, in grade and rank order. The
     * ranks are those of rankIdToEntryMap; a grade none of whose listed ranks is there gets the
     * system rank. Grades the standard does not have are left out.
     */
    public static List<Pair<GradeRankKey, GradeRankKey>> splitToMultiInterval(Map<Long, List<Long>> personRange,
                                                                             Map<Long, SalaryGradeEntity> gradeIdToEntryMap,
                                                                             Map<Long, SalaryRankEntity> rankIdToEntryMap,
                                                                             Map<Long, Integer> gradeIdIndexMap,
                                                                             Map<Long, Integer> rankIdIndexMap,
                                                                             SalaryRankEntity systemSetRank) {
        List<SalaryRankEntity> ranks = new ArrayList<>(rankIdToEntryMap.values());
        ranks.sort(Comparator.comparingInt(rank -> rankIdIndexMap.getOrDefault(rank.getId(), rank.getRankIndex())));
        Map<Long, Integer> rankPosition = new HashMap<>(16);
        for (int i = 0; i < ranks.size(); i++) {
            rankPosition.put(ranks.get(i).getId(), i);
        }
        int count = Math.max(ranks.size(), 1);
        TreeMap<Integer, GradeRankKey> positions = new TreeMap<>();
        for (Map.Entry<Long, List<Long>> entry : personRange.entrySet()) {
            SalaryGradeEntity grade = gradeIdToEntryMap.get(entry.getKey());
            Integer gradeIndex = gradeIdIndexMap.get(entry.getKey());
            if (grade == null || gradeIndex == null) {
                continue;
            }
            List<SalaryRankEntity> gradeRanks = entry.getValue() == null || entry.getValue().isEmpty() ? ranks
                    : entry.getValue().stream().map(rankIdToEntryMap::get).filter(rank -> rank != null).collect(Collectors.toList());
            if (gradeRanks.isEmpty() && systemSetRank != null) {
                gradeRanks = Collections.singletonList(systemSetRank);
            }
            for (SalaryRankEntity rank : gradeRanks) {
                int position = rankPosition.getOrDefault(rank.getId(), 0);
                positions.put((gradeIndex - 1) * count + position, new GradeRankKey(grade, rank));
            }
        }
        List<Pair<GradeRankKey, GradeRankKey>> result = new ArrayList<>();
        Integer runStart = null;
        Integer previous = null;
        for (Integer code : positions.keySet()) {
            if (previous != null && code != previous + 1) {
                result.add(new Pair<>(positions.get(runStart), positions.get(previous)));
                runStart = null;
            }
            if (runStart == null) {
                runStart = code;
            }
            previous = code;
        }
        if (runStart != null) {
            result.add(new Pair<>(positions.get(runStart), positions.get(previous)));
        }
        return result;
    }
}
