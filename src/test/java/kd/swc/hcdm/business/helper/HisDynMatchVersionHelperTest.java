/*
 * Checks version matching on the scheme rows of versions.json: given a scheme boid and a date, the
 * helpers return the version row whose bsed to bsled covers that date. Three entry points are
 * covered. One takes a list of single-entry maps and returns one result per map, in order. One is
 * a single lookup by date and boid, and one fills a nested boid-to-date map in place. isMatch is
 * also checked; it tests one version id against a date. The date parser d is public and static
 * because other tests import it.
 */
package kd.swc.hcdm.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hcdm.business.vo.DateMatchVersionDynVo;

/** F5: the version row of a scheme whose bsed to bsled covers a date (versions.json: 101 to 2023-06-30, 102 open end). */
public class HisDynMatchVersionHelperTest {

    /**
     * Uses the pattern with time when the text is longer than a bare date, so "2023-06-30
     * 23:59:59" parses to one second before midnight, in the default time zone.
     */
    public static Date d(String text) throws Exception {
        return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
    }

    /**
     * A null-safe id, so unmatched results compare as null in the expected lists.
     */
    private static Long vid(DynamicObject dyn) {
        return dyn == null ? null : dyn.getLong("id");
    }

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("adjfile/versions.json");
    }

    @Test
    void picksTheVersionCoveringEachDate() throws Exception {
        List<Map<Long, Date>> params = new ArrayList<>();
        // The last second of 2023-06-30 still matches 101, so the whole bsled day is covered; both
        // 2023-07-01 and 2999-12-31 fall on 102.
        for (String date : new String[]{"2023-01-01", "2023-06-30 23:59:59", "2023-07-01", "2999-12-31"}) {
            params.add(Map.of(100L, d(date)));
        }
        // Boid 999 has no versions, so its entry is kept in fifth place with a null matched row
        // rather than dropped.
        params.add(Map.of(999L, d("2023-03-01")));
        List<DateMatchVersionDynVo> result = HisDynMatchVersionHelper.matchVidByDate(params, "hcdm_stdscm");
        List<Long> vids = new ArrayList<>();
        result.forEach(vo -> vids.add(vid(vo.getMatchedVersionDyn())));
        // bsed and bsled days are both inside; no bsled is an open end; an unknown boid matches nothing
        assertEquals(java.util.Arrays.asList(101L, 101L, 102L, 102L, null), vids);
        // A null parameter list returns null.
        assertNull(HisDynMatchVersionHelper.matchVidByDate((List<Map<Long, Date>>) null, "hcdm_stdscm"));
    }

    @Test
    void noVersionBeforeTheFirstNorFromDisabledOrDeletedRows() throws Exception {
        // 2022 is covered only by a disabled row, 2021 only by a deleted one, 2020 by none
        assertNull(HisDynMatchVersionHelper.matchVidDynByDate(d("2022-06-01"), 100L, "hcdm_stdscm"));
        assertNull(HisDynMatchVersionHelper.matchVidDynByDate(d("2021-06-01"), 100L, "hcdm_stdscm"));
        assertNull(HisDynMatchVersionHelper.matchVidDynByDate(d("2020-06-01"), 100L, "hcdm_stdscm"));
        // A date well past the first range still finds 102, the version with no bsled.
        assertEquals(102L, vid(HisDynMatchVersionHelper.matchVidDynByDate(d("2024-01-01"), 100L, "hcdm_stdscm")));
    }

    @Test
    void fillsTheGivenMapInPlace() throws Exception {
        // Dates map to null placeholders; the helper sets the value for each date it matches.
        Map<Date, DynamicObject> dates = new LinkedHashMap<>();
        dates.put(d("2023-02-01"), null);
        dates.put(d("2020-02-01"), null);
        Map<Long, Map<Date, DynamicObject>> map = new HashMap<>();
        map.put(100L, dates);
        HisDynMatchVersionHelper.matchVidByDate(map, "hcdm_stdscm");
        assertEquals(101L, vid(dates.get(d("2023-02-01"))));
        // An unmatched date stays in the map as a key with a null value, so key presence alone
        // does not mean a match.
        assertTrue(dates.containsKey(d("2020-02-01")));
        assertNull(dates.get(d("2020-02-01")));
    }

    @Test
    void isMatchByVid() throws Exception {
        // isMatch counts the bsled day 2023-06-30 as inside; vid 0 and unknown vid 555 both return
        // false.
        assertTrue(HisDynMatchVersionHelper.isMatch(d("2023-06-30"), 101L, "hcdm_stdscm"));
        assertFalse(HisDynMatchVersionHelper.isMatch(d("2023-07-01"), 101L, "hcdm_stdscm"));
        assertFalse(HisDynMatchVersionHelper.isMatch(d("2023-07-01"), 0L, "hcdm_stdscm"));
        assertFalse(HisDynMatchVersionHelper.isMatch(d("2023-07-01"), 555L, "hcdm_stdscm"));
    }
}
