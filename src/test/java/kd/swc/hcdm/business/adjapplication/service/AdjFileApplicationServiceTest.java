/*
 * Tests the adjustment-file application service end to end against a store loaded from fixture
 * JSON. It covers saving salary adjustment records as dated versions for bills, revisions and
 * initial batches, reading back records and file dates, matching file versions or the reason none
 * matches, and ending events so their sync runs. Each test starts from a reset store and the base
 * fixture; a few load an extra fixture on top. The static helpers build bill entities and records,
 * and turn stored rows into short strings for the assertions.
 */
package kd.swc.hcdm.business.adjapplication.service;

import static kd.swc.hcdm.business.helper.HisDynMatchVersionHelperTest.d;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.LastDecAdjSalaryParam;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * F1, F2, F3 through the application service as the program creates it (adjfileapp/app.json).
 * File 10 (E80) has versions 11 (2023-01-01 to 2024-06-30), 12 (disabled, to 2024-09-30) and 13
 * (2024-10-01 on), and records of item 7 (boid 1, amount 100) and item 8 (boid 3, amount 30) from
 * 2023-01-01; file 20 (E81, resigned) has version 21 from 2024-01-01 and no records; file 40 has
 * only disabled versions, file 50 only a not yet effective (D) one.
 */
class AdjFileApplicationServiceTest {

    /**
     * Recreated before every test, so no test sees service state left by another.
     */
    private AdjFileApplicationService service;

    @BeforeEach
    void load() throws Exception {
        // Resetting before loading ties every count a test asserts, such as the four record rows,
        // to the fixture alone.
        Store.reset();
        Host.load("adjfileapp/app.json");
        // Taken from DomainFactory only after the fixture is loaded, so the service is wired the
        // way the program creates it.
        service = DomainFactory.getInstance(AdjFileApplicationService.class);
    }

    /** One file's records as a bill hands them over, each with its related person. */
    static DecAdjSalaryEntity entity(long file, AdjAttributionType type, DynamicObject... records) {
        // Each record gets its own new related person whose empnumber is "E" plus the file id, so
        // file 10 gives "E10". Error messages instead show the file's own number E80.
        List<SalaryAdjRecordRelPersonDynEntity> pairs = new ArrayList<>();
        for (DynamicObject record : records) {
            SalaryAdjRecordRelPersonDynEntity pair = new SalaryAdjRecordRelPersonDynEntity();
            pair.setSalaryAdjRecord(record);
            DynamicObject person = new SWCDataServiceHelper("hcdm_decadjrelperson").generateEmptyDynamicObject();
            person.set("empnumber", "E" + file);
            pair.setRelpersonDyn(person);
            pairs.add(pair);
        }
        DecAdjSalaryEntity entity = new DecAdjSalaryEntity();
        entity.setSalaryadjfileId(file);
        // The fixed business id 900 is checked on the saved version row in the first test.
        entity.setBussinessId(900L);
        entity.setBillType(type);
        entity.setSalaryAdjRecordRelPersonDynEntities(pairs);
        return entity;
    }

    /**
     * Each record starts with status "A", enable "1" and datasource "3". The file and item are set
     * as plain ids, and both dates are parsed by d.
     */
    static DynamicObject record(long file, long item, String bsed, String bsled, int amount) throws Exception {
        DynamicObject record = new SWCDataServiceHelper("hcdm_salaryadjrecord").generateEmptyDynamicObject();
        record.set("salaryadjfile", file);
        record.set("standarditem", item);
        record.set("bsed", d(bsed));
        record.set("bsled", d(bsled));
        record.set("amount", new BigDecimal(amount));
        record.set("status", "A");
        record.set("enable", "1");
        record.set("datasource", "3");
        return record;
    }

    /** The live version rows of a record boid, by bsed: "bsed~bsled enable amount file-version". */
    static List<String> versions(long boid) {
        // Only rows with iscurrentversion "0" are version rows, and rows with datastatus "-1" are
        // dropped. Rows are sorted by bsed with no limit. %tF prints yyyy-MM-dd, so one row reads
        // as "2023-01-01~2024-10-31 1 100 11". The amount is cut to an int.
        return Store.query("hcdm_salaryadjrecord", new QFilter[]{new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", "0")}, "bsed", -1)
                .stream().filter(row -> !"-1".equals(row.getString("datastatus")))
                .map(row -> String.format("%tF~%tF %s %d %d", row.getDate("bsed"), row.getDate("bsled"), row.getString("enable"),
                        row.getBigDecimal("amount").intValue(), row.getLong("salaryadjfilevid.id")))
                .collect(Collectors.toList());
    }

    static List<DynamicObject> all(String entity) {
        // An empty filter array returns every row of the entity, in no set order.
        return Store.query(entity, new QFilter[0], null, -1);
    }

    static long boidOf(long file, long item) {
        // Looks up the current-version row (iscurrentversion "1") of the item in the file. get(0)
        // throws when there is none, so call it only for items a test has saved.
        return Store.query("hcdm_salaryadjrecord", new QFilter[]{new QFilter("salaryadjfile", "=", file), new QFilter("standarditem", "=", item),
                new QFilter("iscurrentversion", "=", "1")}, null, -1).get(0).getLong("boid");
    }

    static AdjFileMatchParam param(String union, long file, String bsed, String bsled) throws Exception {
        AdjFileMatchParam param = new AdjFileMatchParam();
        param.setUnionId(union);
        param.setAdjFileBoId(file);
        // A null bsed stays null so the "noDate" match case can be built, while bsled is always
        // parsed.
        param.setBsed(bsed == null ? null : d(bsed));
        param.setBsled(d(bsled));
        return param;
    }

    @Test
    void billSavesDecisionsAsDatedVersions() throws Exception {
        // The returned event id is used both for the save and to find the event row afterwards.
        String event = service.beginEvent("bill");
        Map<String, String> errors = service.saveTimeVersionForBill(List.of(
                entity(10, AdjAttributionType.DECATTRTYPE, record(10, 7, "2024-11-01", "2999-12-31", 150)),
                entity(20, AdjAttributionType.DECATTRTYPE, record(20, 7, "2024-02-01", "2024-06-30", 500))),
                new DecAdjSalaryEvent(event));
        assertTrue(errors.isEmpty());
        // the decided item goes on under its boid from 2024-11-01, in file version 13
        assertEquals(List.of("2023-01-01~2024-10-31 1 100 11", "2024-11-01~2999-12-31 1 150 13"), versions(1));
        // the item the decision leaves out is disabled from the decision's first day
        assertEquals(List.of("2023-01-01~2024-10-31 1 30 11", "2024-11-01~2999-12-31 0 30 11"), versions(3));
        // a file without records gets a new item with a disabled tail after its end
        assertEquals(List.of("2024-02-01~2024-06-30 1 500 21", "2024-07-01~2999-12-31 0 500 21"), versions(boidOf(20, 7)));
        // Picks the new version row of boid 1 by its start date 2024-11-01.
        DynamicObject saved = Store.query("hcdm_salaryadjrecord", new QFilter[]{new QFilter("boid", "=", 1L), new QFilter("bsed", "=", d("2024-11-01"))}, null, 1).get(0);
        assertEquals(900L, saved.getLong("bussinessid"));
        // The record was built with status "A", and saving stores it as "C".
        assertEquals("C", saved.getString("status"));
        assertEquals("1", saved.getString("fixeditem"));
        DynamicObject person = Store.query("hcdm_decadjrelperson", new QFilter[]{new QFilter("id", "=", saved.getLong("relpersonid"))}, null, 1).get(0);
        assertEquals("E10", person.getString("empnumber"));
        DynamicObject eventRow = Store.query("hcdm_salaryadjevent", new QFilter[]{new QFilter("event", "=", event)}, null, 1).get(0);
        // The event is still open ("0") after the save, and a bill event has type "3". The init
        // batch event has type "1".
        assertEquals("0", eventRow.getString("eventstatus"));
        assertEquals("3", eventRow.getString("eventtype"));
        // every version written under the event is waiting to be synced
        assertEquals(4, all("hcdm_adjsalsyndetail").size());
    }

    @Test
    void billRefusesRecordsOutsideTheFileVersionsUnlessImported() throws Exception {
        // Both records fail. Item 7 starts on 2024-08-01, inside disabled version 12
        // (2024-07-01~2024-09-30), and item 8 starts on 2022-05-01, before the file's earliest
        // date 2023-01-01. Errors are keyed as file&item&bsed&bsled.
        Map<String, String> errors = service.saveTimeVersionForBill(List.of(entity(10, AdjAttributionType.DECATTRTYPE,
                record(10, 7, "2024-08-01", "2999-12-31", 150), record(10, 8, "2022-05-01", "2999-12-31", 40))),
                new DecAdjSalaryEvent("e1"));
        assertEquals(Map.of("10&7&2024-08-01&2999-12-31", "工号E80：定调薪档案在2024-07-01~2024-09-30处于禁用状态，请调整生效日期。",
                "10&8&2022-05-01&2999-12-31", "工号E80：生效日期早于定调薪档案的最早生效日期，请调整生效日期。"), errors);
        // A failed bill writes nothing. The fixture's four record rows remain and no event row
        // appears.
        assertEquals(4, all("hcdm_salaryadjrecord").size());
        assertTrue(all("hcdm_salaryadjevent").isEmpty());

        DecAdjSalaryEntity imported = entity(20, AdjAttributionType.DECATTRTYPE, record(20, 8, "2023-06-01", "2999-12-31", 40));
        // With datasource "2" the bill passes even though 2023-06-01 is before file 20's only
        // version, which starts on 2024-01-01. The version row then carries file version 0, not
        // 21.
        imported.setDatasource("2");
        assertTrue(service.saveTimeVersionForBill(List.of(imported), new DecAdjSalaryEvent("e2")).isEmpty());
        assertEquals(List.of("2023-06-01~2999-12-31 1 40 0"), versions(boidOf(20, 8)));
    }

    @Test
    void adjustmentsKeepTheItemBoidAndLeaveOtherItems() throws Exception {
        // An adjustment only changes the items it names. Item 8 of file 10 keeps its single row,
        // whereas a decision disabled it. Item 7 goes on under boid 1, with its old row cut to
        // 2024-11-30.
        service.saveTimeVersionForBill(List.of(entity(10, AdjAttributionType.ADJATTRTYPE, record(10, 7, "2024-12-01", "2999-12-31", 180)),
                entity(20, AdjAttributionType.ADJATTRTYPE, record(20, 8, "2024-03-01", "2024-04-30", 60))), new DecAdjSalaryEvent("e1"));
        assertEquals(List.of("2023-01-01~2024-11-30 1 100 11", "2024-12-01~2999-12-31 1 180 13"), versions(1));
        assertEquals(List.of("2023-01-01~2999-12-31 1 30 11"), versions(3));
        // A bounded adjustment ending on 2024-04-30 still gets a disabled tail from 2024-05-01,
        // carrying its amount 60.
        assertEquals(List.of("2024-03-01~2024-04-30 1 60 21", "2024-05-01~2999-12-31 0 60 21"), versions(boidOf(20, 8)));
    }

    @Test
    void revisionFillsTheGapBeforeAnItemWithOnlyDisabledRecords() throws Exception {
        // file 20, item 8: boid 5 disabled from 2024-09-01
        Host.load("adjfileapp/revision.json");
        // The revision covers 2024-01-01~2024-03-31. The gap up to the existing disabled row on
        // 2024-09-01 is filled with a disabled row that takes the existing amount 40.
        service.saveTimeVersionForRevisionAddNew(List.of(entity(20, AdjAttributionType.ADJATTRTYPE, record(20, 8, "2024-01-01", "2024-03-31", 60))),
                new DecAdjSalaryEvent(service.beginEvent("rev")));
        assertEquals(List.of("2024-01-01~2024-03-31 1 60 21", "2024-04-01~2024-08-31 0 40 21", "2024-09-01~2999-12-31 0 40 21"), versions(5));
    }

    @Test
    void initMovesABatchIntoVersionsAndDropsItsRows() throws Exception {
        // batch 500: file 20 item 7 from 2024-05-01 (101) and 2024-01-01 to 2024-03-31 (102), a record
        // without file (103, related person E99); 104 belongs to batch 501
        Host.load("adjfileapp/init.json");
        // The batch id comes back as the string "500", which is also the name of the event row
        // checked below.
        assertEquals("500", service.saveTimeVersionForInit(500L));
        // Rows 102 and 101 become versions in bsed order. The gap from 2024-04-01 to 2024-04-30
        // turns into a disabled row with the earlier amount 10. Without a matched file version,
        // each row carries 0.
        assertEquals(List.of("2024-01-01~2024-03-31 1 10 0", "2024-04-01~2024-04-30 0 10 0", "2024-05-01~2999-12-31 1 20 0"), versions(boidOf(20, 7)));
        // Record 103 has no file, so it is found through related person 60. Its end date
        // 2024-12-31 gets a disabled tail from 2025-01-01.
        List<DynamicObject> noFile = Store.query("hcdm_salaryadjrecord", new QFilter[]{new QFilter("relpersonid", "=", 60L),
                new QFilter("iscurrentversion", "=", "1")}, null, -1);
        assertEquals(List.of("2024-02-01~2024-12-31 1 30 0", "2025-01-01~2999-12-31 0 30 0"), versions(noFile.get(0).getLong("boid")));
        Set<Long> left = all("hcdm_salaryadjrecord").stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        // Batch rows 101 to 103 are dropped after the move, and row 104 of batch 501 is kept.
        assertTrue(left.contains(104L) && !left.contains(101L) && !left.contains(102L) && !left.contains(103L));
        DynamicObject eventRow = Store.query("hcdm_salaryadjevent", new QFilter[]{new QFilter("event", "=", "500")}, null, 1).get(0);
        assertEquals("1", eventRow.getString("eventtype"));
    }

    @Test
    void readPathsAndFileDates() throws Exception {
        Map<Long, Set<Long>> items = Map.of(10L, Set.of(7L, 8L), 20L, Set.of(7L));
        // File 20 has no records and yields an empty inner map rather than a missing one, while
        // file 10 item 7 resolves to row 2.
        Map<Long, Map<Long, DynamicObject>> latest = service.getLatestDecAdjSalary("id,amount", items);
        assertTrue(latest.get(20L).isEmpty());
        assertEquals(2L, latest.get(10L).get(7L).getLong("id"));
        // For file 10 item 8 as of 2024-01-01, the last record is row 4.
        assertEquals(4L, service.getLastDecAdjSalary("id", List.of(new LastDecAdjSalaryParam(10L, 8L, d("2024-01-01")))).get(10L).get(8L).getLong("id"));
        // With both dates null, file 10 yields one current row per item: 2 for item 7 and 4 for
        // item 8.
        assertEquals(Set.of(2L, 4L), service.getCurDateItemVersion(List.of(10L), null, null).get(10L).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toSet()));
        assertEquals(d("2023-01-01"), service.getAllDateVersion(10L, false, null).get(0).keySet().iterator().next());
        // File 20 item 7 has no record and falls back to 1900-01-01. File 10's items both start on
        // 2023-01-01.
        assertEquals(Map.of(10L, Map.of(7L, d("2023-01-01"), 8L, d("2023-01-01")), 20L, Map.of(7L, d("1900-01-01"))), service.getMaxBsedOfRecordForAdjType(items));
        // the file's last disabled version (12) ends on 2024-09-30: a decision may start the day after
        assertEquals(d("2024-10-01"), service.getMaxBsedOfFileForDecBill(List.of(10L)).get(10L).getMaxDate());
        // Files 10 (version 12) and 40 have a disabled version overlapping August 2024. Files 20
        // and 50 do not.
        assertEquals(List.of(10L, 40L), service.queryExistBoOfVersionDisabledInBsed(d("2024-08-01"), d("2024-08-31")));
        // Of the two files, only 20 (E81) is resigned.
        assertEquals(List.of(20L), service.getResignedFile(List.of(10L, 20L)));
    }

    @Test
    void matchingGivesAVersionOrTheReason() throws Exception {
        // Flagged as before the file's earliest bsed, this range still maps to the first version
        // 11 instead of failing.
        AdjFileMatchParam early = param("early", 10, "2022-01-01", "2022-12-31");
        early.setBeforeAdjFileMinBsed(true);
        // The selector includes stdscm, which lets the results carry a standard scheme version.
        // The cases cover a hit, disabled ranges, too early, a missing file, an all-disabled file,
        // a not yet effective file and a missing date.
        Map<String, AdjfileMatchResult> result = service.batchMatchEffectiveAdjfileVersion(List.of(
                param("in13", 10, "2024-10-15", "2999-12-31"), param("inDisabled", 10, "2024-08-01", "2999-12-31"),
                param("across", 10, "2024-05-01", "2024-12-31"), param("before", 10, "2022-01-01", "2022-12-31"), early,
                param("noFile", 99, "2024-01-01", "2999-12-31"), param("allDisabled", 40, "2024-05-01", "2999-12-31"),
                param("notYet", 50, "2099-02-01", "2999-12-31"), param("noDate", 10, null, "2999-12-31")),
                "id,number,boid,bsed,bsled,enable,stdscm", true);
        // 2024-10-15 falls in version 13, which runs from 2024-10-01 on.
        assertEquals(13L, result.get("in13").getAdjfileVersion().getLong("id"));
        assertEquals(32L, result.get("in13").getStdScmVersion().getLong("id"));
        assertEquals(11L, result.get("early").getAdjfileVersion().getLong("id"));
        assertEquals(31L, result.get("early").getStdScmVersion().getLong("id"));
        // "inDisabled" starts inside version 12, and "across" runs from version 11 to 13 over it.
        // Both name 12 as the blocking version.
        for (String union : List.of("inDisabled", "across")) {
            assertNull(result.get(union).getAdjfileVersion());
            assertEquals(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE, result.get(union).getAdjfileNotFoundErrorEnum());
            assertEquals(List.of(12L), result.get(union).getUnableAdjfileVersions().stream().map(v -> v.getLong("id")).collect(Collectors.toList()));
        }
        // msgNoPrefix gives the message without the "工号E80：" prefix. The range is taken from
        // version 12's dates.
        assertEquals("定调薪档案在2024-07-01~2024-09-30处于禁用状态，请调整生效日期。", AdjFileApplicationService.msgNoPrefix(result.get("across")));
        assertEquals(AdjfileNotFoundErrorEnum.BSED_BEFORE_FILE, result.get("before").getAdjfileNotFoundErrorEnum());
        // File 99 is not in the fixture.
        assertEquals("未找到定调薪档案。", AdjFileApplicationService.msgNoPrefix(result.get("noFile")));
        // adjacent disabled versions are named as one range
        assertEquals("工号E80：定调薪档案在2024-01-01~2999-12-31处于禁用状态，请调整生效日期。", result.get("allDisabled").getAdjFileNotFoundMsg());
        // File 50's only version is "D" (not yet effective), which counts as no file unless
        // matchUnEffect is set, as below.
        assertEquals(AdjfileNotFoundErrorEnum.NOT_EXISIT_FILE, result.get("notYet").getAdjfileNotFoundErrorEnum());
        // A param with a null bsed produces no entry at all, not an error entry.
        assertTrue(!result.containsKey("noDate"));

        AdjFileMatchParam unEffect = param("notYet", 50, "2099-02-01", "2999-12-31");
        unEffect.setMatchUnEffect(true);
        // With matchUnEffect set, the same date matches version 51.
        assertEquals(51L, service.batchMatchEffectiveAdjfileVersion(List.of(unEffect)).get("notYet").getAdjfileVersion().getLong("id"));
        // Two params with the same union id in one call raise KDBizException.
        assertThrows(KDBizException.class, () -> service.batchMatchEffectiveAdjfileVersion(List.of(unEffect, unEffect)));
    }

    @Test
    void endingTheEventPushesItsSync() throws Exception {
        String event = service.beginEvent("bill");
        service.saveTimeVersionForBill(List.of(entity(20, AdjAttributionType.DECATTRTYPE, record(20, 7, "2024-02-01", "2999-12-31", 500))),
                new DecAdjSalaryEvent(event));
        // Sync detail rows stay at status "9" until their event ends.
        assertEquals("9", all("hcdm_adjsalsyndetail").get(0).getString("status"));
        // Of the two ids, only the event begun here is returned.
        assertEquals(List.of(event), new ArrayList<>(service.getAdjFileDomainService().endEventWithReturn(List.of(event, "adj&missing"))));
        service.endEvent(List.of(event));
        // The sync after endEvent runs on the thread pool. awaitIdle waits up to 20000 ms so the
        // assertions below see its results.
        ThreadPools.awaitIdle(20000);
        // Ending the event sets eventstatus from "0" to "1".
        assertEquals("1", Store.query("hcdm_salaryadjevent", new QFilter[]{new QFilter("event", "=", event)}, null, 1).get(0).getString("eventstatus"));
        // the payroll side took the version of E81 (who has a salary file)
        assertEquals("3", all("hcdm_adjsalsyndetail").get(0).getString("status"));
    }
}
