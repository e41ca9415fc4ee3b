/*
 * Builds the localized tips shown when matching a salary standard table or an adjustment file
 * fails, and shows file-match tips on a form view. getFinalMatchTip gets its core text from
 * getCommonMatchClearTips, adding the clearing note only for CHANGE operations. It then prefixes
 * the text with the file number, person and item, or with a row number. A Boolean in the form
 * model's context, written by setShowTipFlag and read by isNeedShowTipWithFlag, gates whether file
 * tips are shown.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;

import org.apache.commons.lang.StringUtils;

public class ShowMatchTipHelper {

    /**
     * Key of the model context variable that holds the show-tip flag.
     */
    public static String SHOW_MATCH_TIP_KEY = "show_match_tip";

    /**
     * Returns null for any not-found type outside these five, so null means no tip. Otherwise it
     * returns the type's own locale name, or with needSuffix a longer message saying related
     * fields will be cleared.
     */
    public static String getCommonMatchClearTips(StdTabNotFoundType stdTableNotFoundType, boolean needSuffix) {
        String tips = null;
        if (stdTableNotFoundType == StdTabNotFoundType.NOSTDSCM_INBSED
                || stdTableNotFoundType == StdTabNotFoundType.STD_UNUSEABLE
                || stdTableNotFoundType == StdTabNotFoundType.ITEM_NOTEXIST_INSCM
                || stdTableNotFoundType == StdTabNotFoundType.ITEM_NOTEXIST_INSTD
                || stdTableNotFoundType == StdTabNotFoundType.BSED_NOTMATCHWITH_SCMVID) {

            if (!needSuffix) {
                tips = stdTableNotFoundType.getLocaleName().loadKDString();
            } else {
                if (stdTableNotFoundType == StdTabNotFoundType.NOSTDSCM_INBSED) {
                    tips = ResManager.loadKDString("生效日期下没有可用的薪酬体系，相关字段会被清空。", "ShowMatchTipHelper_9", "swc-hcdm-business");
                } else if (stdTableNotFoundType == StdTabNotFoundType.STD_UNUSEABLE) {
                    tips = ResManager.loadKDString("生效日期下没有可用的薪酬标准表，相关字段会被清空。", "ShowMatchTipHelper_10",
                            "swc-hcdm-business");
                } else if (stdTableNotFoundType == StdTabNotFoundType.ITEM_NOTEXIST_INSCM) {
                    tips = ResManager.loadKDString("生效日期下薪酬体系中不存在当前薪酬结构的定调薪项目，相关字段会被清空。", "ShowMatchTipHelper_11",
                            "swc-hcdm-business");
                } else if (stdTableNotFoundType == StdTabNotFoundType.ITEM_NOTEXIST_INSTD) {
                    tips = ResManager.loadKDString("生效日期下薪酬标准表中不存在当前定调薪项目，相关字段会被清空。", "ShowMatchTipHelper_12",
                            "swc-hcdm-business");
                } else if (stdTableNotFoundType == StdTabNotFoundType.BSED_NOTMATCHWITH_SCMVID) {
                    tips = ResManager.loadKDString("生效日期与薪酬体系版本不匹配，相关字段会被清空。", "ShowMatchTipHelper_13",
                            "swc-hcdm-business");
                }
            }
        }
        return tips;
    }

    /**
     * 生成提示文本
     * 档案编号：+姓名（工号）+【定调薪项目】+ 提示；没有定调薪项目时为 第几行：+ 提示
     *
     * @param vo                    匹配提示值对象
     * @param stdTableNotFoundType  标准表未匹配类型
     * @param operate               操作
     * @return 提示文本
     */
    public static String getFinalMatchTip(ShowMatchTipVo vo, StdTabNotFoundType stdTableNotFoundType, MatchOperate operate) {
        // IMPORT, API or a null operate get the short wording without the clearing note.
        boolean needSuffix = operate == MatchOperate.CHANGESTDSCM || operate == MatchOperate.CHANGEITEM
                || operate == MatchOperate.CHANGEBSED;
        String commonMatchClearTips = getCommonMatchClearTips(stdTableNotFoundType, needSuffix);
        // Unhandled not-found types return null here, before any prefix is built.
        if (StringUtils.isBlank(commonMatchClearTips)) {
            return commonMatchClearTips;
        }
        String messageInfo = null;
        String fileNumber = vo.getFileNumber();
        String itemName = vo.getItemName();
        String personNumber = vo.getPersonNumber();
        String personName = vo.getPersonName();
        String head = StringUtils.isNotBlank(fileNumber) ? fileNumber + "：" : "";
        String body = (StringUtils.isNotBlank(itemName) ? "【{0}】" : "");
        String prefix;
        String tpl = "{0}{1}{2}";
        // Example: file F001, person Zhang, number E01 and item Base give F001：Zhang（E01）【Base】
        // followed by the tip. With both person fields blank the prefix is only 【Base】：, and the
        // file number is dropped.
        if (StringUtils.isNotBlank(itemName)) {
            if (!(StringUtils.isNotBlank(personNumber) || StringUtils.isNotBlank(personName))) {
                prefix = MessageFormat.format("【{0}】：", itemName);
            } else {
                // Reached only when at least one person field is non-blank, so the format branch
                // always runs. A null part prints as the text null.
                String person = StringUtils.isEmpty(personNumber) && StringUtils.isEmpty(personName) ? ("")
                        : MessageFormat.format("{0}（{1}）", personName, personNumber);
                prefix = MessageFormat.format(tpl, head, person, MessageFormat.format(body, itemName));
            }
        } else {
            // Without an item, the row sequence is the only locator: seq 3 gives a prefix such as
            // 第3行：. A null seq leaves the tip unprefixed.
            Integer seq = vo.getSeq();
            prefix = "";
            if (seq != null) {
                prefix = ResManager.loadKDString("第{0}行：", "ShowMatchTipHelper_8", "swc-hcdm-business", seq);
            }
        }

        if (StringUtils.isNotBlank(commonMatchClearTips)) {
            messageInfo = prefix + commonMatchClearTips;
        }
        return messageInfo;
    }

    /**
     * Always returns the fixed no-matching-standard-table message with a file, person and item
     * prefix. Unlike getFinalMatchTip, it keeps the file number and person when the item is blank
     * and never uses a row number.
     */
    public static String getGradeRankMatchTip(ShowMatchTipVo vo) {
        String fileNumber = vo.getFileNumber();
        String itemName = vo.getItemName();
        String personNumber = vo.getPersonNumber();
        String personName = vo.getPersonName();
        String suffix = ResManager.loadKDString("未匹配到符合条件的薪酬标准表，请核实后再添加。", "ShowMatchTipHelper_7", "swc-hcdm-business");
        String head = StringUtils.isNotBlank(fileNumber) ? fileNumber + "：" : "";
        String body = (StringUtils.isNotBlank(itemName) ? "【{0}】" : "");
        String prefix;
        String tpl = "{0}{1}{2}";
        String person = StringUtils.isEmpty(personNumber) && StringUtils.isEmpty(personName) ? ("")
                : MessageFormat.format("{0}（{1}）", personName, personNumber);
        prefix = MessageFormat.format(tpl, head, person, MessageFormat.format(body, itemName));
        return prefix + suffix;
    }

    /**
     * Returns early when tips are off for the view. withNoPrefix swaps in the message from
     * AdjFileApplicationService.msgNoPrefix. A missing-permission result shows as an error
     * notification, and any other result as a tip.
     */
    public static void showFileMatchTip(AdjfileMatchResult result, IFormView view, boolean withNoPrefix) {
        if (!isNeedShowTipWithFlag(view)) {
            return;
        }
        String msg = result.getAdjFileNotFoundMsg();
        if (withNoPrefix) {
            msg = AdjFileApplicationService.msgNoPrefix(result);
        }
        if (result.getAdjfileNotFoundErrorEnum() == AdjfileNotFoundErrorEnum.FILE_NOT_PERMISSION) {
            view.showErrorNotification(msg);
        } else {
            view.showTipNotification(msg);
        }
    }

    public static boolean isNeedShowTipWithFlag(IFormView view) {
        // Only an explicit false suppresses tips; an unset or true flag shows them. A non-Boolean
        // value under this key fails the cast.
        Boolean showFlag = (Boolean) view.getModel().getContextVariable(ShowMatchTipHelper.SHOW_MATCH_TIP_KEY);
        if (showFlag != null && !showFlag) {
            return false;
        }
        return true;
    }

    /**
     * The value stays in the model context until overwritten. Passing null or true turns tips back
     * on.
     */
    public static void setShowTipFlag(IFormView view, Boolean lockFlag) {
        view.getModel().putContextVariable(ShowMatchTipHelper.SHOW_MATCH_TIP_KEY, lockFlag);
    }
}
