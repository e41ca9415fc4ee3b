/*
 * Checks the text of the tips shown when the standard table or the adjustment file cannot be
 * matched. The standard-table tip starts with a prefix chosen from the filled fields of
 * ShowMatchTipVo, then the message of the not-found type, and some operations add a closing
 * clause. The file tip is sent either as a tip or as an error notification, depending on the error
 * kind and on the flag kept on the view.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.DataModel;
import kd.bos.stub.FormView;
import kd.bos.stub.Meta;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;

/** M3: the tips of a failed standard-table or file match. */
class ShowMatchTipHelperTest {

    /**
     * Builds the fields the tip prefix reads from; any of them may be null.
     */
    private static ShowMatchTipVo vo(String file, String name, String number, String item, Integer seq) {
        ShowMatchTipVo vo = new ShowMatchTipVo();
        vo.setFileNumber(file);
        vo.setPersonName(name);
        vo.setPersonNumber(number);
        vo.setItemName(item);
        vo.setSeq(seq);
        return vo;
    }

    @Test
    void standardTableTipsNameTheRowOrThePersonAndItem() {
        ShowMatchTipVo full = vo("F001", "Zhang", "E01", "Base", 3);
        // With file, name and number all present, the prefix is the file number, then the name
        // with the number in brackets, then the item. CHANGEBSED adds the closing clause about
        // clearing fields.
        assertEquals("F001：Zhang（E01）【Base】生效日期下没有可用的薪酬标准表，相关字段会被清空。",
                ShowMatchTipHelper.getFinalMatchTip(full, StdTabNotFoundType.STD_UNUSEABLE, MatchOperate.CHANGEBSED));
        // IMPORT gives the same sentence without that closing clause.
        assertEquals("F001：Zhang（E01）【Base】生效日期下没有可用的薪酬标准表。",
                ShowMatchTipHelper.getFinalMatchTip(full, StdTabNotFoundType.STD_UNUSEABLE, MatchOperate.IMPORT));
        // Without name and number, the prefix is only the bracketed item.
        assertEquals("【Base】：生效日期与薪酬体系版本不匹配。",
                ShowMatchTipHelper.getFinalMatchTip(vo("F001", null, null, "Base", 3), StdTabNotFoundType.BSED_NOTMATCHWITH_SCMVID, MatchOperate.API));
        // Without an item, the row number from seq is used instead.
        assertEquals("第3行：生效日期下薪酬体系中不存在当前薪酬结构的定调薪项目，相关字段会被清空。",
                ShowMatchTipHelper.getFinalMatchTip(vo("F001", "Zhang", "E01", null, 3), StdTabNotFoundType.ITEM_NOTEXIST_INSCM, MatchOperate.CHANGEITEM));
        // With no fields at all, no prefix is added.
        assertEquals("生效日期下没有可用的薪酬体系，相关字段会被清空。",
                ShowMatchTipHelper.getFinalMatchTip(vo(null, null, null, null, null), StdTabNotFoundType.NOSTDSCM_INBSED, MatchOperate.CHANGESTDSCM));
        // a type without a tip gives none
        assertNull(ShowMatchTipHelper.getFinalMatchTip(full, StdTabNotFoundType.ITEM_NOTSETSTD_INSCM, MatchOperate.CHANGEBSED));
        assertEquals("F001：Zhang（E01）未匹配到符合条件的薪酬标准表，请核实后再添加。",
                ShowMatchTipHelper.getGradeRankMatchTip(vo("F001", "Zhang", "E01", null, 3)));
    }

    @Test
    void fileTipsFollowTheViewFlag() {
        // The view has a model of an adjustment file and no show parameter.
        FormView view = new FormView(new DataModel(new DynamicObject(Meta.get("hcdm_adjfileinfo"))), null);
        AdjfileMatchResult cover = new AdjfileMatchResult();
        cover.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.COVER_UNABLE_FILE);
        cover.setAdjFileNotFoundMsg("工号E80：定调薪档案在2024-07-01~2024-09-30处于禁用状态，请调整生效日期。");
        AdjfileMatchResult denied = new AdjfileMatchResult();
        denied.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.FILE_NOT_PERMISSION);
        denied.setAdjFileNotFoundMsg("无Li（E80）在行政组织“HQ”下的定调薪档案权限。");

        // With true, the COVER_UNABLE_FILE message is shown with its text before the first
        // full-width colon removed.
        ShowMatchTipHelper.showFileMatchTip(cover, view, true);
        // FILE_NOT_PERMISSION goes to the error notifications, not to the tips.
        ShowMatchTipHelper.showFileMatchTip(denied, view, false);
        ShowMatchTipHelper.setShowTipFlag(view, false);
        // Of this call and the one after the flag is set to null, only one adds a tip, the full
        // message, so the tip list ends with two entries.
        ShowMatchTipHelper.showFileMatchTip(cover, view, false);
        ShowMatchTipHelper.setShowTipFlag(view, null);
        ShowMatchTipHelper.showFileMatchTip(cover, view, false);
        assertEquals(List.of("定调薪档案在2024-07-01~2024-09-30处于禁用状态，请调整生效日期。", cover.getAdjFileNotFoundMsg()), view.tipNotifications());
        assertEquals(List.of(denied.getAdjFileNotFoundMsg()), view.errorNotifications());
    }
}
