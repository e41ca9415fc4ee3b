/*
 * Tests AdjFileCertCommonHelper when every licence check is refused. It checks which calls return
 * the refusal text, which return null or empty results, how the refusal reaches a form view, and
 * which point update and release requests SWCCertCommonHelper records. Data comes from
 * adjfileapp/app.json.
 */
package kd.swc.hcdm.business.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Host;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;

/**
 * F4: the licence stand-in refuses every check (adjfileapp/app.json: file 10 of person 70, index
 * 700, in service; file 20 of person 71, index 710, resigned).
 */
class AdjFileCertCommonHelperTest {
    /**
     * The exact text every refused check is expected to return.
     */
    private static final String REFUSAL = "当前租户没有应用 0VO5EV13=I9W 的许可，不能使用 hcdm_adjfileinfo。";

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("adjfileapp/app.json");
    }

    @Test
    void everyCheckReportsTheRefusal() {
        DynamicObject person = new DynamicObject(Meta.get("hrpi_person"));
        person.set("personindexid", 700L);
        // The same person is passed twice, so the fail set holds index 700 only once and the
        // success set is empty.
        Map<String, Object> apply = AdjFileCertCommonHelper.verifyCert(List.of(person, person));
        assertEquals(Set.of(), apply.get("successList"));
        assertEquals(Set.of(700L), apply.get("failList"));
        assertEquals(REFUSAL, apply.get("message"));

        assertEquals(REFUSAL, AdjFileCertCommonHelper.verifyExistPerson(List.of(70L)));
        // File 10 belongs to an in-service person, which is enough for the call to return the
        // refusal even though file 20 is also in the list.
        assertEquals(REFUSAL, AdjFileCertCommonHelper.verifyExistFile(List.of(10L, 20L)));
        // a resigned person's file, or none, takes no point and is not checked
        assertNull(AdjFileCertCommonHelper.verifyExistFile(List.of(20L)));
        // An empty list is not checked and gives null.
        assertNull(AdjFileCertCommonHelper.verifyExistFile(List.of()));

        // not an unallocated licence: every file asked about carries the message
        assertEquals(Map.of(10L, REFUSAL, 20L, REFUSAL), AdjFileCertCommonHelper.verifyExistFileWithMsgMap(List.of(10L, 20L)));
        // A list with only the resigned person's file gives an empty map.
        assertTrue(AdjFileCertCommonHelper.verifyExistFileWithMsgMap(List.of(20L)).isEmpty());
    }

    @Test
    void refusalIsShownOnTheView() {
        FormView main = new FormView(null, null);
        FormView view = new FormView(null, null);
        view.setMainView(main);
        // The check returns false, and the error is posted on the main view, not on the view
        // passed in.
        assertFalse(AdjFileCertCommonHelper.verifyCertCount(view));
        assertEquals(List.of(REFUSAL), main.errorNotifications());
        assertEquals(List.of(main), view.sentTo());

        // This call returns true when it is refused, and it opens the hbp_certnotice form carrying
        // the refusal as its message parameter.
        assertTrue(AdjFileCertCommonHelper.verifyExistFileNew(List.of(10L), view));
        FormShowParameter notice = view.shownForms().get(0);
        assertEquals("hbp_certnotice", notice.getFormId());
        assertEquals(REFUSAL, notice.getCustomParam("message"));
        assertFalse(AdjFileCertCommonHelper.verifyExistFileNew(List.of(20L), view));
        // File 20 returns false and opens no second form.
        assertEquals(1, view.shownForms().size());
    }

    @Test
    void pointsAreTakenForSubmittedFilesAndReleasedForOthers() {
        // The request log is shared by all tests, so only the entries added after this offset are
        // compared.
        int before = SWCCertCommonHelper.requests().size();
        AdjFileCertCommonHelper.calPersonCertByFileId(List.of(10L));
        AdjFileCertCommonHelper.calPersonCertByIndexId(List.of(700L, 999L));
        // Each call adds an update followed by a release. Index 700 is updated both times, while
        // index 999 from the second call is released.
        assertEquals(List.of("update 0VO5EV13=I9W hcdm_adjfileinfo [700]", "release 0VO5EV13=I9W hcdm_adjfileinfo []",
                "update 0VO5EV13=I9W hcdm_adjfileinfo [700]", "release 0VO5EV13=I9W hcdm_adjfileinfo [999]"),
                SWCCertCommonHelper.requests().subList(before, before + 4));
    }
}
