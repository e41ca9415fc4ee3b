/*
 * Drives the salary-adjustment confirmation flow through the application service taken from
 * DomainFactory, on adjconfirm/app.json. It covers creating confirmation persons for bills,
 * sending and reminding over each bill's channel, online and offline answers passed back to
 * approval persons, accounts and verification codes, letter preview, download, print and
 * attachment zips, the variable extension point, and creating an approval bill with its persons.
 * Most tests start with createPersons, which records Alice's and Bob's generated ids. The
 * extension registry, sent messages and print jobs are cleared around each test so that
 * registrations and counts stay within one test.
 */
package kd.swc.hcdm.business.adjapplication.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbss.mservice.HBSSSafeUrlService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmVarFetchDataService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.sdkservice.AdjApprovalBillServiceImpl;

/**
 * The confirmation jobs at the application level on adjconfirm/app.json, with the service made as the
 * program makes it (DomainFactory). Bill 1 (scheme with confirmation, message-center template) has Alice and
 * Bob, bill 2's scheme has no confirmation, bill 3 (SMS template) already has Carol's confirmation 31.
 */
class AdjApprovalApplicationServiceTest {

    /**
     * Carol's confirmation person already exists in the loaded data, so her id is fixed. Alice's
     * and Bob's ids are generated and only known after createPersons.
     */
    private static final long CAROL = 31L;

    private AdjApprovalApplicationService service;

    private long alice;

    private long bob;

    @BeforeEach
    void setUp() throws Exception {
        Store.reset();
        // Clearing the registry before the load means an extension registered by an earlier test
        // cannot change this one.
        HRPlugInProxyFactory.clear();
        MessageCenterServiceHelper.sent().clear();
        BosPrintServiceHelper.printed().clear();
        Host.load("adjconfirm/app.json");
        // DomainFactory supplies the service with the same wiring the program uses.
        service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
    }

    /**
     * The zip test points kd.fileservice.root at a temporary directory, and the property is
     * removed here so later tests do not read from it.
     */
    @AfterEach
    void tearDown() {
        HRPlugInProxyFactory.clear();
        System.clearProperty("kd.fileservice.root");
    }

    /**
     * Creates confirmation persons for bills 1, 2 and 3, then reads back the ids generated for
     * Alice (person 501) and Bob (502) on bill 1.
     */
    private void createPersons() {
        service.createAdjConfirmPerson(new ArrayList<>(List.of(1L, 2L, 3L)));
        alice = confirmPerson(501L).getLong("id");
        bob = confirmPerson(502L).getLong("id");
    }

    /**
     * Finds a confirmation person by person id and bill. Person 503 (Carol) is on bill 3, and
     * every other person used here is on bill 1. get(0) throws if the row does not exist.
     */
    private static DynamicObject confirmPerson(long personId) {
        return Store.query("hcdm_adjconfirmperson", new QFilter[]{new QFilter("person", "=", personId),
                new QFilter("adjapprovalbill", "=", personId == 503L ? 3L : 1L)}, null, -1).get(0);
    }

    /**
     * Loads an approval person by id so that its confirm and sync status can be read.
     */
    private static DynamicObject apprPerson(long id) {
        return Store.load("hcdm_adjapprperson", List.of(id)).get(0);
    }

    // ---------------------------------------------------------------- C1

    @Test
    void c1CreatesOneUnsentPersonPerFileOfConfirmingBillsOnce() {
        createPersons();
        List<DynamicObject> rows = Store.loadAll("hcdm_adjconfirmperson");
        // Three rows: Alice and Bob made for bill 1, plus Carol's existing row on bill 3. Bill 2
        // adds none.
        assertEquals(3, rows.size());
        // Bob's row points at his file 702 and employee 602. It starts unconfirmed, with confirm
        // type "0", and unsent.
        DynamicObject row = confirmPerson(502L);
        assertEquals(702L, row.getLong("adjfile.id"));
        assertEquals(602L, row.getLong("employee.id"));
        assertEquals("0", row.getString("confirmstatus"));
        assertEquals("0", row.getString("confirmtype"));
        assertEquals("0", row.getString("issend"));

        // bill 1 has its persons now, bill 2 does not confirm, bill 3 had one: nothing more is made
        service.createAdjConfirmPerson(new ArrayList<>(List.of(1L, 2L, 3L)));
        assertEquals(3, Store.loadAll("hcdm_adjconfirmperson").size());
        // by file the caller decides: no check of the bill
        service.createAdjConfirmPersonByFileId(2L, List.of(703L));
        assertEquals(4, Store.loadAll("hcdm_adjconfirmperson").size());
    }

    // ---------------------------------------------------------------- C3

    @Test
    void c3SendsLinksByEachBillsChannelAndMarksThemSent() {
        createPersons();
        List<Long> all = List.of(CAROL, alice, bob);
        // Every id comes back in the order given, meaning all three were sent.
        assertEquals(all, service.sendAdjConfirm(all));

        List<MessageInfo> sent = MessageCenterServiceHelper.sent();
        assertEquals(3, sent.size());
        // Carol's bill uses the SMS template, so her message goes out by sms and mc with her phone
        // in the params. Alice's bill sends only through the message center, to her platform user
        // 9001.
        MessageInfo sms = sent.get(0);
        assertEquals("MSG-SMS", sms.getTemplateNumber());
        assertEquals("sms,mc", sms.getNotifyType());
        assertEquals(List.of("13800000003"), sms.getParams().get("phone"));
        MessageInfo mc = sent.get(1);
        assertEquals("mc", mc.getNotifyType());
        assertEquals(List.of(9001L), mc.getUserIds());
        // The PC link opens hcdm_pcadjlogin for the person id. The mobile link is shortened, and
        // once expanded with longUrlOf it opens hcdm_h5adjlogin with the account id and the person
        // id.
        assertTrue(mc.getContentUrl().endsWith("formId=hcdm_pcadjlogin&pkId=" + alice));
        assertTrue(HBSSSafeUrlService.longUrlOf(mc.getMobContentUrl()).endsWith("form=hcdm_h5adjlogin&accountId=" + kd.bos.context.RequestContext.get().getAccountId() + "&pkId=" + alice));
        // Sending marks the person sent and stamps sendtime.
        assertEquals("1", confirmPerson(501L).getString("issend"));
        assertNotNull(confirmPerson(501L).getDate("sendtime"));

        // sent ones are not sent again
        assertTrue(service.sendAdjConfirm(all).isEmpty());
        // The message count stays at 3 because no message was added.
        assertEquals(3, sent.size());
    }

    @Test
    void repeatSendOnlyRemindsSentUnconfirmedPersonsUpToTheSmsLimit() {
        createPersons();
        // Reminding a person who was never sent fails for that person with a message naming file
        // F701, Alice and E601, and no id succeeds.
        Map<String, Object> notSent = service.repeatSendAdjConfirm(List.of(alice));
        assertEquals(List.of(), notSent.get("successPk"));
        assertEquals(List.of("F701：Alice（E601）调薪确认发送状态为“未发送”，不能进行催办。"), notSent.get("errorMsgList"));

        service.sendAdjConfirm(List.of(CAROL, alice, bob));
        service.onLineConfirmAgree(alice);
        // Alice has confirmed online, so only Bob is reminded: one error for Alice, Bob's sendnum
        // rises to 1, and the message count goes from 3 to 4.
        Map<String, Object> result = service.repeatSendAdjConfirm(List.of(alice, bob));
        assertEquals(List.of(bob), result.get("successPk"));
        assertEquals(1, ((List<?>) result.get("errorMsgList")).size());
        assertEquals(1, confirmPerson(502L).getInt("sendnum"));
        assertEquals(4, MessageCenterServiceHelper.sent().size());

        // an extension lowers the SMS limit to 1: Carol's bill sends by SMS, her first reminder passes, her second not
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#onGetAdjConfirmSmsSendNum",
                new IDecAdjApprExtPlugin() {
                    @Override
                    public void onGetAdjConfirmSmsSendNum(kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent event) {
                        // The extension overrides the limit on SMS reminders, setting it to 1.
                        event.setSmsSendNum(1);
                    }
                });
        // Carol had not been reminded before, so this first SMS reminder is within the limit of 1.
        assertEquals(List.of(CAROL), service.repeatSendAdjConfirm(new ArrayList<>(List.of(CAROL))).get("successPk"));
        // The second reminder is refused with the limit message, and her sendnum stays at 1.
        Map<String, Object> limited = service.repeatSendAdjConfirm(new ArrayList<>(List.of(CAROL)));
        assertEquals(List.of(), limited.get("successPk"));
        assertEquals(List.of("短信催办次数已达上限，无法继续催办。"), limited.get("errorMsgList"));
        assertEquals(1, confirmPerson(503L).getInt("sendnum"));
    }

    @Test
    void sendingStopsWithoutReceiverOrMessageTemplate() {
        createPersons();
        // Deleting contact row 803 removes what Carol's SMS is sent to. Sending throws, and she
        // stays unsent.
        Store.delete("hrpi_percontact", List.of(803L));
        assertThrows(KDBizException.class, () -> service.sendAdjConfirm(List.of(CAROL)));
        assertEquals("0", confirmPerson(503L).getString("issend"));

        // Clearing the message template of confirmation template 100, which bill 1 uses, makes
        // sending to Alice throw with the empty-template message.
        DynamicObject tpl = Store.load("hcdm_adjconfirmtpl", List.of(100L)).get(0);
        tpl.set("msgtemplate", null);
        Store.save(tpl);
        KDBizException noTpl = assertThrows(KDBizException.class, () -> service.sendAdjConfirm(List.of(alice)));
        assertEquals("调薪确认模板为空，发送失败。", noTpl.getMessage());
        // Neither failed send produced a message.
        assertTrue(MessageCenterServiceHelper.sent().isEmpty());
    }

    // ---------------------------------------------------------------- C4

    @Test
    void c4OnlineAnswersAndOfflineConfirmationSyncByTheSchemesCondition() {
        createPersons();
        // Alice agrees and Bob refuses online. Carol has not answered, so she reads NOT_CONFIRM.
        service.onLineConfirmAgree(alice);
        service.onLineConfirmRefuse(bob);
        assertEquals(Map.of(alice, AdjConfirmFeedbackStatus.CONFIRMED, bob, AdjConfirmFeedbackStatus.REFUSED,
                CAROL, AdjConfirmFeedbackStatus.NOT_CONFIRM), service.getAdjConfirmFeedbackStatus(List.of(alice, bob, CAROL)));
        // the scheme passes confirmed ("1") persons on, not refused ones
        assertEquals("1", apprPerson(41L).getString("confirmstatus"));
        // synstatus "0" means waiting, so Alice's approval person 41 is queued for the next sync
        // to her adjustment file.
        assertEquals("0", apprPerson(41L).getString("synstatus"));
        assertNull(apprPerson(42L).getString("confirmstatus"));

        // Files are matched to persons by name: Carol_E603 is her name and employee number, while
        // Nobody_E000.pdf matches nobody.
        List<Map<String, Object>> files = new ArrayList<>();
        files.add(new HashMap<>(Map.of("name", "Carol_E603.docx", "url", "http://h/download.do?path=/up/c3.docx", "type", "docx", "uid", "u3")));
        files.add(new HashMap<>(Map.of("name", "Nobody_E000.pdf", "url", "http://h/download.do?path=/up/n.pdf", "type", "pdf", "uid", "u4")));
        // Both ids come back, although Bob had already refused online.
        assertEquals(List.of(CAROL, bob), service.submitOfflineConfirm(List.of(CAROL, bob), files));

        // only the unconfirmed Carol gets the file named after her, before her earlier ones, and is synced
        List<Map<String, Object>> carolFiles = service.getConfirmPersonAttachment(List.of(CAROL), false).get(CAROL);
        assertEquals(List.of("u3", "u1", "u2"), carolFiles.stream().map(f -> f.get("uid")).collect(java.util.stream.Collectors.toList()));
        // Carol's approval person 44 becomes confirmed, while 43 keeps a null status.
        assertEquals("1", apprPerson(44L).getString("confirmstatus"));
        assertNull(apprPerson(43L).getString("confirmstatus"));
        // every person handed in is marked confirmed offline
        assertEquals("1", confirmPerson(502L).getString("confirmstatus"));
        // confirmtype "1" marks an offline confirmation, against the "0" set when the row was
        // created.
        assertEquals("1", confirmPerson(502L).getString("confirmtype"));
        // Bob still gets an empty attachment list, because no file carried his name.
        assertTrue(service.getConfirmPersonAttachment(List.of(bob), false).get(bob).isEmpty());
    }

    // ---------------------------------------------------------------- C5

    @Test
    void c5AccountPasswordLoginAndReset() throws Exception {
        createPersons();
        // Bill 1's scheme sets the confirmation password type for its persons.
        assertEquals(AdjConfirmPasswordType.ADJ_CONFIRM_PASSWORD, service.getPasswordType(alice));
        assertFalse(service.isAdjConfirmAccount(alice));
        // An empty result means the account was saved. Only Alice has one, as isAdjConfirmAccount
        // shows for Bob.
        assertEquals("", service.saveAdjConfirmAccount("Abcd1234", 501L, alice));
        assertTrue(service.isAdjConfirmAccount(alice));
        assertFalse(service.isAdjConfirmAccount(bob));
        // A login check passes with the saved password and fails when one character differs.
        assertTrue(service.adjConfirmQueryCountLogin("Abcd1234", alice));
        assertFalse(service.adjConfirmQueryCountLogin("Abcd1235", alice));

        // "Info []" is a validate result with no errors. The new password then logs in.
        assertEquals("Info []", result(service.resetPassword("Xyz98765", alice)));
        assertTrue(service.adjConfirmQueryCountLogin("Xyz98765", alice));
        // A second reset to the current password returns the Error level with its single message.
        assertEquals("Error [新密码不能与旧密码相同。]", result(service.resetPassword("Xyz98765", alice)));
        // bill 2's scheme sets no password type
        service.createAdjConfirmPersonByFileId(2L, List.of(703L));
        long onBill2 = Store.query("hcdm_adjconfirmperson", new QFilter[]{new QFilter("adjapprovalbill", "=", 2L)}, null, -1).get(0).getLong("id");
        assertNull(service.getPasswordType(onBill2));
        // payslip sign-in needs a payslip password
        assertThrows(KDBizException.class, () -> service.payslipLogin("123456", alice));
    }

    @Test
    void c5VerificationCodesBySmsAndImage() throws Exception {
        createPersons();
        // The image code is generated first and kept. queryLastSMS then returns the code of the
        // SMS just sent, which must appear in the message content.
        String image = service.generateRandomImageCode().getCode();
        assertTrue(service.sendSMSVerifyCodeByTpl("13800000001", alice));
        MessageInfo message = MessageCenterServiceHelper.sent().get(0);
        String sms = service.queryLastSMS().getCode();
        assertTrue(message.getContent().contains(sms));
        // The SMS goes by sms only, to Alice's platform user 9001.
        assertEquals(List.of(9001L), message.getUserIds());
        assertEquals("sms", message.getNotifyType());

        // the phone is compared without dashes, the image code without case
        assertEquals("Info []", result(service.validateUserPhone("13800000001", image.toLowerCase(), sms, alice)));
        // With phone, image code and SMS code all wrong, one message lists all three failures.
        // With only an empty SMS code, only that check fails.
        assertEquals("Error [当前用户手机号不匹配、随机验证码错误、手机验证码错误，请重新输入]",
                result(service.validateUserPhone("13900000000", image + "x", sms + "1", alice)));
        assertEquals("Error [手机验证码错误，请重新输入]", result(service.validateUserPhone("13800000001", image, "", alice)));
        // Carol has no platform user: no code is sent
        assertFalse(service.sendSMSVerifyCodeByTpl("13800000003", CAROL));
        // Only Alice's message exists, because Carol's refused request sent nothing.
        assertEquals(1, MessageCenterServiceHelper.sent().size());
    }

    /**
     * Reads a validate result's errorLevel and errorList fields by reflection and joins them, as
     * in "Error [message]". It throws ReflectiveOperationException if either field is absent.
     */
    private static String result(Object validateResult) throws ReflectiveOperationException {
        java.lang.reflect.Field level = validateResult.getClass().getDeclaredField("errorLevel");
        java.lang.reflect.Field errors = validateResult.getClass().getDeclaredField("errorList");
        level.setAccessible(true);
        errors.setAccessible(true);
        return level.get(validateResult) + " " + errors.get(validateResult);
    }

    // ---------------------------------------------------------------- C6

    @Test
    void c6PreviewDownloadAndPrintLettersThroughPrintService() {
        createPersons();
        List<Long> ids = List.of(alice, bob);
        // Preview records one print job and returns one link per letter, each a download.do link
        // on that job's task id.
        List<String> preview = service.previewAdjConfirmPDF(ids);
        String taskId = BosPrintServiceHelper.printed().get(0).getAttach().getTaskId();
        assertEquals(2, preview.size());
        assertTrue(preview.get(0).contains("/api/print/download.do?taskId=" + taskId + "&attachId="));
        // Download records the second job. Each link points under print/<task id>/ in the temp
        // file area, with the name PT-CONFIRM_ plus the person id and .pdf.
        List<String> download = service.downloadAdjConfirmPDF(ids);
        String exportTask = BosPrintServiceHelper.printed().get(1).getAttach().getTaskId();
        assertEquals("http://localhost:8080/ierp/tempfile/download.do?print/" + exportTask + "/PT-CONFIRM_" + alice + ".pdf", download.get(0));
        // two letters of one file: the person count differs from the letters and no link is given
        service.createAdjConfirmPersonByFileId(2L, List.of(703L));
        long onBill2 = Store.query("hcdm_adjconfirmperson", new QFilter[]{new QFilter("adjapprovalbill", "=", 2L)}, null, -1).get(0).getLong("id");
        assertTrue(service.downloadAdjConfirmPDF(List.of(CAROL, onBill2)).isEmpty());

        // The print is the fourth recorded job (index 3), because the refused download still
        // recorded job 2.
        service.doPrintAdjConfirmPDF(ids, "printer-1");
        assertEquals("printer-1", BosPrintServiceHelper.printed().get(3).getPrinterId());
    }

    @Test
    void c6LetterTextsFromDetailRowsOrFromThePrintParameters() {
        createPersons();
        // Alice's text comes from her detail rows. Amounts are formatted as in ¥1,200.50, there is
        // one loop line per item, and {bonus} stays because nothing fills it.
        Map<String, Object> alicePreview = service.queryAdjConfirmPreviewParam(List.of(alice, CAROL)).get(alice);
        assertEquals("Dear Alice: Base ¥1,200.50;<br/>Post ¥300.00;<br/> {bonus}", alicePreview.get("confirmtext"));
        assertEquals("Alice", alicePreview.get("personname"));
        assertEquals("E601", alicePreview.get("personnumber"));
        // The phone comes back with its dashes, gender as text, and feedbackstatus "0" for a
        // person who has not answered.
        assertEquals("138-0000-0001", alicePreview.get("phone"));
        assertEquals("Female", alicePreview.get("gender"));
        assertEquals("0", alicePreview.get("feedbackstatus"));

        // Rows passed in the parameters are used in place of stored ones. dataRowMainMap gives the
        // name Robert, and dataRowItemMap gives the loop items, whose amounts are printed
        // unformatted (10, 20).
        Map<String, Object> params = new HashMap<>();
        params.put("adjConfirmTplAndPersonMap", Map.of(100L, List.of(bob)));
        params.put("dataRowMainMap", Map.of(bob, Map.of("name", "Robert")));
        params.put("dataRowItemMap", Map.of(bob, List.of(Map.of("item", "Base", "amount", 10), Map.of("item", "Post", "amount", 20))));
        assertEquals("Dear Robert: Base 10;<br/>Post 20;<br/> ", service.queryAdjConfirmPreviewParam(List.of(bob), params).get(bob).get("confirmtext"));
        // The built texts are also written into the same parameter map under
        // adjConfirmPersonTextMap.
        assertEquals(Map.of(bob, "Dear Robert: Base 10;<br/>Post 20;<br/> "), params.get("adjConfirmPersonTextMap"));

        // a print extension gives the final text and the file name
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService#getLastPrintContent",
                new IAdjConfirmPrintExtService() {
                    @Override
                    public void getLastPrintContent(kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent event) {
                        event.setTextContentMap(Map.of(bob, "custom"));
                    }
                });
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService#setDownLoadFileName",
                new IAdjConfirmPrintExtService() {
                    @Override
                    public void setDownLoadFileName(kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent event) {
                        event.setFileName("letter-" + ((Map<?, ?>) event.getParameterMap().get("adjConfirmTplAndPersonMap")).keySet() + ".pdf");
                    }
                });
        // With the print extension registered, its text replaces the built letter.
        assertEquals("custom", service.queryAdjConfirmPreviewParam(List.of(bob), params).get(bob).get("confirmtext"));
        // The URL carries the job's file path and the extension's file name. letter-[100].pdf
        // comes from the key set of adjConfirmTplAndPersonMap.
        String url = service.downloadAdjConfirmPDFOnePage(params);
        assertTrue(url.endsWith("path=print/" + BosPrintServiceHelper.printed().get(0).getAttach().getTaskId() + "/PT-CONFIRM_" + bob + ".pdf&fileName=letter-[100].pdf"), url);
    }

    @Test
    void c6ExportsAttachmentsAsOneZipWithDistinctNames(@TempDir Path root) throws Exception {
        // Attachments stored with path /up/c1.pdf are read from attachment/up under this root.
        System.setProperty("kd.fileservice.root", root.toString());
        Files.createDirectories(root.resolve("attachment/up"));
        Files.writeString(root.resolve("attachment/up/c1.pdf"), "first");
        Files.writeString(root.resolve("attachment/up/c2.pdf"), "second");

        // true asks for one zip of the person's attachments. The zip is read back from the temp
        // file cache under the returned URL, whose name holds the org name OrgA.
        Map<Long, List<Map<String, Object>>> zip = service.getConfirmPersonAttachment(List.of(CAROL), true);
        String url = (String) zip.get(CAROL).get(0).get("url");
        assertTrue(url.contains("name=OrgA_调薪确认_"), url);
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().get(url)))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes()));
            }
        }
        // Both files would be named Carol_E603.pdf, so the second gets "(1)" before the extension.
        assertEquals(Map.of("Carol_E603.pdf", "first", "Carol_E603(1).pdf", "second"), entries);

        // files that cannot be read leave no archive
        Files.delete(root.resolve("attachment/up/c1.pdf"));
        Files.delete(root.resolve("attachment/up/c2.pdf"));
        // When no file can be read, the result map is empty rather than holding an empty list.
        assertTrue(service.getConfirmPersonAttachment(List.of(CAROL), true).isEmpty());
    }

    // ---------------------------------------------------------------- C8 (extension point)

    @Test
    void c8VariableExtensionFillsItsVariablesForKnownPersons() {
        createPersons();
        // the application's own plug-in leaves extension variables alone
        assertEquals("Dear Bob: Base ¥900.00;<br/> {bonus}", service.queryAdjConfirmNotify(bob).get(bob).get("htmlText"));

        // The variable extension gives Bob both bonus and item, and also a value for person 999,
        // who was not asked for.
        HRPlugInProxyFactory.register("kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmVarFetchDataService#onGetVarValue",
                (IAdjConfirmVarFetchDataService) event -> {
                    event.getResult().put(bob, new HashMap<>(Map.of("bonus", "¥50.00", "item", "Bonus")));
                    event.getResult().put(999L, new HashMap<>(Map.of("bonus", "lost")));
                });
        List<Map<Long, Map<String, Object>>> notify = service.queryAdjConfirmNotify(List.of(bob, alice));
        // Bob's extension values fill {bonus} and replace the loop's item with Bonus. Alice has no
        // extension values and keeps {bonus}.
        assertEquals("Dear Bob: Bonus ¥900.00;<br/> ¥50.00", notify.get(0).get(bob).get("htmlText"));
        assertEquals("Dear Alice: Base ¥1,200.50;<br/>Post ¥300.00;<br/> {bonus}", notify.get(1).get(alice).get("htmlText"));
        // The notify map also carries confirmstatus, which is "0" before any answer.
        assertEquals("0", notify.get(0).get(bob).get("confirmstatus"));
    }

    // ---------------------------------------------------------------- S1

    @Test
    void s1CreatesBillWithItsPersonsInOneTransaction() {
        // Only the scheme is set on the new bill. Number, org and create time are filled by the
        // create call.
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("hcdm_adjapprbill"));
        bill.set("salaryadjscm", 10L);
        // Two rows for file 701 (items 61 and 62) and one for 702 become two approval persons.
        // 701's person has one entry per row.
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(new HashMap<>(Map.of("adjfile", 701L, "person", 501L, "standarditem", 61L, "amount", new BigDecimal("1000"))));
        rows.add(new HashMap<>(Map.of("adjfile", 701L, "person", 501L, "standarditem", 62L, "amount", new BigDecimal("200"))));
        rows.add(new HashMap<>(Map.of("adjfile", 702L, "person", 502L, "standarditem", 61L, "amount", new BigDecimal("300"))));

        // With "save" the bill's id is set on the object passed in, and it is the only success id.
        OperationResult result = new AdjApprovalBillServiceImpl().createAdjApprovalBill(bill, rows, "save");
        long billId = bill.getLong("id");
        assertEquals(List.of(billId), result.getSuccessPkIds());
        DynamicObject saved = Store.load("hcdm_adjapprbill", List.of(billId)).get(0);
        // The saved bill carries number TJ008, org 1 and a create time that the caller never set.
        assertEquals("TJ008", saved.getString("billno"));
        assertEquals(1L, saved.getLong("org.id"));
        assertNotNull(saved.getDate("createtime"));
        List<DynamicObject> persons = Store.query("hcdm_adjapprperson", new QFilter[]{new QFilter("adjapprbill", "=", billId)}, null, -1);
        assertEquals(2, persons.size());
        DynamicObject first = persons.stream().filter(p -> p.getLong("adjfile.id") == 701L).findFirst().get();
        assertEquals(2, first.getDynamicObjectCollection("entryentity").size());
        // The second entry of 701's person holds the second row's 200, so entries follow row
        // order. compareTo ignores scale.
        assertEquals(0, new BigDecimal("200").compareTo(first.getDynamicObjectCollection("entryentity").get(1).getBigDecimal("amount")));
        assertNotNull(first.getDate("updatetime"));
    }

    @Test
    void s1FailedOperationRollsBackPersonsAndUnknownFieldsAreRefused() {
        // The count of approval persons is taken first so the test can show that none remain after
        // the failure.
        int before = Store.loadAll("hcdm_adjapprperson").size();
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("hcdm_adjapprbill"));
        List<Map<String, Object>> rows = List.of(Map.of("adjfile", 701L, "standarditem", 61L));
        // The bill has no scheme, its row has no person, and "submit" fails. The call returns
        // null, the person count is unchanged, and no bill id beyond 3 exists.
        assertNull(new AdjApprovalBillServiceImpl().createAdjApprovalBill(bill, rows, "submit"));
        assertEquals(before, Store.loadAll("hcdm_adjapprperson").size());
        assertTrue(Store.loadAll("hcdm_adjapprbill").stream().allMatch(b -> b.getLong("id") <= 3L));

        // A row field that the approval person does not have is refused with an exception whose
        // message names that field.
        KDBizException error = assertThrows(KDBizException.class, () -> new AdjApprovalBillServiceImpl().createAdjApprovalBill(
                new DynamicObject(EntityMetadataCache.getDataEntityType("hcdm_adjapprbill")), List.of(Map.of("adjfile", 701L, "nosuchfield", 1)), "save"));
        assertTrue(error.getMessage().contains("nosuchfield"));
    }
}
