/*
 * Tests AdjDetailRptHelper turning a ReportQueryParam into AdjDetailRptQueryInfo: the filters,
 * selected fields, row meta, sort order, open way and page id. It also checks how comparisons with
 * EMPTY are rewritten and how the org filter follows the user's permitted orgs. Filters are
 * compared through the text helper, which renders nested filters recursively. Data comes from
 * report/r1.json; a test that switches to user 2 has the user set back to 1 after each test.
 */
package kd.swc.hcdm.business.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.swc.hcdm.business.report.entity.AdjDetailRptQueryInfo;

/** R1: the adjustment-detail report's query info from a report query (data: report/r1.json, user 1). */
class AdjDetailRptHelperTest {

    /**
     * START is before END. Both show up in the expected date filter through Date.toString, so that
     * text depends on the zone, but it is built the same way on both sides of the comparison.
     */
    private static final Date START = new Date(1704067200000L);
    private static final Date END = new Date(1735603200000L);

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("report/r1.json");
    }

    @AfterEach
    void user() {
        // The request context outlives a single test, so without this the user 2 set in the org
        // test would carry into later tests.
        RequestContext.get().setCurrUserId(1L);
    }

    /**
     * Builds a multi-select base-data value holding objects that carry only an entity type and an
     * id.
     */
    private static DynamicObjectCollection refs(String entity, long... ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection(Meta.get(entity), null);
        Arrays.stream(ids).forEach(id -> rows.add(new DynamicObject(Meta.get(entity), id)));
        return rows;
    }

    /**
     * Renders a filter as property, operator and value, expanding array values. Each nested filter
     * is appended with its operator and wrapped in parentheses, for example "bsed <= END AND
     * (bsled >= START)".
     */
    private static String text(QFilter f) {
        Object v = f.getValue();
        StringBuilder s = new StringBuilder(f.getProperty()).append(' ').append(f.getCP()).append(' ')
                .append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        f.getNests(false).forEach(n -> s.append(' ').append(n.getOp()).append(" (").append(text(n.getFilter())).append(')'));
        return s.toString();
    }

    private static List<String> texts(List<QFilter> filters) {
        return filters.stream().map(AdjDetailRptHelperTest::text).collect(Collectors.toList());
    }

    private static ReportQueryParam query(FilterInfo filter) {
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        // Every query gets page id page-1 and display scheme 900; the scheme adds its item to the
        // caller's FilterInfo.
        param.getCustomParam().put("pageid", "page-1");
        filter.addFilterItem("displayscheme", 900L);
        return param;
    }

    @Test
    void r1BuildsFiltersColumnsRowMetaAndSortFromPanelSchemeAndDates() {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("date_startdate", START);
        filter.addFilterItem("date_enddate", END);
        filter.addFilterItem("org", refs("bos_org", 11, 13));
        filter.addFilterItem("department", new DynamicObject(Meta.get("haos_adminorghr"), 201L));
        filter.addFilterItem("stdscm", refs("hcdm_stdscm", 301));
        // The empty segment in "1,,2" is dropped, giving the filter "datastatus in [1, 2]".
        filter.addFilterItem("datastatus", "1,,2");
        // Free text matches the employee number exactly, or the name through like with % on both
        // sides.
        filter.addFilterItem("personfield", "Zhang");

        AdjDetailRptQueryInfo info = new AdjDetailRptHelper().handleRptQueryParam(query(filter));

        // No openway item was given here, and the open way comes back as "1".
        assertEquals("1", info.getOpenWay());
        assertEquals("page-1", info.getPageId());
        // The department 201 filter becomes adminorg in [2001, 2002]. Two org filters are
        // expected: "org in [11]", the chosen orgs limited to those permitted, and "org in [11,
        // 13]", the orgs as chosen. The order of the list is asserted as well.
        assertEquals(List.of("status not in [E, F]", "initstatus in [ , 2]", "datastatus in [0, 1, 2]", "enable = 1",
                "iscurrentversion = 0", "datastatus in [1, 2]",
                "hcdm_decadjrelperson.empnumber = Zhang OR (hcdm_decadjrelperson.name like %Zhang%)",
                "hcdm_decadjrelperson.adminorg in [2001, 2002]", "hcdm_decadjrelperson.empgroup in [501]",
                "bsed <= " + END + " AND (bsled >= " + START + ")", "org in [11]", "salaryadjfile.number like F%",
                "org in [11, 13]", "hcdm_decadjrelperson.stdscm in [301]"), texts(info.getFilters()));
        // Fields come from display scheme 900; item_1001 is typed BigDecimal in the row meta while
        // the others are strings and a date.
        assertEquals(List.of("org.name", "adjtype", "bsed", "item_1001"), info.getMainSelectFields());
        assertArrayEquals(new String[]{"org.name", "adjtype", "bsed", "item_1001"}, info.getRowMeta().getFieldNames());
        assertArrayEquals(new DataType[]{DataType.StringType, DataType.StringType, DataType.DateType, DataType.BigDecimalType},
                info.getRowMeta().getDataTypes());
        // Copying the entry set into a list makes the sort order part of the check: bsed
        // descending first, then adjtype ascending.
        assertEquals(List.of(Map.entry("bsed", "DESC"), Map.entry("adjtype", "ASC")), new ArrayList<>(info.getOrderByFieldMap().entrySet()));
    }

    @Test
    void emptyEqualityOnBaseDataNameBecomesIdZeroAndOnComboAlsoMatchesBlanks() {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("openway", "2");
        // The list is mutable, and the second filter nests an adjtype comparison inside an AND.
        filter.setQFilters(new ArrayList<>(List.of(
                new QFilter("org.name", "=", "EMPTY"),
                new QFilter("bsed", "!=", "EMPTY").and(new QFilter("adjtype", "=", "EMPTY")),
                new QFilter("adjtype", "!=", "EMPTY"),
                new QFilter("item_1001", "=", "EMPTY"))));

        AdjDetailRptQueryInfo info = new AdjDetailRptHelper().handleRptQueryParam(query(filter));

        // org.name = EMPTY turns into org.id = 0. The nested adjtype = EMPTY gains OR branches for
        // "" and a single space. The != comparisons and item_1001 = EMPTY stay as they were.
        assertEquals(List.of("org.id = 0", "bsed != EMPTY AND (adjtype = EMPTY OR (adjtype = ) OR (adjtype =  ))",
                "adjtype != EMPTY", "item_1001 = EMPTY"), texts(info.getFilters()));
    }

    @Test
    void orgFilterIsLimitedToPermittedOrgsUnlessAllOrgsOrSuperUser() {
        FilterInfo chosen = new FilterInfo();
        chosen.addFilterItem("org", refs("bos_org", 11, 13));
        FilterInfo none = new FilterInfo();
        AdjDetailRptQueryInfo report = new AdjDetailRptQueryInfo();
        // This permission entity limits orgs to the user's permitted set, while hcdm_adjfileinfo
        // below does not.
        report.setPermEntityCode("hcdm_adjrecordrptqentity");
        AdjDetailRptQueryInfo allOrgs = new AdjDetailRptQueryInfo();
        allOrgs.setPermEntityCode("hcdm_adjfileinfo");

        // For user 1, chosen orgs 11 and 13 are cut to 11, and with no choice the filter falls
        // back to the permitted 11, 12 and 14.
        assertEquals("org in [11]", text(AdjDetailRptHelper.buildOrgFilter(chosen, report, false)));
        assertEquals("org in [11, 12, 14]", text(AdjDetailRptHelper.buildOrgFilter(none, report, false)));
        // With hcdm_adjfileinfo the choice is kept as is, and with no choice the filter is an
        // empty in list.
        assertEquals("org in [11, 13]", text(AdjDetailRptHelper.buildOrgFilter(chosen, allOrgs, false)));
        assertEquals("org in []", text(AdjDetailRptHelper.buildOrgFilter(none, allOrgs, false)));
        RequestContext.get().setCurrUserId(2L);
        // For user 2 with the third argument true, no choice yields "1 != 1", which matches no
        // rows, while a choice is kept as is.
        assertEquals("1 != 1", text(AdjDetailRptHelper.buildOrgFilter(none, report, true)));
        assertEquals("org in [11, 13]", text(AdjDetailRptHelper.buildOrgFilter(chosen, report, true)));
    }
}
