/*
 * Exercises how the adjustment-file domain service picks salary adjustment records by date, and
 * how it keeps its event rows, on records.json. The record queries cover the latest and the
 * effecting record per item, the last record before or on a date, records by current date and by
 * every start date, the latest start date per file, and lookups by related person. The event test
 * begins keys, saves rows and then ends them, in that order.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.service;

import static kd.swc.hcdm.business.helper.HisDynMatchVersionHelperTest.d;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.LastDecAdjSalaryParam;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalEventService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalaryService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.RelPersonService;

/**
 * F2 and F3 on stored record versions (records.json, file 10): item 7 has record 1 (2023-01-01 to
 * 2023-06-30, expired), 2 (2023-07-01 on, in force) and 3 (from 2099, waiting); item 8 only a
 * deleted record 5 and an unsubmitted record 6.
 */
class AdjFileDomainServiceTest {

    private AdjFileDomainService service;

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("adjfile/records.json");
        // as the host's DomainFactory does: the entity services go in through the setters
        service = new AdjFileDomainService();
        service.setDecideAdjSalaryService(new DecideAdjSalaryService());
        service.setEventService(new DecideAdjSalEventService());
        service.setRelPersonService(new RelPersonService());
    }

    /**
     * Collecting ids into a TreeSet makes the comparisons ignore row order and repeats.
     */
    private static Set<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Asks for file 10, item 7 at one date, and returns that file's map from item id to record.
     */
    private Map<Long, DynamicObject> last(String date) throws Exception {
        return service.getLastDecAdjSalary("id", List.of(new LastDecAdjSalaryParam(10L, 7L, d(date)))).get(10L);
    }

    @Test
    void latestAndEffectingRecordOfEachItem() {
        // File 99 has no records, so its map exists but is empty. Item 8 has no record that
        // qualifies and gets no key.
        Map<Long, Set<Long>> fileItems = Map.of(10L, Set.of(7L, 8L), 99L, Set.of(7L));
        // With true, waiting record 3 (from 2099) is chosen as latest. With false, record 2, the
        // one currently in force, is chosen.
        Map<Long, Map<Long, DynamicObject>> latest = service.getLatestDecAdjSalary(fileItems, true);
        assertEquals(3L, latest.get(10L).get(7L).getLong("id"));
        assertFalse(latest.get(10L).containsKey(8L));
        assertTrue(latest.get(99L).isEmpty());
        assertEquals(2L, service.getLatestDecAdjSalary(fileItems, false).get(10L).get(7L).getLong("id"));
    }

    @Test
    void lastRecordForADateStartsAfterBsedAndEndsOnBsled() throws Exception {
        // 2023-06-30 is record 1's last day, so record 1 holds. 2023-07-02 lies after record 2's
        // start, so record 2 holds.
        assertEquals(1L, last("2023-06-30").get(7L).getLong("id"));
        assertEquals(2L, last("2023-07-02").get(7L).getLong("id"));
        // on record 2's bsed itself: not record 2, but the newest one ended before the date
        assertEquals(1L, last("2023-07-01").get(7L).getLong("id"));
        // on the first bsed nothing holds and nothing ended before
        assertTrue(last("2023-01-01").isEmpty());
        // A null parameter list gives an empty map, not an exception.
        assertTrue(service.getLastDecAdjSalary("id", null).isEmpty());
    }

    @Test
    void currentDateRecordsAndAllDateVersions() throws Exception {
        // With no item given, the current records are 2 for item 7 and 6 for item 8. File 11 with
        // "1" gives the same ids.
        assertEquals(Set.of(2L, 6L), ids(service.getCurDateItemVersion(List.of(10L), null, null).get(10L)));
        assertEquals(Set.of(2L, 6L), ids(service.getCurDateItemVersion(List.of(11L), "1", null).get(11L)));
        // Passing item 7 as the last argument returns all of item 7's records (1, 2 and 3),
        // whatever their dates.
        assertEquals(Set.of(1L, 2L, 3L), ids(service.getCurDateItemVersion(List.of(10L), null, 7L).get(10L)));

        // One map per start date, newest first: 2099-01-01, 2023-07-01, 2023-01-01. Each map holds
        // the records found for that date, and record 6 of item 8 appears in every one.
        List<Map<Date, List<DynamicObject>>> all = service.getAllDateVersion(10L, false, null);
        assertEquals(List.of(d("2099-01-01"), d("2023-07-01"), d("2023-01-01")),
                all.stream().map(m -> m.keySet().iterator().next()).collect(Collectors.toList()));
        assertEquals(Set.of(2L, 3L, 6L), ids(all.get(0).get(d("2099-01-01"))));
        assertEquals(Set.of(2L, 6L), ids(all.get(1).get(d("2023-07-01"))));
        assertEquals(Set.of(1L, 6L), ids(all.get(2).get(d("2023-01-01"))));

        // File 10's latest start date is 2099-01-01, from waiting record 3.
        Map<Long, Date> maxBsed = service.getMaxBsedOfFile(List.of(10L, 99L));
        assertEquals(d("2099-01-01"), maxBsed.get(10L));
        // A file without records gets 1900-01-01 rather than a missing key.
        assertEquals(d("1900-01-01"), maxBsed.get(99L));
    }

    @Test
    void effectVersionsByRelatedPersonThroughSql() {
        // The key joins employee number E1, ids 1 and 2, the value 30 (mapped from 31 by the last
        // argument) and item 7 with underscores, giving E1_1_2_30_7.
        Map<String, List<DynamicObject>> result = service.getAllDecAdjSalaryEffectVersion(Set.of("E1"), Set.of(1L), Set.of(2L),
                Set.of(31L), Set.of(7L), Map.of(31L, 30L));
        assertEquals(Set.of("E1_1_2_30_7"), result.keySet());
        assertEquals(Set.of(1L, 2L), ids(result.get("E1_1_2_30_7")));
        assertEquals(1, service.queryRelPersonDyObjs("id,empnumber", List.of(60L)).length);
    }

    @Test
    void eventsBeginAndEnd() {
        // Each key is the prefix, '&' and a generated part, 40 characters in all. Two calls with
        // the same prefix still give different keys.
        String event1 = service.beginEvent("adj");
        String event2 = service.beginEvent("adj");
        assertTrue(event1.startsWith("adj&") && event1.length() == 40 && !event1.equals(event2));
        // The service generates the ids for the two new event rows, which are filled in by hand
        // with eventstatus "0".
        long[] ids = service.genEventPkId(2);
        DynamicObject row1 = service.generateEmptyDecideAdjEvent();
        row1.set("id", ids[0]);
        row1.set("event", event1);
        row1.set("eventstatus", "0");
        DynamicObject row2 = service.generateEmptyDecideAdjEvent();
        row2.set("id", ids[1]);
        row2.set("event", event2);
        row2.set("eventstatus", "0");
        service.saveDecAdjEvent(List.of(row1, row2));

        // endEvent sets eventstatus "1" only on the listed event. event2 stays at "0".
        service.endEvent(List.of(event1));
        assertEquals("1", service.queryByEvent(event1).getString("eventstatus"));
        assertEquals("0", service.queryByEvent(event2).getString("eventstatus"));
        // only the events that exist come back
        assertEquals(List.of(event2), service.endEventWithReturn(List.of(event2, "adj&missing")));
        // event2 was ended by endEventWithReturn as well, while the unknown key had no row to end.
        assertEquals("1", service.queryByEvent(event2).getString("eventstatus"));
    }
}
