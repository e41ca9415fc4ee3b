/*
 * Tests that HcdmContrastPropPluginNew loads contrast property values for each person query at
 * that query's own date, and turns object ids into version ids when the event's version flag is
 * set. It also checks that the plugin builds customer filters only for a recognised scene. Finally
 * it checks that HcdmContrastPropPluginByDepEmp loads values from the latest relation, keyed by
 * depemp id. The helpers cfgs and query build the event inputs, and every test starts from a Store
 * reloaded from adjfile/contrast.json.
 */
package kd.swc.hcdm.business.matchprop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * M2: contrast property values by employment record (depemp 40 of adjfile/contrast.json), at dates
 * (HcdmContrastPropPluginNew) and from the latest relation (HcdmContrastPropPluginByDepEmp).
 */
class HcdmContrastPropPluginNewTest {

    @BeforeEach
    void load() throws Exception {
        // The reset has to come before the load, or rows written by an earlier test would stay
        // next to the fixture data.
        Store.reset();
        Host.load("adjfile/contrast.json");
    }

    /**
     * Takes flat (id, entity) pairs, so the argument count must be even; an odd count fails on the
     * i + 1 read. A null entity id is allowed and is kept as null.
     */
    private static List<ContrastPropConfigEntity> cfgs(Object... idAndEntity) {
        List<ContrastPropConfigEntity> list = new ArrayList<>();
        for (int i = 0; i < idAndEntity.length; i += 2) {
            ContrastPropConfigEntity cfg = new ContrastPropConfigEntity();
            cfg.setId((Long) idAndEntity[i]);
            cfg.setObjectTypeIId((String) idAndEntity[i + 1]);
            list.add(cfg);
        }
        return list;
    }

    private static PersonQueryParam query(String type, Long id, String day) {
        PersonQueryParam param = new PersonQueryParam();
        param.setPersonType(type);
        // Type "1" identifies the person by adjustment file id; any other type identifies it by
        // depemp id.
        if ("1".equals(type)) {
            param.setAdjFileId(id);
        } else {
            param.setDepEmpId(id);
        }
        // The day is taken at midnight in the machine's default zone, so the instant changes with
        // the zone but the local date stays the same.
        param.setBsed(Date.from(java.time.LocalDate.parse(day).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant()));
        return param;
    }

    /**
     * Shared by two tests and never changed by them; only property 1040 names an entity, and the
     * others carry a null entity id.
     */
    private static final List<ContrastPropConfigEntity> CFGS = cfgs(1040L, "hbjm_jobhr", 1050L, null, 1130L, null, 1190L, null,
            1270L, null, 1290L, null, 1300L, null, 1310L, null);

    @Test
    void valuesOfEachQueryAtItsDate() {
        // The two queries differ only in date, and the results are keyed by these same query
        // instances, so each one is used as its own lookup key.
        PersonQueryParam early = query("2", 40L, "2023-01-15");
        PersonQueryParam late = query("2", 40L, "2023-06-01");
        ContrastPropLoadEvent event = new ContrastPropLoadEvent(new Object());
        event.setPropCfgList(CFGS);
        event.setPersonQueryParams(List.of(early, late));
        new HcdmContrastPropPluginNew().loadContrastPropValue(event);
        Map<PersonQueryParam, Map<Long, Object>> values = event.getPropValuesNew();
        // before the relation's first version (2023-03-01) its earliest version is taken; the level in force at each date
        Map<Long, Object> expected = new java.util.HashMap<>(Map.of(1040L, 90L, 1130L, 91L, 1190L, List.of(121L, 122L),
                1270L, 94L, 1290L, 5L, 1300L, 110L, 1310L, 95L));
        // Only property 1050 differs between the two dates, 97 at the early date and 99 at the
        // late one, so the expected map is reused with just that entry replaced.
        expected.put(1050L, 97L);
        assertEquals(expected, values.get(early));
        expected.put(1050L, 99L);
        assertEquals(expected, values.get(late));

        // by adjustment file 10 (depemp 40), as versions: job 90 becomes its version 901
        event.setPersonQueryParams(List.of(query("1", 10L, "2023-06-01"), query("1", 11L, "2023-06-01")));
        // Queries by files 10 and 11 with the version flag set on the reused event.
        event.setVersion(true);
        new HcdmContrastPropPluginNew().loadContrastPropValue(event);
        // Only one of the two file queries gets an entry; file 11's query adds nothing to the
        // result.
        assertEquals(1, event.getPropValuesNew().size());
        assertEquals(901L, event.getPropValuesNew().values().iterator().next().get(1040L));
    }

    @Test
    void customerFiltersByTheFieldsOfEachEntity() {
        List<ContrastPropConfigEntity> cfgs = cfgs(1040L, "hbjm_jobhr", 1050L, "hbjm_joblevelhr", 1130L, "hbpm_positionhr");
        // The scene name picks which filters the plugin builds, and importValidate is one it
        // handles.
        OnGetCustomerQFilterEvent event = new OnGetCustomerQFilterEvent(new Object(), "importValidate", cfgs);
        new HcdmContrastPropPluginNew().onGetCustomerQFilter(event);
        Map<Long, List<kd.bos.orm.query.QFilter>> filters = event.getCustomerQFilter();
        assertEquals(List.of("enable", "status", "iscurrentversion", "initstatus"),
                filters.get(1040L).stream().map(kd.bos.orm.query.QFilter::getProperty).collect(java.util.stream.Collectors.toList()));
        // The last filter for the level property restricts its value to the id set {130}.
        assertEquals(java.util.Set.of(130L), filters.get(1050L).get(filters.get(1050L).size() - 1).getValue());
        assertEquals("createmode", filters.get(1130L).get(filters.get(1130L).size() - 1).getProperty());
        // An unrecognised scene yields an empty filter map rather than null.
        OnGetCustomerQFilterEvent other = new OnGetCustomerQFilterEvent(new Object(), "other", cfgs);
        new HcdmContrastPropPluginNew().onGetCustomerQFilter(other);
        assertTrue(other.getCustomerQFilter().isEmpty());
    }

    @Test
    void valuesOfTheLatestRelation() {
        ContrastPropLoadEvent event = new ContrastPropLoadEvent(new Object());
        event.setPropCfgList(CFGS);
        event.setPersonQueryParams(List.of(query("2", 40L, "2023-06-01"), query("2", 41L, "2023-06-01")));
        // This plugin fills getPropValues keyed by depemp id rather than getPropValuesNew keyed by
        // query. It gives level 98 because it uses the relation's start instead of the query date.
        new HcdmContrastPropPluginByDepEmp().loadContrastPropValue(event);
        // the level in force on the relation's start (2023-03-01); depemp 41 has no relation
        assertEquals(Map.of(1040L, 90L, 1050L, 98L, 1130L, 91L, 1190L, List.of(121L, 122L), 1270L, 94L, 1290L, 5L,
                1300L, 110L, 1310L, 95L), event.getPropValues().get(40L));
        // A depemp with no relation still gets a key, holding an empty map.
        assertTrue(event.getPropValues().get(41L).isEmpty());
        // another person type loads nothing
        event.setPropValues(null);
        // propValues was set to null just before, so the null result below shows that a type "1"
        // query leaves the field untouched.
        event.setPersonQueryParams(List.of(query("1", 10L, "2023-06-01")));
        new HcdmContrastPropPluginByDepEmp().loadContrastPropValue(event);
        assertEquals(null, event.getPropValues());
    }
}
