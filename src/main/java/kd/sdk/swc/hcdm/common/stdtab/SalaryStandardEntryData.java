/*
 * A salary standard as one value: its head, items, grades, ranks and cells, its contrast
 * properties and contrast rows, its grade/rank sequence map and, once built, each item's cells
 * encoded as text.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class SalaryStandardEntryData implements Serializable {
    private static final long serialVersionUID = 1L;
    private SalaryStandardBaseEntity stdBaseEntity;
    private List<SalaryStdItemEntity> itemEntities = new ArrayList<>();
    private List<SalaryGradeEntity> gradeEntities = new ArrayList<>();
    private List<SalaryRankEntity> rankEntities = new ArrayList<>();
    private List<SalaryStdDataEntity> stdDataEntities = new ArrayList<>();
    private List<ContrastPropEntity> contrastPropEntities = new ArrayList<>();
    private List<ContrastRowDataEntity> contrastRowEntities = new ArrayList<>();
    private GradeRankSeqMapEntity gradeRankSeqMapEntity;
    private Map<Long, String> stdDataStrs = new LinkedHashMap<>();

    public SalaryStandardEntryData() {
    }

    public SalaryStandardEntryData(SalaryStandardBaseEntity stdBaseEntity, List<SalaryStdItemEntity> itemEntities,
                                   List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities,
                                   List<SalaryStdDataEntity> stdDataEntities) {
        this.stdBaseEntity = stdBaseEntity;
        this.itemEntities = itemEntities;
        this.gradeEntities = gradeEntities;
        this.rankEntities = rankEntities;
        buildStdData(stdDataEntities);
    }

    public SalaryStandardBaseEntity getStdBaseEntity() {
        return stdBaseEntity;
    }

    public List<SalaryStdItemEntity> getItemEntities() {
        return itemEntities;
    }

    public List<SalaryGradeEntity> getGradeEntities() {
        return gradeEntities;
    }

    public List<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public List<SalaryStdDataEntity> getStdDataEntities() {
        return stdDataEntities;
    }

    /** Makes these cells the standard's cells; the list is kept as the standard's own, so later adds go into it. */
    public void buildStdData(List<SalaryStdDataEntity> stdDataEntities) {
        this.stdDataEntities = stdDataEntities == null ? new ArrayList<>() : new ArrayList<>(stdDataEntities);
    }

    public List<ContrastPropEntity> getContrastPropEntities() {
        return contrastPropEntities;
    }

    public void setContrastPropEntities(List<ContrastPropEntity> contrastPropEntities) {
        this.contrastPropEntities = contrastPropEntities;
    }

    public List<ContrastRowDataEntity> getContrastRowEntities() {
        return contrastRowEntities;
    }

    public void setContrastRowEntities(List<ContrastRowDataEntity> contrastRowEntities) {
        this.contrastRowEntities = contrastRowEntities;
    }

    public GradeRankSeqMapEntity getGradeRankSeqMapEntity() {
        return gradeRankSeqMapEntity;
    }

    public void setGradeRankSeqMapEntity(GradeRankSeqMapEntity gradeRankSeqMapEntity) {
        this.gradeRankSeqMapEntity = gradeRankSeqMapEntity;
    }

    /** Item identity to that item's cells encoded as text, as made by buildStdDataStrs. */
    public Map<Long, String> getStdDataStrs() {
        return stdDataStrs;
    }

    /**
     * Encodes each item's cells into the given map (item identity to text) and keeps the map as
     * the standard's strings. A cell's key is its grade and rank sequence joined by '&', its
     * value holds the non-empty s (salary count), n (min), d (middle) and m (max), e.g.
     * {"2&3":{"s":"10","n":"1000"}}. The sequences come from the standard's sequence map, or
     * without one from the grade index and the rank's place in the rank list; cells of unknown
     * grades or ranks and empty cells are left out.
     */
    public void buildStdDataStrs(Map<Long, String> stdDataStrs) {
        Map<Long, Integer> gradeSeqMap = gradeRankSeqMapEntity == null ? null : gradeRankSeqMapEntity.getGradeSeqMap();
        Map<Long, Integer> rankSeqMap = gradeRankSeqMapEntity == null ? null : gradeRankSeqMapEntity.getRankSeqMap();
        if (gradeSeqMap == null || gradeSeqMap.isEmpty()) {
            gradeSeqMap = new HashMap<>(16);
            for (SalaryGradeEntity grade : gradeEntities) {
                gradeSeqMap.put(grade.getGradeIdentity(), grade.getGradeIndex());
            }
        }
        if (rankSeqMap == null || rankSeqMap.isEmpty()) {
            rankSeqMap = new HashMap<>(16);
            for (int i = 0; i < rankEntities.size(); i++) {
                rankSeqMap.put(rankEntities.get(i).getRankIdentity(), i + 1);
            }
        }
        Map<Long, Map<String, Map<String, String>>> itemCells = new LinkedHashMap<>();
        for (SalaryStdDataEntity cell : stdDataEntities) {
            Integer gradeSeq = gradeSeqMap.get(cell.getGradeIdentity());
            Integer rankSeq = rankSeqMap.get(cell.getRankIdentity());
            Map<String, Map<String, String>> cells = itemCells.computeIfAbsent(cell.getItemIdentity(), k -> new LinkedHashMap<>());
            if (gradeSeq == null || rankSeq == null) {
                continue;
            }
            Map<String, String> values = new LinkedHashMap<>(4);
            putValue(values, "s", cell.getSalaryCount());
            putValue(values, "n", cell.getMin());
            putValue(values, "d", cell.getMiddle());
            putValue(values, "m", cell.getMax());
            if (!values.isEmpty()) {
                cells.put(gradeSeq + "&" + rankSeq, values);
            }
        }
        itemCells.forEach((item, cells) -> stdDataStrs.put(item, JSON.toJSONString(cells)));
        this.stdDataStrs = stdDataStrs;
    }

    private static void putValue(Map<String, String> values, String key, BigDecimal value) {
        if (value != null) {
            values.put(key, value.toPlainString());
        }
    }
}
