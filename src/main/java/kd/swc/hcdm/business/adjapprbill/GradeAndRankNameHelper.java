/*
 * Turns serialized grade and rank matching ranges into display data for adjustment bills. JSON
 * strings are parsed in one of two shapes: as AmountStdRangeEntity objects, holding either
 * positionInfo (grade id to rank-id pairs) or positionInfoOfNotUseRank (plain pairs), or as rel
 * maps of grade id to a list of rank ids. Name lookups are gathered first, into a
 * GradeAndRankNameEntity built from all the strings at once. That entity is then passed to the
 * conversion and formatting methods, because rank ordering and display names come from its maps.
 * DecAdjApprGridHelper does the name queries and builds the display names; the methods here only
 * collect ids and reshape structures, and keep no state besides the logger.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;

import org.apache.commons.collections4.MapUtils;

/**
 * description:职级与职等名称相关处理帮助类
 *
 */
public class GradeAndRankNameHelper {

    private static final Log logger = LogFactory.getLog(GradeAndRankNameHelper.class);


    /***
     * 从匹配范围获取职级职等名称集合
     * @return 包含职级名称和职等名称集合
     */
    public static GradeAndRankNameEntity getGradeAndRankNameFromAmountStdRange(List<String> amountStdRangeList) {

        // Ranges from all strings are merged into one pair list per grade id across every entity,
        // plus one flat list for the not-use-rank pairs; duplicates are kept.
        Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap = new HashMap<>(16);
        List<Pair<Long, Long>> amountStdRangeMatchList = new ArrayList<>(10);
        amountStdRangeList.forEach(amountStdRange -> {
            // A substring check skips strings that cannot hold either field before any JSON
            // parsing; parse errors on the remaining strings are not caught here and reach the
            // caller.
            if (amountStdRange.contains("positionInfo") || amountStdRange.contains(
                     "positionInfoOfNotUseRank")) {
                AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(amountStdRange,
                        AmountStdRangeEntity.class, Feature.OrderedField);

                if (amountStdRangeEntity != null) {
                    Map<Long, List<Pair<Long, Long>>> positionInfo = amountStdRangeEntity.getPositionInfo();
                    List<Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
                    if (MapUtils.isNotEmpty(positionInfo)) {
                        positionInfo.forEach((key, value) -> {
                            // computeIfAbsent creates the list the first time a grade id is seen,
                            // so two strings with the same grade append to one list.
                            List<Pair<Long, Long>> amountStdRangeRankList = amountStdRangeMatchMap.computeIfAbsent(key , rankKey -> Lists.newArrayList());
                            amountStdRangeRankList.addAll(value);
                        });
                    }
                    if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                        amountStdRangeMatchList.addAll(positionInfoOfNotUseRank);
                    }
                }
            }
        });

        // Both merged collections go to a single call, so the ids from the whole batch are
        // resolved together.
        GradeAndRankNameEntity gradeAndRankNameEntity = DecAdjApprGridHelper.getMatchGradeAndRankNameEntity(
                amountStdRangeMatchMap, amountStdRangeMatchList);

        return gradeAndRankNameEntity;
    }


    /***
     * 格式化职等职级范围名称
     * @param gradeAndRankRangeJsonStr json描述的范围
     * @param gradeAndRankNameEntity 包含职级名称和职等名称集合
     * @return 格式后的字符串类型的范围
     */
    public static String formatGradeAndRankRangeName(String gradeAndRankRangeJsonStr, GradeAndRankNameEntity gradeAndRankNameEntity) {
        AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(gradeAndRankRangeJsonStr,
                AmountStdRangeEntity.class, Feature.OrderedField);

         Map<Long, List<Pair<Long, Long>>> amountStdRangeMap = amountStdRangeEntity.getPositionInfo();
         List<Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
         String amountStdRangeName = null;
         // The positionInfo map takes precedence: the not-use-rank list is formatted only when the
         // map is null or empty, and the result stays null when both are empty.
         if (MapUtils.isNotEmpty(amountStdRangeMap)) {
             amountStdRangeName = DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(amountStdRangeMap, gradeAndRankNameEntity);
         } else if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
             amountStdRangeName = DecAdjApprGridHelper.buildAllMatchGradeRangeName(positionInfoOfNotUseRank, gradeAndRankNameEntity);
         }
         return amountStdRangeName;
    }



    /***
     * 匹配范围rel与匹配范围同一结构
     * @param matchGradeRankRel 匹配范围rel
     * @param isUseRank 启用职级标识
     * @param gradeAndRankNameEntity 包含职级名称和职等名称的view
     * @return 转换后的匹配范围
     */
    public static AmountStdRangeEntity convertMatchGradeRankRelToAmountStdRange(String matchGradeRankRel,
                                                                                Boolean isUseRank, GradeAndRankNameEntity gradeAndRankNameEntity) {
        AmountStdRangeEntity amountStdRangeEntity = null;
        // If parsing throws, the error is logged and this empty map is kept, so the method still
        // returns an entity with an empty map and an empty list.
        Map<Long, List<Long>> matchRangeMap = new HashMap<>(16);
        try {
            matchRangeMap = JSON.parseObject(matchGradeRankRel, new TypeReference<Map<Long, List<Long>>>() {
            }, Feature.OrderedField);
        } catch (Exception e) {
            logger.error("match grade rank rel parse fail", e);
        }

        // LinkedHashMap keeps grades in the iteration order of matchRangeMap.
        Map<Long, List<Pair<Long, Long>>> positionInfo = new LinkedHashMap<>() ;
        List<Pair<Long, Long>> positionInfoOfNotUseRank = new ArrayList<>() ;
        if (MapUtils.isNotEmpty(matchRangeMap)) {
            Map<Long, List<Long>> finalMatchRangeMap = matchRangeMap;
            // A null isUseRank is treated as false.
            if (isUseRank != null && isUseRank) {
                matchRangeMap.forEach((key, value) -> {
                    List<Pair<Long, Long>> rangeList = new ArrayList<>();
                    List<Long> rangeDataList = finalMatchRangeMap.get(key);
                    Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = gradeAndRankNameEntity.getSalaryRankIdToNameMap();
                    logger.info("swb salaryRankIdToNameMap is {}", salaryRankIdToNameMap);
                    logger.info("swb rangeDataList is {}", rangeDataList);
                    List<Pair<Long, Integer>> sortedRankIdList = new ArrayList<>(10);
                    // Rank ids missing from the name map are dropped, so the entity passed in must
                    // cover this rel's rank ids, for example one built by
                    // getGradeAndRankNameFromMatchGradeRankRel.
                    for (Long id : rangeDataList)
                    {
                        if (salaryRankIdToNameMap.get(id) != null)
                        {
                            // The Integer key of the rank's pair serves as its sequence number and
                            // is the sort key.
                            Pair<Long, Integer> longIntegerPair = new Pair<>(id, salaryRankIdToNameMap.get(id).getKey());
                            sortedRankIdList.add(longIntegerPair);
                        }

                    }
                    sortedRankIdList.sort(Comparator.comparing(Pair::getValue));

                    // 将按序号排序后的职级合并为连续区间
                    for (int i = 0; i < sortedRankIdList.size(); i++)
                    {
                        if (i + 1 == sortedRankIdList.size())
                        {
                            rangeList.add(new Pair<>(sortedRankIdList.get(i).getKey(), sortedRankIdList.get(i).getKey()));
                        } else
                        {
                            // Example: ids 101, 102, 103 and 105 with sequence numbers 1, 2, 3 and
                            // 5. At i=0, 1+1 equals 2, so start is 101 and the while loop advances
                            // i to 2, where 3+1 is not 5. End is then 103 and (101,103) is added.
                            // The for loop moves i to 3, the last element, which adds (105,105).
                            // Equal sequence numbers are not consecutive, so each becomes its own
                            // single-rank pair.
                            if (sortedRankIdList.get(i).getValue() + 1 == sortedRankIdList.get(i + 1).getValue())
                            {
                                Long start = sortedRankIdList.get(i).getKey();
                                // The bound i < size-1 keeps the i+1 lookup inside the list; the
                                // for loop's own i++ then steps past the end of the range.
                                while (i < sortedRankIdList.size() - 1
                                        && sortedRankIdList.get(i).getValue() + 1 == sortedRankIdList.get(i + 1).getValue())
                                {
                                    i++;
                                }
                                Long end = sortedRankIdList.get(i).getKey();
                                rangeList.add(new Pair<>(start, end));
                            } else
                            {
                                rangeList.add(new Pair<>(sortedRankIdList.get(i).getKey(), sortedRankIdList.get(i).getKey()));
                            }
                        }
                    }
                    // A grade whose ranks all lack names still gets an entry, with an empty pair
                    // list.
                    positionInfo.put(key, rangeList);
                });
            } else {
                matchRangeMap.forEach((key, value) -> {
                    // Without ranks, each grade id becomes a pair (id, id) and its rank list is
                    // ignored.
                    Pair<Long, Long> amountStdRange = new Pair<>(key, key);
                    positionInfoOfNotUseRank.add(amountStdRange);
                });
            }
        }

        // Only one of the two collections carries data in the result, which matches the precedence
        // used in formatGradeAndRankRangeName.
        if (MapUtils.isNotEmpty(positionInfo)) {
            amountStdRangeEntity = new AmountStdRangeEntity(positionInfo, new ArrayList<>());
        } else {
            amountStdRangeEntity = new AmountStdRangeEntity(new HashMap<>(), positionInfoOfNotUseRank);
        }
        return amountStdRangeEntity;
    }

    /**
     * 从匹配范围(分组)获取职级职等名称集合
     * @return 包含职级名称和职等名称集合
     */
    public static GradeAndRankNameEntity getGradeAndRankNameFromMatchGradeRankRel(List<String> matchGradeRankRelList) {
        Set<Long> gradeIdSet = new HashSet<>(16);
        Set<Long> rankIdSet = new HashSet<>(16);
        // Ids from every rel string are pooled into sets, so each grade and rank id is looked up
        // once; a string that fails to parse is logged and skipped.
        for (String matchGradeRankRel : matchGradeRankRelList) {
            Map<Long, List<Long>> matchRangeMap = new HashMap<>(16);
            try {
                matchRangeMap = JSON.parseObject(matchGradeRankRel, new TypeReference<Map<Long, List<Long>>>(){}, Feature.OrderedField) ;
            } catch (Exception e) {
                logger.error("parse match rel failed", e);
            }

            if (MapUtils.isNotEmpty(matchRangeMap)) {
                matchRangeMap.forEach((key, value) ->{
                    gradeIdSet.add(key);
                    rankIdSet.addAll(value);
                } );
            }
        }

        // 处理职等集合
        Map<Long, String> salaryGradeIdToNameMap = new HashMap<>(16);
        // The lookups are skipped for empty sets, which leaves empty maps in the entity instead of
        // querying with no ids.
        if (!CollectionUtils.isEmpty(gradeIdSet)) {
            salaryGradeIdToNameMap = DecAdjApprGridHelper.getGradeIdToNameMap(gradeIdSet);
        }

        // 处理职级集合
        Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(rankIdSet)) {
            salaryRankIdToNameMap = DecAdjApprGridHelper.getRankIdToNameMap(rankIdSet);
        }

        GradeAndRankNameEntity gradeAndRankNameEntity = new GradeAndRankNameEntity(salaryGradeIdToNameMap, salaryRankIdToNameMap);
        return gradeAndRankNameEntity;
    }

    public static Map<Integer, Map<Long, List<Long>>> getGradeAndRankRangeData(Map<Integer, String> personRangeMap) {
        Map<Integer, Map<Long, List<Long>>> matchRangeMaps = new HashMap<>(10);
        for (Map.Entry<Integer, String> matchGradeRankRelEntry : personRangeMap.entrySet()) {
            Map<Long, List<Long>> matchRangeMap = new HashMap<>(16);
            try {
                matchRangeMap = JSON.parseObject(matchGradeRankRelEntry.getValue(),
                        new TypeReference<Map<Long, List<Long>>>() {
                        }, Feature.OrderedField);
            } catch (Exception e) {
                logger.error("parse match rel failed", e);
            } finally {
                // Putting the entry in finally keeps every key of personRangeMap in the result;
                // after a parse failure, that key maps to the empty map created above.
                matchRangeMaps.put(matchGradeRankRelEntry.getKey(), matchRangeMap);
            }
        }
        return matchRangeMaps;
    }

}
