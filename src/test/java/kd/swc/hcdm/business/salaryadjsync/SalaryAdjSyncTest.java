/*
 * Tests SalaryAdjSyncFacade. It generates sync records and their details from salary records or
 * events, pushes them to payroll through many selectors, and recounts a record's status from its
 * details. A push writes hsas_adjsalsynrec rows and sets detail statuses and error codes. Pushes
 * and recounts run on ThreadPools, so checks wait for the pools to go idle first. Each test also
 * waits after it ends, so no background work overlaps the next Store.reset. Data comes from
 * salaryadjsync/sync.json.
 */
package kd.swc.hcdm.business.salaryadjsync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.bos.threads.ThreadPools;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushSyncRecordServiceImpl;

/** Sync of salary adjustments to payroll: generation (Y1), the push paths (Y2) and the record status (Y3). */
class SalaryAdjSyncTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("salaryadjsync/sync.json");
    }

    @AfterEach
    void settle() {
        // Fails the test if background work is still running after 20000 ms.
        assertTrue(ThreadPools.awaitIdle(20000L));
    }

    private static DynamicObject[] rows(String entity, QFilter filter) {
        // A null filter reads every row of the entity; rows come back ordered by id.
        return Store.query(entity, filter == null ? null : new QFilter[]{filter}, "id", -1).toArray(new DynamicObject[0]);
    }

    private static DynamicObject syncOf(String batchNumber) {
        // Takes the first row, and throws if no row has this batch number.
        return rows("hcdm_adjsalsyn", new QFilter("batchnumber", "=", batchNumber))[0];
    }

    private static DynamicObject detailOf(long recordVid) {
        return rows("hcdm_adjsalsyndetail", new QFilter("salaryadjrecord", "=", recordVid))[0];
    }

    /** Salary record vid -> detail status (and error code where there is one). */
    private static String statuses() {
        // Waits for background pushes before reading. The TreeMap orders entries by record vid, so
        // a string like "{602=1 hcdm_fail_status_4208}" is stable.
        assertTrue(ThreadPools.awaitIdle(20000L));
        Map<Long, String> result = new TreeMap<>();
        for (DynamicObject detail : rows("hcdm_adjsalsyndetail", null)) {
            String error = detail.getString("errormsg");
            result.put(detail.getLong("salaryadjrecord"), detail.getString("status") + (error == null || error.isEmpty() ? "" : " " + error));
        }
        return result.toString();
    }

    private static List<String> taken() {
        // Each payroll row is rendered as boid, sync type and whole amount, for example
        // "600:0:8000".
        return Arrays.stream(rows("hsas_adjsalsynrec", null)).map(rec -> rec.getLong("salaryadjrecordboid") + ":" + rec.getString("syntype")
                + ":" + rec.getBigDecimal("amount").intValue()).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void y1GeneratesFromRecordIdsThenFromTheEvent() {
        // Record 601 is generated first, into TB0001. Generating event 1000 afterwards covers its
        // two remaining records, and EV3 is selected by event number.
        SalaryAdjSyncFacade.generateSyncDataFromBoId(1000L, List.of(601L));
        SalaryAdjSyncGenResult rest = SalaryAdjSyncFacade.generateSyncData(1000L);
        SalaryAdjSyncFacade.generateSyncData("EV3");

        DynamicObject first = syncOf("TB0001");
        // org 10, country 20 and event 1000 are read through their ids.
        assertEquals("9|0|1|10|20|1000", String.join("|", first.getString("synstatus"), first.getString("syntypes"),
                first.getString("totalnum"), first.getString("org.id"), first.getString("country.id"), first.getString("salaryadjevent.id")));
        assertEquals(2, rest.getSyncRecords().size());
        DynamicObject d600 = detailOf(600);
        // Detail 600 went into the second batch and carries employee 200, person 100, depemp 300
        // and amount 8000.
        assertEquals("TB0002|0|600|200|100|300|8000|9", String.join("|", d600.getString("batchnumber"), d600.getString("syntype"),
                d600.getString("salaryadjrecordboid"), d600.getString("employee.id"), d600.getString("person.id"), d600.getString("depemp.id"),
                String.valueOf(d600.getBigDecimal("amount").intValue()), d600.getString("status")));
        assertEquals("TB0003", detailOf(602).getString("batchnumber"));
        // Record 602 failed at generation, so it has error text as well as the code shown in the
        // statuses.
        assertEquals("定调薪档案没有企业人，不能同步。", detailOf(602).getString("errormessage"));
        assertEquals("2", detailOf(603).getString("syntype"));
        // Details that were generated have status 9; the one that failed at generation has 1 with
        // its code.
        assertEquals("{600=9, 601=9, 602=1 hcdm_fail_status_4208, 603=9}", statuses());
    }

    @Test
    void y1RejectsUnknownEvent() {
        // An unknown event id throws with a fixed message.
        Exception ex = org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class, () -> SalaryAdjSyncFacade.generateSyncData(999L));
        assertEquals("无效的定调薪事件。", ex.getMessage());
    }

    @Test
    void y2PushesRecordAndWritesDownstreamAnswer() {
        SalaryAdjSyncFacade.generateSyncData(1000L);
        // Pushes by sync record id; the result data holds two entries, for the two details that
        // were generated.
        SalaryAdjSyncPushResult result = SalaryAdjSyncFacade.pushSyncData(List.of(syncOf("TB0001").getLong("id")));

        assertEquals(2, result.getData().size());
        // 600 reaches status 3, while 601 is refused by payroll with code hsas_fail_status_0 and
        // the error text below. Only 600 produces a payroll row.
        assertEquals("{600=3, 601=1 hsas_fail_status_0, 602=1 hcdm_fail_status_4208}", statuses());
        assertEquals("没有找到该员工的薪资档案。", detailOf(601).getString("errormessage"));
        assertEquals(List.of("600:0:8000"), taken());
        assertEquals("TB0001", rows("hsas_adjsalsynrec", null)[0].getString("batchnumber"));
        DynamicObject sync = syncOf("TB0001");
        // The record counts one success and one failure; the detail that failed at generation is
        // left out of both counts.
        assertEquals("1|1|1", sync.getString("synstatus") + "|" + sync.getInt("successnum") + "|" + sync.getInt("failnum"));
    }

    @Test
    void y2EachPushVariantPushesWhatItSelects() throws Exception {
        String all = "{600=3, 601=1 hsas_fail_status_0, 602=1 hcdm_fail_status_4208}";
        String only600 = "{600=3, 601=9, 602=1 hcdm_fail_status_4208}";
        String only601 = "{600=9, 601=1 hsas_fail_status_0, 602=1 hcdm_fail_status_4208}";
        // A map key is the expected status text plus a suffix that keeps the keys unique; the
        // insertion order fixes the run order.
        Map<String, Runnable> variants = new java.util.LinkedHashMap<>();
        // The cast picks the Object overload, which selects by event number.
        variants.put(all, () -> SalaryAdjSyncFacade.pushSyncData((Object) "EV1"));
        variants.put(all + "trigger", () -> SalaryAdjSyncFacade.triggerPushSyncData(List.of(1000L)));
        variants.put(all + "records", () -> SalaryAdjSyncFacade.pushSyncDataBySyncs(new DynamicObject[]{syncOf("TB0001")}));
        variants.put(all + "BT", () -> SalaryAdjSyncFacade.pushAdjSalSynRecord(Map.of("pushWay", "BT", "batchNumbers", List.of("TB0001"))));
        variants.put(all + "BU", () -> SalaryAdjSyncFacade.pushAdjSalSynRecord(Map.of("pushWay", "BU", "orgs", "ORG1", "countries", List.of(20L))));
        // Person 100 and employee number E200 select only 600, and depemp 301 selects only 601.
        variants.put(only600 + "PERSON", () -> SalaryAdjSyncFacade.pushAdjSalSynRecord(Map.of("pushWay", "PERSON", "persons", List.of(100L))));
        variants.put(only600 + "EMPNUM", () -> SalaryAdjSyncFacade.pushAdjSalSynRecord(Map.of("pushWay", "EMPNUM", "empnumbers", "E200")));
        variants.put(only601 + "DEPEMP", () -> SalaryAdjSyncFacade.pushAdjSalSynRecord(Map.of("pushWay", "DEPEMP", "depemps", 301L)));
        variants.put(only600 + "detailIds", () -> SalaryAdjSyncFacade.pushSyncData(syncOf("TB0001").getLong("id"), List.of(detailOf(600).getLong("id"))));
        variants.put(only601 + "details", () -> SalaryAdjSyncFacade.pushSyncDataByDetails(new DynamicObject[]{detailOf(601)}));
        variants.put(only600 + "recordAndDetails", () -> SalaryAdjSyncFacade.pushSyncData(syncOf("TB0001"), List.of(detailOf(600))));
        for (Map.Entry<String, Runnable> variant : variants.entrySet()) {
            // Reloads the fixture and regenerates for every variant, so none of them sees
            // another's pushes.
            load();
            SalaryAdjSyncFacade.generateSyncData(1000L);
            variant.getValue().run();
            // Cuts the key after its closing brace to get the expected text, and passes the whole
            // key as the failure message.
            assertEquals(variant.getKey().substring(0, variant.getKey().indexOf('}') + 1), statuses(), variant.getKey());
        }
    }

    /** Calls the public push on fresh data and returns its answer once the push is done. */
    private Map<String, Object> pushWith(Object... params) throws Exception {
        // Fresh data for each call. The parameters come as flat key and value pairs, and the
        // answer is returned only after the async push is done.
        load();
        SalaryAdjSyncFacade.generateSyncData(1000L);
        Map<String, Object> map = new java.util.HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        Map<String, Object> result = SalaryAdjSyncFacade.pushAdjSalSynRecord(map);
        assertTrue(ThreadPools.awaitIdle(20000L));
        return result;
    }

    @Test
    void y2UnknownOrgCountryAndPersonsComeBackInTheMessage() throws Exception {
        // The fixed opening of the message shown when records are found but some parameters are
        // invalid.
        String prefix = "接口调用成功，系统将对命中的定调薪同步记录进行异步推送，但参数存在问题如下：";
        Map<String, Object> bu = pushWith("pushWay", "BU", "orgs", List.of("ORG1", "XX"), "countries", List.of("CN", "ZZ"));
        assertEquals(prefix + "参数中定调薪组织“XX”无效，国家/地区“ZZ”无效，请核对。", bu.get("message"));
        // data lists the batch numbers that were hit.
        assertEquals(List.of("TB0001"), bu.get("data"));
        assertEquals(prefix + "参数中自然人“999”无效，请核对。", pushWith("pushWay", "PERSON", "persons", List.of(100L, 999L)).get("message"));
        assertEquals(prefix + "参数中企业人“999”无效，请核对。", pushWith("pushWay", "EMPLOYEE", "employees", List.of(200L, 999L)).get("message"));
        // E999 matches no record, so the message starts differently, yet success stays true.
        Map<String, Object> empNum = pushWith("pushWay", "EMPNUM", "empnumbers", "E999");
        assertEquals("根据接口参数没有找到定调薪同步记录，请核对。参数中工号“E999”无效，请核对。", empNum.get("message"));
        assertEquals(true, empNum.get("success"));
        // Orgs can also be given as one string instead of a list.
        assertEquals("根据接口参数没有找到定调薪同步记录，请核对。参数中定调薪组织“XX”无效。，请核对。", pushWith("pushWay", "BU", "orgs", "XX").get("message"));
        // BT without batch numbers reports success false.
        assertEquals(false, pushWith("pushWay", "BT").get("success"));
    }

    @Test
    void y2SkipsRecordsInProcess() {
        SalaryAdjSyncFacade.generateSyncData(1000L);
        // Sets the status of every sync record to '0'. A push then skips them all, leaving details
        // at 9 and writing no payroll row.
        Store.sql("UPDATE t_hcdm_adjsalsyn SET fsynstatus = '0'");
        SalaryAdjSyncFacade.pushSyncDataBySyncs(rows("hcdm_adjsalsyn", null));
        assertEquals("{600=9, 601=9, 602=1 hcdm_fail_status_4208}", statuses());
        assertTrue(taken().isEmpty());
    }

    @Test
    void y2HoldsBackDetailsBehindAnEarlierUnfinishedRecord() {
        SalaryAdjSyncFacade.generateSyncData(1000L);
        // Event 1002 produces batch TB0003, and its detail 603 belongs to the same salary record
        // boid 600 as an unpushed detail in TB0001.
        SalaryAdjSyncFacade.generateSyncData(1002L);
        long later = syncOf("TB0003").getLong("id");
        SalaryAdjSyncFacade.pushSyncData(List.of(later));
        // 603 is held back with code hcdm_fail_status_1002 and a message naming TB0001.
        assertEquals("{600=9, 601=9, 602=1 hcdm_fail_status_4208, 603=1 hcdm_fail_status_1002}", statuses());
        assertEquals("该人员存在未处理完成的前序同步批次：TB0001，请先处理。", detailOf(603).getString("errormessage"));
        assertTrue(taken().isEmpty());

        // Pushing EV1 finishes TB0001 first. The retry of the later batch then succeeds, leaving
        // two payroll rows for boid 600 with sync types 0 and 2.
        SalaryAdjSyncFacade.pushSyncData((Object) "EV1");
        SalaryAdjSyncFacade.pushSyncData(List.of(later));
        assertEquals("{600=3, 601=1 hsas_fail_status_0, 602=1 hcdm_fail_status_4208, 603=3}", statuses());
        assertEquals(List.of("600:0:8000", "600:2:8500"), taken());
    }

    @Test
    void y2RepushesAFailedRecordOnce() {
        SalaryAdjSyncFacade.generateSyncData(1001L);
        DynamicObject[] records = rows("hcdm_adjsalsyn", null);
        // The service is built straight from the record array, and its first try runs on this
        // thread.
        new SalaryAdjSyncPushSyncRecordServiceImpl(records).pushSyncData();
        // the payroll file appears before the retry (after 5 s); the retry chain ends after this try
        DynamicObject file = new DynamicObject(Meta.get("hsas_salaryfile"));
        // Employee 201 is the person in detail 604, which had no payroll file when it was first
        // pushed.
        file.set("employee", 201L);
        Store.save(file);
        records[0].set("needrepush", "0");
        // The first try has already failed when the call returns.
        assertEquals("1 hsas_fail_status_0", detailOf(604).getString("status") + " " + detailOf(604).getString("errormsg"));
        // Waits long enough for the delayed retry to run.
        assertTrue(ThreadPools.awaitIdle(15000L));
        assertEquals("{604=3}", statuses());
        assertEquals(1, syncOf("TB0001").getInt("syntimes"));
        // The retry counts as a single sync time and writes amount 9900.
        assertEquals(List.of("604:0:9900"), taken());
    }

    @Test
    void y3RecountsRecordStatusFromDetails() {
        SalaryAdjSyncFacade.generateSyncData(1000L);
        long id = syncOf("TB0001").getLong("id");
        // Marks only detail 600 as status 3; detail 601 keeps its generated status.
        Store.sql("UPDATE t_hcdm_adjsalsyndetail SET fstatus = '3' WHERE fsalaryadjrecordid = 600");
        SalaryAdjSyncFacade.updateSyncRecStatus(id);
        assertTrue(ThreadPools.awaitIdle(5000L));
        DynamicObject sync = syncOf("TB0001");
        // One success and no failure gives record status 0, since 601 is still pending and counted
        // in neither.
        assertEquals("0|1|0", sync.getString("synstatus") + "|" + sync.getInt("successnum") + "|" + sync.getInt("failnum"));

        // With 601 now at status 1, the recount gives one success and one failure, and the record
        // status becomes 1.
        Store.sql("UPDATE t_hcdm_adjsalsyndetail SET fstatus = '1' WHERE fsalaryadjrecordid = 601");
        SalaryAdjSyncFacade.updateSyncRecStatus(id);
        assertTrue(ThreadPools.awaitIdle(5000L));
        sync = syncOf("TB0001");
        assertEquals("1|1|1", sync.getString("synstatus") + "|" + sync.getInt("successnum") + "|" + sync.getInt("failnum"));
    }
}
