/*
 * Runs four scheduled tasks through Host.runTask on their JSON fixtures and checks what they leave
 * in Store and which job or schedule entries Host.disabled reports. Store.sql edits made between
 * loading the fixture and running the task set up the failure and empty cases. Store is reset
 * before each test and the thread pools are drained after it, so work a task hands to the pools
 * finishes within its own test.
 */
package kd.swc.hcdm.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.bos.threads.ThreadPools;

/** T2, T4, T6 and T9, each run through Host as the scheduler runs it (task id 3 of its data file). */
class ApprovalPersonTasksTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    @AfterEach
    void awaitPools() {
        // Waits, with a limit of 20000, for the pools to go idle, so no task work outlives its
        // test.
        ThreadPools.awaitIdle(20000);
    }

    /**
     * Takes the first row of the load by id; an id missing from the store fails the test with an
     * index error.
     */
    private static DynamicObject one(String entity, long id) {
        return Store.load(entity, List.of(id)).get(0);
    }

    /**
     * Finds the person migrated for one bill and one file; orElseThrow fails the test when T2 made
     * no such person.
     */
    private static DynamicObject personOf(long billId, long fileId) {
        return Store.loadAll("hcdm_adjapprperson").stream()
                .filter(p -> p.getLong("adjapprbill.id") == billId && p.getLong("adjfile.id") == fileId)
                .findFirst().orElseThrow();
    }

    /**
     * Sorted id:synstatus strings make the check independent of load order; they sort as text,
     * which for these three-digit ids matches numeric order.
     */
    private static List<String> synStatuses() {
        return Store.loadAll("hcdm_adjapprperson").stream()
                .map(p -> p.getLong("id") + ":" + p.getString("synstatus")).sorted().collect(Collectors.toList());
    }

    @Test
    void t2MovesOldEntriesIntoOnePersonPerBillAndFile() throws Exception {
        Host.load("tasks/t2.json");
        Host.runTask("3");
        // Three persons: bill 100 with files 10 and 20, and bill 101 with file 10, one per bill
        // and file pair.
        assertEquals(3, Store.loadAll("hcdm_adjapprperson").size());
        DynamicObject person = personOf(100, 10);
        assertEquals(List.of("E40", "Ann", "80", "1", "1"), List.of(person.getString("number"), person.getString("name"),
                String.valueOf(person.getLong("agreedlocation.id")), person.getString("confirmstatus"), person.getString("synstatus")));
        assertEquals("2020-05-01", String.format("%tF", person.getDate("entrydate")));
        DynamicObjectCollection entries = person.getDynamicObjectCollection("entryentity");
        // old entry ids are kept; percentages become fractions; finalamount against the interval
        assertEquals(List.of(1001L, 1002L), List.of(entries.get(0).getLong("id"), entries.get(1).getLong("id")));
        // compareTo rather than equals, because BigDecimal.equals also compares scale and 0.850
        // would not equal 0.85.
        assertEquals(0, new BigDecimal("0.85").compareTo(entries.get(0).getBigDecimal("presalarypercent")));
        assertEquals(0, new BigDecimal("4500").compareTo(entries.get(0).getBigDecimal("amount")));
        assertEquals("2024-03-01", String.format("%tF", entries.get(0).getDate("salbsed")));
        assertEquals("r1", entries.get(0).getString("reason"));
        assertEquals(List.of("1", "2"), List.of(entries.get(0).getString("overstandardtype"), entries.get(1).getString("overstandardtype")));
        DynamicObject other = personOf(100, 20);
        assertEquals("0", other.getDynamicObjectCollection("entryentity").get(0).getString("overstandardtype"));
        // an approved bill whose confirmation of the file is still open, and a bill not approved: unconfirmed, unsynced
        assertEquals(List.of("0", "0"), List.of(other.getString("confirmstatus"), other.getString("synstatus")));
        assertEquals("0", personOf(101, 10).getString("confirmstatus"));
        // The migration also writes the bill's country, which the rollback test shows staying 0
        // when the batch fails.
        assertEquals(1000001L, one("hcdm_adjapprbill", 100).getLong("country.id"));
        // T2 disables only its job, not a schedule, unlike T4 and T6.
        assertEquals(List.of("job job-T2"), Host.disabled());
    }

    @Test
    void t2RollsBackAFailedBatchAndStillDisablesTheJob() throws Exception {
        Host.load("tasks/t2.json");
        // Pointing entry 1011 at file 99 makes the batch fail: no person is kept, the bill's
        // country stays 0, and the job is disabled all the same.
        Store.sql("UPDATE t_hcdm_adjapprent SET fadjfileid = 99 WHERE fentryid = 1011");
        Host.runTask("3");
        assertTrue(Store.loadAll("hcdm_adjapprperson").isEmpty());
        assertEquals(0L, one("hcdm_adjapprbill", 100).getLong("country.id"));
        assertEquals(List.of("job job-T2"), Host.disabled());
    }

    @Test
    void t4FillsOnlyEmptyBaseLocationsFromCurrentPermanentWorkPlace() throws Exception {
        Host.load("tasks/t4.json");
        Host.runTask("3");
        // employee 40 has a current place; 42's person keeps its own; 41 has only an old version; 53 has no employee
        assertEquals(List.of(80L, 82L, 0L, 0L), Store.loadAll("hcdm_adjapprperson").stream()
                .map(p -> p.getLong("baselocation.id")).collect(Collectors.toList()));
        // Records are checked in load order too; the second one ends with 81 while the second
        // person kept its own 82.
        assertEquals(List.of(80L, 81L, 0L, 0L), Store.loadAll("hcdm_salaryadjrecord").stream()
                .map(r -> r.getLong("baselocation.id")).collect(Collectors.toList()));
        // T4 and T6 disable both their job and their schedule.
        assertEquals(List.of("job job-T4", "schedule schedule-T4"), Host.disabled());
    }

    @Test
    void t6FillsBlankPersonNumbersFromCurrentPersons() throws Exception {
        Host.load("tasks/t6.json");
        // Files are read in load order; a number that is not filled stays a single space rather
        // than empty or null.
        Host.runTask("3");
        // filled; already set; person without number; person not current; no person
        assertEquals(List.of("P007", "KEEP", " ", " ", " "), Store.loadAll("hcdm_adjfileinfo").stream()
                .map(f -> f.getString("personnumber")).collect(Collectors.toList()));
        assertEquals(List.of("job job-T6", "schedule schedule-T6"), Host.disabled());
    }

    @Test
    void t9SyncsConfirmedPendingPersonsIntoRecordsAndEndsTheEvent() throws Exception {
        Host.load("tasks/t9.json");
        Host.runTask("3");
        // Only current-version records are compared; the one left is person 200's, since 201 is
        // unconfirmed.
        List<DynamicObject> records = Store.loadAll("hcdm_salaryadjrecord").stream()
                .filter(r -> r.getBoolean("iscurrentversion")).collect(Collectors.toList());
        assertEquals(1, records.size());
        DynamicObject record = records.get(0);
        // File 10, file version 11, standard item 7, reason 5 and business id 100 are carried into
        // the record.
        assertEquals(List.of(10L, 11L, 7L, 5L, 100L), List.of(record.getLong("salaryadjfile.id"),
                record.getLong("salaryadjfilevid.id"), record.getLong("standarditem.id"),
                record.getLong("salaryadjrsn.id"), record.getLong("bussinessid")));
        assertEquals(0, new BigDecimal("5000").compareTo(record.getBigDecimal("amount")));
        assertEquals("3", record.getString("datasource"));
        // The record's relpersonid points at a relation person holding person 70, org 1 and
        // country 2.
        DynamicObject relPerson = one("hcdm_decadjrelperson", record.getLong("relpersonid"));
        assertEquals(List.of(70L, 1L, 2L), List.of(relPerson.getLong("person.id"), relPerson.getLong("org.id"),
                relPerson.getLong("country.id")));
        // the unconfirmed person stays pending
        assertEquals(List.of("200:1", "201:0"), synStatuses());
        // One sync log for bill B100, marked successful.
        DynamicObject log = Store.loadAll("hcdm_syncadjfilelog").get(0);
        assertEquals(List.of("B100", "1", "2", "1"), List.of(log.getString("applbillnum"), log.getString("operation"),
                log.getString("applybilltype"), log.getString("issuccess")));
        // The event ends with status 1, and T9, unlike the upgrade tasks, leaves its job enabled.
        assertEquals("1", Store.loadAll("hcdm_salaryadjevent").get(0).getString("eventstatus"));
        assertTrue(Host.disabled().isEmpty());
    }

    @Test
    void t9MarksTheWholeBatchFailedWhenAVersionCannotBeMatched() throws Exception {
        Host.load("tasks/t9.json");
        // person 201 confirmed, effective before its file's first version
        Store.sql("UPDATE t_hcdm_adjapprper SET fconfirmstatus = '1' WHERE fid = 201");
        Store.sql("UPDATE t_hcdm_adjapprperent SET fsalbsed = DATE '2020-01-01' WHERE fentryid = 2011");
        // With person 201 confirmed but dated before its file's first version, the run fails as a
        // whole: no record and no relation person, both persons at synstatus 2, and a failure log
        // per person whose message names KDBizException.
        Host.runTask("3");
        assertTrue(Store.loadAll("hcdm_salaryadjrecord").isEmpty());
        assertTrue(Store.loadAll("hcdm_decadjrelperson").isEmpty());
        assertEquals(List.of("200:2", "201:2"), synStatuses());
        List<DynamicObject> logs = Store.loadAll("hcdm_syncadjfilelog");
        assertEquals(2, logs.size());
        assertTrue(logs.stream().allMatch(l -> "0".equals(l.getString("issuccess"))
                && l.getString("errormsg").contains("KDBizException")));
        // the event is left open for a later run
        assertTrue(Store.loadAll("hcdm_salaryadjevent").isEmpty());
    }

    @Test
    void t9SkipsBillsWithoutConfirmationPersons() throws Exception {
        Host.load("tasks/t9.json");
        // With every confirmation person deleted, both persons stay at synstatus 0 and no log is
        // written.
        Store.sql("DELETE FROM t_hcdm_adjconfirmperson");
        Host.runTask("3");
        assertEquals(List.of("200:0", "201:0"), synStatuses());
        assertTrue(Store.loadAll("hcdm_syncadjfilelog").isEmpty());
    }
}
