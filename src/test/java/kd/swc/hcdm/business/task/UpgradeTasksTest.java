/*
 * Runs the one-off upgrade tasks T1, T3, T5, T7 and T8 through Host on their fixtures and checks
 * the fields each fills and which of its job and schedule it disables: T5 only its schedule, T7
 * only its job, the others both, and T3 neither when it finds nothing blank.
 */
package kd.swc.hcdm.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Host;
import kd.bos.stub.Store;

/** The one-off upgrade tasks, each run through Host as the scheduler runs it (task id 3 of its data file). */
class UpgradeTasksTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    /**
     * First row loaded by id; a missing id fails the test.
     */
    private static DynamicObject one(String entity, long id) {
        return Store.load(entity, List.of(id)).get(0);
    }

    @Test
    void t1FillsMissingConfirmTemplateFromScheme() throws Exception {
        Host.load("tasks/t1.json");
        Host.runTask("3");
        // Bills 1 and 2 get templates 100 and 101 from their schemes; bill 3 is left at 0.
        assertEquals(100L, one("hcdm_adjapprbill", 1).getLong("adjconfirmtpl.id"));
        assertEquals(101L, one("hcdm_adjapprbill", 2).getLong("adjconfirmtpl.id"));
        assertEquals(0L, one("hcdm_adjapprbill", 3).getLong("adjconfirmtpl.id"));
        assertEquals(List.of("job job-T1", "schedule schedule-T1"), Host.disabled());
    }

    @Test
    void t3FillsBlankApprovalTypeFromIsApprWf() throws Exception {
        Host.load("tasks/t3.json");
        Host.runTask("3");
        // Scheme 10 becomes 1; scheme 11, whose isapprwf is true and stays so, becomes 2; and
        // scheme 12 becomes 2.
        assertEquals("1", one("hcdm_adjapprovescm", 10).getString("apprtype"));
        DynamicObject formScheme = one("hcdm_adjapprovescm", 11);
        assertEquals("2", formScheme.getString("apprtype"));
        assertTrue(formScheme.getBoolean("isapprwf"));
        assertEquals("2", one("hcdm_adjapprovescm", 12).getString("apprtype"));
        assertEquals(List.of("job job-T3", "schedule schedule-T3"), Host.disabled());
    }

    @Test
    void t3LeavesJobEnabledWhenNothingIsBlank() throws Exception {
        Host.load("tasks/t3.json");
        // Setting every approval type first leaves T3 nothing to fill, and then it disables
        // neither its job nor its schedule.
        Store.sql("UPDATE t_hcdm_adjapprovescm SET fapprtype = '1'");
        Host.runTask("3");
        assertTrue(Host.disabled().isEmpty());
    }

    @Test
    void t5RepointsUnprocessedFilesToTheirRelation() throws Exception {
        Host.load("tasks/t5.json");
        Host.runTask("3");
        DynamicObject file = one("hcdm_adjfileinfo", 20);
        // The unprocessed file 20 takes assoadminorg 50, adminorg 51 and position 61 from its
        // relation; file 21 keeps assoadminorg 0, adminorg 50 and position 60.
        assertEquals(List.of(50L, 51L, 61L), List.of(file.getLong("assoadminorg.id"), file.getLong("adminorg.id"),
                file.getLong("position.id")));
        // no relation, or already processed: untouched
        assertEquals(List.of(0L, 50L, 60L), List.of(one("hcdm_adjfileinfo", 21).getLong("assoadminorg.id"),
                one("hcdm_adjfileinfo", 21).getLong("adminorg.id"), one("hcdm_adjfileinfo", 21).getLong("position.id")));
        // File 22 keeps adminorg 52.
        assertEquals(52L, one("hcdm_adjfileinfo", 22).getLong("adminorg.id"));
        assertEquals(List.of("schedule schedule-T5"), Host.disabled());
    }

    @Test
    void t7CopiesHeaderValuesToEmptyEntryRowsOnly() throws Exception {
        Host.load("tasks/t7.json");
        Host.runTask("3");
        DynamicObjectCollection rows = one("hcdm_adjapprperson", 5).getDynamicObjectCollection("entryentity");
        // Rows are compared field by field: the first row ends with 20, 30 and 40, the second with
        // 21, 31 and 41.
        assertEquals(List.of(20L, 30L, 40L), List.of(rows.get(0).getLong("adjfilevent.id"),
                rows.get(0).getLong("stdscmvent.id"), rows.get(0).getLong("depempent.id")));
        assertEquals(List.of(21L, 31L, 41L), List.of(rows.get(1).getLong("adjfilevent.id"),
                rows.get(1).getLong("stdscmvent.id"), rows.get(1).getLong("depempent.id")));
        assertEquals(List.of("job job-T7"), Host.disabled());
    }

    @Test
    void t8FillsMatchedVersionAndOfferFlag() throws Exception {
        Host.load("tasks/t8.json");
        Host.runTask("3");
        // Persons are an entry of the application and records an entry of each person, so each
        // level is read through getDynamicObjectCollection.
        DynamicObjectCollection persons = one("hcdm_candsetsalappl", 1).getDynamicObjectCollection("candsetsalperson");
        DynamicObjectCollection records = persons.get(0).getDynamicObjectCollection("persetsalrec");
        // a boid on the person: its source version goes to the empty record, the filled one keeps its own
        assertEquals(101L, records.get(0).getLong("matchedstdscmv.id"));
        assertTrue(records.get(0).getBoolean("isfromoffer"));
        assertEquals(201L, records.get(1).getLong("matchedstdscmv.id"));
        assertFalse(records.get(1).getBoolean("isfromoffer"));
        // a version on the person: the record gets it and the person is repointed to the boid; no offer bill
        assertEquals(200L, persons.get(1).getLong("stdscmvid.id"));
        // The repointed person's record gets version 201, and isfromoffer stays false.
        DynamicObject record = persons.get(1).getDynamicObjectCollection("persetsalrec").get(0);
        assertEquals(201L, record.getLong("matchedstdscmv.id"));
        assertFalse(record.getBoolean("isfromoffer"));
        // the offer has a bill, but the application is in status C
        DynamicObject other = one("hcdm_candsetsalappl", 2).getDynamicObjectCollection("candsetsalperson").get(0)
                .getDynamicObjectCollection("persetsalrec").get(0);
        // The status C application gets version 101 but no offer flag, though its offer has a
        // bill.
        assertEquals(101L, other.getLong("matchedstdscmv.id"));
        assertFalse(other.getBoolean("isfromoffer"));
        assertEquals(List.of("job job-T8", "schedule schedule-T8"), Host.disabled());
    }
}
