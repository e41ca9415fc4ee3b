/*
 * Checks the small helpers behind the confirmation forms against the adjconfirm/app.json fixture.
 * The helpers cover choosing the form by source, validating template text and passwords, inserting
 * a variable into the content control, reading the person id from the show parameters, and reading
 * the default printer. The user-info lookup is cached on the view: a second read through the same
 * view still works after the stored row is deleted, while a new view finds nothing.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.stub.FormView;
import kd.bos.stub.Host;
import kd.bos.stub.Store;

/** The confirmation forms' helpers on adjconfirm/app.json (confirmation 31: Carol, file 703 of org 1000). */
class AdjConfirmHelperTest {

    @BeforeEach
    void setUp() throws Exception {
        // The fixture is loaded into a reset store, because the second test deletes rows from it.
        Store.reset();
        Host.load("adjconfirm/app.json");
    }

    @Test
    void c8FormHelpersPickFormCheckTextAndInsertVariables() {
        // Source "MOBILE" picks the third argument; a null source falls back to the second.
        assertEquals("hcdm_h5adjlogin", AdjConfirmHelper.formShowFormIdBySource("MOBILE", "hcdm_pcadjlogin", "hcdm_h5adjlogin"));
        assertEquals("hcdm_pcadjlogin", AdjConfirmHelper.formShowFormIdBySource(null, "hcdm_pcadjlogin", "hcdm_h5adjlogin"));

        // Braces and brackets must close in the order they open: "{a]" mismatches and "[{" never
        // closes.
        assertTrue(AdjConfirmHelper.checkAdjConfirmTplContent("Dear {name}: [{item} (x)]"));
        assertFalse(AdjConfirmHelper.checkAdjConfirmTplContent("{a]"));
        assertFalse(AdjConfirmHelper.checkAdjConfirmTplContent("[{"));

        assertTrue(AdjConfirmHelper.checkPassword("Abcd1234"));
        // A password with no uppercase letter is rejected, as is a four-character one.
        assertFalse(AdjConfirmHelper.checkPassword("abcd1234"));
        assertFalse(AdjConfirmHelper.checkPassword("Ab1!"));

        FormView view = new FormView(null, new FormShowParameter());
        // A single insertText call is sent to the "content" control, with the variable wrapped in
        // braces.
        AdjConfirmHelper.setArgToContent(view, "salary", "content");
        assertEquals(List.of("content.insertText[{salary}]"), view.clientCalls());
    }

    @Test
    void c8PersonIdFromParametersCachedUserInfoAndDefaultPrinter() {
        FormShowParameter byPk = new FormShowParameter();
        // The string "31" is parsed into a Long.
        byPk.setCustomParam("pkId", "31");
        assertEquals(31L, AdjConfirmHelper.getAdjConfirmPersonIdFromParam(byPk));
        // When adjConfirmPersonId is present, it wins over pkId. Without either, the result is
        // null.
        byPk.setCustomParam("adjConfirmPersonId", 32L);
        assertEquals(32L, AdjConfirmHelper.getAdjConfirmPersonIdFromParam(byPk));
        assertNull(AdjConfirmHelper.getAdjConfirmPersonIdFromParam(new FormShowParameter()));

        FormView view = new FormView(null, byPk);
        Map<String, Object> info = AdjConfirmHelper.queryBossUserInfo(view, 31L);
        assertEquals(1000L, ((Number) info.get("orgId")).longValue());
        // later reads of the page come from its cache
        Store.delete("hcdm_adjconfirmperson", List.of(31L));
        assertEquals(1000L, ((Number) AdjConfirmHelper.queryBossUserInfo(view, 31L).get("orgId")).longValue());
        assertTrue(AdjConfirmHelper.queryBossUserInfo(new FormView(null, byPk), 31L).isEmpty());

        // Read from the bos_userconfig row with id 6; once that row is deleted, there is no
        // printer and the result is null.
        assertEquals(1234567890123L, AdjConfirmHelper.getDefaultPrinter());
        Store.delete("bos_userconfig", List.of(6L));
        assertNull(AdjConfirmHelper.getDefaultPrinter());
    }
}
