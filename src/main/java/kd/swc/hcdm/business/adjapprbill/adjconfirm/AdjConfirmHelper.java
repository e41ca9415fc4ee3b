/*
 * Static helpers for the adjustment result confirmation forms. They choose the PC or mobile form,
 * check template text and passwords, insert variable placeholders, read the record id from show
 * parameters, cache per-record user info, and read the current user's default printer. The methods
 * are independent of each other. Their only shared state is the service created once at class load
 * and the page cache of the view passed in.
 */
package kd.swc.hcdm.business.adjapprbill.adjconfirm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hsbp.common.cache.SWCPageCache;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 调整结果确认单辅助类
 *
 */
public class AdjConfirmHelper {
    private static Log log = LogFactory.getLog(AdjConfirmHelper.class);

    private static AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
    /**
     * 表单缓存key
     */
    private final static String APP_CACHE_KEY = "ADJCONFIRM_TOKEN";

    /**
     * 调整结果确认单密码校验正则表达式
     */
    private final static String REGEX = "^(?![a-zA-Z]+$)(?![A-Z0-9]+$)(?![A-Z\\W_]+$)(?![a-z0-9]+$)(?![a-z\\W_]+$)(?![0-9\\W_]+$)[a-zA-Z0-9\\W_]{8,20}$";
    private final static String PRINT_FORM = "hcdm_adjconfirmperson";

    /**
     * 根据所在终端判断，打开不同表单
     * @param modelType 终端类型，mobile为移动端，其余为PC端
     * @param pcFormId PC端表单id
     * @param mobileFromId 移动端表单id
     * @return 要打开的表单id
     */
    public static String formShowFormIdBySource(String modelType,  String pcFormId, String mobileFromId){
        if (isPcSource(modelType)) {
            return pcFormId;
        }
        return mobileFromId;
    }

    /**
     * 是否是pc
     * @param modelType 终端类型，mobile为移动端，其余为PC端
     * @return true:pc，false:非pc
     */
    public static boolean isPcSource(String modelType){
        // Null, or any value other than "mobile" compared ignoring case, counts as PC.
        return !StringUtils.equalsIgnoreCase(modelType, "mobile");
    }

    /**
     * 校验调整结果确认单模板内容的括号是否成对匹配
     * @param str 模板内容
     * @return true:匹配，false:不匹配
     */
    public static boolean checkAdjConfirmTplContent(String str){
        // Only square and curly brackets are checked, and other characters, including parentheses,
        // are ignored. For example "{a[b]}" returns true, "{a]" returns false at the mismatch, and
        // "[{" returns false because the stack is not empty at the end.
        Map<Character, Character> bracket = new HashMap<>();
        bracket.put(']', '[');
        bracket.put('}', '{');
        Stack stack = new Stack<Character>();
        for(int i=0;i<str.length();i++){
            Character temp=str.charAt(i);
            Character value = bracket.get(temp);
            if(bracket.containsValue(temp)){
                stack.push(temp);
            }else if(value!=null){
                if(stack.isEmpty()||!stack.peek().equals(value)){
                    return false;
                }
                stack.pop();
            }
        }
        return stack.isEmpty();
    }

    /**
     * 添加变量到内容中
     * @param formView 当前界面
     * @param variateName 变量名称
     * @param key 控件标识
     */
    public static void setArgToContent(IFormView formView, String variateName, String key) {
        // Wraps the name in braces, so "salary" becomes "{salary}".
        String newContent = String.format(Locale.ROOT, "{%s}", variateName);
        IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(key, "insertText", new Object[]{newContent});
    }

    /**
     * 检查密码合法性
     * @param password 密码明文
     * @return 密码合法性，true合法，false不合法
     */
    public static boolean checkPassword(String password) {
        // The pattern allows 8 to 20 characters, and its lookaheads reject any password made from
        // only one or two of these classes: uppercase, lowercase, digits, other characters
        // (underscore counts as other). So "abcd1234" fails and "Abcd1234" passes.
        Pattern pat = Pattern.compile(REGEX);
        Matcher mat = pat.matcher(password);
        return mat.matches();
    }

    /**
     * 从当前窗口参数中获取当前调整结果确认单Id
     * @param showParameter 父窗口的参数
     * @return 当前调整结果确认单Id
     */
    public static Long getAdjConfirmPersonIdFromParam(FormShowParameter showParameter) {
        // adjConfirmPersonId, which must already be a Long, is used first; otherwise pkId is
        // converted through its string form, and null results when neither is set.
        Long adjConfirmPersonId = (Long) showParameter.getCustomParam("adjConfirmPersonId");
        if (adjConfirmPersonId == null) {
            Object pkId = showParameter.getCustomParam("pkId");
            if (pkId != null) {
                adjConfirmPersonId = Long.valueOf(String.valueOf(pkId));
            }
        }
        return adjConfirmPersonId;
    }

    /**
     * 获取结果确认单记录的人员信息，优先从页面缓存读取
     * @param formView 当前界面
     * @param adjConfirmPersonId 当前调整结果确认单Id
     * @return 人员信息
     */
    public static Map<String, Object> queryBossUserInfo(IFormView formView, Long adjConfirmPersonId) {
        SWCPageCache swcPageCache = new SWCPageCache(formView);
        // A missing or empty cache entry triggers a service query whose result is written back, so
        // an empty result is queried again on the next call.
        Map<String, Object> userInfoMap = swcPageCache.get(String.valueOf(adjConfirmPersonId), Map.class);
        if (MapUtils.isEmpty(userInfoMap)) {
            userInfoMap = adjApprovalApplicationService.queryLogUserInfo(adjConfirmPersonId);
            // 重新缓存人员信息
            swcPageCache.put(String.valueOf(adjConfirmPersonId), userInfoMap);
        }
        return userInfoMap;
    }


    /***
     * 指定标识获取用户配置信息
     * @return 打印设置，无配置时为空
     */
    private static Map<String, Object> getPrintSetting() {
        // Settings are per current user; a blank setting yields an empty map, not null.
        String configKey = PRINT_FORM.concat("_printsetting");
        long userId = RequestContext.get().getCurrUserId();
        String settingData = UserConfigServiceHelper.getSetting(userId, configKey);
        if (StringUtils.isNotBlank(settingData)) {
            return SerializationUtils.fromJsonString(settingData, Map.class);
        }
        return Collections.emptyMap();
    }

    /**
     * 获取默认打印机
     *
     * @return 打印机id，未设置时为null
     */
    public static Long getDefaultPrinter() {
        Map<String, Object> printSetting = getPrintSetting();
        // The method returns null when there are no settings or no "printerid" entry.
        if (!printSetting.isEmpty()) {
            Object printerId = printSetting.get("printerid");
            return printerId == null ? null : (Long) printerId;
        }
        return null;
    }
}
