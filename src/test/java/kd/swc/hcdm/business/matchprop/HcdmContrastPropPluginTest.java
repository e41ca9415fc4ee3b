/*
 * Tests HcdmContrastPropPlugin, which loads contrast property values keyed by adjustment file id,
 * either as object ids or as version ids, and builds customer filters for each scene. It also
 * tests HcdmContrastPropPluginForCand, which reads candidate values from an application row. Each
 * test reloads adjfile/contrast.json into a reset Store. The property ids used are the same as in
 * the per-query tests, so the level values show which date each path reads.
 */
package kd.swc.hcdm.business.matchprop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetCustomerQFilterEvent;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * M2: contrast property values of adjustment file 10 read through its depemp 40, empposorgrel 70
 * (job 90, position 91, stdposition 92, workplace 93), and of candidate 1 from application 41.
 */
class HcdmContrastPropPluginTest {

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("adjfile/contrast.json");
    }

    /**
     * Same pair layout as the per-query test's helper: an even count of arguments, each a Long id
     * followed by a String or null entity id.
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

    /**
     * Returns the values of the first file only; the other file ids still go into the event, so
     * they are loaded but not returned.
     */
    private static Map<Long, Object> load(boolean version, List<Long> fileIds, List<ContrastPropConfigEntity> cfgs) {
        ContrastPropLoadEvent event = new ContrastPropLoadEvent(new Object());
        event.setPropCfgList(cfgs);
        event.setAdjFileIdList(fileIds);
        event.setVersion(version);
        new HcdmContrastPropPlugin().loadContrastPropValue(event);
        return event.getPropValues().get(fileIds.get(0));
    }

    @Test
    void valuesOfEachConfiguredPropertyPerFile() {
        // Id 9999 matches no known property and is left out of the expected map. The exact map
        // equality below therefore shows that unknown ids are skipped, not filled with null.
        List<ContrastPropConfigEntity> cfgs = cfgs(1310L, null, 1010L, null, 1040L, "hbjm_jobhr", 1050L, null, 1070L, null,
                1080L, null, 1130L, null, 1135L, null, 1190L, null, 1270L, null, 1280L, null, 1290L, null, 1300L, null, 9999L, null);
        Map<Long, Object> values = load(false, List.of(10L, 11L), cfgs);
        Map<Long, Object> expected = new HashMap<>();
        // the job has no scheme: the position's scheme is taken
        expected.put(1310L, 95L);
        // The plain values below are ids from the fixture, read through depemp 40 and empposorgrel
        // 70.
        expected.put(1010L, 96L);
        expected.put(1040L, 90L);
        // the grading record in force on the empposorgrel start (2023-03-01): from 2023-02-01, created last
        expected.put(1050L, 98L);
        // 1070 and 1080 appear only in this file-based test, not in the per-query or candidate
        // tests.
        expected.put(1070L, 80L);
        expected.put(1080L, 81L);
        expected.put(1130L, 91L);
        expected.put(1135L, 92L);
        expected.put(1190L, List.of(121L, 122L));
        expected.put(1270L, 94L);
        expected.put(1280L, 6L);
        expected.put(1290L, 5L);
        expected.put(1300L, 110L);
        // A HashMap is used because Map.of would reject more than ten pairs. The equality is
        // exact, so any extra key such as 9999 would fail it.
        assertEquals(expected, values);

        // The version flag is left at its default here. The test expects file 11, which has no
        // matching data, to get an empty map under its key rather than no key.
        ContrastPropLoadEvent event = new ContrastPropLoadEvent(new Object());
        event.setPropCfgList(cfgs);
        event.setAdjFileIdList(List.of(10L, 11L));
        new HcdmContrastPropPlugin().loadContrastPropValue(event);
        assertTrue(event.getPropValues().get(11L).isEmpty());
        // as versions: the job object 90 becomes its version in force today, 901
        assertEquals(901L, load(true, List.of(10L), cfgs).get(1040L));
    }

    @Test
    void customerFiltersOfEachScene() {
        // Four properties, each naming an entity, so every one of them is expected to receive
        // filters.
        List<ContrastPropConfigEntity> cfgs = cfgs(1040L, "hbjm_jobhr", 1050L, "hbjm_joblevelhr", 1130L, "hbpm_positionhr", 1290L, "bd_country");
        // The same filters are expected for all three of these scenes.
        for (String scene : new String[]{"beforeF7Select", "downloadTemplate", "importValidate"}) {
            OnGetCustomerQFilterEvent event = new OnGetCustomerQFilterEvent(new Object(), scene, cfgs);
            new HcdmContrastPropPlugin().onGetCustomerQFilter(event);
            Map<Long, List<QFilter>> filters = event.getCustomerQFilter();
            // Each configured id gets its own key, including the country property.
            assertEquals(Set.of(1040L, 1050L, 1130L, 1290L), filters.keySet());
            assertEquals(List.of("enable", "status", "iscurrentversion", "initstatus"),
                    filters.get(1040L).stream().map(QFilter::getProperty).collect(Collectors.toList()));
            // Index 4 is the fifth filter, so the position list has at least five, and its fifth
            // is on createmode.
            assertEquals("createmode", filters.get(1130L).get(4).getProperty());
            // For the level property the scheme filter comes first, with the id set {130}.
            QFilter levelScm = filters.get(1050L).get(0);
            assertEquals("joblevelscm", levelScm.getProperty());
            assertEquals(Set.of(130L), levelScm.getValue());
        }
        // Any other scene yields an empty map.
        OnGetCustomerQFilterEvent other = new OnGetCustomerQFilterEvent(new Object(), "other", cfgs);
        new HcdmContrastPropPlugin().onGetCustomerQFilter(other);
        assertTrue(other.getCustomerQFilter().isEmpty());
    }

    @Test
    void candidateValuesFromTheirApplication() {
        // The candidate values are read from application row 41 of the loaded fixture.
        DynamicObject appl = Store.load("hcdm_singlecandsetsalappl", List.of(41L)).get(0);
        Map<Long, DynamicObject> candidates = new HashMap<>();
        candidates.put(1L, appl);
        // A candidate mapped to null still gets a key in the result, holding an empty map.
        candidates.put(2L, null);
        CandContrastPropLoadEvent event = new CandContrastPropLoadEvent(new Object());
        event.setPropCfg(cfgs(1040L, "hbjm_jobhr", 1050L, null, 1190L, null, 1290L, null, 1300L, null, 1310L, null));
        event.setCandidateToDysMap(candidates);
        new HcdmContrastPropPluginForCand().loadContrastPropValueForCand(event);
        // Property 1310 was configured but is not expected here, so the candidate path gives no
        // value for it. The level is 97, where the file path gives 98.
        assertEquals(Map.of(1040L, 90L, 1050L, 97L, 1190L, List.of(121L, 122L), 1290L, 5L, 1300L, 110L), event.getPropValues().get(1L));
        assertTrue(event.getPropValues().get(2L).isEmpty());

        // Reuses the same event with only the version flag changed; job 90 is then reported as
        // version 901.
        event.setVersion(true);
        new HcdmContrastPropPluginForCand().loadContrastPropValueForCand(event);
        assertEquals(901L, event.getPropValues().get(1L).get(1040L));

        // With an empty candidate map, the plugin must keep the map already set on the event.
        // assertSame checks that the very same instance is kept, not just an equal one.
        Map<Long, Map<Long, Object>> before = new HashMap<>();
        event.setPropValues(before);
        event.setCandidateToDysMap(Map.of());
        new HcdmContrastPropPluginForCand().loadContrastPropValueForCand(event);
        assertSame(before, event.getPropValues());
    }
}
