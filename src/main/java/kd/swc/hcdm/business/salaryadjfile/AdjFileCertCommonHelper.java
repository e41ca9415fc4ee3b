/*
 * Checks and maintains license point usage for the adjustment-file form by calling
 * SWCCertCommonHelper with a fixed app id and form id. Recalculation runs from file ids to person
 * ids to person index ids. Index ids are then split into those with a current file of status "C",
 * which take points through updateCert, and the rest, whose points are released. Verification maps
 * file or person ids to person index ids, leaves out resigned files and calls the shared
 * verifyCert. Its result map becomes a message string, a per-file message map or a notice form
 * shown on a view. CertCheckResult carries the forbidden and unallocated flags from the private
 * check to its callers.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCCertCommonHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own: every method is static and works only with the two constants below.
 */
public class AdjFileCertCommonHelper {
    private static final Log LOGGER= LogFactory.getLog(AdjFileCertCommonHelper.class);

    /**
     * Passed unchanged together with FORM_ID to every SWCCertCommonHelper call, so the pair
     * decides which license pool is checked, updated and released.
     */
    private static final String APP_ID="0VO5EV13=I9W";

    private static final String FORM_ID = "hcdm_adjfileinfo";
    /**
     * 申请时校验授权信息
     * @param personIndexIds 申请人的人员id
     * @return message
     */
    public static Map<String, Object> verifyCertForApply(List<Long> personIndexIds) {
        return SWCCertCommonHelper.verifyCertForApply(APP_ID,FORM_ID,personIndexIds);
    }

    /**
     * Splits the persons' index ids into successList and failList. If the shared check passes, all
     * ids succeed; otherwise the ids in its "datas" list fail and the rest succeed. Repeated index
     * ids collapse because sets are used. Example: index ids 1, 2, 3 with datas [2] give success
     * {1, 3} and fail {2}. The "msg" map is returned both whole and through its "message" entry.
     */
    public static Map<String,Object> verifyCert(List<DynamicObject> persons){
        Set<Long> successList = new HashSet<>(16);
        Set<Long> failList = new HashSet<>(16);
        Set<Long> requireList = new HashSet<>(16);
        for(DynamicObject person : persons){
            requireList.add(person.getLong("personindexid"));
        }
        LOGGER.info("AdjFileCertCommonHelper requireList: {}",requireList);
        Map<String, Object> resultUsable = verifyCertForApply(new ArrayList<>(requireList));
        boolean result = (boolean) resultUsable.get("result");
        if(result){
            successList.addAll(requireList);
        }else{
            List noCerts = (List)resultUsable.get("datas");
            failList.addAll(noCerts);
            // Builds a new list of the required ids that are not in noCerts, leaving both inputs
            // as they were.
            List hsaDetail = ListUtils.removeAll(requireList, noCerts);
            successList.addAll(hsaDetail);
        }
        Map<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("successList",successList);
        resultMap.put("failList",failList);
        LOGGER.info("AdjFileCertCommonHelper resultUsable: {}", JSON.toJSONString(resultUsable));
        Map<String,String> checkCountMap =(Map<String,String>)resultUsable.get("msg");
        resultMap.put("message",checkCountMap.get("message"));
        resultMap.put("msg",resultUsable.get("msg"));
        return resultMap;
    }

    /**
     * 流程正常提交逻辑，身份标识找到需要计算的数据,
     * 如果返回true调用{@link #calPersonCertByIndexId(List)}
     * @param file 数据
     * @return 是否需要
     */
    public static boolean isRequireCert(DynamicObject file){
        // Tests the same status value "C" that getNeedCertByFileType filters on, so a true result
        // means calPersonCertByIndexId will count this file.
        return SWCStringUtils.equals(file.getString("status"),"C");
    }

    /**
     * 根据人员标识重算身份标识授权点数，启用和停用
     * @param personIds 人员信息主表id，使用前需要过滤版本
     */
    public static void calPersonCertByPersonId(List<Long> personIds){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_person");
        QFilter idFilter = new QFilter("id","in",personIds);
        // Limiting the query to current history rows means each person id yields the index id of
        // its current record; ids with no such row are dropped and are neither updated nor
        // released.
        BaseDataHisHelper.addHisCurrFilter(idFilter);
        DynamicObjectCollection persons = serviceHelper.queryOriginalCollection("personindexid", new QFilter[]{idFilter});
        List<Long> pIds = persons.stream().map(dy -> dy.getLong("personindexid")).collect(Collectors.toList());
        calPersonCertByIndexId(pIds);
    }

    public static void calPersonCertByFileId(List<Long> fileIds){
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FORM_ID);
        // The ids are matched against boid, not id, and the current-version filter is added, so
        // any version id of a file resolves to the person on its current version.
        QFilter filter = new QFilter("boid", "in",fileIds);
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] salaryFiles = helper.query("person.id", new QFilter[]{filter});
        List<Long> personIds = Arrays.stream(salaryFiles).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        calPersonCertByPersonId(personIds);
    }

    /**
     * 重新计算身份标识点数，启用或停用，入参必须是身份标识
     * @param personIndexIds 身份标识
     */
    public static void calPersonCertByIndexId(List<Long> personIndexIds){
        // A person index id keeps its points only while it has at least one current-version file
        // with status "C"; several such files still count once because they are collected into a
        // set.
        DynamicObjectCollection sinSurFileDys = getNeedCertByFileType(personIndexIds);
        Set<Long> requireCertSinSurIds = sinSurFileDys.stream()
                .map(dy->dy.getLong("person.personindexid")).collect(Collectors.toSet());
        SWCCertCommonHelper.updateCert(APP_ID,FORM_ID,new ArrayList<>(requireCertSinSurIds));
        // Every passed index id without such a file is released, and duplicates in the input are
        // kept. Example: input [1, 2, 3] where only 2 has a current submitted file updates [2] and
        // releases [1, 3].
        List<Long> releaseDelIds = ListUtils.removeAll(personIndexIds, requireCertSinSurIds);
        SWCCertCommonHelper.releaseCert(APP_ID,FORM_ID,releaseDelIds);
    }

    /**
     * 根据身份标识id取对应调薪异动状态为提交的记录身份标识
     * @param personindexids 身份标识id
     * @return 状态为提交的当前版本记录的身份标识
     */
    private static DynamicObjectCollection getNeedCertByFileType(List<Long> personindexids){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(FORM_ID);
        QFilter personFilter = new QFilter("person.personindexid", "in", personindexids);
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        QFilter isVersionFilter = new QFilter("iscurrentversion", QCP.equals, Boolean.TRUE);
        QFilter[] params = new QFilter[]{personFilter, statusFilter,isVersionFilter};
        // Returns one row per matching file, so a person with several qualifying files appears
        // more than once; the caller reduces them to a set.
        return serviceHelper.queryOriginalCollection("person.personindexid", params);
    }

    /**
     * 检查授权点数，如果点数用完，则报错，拦截操作
     * @param view 用于展示错误信息
     * @return 校验成功与否
     */
    public static boolean verifyCertCount(IFormView view){
        Map<String, String> resultMap = SWCCertCommonHelper.verifyCertCount(APP_ID, FORM_ID);
        String infoType = resultMap.get("infoType");
        IFormView mainView = view.getMainView();
        // Falls back to the given view when it has no main view, so the warning or error tip is
        // always shown on one of them.
        if(ObjectUtils.isEmpty(mainView)){
            mainView = view;
        }
        SWCCertCommonHelper.showWarningOrErrorTip(APP_ID, FORM_ID, mainView);
        view.sendFormAction(mainView);
        // Only the FORBIDDEN info type blocks the operation; a warning is still shown but the
        // method returns true.
        if (SWCStringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())){
            return false;
        }
        return true;
    }


    /**
     * 查询fileIds对应的人员是否已经存在
     *
     * @param fileIds 信息项id
     * @return 已经存在的人员姓名和工号
     */
    public static String verifyExistFile(List<Long> fileIds) {
        // Null means nothing blocks: empty input, input made only of resigned files, or a check
        // that verifyExistPid finds not forbidden.
        if (CollectionUtils.isEmpty(fileIds)) {
            return null;
        }
        AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);
        List<Long> resignedFile = adjFileApplicationService.getResignedFile(fileIds);
        // Files reported as resigned are left out of the check, so they cannot block the operation
        // here.
        List<Long> fileIdsNeedVerify = ListUtils.removeAll(fileIds, resignedFile);
        if (CollectionUtils.isEmpty(fileIdsNeedVerify)) {
            return null;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FORM_ID);
        // Looks files up by id with no current-version filter, unlike calPersonCertByFileId, which
        // matches boid on current versions.
        DynamicObjectCollection files = helper.queryOriginalCollection("person.personindexid", new QFilter[]{
            new QFilter("id", QCP.in, fileIdsNeedVerify)
        });
        List<Long> pids = files.stream().map(o -> o.getLong("person.personindexid")).collect(Collectors.toList());
        return verifyExistPid(pids);
    }

    /**
     * 查询fileIds对应的人员是否已经存在，新返回结果
     * @param fileIds file id
     * @param view 要展示在哪个view上
     */
    public static boolean verifyExistFileNew(List<Long> fileIds, IFormView view) {
        // Returns true only when the check is forbidden, after a notice form has been opened on
        // view. False covers empty input, input made only of resigned files, and a check that
        // passes.
        if (CollectionUtils.isEmpty(fileIds)) {
            return false;
        }
        AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);
        List<Long> resignedFile = adjFileApplicationService.getResignedFile(fileIds);
        List<Long> fileIdsNeedVerify = ListUtils.removeAll(fileIds, resignedFile);
        if (CollectionUtils.isEmpty(fileIdsNeedVerify)) {
            return false;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FORM_ID);
        DynamicObjectCollection files = helper.queryOriginalCollection("id,number,person.name,employee.empnumber,person.personindexid", new QFilter[]{
            new QFilter("id", QCP.in, fileIdsNeedVerify)
        });
        // Keys files by person index id, and a later file replaces an earlier one. Example: two
        // files for index id 7 leave only the second, so that person is checked and named once.
        Map<Long, DynamicObject> pidToFileMap = files.stream()
            .collect(Collectors.toMap(obj -> obj.getLong("person.personindexid"), Function.identity(), (o1, o2) -> o2));
        CertCheckResult certCheckResult = verifyExistPidNewToResult(Lists.newArrayList(pidToFileMap.keySet()), pidToFileMap,"person.name","employee.empnumber");
        if (!certCheckResult.isForbidden()) {
            return false;
        }
        String nameSpanBefore = "<span style=\"margin-top: 4px;padding: 4px;height: 100px;border: solid 1px #e5e5e5;overflow: auto;\">";
        String nameSpanAfter = "</span>";
        String finalMsg = "";
        // The summary message comes first and the name list, when present, follows inside a
        // bordered span with a fixed height that scrolls; a blank part is left out.
        if (StringUtils.isNotBlank(certCheckResult.getMsgStr())) {
            finalMsg += certCheckResult.getMsgStr();
        }
        if (StringUtils.isNotBlank(certCheckResult.getDetailMsg())) {
            finalMsg += nameSpanBefore + certCheckResult.getDetailMsg() + nameSpanAfter;
        }

        String noticeType = HRCertNoticeTypeEnum.ENCODE.getName();
        view.showForm(HRCertCommonHelper.getFormShowParameter(noticeType, null, finalMsg));
        return true;
    }

    /**
     * 查询fileIds对应的人员是否已经存在，新返回结果
     *
     * @param fileIds 信息项id
     * @return 面向用户的错误提示信息
     */
    public static Map<Long,String> verifyExistFileWithMsgMap(List<Long> fileIds) {
        // Maps file ids to the forbidden message; an empty map means nothing blocks.
        if (CollectionUtils.isEmpty(fileIds)) {
            return Collections.emptyMap();
        }
        AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);
        List<Long> resignedFile = adjFileApplicationService.getResignedFile(fileIds);
        List<Long> fileIdsNeedVerify = ListUtils.removeAll(fileIds, resignedFile);
        if (CollectionUtils.isEmpty(fileIdsNeedVerify)) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(FORM_ID);
        DynamicObjectCollection files = helper.queryOriginalCollection("id,number,person.name,employee.empnumber,person.personindexid", new QFilter[]{
            new QFilter("id", QCP.in, fileIdsNeedVerify)
        });
        Map<Long, DynamicObject> pidToFileMap = files.stream()
            .collect(Collectors.toMap(obj -> obj.getLong("person.personindexid"), Function.identity(), (o1, o2) -> o2));
        CertCheckResult certCheckResult = verifyExistPidNewToResult(Lists.newArrayList(pidToFileMap.keySet()), pidToFileMap,"person.name","employee.empnumber");
        if (!certCheckResult.isForbidden()) {
            return Collections.emptyMap();
        }
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        String msg = certCheckResult.getMsgStr();
        // With unallocated licenses, only files whose person index ids are in the check's list get
        // the message; otherwise every id in fileIds gets it. Example: fileIds [10, 11] blocked by
        // the point count map both ids, while an unallocated license for the person of 11 maps
        // only 11. Because pidToFileMap keeps one file per person, only that file's id is marked.
        List<Long> errorFiles = fileIds;
        if (certCheckResult.isUnallocatedLicense()) {
            List<DynamicObject> dynamicObjects = getPersonObjFromPid(pidToFileMap, certCheckResult.getUnAllocatedLicensePerson());
            errorFiles = dynamicObjects.stream().map(obj -> obj.getLong("id"))
                .collect(Collectors.toList());
        }
        for (Long errorFile : errorFiles) {
            resultMap.put(errorFile, msg);
        }
        return resultMap;
    }


    /**
     * 查询personIds对应的人员是否已经存在
     *
     * @param personIds 人员id
     * @return 已经存在的人员姓名和工号
     */
    public static String verifyExistPerson(List<Long> personIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_person");
        // Matches person rows by id with no history filter, and each matched row adds its index id
        // to the list.
        DynamicObjectCollection persons = helper.queryOriginalCollection("personindexid", new QFilter[]{
            new QFilter("id", QCP.in, personIds)
        });
        List<Long> pids = persons.stream().map(o -> o.getLong("personindexid")).collect(Collectors.toList());
        return verifyExistPid(pids);
    }
    /**
     * 校验人员身份标识是否超过点数限制
     */
    public static String verifyExistPid(List<Long> pids){
        // A KDBizException from the shared check is turned into its message, so callers see a
        // failed check the same way as a forbidden result: a non-null string.
        try{
            Map<String, Object> resultMap = SWCCertCommonHelper.verifyCert(APP_ID, FORM_ID, pids);
            Boolean isforbidden = (Boolean)resultMap.get("isforbidden");
            if(!isforbidden){
                return null;
            }
            Map<String, Object> msg = (Map<String, Object>) resultMap.get("msg");
            return (String)msg.get("message");
        }catch (KDBizException e){
            return e.getMessage();
        }
    }


    /**
     * A passing check yields a fresh default result with both flags false and no messages. When
     * forbidden with unallocated licenses, the index ids in "datas" are kept and turned into names
     * through pidToPersonObjMap. A KDBizException becomes a forbidden result that carries only the
     * exception message, with the unallocated flag false.
     */
    private static CertCheckResult verifyExistPidNewToResult(List<Long> pids, Map<Long, DynamicObject> pidToPersonObjMap,String nameProp,String numberProp) {
        try {
            Map<String, Object> resultMap = SWCCertCommonHelper.verifyCert(APP_ID, FORM_ID, pids);
            Boolean isforbidden = (Boolean) resultMap.get("isforbidden");
            // A missing isunallocatedlicense key counts as false.
            Boolean isUnallocatedLicense = (Boolean) resultMap.getOrDefault("isunallocatedlicense",Boolean.FALSE);
            Map<String, Object> msg = (Map<String, Object>) resultMap.get("msg");
            CertCheckResult certCheckResult = new CertCheckResult();
            certCheckResult.setForbidden(isforbidden);
            certCheckResult.setUnallocatedLicense(isUnallocatedLicense);
            if (isforbidden) {
                certCheckResult.setMsgStr((String) msg.get("message"));
                if(isUnallocatedLicense){
                    //未分配操作的是哪些员工的，需要展示
                    certCheckResult.setUnAllocatedLicensePerson((List<Long>)resultMap.get("datas"));
                    certCheckResult.setDetailMsg(generatePersonNameNumber(certCheckResult.getUnAllocatedLicensePerson(),pidToPersonObjMap,nameProp,numberProp));
                }
                return certCheckResult;
            }
            return new CertCheckResult();
        } catch (KDBizException e) {
            CertCheckResult certCheckResult = new CertCheckResult();
            certCheckResult.setForbidden(true);
            certCheckResult.setMsgStr(e.getMessage());
            return certCheckResult;
        }
    }

    /**
     * Starts as not forbidden and not unallocated, with null texts and person list;
     * unAllocatedLicensePerson is set only on the forbidden, unallocated path.
     */
    static class CertCheckResult{
        private boolean isForbidden = false;
        private boolean isUnallocatedLicense;
        private String msgStr;
        private List<Long> unAllocatedLicensePerson;
        private String detailMsg;

        public boolean isForbidden() {
            return isForbidden;
        }

        public void setForbidden(boolean forbidden) {
            isForbidden = forbidden;
        }

        public boolean isUnallocatedLicense() {
            return isUnallocatedLicense;
        }

        public void setUnallocatedLicense(boolean unallocatedLicense) {
            isUnallocatedLicense = unallocatedLicense;
        }

        public String getMsgStr() {
            return msgStr;
        }

        public void setMsgStr(String msgStr) {
            this.msgStr = msgStr;
        }

        public List<Long> getUnAllocatedLicensePerson() {
            return unAllocatedLicensePerson;
        }

        public String getDetailMsg() {
            return detailMsg;
        }

        public void setDetailMsg(String detailMsg) {
            this.detailMsg = detailMsg;
        }

        public void setUnAllocatedLicensePerson(List<Long> unAllocatedLicensePerson) {
            this.unAllocatedLicensePerson = unAllocatedLicensePerson;
        }
    }

    /**
     * 拼接人员姓名（工号）
     */
    private static String generatePersonNameNumber(List<Long> datas, Map<Long, DynamicObject> pidToPersonObjMap,String nameProp,String numberProp){
        // Returns null when there are no persons, which verifyExistFileNew treats as blank, so it
        // leaves out the span.
        if (CollectionUtils.isEmpty(datas)) {
            return null;
        }
        List<DynamicObject> personObjList = getPersonObjFromPid(pidToPersonObjMap, datas);
        //只取前500
        List<DynamicObject> finalPersonSet = Lists.partition(personObjList, 500).get(0);
        StringJoiner stringJoiner = new StringJoiner("、");
        String name;
        String number;
        for (DynamicObject personObj : finalPersonSet) {
            name = personObj.getString(nameProp);
            number = personObj.getString(numberProp);
            // A blank number leaves the parentheses empty. Example: name N1 with number E01 gives
            // N1（E01）, and without a number it gives N1（）; entries are joined with 、.
            number = StringUtils.isBlank(number) ? "" : number;
            stringJoiner.add( name+ "（" + number + "）");
        }
        return stringJoiner.toString();
    }


    /**
     * Keeps the order of finalIdSet and skips ids missing from the map; an id listed twice yields
     * its object twice.
     */
    private static List<DynamicObject> getPersonObjFromPid(Map<Long, DynamicObject> pidToPersonObjMap, List<Long> finalIdSet){
        //id转换回来
        List<DynamicObject> resultList = Lists.newArrayListWithCapacity(finalIdSet.size());
        for (Long pid : finalIdSet) {
            DynamicObject personObj = pidToPersonObjMap.get(pid);
            if (personObj != null) {
                resultList.add(personObj);
            }
        }
        return resultList;
    }


    /**
     * Recalculates points for every person with a current-version file, 1000 file rows per batch.
     * Person ids are deduplicated only within a batch, so a person whose files fall into two
     * batches is recalculated twice.
     */
    public static void initCertData(){
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(FORM_ID);
        QFilter isVersionFilter = new QFilter("iscurrentversion", QCP.equals, Boolean.TRUE);
        QFilter[] params = new QFilter[]{isVersionFilter};
        DynamicObjectCollection sinSurFileDys = serviceHelper.queryOriginalCollection("person.id", params);
        List<List<DynamicObject>> partition = Lists.partition(sinSurFileDys, 1000);
        for (List<DynamicObject> dynamicObjects : partition) {
            Set<Long> personIds = dynamicObjects.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toSet());
            calPersonCertByPersonId(new ArrayList<>(personIds));
        }
    }
}
