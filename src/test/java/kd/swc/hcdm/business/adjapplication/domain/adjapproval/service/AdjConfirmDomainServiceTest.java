/*
 * Exercises the domain service behind salary-adjustment confirmation letters on the
 * adjconfirm/confirm.json data. It covers filling letter templates from per-person groups of
 * values, storing and checking salted account passwords, exporting and printing letters as print
 * jobs, and counting a bill's persons by send and feedback status. Before each test, setUp clears
 * the store and the recorded print jobs, loads the data, and hands the service its five entity
 * services.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPersonService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPrintTemplateService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmQueryAccountService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmTemplateService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjSchemeService;

/** The confirmation letter's domain service on adjconfirm/confirm.json, wired as the domain factory wires it. */
class AdjConfirmDomainServiceTest {

    private AdjApprovalDomainService service;

    @BeforeEach
    void setUp() throws Exception {
        // Clearing the store and the print log before loading means indexes such as
        // printed().get(0) refer only to jobs started by the current test.
        Store.reset();
        BosPrintServiceHelper.printed().clear();
        Host.load("adjconfirm/confirm.json");
        service = new AdjApprovalDomainService();
        service.setAdjConfirmPersonService(new AdjConfirmPersonService());
        service.setAdjConfirmPrintTemplateService(new AdjConfirmPrintTemplateService());
        service.setAdjConfirmQueryAccountService(new AdjConfirmQueryAccountService());
        service.setAdjConfirmTemplateService(new AdjConfirmTemplateService());
        service.setAdjSchemeService(new AdjSchemeService());
    }

    /**
     * Builds a map from alternating keys and values, so values("name", "Alice") gives
     * {name=Alice}. Arguments must come in pairs, because an odd count makes keyValues[i + 1] run
     * past the end of the array.
     */
    private static Map<String, String> values(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Reads the confirmation account saved for a person id. get(0) throws when there is no row, so
     * it is only called after an account has been saved for that person.
     */
    private static DynamicObject account(long personId) {
        return Store.query("hcdm_adjconfirmaccount", new QFilter[]{new QFilter("personid", "=", personId)}, null, -1).get(0);
    }

    // ---------------------------------------------------------------- C2

    @Test
    void c2FillsEachPersonsTemplateWithLoopAndPlaceholders() {
        // Person 11 has two value groups, one per pass of the template's loop segment. Person 21
        // has a single group holding only a name.
        Map<Long, List<List<Map<String, String>>>> params = new HashMap<>();
        params.put(11L, Arrays.asList(List.of(values("name", "Alice", "item", "Base", "amount", "100", "total", "300")),
                List.of(values("name", "Alice", "item", "Bonus", "amount", "200", "total", "300"))));
        params.put(21L, List.of(List.of(values("name", "Dan"))));

        // Each person gets the template assigned to them. Alice's loop repeats once per group with
        // <br/> after each pass, giving "Base 100<br/>Bonus 200<br/>", and Dan's template uses
        // only {name}.
        Map<Long, String> texts = service.generateAdjConfirmTextWithParam(params);
        assertEquals("Dear Alice: Base 100<br/>Bonus 200<br/> Total 300", texts.get(11L));
        assertEquals("Hello Dan", texts.get(21L));

        // Here the map chooses the template instead. Template 101 gives Alice "Hello Alice".
        // Template 100 given to Dan runs its loop once, and because his only group has no item,
        // amount or total, those placeholders stay as written.
        Map<Long, List<Long>> tplAndPersons = new LinkedHashMap<>();
        tplAndPersons.put(101L, List.of(11L));
        tplAndPersons.put(100L, List.of(21L));
        Map<Long, String> byTpl = service.generateAdjConfirmTextWithParamByTpl(params, tplAndPersons);
        assertEquals("Hello Alice", byTpl.get(11L));
        assertEquals("Dear Dan: {item} {amount}<br/> Total {total}", byTpl.get(21L));
    }

    @Test
    void templateRulesLoopSegmentsFirstGroupBlanksAndUnfilledPersons() {
        // Alice's group has a blank note and a null val. In the result both render as empty text,
        // so the note leaves "//" and val leaves "Base=;". The second group, Eve, only feeds the
        // loop.
        Map<String, String> first = values("name", "Alice", "note", "  ", "item", "Base");
        first.put("val", null);
        Map<Long, List<List<Map<String, String>>>> params = new HashMap<>();
        params.put(31L, Arrays.asList(List.of(first), List.of(values("name", "Eve", "note", "x", "item", "Bonus", "val", "200"))));

        // Templates are loaded for persons 31 and 32 and passed in. Person 32 has a template but
        // no entry in params.
        Map<Long, DynamicObject> templates = service.queryAdjConfirmTemplate(List.of(31L, 32L));
        Map<Long, String> texts = service.generateAdjConfirmTextWithParam(params, templates);
        // every group feeds the loop, only the first the other placeholders; "[]" and unknown names stay
        assertEquals("Alice//{unknown} Base=;<br/>Bonus=200;<br/> [] Alice", texts.get(31L));
        // a person with a template but no values gets the raw template
        assertEquals("{name}/{note}/{unknown} [{item}={val};] [] {name}", texts.get(32L));
        // Parameter names come back in template order with repeats kept ({name} appears twice).
        // The list also includes {unknown}, which no value group fills.
        assertEquals(List.of("name", "note", "unknown", "item", "val", "name"),
                service.queryAdjConfirmTemplateParamNames(List.of(31L)).get(31L));
        // a template id without a template gives empty text
        assertEquals("", service.generateAdjConfirmTextWithParamByTpl(params, Map.of(999L, List.of(31L))).get(31L));
    }

    // ---------------------------------------------------------------- C5

    @Test
    void c5SavesSaltedPasswordVerifiesAndResets() {
        // An empty result means the account was saved. The stored password is not the plain text.
        assertEquals("", service.saveAdjConfirmAccount("123456", 501L, 11L));
        String stored = account(501L).getString("password");
        assertNotEquals("123456", stored);

        // One right and one wrong verification leave exactly one login record, so not every
        // verification writes one.
        assertTrue(service.verifyPassword("123456", 501L, 11L));
        assertFalse(service.verifyPassword("654321", 501L, 11L));
        assertEquals(1, Store.loadAll("hcdm_adjconfirmloginrec").size());

        // Reset returns a non-null result, rewrites the same account row (there is still one row),
        // and stamps lastupdatetime. Afterwards the old password no longer verifies.
        assertNotNull(service.resetPassword("777777", 501L, 11L));
        assertTrue(service.verifyPassword("777777", 501L, 11L));
        assertFalse(service.verifyPassword("123456", 501L, 11L));
        assertNotNull(account(501L).getDate("lastupdatetime"));
        assertEquals(1, Store.loadAll("hcdm_adjconfirmaccount").size());
    }

    @Test
    void passwordRulesSaltPerPersonReuseAndMissingAccount() {
        // Persons 501 and 502 get accounts with the same password, to compare their stored hashes.
        service.saveAdjConfirmAccount("123456", 501L, 11L);
        service.saveAdjConfirmAccount("123456", 502L, 12L);
        // the salt comes from the person id, so one password gives two hashes
        assertNotEquals(account(501L).getString("password"), account(502L).getString("password"));
        // a person's hash does not open another person's account
        assertFalse(service.verifyPassword("123456", 503L, 13L));

        // a second account for a person is refused and the first one kept
        String stored = account(501L).getString("password");
        // A non-empty result is the refusal text. The stored hash is compared before and after to
        // show it was left untouched.
        assertNotEquals("", service.saveAdjConfirmAccount("999999", 501L, 11L));
        assertEquals(stored, account(501L).getString("password"));

        // resetting to the same password changes nothing
        service.resetPassword("123456", 501L, 11L);
        // lastupdatetime is still null, which shows that resetting to the current password wrote
        // nothing.
        assertNull(account(501L).getDate("lastupdatetime"));

        // resetting without an account creates one
        service.resetPassword("246810", 503L, 13L);
        // Person 503 had no account before this reset, yet the new password verifies afterwards.
        assertTrue(service.verifyPassword("246810", 503L, 13L));
    }

    // ---------------------------------------------------------------- C6

    @Test
    void c6ExportsAndPrintsLettersThroughPrintService() {
        // Exporting letters for persons 11 and 13 yields one PDF per person in a single
        // attachment. This comes from one recorded job with one task covering both ids on form
        // hcdm_adjconfirmperson with template 300.
        PrtAttach attach = service.doGenerateAdjConfirmPDF(List.of(11L, 13L));
        assertEquals(2, attach.getAttachDetail().size());
        assertEquals("pdf", attach.getAttachDetail().get(0).getFileType());
        BosPrintServiceHelper.Printed export = BosPrintServiceHelper.printed().get(0);
        // An export job carries no printer id. That is what separates it from the direct print
        // checked below.
        assertNull(export.getPrinterId());
        PrintTask task = export.getWork().getTaskList().get(0);
        assertEquals("hcdm_adjconfirmperson", task.getFormId());
        assertEquals("300", task.getTplId());
        assertEquals(List.of(11L, 13L), task.getPkIds());

        // Direct printing is recorded as the second job. It carries the printer id and an
        // attachment with one file for the one person.
        service.printAdjConfirmPDF(List.of(12L), "printer-1");
        BosPrintServiceHelper.Printed direct = BosPrintServiceHelper.printed().get(1);
        assertEquals("printer-1", direct.getPrinterId());
        assertEquals(1, direct.getAttach().getAttachDetail().size());
    }

    @Test
    void onePageLettersTakeTemplateAndPersonsFromParameters() {
        // The map's insertion order, template 100 then 101, matches the expected pk order 11, 12,
        // 21 of the single print task.
        Map<Long, List<Long>> tplAndPersons = new LinkedHashMap<>();
        tplAndPersons.put(100L, List.of(11L, 12L));
        tplAndPersons.put(101L, List.of(21L));
        Map<String, Object> parameterMap = new HashMap<>();
        // printTemplateId selects print template 302 in place of the default. The whole parameter
        // map also travels with the job in its ext params under "parameterMap".
        parameterMap.put("printTemplateId", "302");
        parameterMap.put("adjConfirmTplAndPersonMap", tplAndPersons);

        // One job yields three files, one per person across both templates.
        PrtAttach attach = service.doGenerateAdjConfirmPDFForOnePage(parameterMap);
        assertEquals(3, attach.getAttachDetail().size());
        PrintTask task = BosPrintServiceHelper.printed().get(0).getWork().getTaskList().get(0);
        assertEquals("302", task.getTplId());
        assertEquals(List.of(11L, 12L, 21L), task.getPkIds());
        assertEquals(parameterMap, BosPrintServiceHelper.printed().get(0).getWork().getExtParam().get("parameterMap"));

        // without a template id the form's default template is used; the printer comes from the map
        Map<String, Object> printMap = new HashMap<>();
        printMap.put("adjConfirmTplAndPersonMap", Map.of(100L, List.of(13L)));
        printMap.put("printerId", "printer-2");
        // Without printTemplateId the task gets 300, the same template the plain export used.
        // printerId is taken from the map.
        service.printAdjConfirmPDFForOnePage(printMap);
        BosPrintServiceHelper.Printed direct = BosPrintServiceHelper.printed().get(1);
        assertEquals("printer-2", direct.getPrinterId());
        assertEquals("300", direct.getWork().getTaskList().get(0).getTplId());
        assertEquals(1, direct.getAttach().getAttachDetail().size());
    }

    // ---------------------------------------------------------------- C7

    @Test
    void c7CountsPersonsBySendAndFeedbackStatus() {
        // Bill 1 has three persons: 2 not sent and 1 sent, which add up to the total, while
        // offlineconfirmed is counted separately. Bill 9 has no persons and gets no key at all,
        // rather than zeros.
        Map<Long, Map<String, Integer>> counts = service.countAdjConfirmStatistic(List.of(1L, 2L, 9L), null);
        assertEquals(Map.of("total", 3, "notsent", 2, "hassent", 1, "offlineconfirmed", 1), counts.get(1L));
        assertEquals(Map.of("total", 1, "notsent", 0, "hassent", 1, "offlineconfirmed", 0), counts.get(2L));
        assertFalse(counts.containsKey(9L));

        // the keyword matches a name or an employee number
        assertEquals(1, service.countAdjConfirmStatistic(List.of(1L), "Ali").get(1L).get("total"));
        // E603 matches one employee number on bill 1, and that person is the sent one.
        assertEquals(Map.of("total", 1, "notsent", 0, "hassent", 1, "offlineconfirmed", 0),
                service.countAdjConfirmStatistic(List.of(1L), "E603").get(1L));
        // When no person matches the keyword, the bill is left out, so the result map is empty.
        assertTrue(service.countAdjConfirmStatistic(List.of(1L), "nobody").isEmpty());
    }
}
