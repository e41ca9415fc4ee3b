package kd.swc.hcdm.business.adjapplication.service;

import static kd.swc.hcdm.business.helper.HisDynMatchVersionHelperTest.d;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * F1 on adjfileapp/app.json. File 10 (E80) has versions 11 (2023-01-01 to 2024-06-30), 12
 * (disabled, to 2024-09-30) and 13 (2024-10-01 on), and records of item 7 (boid 1, amount 100) and
 * item 8 (boid 3, amount 30) from 2023-01-01; file 20 (E81) has version 21 from 2024-01-01 and no
 * records.
 */
class AdjFileApplicationServiceTest {

    private AdjFileApplicationService service;

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("adjfileapp/app.json");
        service = DomainFactory.getInstance(AdjFileApplicationService.class);
    }

    /** One file's records as a bill hands them over: each record with its related person. */
    static DecAdjSalaryEntity entity(long file, AdjAttributionType type, DynamicObject... records) {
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
        entity.setBussinessId(900L);
        entity.setBillType(type);
        entity.setSalaryAdjRecordRelPersonDynEntities(pairs);
        return entity;
    }

    static DynamicObject record(long file, long item, String bsed, String bsled, int amount) throws Exception {
        DynamicObject record = new SWCDataServiceHelper("hcdm_salaryadjrecord").generateEmptyDynamicObject();
        record.set("salaryadjfile", file);
        record.set("standarditem", item);
        record.set("bsed", d(bsed));
        record.set("bsled", bsled == null ? null : d(bsled));
        record.set("amount", new BigDecimal(amount));
        record.set("status", "C");
        record.set("enable", "1");
        record.set("datasource", "3");
        return record;
    }

    /** The version rows of a record boid: bsed~bsled enable amount vid, by bsed. */
    static List<String> versions(long boid) {
        return Store.query("hcdm_salaryadjrecord", new QFilter[]{new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", "0")}, "bsed", -1)
                .stream().filter(row -> !"-1".equals(row.getString("datastatus")))
                .map(row -> String.format("%tF~%tF %s %d %d", row.getDate("bsed"), row.getDate("bsled"), row.getString("enable"),
                        row.getBigDecimal("amount").intValue(), row.getLong("salaryadjfilevid.id")))
                .collect(Collectors.toList());
    }

    @Test
    void billSavesDecisionsAsDatedVersions() throws Exception {
        String event = service.beginEvent("bill");
        Map<String, String> errors = service.saveTimeVersionForBill(List.of(
                entity(10, AdjAttributionType.DECATTRTYPE, record(10, 7, "2024-11-01", null, 150)),
                entity(20, AdjAttributionType.DECATTRTYPE, record(20, 7, "2024-02-01", "2024-06-30", 500))),
                new DecAdjSalaryEvent(event));
        System.out.println(errors);
        System.out.println(versions(1));
        System.out.println(versions(3));
        System.out.println(Host.rows("hcdm_salaryadjrecord"));
        System.out.println(Host.rows("hcdm_salaryadjevent"));
        System.out.println(Host.rows("hcdm_decadjrelperson"));
        System.out.println(Host.rows("hcdm_adjsalsyndetail"));
    }

    @Test
    void revision() throws Exception {
        Host.load("adjfileapp/revision.json");
        service.saveTimeVersionForRevisionAddNew(List.of(entity(20, AdjAttributionType.ADJATTRTYPE, record(20, 8, "2024-01-01", "2024-03-31", 60))),
                new DecAdjSalaryEvent(service.beginEvent("rev")));
        System.out.println("REV " + versions(5));
    }

    @Test
    void init() throws Exception {
        Host.load("adjfileapp/init.json");
        String ev = service.saveTimeVersionForInit(500L);
        System.out.println("INIT " + ev);
        System.out.println(Host.rows("hcdm_salaryadjrecord"));
        System.out.println(Host.rows("hcdm_salaryadjevent"));
    }
}
