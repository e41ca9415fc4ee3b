/*
 * Runs DecAdjApprBillSynService on bill 100 from the t9 fixture. Once the async pool is idle, the
 * tests check the stored person sync statuses, the current adjustment records, the sync log and
 * the adjustment event. Each test reloads the fixture and the bill first, so statuses changed by
 * one test do not carry into the next.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.bos.threads.ThreadPools;

/** A1: a bill's persons synced into salary adjustment records on the async pool. */
class DecAdjApprBillSynServiceTest {

    private DynamicObject[] bill;

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("tasks/t9.json");
        bill = new DynamicObject[]{Store.load("hcdm_adjapprbill", List.of(100L)).get(0)};
    }

    /**
     * Sorted "id:status" strings make the comparison independent of store order.
     */
    private static List<String> synStatuses() {
        return Store.loadAll("hcdm_adjapprperson").stream()
                .map(p -> p.getLong("id") + ":" + p.getString("synstatus")).sorted().collect(Collectors.toList());
    }

    private static List<Long> recordFiles() {
        // the business object rows; each has its first version beside it
        return Store.loadAll("hcdm_salaryadjrecord").stream().filter(r -> r.getBoolean("iscurrentversion"))
                .map(r -> r.getLong("salaryadjfile.id")).sorted()
                .collect(Collectors.toList());
    }

    @Test
    void syncsTheBillsConfirmedPendingPersonsOnThePool() {
        // With no selection, person 200 is synced to status 1 and 201 stays at 0, giving one
        // record, for file 10.
        new DecAdjApprBillSynService().asynDecAdjApprBillPersonDatas(bill, "1");
        // The call returns before the work is done, so the assertions wait for the pool to go idle
        // and fail if that wait times out.
        assertTrue(ThreadPools.awaitIdle(20000));
        assertEquals(List.of(10L), recordFiles());
        assertEquals(List.of("200:1", "201:0"), synStatuses());
        assertEquals("1", Store.loadAll("hcdm_syncadjfilelog").get(0).getString("issuccess"));
        assertEquals("1", Store.loadAll("hcdm_salaryadjevent").get(0).getString("eventstatus"));
    }

    @Test
    void selectedPersonsSyncWhateverTheirConfirmation() {
        // a salary decision reason: the log names the decision bill type
        Store.sql("UPDATE t_hsbs_salaryadjustrsn SET fattributiontype = '1'");
        Store.sql("UPDATE t_hcdm_adjapprper SET fsynstatus = '1' WHERE fid = 200");
        // Only 201 and 999 are selected. 201 is synced and yields the file-20 record, while 200,
        // already at status 1, produces no record.
        new DecAdjApprBillSynService().asynDecAdjApprBillPersonDatas(bill, "1", List.of(201L, 999L));
        assertTrue(ThreadPools.awaitIdle(20000));
        assertEquals(List.of(20L), recordFiles());
        assertEquals(List.of("200:1", "201:1"), synStatuses());
        DynamicObject log = Store.loadAll("hcdm_syncadjfilelog").get(0);
        assertEquals(List.of(20L, "1"), List.of(log.getLong("adjfile.id"), log.getString("applybilltype")));
    }
}
