/*
 * Cells of a salary standard: picked by item or rank, grouped by grade, item and rank, sorted by grade or rank order, grouped by
 * grade and item, completed where an item, grade and rank have no cell yet, a variable item's
 * value carried to its other ranks, and the middle value of a run of standard-rank cells.
 */
package kd.swc.hcdm.business.salarystandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;

public class SalaryStdDataHelper {
    private static final BigDecimal TWO = BigDecimal.valueOf(2);

    /** The cells of these items, in list order (the same objects). */
    public static List<SalaryStdDataEntity> getByItemIds(Collection<Long> itemIds, List<SalaryStdDataEntity> data) {
        return data.stream().filter(cell -> itemIds.contains(cell.getItemIdentity())).collect(Collectors.toList());
    }

    /** The cells of these ranks, in list order (the same objects). */
    public static List<SalaryStdDataEntity> getByRankIds(Collection<Long> rankIds, List<SalaryStdDataEntity> data) {
        return data.stream().filter(cell -> rankIds.contains(cell.getRankIdentity())).collect(Collectors.toList());
    }

    /** One empty cell for every item, grade and rank given. */
    public static List<SalaryStdDataEntity> createInitStdData(List<Long> itemIds, List<SalaryGradeEntity> grades,
                                                              List<SalaryRankEntity> ranks) {
        List<SalaryStdDataEntity> result = new ArrayList<>();
        for (Long itemId : itemIds) {
            for (SalaryGradeEntity grade : grades) {
                for (SalaryRankEntity rank : ranks) {
                    result.add(new SalaryStdDataEntity(0L, itemId, grade.getGradeIdentity(), rank.getRankIdentity(),
                            null, null, null, null));
                }
            }
        }
        return result;
    }

    /** Empty cells for the items, grades and ranks given that have no cell in data yet; data is not changed. */
    public static List<SalaryStdDataEntity> completeStdData(List<Long> itemIds, List<SalaryGradeEntity> grades,
                                                            List<SalaryRankEntity> ranks, List<SalaryStdDataEntity> data) {
        Set<SalaryStdDataEntity> existing = new HashSet<>(data);
        List<SalaryStdDataEntity> result = new ArrayList<>();
        for (SalaryStdDataEntity cell : createInitStdData(itemIds, grades, ranks)) {
            if (existing.add(cell)) {
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * A variable item holds one value per grade: for each such item and grade, the values of its
     * first cell in rank order that has any value are copied to its cells in the other ranks given.
     */
    public static void copyVarItemDataToOtherRank(List<SalaryStdDataEntity> data, List<Long> varItemIds,
                                                  List<SalaryGradeEntity> grades, List<SalaryRankEntity> ranks) {
        Map<Long, SalaryRankEntity> rankMap = GradeRankHelper.groupByRankIdentity(ranks);
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemMap = groupByGradeItem(getByItemIds(varItemIds, data));
        for (SalaryGradeEntity grade : grades) {
            Map<Long, List<SalaryStdDataEntity>> itemMap = gradeItemMap.get(grade.getGradeIdentity());
            if (itemMap == null) {
                continue;
            }
            for (List<SalaryStdDataEntity> cells : itemMap.values()) {
                List<SalaryStdDataEntity> rankCells = cells.stream().filter(cell -> rankMap.containsKey(cell.getRankIdentity()))
                        .collect(Collectors.toList());
                sortByRankIndex(rankCells, rankMap);
                SalaryStdDataEntity source = rankCells.stream().filter(cell -> cell.getMin() != null || cell.getMax() != null
                        || cell.getMiddle() != null || cell.getSalaryCount() != null).findFirst().orElse(null);
                if (source == null) {
                    continue;
                }
                for (SalaryStdDataEntity cell : rankCells) {
                    cell.setSalaryCount(source.getSalaryCount());
                    cell.setMin(source.getMin());
                    cell.setMiddle(source.getMiddle());
                    cell.setMax(source.getMax());
                }
            }
        }
    }

    /** Sorts in place by the index of each cell's grade; cells of unknown grades go last. */
    public static void sortByGradeIndex(List<SalaryStdDataEntity> data, Map<Long, SalaryGradeEntity> gradeMap) {
        if (data == null) {
            return;
        }
        data.sort(Comparator.comparingInt(cell -> {
            SalaryGradeEntity grade = gradeMap.get(cell.getGradeIdentity());
            return grade == null ? Integer.MAX_VALUE : grade.getGradeIndex();
        }));
    }

    /**
     * Sorts in place in rank order: the standard ranks by index first, then the special ranks by
     * index, then cells of ranks not in the map.
     */
    public static void sortByRankIndex(List<SalaryStdDataEntity> data, Map<Long, SalaryRankEntity> rankMap) {
        if (data == null) {
            return;
        }
        Comparator<SalaryStdDataEntity> byLabel = Comparator.comparingInt(cell -> {
            SalaryRankEntity rank = rankMap.get(cell.getRankIdentity());
            return rank == null ? 2 : SalaryRankLabelEnum.STANDARD == rank.getRankLabel() ? 0 : 1;
        });
        data.sort(byLabel.thenComparingInt(cell -> {
            SalaryRankEntity rank = rankMap.get(cell.getRankIdentity());
            return rank == null ? Integer.MAX_VALUE : rank.getRankIndex();
        }));
    }

    /** Grade identity to item identity to cells, each level in the order first met in the list. */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>> groupByGradeItem(List<SalaryStdDataEntity> data) {
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>();
        for (SalaryStdDataEntity cell : data) {
            result.computeIfAbsent(cell.getGradeIdentity(), key -> new LinkedHashMap<>())
                    .computeIfAbsent(cell.getItemIdentity(), key -> new ArrayList<>()).add(cell);
        }
        return result;
    }

    /**
     * The middle of cells in rank order: the amount (min) with withAmount, else the salary count.
     * With an odd count it is the middle cell's value; with an even count the mean of the two
     * middle cells, null if either is empty. Empty input gives null.
     */
    public static BigDecimal getMiddleValueByStandardRankData(List<SalaryStdDataEntity> data, boolean withAmount) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        int size = data.size();
        BigDecimal upper = valueOf(data.get(size / 2), withAmount);
        if (size % 2 == 1) {
            return upper;
        }
        BigDecimal lower = valueOf(data.get(size / 2 - 1), withAmount);
        if (lower == null || upper == null) {
            return null;
        }
        return lower.add(upper).divide(TWO);
    }

    private static BigDecimal valueOf(SalaryStdDataEntity cell, boolean withAmount) {
        return withAmount ? cell.getMin() : cell.getSalaryCount();
    }

    /** The cells of these rank identities, in list order; no cells give an empty list. */
    public static List<SalaryStdDataEntity> fetchDataWithRankId(List<SalaryStdDataEntity> data, List<Long> rankIdentities) {
        if (data == null) {
            return new ArrayList<>();
        }
        return data.stream().filter(cell -> rankIdentities.contains(cell.getRankIdentity())).collect(Collectors.toList());
    }

    /** The cells of these items, in list order. */
    public static List<SalaryStdDataEntity> filterByItem(List<SalaryStdDataEntity> data, List<SalaryStdItemEntity> items) {
        Set<Long> itemIds = items.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());
        return getByItemIds(itemIds, data);
    }

    /** Grade identity to cells, in the order first met. */
    public static Map<Long, List<SalaryStdDataEntity>> groupByGrade(List<SalaryStdDataEntity> data) {
        Map<Long, List<SalaryStdDataEntity>> result = new LinkedHashMap<>();
        if (data != null) {
            data.forEach(cell -> result.computeIfAbsent(cell.getGradeIdentity(), key -> new ArrayList<>()).add(cell));
        }
        return result;
    }

    /** Item identity to cells, in the order first met; no cells give an empty map. */
    public static Map<Long, List<SalaryStdDataEntity>> groupByItem(List<SalaryStdDataEntity> data) {
        Map<Long, List<SalaryStdDataEntity>> result = new LinkedHashMap<>();
        if (data != null) {
            data.forEach(cell -> result.computeIfAbsent(cell.getItemIdentity(), key -> new ArrayList<>()).add(cell));
        }
        return result;
    }

    /** Item identity to grade identity to cells, each level in the order first met. */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>> groupByItemGrade(List<SalaryStdDataEntity> data) {
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>();
        for (SalaryStdDataEntity cell : data) {
            result.computeIfAbsent(cell.getItemIdentity(), key -> new LinkedHashMap<>())
                    .computeIfAbsent(cell.getGradeIdentity(), key -> new ArrayList<>()).add(cell);
        }
        return result;
    }

    /** Grade identity to item identity to rank identity to cell; a repeated cell keeps the later one. */
    public static Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> groupByGradeItemRank(List<SalaryStdDataEntity> data) {
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> result = new LinkedHashMap<>();
        for (SalaryStdDataEntity cell : data) {
            result.computeIfAbsent(cell.getGradeIdentity(), key -> new LinkedHashMap<>())
                    .computeIfAbsent(cell.getItemIdentity(), key -> new LinkedHashMap<>()).put(cell.getRankIdentity(), cell);
        }
        return result;
    }
}
