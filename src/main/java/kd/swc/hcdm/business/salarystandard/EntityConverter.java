/*
 * Turns a stored salary standard (hcdm_salarystandard) into a SalaryStandardEntryData: the head,
 * and of the entries asked for the items (salarystditem), grades (salarygrade), ranks
 * (salaryrank), cells (salarystddata_a), contrast properties (contrastps) and contrast rows
 * (contrastsumdata, with the conditions of the applied range, appliedrange, added to every row).
 * An entry the loaded object does not carry converts to an empty list.
 *
 * A cell entry row holds one item's cells as {"gradeSeq&rankSeq":{"s":count,"n":min,"d":middle,
 * "m":max}}; the sequences are those of the standard's graderankseqmap ({"grade":{identity:seq},
 * "rank":{identity:seq}}), or without one the grade index and the rank's place in the rank list.
 * A contrast row holds its property values in sumdata ({"configId":[valueIds]}) and its ranges in
 * rangecode ([[begin,end],...], see GradeRankValue).
 */
package kd.swc.hcdm.business.salarystandard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankSeqMapEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdCalculationMethodEntity;
import kd.sdk.swc.hcdm.common.stdtab.StdCurrencyEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;

/**
 * Every public entry point ends in fetchEntityFromModelWithEntryName, which runs only the
 * converters for the entries that are asked for. Grades and ranks are also read when cells are
 * asked for, because the sequence map falls back to them and cells are resolved through it; they
 * are returned only if asked for themselves. The sequence map is built before cells and inverted
 * to turn each cell key back into grade and rank identities. The applied range is merged into
 * contrast rows only when both entries are requested, and the row's own values take precedence.
 */
public class EntityConverter {
    /**
     * These names double as the values callers pass in entryNames.
     */
    private static final String ITEM = "salarystditem";
    private static final String GRADE = "salarygrade";
    private static final String RANK = "salaryrank";
    private static final String DATA = "salarystddata_a";
    private static final String CONTRAST_PROP = "contrastps";
    private static final String CONTRAST_ROW = "contrastsumdata";
    private static final String APPLIED_RANGE = "appliedrange";

    private EntityConverter() {
    }

    /** The whole standard: head, items, grades, ranks, cells, contrast properties and rows. */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject stdObj) {
        // Same as withContrast true.
        return fetchEntityFromModel(stdObj, true);
    }

    /** Head, items, grades, ranks and cells; the contrast properties and rows only withContrast. */
    public static SalaryStandardEntryData fetchEntityFromModel(DynamicObject stdObj, boolean withContrast) {
        if (withContrast) {
            // APPLIED_RANGE is included so that every contrast row gets the applied range values.
            return fetchEntityFromModelWithEntryName(stdObj, ITEM, GRADE, RANK, DATA, CONTRAST_PROP, CONTRAST_ROW, APPLIED_RANGE);
        }
        return fetchEntityFromModelWithEntryName(stdObj, ITEM, GRADE, RANK, DATA);
    }

    /** The head and the named entries; cells need the grades and ranks, which are read for them. */
    public static SalaryStandardEntryData fetchEntityFromModelWithEntryName(DynamicObject stdObj, String... entryNames) {
        // A set makes the order and duplicates of the names irrelevant; an unknown name is simply
        // ignored.
        Set<String> names = Arrays.stream(entryNames).collect(Collectors.toSet());
        List<SalaryStdItemEntity> items = names.contains(ITEM) ? convertItems(stdObj) : new ArrayList<>();
        // Grades are read for DATA as well, but the entry data holds them only when GRADE was
        // asked for.
        List<SalaryGradeEntity> grades = names.contains(GRADE) || names.contains(DATA) ? convertGrades(stdObj) : new ArrayList<>();
        List<SalaryRankEntity> ranks = names.contains(RANK) || names.contains(DATA) ? convertRanks(stdObj) : new ArrayList<>();
        // Always built, even without cells; with no stored map and no grades or ranks read, its
        // maps are empty.
        GradeRankSeqMapEntity seqMapEntity = convertSeqMap(stdObj.getString("graderankseqmap"), grades, ranks);
        List<SalaryStdDataEntity> cells = names.contains(DATA) ? convertCells(stdObj, seqMapEntity) : new ArrayList<>();
        SalaryStandardEntryData entryData = new SalaryStandardEntryData(convertBase(stdObj),
                items, names.contains(GRADE) ? grades : new ArrayList<>(), names.contains(RANK) ? ranks : new ArrayList<>(), cells);
        entryData.setGradeRankSeqMapEntity(seqMapEntity);
        if (names.contains(CONTRAST_PROP)) {
            entryData.setContrastPropEntities(convertContrastProps(stdObj));
        }
        if (names.contains(CONTRAST_ROW)) {
            // Without APPLIED_RANGE the rows carry only their own sumdata values.
            entryData.setContrastRowEntities(convertContrastRows(stdObj,
                    names.contains(APPLIED_RANGE) ? convertAppliedRange(stdObj) : new LinkedHashMap<>()));
        }
        return entryData;
    }

    private static SalaryStandardBaseEntity convertBase(DynamicObject stdObj) {
        long stdId = stdObj.getLong("id");
        String calcMethod = stdObj.getString("calcmethod");
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity(stdId,
                calcMethod == null || calcMethod.isEmpty() ? null : new StdCalculationMethodEntity(null, calcMethod));
        String type = stdObj.getString("standardtype");
        // No break: every value is checked, and with no match the type stays unset.
        for (SalaryStandardTypeEnum typeEnum : SalaryStandardTypeEnum.values()) {
            if (typeEnum.getCode().equals(type)) {
                base.setType(typeEnum);
            }
        }
        base.setIsUseSalaryRank(toFlag(stdObj.getString("isusesalaryrank")));
        base.setIsUseSalaryCount(toFlag(stdObj.getString("isusesalarycount")));
        base.setSalaryCountAmount(stdObj.getBigDecimal("salarycountamount"));
        DynamicObject currency = stdObj.getDynamicObject("currency");
        if (currency != null) {
            // The currency keeps its id and amount precision.
            base.setCurrencyEntity(new StdCurrencyEntity(currency.getLong("id"), currency.getInt("amtprecision")));
        }
        base.setMonetaryUnit(stdObj.getString("monetaryunit"));
        DynamicObject country = stdObj.getDynamicObject("country");
        // A missing country or frequency is stored as a null id.
        base.setCountryId(country == null ? null : country.getLong("id"));
        DynamicObject frequency = stdObj.getDynamicObject("frequency");
        base.setFrequencyId(frequency == null ? null : frequency.getLong("id"));
        return base;
    }

    private static int toFlag(String value) {
        // Null or empty means 0; other text must parse as an integer, otherwise Integer.parseInt
        // throws NumberFormatException.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static DynamicObjectCollection rowsOf(DynamicObject stdObj, String entryName) {
        // An entry the loaded object does not carry becomes an empty collection, so its converter
        // yields an empty list.
        return stdObj.containsProperty(entryName) ? stdObj.getDynamicObjectCollection(entryName) : new DynamicObjectCollection();
    }

    private static List<SalaryStdItemEntity> convertItems(DynamicObject stdObj) {
        List<SalaryStdItemEntity> items = new ArrayList<>();
        for (DynamicObject row : rowsOf(stdObj, ITEM)) {
            SalaryStdItemEntity item = new SalaryStdItemEntity(row.getLong("itemidentity"), row.getLong("salaryitem"),
                    SalaryItemLabelEnum.getByCode(row.getString("itemlabel")),
                    VarPredictItemType.getByCode(row.getString("varpredicttype")), row.getInt("scale"));
            item.setItemIsUseSalaryRank(toFlag(row.getString("isusesalaryrank")));
            items.add(item);
        }
        return items;
    }

    private static List<SalaryGradeEntity> convertGrades(DynamicObject stdObj) {
        List<SalaryGradeEntity> grades = new ArrayList<>();
        for (DynamicObject row : rowsOf(stdObj, GRADE)) {
            // The entity carries the row id, the grade identity and the grade index.
            SalaryGradeEntity grade = new SalaryGradeEntity(row.getLong("id"), row.getLong("gradeidentity"), row.getInt("gradeindex"));
            grade.setGradeName(row.getString("gradename"));
            grades.add(grade);
        }
        return grades;
    }

    private static List<SalaryRankEntity> convertRanks(DynamicObject stdObj) {
        List<SalaryRankEntity> ranks = new ArrayList<>();
        for (DynamicObject row : rowsOf(stdObj, RANK)) {
            String labelCode = row.getString("ranklabel");
            // Only the exact SPECIAL code gives SPECIAL; anything else, null included, is
            // STANDARD.
            SalaryRankLabelEnum label = SalaryRankLabelEnum.SPECIAL.getCode().equals(labelCode)
                    ? SalaryRankLabelEnum.SPECIAL : SalaryRankLabelEnum.STANDARD;
            SalaryRankEntity rank = new SalaryRankEntity(row.getLong("id"), row.getLong("rankidentity"), row.getInt("rankindex"), label);
            rank.setRankName(row.getString("rankname"));
            ranks.add(rank);
        }
        return ranks;
    }

    /** The stored sequence map, or the grade indexes and rank places when none is stored. */
    private static GradeRankSeqMapEntity convertSeqMap(String dbValue, List<SalaryGradeEntity> grades, List<SalaryRankEntity> ranks) {
        GradeRankSeqMapEntity entity = new GradeRankSeqMapEntity();
        entity.setDbValue(dbValue);
        Map<Long, Integer> gradeSeqMap = new HashMap<>(16);
        Map<Long, Integer> rankSeqMap = new HashMap<>(16);
        JSONObject json = dbValue == null || dbValue.isEmpty() ? null : JSON.parseObject(dbValue);
        // The stored map is used only when both its grade and rank objects exist; otherwise both
        // maps are rebuilt.
        if (json != null && json.getJSONObject("grade") != null && json.getJSONObject("rank") != null) {
            // Keys must parse as long and values as int.
            json.getJSONObject("grade").forEach((k, v) -> gradeSeqMap.put(Long.parseLong(k), Integer.parseInt(v.toString())));
            json.getJSONObject("rank").forEach((k, v) -> rankSeqMap.put(Long.parseLong(k), Integer.parseInt(v.toString())));
        } else {
            grades.forEach(grade -> gradeSeqMap.put(grade.getGradeIdentity(), grade.getGradeIndex()));
            // Ranks are numbered by their place in the list, not by rankindex: identities 11, 12
            // and 13 in that order get 1, 2 and 3.
            for (int i = 0; i < ranks.size(); i++) {
                rankSeqMap.put(ranks.get(i).getRankIdentity(), i + 1);
            }
        }
        entity.setGradeSeqMap(gradeSeqMap);
        entity.setRankSeqMap(rankSeqMap);
        return entity;
    }

    private static List<SalaryStdDataEntity> convertCells(DynamicObject stdObj, GradeRankSeqMapEntity seqMapEntity) {
        Map<Integer, Long> gradeBySeq = new HashMap<>(16);
        Map<Integer, Long> rankBySeq = new HashMap<>(16);
        // Inverts identity to sequence; if two identities share a sequence, putIfAbsent keeps
        // whichever comes first in HashMap order.
        seqMapEntity.getGradeSeqMap().forEach((identity, seq) -> gradeBySeq.putIfAbsent(seq, identity));
        seqMapEntity.getRankSeqMap().forEach((identity, seq) -> rankBySeq.putIfAbsent(seq, identity));
        long stdId = stdObj.getLong("id");
        List<SalaryStdDataEntity> cells = new ArrayList<>();
        for (DynamicObject row : rowsOf(stdObj, DATA)) {
            String stdData = row.getString("stddata");
            JSONObject json = stdData == null || stdData.isEmpty() ? null : JSON.parseObject(stdData);
            // A row with empty stddata adds no cells.
            if (json == null) {
                continue;
            }
            long itemIdentity = row.getLong("salarystditemid_a");
            for (Map.Entry<String, Object> entry : json.entrySet()) {
                // Only values that are JSON objects become cells; any other value is skipped.
                if (!(entry.getValue() instanceof Map)) {
                    continue;
                }
                String key = entry.getKey();
                // The key must contain '&' with integers on both sides. For "3&2", index is 1, the
                // grade sequence is 3 and the rank sequence is 2. A sequence with no match leaves
                // that identity null in the cell.
                int index = key.indexOf('&');
                Long gradeIdentity = gradeBySeq.get(Integer.parseInt(key.substring(0, index)));
                Long rankIdentity = rankBySeq.get(Integer.parseInt(key.substring(index + 1)));
                Map<?, ?> values = (Map<?, ?>) entry.getValue();
                // Cells get id 0; a missing s, n, d or m value becomes null.
                SalaryStdDataEntity cell = new SalaryStdDataEntity(0L, itemIdentity, gradeIdentity, rankIdentity,
                        decimalOf(values.get("s")), decimalOf(values.get("n")), decimalOf(values.get("d")), decimalOf(values.get("m")));
                cell.setSalaryStandardId(stdId);
                cells.add(cell);
            }
        }
        return cells;
    }

    private static BigDecimal decimalOf(Object value) {
        // Built from the value's text, so 1200.50 keeps its scale; text that is not numeric makes
        // the BigDecimal constructor throw NumberFormatException.
        return value == null || value.toString().isEmpty() ? null : new BigDecimal(value.toString());
    }

    private static List<ContrastPropEntity> convertContrastProps(DynamicObject stdObj) {
        List<ContrastPropEntity> props = new ArrayList<>();
        for (DynamicObject row : rowsOf(stdObj, CONTRAST_PROP)) {
            DynamicObject config = row.getDynamicObject("propconfig");
            // Rows without a config are skipped, so the list can be shorter than the entry.
            if (config == null) {
                continue;
            }
            ContrastPropEntity prop = new ContrastPropEntity();
            prop.setPropConfigEntity(toConfigEntity(config));
            props.add(prop);
        }
        return props;
    }

    /** A property configuration row (hcdm_contrastpropconf) as an entity. */
    static ContrastPropConfigEntity toConfigEntity(DynamicObject config) {
        // Only id and objecttype are copied, the same two fields the config query selects.
        ContrastPropConfigEntity entity = new ContrastPropConfigEntity();
        entity.setId(config.getLong("id"));
        entity.setObjectTypeIId(config.getString("objecttype"));
        return entity;
    }

    /** Config id to the values the applied range asks of every contrast row. */
    private static Map<Long, List<Long>> convertAppliedRange(DynamicObject stdObj) {
        Map<Long, List<Long>> range = new LinkedHashMap<>();
        for (DynamicObject row : rowsOf(stdObj, APPLIED_RANGE)) {
            DynamicObject config = row.getDynamicObject("propconfig");
            String values = row.getString("propvalues");
            // Rows missing a config or values are ignored; a later row for the same config
            // replaces an earlier one.
            if (config != null && values != null && !values.isEmpty()) {
                // propvalues is a JSON array of longs, for example [101,102].
                range.put(config.getLong("id"), JSON.parseArray(values, Long.class));
            }
        }
        return range;
    }

    private static List<ContrastRowDataEntity> convertContrastRows(DynamicObject stdObj, Map<Long, List<Long>> appliedRange) {
        List<ContrastRowDataEntity> rows = new ArrayList<>();
        int position = 0;
        for (DynamicObject row : rowsOf(stdObj, CONTRAST_ROW)) {
            // Position counts every row from 1, including rows that have their own rowindex.
            position++;
            ContrastRowDataEntity rowEntity = new ContrastRowDataEntity();
            int rowIndex = row.getInt("rowindex");
            // An unset rowindex of 0 falls back to the row's place, so a third row with 0 gets 3.
            rowEntity.setRowIndex(rowIndex == 0 ? position : rowIndex);
            Map<Long, List<Long>> propValues = new LinkedHashMap<>();
            String sumData = row.getString("sumdata");
            JSONObject json = sumData == null || sumData.isEmpty() ? null : JSON.parseObject(sumData);
            if (json != null) {
                // Each key must be a numeric config id and each value a JSON array; any other
                // value fails the cast.
                json.forEach((k, v) -> propValues.put(Long.parseLong(k), ((JSONArray) v).toJavaList(Long.class)));
            }
            // putIfAbsent lets a row's own values win; the applied range fills only configs the
            // row lacks, and each row gets its own copy of the list.
            appliedRange.forEach((configId, values) -> propValues.putIfAbsent(configId, new ArrayList<>(values)));
            rowEntity.setStdPropValueMap(propValues);
            List<GradeRankValue> rangeCode = new ArrayList<>();
            String rangeText = row.getString("rangecode");
            if (rangeText != null && !rangeText.isEmpty()) {
                for (Object range : JSON.parseArray(rangeText)) {
                    JSONArray pair = (JSONArray) range;
                    // Each range is a two-element array [begin, end] of ints.
                    rangeCode.add(new GradeRankValue(pair.getIntValue(0), pair.getIntValue(1)));
                }
            }
            // With no rangecode text the row gets an empty list, never null.
            rowEntity.setRangeCode(rangeCode);
            rows.add(rowEntity);
        }
        return rows;
    }
}
