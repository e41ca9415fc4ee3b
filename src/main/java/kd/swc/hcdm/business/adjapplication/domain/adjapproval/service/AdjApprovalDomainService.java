/*
 * Coordinates the salary-adjustment confirmation workflow: looking up confirmation letters and
 * their templates, filling template placeholders, printing or exporting letters, tracking send and
 * feedback status, and managing the salted passwords used to open letters online. Most public
 * methods delegate to five injected entity services, which must be set through the setters before
 * use because none is null-checked. A letter's template is found in two steps: confirmation
 * person, then approval bill, then the bill's adjconfirmtpl, and then the template object. Text
 * generation expands square-bracket loop segments before replacing brace placeholders. Bill
 * queries go through one shared helper bound to the hcdm_adjapprbill entity.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.LoginUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.PasswordEncryptUtil;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPersonService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPrintTemplateService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmQueryAccountService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmTemplateService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjSchemeService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

@HrDomainEntity
public class AdjApprovalDomainService {
    /**
     * Used only by verifyPassword to record why a salt could not be produced.
     */
    private Log log = LogFactory.getLog(AdjApprovalDomainService.class);
    /**
     * Non-greedy, so "{a} and {b}" yields the two names a and b rather than one name "a} and {b".
     */
    private static final Pattern pattern = Pattern.compile("\\{(.*?)\\}");
    private static final String MAIN_ENTITY = "hcdm_adjapprbill";
    /**
     * Shared by queryAdjBillObjs, queryMsgTemplateIds and isExistAdjApprBill; every query through
     * it targets the approval bill entity.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(MAIN_ENTITY);
    /**
     * 调薪确认通知服务类
     */
    private AdjConfirmPersonService adjConfirmPersonService;

    /**
     * 调薪确认获取打印模板服务类
     */
    private AdjConfirmPrintTemplateService adjConfirmPrintTemplateService;

    /**
     * 员工自助查询账号服务类
     */
    private AdjConfirmQueryAccountService adjConfirmQueryAccountService;

    /**
     * 调薪确认通知模板服务类
     */
    private AdjConfirmTemplateService adjConfirmTemplateService;

    /**
     * 调薪方案服务类
     */
    private AdjSchemeService adjSchemeService;

    public AdjConfirmPersonService getAdjConfirmPersonService() {
        return adjConfirmPersonService;
    }

    public void setAdjConfirmPersonService(AdjConfirmPersonService adjConfirmPersonService) {
        this.adjConfirmPersonService = adjConfirmPersonService;
    }

    public AdjConfirmPrintTemplateService getAdjConfirmPrintTemplateService() {
        return adjConfirmPrintTemplateService;
    }

    public void setAdjConfirmPrintTemplateService(AdjConfirmPrintTemplateService adjConfirmPrintTemplateService) {
        this.adjConfirmPrintTemplateService = adjConfirmPrintTemplateService;
    }

    public AdjConfirmQueryAccountService getAdjConfirmQueryAccountService() {
        return adjConfirmQueryAccountService;
    }

    public void setAdjConfirmQueryAccountService(AdjConfirmQueryAccountService adjConfirmQueryAccountService) {
        this.adjConfirmQueryAccountService = adjConfirmQueryAccountService;
    }

    public AdjConfirmTemplateService getAdjConfirmTemplateService() {
        return adjConfirmTemplateService;
    }

    public void setAdjConfirmTemplateService(AdjConfirmTemplateService adjConfirmTemplateService) {
        this.adjConfirmTemplateService = adjConfirmTemplateService;
    }

    public AdjSchemeService getAdjSchemeService() {
        return adjSchemeService;
    }

    public void setAdjSchemeService(AdjSchemeService adjSchemeService) {
        this.adjSchemeService = adjSchemeService;
    }

    /**
     * Groups adjustment file ids by approval bill id, one list entry per hcdm_adjapprperson row. A
     * null or empty id list skips the query and returns an empty map, and bills with no person
     * rows never appear as keys. For example, rows (bill 1, file 10), (bill 1, file 11) and (bill
     * 2, file 20) give {1=[10, 11], 2=[20]}.
     */
    public Map<Long, List<Long>> queryAdjApprovalPersonFileId(List<Long> adjApprBillIds) {
        DynamicObject[] personObjs = new DynamicObject[0];
        if (CollectionUtils.isNotEmpty(adjApprBillIds)) {
            // A local helper for the person entity; it hides the field helper, which is bound to
            // the bill entity.
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
            personObjs = serviceHelper.query("id,adjfile,adjapprbill", new QFilter[]{new QFilter("adjapprbill", "in", adjApprBillIds)});
        }

        HashMap<Long, List<Long>> result = Maps.newHashMap();
        for (DynamicObject personObj : personObjs) {
            long billId = personObj.getLong("adjapprbill");
            long fileId = personObj.getLong("adjfile.id");
            // computeIfAbsent creates the list on a bill's first row, so later rows for the same
            // bill append to it.
            List<Long> values = result.computeIfAbsent(billId, val -> Lists.newArrayList());
            values.add(fileId);
        }
        return result;
    }

    /**
     * 查询调薪审批个人字段信息
     *
     * @return map
     */
    public Map<String, Set<String>> queryAdjApprFieldKeysFromMeta() {
        return adjConfirmTemplateService.queryAdjApprFieldKeysFromMeta();
    }

    /**
     * 调薪字段配置是否包含调薪单相关字段
     *
     * @param fieldKeys  操作字段集合
     * @param controlKey 当前处理字段
     * @return
     */
    public boolean isFieldInAdjPer(Set<String> fieldKeys, String controlKey) {
        // Only the root segment of controlKey is compared, so the fieldKeys {"adjfile"} and the
        // controlKey "adjfile.name" give true. Null entries and a null controlKey are skipped, and
        // an empty set gives false.
        for (String fieldKey : fieldKeys) {
            if (fieldKey != null && controlKey != null) {
                String[] split = controlKey.split("\\.");
                if (split.length > 0 && split[0].equals(fieldKey)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Returns the text before the first dot, so "adjfile.person.name" gives "adjfile" and "salary"
     * gives itself. A string of only dots splits into an empty array, so the input is returned
     * unchanged. A null input throws.
     */
    public static String getRootPropName(String propName) {
        String[] split = propName.split("\\.");
        if (split.length > 0) {
            return split[0];
        }
        return propName;
    }

    /**
     * 查询调薪数据对应的调薪确认函模板
     *
     * @param adjApprovalBillIds
     * @return
     */
    public Map<Long, Long> queryTemplateIdByAdjApprovalBillIds(Set<Long> adjApprovalBillIds) {
        // Keys come only from bills the query finds, so requested ids with no bill row are absent
        // from the result rather than mapped to 0.
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(adjApprovalBillIds.size());
        Map<Long, DynamicObject> billObjMap = queryAdjBillObjs("id,adjconfirmtpl", Lists.newArrayList(adjApprovalBillIds));
        for (Map.Entry<Long, DynamicObject> entry : billObjMap.entrySet()) {
            resultMap.put(entry.getKey(), entry.getValue() != null ? entry.getValue().getLong("adjconfirmtpl.id") : 0);
        }
        return resultMap;
    }

    /**
     * 查询调薪确认单为页签清单的相关数量结果集
     *
     * @param adjApprovalBillIds, 调薪审批记录所在单据集合
     * @return 调薪申请记录的明细，全部，已发送，未发送，已线下确认的数量
     */
    public Map<Long, Map<String, Integer>> countAdjConfirmStatistic(List<Long> adjApprovalBillIds, String keyword) {
        return adjConfirmPersonService.countPersonWithAllStatus(adjApprovalBillIds, keyword);
    }

    /**
     * 获取调薪确认单的需要通知的个人的相关附件信息
     *
     * @param adjConfirmPersonIds 调薪确认函通知的个人ID
     * @return
     */
    public Map<Long, List<Map<String, Object>>> getAdjConfirmAttachment(List<Long> adjConfirmPersonIds) {
        Map<Long, List<Map<String, Object>>> listMap = adjConfirmPersonService.queryAttachmentFile(adjConfirmPersonIds);
        return listMap;
    }

    /**
     * 生成调整确认函
     *
     * @param adjConfirmPersonIds, 调薪通知函的ID集合
     * @return 生成的附件信息
     */
    public PrtAttach doGenerateAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        PrintWork work = new PrintWork();
        work.setPrintLang(RequestContext.get().getLang().toString());
        work.setExpType("1");
        PrintTask task = new PrintTask();
        work.add(task);
        task.setFormId("hcdm_adjconfirmperson");
        task.setTplId(adjConfirmPrintTemplateService.getTemplateId("hcdm_adjconfirmperson"));
        task.setPrintType("billForm");
        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);
        return BosPrintServiceHelper.execPrint(work);
    }


    /**
     * 生成调整确认函（整个审批单，一个人一页）页签多模板
     *
     * @param parameterMap
     * @return
     */
    public PrtAttach doGenerateAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {

        // Same export path as doGenerateAdjConfirmPDF, but the template, the primary keys and the
        // extra parameters all come from parameterMap through setTaskInfo.
        PrintWork work = setTaskInfo(parameterMap);
        return BosPrintServiceHelper.execPrint(work);
    }

    /**
     * 多模板 设置模板信息
     *
     * @param parameterMap
     * @return
     */
    private PrintWork setTaskInfo(Map<String, Object> parameterMap) {

        // The cast expects a String under "printTemplateId". An absent or empty value falls back
        // to the default template below.
        String printTemplateId = (String) parameterMap.get("printTemplateId");
        PrintWork work = new PrintWork();
        work.setPrintLang(RequestContext.get().getLang().toString());
        work.setExpType("1");
        PrintTask task = new PrintTask();
        work.add(task);
        // 给扩展字段赋值
        HashMap<String, Object> map = new HashMap<>(1);
        // The whole parameterMap travels with the job as the extension parameter "parameterMap",
        // so the print side can read the same keys the caller supplied.
        map.put("parameterMap", parameterMap);
        work.setExtParam(map);
        if (SWCStringUtils.isEmpty(printTemplateId)) {
            printTemplateId = adjConfirmPrintTemplateService.getTemplateId("hcdm_adjconfirmperson");
        }
        task.setTplId(printTemplateId);
        task.setPrintType("billForm");
        // 处理打印的数据
        Object adjConfirmTplAndPersonMapObj = parameterMap.get("adjConfirmTplAndPersonMap");
        List<Long> adjConfirmPersonIds = new ArrayList<>(16);
        // Without an "adjConfirmTplAndPersonMap" entry the task gets an empty key list. With one,
        // the person ids of every template are concatenated in map iteration order, so {5=[1, 2],
        // 6=[3]} prints persons 1, 2 and 3.
        if (adjConfirmTplAndPersonMapObj != null) {
            Map<Long, List<Long>> adjConfirmTplAndPersonMap = (Map<Long, List<Long>>) adjConfirmTplAndPersonMapObj;
            for (Map.Entry<Long, List<Long>> entry : adjConfirmTplAndPersonMap.entrySet()) {
                adjConfirmPersonIds.addAll(entry.getValue());
            }
        }
        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);
        return work;
    }

    /**
     * 打印生成函的相关调整信息
     *
     * @param adjConfirmPersonIds, 调薪通知函的ID集合
     * @param printerId,           需要打印的打印机ID
     */
    public void printAdjConfirmPDF(List<Long> adjConfirmPersonIds, String printerId) {
        PrintWork work = new PrintWork();
        work.setPrintLang(RequestContext.get().getLang().toString());
        work.setExpType("1");
        PrintTask task = new PrintTask();
        work.add(task);
        task.setFormId("hcdm_adjconfirmperson");
        task.setTplId(adjConfirmPrintTemplateService.getTemplateId("hcdm_adjconfirmperson"));
        task.setPrintType("billForm");
        List<Object> objects = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        objects.addAll(adjConfirmPersonIds);
        task.setPkIds(objects);
        BosPrintServiceHelper.doPrintDirect(printerId, work);
    }

    /**
     * 调薪确认函（整个审批单，一个人一页）页签多模板方式直接打印
     *
     * @param parameterMap
     */
    public void printAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {
        // Reuses setTaskInfo, so the template and person ids are resolved exactly as for the
        // export, and the printer id is read from the same map under "printerId".
        PrintWork work = setTaskInfo(parameterMap);
        String printerId = (String) parameterMap.get("printerId");
        // 打印
        BosPrintServiceHelper.doPrintDirect(printerId, work);
    }

    /**
     * 获取调薪通知模板中所有的字段
     *
     * @param adjConfirmPersonIds, 调薪确认函对应的ID
     * @return 获取对应的模板参数集
     */
    public Map<Long, List<String>> queryAdjConfirmTemplateParamNames(List<Long> adjConfirmPersonIds) {
        // Resolves each person's template through queryAdjConfirmTemplate and then extracts the
        // placeholder names. Persons whose bill cannot be found are dropped there and so have no
        // entry here.
        Map<Long, DynamicObject> adjConfirmTemplateDyObjMap = queryAdjConfirmTemplate(adjConfirmPersonIds);
        return queryAdjConfirmTemplateParamNames(adjConfirmTemplateDyObjMap);
    }

    /**
     * 获取调薪通知模板中所有的字段
     *
     * @param adjConfirmTemplateDyObjMap,调薪确认通知函, key:调薪确认人表的ID,
     *                                   value：调薪确认通知函
     * @return 获取对应的模板参数集
     */
    public Map<Long, List<String>> queryAdjConfirmTemplateParamNames(Map<Long, DynamicObject> adjConfirmTemplateDyObjMap) {
        // A linked map keeps the caller's key order. A null template is read as empty content and
        // so yields an empty name list instead of failing.
        Map<Long, List<String>> templateParamNames = Maps.newLinkedHashMapWithExpectedSize(16);
        for (Map.Entry<Long, DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            DynamicObject adjConfirmTemplateDyObj = entry.getValue();
            String content = adjConfirmTemplateDyObj == null ? "" : adjConfirmTemplateDyObj.getString("content");
            templateParamNames.put(entry.getKey(), collectAdjConfirmTemplateParamNames(content));
        }
        return templateParamNames;
    }

    /**
     * Same extraction as above, but the keys are template ids rather than confirmation person ids.
     */
    public Map<Long, List<String>> queryAdjConfirmTemplateContentById(Set<Long> adjConfirmTplIdSet) {
        Map<Long, DynamicObject> adjConfirmTemplateDyObjMap = queryAdjConfirmTemplateById(adjConfirmTplIdSet);
        Map<Long, List<String>> templateParamNames = Maps.newLinkedHashMapWithExpectedSize(16);
        for (Map.Entry<Long, DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            DynamicObject adjConfirmTemplateDyObj = entry.getValue();
            String content = adjConfirmTemplateDyObj == null ? "" : adjConfirmTemplateDyObj.getString("content");
            templateParamNames.put(entry.getKey(), collectAdjConfirmTemplateParamNames(content));
        }
        return templateParamNames;
    }

    private Map<Long, DynamicObject> queryAdjConfirmTemplateById(Set<Long> adjConfirmTplIdSet) {
        return adjConfirmTemplateService.queryAdjConfirmTemplate(adjConfirmTplIdSet);
    }

    /**
     * 调整确认函字段收集
     *
     * @param content, 调整确认函内容
     * @return 函内容字段集合
     */
    private List<String> collectAdjConfirmTemplateParamNames(String content) {
        // Returns every brace placeholder in order of appearance, duplicates included. The content
        // "{name} got {amt}, {name}" gives [name, amt, name], and brace names inside
        // square-bracket loop segments are collected as well.
        List<String> paramNames = Lists.newArrayList();
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            paramNames.add(matcher.group(1));
        }
        return paramNames;
    }

    /**
     * 根据给定的参数，生成对应的函内容信息。参数可能为循环集合，因此使用List<List<Map<String, String>>>
     *
     * @param templateParamValue, 模板参数值
     * @return 与给定ID为匹配的模板对应的内容信息
     */
    public Map<Long, String> generateAdjConfirmTextWithParam(Map<Long, List<List<Map<String, String>>>> templateParamValue) {
        // Resolves templates only for the persons that have parameter values, so the result has no
        // entry for a person outside templateParamValue.
        Set<Long> adjConfirmPersonIdSet = templateParamValue.keySet();
        Map<Long, DynamicObject> adjConfirmTemplateDyObjMap = queryAdjConfirmTemplate(new ArrayList<>(adjConfirmPersonIdSet));

        return generateAdjConfirmTextWithParam(templateParamValue, adjConfirmTemplateDyObjMap);
    }

    /**
     * 根据给定的参数，生成对应的函内容信息。参数可能为循环集合，因此使用List<List<Map<String, String>>>
     *
     * @param templateParamValue,           模板参数值
     * @param adjConfirmTemplateDyObjMap,调整通知函内容集合
     * @return 与给定ID为匹配的模板对应的内容信息
     */
    public Map<Long, String> generateAdjConfirmTextWithParam(Map<Long, List<List<Map<String, String>>>> templateParamValue,
                                                             Map<Long, DynamicObject> adjConfirmTemplateDyObjMap) {
        // Iterates the template map, so a person with a template but no parameters still gets an
        // entry. In that case generateAdjConfirmText receives null and returns the raw template.
        Map<Long, String> adjConfirmContent = Maps.newHashMapWithExpectedSize(adjConfirmTemplateDyObjMap.size());
        for (Map.Entry<Long, DynamicObject> entry : adjConfirmTemplateDyObjMap.entrySet()) {
            Long adjPersonId = entry.getKey();
            DynamicObject adjConfirmTemplateDyObj = entry.getValue();
            String templateContent = adjConfirmTemplateDyObj == null ? "" : adjConfirmTemplateDyObj.getString("content");
            adjConfirmContent.put(adjPersonId, generateAdjConfirmText(templateContent, templateParamValue.get(adjPersonId)));
        }
        return adjConfirmContent;
    }

    /**
     * 配置向导多模板，获取调整通知内容信息
     *
     * @param templateParamValue
     * @param adjConfirmTplAndPersonMap
     * @return
     */
    public Map<Long, String> generateAdjConfirmTextWithParamByTpl(Map<Long, List<List<Map<String, String>>>> templateParamValue,
                                                                  Map<Long, List<Long>> adjConfirmTplAndPersonMap) {
        // The map key is a template id and its value is the list of confirmation persons using it.
        // Each person gets that template's text filled with their own parameters, and a template
        // id with no template object yields empty text.
        Map<Long, DynamicObject> adjConfirmTemplateDyObjMap = queryAdjConfirmTemplateById(adjConfirmTplAndPersonMap.keySet());
        Map<Long, String> adjConfirmContent = Maps.newHashMapWithExpectedSize(adjConfirmTemplateDyObjMap.size());
        for (Map.Entry<Long, List<Long>> entry : adjConfirmTplAndPersonMap.entrySet()) {
            List<Long> adjConfirmPersonIdList = entry.getValue();
            if (adjConfirmPersonIdList != null) {
                Long adjConfirmTplId = entry.getKey();
                for (Long adjConfirmPersonId : adjConfirmPersonIdList) {
                    // If a person appears under two template ids, the later entry in iteration
                    // order overwrites the earlier text.
                    DynamicObject adjConfirmTplDy = adjConfirmTemplateDyObjMap.get(adjConfirmTplId);
                    String templateContent = adjConfirmTplDy == null ? "" : adjConfirmTplDy.getString("content");
                    adjConfirmContent.put(adjConfirmPersonId, generateAdjConfirmText(templateContent, templateParamValue.get(adjConfirmPersonId)));
                }
            }
        }
        return adjConfirmContent;
    }

    /**
     * 根据给定的参数，生成对应的函内容信息。参数可能为循环集合，因此使用List<List<Map<String, String>>>
     *
     * @param templateContent, 调整确认函内容集合
     * @param params,          模板参数值
     * @return 与给定ID为匹配的模板对应的内容信息
     */
    private String generateAdjConfirmText(String templateContent, List<List<Map<String, String>>> params) {
        // With null or empty params the template text comes back untouched, placeholders included.
        if (CollectionUtils.isNotEmpty(params)) {
            // 先处理循环。
            Map<String, String> fparams = splitLoopParam(templateContent, params);
            for (Map.Entry<String, String> fparam : fparams.entrySet()) {
                String paramKey = fparam.getKey();
                String paramValue = fparam.getValue();
                // Replaces every occurrence of the literal "[segment]". Take the template "Items:
                // [{item}={val}]" with params [[{item:A, val:1}, {item:B, val:2}]]. It becomes
                // "Items: A=1<br/>B=2<br/>".
                templateContent = templateContent.replace("[" + paramKey + "]", paramValue);
            }
            // Only the first group supplies values for placeholders outside loops; later groups
            // affect loop segments only. Placeholders with no matching key remain as literal
            // "{key}" text.
            List<Map<String, String>> paramEnt = params.get(0);
            for (Map<String, String> paramMap : paramEnt) {
                for (Map.Entry<String, String> param : paramMap.entrySet()) {
                    String paramKey = param.getKey();
                    String paramValue = param.getValue();
                    // 当没有数据的时候，显示为空
                    templateContent = templateContent.replace("{" + paramKey + "}", StringUtils.isBlank(paramValue) ? "" : paramValue);
                }
            }
        }
        return templateContent;
    }

    /**
     * 处理循环字段分隔
     *
     * @param templateContent
     * @param params
     * @return
     */
    private Map<String, String> splitLoopParam(String templateContent, List<List<Map<String, String>>> params) {
        // Each iteration drops everything up to and including the next '[', so the loop always
        // ends. The segment runs to the first ']' after it, and "[]" is skipped because its ']'
        // sits at index 0. Rows of every group are rendered, and each rendered row is followed by
        // "<br/>".
        Map<String, String> templateValueList = Maps.newHashMapWithExpectedSize(16);
        while (templateContent.indexOf('[') >= 0) {
            templateContent = (templateContent.substring(templateContent.indexOf('[') + 1));
            if (templateContent.indexOf(']') > 0) {
                String sx = templateContent.substring(0, templateContent.indexOf(']'));
                StringBuilder temp = new StringBuilder();
                for (List<Map<String, String>> paramEnt : params) {
                    for (Map<String, String> paramMap : paramEnt) {
                        String wayTemp = sx;
                        for (Map.Entry<String, String> param : paramMap.entrySet()) {
                            String paramKey = param.getKey();
                            String paramValue = param.getValue();
                            // A null value renders as an empty string here. The non-loop pass
                            // instead treats any blank value as empty.
                            wayTemp = wayTemp.replace("{" + paramKey + "}", paramValue == null ? "" : paramValue);
                        }
                        // 换行
                        temp.append(wayTemp).append("<br/>");
                    }
                }
                // A segment that repeats in the template is rendered again with the same result,
                // and the map keeps one entry for it.
                templateValueList.put(sx, temp.toString());
            }
        }
        return templateValueList;
    }

    /**
     * 根据给定的变量编号，查询配置变量
     *
     * @param varConfigNumbers, 变量编号集合
     * @return 变量编号对应的变量配置值
     */
    public DynamicObjectCollection queryVarConfigDyColl(List<String> varConfigNumbers) {
        return adjConfirmTemplateService.queryVarConfigDyColl(varConfigNumbers);
    }

    /**
     * 根据给定的变量编号，查询变量配置的属性映射
     *
     * @param varConfigNumbers, 变量编号集合
     * @return 变量编号对应的属性映射值
     */
    public Map<String, String> getVarNumberAndPropertyMap(List<String> varConfigNumbers) {
        DynamicObjectCollection varConfigDyColl = queryVarConfigDyColl(varConfigNumbers);
        return getVarNumberAndPropertyMap(varConfigDyColl);
    }

    /**
     * 根据给定的变量配置，获取变量配置的属性映射
     *
     * @param varConfigDyColl, 变量配置集合
     * @return 变量编号对应的属性映射值
     */
    public Map<String, String> getVarNumberAndPropertyMap(DynamicObjectCollection varConfigDyColl) {
        // Keeps only configs whose gettype is "0" and whose entity is hcdm_adjapprperson, mapping
        // the variable number to entityfield. If two configs share a number, the later one wins. A
        // null or empty collection gives an empty map.
        Map<String, String> varNumberAndProperty = new HashMap<>(10);
        if (varConfigDyColl != null && !varConfigDyColl.isEmpty()) {
            for (DynamicObject varConfigDy : varConfigDyColl) {
                String getType = varConfigDy.getString("gettype");
                String entity = varConfigDy.getString("entity");
                if (("0".equals(getType) && "hcdm_adjapprperson".equals(entity))) {
                    varNumberAndProperty.put(varConfigDy.getString("number"),
                            varConfigDy.getString("entityfield"));
                }
            }
        }
        return varNumberAndProperty;
    }

    /**
     * 获取取数类型为 1 的变量编号
     *
     * @param varConfigDyColl
     * @return
     */
    public Set<String> getFetchDataVarNumbers(DynamicObjectCollection varConfigDyColl) {
        // Collects the numbers of configs whose gettype is "1". A set removes duplicate numbers.
        Set<String> fetchDataVarNumbers = new HashSet<>(10);
        if (varConfigDyColl != null && !varConfigDyColl.isEmpty()) {
            for (DynamicObject varConfigDy : varConfigDyColl) {
                String getType = varConfigDy.getString("gettype");
                if ("1".equals(getType)) {
                    fetchDataVarNumbers.add(varConfigDy.getString("number"));
                }
            }
        }
        return fetchDataVarNumbers;
    }

    /**
     * 生成信息通知栏信息，当前始终返回 null
     *
     * @param adjConfirmPersonId, 需要进行通知的调薪确认函
     * @return null
     */
    public String generateNotifyMsg(long adjConfirmPersonId) {
        return null;
    }

    /**
     * 标记数据为已经发送信息
     *
     * @param adjConfirmPersonIds,  调薪确认函ID记录
     * @param personExpiryDateMap,调薪确认函有效期
     * @param isFromRepeatSend,     是否为重新发送调薪确认函操作
     */
    public void markAsSendConfirm(List<Long> adjConfirmPersonIds, Map<Long, Date> personExpiryDateMap, boolean isFromRepeatSend) {
        // The status is always HAS_SENT. The expiry dates and the repeat-send flag are passed
        // through to the person service unchanged.
        adjConfirmPersonService.updateSendStatus(adjConfirmPersonIds, AdjConfirmSendStatus.HAS_SENT, personExpiryDateMap, isFromRepeatSend);
    }

    /**
     * 更新调薪附件信息
     *
     * @param attachments, 附件参数集合
     */
    public void updateAdjConfirmAttachment(Map<Long, List<Map<String, Object>>> attachments) {
        // 更新之前
        Map<Long, List<Map<String, Object>>> oldAttachment = adjConfirmPersonService.queryAttachmentFile(Lists.newArrayList(attachments.keySet()));
        for (Map.Entry<Long, List<Map<String, Object>>> entry : attachments.entrySet()) {
            // The caller's own lists are modified: each gets the stored attachments appended after
            // the new ones, so new files come first.
            entry.getValue().addAll(oldAttachment.get(entry.getKey()));
        }
        // 业务保存
        adjConfirmPersonService.updateAdjConfirmAttachment(attachments);
    }

    public void markAsOffLineConfirm(List<Long> adjConfirmPersonIds) {
        // Records confirmation with the feedback status CONFIRMED and the confirm type OFF_LINE in
        // one call.
        adjConfirmPersonService.updateFeedbackStatus(adjConfirmPersonIds, AdjConfirmFeedbackStatus.CONFIRMED, AdjConfirmConfirmType.OFF_LINE);
    }

    public boolean checkDockingPayslip() {

        return false;
    }

    /**
     * 调薪申请单确认函校验密码
     *
     * @param password          密码
     * @param hrPersonId
     * @param adjConfirmPersonId
     * @return
     */
    public boolean verifyPassword(String password, long hrPersonId, long adjConfirmPersonId) {
        // 已经加密的密码
        String passwordByDb = adjConfirmQueryAccountService.queryAccountPassword(hrPersonId);
        // 加密之后的
        List<String> checkMsg = new ArrayList<>(10);
        String salt = checkSaltPersonIdLength(hrPersonId, adjConfirmPersonId, checkMsg);
        // Treated as failure only when no salt came back and a message was collected. The first
        // message is logged.
        if (salt == null && !checkMsg.isEmpty()) {
            log.error(checkMsg.get(0));
            return false;
        }
        String encryptePassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(password, salt);
        if (passwordByDb != null && passwordByDb.equals(encryptePassword)) {
            adjConfirmQueryAccountService.insertLoginRecord(hrPersonId);
            return true;
        }
        return false;
    }

    public Map<Long, DynamicObject> queryAdjConfirmAccount(List<Long> hrPersonIds) {
        return adjConfirmQueryAccountService.queryAdjConfirmAccount(hrPersonIds);
    }

    /**
     * 管理员重置密码
     *
     * @param password
     * @param hrPersonId
     * @param adjConfirmPersonId
     */
    public ValidateResult resetPassword(String password, long hrPersonId, long adjConfirmPersonId) {
        // 加密之后的
        List<String> checkMsg = new ArrayList<>(10);
        String salt = checkSaltPersonIdLength(hrPersonId, adjConfirmPersonId, checkMsg);
        if (salt == null && !checkMsg.isEmpty()) {
            ValidateResult validateResult = new ValidateResult(ErrorLevel.Error);
            validateResult.addErrorMsg(checkMsg.get(0));
            return validateResult;
        }
        password = PasswordEncryptUtil.getEncryptePasswordWithSalt(password, salt);
        // 密码已经使用过
        boolean exists = adjConfirmQueryAccountService
                .getServiceHelper()
                .isExists(
                        new QFilter[]{new QFilter("password", "=", password),
                                new QFilter("personid", "=", hrPersonId)});
        if (exists) {
            ValidateResult validateResult = new ValidateResult(ErrorLevel.Error);
            validateResult.addErrorMsg(ResManager.loadKDString("新密码不能与旧密码相同。", "AdjApprovalDomainService_1", "swc-hcdm-business", new Object[0]));
            return validateResult;
        }
        DynamicObject adjConfirmAccount = adjConfirmQueryAccountService.getServiceHelper()
                .queryOne("id,password,lastupdatetime",
                        new QFilter[]{new QFilter("personid", "=", hrPersonId)});
        // A first-time reset creates the account with only personid and password set. The save
        // service's return value is not used here.
        if (adjConfirmAccount == null) {
            MainEntityType entityType = MetadataServiceHelper
                    .getDataEntityType("hcdm_adjconfirmaccount");
            adjConfirmAccount = new DynamicObject(entityType);

            adjConfirmAccount.set("personid", hrPersonId);
            adjConfirmAccount.set("password", password);
            adjConfirmQueryAccountService.saveAdjConfirmAccount(adjConfirmAccount);

            return new ValidateResult(ErrorLevel.Info);
        } else {
            // Only an update stamps lastupdatetime; a newly created account leaves it unset.
            adjConfirmAccount.set("lastupdatetime", new Date());
            adjConfirmAccount.set("password", password);
            adjConfirmQueryAccountService.getServiceHelper().updateOne(adjConfirmAccount);
        }
        return new ValidateResult(ErrorLevel.Info);

    }

    /**
     * 保存调薪确认单账号信息
     *
     * @param password           密码
     * @param hrPersonId         人员ID
     * @param adjConfirmPersonId 调薪确认单人员ID
     */
    public String saveAdjConfirmAccount(String password, long hrPersonId, long adjConfirmPersonId) {
        // Creates a new account row for the person holding the salted hash. The return value is
        // either the first collected salt-check message or whatever the save service returns.
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hcdm_adjconfirmaccount");
        // 加密之后的
        List<String> checkMsg = new ArrayList<>(10);
        String salt = checkSaltPersonIdLength(hrPersonId, adjConfirmPersonId, checkMsg);
        if (salt == null && !checkMsg.isEmpty()) {
            return checkMsg.get(0);
        }
        String encryptePassword = PasswordEncryptUtil.getEncryptePasswordWithSalt(password, salt);
        DynamicObject adjConfirmAccount = new DynamicObject(entityType);
        adjConfirmAccount.set("personid", hrPersonId);
        adjConfirmAccount.set("password", encryptePassword);
        return adjConfirmQueryAccountService.saveAdjConfirmAccount(adjConfirmAccount);
    }

    public String checkSaltPersonIdLength(long hrPersonId, long adjConfirmPersonId, List<String> checkMsg) {
        // The salt comes from the decimal string of the HR person id alone. For example, id 123
        // gives LoginUtils the string "123".
        String hrPersonIdStr = String.valueOf(hrPersonId);
        return LoginUtils.getCorrectUserIDSalt(hrPersonIdStr);

    }

    /**
     * 在线主动接受确认
     *
     * @param adjConfirmPersonId
     */
    public void onLineConfirmAgree(long adjConfirmPersonId) {
        // Delegates the online acceptance for this single confirmation person to the person
        // service.
        adjConfirmPersonService.userConfirm(adjConfirmPersonId);
    }

    /**
     * 在线拒绝接受确认
     *
     * @param adjConfirmPersonId
     */
    public void onLineConfirmRefuse(long adjConfirmPersonId) {
        // Delegates the online refusal for this single confirmation person to the person service.
        adjConfirmPersonService.userConfirmRefuse(adjConfirmPersonId);
    }

    /**
     * 查询调整数据的ID，调薪数据ID，批量操作实现。
     *
     * @param adjConfirmPersonIds, 调薪确认函ID集合
     * @return adjConfirmPersonId与调薪数据的映射关系
     */
    public Map<Long, Long> queryAdjFileByConfirmPerson(List<Long> adjConfirmPersonIds) {
        // Delegates to the person service, which maps each confirmation person id to its
        // adjustment file id.
        return adjConfirmPersonService.queryAdjFileId(adjConfirmPersonIds);
    }


    /**
     * 查询调薪确认单的反馈状态信息
     *
     * @param adjConfirmPersonIds, 调薪确认单ID
     * @return 调薪确认单反馈状态结果集
     */
    public Map<Long, AdjConfirmFeedbackStatus> queryAdjConfirmFeedbackStatus(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryFeedbackStatus(adjConfirmPersonIds);
    }

    /**
     * 查询调薪确认单的发送状态信息
     *
     * @param adjConfirmPersonIds, 调薪确认单ID
     * @return 调薪确认单的通知状态结果集
     */
    public Map<Long, AdjConfirmSendStatus> queryAdjConfirmSendStatus(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.querySendStatus(adjConfirmPersonIds);
    }

    /**
     * @Description: 查询需要发送调薪确认函记录
     * @Params: [adjConfirmPersonIds]
     * @Return: java.util.List<java.lang.Long>
     */
    public List<Long> queryNeedSendConfirmPerson(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryNeedSendConfirmPerson(adjConfirmPersonIds);
    }

    /**
     * 根据调薪确认单ID，查询对应的调薪申请单
     *
     * @param adjConfirmPersonIds, 调薪确认单id
     * @return 调薪申请单id
     */
    public Map<Long, Long> queryAdjApprovalBillIds(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryAdjApprovalBillIds(adjConfirmPersonIds);
    }

    /**
     * 查询调薪确认通知信息的相应记录
     *
     * @param adjConfirmPersonIds, 调薪确认单ID集合
     * @return key:确认单个人Id，value调薪确认单人信息
     */
    public Map<Long, DynamicObject> queryAdjConfirmPersonData(List<Long> adjConfirmPersonIds) {
        // Only these four fields are loaded. The map is keyed by id, so duplicate ids in the
        // result would make toMap throw IllegalStateException.
        String selectProperties = "id, adjapprovalbill, person.id, adjfile.id";
        DynamicObject[] datas = adjConfirmPersonService.queryPersonById(selectProperties, adjConfirmPersonIds);
        return Arrays.stream(datas).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));

    }

    /**
     * 构建消息模板编号集合
     *
     * @param adjConfirmTemplateIds
     * @return
     */
    public Map<Long, String> queryMsgTemplateNumbers(Collection<Long> adjConfirmTemplateIds) {
        return adjConfirmTemplateService.queryMsgTemplateNumber(adjConfirmTemplateIds);

    }

    public Map<Long, Long> queryMsgTemplateIds(Set<Long> adjBillIds) {
        Map<Long, Long> billAndMsgTplIdMap = new HashMap<>(16);
        // Follows each bill's confirmation template to its message template, mapping bill id to
        // message template id. Bills not found are absent from the result.
        DynamicObject[] billDys = serviceHelper.query("id, adjconfirmtpl, adjconfirmtpl.msgtemplate.id", new QFilter("id", "in", adjBillIds).toArray());
        if (billDys != null && billDys.length > 0) {
            for (DynamicObject billDy : billDys) {
                billAndMsgTplIdMap.put(billDy.getLong("id"), billDy.getLong("adjconfirmtpl.msgtemplate.id"));
            }
        }
        return billAndMsgTplIdMap;
    }

    /**
     * 更新每个用户的附件信息
     *
     * @param personAttachments key调薪确认人员Id
     */
    public void updateAdjConfirmPersonAttachment(Map<Long, List<Map<String, Object>>> personAttachments) {
        adjConfirmPersonService.updateAdjConfirmAttachment(personAttachments);
    }

    /**
     * Maps confirmation person to bill, bill to adjconfirmtpl id, and template id to template
     * object, batching each step into one query. The key is the confirmation person id. Persons
     * whose bill is not found are skipped, and a person whose template id has no object maps to
     * null.
     */
    public Map<Long, DynamicObject> queryAdjConfirmTemplate(List<Long> adjConfirmPersonIds) {
        Map<Long, Long> adjApprovalBills = queryAdjApprovalBillIds(adjConfirmPersonIds);
        Set<Long> adjApprovalBillIds = Sets.newHashSet();
        Set<Long> templateIdSet = Sets.newHashSet();
        // Several persons usually share one bill, so the set removes repeated bill ids before
        // querying.
        adjApprovalBills.forEach((key, value) -> adjApprovalBillIds.add(value));
        Map<Long, DynamicObject> billObjMap = queryAdjBillObjs("id,adjconfirmtpl", Lists.newArrayList(adjApprovalBillIds));
        // Template ids are also collected into a set, so each template is loaded once however many
        // bills use it.
        billObjMap.forEach((key, value) -> templateIdSet.add(value.getLong("adjconfirmtpl.id")));
        Map<Long, DynamicObject> adjConfirmTemplateDyObjs = adjConfirmTemplateService.queryAdjConfirmTemplate(templateIdSet);
        Map<Long, DynamicObject> adjConfirmTemplates = Maps.newHashMapWithExpectedSize(adjApprovalBills.size());
        for (Map.Entry<Long, Long> adjApprovalBill : adjApprovalBills.entrySet()) {
            Long adjConfirmPersonId = adjApprovalBill.getKey();
            Long billId = adjApprovalBills.get(adjConfirmPersonId);
            if (billObjMap.get(billId) == null) {
                continue;
            }
            long templateId = billObjMap.get(billId).getLong("adjconfirmtpl.id");
            DynamicObject tplObj = adjConfirmTemplateDyObjs.get(templateId);
            adjConfirmTemplates.put(adjConfirmPersonId, tplObj);
        }
        return adjConfirmTemplates;
    }

    public Map<String, String> getVarParamMap() {
        return adjConfirmTemplateService.createVarParamMap();
    }


    /**
     * 插入调薪确认信息
     *
     * @param adjConfirmPersonObjs 调薪确认信息
     */
    public void insertAdjConfirmPerson(DynamicObject[] adjConfirmPersonObjs) {

        adjConfirmPersonService.insertAdjConfirmPerson(adjConfirmPersonObjs);
    }

    /**
     * 查询员工信息
     *
     * @param adjConfirmPersonIds
     * @return key:调薪确认单人员Id， value：员工Id
     */
    public Map<Long, Long> queryHrPersonId(List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryHrPersonId(adjConfirmPersonIds);
    }

    /**
     * 查询调薪申请对应的所有的调薪确认信息
     *
     * @param adjApprovalBillId
     * @return
     */
    public DynamicObject[] queryAdjConfirmPersonOfTotal(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryAllPerson(adjApprovalBillId, keyword);
    }

    /**
     * 查询员工未发送的信息
     *
     * @param adjApprovalBillId
     * @param keyword
     * @return
     */
    public DynamicObject[] queryAdjConfirmPersonOfNotSent(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryPersonOfNotSent(adjApprovalBillId, keyword);
    }

    /**
     * 查询线下接收的信息
     *
     * @param
     * @return
     */
    public DynamicObject[] queryAdjConfirmPersonOfOfflineConfirm(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryPersonOfOffLineConfirmed(adjApprovalBillId, keyword);
    }

    /**
     * 查询已经发送的信息
     *
     * @param adjApprovalBillId
     * @param keyword
     * @return
     */
    public DynamicObject[] queryAdjConfirmPersonOfHasSent(long adjApprovalBillId, String keyword) {
        return adjConfirmPersonService.queryPersonOfHasSent(adjApprovalBillId, keyword);
    }

    /**
     * 查询将确认函发给的人
     *
     * @param adjConfirmPersonIds
     */
    public DynamicObject[] queryConfirmPerson(List<Long> adjConfirmPersonIds) {
        // Passes null as the property list to the person service instead of naming fields.
        return adjConfirmPersonService.queryPersonById(null, adjConfirmPersonIds);
    }

    /**
     * 查询确认函需要发给的人
     *
     * @param selectProperties   需要查询的属性
     * @param adjConfirmPersonIds 调薪确认单Id集合
     * @return正确的数据集合
     */
    public DynamicObject[] queryConfirmPerson(String selectProperties, List<Long> adjConfirmPersonIds) {
        return adjConfirmPersonService.queryPersonById(selectProperties, adjConfirmPersonIds);
    }

    /**
     * 查询调薪申请单信息
     *
     * @param selectProperties id结果集必须存在
     * @return 调薪申请单信息，key Id 调薪申请单Id
     */
    public Map<Long, DynamicObject> queryAdjBillObjs(String selectProperties, List<Long> adjBillIds) {
        if (CollectionUtils.isEmpty(adjBillIds)) {
            return Collections.emptyMap();
        }

        DynamicObject[] result;
        if (StringUtils.isEmpty(selectProperties)) {
            result = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", adjBillIds)});
        } else {
            result = serviceHelper.query(selectProperties, new QFilter[]{new QFilter("id", "in", adjBillIds)});
        }
        return Arrays.stream(result).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }

    /**
     * 计算调薪审批单的单据调整比率(不用)
     *
     * @param billEntities 调薪审批单信息
     */
    @Deprecated
    public List<DynamicObject> calcAndSaveApprovalBillForRate(Collection<DynamicObject> billEntities) {
        List<DynamicObject> changedEntry;
        List<DynamicObject> hasChangedSet = Lists.newArrayList();
        for (DynamicObject billEntity : billEntities) {
            changedEntry = null;
            if (!CollectionUtils.isEmpty(changedEntry)) {
                hasChangedSet.add(billEntity);
            }
        }
        if (CollectionUtils.isNotEmpty(hasChangedSet)) {
            new SWCDataServiceHelper(MAIN_ENTITY).update(hasChangedSet.toArray(new DynamicObject[0]));
        }
        return hasChangedSet;
    }

    /**
     * 查询调薪确认Id,对应的调薪确认信息
     *
     * @param adjConfirmPersonId
     * @return
     */
    public DynamicObject queryAdjConfirmPersonById(long adjConfirmPersonId) {
        return adjConfirmPersonService.queryAdjConfirmPersonById(adjConfirmPersonId);
    }

    /**
     * 查询方案的ID
     *
     * @param selectProperties
     * @param schemaIds
     * @return
     */
    public Map<Long, DynamicObject> queryAdjSchema(String selectProperties, Collection<Long> schemaIds) {
        // The properties must include id because the result is keyed by it, and duplicate ids
        // would make toMap throw.
        DynamicObject[] dynamicObjects = adjSchemeService.queryAdjSchemaByIds(selectProperties, schemaIds);
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));
    }

    /**
     * Keeps only bills that have an adjustment scheme and whose scheme has enableconfirm set. Ids
     * with no bill row are dropped as well, and the result follows the map's key order, not the
     * input order.
     */
    public List<Long> getEnableConfirmBill(List<Long> adjApprovalBillIds) {
        if (CollectionUtils.isEmpty(adjApprovalBillIds)) {
            return Collections.emptyList();
        }
        Map<Long, DynamicObject> billObjMap = queryAdjBillObjs("id,salaryadjscm", adjApprovalBillIds);
        // Entries are removed through the iterator, so the map is not modified in a way that would
        // break the iteration.
        for (Iterator<Map.Entry<Long, DynamicObject>> it = billObjMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, DynamicObject> next = it.next();
            DynamicObject value = next.getValue();
            // 有方案且方案启用确认时保留
            if (value.getLong("salaryadjscm.id") != 0 && value.getBoolean("salaryadjscm.enableconfirm")) {
                continue;
            }
            it.remove();
        }
        return Lists.newArrayList(billObjMap.keySet());
    }

    /**
     * 获取调薪字段明细
     *
     * @param createOrgId     创建组织
     * @param attributionType 数据类型
     * @return
     */
    public DynamicObject[] getAdjFieldCfgWithPerm(Long createOrgId, String attributionType) {
        return adjSchemeService.getAdjFieldCfgWithPerm(createOrgId, attributionType);
    }

    /**
     * 根据 id 获取调薪字段配置信息
     *
     * @param pkId 主键
     * @return
     */
    public DynamicObject getAdjFieldCfgById(Long pkId) {
        return adjSchemeService.getAdjFieldCfgById(pkId);
    }

    /**
     * Returns true if at least one of the given bills has a billstatus in the listed set. A null
     * or empty set returns FALSE without querying.
     */
    public Boolean isExistAdjApprBill(Set<Long> adjApprovalBillIds) {
        if (null == adjApprovalBillIds || adjApprovalBillIds.isEmpty()) {
            return Boolean.FALSE;
        }
        QFilter qFilter = new QFilter("id", "in", adjApprovalBillIds);
        List<String> billStatus = Arrays.asList(new String[]{"A", "B", "G", "D"});
        qFilter.and("billstatus", "in", billStatus);
        return serviceHelper.isExists(qFilter);
    }

    /**
     * 获取调整明细字段
     *
     * @param attributionType 数据类型
     * @return
     */
    public DynamicObject[] getAdjDetailFields(String attributionType) {

        return adjSchemeService.queryAdjDetailField(attributionType);
    }

    /**
     * Finds the approval person rows that share both the approval bill and the adjustment file
     * with each given confirmation person. One confirmation person can yield several ids, and rows
     * whose id is not positive are left out.
     */
    public List<Long> queryAdjApprPersonIdByConfirmPersonId(List<Long> adjConfirmPersonIds) {
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return Collections.emptyList();
        }
        String sqlTpl = "select t2.fid as adjapprpersonid from t_hcdm_adjconfirmperson t1\n" +
                "inner join t_hcdm_adjapprper t2 on t1.fadjapprovalbillid = t2.fadjapprbillid and t1.fadjfileid = t2.fadjfileid\n" +
                "where t1.fid in %s";
        // One placeholder is generated per id, and the ids are bound as parameters in the same
        // order.
        String sql = String.format(sqlTpl, HCDMDbHelper.getFidHolder(adjConfirmPersonIds.size()));
        List<Long> resultList = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());
        // Try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(sql, adjConfirmPersonIds.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long adjApprPersonId = row.getLong("adjapprpersonid");
                if (adjApprPersonId > 0) {
                    resultList.add(adjApprPersonId);
                }
            }
        }
        return resultList;
    }
}
