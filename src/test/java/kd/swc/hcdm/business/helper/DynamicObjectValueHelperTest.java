/*
 * Checks two ways of filling an application. The first copies a nested map into an object: lists
 * of maps become entry and sub-entry rows, and plain ids on base-data fields become base-data
 * objects. The second copies the fields that two entity types share by name from one object to
 * another, and leaves the target with only the source's entry rows. dyObjGetValueIfExist is
 * checked to return a stored name, and null for the copied target row.
 */
package kd.swc.hcdm.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

/** F6: filling an application (base data, entry and sub-entry rows) from a map and from another object. */
class DynamicObjectValueHelperTest {

    @BeforeEach
    void reset() {
        Store.reset();
    }

    /**
     * Builds a map from alternating key and value arguments; keys must be strings and the count
     * must be even. HashMap is used because it accepts the null values the tests pass, which
     * Map.of would reject.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    void fillsFromMapWithBaseDataAndNestedEntries() {
        DynamicObject appl = new DynamicObject(Meta.get("hcdm_singlecandsetsalappl"));
        // Billstatus is set first so the test can show that the null given for it in the map
        // leaves the value unchanged.
        appl.set("billstatus", "A");
        DynamicObjectValueHelper.fillDynmicObjectByMap(appl, map("billno", "SA-1", "country", 5L, "billstatus", null,
                "candsetsalperson", List.of(map("name", "Li", "stdscmvid", 100L,
                        "persetsalrec", List.of(map("isfromoffer", true), map("isfromoffer", false))))));
        assertEquals("SA-1", appl.getString("billno"));
        assertEquals("A", appl.getString("billstatus"));
        // The plain id 5 given for country becomes a bd_country base-data object, which is read
        // back through country.id.
        assertEquals(5L, appl.getLong("country.id"));
        assertEquals("bd_country", appl.getDynamicObject("country").getDataEntityType().getName());
        DynamicObject person = appl.getDynamicObjectCollection("candsetsalperson").get(0);
        assertEquals("Li", person.getString("name"));
        assertEquals(100L, person.getLong("stdscmvid.id"));
        // Each map in the persetsalrec list becomes one sub-entry row, in list order.
        assertEquals(2, person.getDynamicObjectCollection("persetsalrec").size());
        assertTrue(person.getDynamicObjectCollection("persetsalrec").get(0).getBoolean("isfromoffer"));
    }

    @Test
    void fillsFromAnotherTypeByCommonNamesAndReplacesEntryRows() {
        DynamicObject source = new DynamicObject(Meta.get("hcdm_singlecandsetsalappl"));
        DynamicObjectValueHelper.fillDynmicObjectByMap(source, map("billno", "SA-2", "isdraft", true,
                "candsetsalperson", List.of(map("name", "Wang", "stdscmvid", 101L))));
        DynamicObject target = new DynamicObject(Meta.get("hcdm_candsetsalappl"));
        // The target starts with a row of its own whose offerid is 9. After the copy it still has
        // one row, with offerid 0, so existing rows are replaced and not merged.
        target.getDynamicObjectCollection("candsetsalperson").addNew().set("offerid", 9L);
        DynamicObjectValueHelper.fillDynmicObjectByDynObj(target, source);
        assertEquals("SA-2", target.getString("billno"));
        assertEquals(1, target.getDynamicObjectCollection("candsetsalperson").size());
        DynamicObject row = target.getDynamicObjectCollection("candsetsalperson").get(0);
        assertEquals(101L, row.getLong("stdscmvid.id"));
        assertEquals(0L, row.getLong("offerid"));
        // The source row returns its stored name, while the target row returns the given default,
        // null.
        assertEquals("Wang", (Object) DynamicObjectValueHelper.dyObjGetValueIfExist(source.getDynamicObjectCollection("candsetsalperson").get(0), "name", null));
        assertNull((Object) DynamicObjectValueHelper.dyObjGetValueIfExist(row, "name", null));
    }
}
