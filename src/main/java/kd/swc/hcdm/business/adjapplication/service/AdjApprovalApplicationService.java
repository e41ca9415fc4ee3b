/*
 * Runs the confirmation step that follows a salary adjustment approval bill. It creates one
 * confirmation-person record per adjustment file, fills each confirmation template with values
 * taken from the bill's flattened detail rows and from extension plugins, sends login links
 * through the message center, and records online or offline answers with their attachments. When
 * the bill's scheme allows it, it then updates the adjustment-person rows. Most reads and writes
 * go to the injected AdjApprovalDomainService and AdjFileDomainService, which must be set through
 * their setters before any method runs. This class mostly joins the id maps those services return:
 * confirmation person to file, bill, HR person and platform user. It also holds login and
 * verification helpers for confirmers, wrappers around contrast-property and standard-table
 * matching extension points, file-version matching with data-permission filtering, and creation of
 * a bill together with its persons in one transaction.
 */
package kd.swc.hcdm.business.adjapplication.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.JSONUtils;
import kd.bos.workflow.engine.msg.MessageTemplateCalculate;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRStreamUtils;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.AdjConfirmEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.DefaultDecAdjApprSupportPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmVarFetchDataService;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AdjConfirmPrintEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmSmsSendNumEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.OnGetAdjConfirmVarValueEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropForCandExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice.AdjConfirmPrintExtService;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmPasswordType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.service.AdjApprovalDomainService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.service.AdjFileDomainService;
import kd.swc.hcdm.business.adjapplication.interfaces.dto.VerifyCodeDto;
import kd.swc.hcdm.business.adjapprbill.AdjApprovalGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.GradeAndRankNameHelper;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.AdjConfirmVarFetchDataService;
import kd.swc.hcdm.business.adjapprbill.adjconfirm.LoginVerifyCodeHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPlugin;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPluginByDepEmp;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPluginForCand;
import kd.swc.hcdm.business.matchprop.HcdmContrastPropPluginNew;
import kd.swc.hcdm.business.matchprop.SalaryStdMatchManager;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @desc 调薪审批应用服务类
 */
@HrDomainEntity
public class AdjApprovalApplicationService {

    private static final Log logger = LogFactory.getLog(AdjApprovalApplicationService.class);

    /**
     * 保留小数位数
     */
    private static final int SAVESCALE = 2;

    /**
     * 获取调整申请人员列表的查询属性
     *
     */
    private String getAdjApprPerProperties() {
        return SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");
    }

    /**
     * Matches any angle-bracketed tag such as <p> or </span>. Parameter names and property paths
     * that contain one are skipped whenever values are collected, so markup picked up together
     * with a variable name never becomes a lookup key or a result key.
     */
    public static final Pattern HTML_PATTERN = Pattern.compile("<([^>]*)>");
    /**
     * 调薪审批领域服务
     */
    private AdjApprovalDomainService adjApprovalDomainService;

    /**
     * In this class it is used only by the two matchAdjFileVersionWithBsed methods. It is injected
     * through its setter, so those methods fail with a NullPointerException if the setter was
     * never called.
     */
    private AdjFileApplicationService adjFileApplicationService;

    public AdjFileApplicationService getAdjFileApplicationService() {
        return adjFileApplicationService;
    }

    public void setAdjFileApplicationService(AdjFileApplicationService adjFileApplicationService) {
        this.adjFileApplicationService = adjFileApplicationService;
    }

    public AdjApprovalDomainService getAdjApprovalDomainService() {
        return adjApprovalDomainService;
    }

    public void setAdjApprovalDomainService(AdjApprovalDomainService adjApprovalDomainService) {
        this.adjApprovalDomainService = adjApprovalDomainService;
    }

    /**
     * Answers file-level and person-level lookups: HR person, employee, contact data, platform
     * user and business info, keyed by adjustment file id or HR person id. Most methods below
     * combine its maps with maps keyed by confirmation-person id from the approval domain service.
     */
    private AdjFileDomainService adjFileDomainService;

    public AdjFileDomainService getAdjFileDomainService() {
        return adjFileDomainService;
    }

    public void setAdjFileDomainService(AdjFileDomainService adjFileDomainService) {
        this.adjFileDomainService = adjFileDomainService;
    }

    /**
     * 生成调薪确认人员信息
     * 已存在确认记录的单据不再生成确认记录
     *
     * @param adjApprovalBillIds 调薪审批单主键集合
     */
    public void createAdjConfirmPerson(List<Long> adjApprovalBillIds) {
        // 过滤已存在调薪确认记录的调薪单
        Map<Long, Map<String, Integer>> feedbackStatistic = adjApprovalDomainService.countAdjConfirmStatistic(
                adjApprovalBillIds, null);
        // A bill that appears as a key in the statistic already has confirmation records, so it is
        // dropped. Calling this method twice for the same bill therefore inserts nothing the
        // second time. The parameter is rebound to new lists, so the stream filter does not change
        // the caller's list.
        adjApprovalBillIds = adjApprovalBillIds.stream().filter(aLong -> !feedbackStatistic.containsKey(aLong))
                .collect(Collectors.toList());
        // Of the remaining bills, only those the domain service returns as confirmation-enabled
        // continue. When none remain, the method returns before any person or file query is made.
        adjApprovalBillIds = adjApprovalDomainService.getEnableConfirmBill(adjApprovalBillIds);
        if (adjApprovalBillIds.isEmpty()) {
            return;
        }
        // Maps each bill id to the adjustment file ids of its persons. Each file id becomes
        // exactly one confirmation record for that bill.
        Map<Long, List<Long>> approvalPersonFileIds = adjApprovalDomainService.queryAdjApprovalPersonFileId(
                adjApprovalBillIds);

        for (Map.Entry<Long, List<Long>> entry : approvalPersonFileIds.entrySet()) {
            Long billId = entry.getKey();
            // Lookups and inserts run in chunks of 500 file ids, which keeps each query and batch
            // insert bounded. For example, 1,203 files give chunks of 500, 500 and 203, and each
            // chunk is inserted separately.
            List<List<Long>> partition = Lists.partition(entry.getValue(), 500);
            for (List<Long> fileIds : partition) {
                List<DynamicObject> insertObjs = createAdjConfirmPersonObj(billId, fileIds);
                if (CollectionUtils.isNotEmpty(insertObjs)) {
                    adjApprovalDomainService.insertAdjConfirmPerson(insertObjs.toArray(new DynamicObject[0]));
                }
            }
        }
    }

    /**
     * 按定调薪档案生成调薪确认人员
     *
     * @param billId            调整单主键
     * @param approvalPersonFileIds 定调薪档案主键
     */
    public void createAdjConfirmPersonByFileId(Long billId, List<Long> approvalPersonFileIds) {
        // Unlike createAdjConfirmPerson, this method checks neither for existing records nor for
        // confirmation being enabled, and it does not split the list into chunks. The caller
        // decides which files need records and how many are passed at once.
        List<DynamicObject> insertObjs = createAdjConfirmPersonObj(billId, approvalPersonFileIds);
        if (CollectionUtils.isNotEmpty(insertObjs)) {
            adjApprovalDomainService.insertAdjConfirmPerson(insertObjs.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Builds unsaved hcdm_adjconfirmperson objects, one per file id in input order. Each starts as
     * not confirmed, online confirmation type and not sent. A null or empty list returns an
     * immutable empty list, and both callers then skip the insert.
     */
    private List<DynamicObject> createAdjConfirmPersonObj(Long billId, List<Long> approvalPersonFileIds) {
        if (CollectionUtils.isEmpty(approvalPersonFileIds)) {
            return Collections.emptyList();
        }

        // Both maps are keyed by file id. A file missing from either map still gets a record, with
        // a null person or employee reference, rather than being skipped.
        Map<Long, Long> filePersonIdMap = adjFileDomainService.queryHrPersonId(Lists.newArrayList(approvalPersonFileIds));
        Map<Long, Long> fileEmployeeIdMap = adjFileDomainService.queryEmployeeId(
                Lists.newArrayList(approvalPersonFileIds));

        List<DynamicObject> insertObjs = Lists.newArrayListWithExpectedSize(approvalPersonFileIds.size());
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjconfirmperson");
        for (Long fileId : approvalPersonFileIds) {
            DynamicObject object = new DynamicObject(entityType);
            object.set("adjapprovalbill", billId);
            object.set("adjfile", fileId);
            object.set("person", filePersonIdMap.get(fileId));
            object.set("employee", fileEmployeeIdMap.get(fileId));
            object.set("confirmstatus", AdjConfirmFeedbackStatus.NOT_CONFIRM.getCode());
            object.set("confirmtype", AdjConfirmConfirmType.ON_LINE.getCode());
            object.set("issend", AdjConfirmSendStatus.NOT_SENT.getCode());
            insertObjs.add(object);
        }
        return insertObjs;
    }

    /**
     * 查询审批单对应人员调薪确认发送状态统计情况
     *
     * @param adjApprovalBillIds 调薪审批单主键集合
     * @param keyword            人员关键字
     * @return 审批单人员调薪确认发送状态统计情况
     */
    public Map<Long, Map<String, Integer>> countAdjConfirmStatistic(List<Long> adjApprovalBillIds, String keyword) {
        return adjApprovalDomainService.countAdjConfirmStatistic(adjApprovalBillIds, keyword);
    }

    /**
     * 查询调薪审批单下全部人员调薪确认信息
     *
     * @param adjApprovalBillId 调薪审批单主键
     * @param keyword           人员关键字
     * @return 审批单下全部人员调薪确认信息
     */
    public DynamicObject[] queryAllConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfTotal(adjApprovalBillId, keyword);
    }

    /**
     * 查询调薪审批单下待发送人员调薪确认信息
     *
     * @param adjApprovalBillId 调薪审批单主键
     * @param keyword           人员关键字
     * @return 审批单下待发送人员调薪确认信息
     */
    public DynamicObject[] queryWaitSendConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfNotSent(adjApprovalBillId, keyword);
    }

    /**
     * 查询调薪审批单下已发送人员调薪确认信息
     *
     * @param adjApprovalBillId 调薪审批单主键
     * @param keyword           人员关键字
     * @return 审批单下已发送人员调薪确认信息
     */
    public DynamicObject[] queryHasSentConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfHasSent(adjApprovalBillId, keyword);
    }

    /**
     * 查询调薪审批单下离线确认人员调薪确认信息
     *
     * @param adjApprovalBillId 调薪审批单主键
     * @param keyword           人员关键字
     * @return 审批单下离线确认人员调薪确认信息
     */
    public DynamicObject[] queryOfflineConfirmPerson(long adjApprovalBillId, String keyword) {
        return adjApprovalDomainService.queryAdjConfirmPersonOfOfflineConfirm(adjApprovalBillId, keyword);
    }

    /**
     * 按主键查询调薪确认人员
     *
     * @param adjConfirmPersonIds 确认明细人员列表
     * @return 调薪确认人员主键对应的数据
     */
    public Map<Long, DynamicObject> queryConfirmPerson(List<Long> adjConfirmPersonIds) {
        // Indexes the queried records by their own id. Collectors.toMap throws an
        // IllegalStateException if two rows carry the same id. The map has no defined iteration
        // order.
        DynamicObject[] result = adjApprovalDomainService.queryConfirmPerson(adjConfirmPersonIds);
        return Arrays.stream(result)
                .collect(Collectors.toMap(key -> key.getLong("id"), Function.identity()));
    }

    /**
     * 查询调薪确认人员上传的附件信息
     *
     * @param adjConfirmPersonIds 调薪确认人员主键列表
     * @param toZip               是否转换为压缩包并返回URL
     * @return 调薪确认人员主键对应附件信息列表
     */
    public Map<Long, List<Map<String, Object>>> getConfirmPersonAttachment(List<Long> adjConfirmPersonIds,
            boolean toZip) {
        // A null or empty id list returns before any query, in both the plain mode and the zip
        // mode.
        if (CollectionUtils.isEmpty(adjConfirmPersonIds)) {
            return Collections.emptyMap();
        }
        Map<Long, List<Map<String, Object>>> adjConfirmAttachment = adjApprovalDomainService.getAdjConfirmAttachment(
                adjConfirmPersonIds);
        // In plain mode, the per-person attachment lists are returned exactly as the domain
        // service built them, keyed by confirmation-person id.
        if (!toZip) {
            return adjConfirmAttachment;
        }
        // In zip mode, the attachments of all selected persons go into one archive. The bill
        // lookup is needed only to name that archive.
        Map<Long, Long> personToBillMap = adjApprovalDomainService.queryAdjApprovalBillIds(adjConfirmPersonIds);
        Map<Long, DynamicObject> billObjMap = adjApprovalDomainService.queryAdjBillObjs(null,
                Lists.newArrayList(personToBillMap.values()));
        // The archive name uses the organisation of the bill that owns the first requested person,
        // even when the selection spans several bills.
        DynamicObject billObj = billObjMap.get(personToBillMap.get(adjConfirmPersonIds.get(0)));
        FileService service = FileServiceFactory.getAttachmentFileService();
        // Counts how often each attachment name has been seen, so that repeated names get distinct
        // entry names in the archive.
        HashMap<String, Integer> fileNumMap = Maps.newHashMapWithExpectedSize(16);
        List<Pair<String, byte[]>> subFileList = Lists.newArrayListWithExpectedSize(10);
        for (List<Map<String, Object>> maps : adjConfirmAttachment.values()) {
            for (Map<String, Object> file : maps) {
                String path = (String) file.get("url");
                // The file-service path is whatever follows the last 'path=' in the attachment
                // URL. For a URL ending in 'path=/a/b.pdf' the path is '/a/b.pdf'; the offset 5 is
                // the length of 'path='.
                path = path.substring(path.lastIndexOf("path=") + 5);
                String name = (String) file.get("name");
                String type = (String) file.get("type");
                // The first occurrence keeps its name, and the n-th repeat becomes base(n).type.
                // Three files named 'a.pdf' with type 'pdf' become 'a.pdf', 'a(1).pdf' and
                // 'a(2).pdf'. The suffix of a renamed entry comes from the 'type' field, not from
                // the original name.
                Integer existNum = fileNumMap.getOrDefault(name, 0);
                if (existNum == 0) {
                    fileNumMap.put(name, 1);
                } else {
                    fileNumMap.put(name, existNum + 1);
                    String nameWithoutType = name.substring(0, name.lastIndexOf('.'));
                    name = nameWithoutType + '(' + existNum + ")." + type;
                }
                // A file whose stream cannot be read is logged and left out. The archive is still
                // built from the files that were read.
                try (InputStream inputStream = service.getInputStream(path)) {
                    byte[] bytes = HRStreamUtils.readInputStream(inputStream);
                    subFileList.add(Pair.create(name, bytes));
                } catch (IOException e) {
                    logger.error("调薪确认人员附件压缩失败", e);
                }
            }
        }
        // If there were no attachments, or every read failed, an empty map is returned instead of
        // an empty archive.
        if (subFileList.isEmpty()) {
            return Collections.emptyMap();
        }
        byte[] zipFileBytes = zipFiles(subFileList);
        String msg = ResManager.loadKDString("调薪确认", "AdjApprovalApplicationService_10",
                "swc-hcdm-business");
        // The name follows the pattern org_label_date.zip, where label is the localized
        // confirmation text and date is the current date as formatted by SWCInteDateTimeUtil.
        String zipName = MessageFormat.format("{0}_{1}_{2}.{3}", billObj.getString("org.name"), msg,
                SWCInteDateTimeUtil.formateDate(new Date()), "zip");
        // The archive bytes are stored in the temporary file cache, which returns a relative URL.
        // That URL is prefixed with the domain context URL before it is returned.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipName, zipFileBytes, 5000);

        Map<String, Object> map = Collections.singletonMap(
                "url", UrlService.getDomainContextUrl() + "/" + url);
        // The single URL is keyed by the first requested person id, so callers read
        // result.get(firstId).get(0).get("url").
        return Collections.singletonMap(adjConfirmPersonIds.get(0), Collections.singletonList(map));
    }

    /**
     * Writes each pair as a deflated entry named by its key, in list order, into an in-memory
     * archive. ZipOutputStream rejects a second entry with the same name by throwing ZipException,
     * a subclass of IOException. That exception becomes a KDBizException asking the user to check
     * for duplicate file names.
     */
    private byte[] zipFiles(List<Pair<String, byte[]>> subFileList) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(bos)) {
            for (Pair<String, byte[]> subFile : subFileList) {
                ZipEntry entry = new ZipEntry(subFile.getKey());
                entry.setMethod(ZipEntry.DEFLATED);
                out.putNextEntry(entry);
                out.write(subFile.getValue());
                out.closeEntry();
                out.flush();
            }
            // The zip stream must be closed so the central directory is written before the bytes
            // are read. Without this, toByteArray would return an incomplete archive. The later
            // automatic close of both streams has no further effect.
            out.close();
            byte[] bytes = bos.toByteArray();
            bos.close();
            return bytes;
        } catch (IOException e) {
            logger.error("压缩文件流处理失败", e);
            throw new KDBizException(e, new ErrorCode(StringUtils.EMPTY,
                    ResManager.loadKDString("生成压缩文件失败，请检查文件名是否重复。",
                            "AdjApprovalApplicationService_7", "swc-hcdm-business")));
        }
    }

    /**
     * 预览指定ID集合对应的调薪确认pdf
     *
     * @param adjConfirmPersonIds 待预览的调薪确认id
     * @return 生成调薪确认pdf的在线预览url
     */
    public List<String> previewAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        // One print task is generated for all ids. Each attachment detail of that task becomes a
        // download.do URL carrying the task id and the attachment id, in the order the print
        // service returns them. The size of the result follows the attachments, not the input
        // list.
        PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDF(adjConfirmPersonIds);
        String openUrlTpl = UrlService.getDomainContextUrl() + "/api/print/download.do?taskId=%s&attachId=%s";
        List<String> urls = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        for (PrtAttach.AttachDetail attachDetail : prtAttach.getAttachDetail()) {
            String openUrl = String.format(openUrlTpl, prtAttach.getTaskId(), attachDetail.getAttachId());
            urls.add(openUrl);
        }
        return urls;
    }

    /**
     * 下载指定ID集合对应的调薪确认pdf
     *
     * @param adjConfirmPersonIds 待下载的调薪确认id
     * @return 生成调薪确认pdf的下载url
     */
    public List<String> downloadAdjConfirmPDF(List<Long> adjConfirmPersonIds) {
        PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDF(adjConfirmPersonIds);
        // File ids and person fields are queried here only so that their count can be compared
        // with the number of generated attachments below.
        Map<Long, Long> fileIdMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);
        Map<Long, DynamicObject> personObjs = adjFileDomainService.queryFileBizInfo(Lists.newArrayList(
                fileIdMap.values()), "person.name,employee.empnumber");
        List<String> urls = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        ResManager.loadKDString("调薪确认通知_{0}({1}).{2}", "AdjApprovalApplicationService_6",
                "swc-hcdm-business");
        // URLs are produced only when the number of person records found equals the number of
        // generated attachments. On any mismatch the returned list is empty, even though the PDF
        // was generated.
        if (personObjs.size() == prtAttach.getAttachDetail().size()) {
            for (int i = 0; i < prtAttach.getAttachDetail().size(); i++) {
                PrtAttach.AttachDetail attachDetail = prtAttach.getAttachDetail().get(i);
                // Locale.ROOT keeps the formatting independent of the server locale. The print
                // service's file path is appended unchanged as the query string of the temp-file
                // download endpoint.
                String url = String.format(Locale.ROOT, UrlService.getDomainContextUrl()
                                + "/tempfile/download.do?%s", attachDetail.getFilePath());
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * 生成单个调薪确认pdf并返回下载地址
     *
     * @param parameterMap 打印参数
     * @return 生成调薪确认pdf的下载url
     */
    public String downloadAdjConfirmPDFOnePage(Map<String, Object> parameterMap) {
        // The caller supplies the print data in the parameter map, and the same map is passed to
        // the file-name extension below.
        PrtAttach prtAttach = adjApprovalDomainService.doGenerateAdjConfirmPDFForOnePage(parameterMap);

        List<String> urls = Lists.newArrayListWithCapacity(10);
        // The default name pattern takes year, month, day and file type. The year is passed as a
        // String because MessageFormat formats numbers with a grouping separator, so a four-digit
        // year would otherwise print as '2,0xx'. Month and day are small ints, which print
        // unchanged.
        String fileName = ResManager.loadKDString("调薪确认_{0}年{1}月{2}日.{3}", "AdjApprovalApplicationService_14",
                "swc-hcdm-business");
        Date date = new Date();
        int year = SWCDateTimeUtils.getYear(date);
        int month = SWCDateTimeUtils.getMonth(date);
        int day = SWCDateTimeUtils.getDay(date);
        for (int i = 0; i < prtAttach.getAttachDetail().size(); i++) {
            PrtAttach.AttachDetail attachDetail = prtAttach.getAttachDetail().get(i);
            String uploadFileUrl = UrlService.getAttachmentFullUrl(attachDetail.getFilePath());
            String formatName = MessageFormat.format(fileName, String.valueOf(year), month, day,
                    attachDetail.getFileType());
            // A file name set by an IAdjConfirmPrintExtService implementation replaces the default
            // name. The extension is consulted once per attachment with the same parameter map.
            String filename = this.getDownLoadFileName(parameterMap);
            if (SWCStringUtils.isNotEmpty(filename)) {
                formatName = filename;
            }
            // The name is appended raw as a fileName query parameter, without URL encoding.
            uploadFileUrl = uploadFileUrl + "&fileName=" + formatName;
            urls.add(uploadFileUrl);
        }
        // Only the first attachment's URL is returned. The result is the empty string when the
        // print produced no attachments.
        return urls.isEmpty() ? "" : urls.get(0);
    }

    /**
     * 直接打印调薪确认pdf
     *
     * @param adjConfirmPersonIds 待打印的调薪确认id
     * @param printerId           选择的打印机id
     */
    public void doPrintAdjConfirmPDF(List<Long> adjConfirmPersonIds, String printerId) {
        adjApprovalDomainService.printAdjConfirmPDF(adjConfirmPersonIds, printerId);
    }

    /**
     * 直接打印调薪确认pdf
     *
     * @param parameterMap 打印参数
     */
    public void doPrintAdjConfirmPDFForOnePage(Map<String, Object> parameterMap) {
       adjApprovalDomainService.printAdjConfirmPDFForOnePage(parameterMap);
    }

    /**
     * 查询调薪确认人员相关信息
     *
     * @param adjConfirmPersonIds 调薪确认人员id列表
     * @return 调薪确认人员相关信息
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(List<Long> adjConfirmPersonIds) {
        // A null parameter map selects the template-driven path, where each person's own template
        // is resolved and filled from database values.
        return queryAdjConfirmPreviewParam(adjConfirmPersonIds, null);
    }

    /**
     * 查询调薪确认人员相关信息
     *
     * @param adjConfirmPersonIds 调薪确认人员id列表
     * @param parameterMap        打印参数，为空时按调薪确认模板生成文本
     * @return 调薪确认人员相关信息
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmPreviewParam(List<Long> adjConfirmPersonIds, Map<String, Object> parameterMap) {
        // Every result row is driven by this confirmation-person to file map. A confirmation
        // person without a file gets no entry in the result.
        Map<Long, Long> adjFileIdsMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);

        ArrayList<Long> adjFileIds = Lists.newArrayList(adjFileIdsMap.values());
        // HR person ids come from the confirmation records and are used for contact data. The
        // employee-person ids used for job level are looked up from the files.
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(adjConfirmPersonIds);
        Map<Long, Long> employeePersonIdMap = adjFileDomainService.queryEmployeePersonId(Lists.newArrayList(adjFileIds));

        ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());
        Map<Long, DynamicObject> adjFileObjs = adjFileDomainService.queryFileBizInfo(adjFileIds,
                "person.name,employee.empnumber,person.headsculpture,empposorgrel.company.name,depemp.adminorg.name, job.name");
        Map<Long, DynamicObject> hrContactObjs = adjFileDomainService.queryPersonContactInfo(hrPersonIds, "phone,peremail");
        Map<Long, DynamicObject> personPernontspropObjs = adjFileDomainService.queryPersonPernontsprop(hrPersonIds, "gender.name");
        Map<Long, DynamicObject> jobLevelObjs = adjFileDomainService.queryJobLevel(Lists.newArrayList(employeePersonIdMap.values()), "joblevel.name,jobgrade.name");
        Map<Long, AdjConfirmFeedbackStatus> feedbackStatusMap = adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);

        Map<Long, String> textMap;
        // There are two ways to build the text. Without print parameters, templates are resolved
        // per person and values come from the flattened detail rows plus extension plugins. With
        // print parameters, the caller supplies template-to-person assignments and row values
        // inside the map.
        if (kd.bos.orm.util.CollectionUtils.isEmpty(parameterMap)) {
            Map<Long, DynamicObject> adjConfirmTemplateDyObjMap = adjApprovalDomainService.queryAdjConfirmTemplate(adjConfirmPersonIds);

            Map<Long, List<String>> confirmTemplateParams = adjApprovalDomainService.queryAdjConfirmTemplateParamNames(adjConfirmTemplateDyObjMap);

            Set<String> paramNames = Sets.newHashSet();
            // The parameter names of all templates are unioned, so values are fetched once for the
            // whole batch. Each template later uses only the names it contains.
            confirmTemplateParams.forEach((key, value) -> paramNames.addAll(value));
            Map<Long, List<List<Map<String, String>>>> paramValues = queryAdjConfirmTemplateParamValueWithExt(adjConfirmPersonIds,paramNames);
            // 最终生成的文本
            textMap = adjApprovalDomainService.generateAdjConfirmTextWithParam(paramValues, adjConfirmTemplateDyObjMap);
        }else {
            // adjConfirmTplAndPersonMap maps a template id to its confirmation-person ids. When it
            // is absent, an empty map is used, which yields no templates and therefore no text.
            Object adjConfirmTplAndPersonMapObj  = parameterMap.get("adjConfirmTplAndPersonMap");
            Map<Long, List<Long>> adjConfirmTplAndPersonMap = new HashMap<>(16);
            if (adjConfirmTplAndPersonMapObj != null) {
                adjConfirmTplAndPersonMap = (Map<Long, List<Long>>) adjConfirmTplAndPersonMapObj;
            }
            Map<Long, List<String>> confirmTemplateParams = adjApprovalDomainService.queryAdjConfirmTemplateContentById(adjConfirmTplAndPersonMap.keySet());
            Set<String> paramNames = Sets.newHashSet();
            confirmTemplateParams.forEach((key, value) -> paramNames.addAll(value));
            Map<Long, List<List<Map<String, String>>>> paramValues = queryAdjConfirmTemplateParamValueByMap(adjConfirmTplAndPersonMap , paramNames,parameterMap);
            // 最终生成的文本
            textMap = adjApprovalDomainService.generateAdjConfirmTextWithParamByTpl(paramValues, adjConfirmTplAndPersonMap);
            // The generated text is written back into the caller's parameter map under
            // adjConfirmPersonTextMap. This makes it visible to the print extension invoked next
            // and to the caller after return.
            parameterMap.put("adjConfirmPersonTextMap", textMap);

        }

        // A print extension may supply final text per person. A non-empty map replaces the
        // generated text map as a whole, so a person missing from it gets null text, not the
        // generated text. In the template-driven path the extension receives a null parameter map.
        Map<Long, String> textContentMap = getPrintContent(parameterMap);
        if (textContentMap != null && !textContentMap.isEmpty()){
            textMap=textContentMap;
        }
        HashMap<Long, Map<String, Object>> resultMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, Long> personFile : adjFileIdsMap.entrySet()) {
            Long confirmPersonId = personFile.getKey();
            Long fileId = personFile.getValue();
            Long hrPersonId = hrPersonIdMap.get(confirmPersonId);

            Map<String, Object> map = Maps.newHashMap();
            DynamicObject fileObj = adjFileObjs.get(fileId);
            map.put("personname", fileObj.getString("person.name"));
            map.put("personnumber", fileObj.getString("employee.empnumber"));
            map.put("headsculpture", fileObj.getString("person.headsculpture"));
            map.put("company", fileObj.getString("empposorgrel.company.name"));
            map.put("depempadminorg", fileObj.getString("depemp.adminorg.name"));
            map.put("job", fileObj.getString("job.name"));

            // Contact, job level and gender are optional: their keys are simply left out of the
            // person's map when no record exists.
            DynamicObject hrContactObj = hrContactObjs.get(hrPersonId);
            if (hrContactObj != null) {
                map.put("phone", hrContactObj.getString("phone"));
                map.put("peremail", hrContactObj.getString("peremail"));
            }
            DynamicObject jobLevelObj = jobLevelObjs.get(employeePersonIdMap.get(fileId));
            if (jobLevelObj != null) {
                map.put("joblevel", jobLevelObj.getString("joblevel.name"));
                map.put("jobgrade", jobLevelObj.getString("jobgrade.name"));
            }
            DynamicObject pernontspropDyObj = personPernontspropObjs.get(hrPersonId);
            if (pernontspropDyObj != null) {
                map.put("gender", pernontspropDyObj.getString("gender.name"));
            }
            // Every confirmation person in the file map must have a feedback status here, because
            // getCode is called without a null check.
            AdjConfirmFeedbackStatus adjConfirmFeedbackStatus = feedbackStatusMap.get(confirmPersonId);
            map.put("feedbackstatus", adjConfirmFeedbackStatus.getCode());
            // The text is null when no template or value produced text for this person. The key is
            // still present.
            map.put("confirmtext", textMap.get(confirmPersonId));
            resultMap.put(confirmPersonId, map);
        }
        return resultMap;
    }

    /**
     * Builds template parameter values from caller-supplied print rows instead of database
     * queries. dataRowMainMap holds one map of header values per confirmation person, and
     * dataRowItemMap holds a list of detail-row maps per person. Both are keyed by
     * confirmation-person id.
     */
    private Map<Long, List<List<Map<String, String>>>> queryAdjConfirmTemplateParamValueByMap(Map<Long, List<Long>> adjConfirmTplAndPersonMap, Set<String> paramNames, Map<String, Object> parameterMap) {
        // 打印参数中的主表及明细参数值
        Map<Long, Map<String, Object>> dataRowMainMap = (Map<Long, Map<String, Object>>)  parameterMap.get("dataRowMainMap");
        Map<Long, List<Map<String, Object>>> dataRowItemMap = (Map<Long, List<Map<String, Object>>>)  parameterMap.get("dataRowItemMap");

        Map<Long, List<List<Map<String, String>>>> result = Maps.newHashMapWithExpectedSize(16);
        // 如果模板参数值均为空则返回空结果集
        if (dataRowMainMap== null && dataRowItemMap == null){
            return result;
        }
        if (dataRowMainMap== null){
            dataRowMainMap= new HashMap<>();
        }
        if (dataRowItemMap== null){
            dataRowItemMap = new  HashMap<>();
        }
        // No template assignment means there are no persons to fill, so the result stays empty.
        if (adjConfirmTplAndPersonMap == null){
            return result;
        }
        // Persons are collected from all templates. A person listed under two templates is
        // processed twice, and the second put writes the same key again with an equal value.
        List<Long> adjConfirmPersonIds = new ArrayList<>(16);
        for (Map.Entry<Long, List<Long>> entry : adjConfirmTplAndPersonMap.entrySet()) {
            adjConfirmPersonIds.addAll(entry.getValue());
        }

        List<String> properties = new ArrayList<>(paramNames);

        // 调薪确认人员对应参数值
        Map<Long, List<List<Map<String, String>>>> tplParamValueMap = getTplParamValueMap(dataRowMainMap, dataRowItemMap, adjConfirmPersonIds, properties);

        // 按调薪确认人员收集参数值
        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            // Always present, because getTplParamValueMap adds an entry, possibly an empty list,
            // for every id it is given.
            List<List<Map<String, String>>> getAdjConfirmPersonAllParamList = tplParamValueMap.get(adjConfirmPersonId);
            result.put(adjConfirmPersonId, getAdjConfirmPersonAllParamList);
        }

        return result;
    }

    /**
     * For each person, produces a list of single-map lists. With no detail rows, one map holds the
     * main values. Otherwise there is one map per detail row, each starting from a fresh copy of
     * the main values and then overlaid with that row's keys. Example: main {name=A} and rows
     * [{amt=1},{amt=2}] give [[{name=A,amt=1}],[{name=A,amt=2}]].
     */
    private Map<Long, List<List<Map<String, String>>>> getTplParamValueMap(Map<Long, Map<String, Object>> dataRowMainMap, Map<Long, List<Map<String, Object>>> dataRowItemMap, List<Long> adjConfirmPersonIds, List<String> properties) {
        Map<Long, List<List<Map<String, String>>>> tplParamValueMap = new HashMap<>(16);
        // 循环调薪确认人员
        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            List<List<Map<String, String>>> adjFileAllParamList = Lists.newArrayListWithExpectedSize(10);
            List<Map<String, Object>> list = dataRowItemMap.get(adjConfirmPersonId);
            if (CollectionUtils.isEmpty(list)) {
                Map<String, String> paramMap = setPropertyParamValue(dataRowMainMap, properties, adjConfirmPersonId);
                addParamList(adjFileAllParamList, paramMap);
            } else {
                for (Map<String, Object> map : list) {
                    Map<String, String> paramMap = setPropertyParamValue(dataRowMainMap, properties, adjConfirmPersonId);
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        Object valueObj = entry.getValue();
                        // Row values override main values that share a key. A null becomes an
                        // empty string, and anything else becomes its String.valueOf form. Unlike
                        // the main values, row keys are copied whether or not they are template
                        // parameters.
                        paramMap.put(key, valueObj == null ? "" : String.valueOf(valueObj));
                    }
                    addParamList(adjFileAllParamList, paramMap);
                }
            }

            tplParamValueMap.put(adjConfirmPersonId, adjFileAllParamList);
        }
        return tplParamValueMap;
    }

    /**
     * Empty maps are dropped. A person whose main row supplies none of the parameters, and who has
     * no detail rows, therefore ends up with an empty list rather than a list holding one empty
     * map.
     */
    private void addParamList(List<List<Map<String, String>>> adjFileAllParamList, Map<String, String> paramMap) {
        if(kd.bos.orm.util.CollectionUtils.isEmpty(paramMap)){
            return;
        }
        List<Map<String, String>> paramMapList = Lists.newArrayListWithExpectedSize(1);
        paramMapList.add(paramMap);
        adjFileAllParamList.add(paramMapList);

    }

    /**
     * Copies only the requested parameter names from the person's main row, skipping names that
     * contain an HTML tag. A person with no main row gets an empty map. When the row exists, a
     * requested name it lacks is still written, with an empty-string value.
     */
    private Map<String, String> setPropertyParamValue(Map<Long, Map<String, Object>> dataRowMainMap, List<String> properties, Long id) {
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(properties.size());
        for (String property : properties) {
            if (HTML_PATTERN.matcher(property).find()) {
                continue;
            }
            Map<String, Object> mainValueMap = dataRowMainMap.get(id);
            if (mainValueMap == null){
                continue;
            }
            Object valueObj = mainValueMap.get(property);
            paramMap.put(property, valueObj == null ? "" : String.valueOf(valueObj));
        }
        return paramMap;
    }

    /**
     * 获取自定义的下载文件名
     *
     * @param parameterMap 打印参数
     * @return 扩展插件设置的文件名
     */
    private String getDownLoadFileName(Map<String, Object> parameterMap) {
        // 初始化调薪确认打印事件事件对象
        AdjConfirmPrintEvent event = new AdjConfirmPrintEvent(this);
        event.setParameterMap(parameterMap);
        HRPluginProxy<IAdjConfirmPrintExtService> pluginProxy;

        // The built-in AdjConfirmPrintExtService is the default implementation handed to the
        // proxy. Whichever implementation callReplaceIfPresent invokes writes the file name into
        // the event, and the event is the only channel the result comes back through.
        pluginProxy = HRPlugInProxyFactory.create(new AdjConfirmPrintExtService(),
                IAdjConfirmPrintExtService.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService#setDownLoadFileName",
                null);

        // The lambda returns null because the proxy call expects a result, while the real output
        // is stored on the event.
        pluginProxy.callReplaceIfPresent(
                plugin -> {
                    plugin.setDownLoadFileName(event);
                    return null;
                }
        );

        return event.getFileName();
    }

    /**
     * 获取最新的预览文本内容
     *
     * @param parameterMap 打印参数
     * @return 扩展插件提供的调薪确认人员文本内容
     */
    private Map<Long, String> getPrintContent(Map<String, Object> parameterMap) {
        // 初始化调薪确认打印事件事件对象
        AdjConfirmPrintEvent event = new AdjConfirmPrintEvent(this);
        // Same proxy pattern as getDownLoadFileName, but here the event returns a map from
        // confirmation-person id to final text. A null or empty map means no override.
        event.setParameterMap(parameterMap);
        HRPluginProxy<IAdjConfirmPrintExtService> pluginProxy;

        pluginProxy = HRPlugInProxyFactory.create(new AdjConfirmPrintExtService(),
                IAdjConfirmPrintExtService.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService#getLastPrintContent",
                null);
        pluginProxy.callReplaceIfPresent(
                plugin -> {
                    plugin.getLastPrintContent(event);
                    return null;
                }
        );
        return event.getTextContentMap();
    }

    /**
     * Database path for template values. Confirmation persons lead to their adjustment-person
     * rows, whose flattened detail rows are converted into variable values per bill and file.
     * Extension plugins then add or override variables. The result maps confirmation-person id to
     * a list of single-map lists, one per detail row of that person's file in its bill.
     */
    private Map<Long, List<List<Map<String, String>>>> queryAdjConfirmTemplateParamValueWithExt(
            List<Long> adjConfirmPersonIds, Set<String> paramNames) {
        // The parameter names are used directly as variable numbers.
        Map<Long, List<List<Map<String, String>>>> result = Maps.newHashMapWithExpectedSize(adjConfirmPersonIds.size());

        //1.查询调薪确认人员数据
        Map<Long, DynamicObject> adjConfirmPersonDatas = adjApprovalDomainService.queryAdjConfirmPersonData(adjConfirmPersonIds);
        Set<Long> adjApprovalBillIdSet = Sets.newHashSet();
        adjConfirmPersonDatas.forEach((key, value) -> adjApprovalBillIdSet.add(value.getLong("adjapprovalbill")));

        Set<Long> personIdSet = Sets.newHashSet();
        adjConfirmPersonDatas.forEach((key, value) -> personIdSet.add(value.getLong("person.id")));

        // The file id set drives assembleResult, which visits every file for every bill and skips
        // files that have no rows in the current bill.
        Set<Long> adjFileIdSet = Sets.newHashSet();
        adjConfirmPersonDatas.forEach((key, value) -> adjFileIdSet.add(value.getLong("adjfile.id")));

        List<String> varConfigNumbers = new ArrayList<>(paramNames);

        // Variable configurations are fetched by number. The same collection later tells
        // doPluginFetchData which variables are filled by extensions.
        DynamicObjectCollection varConfigDyColl = adjApprovalDomainService.queryVarConfigDyColl(varConfigNumbers);

        // Maps each variable number to the property path on the detail row that supplies its
        // value. Only variables present in this map get default values.
        Map<String, String> varNumberAndProperty = adjApprovalDomainService.getVarNumberAndPropertyMap(varConfigDyColl);

        // The detail rows are loaded through the adjustment-person ids that belong to the
        // confirmation records, not through the bills.
        List<Long> adjApprPersonIds = adjApprovalDomainService.queryAdjApprPersonIdByConfirmPersonId(adjConfirmPersonIds);

        // The rows are flattened: each DynamicObject is one detail row that carries both
        // person-level and entry fields, which is why values are read directly from each row.
        List<DynamicObject> dataList=new DetailFlatStructureService().getAdjDetailList(adjApprPersonIds);

        // With no detail rows the result stays empty, and the extension plugins are not called
        // either, so extension values cannot reach persons without rows.
        if(dataList.size()==0)
            return result;

        // The property set of the first row stands for all rows. The calctype combo items come
        // from the item type of the entryentity collection when that property exists; otherwise
        // entryPropertySet stays null and calctype produces no value.
        DataEntityPropertyCollection propertySet = dataList.get(0).getDataEntityType().getProperties();//获取属性集合
        // 12.1获取分录字段属性集合
        DataEntityPropertyCollection entryPropertySet = null;
        EntryProp entryProp = (EntryProp) propertySet.get("entryentity");
        if (entryProp != null) {
            entryPropertySet = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        }
        // Flags per file and item telling whether rank is used. They are needed only when a
        // grade-rank standard range is formatted.
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprGridHelper.getItemUseRankFlagFromDetailList(dataList);

        //2.按调薪审批单分组明细数据
        Map<Long, List<DynamicObject>> dataMaps = new HashMap<>();
        // Groups rows by bill id. putIfAbsent returns null when it inserts a new list that already
        // holds the row, so nothing more happens. For an existing key it returns the existing
        // list, and the row is appended to it. The ArrayList copy makes the singleton list
        // mutable.
        dataList.forEach(object -> Optional.ofNullable(dataMaps.putIfAbsent(object.getLong("adjapprbill"), new ArrayList<>(Collections.singletonList(object))))
                .ifPresent(list -> list.add(object)));

        // Nested map: bill id to file id to the per-row parameter lists built by assembleResult.
        Map<Long, Map<Long, List<List<Map<String, String>>>>> tplParamValueMap = Maps.newHashMapWithExpectedSize(dataMaps.size());

        //3.获取需要的参数key

        Map<String, Set<String>> fieldKeyMap = adjApprovalDomainService.queryAdjApprFieldKeysFromMeta();
        Set<String> mainFields = fieldKeyMap.get("mainFields");
        Set<String> entityFields = fieldKeyMap.get("entityFields");

        //4. 遍历填充
        for (Map.Entry<Long, List<DynamicObject>> dataMap : dataMaps.entrySet()) {
            Long adjApprovalBillId = dataMap.getKey();
            List<DynamicObject> adjApprovalBillValues = dataMap.getValue();

            Map<Long, List<DynamicObject>> dataMapByAdjFileIds = Maps.newHashMapWithExpectedSize(adjApprovalBillValues.size());
            // The same putIfAbsent grouping, by file id within one bill.
            adjApprovalBillValues.forEach(object -> Optional.ofNullable(dataMapByAdjFileIds
                            .putIfAbsent(object.getLong("adjfile.id"), new ArrayList<>(Collections.singletonList(object))))
                    .ifPresent(list -> list.add(object)));

            // A file that has rows in several bills gets a separate entry under each bill, so each
            // confirmation person sees only the rows of its own bill.
            Map<Long, List<List<Map<String, String>>>> adjFileParamMap = assembleResult(adjFileIdSet, varConfigNumbers, varNumberAndProperty, entryPropertySet, itemUseRankFlag, mainFields, entityFields, adjApprovalBillValues, dataMapByAdjFileIds);

            tplParamValueMap.put(adjApprovalBillId, adjFileParamMap);
        }

        // 根据调薪确认人员的审批单和档案获取对应参数值
        for (Map.Entry<Long, DynamicObject> adjConfirmPersonData : adjConfirmPersonDatas.entrySet()) {
            // Each confirmation person takes the value list of its own bill and file. If its bill
            // had no rows, no entry is made. If its file had no rows in that bill, the entry is
            // present with a null value, which doPluginFetchData can still fill. The extension
            // merge runs after this step, so its values overlay the defaults.
            Long adjapprovalbillId = adjConfirmPersonData.getValue().getLong("adjapprovalbill");
            Long adjfileId = adjConfirmPersonData.getValue().getLong("adjfile.id");
            Map<Long, List<List<Map<String, String>>>> adjfileDatas = tplParamValueMap.get(adjapprovalbillId);
            if (adjfileDatas != null) {
                result.put(adjConfirmPersonData.getKey(), adjfileDatas.get(adjfileId));
            }
        }

        //参数取值扩展
        doPluginFetchData(adjConfirmPersonDatas, varConfigDyColl, result);

        return result;
    }

    /**
     * Calls the variable-fetch extension point with one entity per confirmation person and the set
     * of variable numbers marked for extension fetching. It then merges the per-person maps the
     * plugins returned into result, in place.
     */
    private void doPluginFetchData(Map<Long, DynamicObject> adjConfirmPersonDatas,
                                   DynamicObjectCollection varConfigDyColl, Map<Long, List<List<Map<String, String>>>> result) {
        // 2.调用调薪确认变量取值扩展
        List<AdjConfirmEntity> adjConfirmEntitys = getAdjConfirmEntities(adjConfirmPersonDatas);

        // 2.1.获取需要扩展取值的变量
        Set<String> fetchDataVarNumbers = adjApprovalDomainService.getFetchDataVarNumbers(varConfigDyColl);
        // AdjConfirmVarFetchDataService is the default implementation handed to the proxy. Plugins
        // receive the event and write their values into its result map.
        HRPluginProxy<IAdjConfirmVarFetchDataService> pluginProxy = HRPlugInProxyFactory.create(new AdjConfirmVarFetchDataService(),
                IAdjConfirmVarFetchDataService.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmVarFetchDataService#onGetVarValue",
                null);
        // 2.2.参数构建
        OnGetAdjConfirmVarValueEvent event = new OnGetAdjConfirmVarValueEvent(adjConfirmEntitys);
        // The entity list is passed to the event constructor and also set through the setter; both
        // give the event the same list instance.
        event.setAdjConfirmEntity(adjConfirmEntitys);
        event.setVarConfigNumbers(fetchDataVarNumbers);
        // The lambda's null return is ignored. The values come back through event.getResult(),
        // keyed by confirmation-person id and then by variable number.
        pluginProxy.callAfter(
                plugin -> {
                    plugin.onGetVarValue(event);
                    return null;
                }
        );
        // 3.获取插件中的值，并进行填充
        Map<Long, Map<String, String>> extResult = event.getResult();
        // With no extension values, result is left exactly as the default path built it.
        if (extResult != null && !extResult.isEmpty()) {
            // Only persons that are already keys in result are visited, so extension values for
            // other ids are ignored. Keys with a null value, meaning the file had no rows in its
            // bill, are visited too. Replacing the value of an existing key in a HashMap is not a
            // structural change, so the put inside this loop does not disturb the iteration.
            for (Map.Entry<Long, List<List<Map<String, String>>>> longListEntry : result.entrySet()) {
                Long adjConfirmPersonId = longListEntry.getKey();
                Map<String, String> extMap = extResult.get(adjConfirmPersonId);

                if (extMap != null && !extMap.isEmpty()) {
                    // 获取已有参数
                    List<List<Map<String, String>>> value = longListEntry.getValue();
                    // 如果列表为空，则添加扩展属性，否则向所有数据中添加扩展属性
                    if (value == null){
                        // A person with no default values gets one single-map list containing only
                        // the extension map. The extension's own map instance is stored.
                        List<List<Map<String, String>>> newValue = new ArrayList<>(10);
                        List<Map<String, String>> tmpList = new ArrayList<>(1);
                        tmpList.add(extMap);
                        newValue.add(tmpList);

                        // The continue skips the merge loop, which would otherwise iterate the
                        // null list.
                        result.put(adjConfirmPersonId, newValue);
                        continue;
                    }
                    //如果列表不空，则向每条数据填充扩展属性
                    for (List<Map<String, String>> mapsOld : value) {
                        // Each inner list holds exactly one map, as built by assembleResult. The
                        // assert documents this and is checked only when assertions are enabled.
                        // Extension values then overwrite same-named defaults in every row map.
                        assert mapsOld != null && mapsOld.size() == 1;
                        Map<String, String> oldMap = mapsOld.get(0);
                        extMap.forEach(oldMap::put);
                    }
                }
            }
        }
    }

    /**
     * 构建调薪确认扩展实体
     *
     * @param adjConfirmPersonDatas 调薪确认Id, 调薪确认人员
     * @return {@link AdjConfirmEntity}
     */
    private List<AdjConfirmEntity> getAdjConfirmEntities(Map<Long, DynamicObject> adjConfirmPersonDatas) {
        // One entity per confirmation record, holding its own id, bill, HR person and file. The
        // order follows the iteration order of the map.
        List<AdjConfirmEntity> adjConfirmEntitys = new ArrayList<>(10);
        for (Map.Entry<Long, DynamicObject> entry : adjConfirmPersonDatas.entrySet()) {
            DynamicObject dyObj = entry.getValue();
            AdjConfirmEntity entity = new AdjConfirmEntity();
            entity.setAdjConfirmPersonId(dyObj.getLong("id"));
            entity.setAdjApprovalBillId(dyObj.getLong("adjapprovalbill"));
            entity.setPersonId(dyObj.getLong("person.id"));
            entity.setAdjFileId(dyObj.getLong("adjfile.id"));
            adjConfirmEntitys.add(entity);
        }
        return adjConfirmEntitys;
    }

    /**
     * For one bill, returns file id to a list of single-map lists, one per flattened detail row of
     * that file, each mapping variable number to a formatted value. Files with no rows in this
     * bill get no key. The same list instance is put again for each row of a file, so the final
     * map holds the complete list.
     */
    private Map<Long, List<List<Map<String, String>>>> assembleResult(Set<Long> adjFileIdSet,
            List<String> varConfigNumbers, Map<String, String> varNumberAndProperty,
            DataEntityPropertyCollection entryPropertySet, Map<Long, Map<Long, Boolean>> itemUseRankFlag,
            Set<String> mainFields, Set<String> entityFields, List<DynamicObject> adjApprovalBillValues,
            Map<Long, List<DynamicObject>> dataMapByAdjFileIds) {
        Map<Long, List<List<Map<String, String>>>> adjFileParamMap = Maps.newHashMapWithExpectedSize(
                adjFileIdSet.size());

        // 3.循环处理档案对应的扁平明细数据
        for (Long adjFile : adjFileIdSet) {
            // Rows are looked up from the per-file grouping of this bill only.
            List<DynamicObject> detailList = dataMapByAdjFileIds.get(adjFile);
            // 档案不在当前审批单中时跳过
            if (detailList == null) {
                continue;
            }
            // The size hint follows the bill's row count; it is only an allocation hint and does
            // not limit the list.
            List<List<Map<String, String>>> adjFileAllParamList = Lists.newArrayListWithExpectedSize(
                    adjApprovalBillValues.size());
            // 3.1.处理档案下每行明细
            for (DynamicObject detailRow : detailList) {
                List<Map<String, String>> paramMapList = Lists.newArrayListWithExpectedSize(
                        adjApprovalBillValues.size());

                // 3.3.获取整行明细的变量参数值
                Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(varConfigNumbers.size());
                // Fills paramMap for this row. The mainFields and entityFields parameters accepted
                // by this method are not needed on the flattened path.
                getVarValueFromFlatStructure(varNumberAndProperty, entryPropertySet, itemUseRankFlag, detailRow, paramMap);

                paramMapList.add(paramMap);
                // 3.4.将明细参数集合放入档案参数集合中
                adjFileAllParamList.add(paramMapList);
                // 3.5.将档案对应的明细参数集合放入结果Map中
                adjFileParamMap.put(adjFile, adjFileAllParamList);
            }
        }

        return adjFileParamMap;
    }

    /**
     * 获取调薪确认变量参数值
     *
     * @param varNumberAndProperty 调薪确认变量参数与属性的对应关系
     * @param entryPropertySet     调薪调整信息实体分录字段属性集合
     * @param itemUseRankFlag      匹配档案下是否启用职等抬头控制
     * @param mainFields           调整申请人员列表实体字段key集合
     * @param entityFields         调整审批单-调整申请人员列表-调整明细
     * @param dataMapDyObj         调整申请人员列表数据
     * @param entryentity          调整申请人员列表-调整明细
     * @param paramMap             数据收集
     */
    @Deprecated
    private void getVarValue(Map<String, String> varNumberAndProperty,
            DataEntityPropertyCollection entryPropertySet, Map<Long, Map<Long, Boolean>> itemUseRankFlag,
            Set<String> mainFields, Set<String> entityFields, DynamicObject dataMapDyObj,
            DynamicObject entryentity, Map<String, String> paramMap) {
        // Iterates every variable-to-property pair. In this older variant, main-table and entry
        // properties are read from two different objects.
        for (Map.Entry<String, String> varNumberAndPropertyEntry : varNumberAndProperty.entrySet()) {
            String varConfigNumber = varNumberAndPropertyEntry.getKey();
            String property = varNumberAndPropertyEntry.getValue();

            if (HTML_PATTERN.matcher(property).find()) {
                continue;
            }
            // Starts as the empty string, so a property that is neither skipped nor read is
            // treated as an empty value below.
            Object propertyObj = StringUtils.EMPTY;
            //判断属性是存在于主表字段还是存于分录字段
            if (adjApprovalDomainService.isFieldInAdjPer(mainFields, property)) {
                try {
                    propertyObj = dataMapDyObj.get(property);
                } catch (Exception e) {
                    logger.error("页面无法识别的主表字段 跳过：{}", e.getMessage());
                    continue;
                }
            } else {
                // Entry properties may be configured with an 'entryentity.' prefix, which is 12
                // characters long and is removed. For example, 'entryentity.currency' becomes
                // 'currency'. The remaining name must be one of the entry fields from metadata, or
                // the variable is skipped with a log entry.
                String tmpProp = property;
                if (property.startsWith("entryentity.")) {
                    tmpProp = property.substring(12);
                }
                if (!adjApprovalDomainService.isFieldInAdjPer(entityFields, tmpProp)) {
                    logger.error("页面无法识别的字段 跳过：{}", property);
                    continue;
                }
                try {
                    propertyObj = entryentity.get(tmpProp);
                } catch (Exception e) {
                    logger.error("页面无法识别的分录表字段 跳过：{}", e.getMessage());
                    continue;
                }
            }

            if (property.equals("calctype")) {
                if (!SWCObjectUtils.isEmpty(propertyObj) && entryPropertySet != null) {
                    // 12.2获取计算方式字段属性集合
                    ComboProp calcTypeProp = (ComboProp) entryPropertySet.get("calctype");
                    if (calcTypeProp != null) {
                        // 12.3获取明细计算方式对应名称作为码表值返回
                        String itemName = calcTypeProp.getItemByName(propertyObj.toString());
                        paramMap.put(varConfigNumber, itemName);
                    }
                }
            } else {
                if (propertyObj instanceof DynamicObject) {
                    // Here the reference object is read again from the main row by the original
                    // property name, and its number becomes the value. When that lookup is empty,
                    // a single space is written.
                    if (!SWCObjectUtils.isEmpty(dataMapDyObj.get(property))) {
                        DynamicObject dy = (DynamicObject) dataMapDyObj.get(property);
                        paramMap.put(varConfigNumber, SWCStringUtils.isEmpty(dy.getString("number")) ? " " : dy.getString("number"));
                    } else {
                        paramMap.put(varConfigNumber, " ");
                    }
                } else if (propertyObj instanceof BigDecimal) {
                    Set<String> percents = Sets.newHashSet("presalarypercent",
                            "presalaryseeprate",
                            "suggestminrange",
                            "suggestmaxrange", "actualrange",
                            "salarypercent", "salaryseeprate");
                    if (percents.contains(property)) {
                        if (!SWCObjectUtils.isEmpty(propertyObj)) {
                            BigDecimal propertyObjData = (BigDecimal) propertyObj;
                            BigDecimal bigDecimal;
                            BigDecimal multiplyResult = null;
                            // 实际调整幅度、建议控制值最小值、最大值已是百分数，不再乘以100
                            if ("actualrange".equals(property)
                                    || "suggestminrange".equals(property)
                                    || "suggestmaxrange".equals(property)) {
                                multiplyResult = propertyObjData;

                            } else {
                                multiplyResult = propertyObjData.multiply(new BigDecimal(100));
                            }

                            bigDecimal = multiplyResult.setScale(SAVESCALE, RoundingMode.HALF_DOWN);
                            paramMap.put(varConfigNumber, bigDecimal.toString() + "%");
                        }
                    }
                    //金额
                    else {
                        // Amounts are formatted with the currency of the entry row, not of the
                        // main row.
                        DynamicObject currency = (DynamicObject) entryentity.get("currency");
                        paramMap.put(varConfigNumber, AdjApprovalGridHelper.formatAmountValue((BigDecimal) propertyObj, currency));
                    }
                } else if (propertyObj instanceof Date) {
                    paramMap.put(varConfigNumber, SWCDateTimeUtils.format((Date) propertyObj, "yyyy-MM-dd"));
                } else {
                    // 处理金额标准范围data
                    Set<String> amountStdRangeSet = Sets.newHashSet("amountstdrange");
                    if (amountStdRangeSet.contains(property)) {
                        if (propertyObj != null) {
                            String calcType = entryentity.getString("calctype");
                            String personRange = entryentity.getString("salargrel");
                            if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                                GradeAndRankNameEntity gradeAndRankNameEntity = GradeAndRankNameHelper.
                                        getGradeAndRankNameFromMatchGradeRankRel(Lists.newArrayList(personRange));
                                Boolean isUseRank = DecAdjApprGridHelper.checkItemUseRankDb(entryentity,
                                        itemUseRankFlag);
                                AmountStdRangeEntity amountStdRangeEntity =
                                        GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(personRange,
                                                isUseRank, gradeAndRankNameEntity);
                                String amountStdRangeName = GradeAndRankNameHelper.formatGradeAndRankRangeName(
                                        JSON.toJSONString(amountStdRangeEntity), gradeAndRankNameEntity);
                                amountStdRangeName = amountStdRangeName == null ? " " : amountStdRangeName;
                                paramMap.put(varConfigNumber, amountStdRangeName);
                            } else {
                                AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(propertyObj.toString(),
                                        AmountStdRangeEntity.class, Feature.OrderedField);
                                String amountStdRangeDisplayName = null;
                                if (amountStdRangeEntity != null) {
                                    Map<Long, List<Pair<Long, Long>>> amountStdRangeMap
                                            = amountStdRangeEntity.getPositionInfo();
                                    List<Pair<Long, Long>> positionInfoOfNotUseRank
                                            = amountStdRangeEntity.getPositionInfoOfNotUseRank();
                                    GradeAndRankNameEntity gradeAndRankNameEntity =
                                            DecAdjApprGridHelper.getMatchGradeAndRankNameEntity(
                                                    amountStdRangeMap, positionInfoOfNotUseRank);
                                    if (MapUtils.isNotEmpty(amountStdRangeMap)) {
                                        amountStdRangeDisplayName =
                                                DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(
                                                        amountStdRangeMap, gradeAndRankNameEntity);
                                    } else if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                                        amountStdRangeDisplayName = DecAdjApprGridHelper.buildAllMatchGradeRangeName(
                                                positionInfoOfNotUseRank, gradeAndRankNameEntity);
                                    }
                                }
                                amountStdRangeDisplayName = amountStdRangeDisplayName == null ? " "
                                        : amountStdRangeDisplayName;
                                paramMap.put(varConfigNumber, SWCObjectUtils.isEmpty(propertyObj)  ? " " : amountStdRangeDisplayName);
                            }
                        }
                    }else {
                        paramMap.put(varConfigNumber, SWCObjectUtils.isEmpty(propertyObj) ? " " : String.valueOf(propertyObj));
                    }
                }
            }
        }
    }

    /**
     * Fills paramMap with one display string per variable number for a single flattened detail
     * row, based on the property mapped to each variable. calctype becomes its combo item name,
     * references become their number, percentage decimals become two-decimal text with '%', other
     * decimals become currency-formatted amounts, and dates become yyyy-MM-dd. amountstdrange
     * becomes a grade or rank range name, and anything else becomes String.valueOf. Empty values
     * become a single space.
     */
    private void getVarValueFromFlatStructure(Map<String, String> varNumberAndProperty,
            DataEntityPropertyCollection entryPropertySet, Map<Long, Map<Long, Boolean>> itemUseRankFlag,
            DynamicObject detailRow, Map<String, String> paramMap) {
        for (Map.Entry<String, String> varNumberAndPropertyEntry : varNumberAndProperty.entrySet()) {
            String varConfigNumber = varNumberAndPropertyEntry.getKey();
            String property = varNumberAndPropertyEntry.getValue();

            if (HTML_PATTERN.matcher(property).find()) {
                continue;
            }
            // Starts as the empty string rather than null, so a property missing from the row is
            // treated as an empty value by the branches below instead of being skipped.
            Object propertyObj = StringUtils.EMPTY;
            // 去掉分录前缀，扁平明细中直接取字段
            if (property.startsWith("entryentity.")) {
                // 'entryentity.' is 12 characters long. On the flattened row,
                // 'entryentity.currency' is read simply as 'currency'.
                property = property.substring(12);
            }
            // 明细行中不存在的字段记录日志，按空值处理
            if (detailRow.containsProperty(AdjApprovalDomainService.getRootPropName(property))) {
                // Existence is checked through the name returned by
                // AdjApprovalDomainService.getRootPropName, so a nested path is validated by its
                // root property before get reads the full path. A missing property is logged and
                // then treated as empty.
                propertyObj = detailRow.get(property);
            } else {
                logger.error("页面无法识别的分录表字段 跳过：{}", property);
            }

            // calctype is shown by its combo item name, taken from the entry property set. When
            // the value is empty or there is no property set, no key is written for this variable
            // at all.
            if (property.equals("calctype")) {
                if (!SWCObjectUtils.isEmpty(propertyObj) && entryPropertySet != null) {
                    // 12.2获取计算方式字段属性集合
                    ComboProp calcTypeProp = (ComboProp) entryPropertySet.get("calctype");
                    if (calcTypeProp != null) {
                        // 12.3获取明细计算方式对应名称作为码表值返回
                        String itemName = calcTypeProp.getItemByName(propertyObj.toString());
                        paramMap.put(varConfigNumber, itemName);
                    }
                }
            } else {
                // References are shown by their number. A reference type without a number
                // property, or one whose number is blank, is shown as a single space.
                if (propertyObj instanceof DynamicObject) {
                    DynamicObject dy = (DynamicObject) propertyObj;
                    if (dy.containsProperty("number")) {
                        paramMap.put(varConfigNumber,
                                SWCStringUtils.isEmpty(dy.getString("number")) ? " "
                                        : dy.getString("number"));
                    } else {
                        paramMap.put(varConfigNumber, " ");
                    }
                } else if (propertyObj instanceof BigDecimal) {
                    // Percentage fields. Stored ratios are multiplied by 100, while actualrange,
                    // suggestminrange and suggestmaxrange already hold percentages and are used as
                    // they are.
                    Set<String> percents = Sets.newHashSet("presalarypercent",
                            "presalaryseeprate",
                            "suggestminrange",
                            "suggestmaxrange",
                            "actualrange",
                            "salarypercent",
                            "salaryseeprate");
                    if (percents.contains(property)) {
                        if (!SWCObjectUtils.isEmpty(propertyObj)) {
                            BigDecimal propertyObjData = (BigDecimal) propertyObj;
                            BigDecimal bigDecimal;
                            BigDecimal multiplyResult = null;
                            // 实际调整幅度、建议控制值最小值、最大值已是百分数，不再乘以100
                            if ("actualrange".equals(property)
                                    || "suggestminrange".equals(property)
                                    || "suggestmaxrange".equals(property)) {
                                multiplyResult = propertyObjData;
                            } else {
                                multiplyResult = propertyObjData.multiply(new BigDecimal(100));
                            }

                            // Scale 2 with HALF_DOWN means an exact tie rounds toward zero. A
                            // presalarypercent of 0.12345 becomes 12.345 and then '12.34%', while
                            // an actualrange of 5.126 becomes '5.13%'.
                            bigDecimal = multiplyResult.setScale(SAVESCALE, RoundingMode.HALF_DOWN);
                            paramMap.put(varConfigNumber, bigDecimal.toString() + "%");
                        }
                    }
                    //金额
                    else {
                        // Any decimal not in the percentage set is treated as an amount and
                        // formatted with the row's own currency reference.
                        DynamicObject currency = (DynamicObject) detailRow.get("currency");
                        paramMap.put(varConfigNumber,
                                AdjApprovalGridHelper.formatAmountValue((BigDecimal) propertyObj, currency));
                    }
                } else if (propertyObj instanceof Date) {
                    // Dates are formatted as yyyy-MM-dd, so any time of day is dropped.
                    paramMap.put(varConfigNumber,
                            SWCDateTimeUtils.format((Date) propertyObj, "yyyy-MM-dd"));
                } else {
                    // 处理金额标准范围data
                    Set<String> amountStdRangeSet = Sets.newHashSet("amountstdrange");
                    // Standard amount range. Its display name is built from grade and rank data
                    // rather than from the raw stored value.
                    if (amountStdRangeSet.contains(property)) {
                        if (propertyObj != null) {
                            String calcType = detailRow.getString("calctype");
                            String personRange = detailRow.getString("salargrel");
                            // For the grade-rank calculation type, the name is rebuilt from the
                            // salargrel relation string, taking this row's rank-use flag from
                            // itemUseRankFlag into account. The entity is converted to JSON and
                            // passed to the name formatter together with the grade and rank names.
                            if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                                GradeAndRankNameEntity gradeAndRankNameEntity = GradeAndRankNameHelper.
                                        getGradeAndRankNameFromMatchGradeRankRel(Lists.newArrayList(personRange));
                                Boolean isUseRank = DecAdjApprGridHelper.checkItemUseRankDb(detailRow,
                                        itemUseRankFlag);
                                AmountStdRangeEntity amountStdRangeEntity =
                                        GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(personRange,
                                                isUseRank, gradeAndRankNameEntity);
                                String amountStdRangeName = GradeAndRankNameHelper.formatGradeAndRankRangeName(
                                        JSON.toJSONString(amountStdRangeEntity), gradeAndRankNameEntity);
                                amountStdRangeName = amountStdRangeName == null ? " " : amountStdRangeName;
                                paramMap.put(varConfigNumber, amountStdRangeName);
                            } else {
                                // Otherwise the stored value is parsed as JSON into
                                // AmountStdRangeEntity, with Feature.OrderedField keeping the JSON
                                // field order. Position info with ranks is preferred; if it is
                                // empty, the position list without ranks is used. If neither is
                                // present, the value becomes a single space.
                                AmountStdRangeEntity amountStdRangeEntity = JSON.parseObject(propertyObj.toString(),
                                        AmountStdRangeEntity.class, Feature.OrderedField);
                                String amountStdRangeDisplayName = null;
                                if (amountStdRangeEntity != null) {
                                    Map<Long, List<Pair<Long, Long>>> amountStdRangeMap
                                            = amountStdRangeEntity.getPositionInfo();
                                    List<Pair<Long, Long>> positionInfoOfNotUseRank
                                            = amountStdRangeEntity.getPositionInfoOfNotUseRank();
                                    GradeAndRankNameEntity gradeAndRankNameEntity =
                                            DecAdjApprGridHelper.getMatchGradeAndRankNameEntity(
                                                    amountStdRangeMap, positionInfoOfNotUseRank);
                                    if (MapUtils.isNotEmpty(amountStdRangeMap)) {
                                        amountStdRangeDisplayName =
                                                DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(
                                                        amountStdRangeMap, gradeAndRankNameEntity);
                                    } else if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                                        amountStdRangeDisplayName = DecAdjApprGridHelper.buildAllMatchGradeRangeName(
                                                positionInfoOfNotUseRank, gradeAndRankNameEntity);
                                    }
                                }
                                amountStdRangeDisplayName = amountStdRangeDisplayName == null ? " "
                                        : amountStdRangeDisplayName;
                                paramMap.put(varConfigNumber,
                                        SWCObjectUtils.isEmpty(propertyObj) ? " " : amountStdRangeDisplayName);
                            }
                        }
                    } else {
                        // All remaining values use String.valueOf, and values that SWCObjectUtils
                        // considers empty become a single space rather than an empty string.
                        paramMap.put(varConfigNumber,
                                SWCObjectUtils.isEmpty(propertyObj) ? " " : String.valueOf(propertyObj));
                    }
                }
            }
        }
    }

    /**
     * 查询通知调薪确认人详细信息
     *
     * @param adjConfirmPersonId 调薪确认人id
     * @return 调薪确认人详细信息
     */
    public Map<Long, Map<String, Object>> queryAdjConfirmNotify(long adjConfirmPersonId) {
        // The list version always produces one map per input id, so for a single id its first
        // element is the result.
        List<Long> adjConfirmPersonIds = Lists.newArrayList(adjConfirmPersonId);
        List<Map<Long, Map<String, Object>>> adjConfirmNotifys = queryAdjConfirmNotify(adjConfirmPersonIds);
        return adjConfirmNotifys.isEmpty() ? new HashMap<>(16) : adjConfirmNotifys.get(0);
    }

    /**
     * 查询通知调薪确认人详细信息
     *
     * @param adjConfirmPersonIds 调薪确认人id列表
     * @return 调薪确认人详细信息
     */
    public List<Map<Long, Map<String, Object>>> queryAdjConfirmNotify(List<Long> adjConfirmPersonIds) {
        // Generates the template HTML for all persons in one pass, then emits one single-entry map
        // per requested id, in input order. Each entry holds the template, the generated text and
        // the current confirmation status.
        List<Map<Long, Map<String, Object>>> adjConfirmNotifys = new ArrayList<>(10);
        // Templates are keyed by confirmation-person id, so persons on different bills can use
        // different templates.
        Map<Long, DynamicObject> adjConfirmTemplates = adjApprovalDomainService.queryAdjConfirmTemplate(adjConfirmPersonIds);

        Map<Long, List<String>> confirmTemplateParams = adjApprovalDomainService.queryAdjConfirmTemplateParamNames(adjConfirmTemplates);

        Set<String> paramNames = Sets.newHashSet();
        confirmTemplateParams.forEach((key, value) -> paramNames.addAll(value));

        Map<Long, List<List<Map<String, String>>>> paramValues = queryAdjConfirmTemplateParamValueWithExt(adjConfirmPersonIds, paramNames);
        Map<Long, String> textMap = adjApprovalDomainService.generateAdjConfirmTextWithParam(paramValues, adjConfirmTemplates);
        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            DynamicObject adjConfirmTemplate = adjConfirmTemplates.get(adjConfirmPersonId);
            Map<String, Object> contentMap = Maps.newLinkedHashMapWithExpectedSize(3);
            contentMap.put("adjConfirmTemplate", adjConfirmTemplate);
            contentMap.put("htmlText", textMap.get(adjConfirmPersonId));
            // 查询调薪确认人数据
            DynamicObject adjConfirmPerson = adjApprovalDomainService.queryAdjConfirmPersonById(adjConfirmPersonId);
            // The confirmation record is queried one id at a time inside the loop, to read its
            // current confirmation status.
            contentMap.put("confirmstatus", adjConfirmPerson.getString("confirmstatus"));
            Map<Long, Map<String, Object>> adjConfirmNotify = Maps.newLinkedHashMapWithExpectedSize(1);
            adjConfirmNotify.put(adjConfirmPersonId, contentMap);
            adjConfirmNotifys.add(adjConfirmNotify);
        }
        return adjConfirmNotifys;
    }

    /**
     * 重复发送调薪确认
     *
     * @param adjConfirmPersonIds 调薪确认人员主键id列表
     * @return 发送结果 key说明 1、successPk 成功待发送的主键 2、errorMsgList 错误消息列表
     */
    public Map<String, Object> repeatSendAdjConfirm(List<Long> adjConfirmPersonIds) {
        // successPk starts as an immutable empty list and is replaced only when something is
        // actually resent. errorMsgList is shared with checkSmsNumLimit, which appends to the same
        // list.
        HashMap<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        List<String> errorMsgList = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        resultMap.put("successPk", Collections.emptyList());
        resultMap.put("errorMsgList", errorMsgList);

        // Both status maps are keyed by confirmation-person id and compared by enum identity in
        // the filter below.
        Map<Long, AdjConfirmFeedbackStatus> feedbackStatusMap = adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);
        Map<Long, AdjConfirmSendStatus> sendStatusMap = adjApprovalDomainService.queryAdjConfirmSendStatus(adjConfirmPersonIds);
        // 过滤出确认反馈状态为 待确认，发送状态为 已发送的 主键
        List<Long> needRepeatSend = adjConfirmPersonIds.stream()
                .filter(aLong -> feedbackStatusMap.get(aLong) == AdjConfirmFeedbackStatus.NOT_CONFIRM
                        && sendStatusMap.get(aLong) == AdjConfirmSendStatus.HAS_SENT)
                .collect(Collectors.toList());
        // Every input id that fails the filter gets an error message. Both statuses are looked up
        // again for each such id.
        if (adjConfirmPersonIds.size() > needRepeatSend.size()) {
            // 获取不能进行重复发送的人员，组装错误信息
            List unNormalPk = ListUtils.removeAll(adjConfirmPersonIds, needRepeatSend);
            // 查询人员档案
            Map<Long, Long> adjFileMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(unNormalPk);

            Map<Long, DynamicObject> adjFileObjMap = adjFileDomainService.queryFileBizInfo(new ArrayList<>(adjFileMap.values()),
                    "number,person.name,employee.empnumber");
            String sendMsgTpl
                    = ResManager.loadKDString("{0}：{1}（{2}）调薪确认发送状态为“{3}”，不能进行催办。",
                    "AdjApprovalApplicationService_11", "swc-hcdm-business");

            String confirmMsgTpl
                    = ResManager.loadKDString("{0}：{1}（{2}）调薪确认状态为“{3}”，不能进行催办。",
                    "AdjApprovalApplicationService_12", "swc-hcdm-business");
            // unNormalPk is a raw list produced by ListUtils.removeAll: the input ids not present
            // in needRepeatSend, in input order. Its elements are used directly as map keys.
            for (Object adjConfirmPersonId : unNormalPk) {
                AdjConfirmSendStatus adjConfirmSendStatus = sendStatusMap.get(adjConfirmPersonId);
                AdjConfirmFeedbackStatus adjConfirmFeedbackStatus = feedbackStatusMap.get(adjConfirmPersonId);
                Long fileId = adjFileMap.get(adjConfirmPersonId);
                DynamicObject fileObj = adjFileObjMap.get(fileId);
                String number = fileObj.getString("number");
                String personName = fileObj.getString("person.name");
                String personNumber = fileObj.getString("employee.empnumber");
                // The confirmation status is checked first. A person who is no longer awaiting
                // confirmation reports that status even if the message was never sent. The send
                // status is reported only for persons still awaiting confirmation.
                if (adjConfirmFeedbackStatus != AdjConfirmFeedbackStatus.NOT_CONFIRM) {
                    errorMsgList.add(MessageFormat.format(confirmMsgTpl, number, personName, personNumber,
                            adjConfirmFeedbackStatus.getNameParam().loadKDString()));
                } else if (adjConfirmSendStatus != AdjConfirmSendStatus.HAS_SENT){
                    errorMsgList.add(MessageFormat.format(sendMsgTpl, number, personName, personNumber,
                            adjConfirmSendStatus.getNameParam().loadKDString()));
                }
            }
        }
        // When nothing qualifies, no message is sent, no status changes and successPk stays empty.
        if (needRepeatSend.isEmpty()) {
            return resultMap;
        }

        // 校验短信催办次数上限，超限的人员从待发送列表中移除
        checkSmsNumLimit(errorMsgList, needRepeatSend);

        // 发送调薪确认信息
        Map<Long, Date> personExpiryDateMap = sendAdjConfirmMsg(needRepeatSend);
        // 改变发送短信及推送移动端消息的确认状态为已发送
        adjApprovalDomainService.markAsSendConfirm(needRepeatSend, personExpiryDateMap, true);

        // needRepeatSend may have been shortened by checkSmsNumLimit, so only the ids actually
        // sent are returned as successful.
        resultMap.put("successPk", needRepeatSend);
        return resultMap;
    }

    /**
     * Uses the message template of the first person's bill for the whole list. When that
     * template's channel is SMS, each person whose stored sendnum has reached the limit is removed
     * from needRepeatSend through its iterator, and one error message is added per removed person.
     * The caller's list is modified in place.
     */
    private void checkSmsNumLimit(List<String> errorMsgList, List<Long> needRepeatSend) {
        // 查询调薪确认对应的消息模板
        Map<Long, Long> adjBillIdMap = adjApprovalDomainService.queryAdjApprovalBillIds(needRepeatSend);
        HashSet<Long> adjBillIds = Sets.newHashSet(adjBillIdMap.values());
        Map<Long, Long> adjConfirmTemplateIdMap = adjApprovalDomainService.queryTemplateIdByAdjApprovalBillIds(adjBillIds);
        HashSet<Long> adjConfirmTemplateIds = Sets.newHashSet(adjConfirmTemplateIdMap.values());

        Map<Long, String> msgTemplateNumberMap = adjApprovalDomainService.queryMsgTemplateNumbers(adjConfirmTemplateIds);
        SWCDataServiceHelper templateService = new SWCDataServiceHelper("msg_template");
        DynamicObject[] templateObjs = templateService.query("id,msgchannel,number",
                new QFilter[]{new QFilter("number", "in", msgTemplateNumberMap.values())});
        Map<String, DynamicObject> msgTplMap = Arrays.stream(templateObjs)
                .collect(Collectors.toMap(object -> object.getString("number"), Function.identity()));

        // Only the first id's bill and template are consulted, so persons from other bills are
        // judged by the same channel.
        Long adjBillId = adjBillIdMap.get(needRepeatSend.get(0));
        Long confirmTemplateId = adjConfirmTemplateIdMap.get(adjBillId);
        String msgTemplateNumber = msgTemplateNumberMap.get(confirmTemplateId);
        DynamicObject msgTplObj = msgTplMap.get(msgTemplateNumber);
        if (msgTplObj == null) {
            errorMsgList.add(ResManager.loadKDString("调薪确认模板为空，无法催办。",
                    "AdjApprovalApplicationService_18", "swc-hcdm-business"));
            return;
        }
        String msgChannel = msgTplObj.getString("msgchannel");
        // The limit comes from the extension point, which defaults to 10.
        int smsSendnumLimitExt = getSmsSendnumLimitExt();

        logger.info("smsSendnumLimitExt is {}", smsSendnumLimitExt);
        // The extension value is capped at SMS_SENDNUM_LIMIT. A plugin value of 150 gives 100,
        // while the default 10 stays 10.
        final int smsSendnumLimit = smsSendnumLimitExt > SMS_SENDNUM_LIMIT ? SMS_SENDNUM_LIMIT : smsSendnumLimitExt;
        // For channels other than SMS no count is checked and every person stays in the list.
        if (StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber())) {
            Map<Long, DynamicObject> adjConfirmPersonMap = queryConfirmPerson(needRepeatSend);

            // Removal goes through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<Long> iterator = needRepeatSend.iterator();
            while (iterator.hasNext()) {
                Long adjConfirmPersonId = iterator.next();
                DynamicObject adjConfirmPersonDyObj = adjConfirmPersonMap.get(adjConfirmPersonId);
                int sendNumDB = adjConfirmPersonDyObj.getInt("sendnum");
                // A count at or above the limit blocks resending. With a limit of 10, a person
                // already sent 10 times is removed, while one sent 9 times is sent once more.
                if (sendNumDB >= smsSendnumLimit) {
                    errorMsgList.add(ResManager.loadKDString("短信催办次数已达上限，无法继续催办。",
                            "AdjApprovalApplicationService_16", "swc-hcdm-business",
                            smsSendnumLimitExt));
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 发送调薪确认信息
     *
     * @param adjConfirmPersonIds 调薪确认人主键id列表
     * @return 本次需要发送调薪确认到确认人集合
     */
    public List<Long> sendAdjConfirm(List<Long> adjConfirmPersonIds) {
        // 根据当前发送状态过滤需要发送的主键
        List<Long> needSendPersonIds = adjApprovalDomainService.queryNeedSendConfirmPerson(adjConfirmPersonIds);
        // Only persons the domain service still considers due for sending are used. When there are
        // none, the empty or null result is returned without sending anything.
        if (CollectionUtils.isEmpty(needSendPersonIds)) {
            return needSendPersonIds;
        }
        // 发送调薪确认信息并获取每个人对应的链接到期时间
        Map<Long, Date> personExpiryDateMap = sendAdjConfirmMsg(needSendPersonIds);
        // 改变发送短信及推送移动端消息的确认状态为已发送
        adjApprovalDomainService.markAsSendConfirm(needSendPersonIds, personExpiryDateMap, false);
        // markAsSendConfirm is called with false here, while repeatSendAdjConfirm passes true.
        return needSendPersonIds;
    }

    /**
     * 获取调薪确认人员反馈状态
     *
     * @param adjConfirmPersonIds 调薪确认人id
     * @return 调薪确认人反馈状态
     */
    public Map<Long, AdjConfirmFeedbackStatus> getAdjConfirmFeedbackStatus(List<Long> adjConfirmPersonIds) {

        return adjApprovalDomainService.queryAdjConfirmFeedbackStatus(adjConfirmPersonIds);
    }

    /**
     * 提交调薪确认线下确认，同时同步调整明细
     *
     * @param adjConfirmPersonIds 调薪确认人id集合
     * @param attachments         调薪确认人上传的文件信息集合
     * @return 成功进行线下确认的调薪确认id集合
     */
    public List<Long> submitOfflineConfirm(List<Long> adjConfirmPersonIds,
            List<Map<String, Object>> attachments) {

        // 过滤确认反馈状态为待确认的id列表
        Map<Long, AdjConfirmFeedbackStatus> feedbackStatusMap = adjApprovalDomainService.queryAdjConfirmFeedbackStatus(
                adjConfirmPersonIds);
        // Only persons still awaiting confirmation get their attachments updated and their details
        // synced. All input ids, however, are marked as confirmed offline and returned.
        List<Long> adjConfirmPersonNotConfirmed = Lists.newArrayListWithCapacity(adjConfirmPersonIds.size());
        for (Map.Entry<Long, AdjConfirmFeedbackStatus> entry : feedbackStatusMap.entrySet()) {
            if (entry.getValue() == AdjConfirmFeedbackStatus.NOT_CONFIRM) {
                adjConfirmPersonNotConfirmed.add(entry.getKey());
            }
        }
        // 更新附件信息
        updateAttachment(adjConfirmPersonNotConfirmed, attachments);

        // Marking and syncing share one required transaction: any Throwable marks it for rollback
        // and is rethrown. The attachment update above runs before this transaction is opened.
        try (TXHandle txHandle = TX.required()) {
            try {
                // 标记为线下确认
                adjApprovalDomainService.markAsOffLineConfirm(adjConfirmPersonIds);
                //同步调整明细
                syncAdjApprovalDetailToAdjFile(adjConfirmPersonNotConfirmed, AdjConfirmFeedbackStatus.CONFIRMED);
            } catch (Throwable throwable) {
                txHandle.markRollback();
                throw throwable;
            }
        }
        return adjConfirmPersonIds;
    }

    /**
     * Matches uploaded files to persons by the name 'name_employeeNumber', ignoring the suffix. It
     * then passes an attachment list for every requested person to the domain service, an empty
     * list where nothing matched. It returns the confirmation ids that received at least one file.
     */
    public List<Long> updateAttachment(List<Long> adjConfirmPersonIds, List<Map<String, Object>> attachments) {
        // 获取对应人员档案的人员信息
        Map<Long, Long> fileIdMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(adjConfirmPersonIds);
        logger.info("调薪确认人员编码fileIdMap：{}", JSON.toJSONString(fileIdMap));
        Map<Long, DynamicObject> personObjs = adjFileDomainService.queryFileBizInfo(Lists.newArrayList(fileIdMap.values()),
                "person.name,employee.empnumber");
        // JSONUtils.toString declares IOException; a failure here only affects the log line.
        try {
            logger.info("人员数据personObjs：{}", JSONUtils.toString(personObjs));
        } catch (IOException e) {
            logger.error(e);
        }
        // 人员编码 对应上传文件
        logger.info("上传附件集合attachments：{}", JSON.toJSONString(attachments));
        // personObjs is keyed by file id, so the returned map is also keyed by file id and is
        // looked up below with each person's file id.
        Map<Long, List<Map<String, Object>>> fileAttachmentMap = mapFileToPerson(personObjs, attachments);

        logger.info("转换后的附件集合fileAttachmentMap：{} ", JSON.toJSONString(fileAttachmentMap));

        HashMap<Long, List<Map<String, Object>>> personAttachmentMap = Maps.newHashMapWithExpectedSize(
                fileAttachmentMap.size());
        // Collects only the confirmation ids whose list is non-empty; these form the return value.
        List<Long> correctPerson = Lists.newArrayList();
        for (Map.Entry<Long, Long> entry : fileIdMap.entrySet()) {
            // A person without matching files gets an empty list, which is still included in the
            // update map.
            List<Map<String, Object>> attachment = fileAttachmentMap.getOrDefault(entry.getValue(),
                    Lists.newArrayList());
            personAttachmentMap.put(entry.getKey(), attachment);
            if (CollectionUtils.isNotEmpty(attachment)) {
                correctPerson.add(entry.getKey());
            }
        }
        logger.info("人员附件集合personAttachmentMap： {}", JSON.toJSONString(personAttachmentMap));
        // 全部更新附件信息
        adjApprovalDomainService.updateAdjConfirmAttachment(personAttachmentMap);
        return correctPerson;
    }

    /**
     * Returns the uid of every uploaded attachment whose name, without its extension, matches no
     * selected person's 'name_empnumber'. A person named 'A' with number '001' accepts 'A_001.pdf'
     * but not 'A-001.pdf'. Entries in urls that are not maps are ignored.
     */
    public List<Object> matchFailAttachmentIds(DynamicObjectCollection selectPersonColl, Object[] urls) {
        List<Object> pkIdList = Lists.newArrayListWithExpectedSize(selectPersonColl.size());
        List<String> psersonAliasList = Lists.newArrayListWithExpectedSize(selectPersonColl.size());
        for (DynamicObject selectPerson : selectPersonColl) {
            DynamicObject hrPerson = selectPerson.getDynamicObject("fbasedataid");
            String number = hrPerson.getString("employee.empnumber");
            String name = hrPerson.getString("person.name");
            // The same 'name_empnumber' form that mapFileToPerson uses to bind files to persons.
            String standardFileName = name + "_" + number;
            psersonAliasList.add(standardFileName);
        }

        logger.info("matchFailAttachmentIds psersonAliasList is {}", StringUtils.join(psersonAliasList, ";"));

        // 导入附件名 要求为 姓名_工号
        for (Object url : urls) {
            if (url instanceof Map) {
                String attachmentName = (String) ((Map) url).get("name");
                // Everything after the last dot is removed, so 'A_001.v2.pdf' is compared as
                // 'A_001.v2'.
                String nameWithoutSuffix = attachmentName.substring(0, attachmentName.lastIndexOf('.'));
                if (!psersonAliasList.contains(nameWithoutSuffix)) {
                    pkIdList.add(((Map) url).get("uid"));
                    logger.info("matchFailAttachmentIds not match file {}", attachmentName);
                }
            }
        }
        return pkIdList;
    }

    /**
     * Groups attachments by name without the final extension, then gives each person the group
     * named 'name_empnumber', or an empty list. Two persons with the same name and number both
     * receive the same files.
     */
    private Map<Long, List<Map<String, Object>>> mapFileToPerson(Map<Long, DynamicObject> personObjs,
            List<Map<String, Object>> attachmentFiles) {
        Map<Long, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(personObjs.size());
        // 对附件按照文件名称进行分类
        // 文件命名为 姓名_工号 形式，不带后缀
        Map<String, List<Map<String, Object>>> fileNameMap = Maps.newHashMap();
        for (Map<String, Object> attachmentFile : attachmentFiles) {
            Object nameObj = attachmentFile.get("name");
            String name = nameObj == null ? "" : nameObj.toString();
            // A missing name counts as an empty string, and a name without a dot is kept whole.
            int suffixIndex = name.lastIndexOf('.');
            String nameWithoutSuffix = suffixIndex < 0 ? name : name.substring(0, suffixIndex);
            List<Map<String, Object>> maps = fileNameMap.computeIfAbsent(nameWithoutSuffix, value -> Lists.newArrayList());
            maps.add(attachmentFile);
        }
        // 遍历所有的人员数据，获取每一个人员数据需要绑定的文件数据，并将其放在返回值中进行集合
        for (Map.Entry<Long, DynamicObject> entry : personObjs.entrySet()) {
            //如果通过工号和名字无法匹配到附件则不进行匹配
            Long confirmPersonId = entry.getKey();
            String number = entry.getValue().getString("employee.empnumber");
            String name = entry.getValue().getString("person.name");
            // The match is exact and case-sensitive, so the uploaded name must use the same name
            // and number as the person data.
            String standardFileName = name + "_" + number;
            List<Map<String, Object>> currentFiles = fileNameMap.getOrDefault(standardFileName, Lists.newArrayList());
            List<Map<String, Object>> subFiles = resultMap.computeIfAbsent(confirmPersonId,
                    val -> Lists.newArrayList());
            subFiles.addAll(currentFiles);
        }
        return resultMap;
    }

    /**
     * 检查是否对接工资条
     *
     * @return true = 是，false = 否
     */
    public boolean checkDockingPayslip() {
        return false;
    }

    /**
     * 工资条登录（调薪确认单）
     *
     * @param password           工资条密码
     * @param adjConfirmPersonId 调薪确认人id
     * @return 登录结果，true = success，false = fail
     */
    public boolean payslipLogin(String password, long adjConfirmPersonId) {
        // 根据adjConfirmPersonId查询hrPersonId
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        // The confirmation id must resolve to an HR person, because the unboxing to long throws a
        // NullPointerException otherwise.
        long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        // 根据hrPersonId验证工资条密码
        Map<String, Object> payslipPassword = queryPayslipPassword(hrPersonId, password);
        // The payroll service's map carries an isExist flag and an authenticate flag. isExist
        // false means no password has been initialised, which is raised as an error rather than
        // returned as a failed login.
        if (MapUtils.isNotEmpty(payslipPassword) && payslipPassword.get("isExist") != null
                && !(Boolean) payslipPassword.get("isExist")) {
            throw new KDBizException(
                    ResManager.loadKDString("工资条密码未初始化，请先初始化工资条密码再登录。",
                            "AdjApprovalApplicationService_8", "swc-hcdm-business"));
        }
        return (Boolean) payslipPassword.get("authenticate");
    }

    /**
     * 验证调薪确认用户的手机号、图形验证码和短信验证码
     *
     * @param phone              手机号
     * @param imageCode          图形验证码
     * @param smsCode            短信验证码
     * @param adjConfirmPersonId 调薪确认人id
     * @return 验证结果
     */
    public ValidateResult validateUserPhone(String phone, String imageCode, String smsCode, long adjConfirmPersonId) {
        // Compares the input against the most recent SMS code and image code cached by
        // LoginVerifyCodeHelper. A missing code becomes the empty string, which the blank checks
        // below reject.
        VerifyCodeDto smsVerifyCodeDto = queryLastSMS();
        String randCodeSms = smsVerifyCodeDto == null ? StringUtils.EMPTY : smsVerifyCodeDto.getCode();
        VerifyCodeDto imgVerifyCodeDto = queryLastImageCode();
        String randCodeImg = imgVerifyCodeDto == null ? StringUtils.EMPTY : imgVerifyCodeDto.getCode();
        ValidateResult result = new ValidateResult(ErrorLevel.Info);

        List<String> errorList = Lists.newArrayListWithExpectedSize(3);
        // All three checks always run, and each failure adds its own message, so the user sees
        // every wrong field in one response.
        if (StringUtils.isBlank(phone) || !isUserPhoneLegal(phone, adjConfirmPersonId)) {
            errorList.add(ResManager.loadKDString("当前用户手机号不匹配", "AdjApprovalApplicationService_3", "swc-hcdm-business"));
        }
        // The image code is compared case-insensitively.
        if (StringUtils.isBlank(randCodeImg) || !imageCode.equalsIgnoreCase(randCodeImg)) {
            errorList.add(ResManager.loadKDString("随机验证码错误", "AdjApprovalApplicationService_4", "swc-hcdm-business"));
        }

        // The SMS code must match exactly, including case.
        if (StringUtils.isBlank(smsCode) || !randCodeSms.equals(smsCode)) {
            errorList.add(ResManager.loadKDString("手机验证码错误", "AdjApprovalApplicationService_5", "swc-hcdm-business"));
        }

        // The messages are joined into one sentence. Each message except the last is followed by
        // '、', the last by '，', and the 'please re-enter' text comes after them. Two failures A
        // and B give 'A、B，' followed by the prompt.
        if (errorList.size() != 0) {
            List<String> errorMsgList = Lists.newArrayListWithExpectedSize(4);
            for (int i = 0; i < errorList.size(); i++) {
                String error = errorList.get(i);
                if (i == (errorList.size() - 1)) {
                    error += '，';
                } else {
                    error += '、';
                }
                errorMsgList.add(error);
            }
            errorMsgList.add(ResManager.loadKDString("请重新输入", "AdjApprovalApplicationService_9", "swc-hcdm-business"));
            StringBuilder sb = new StringBuilder();
            for (String errorMsg : errorMsgList) {
                sb.append(errorMsg);
            }
            result.setErrorList(Lists.newArrayList(sb.toString()));
            result.failed();
        }
        return result;
    }

    /**
     * 验证用户的手机号是否合法
     *
     * @param phone              手机号
     * @param adjConfirmPersonId 调薪确认人id
     * @return 是否合法，true = 合法，false = 不合法
     */
    public boolean isUserPhoneLegal(String phone, long adjConfirmPersonId) {
        // Looks up the HR person's stored phone and compares it with the input after every '-' has
        // been removed from both. '12-34' matches a stored '1234'. A person without contact data
        // is compared against the empty string.
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());
        Map<Long, DynamicObject> hrContactObjs = adjFileDomainService.queryPersonContactInfo(hrPersonIds,
                "phone");

        Map<Long, DynamicObject> adjConfirmPersonContactObjs = Maps.newHashMapWithExpectedSize(hrPersonIdMap.size());
        for (Map.Entry<Long, Long> entry : hrPersonIdMap.entrySet()) {
            adjConfirmPersonContactObjs.put(entry.getKey(), hrContactObjs.get(entry.getValue()));
        }
        DynamicObject contactObj = adjConfirmPersonContactObjs.get(adjConfirmPersonId);
        String hrPhone = contactObj == null ? StringUtils.EMPTY : contactObj.getString("phone");
        hrPhone = hrPhone.replace("-", "");
        phone = phone.replace("-", "");
        return StringUtils.equals(hrPhone, phone);
    }

    /**
     * 查询该人员关联的平台用户id
     *
     * @param adjConfirmPersonId 调薪确认人id
     * @return 平台用户id
     */
    public Long querySysUserId(long adjConfirmPersonId) {
        // Returns 0 when the confirmation person has no HR person or that person has no platform
        // user. The final get can still return null, which is why sendSMSVerifyCodeByTpl checks
        // for both.
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        if (hrPersonIdMap == null || hrPersonIdMap.isEmpty()) {
            return 0L;
        }
        Map<Long, Long> hrPersonToBosUserMap = adjFileDomainService.queryBosUserIdByHrPersonId(
                Lists.newArrayList(hrPersonIdMap.values()));
        if (hrPersonToBosUserMap == null || hrPersonToBosUserMap.isEmpty()) {
            return 0L;
        }
        Long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        return hrPersonToBosUserMap.get(hrPersonId);
    }

    /**
     * 重置工资条密码，暂未实现
     *
     * @param password   六位数字密码
     * @param hrPersonId 人员id
     * @return 初始化结果
     */
    public ValidateResult resetPayslipPassword(String password, long hrPersonId) {
        return null;
    }

    /**
     * 调薪确认用户密码初始化
     *
     * @param password           六位数字密码
     * @param adjConfirmPersonId 调薪确认人id
     * @return 初始化结果
     */
    public ValidateResult resetPassword(String password, long adjConfirmPersonId) {
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        // As in payslipLogin, the confirmation id must resolve to an HR person before the password
        // is reset.
        long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        return adjApprovalDomainService.resetPassword(password, hrPersonId, adjConfirmPersonId);
    }

    /**
     * 保存调薪确认账号
     *
     * @param password           六位数字密码
     * @param hrPersonId         人员id
     * @param adjConfirmPersonId 调薪确认人id
     * @return 保存结果
     */
    public String saveAdjConfirmAccount(String password, long hrPersonId, long adjConfirmPersonId) {
        return adjApprovalDomainService.saveAdjConfirmAccount(password, hrPersonId, adjConfirmPersonId);
    }

    /**
     * 验证调薪确认账号密码
     *
     * @param password           六位数字密码
     * @param adjConfirmPersonId 调薪确认人id
     * @return 验证结果
     */
    public boolean adjConfirmQueryCountLogin(String password, long adjConfirmPersonId) {
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        long hrPersonId = hrPersonIdMap.get(adjConfirmPersonId);
        return adjApprovalDomainService.verifyPassword(password, hrPersonId, adjConfirmPersonId);
    }

    /**
     * 是否为调薪确认账号
     *
     * @param adjConfirmPersonId 调薪确认人id
     * @return 是否为调薪确认账号
     */
    public boolean isAdjConfirmAccount(long adjConfirmPersonId) {
        // True when an account record exists for the HR person behind this confirmation id. An id
        // with no HR person gives false.
        Map<Long, Long> hrPersonIdMap = adjApprovalDomainService.queryHrPersonId(Lists.newArrayList(adjConfirmPersonId));
        ArrayList<Long> hrPersonIds = Lists.newArrayList(hrPersonIdMap.values());
        Map<Long, DynamicObject> adjConfirmAccounts = adjApprovalDomainService.queryAdjConfirmAccount(hrPersonIds);

        Map<Long, DynamicObject> adjConfirmAccountObjs = Maps.newHashMapWithExpectedSize(hrPersonIdMap.size());
        for (Map.Entry<Long, Long> entry : hrPersonIdMap.entrySet()) {
            adjConfirmAccountObjs.put(entry.getKey(), adjConfirmAccounts.get(entry.getValue()));
        }
        DynamicObject adjConfirmAccount = adjConfirmAccountObjs.get(adjConfirmPersonId);
        return adjConfirmAccount != null;
    }


    /**
     * 查询人员档案信息（姓名和ID）
     *
     * @param adjConfirmPersonId 调薪确认人id
     * @return 人员档案信息
     */
    public Map<Long, DynamicObject> queryAdjFileInfo(long adjConfirmPersonId) {
        // The result is keyed by confirmation-person id, not by file id. Its value is the file's
        // person id and name, or null when the file's business info was not found.
        Map<Long, Long> adjFileIdsMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(Lists.newArrayList(
                adjConfirmPersonId));
        ArrayList<Long> adjFileIds = Lists.newArrayList(adjFileIdsMap.values());
        Map<Long, DynamicObject> adjFileObjs = adjFileDomainService.queryFileBizInfo(adjFileIds, "person.id,person.name");
        Map<Long, DynamicObject> personAdjFileInfo = Maps.newHashMapWithExpectedSize(adjFileIdsMap.size());
        for (Map.Entry<Long, Long> adjFileIdMap : adjFileIdsMap.entrySet()) {
            personAdjFileInfo.put(adjFileIdMap.getKey(), adjFileObjs.get(adjFileIdMap.getValue()));
        }
        return personAdjFileInfo;
    }

    /**
     * 查询当前登录人相关信息（userId和orgId）
     *
     * @param adjConfirmPersonId 调薪确认人id
     * @return 登录人信息
     */
    public Map<String, Object> queryLogUserInfo(long adjConfirmPersonId) {
        // Returns userId, the platform user of the file's person, and orgId, the file's
        // organisation. The map is empty when the confirmation id has no file.
        Map<Long, Long> adjFileIdsMap = adjApprovalDomainService.queryAdjFileByConfirmPerson(Lists.newArrayList(
                        adjConfirmPersonId));
        ArrayList<Long> adjFileIds = Lists.newArrayList(adjFileIdsMap.values());
        Map<Long, DynamicObject> adjFileObjs = adjFileDomainService.queryFileBizInfo(adjFileIds,
                "person.id, person.name, org.id, org.name");
        Map<Long, DynamicObject> adjFileInfo =  Maps.newHashMapWithExpectedSize(adjFileIdsMap.size());
        for (Map.Entry<Long, Long> adjFileIdMap : adjFileIdsMap.entrySet()) {
            adjFileInfo.put(adjFileIdMap.getKey(), adjFileObjs.get(adjFileIdMap.getValue()));
        }
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        if(MapUtils.isNotEmpty(adjFileInfo)){
            DynamicObject adjFileInfoDyObj =  adjFileInfo.get(adjConfirmPersonId);
            Long personId =  adjFileInfoDyObj.getLong("person.id");
            Map<Long, Long> hrPersonToBosUserMap = adjFileDomainService.queryBosUserIdByHrPersonId(Lists.newArrayList(personId));
            Long bosUserId = hrPersonToBosUserMap.get(personId);

            Long orgId = adjFileInfoDyObj.getLong("org.id");
            map.put("userId", bosUserId);
            map.put("orgId", orgId);
        }
        return map;
    }

    /**
     * 按调薪方案的确认流转条件，更新调薪申请人员列表的调薪确认状态和数据同步状态
     *
     * @param adjConfirmPersonIds 调薪确认人id集合
     * @param feedbackStatus      调薪确认人反馈状态
     */
    private void syncAdjApprovalDetailToAdjFile(final List<Long> adjConfirmPersonIds,
            final AdjConfirmFeedbackStatus feedbackStatus) {

        // adjfile, adjapprovalbill and person are selected so that adjfile.id, the bill id and
        // person.id can be read below.
        String selProps = "id,adjfile,adjapprovalbill,person";
        // 获取人员和人员档案的数据
        DynamicObject[] queryConfirmPerson = adjApprovalDomainService.queryConfirmPerson(selProps, adjConfirmPersonIds);
        // Maps file id to bill id. Collectors.toMap throws an IllegalStateException if two
        // selected confirmation records share a file.
        Map<Long, Long> fileToBillIdMap = Arrays.stream(queryConfirmPerson)
                .collect(Collectors.toMap(object -> object.getLong("adjfile.id"),
                        object -> object.getLong("adjapprovalbill")));
        // 根据调薪审批单的主键，获取调薪审批单的相关数据
        Map<Long, DynamicObject> billEntityMap = adjApprovalDomainService.queryAdjBillObjs(null,
                Lists.newArrayList(fileToBillIdMap.values()));
        // 查询调薪审批单上的调薪方案的数据
        List<Long> scmIds = billEntityMap.values()
                .stream()
                .map(object -> object.getLong("salaryadjscm.id"))
                .collect(Collectors.toList());
        // Only enableconfirm and transcondition are needed from each scheme to decide whether a
        // bill qualifies.
        Map<Long, DynamicObject> scmObjMap = adjApprovalDomainService.queryAdjSchema("id,enableconfirm,transcondition",
                scmIds);
        // 过滤满足流转条件的调薪审批单
        List<DynamicObject> fileIdBillObjList = new ArrayList<>(10);
        // 循环人员档案和其关联的的调薪审批单
        for (Map.Entry<Long, Long> entry : fileToBillIdMap.entrySet()) {
            Long billId = entry.getValue();
            DynamicObject billOj = billEntityMap.get(billId);
            // 获取调薪审批单上的调薪方案的数据
            long scmId = billOj.getLong("salaryadjscm.id");
            DynamicObject scmObj = scmObjMap.get(scmId);
            // A bill qualifies only when its scheme exists, has confirmation enabled, and has a
            // transition-condition string that contains the feedback status code. contains is a
            // plain substring test on the stored condition.
            if (scmObj != null && scmObj.getBoolean("enableconfirm") && scmObj.getString("transcondition")
                    .contains(feedbackStatus.getCode())) {
                // 调薪方案启用调薪确认且流转条件包含当前反馈状态
                fileIdBillObjList.add(billOj);
            }
        }
        // The qualifying bill ids and the HR person ids of all selected confirmation records form
        // the update filter. Rows that match both a qualifying bill and one of these persons are
        // set to confirmed and to-sync. Nothing is updated when no bill qualifies.
        if (CollectionUtils.isNotEmpty(fileIdBillObjList)) {
            // 获取满足条件的调薪审批单主键
            List<Long> adjApprBillIdList = fileIdBillObjList.stream()
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
            // 获取满足条件的人员主键
            List<Long> adjConfirmPersonIdList = Arrays.stream(queryConfirmPerson)
                    .map(dynamicObject -> dynamicObject.getLong("person.id"))
                    .collect(Collectors.toList());
            // 更新调薪申请人员列表的调薪状态和数据同步状态
            updateAdjApprPerStatus(ConfirmStatusEnum.HAS_CONFIRM, DecAdjSynStatusEnum.TO_SYNC, adjApprBillIdList,
                    adjConfirmPersonIdList);
        }
    }

    /**
     * 线上确认同意
     *
     * @param adjConfirmPersonId 调薪确认人id
     */
    public void onLineConfirmAgree(long adjConfirmPersonId) {
        // No transaction is opened here: the domain update and the detail sync run one after the
        // other.
        adjApprovalDomainService.onLineConfirmAgree(adjConfirmPersonId);
        // 同步调整明细
        syncAdjApprovalDetailToAdjFile(Collections.singletonList(adjConfirmPersonId),
                AdjConfirmFeedbackStatus.CONFIRMED);
    }

    /**
     * 线上确认拒绝
     *
     * @param adjConfirmPersonId 调薪确认人id
     */
    public void onLineConfirmRefuse(long adjConfirmPersonId) {
        // A refusal syncs details only if the scheme's transition condition contains the refused
        // status code.
        adjApprovalDomainService.onLineConfirmRefuse(adjConfirmPersonId);
        // 同步调整明细
        syncAdjApprovalDetailToAdjFile(Collections.singletonList(adjConfirmPersonId), AdjConfirmFeedbackStatus.REFUSED);
    }

    /**
     * 调薪确认信息发送短信及推送移动端信息
     *
     * @param adjConfirmPersonIds 调薪确认人主键id列表
     * @return 调薪确认人对应的确认链接到期时间
     */
    public Map<Long, Date> sendAdjConfirmMsg(List<Long> adjConfirmPersonIds) {
        // Builds one message-center message per confirmation person, using the template configured
        // for that person's bill, a PC login link and a shortened mobile link. The messages go out
        // in one batch, and the method returns each person's link expiry time from the short-link
        // service.
        LocaleString msgTag = ResManager.getLocaleString("通知", "AdjApprovalApplicationService_20",
                "swc-hcdm-business");

        LocaleString msgTitle = ResManager.getLocaleString("调薪确认通知", "AdjApprovalApplicationService_21",
                "swc-hcdm-business");


        Map<Long, DynamicObject> adjCPersonDyMap = adjApprovalDomainService.queryAdjConfirmPersonData(adjConfirmPersonIds);
        Map<Long, Long> acphrPersonIdMap = new HashMap<>(adjConfirmPersonIds.size());
        Map<Long, Long> acpBillIdMap = new HashMap<>(adjConfirmPersonIds.size());
        // Only confirmation records that the query found contribute HR person and bill ids; an id
        // that was not found has neither.
        for (Map.Entry<Long, DynamicObject> adjCPersonDyEntry : adjCPersonDyMap.entrySet()) {
            DynamicObject adjConfirmPersonDy = adjCPersonDyEntry.getValue();
            Long adjConfirmPersonId = adjCPersonDyEntry.getKey();
            if (adjConfirmPersonDy != null) {
                acphrPersonIdMap.put(adjConfirmPersonId, adjConfirmPersonDy.getLong("person.id"));
                acpBillIdMap.put(adjConfirmPersonId, adjConfirmPersonDy.getLong("adjapprovalbill"));
            }
        }

        // Phone numbers and personal emails are needed only for the SMS and email channels.
        Map<Long, DynamicObject> contactMap = adjFileDomainService.queryPersonContactInfo(Lists.newArrayList(
                acphrPersonIdMap.values()), "phone,peremail");

        Map<Long, Long> hrPersonToBosUserMap = adjFileDomainService.queryBosUserIdByHrPersonId(
                Lists.newArrayList(acphrPersonIdMap.values()));

        // 查询消息模板ids
        HashSet<Long> adjBillIds = Sets.newHashSet(acpBillIdMap.values());
        // Each bill maps to the id of its message template. Templates are then loaded by id and
        // indexed by id.
        Map<Long, Long> billAndMsgTplIdMap = adjApprovalDomainService.queryMsgTemplateIds(adjBillIds);
        SWCDataServiceHelper templateService = new SWCDataServiceHelper("msg_template");
        // queryOriginalArray loads only id, msgchannel and number, which are the fields read from
        // the template afterwards.
        DynamicObject[] templateObjs = templateService.queryOriginalArray(
                "id,msgchannel,number",
                new QFilter[]{new QFilter("id", "in", billAndMsgTplIdMap.values())});
        Map<Long, DynamicObject> msgTplMap = Arrays.stream(templateObjs)
                .collect(Collectors.toMap(object -> object.getLong("id"), Function.identity()));

        Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(adjConfirmPersonIds.size());
        ArrayList<MessageInfo> messageInfoList = Lists.newArrayListWithExpectedSize(adjConfirmPersonIds.size());

        // getUrlParam fills mobileUrlSet with every mobile URL, so all links are shortened in one
        // remote call. The returned map is keyed by the original long URL.
        Set<String> mobileUrlSet = new HashSet<>();
        //获取批量获取交互链接所需的参数
        Map<Long, Map<String, String>> urlParam = getUrlParam(adjConfirmPersonIds, mobileUrlSet);
        // 按场景和app返回安全链接map
        Map<String, SafeUrlDTO> mobileUrlDtoMap = (Map<String, SafeUrlDTO>) SWCMServiceUtils.invokeBizService(
                "hrmp", "hbss", "IHBSSSafeUrlService", "batchLongToShortByConfig",
                new Object[]{mobileUrlSet, "1060_S", "hcdm_adjconfirmperson"});
        // 循环需要发送的主键
        setMessageInfo(adjConfirmPersonIds, msgTag, msgTitle, acphrPersonIdMap, acpBillIdMap, contactMap, hrPersonToBosUserMap, billAndMsgTplIdMap,
                msgTplMap, resultMap, messageInfoList, urlParam, mobileUrlDtoMap);
        // A failed batch throws only when the service supplies a description. A failure without a
        // description returns the expiry map just as a success does.
        if (CollectionUtils.isNotEmpty(messageInfoList)) {
            Map<String, Object> map = MessageCenterServiceHelper.batchSendMessages(messageInfoList);
            boolean success = (Boolean) map.get("success");
            if (!success) {
                String description = (String) map.get("description");
                if (description != null) {
                    throw new KDBizException(description);
                }
            }
        }
        return resultMap;
    }

    /**
     * Builds the messages in input order. A missing template aborts the whole batch with an
     * exception before any message is sent. A missing short link skips the rest of that person's
     * setup, and no expiry time is recorded for that person.
     */
    private void setMessageInfo(List<Long> adjConfirmPersonIds, LocaleString msgTag, LocaleString msgTitle,
            Map<Long, Long> acphrPersonIdMap, Map<Long, Long> acpBillIdMap, Map<Long, DynamicObject> contactMap,
            Map<Long, Long> hrPersonToBosUserMap, Map<Long, Long> billAndMsgTplIdMap,
            Map<Long, DynamicObject> msgTplMap, Map<Long, Date> resultMap,
            ArrayList<MessageInfo> messageInfoList, Map<Long, Map<String, String>> urlParam,
            Map<String, SafeUrlDTO> mobileUrlDtoMap) {
        // New phone, email and user lists are created per person, so recipients never leak from
        // one message to the next.
        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            List<String> phoneList = Lists.newArrayListWithCapacity(10);
            List<String> emailList = Lists.newArrayListWithCapacity(10);
            List<Long> userIdList = Lists.newArrayListWithCapacity(10);
            Long adjBillId = acpBillIdMap.get(adjConfirmPersonId);
            Long msgTplId = billAndMsgTplIdMap.get(adjBillId);
            DynamicObject msgTplObj = msgTplMap.get(msgTplId);
            if (msgTplObj == null) {
                // 调薪确认模板为空
                throw new KDBizException(ResManager.loadKDString("调薪确认模板为空，发送失败。",
                        "AdjApprovalApplicationService_19", "swc-hcdm-business"));
            }
            Long hrPersonId = acphrPersonIdMap.get(adjConfirmPersonId);
            //创建消息体
            MessageInfo messageInfo = new MessageInfo();
            // The message is added to the list before its fields are filled, and the later setters
            // change that same instance.
            messageInfoList.add(messageInfo);
            // 添加消息模板编码
            messageInfo.setTemplateNumber(msgTplObj.getString("number"));
            // 添加调薪确认人员的实体标识
            messageInfo.setEntityNumber("hcdm_adjconfirmperson");
            // 添加某个人消息的主键
            messageInfo.setBizDataId(adjConfirmPersonId);
            // false selects this person's mobile URL as the key into the short-link map.
            SafeUrlDTO mobileUrlDTO = getSafeUrlDTO(mobileUrlDtoMap, urlParam, adjConfirmPersonId, false);
            if (mobileUrlDTO == null) {
                logger.error("get webUrlDTO or mobileUrlDTO error, adjConfirmPersonId = {}", adjConfirmPersonId);
                continue;
            }

            String clientUrl = UrlService.getDomainContextUrl();
            // The PC link opens the hcdm_pcadjlogin form for this record. Unlike the mobile link,
            // it is neither shortened nor given an expiry.
            String url = String.format("%s/index.html?formId=%s&pkId=%d", clientUrl, "hcdm_pcadjlogin",  adjConfirmPersonId);
            messageInfo.setContentUrl(url);
            messageInfo.setMobContentUrl(mobileUrlDTO.getSafeUrl());
            // 设置消息内容，与消息标题相同
            messageInfo.setMessageContent(msgTitle);
            // 设置消息标题
            messageInfo.setMessageTitle(msgTitle);
            // 设置消息标签
            messageInfo.setMessageTag(msgTag);
            // 设置消息发送方的用户id，即当前用户
            messageInfo.setSenderId(RequestContext.get().getCurrUserId());
            // 设置消息的发送渠道，多个渠道使用,分隔，始终包含站内信
            String msgChannel = msgTplObj.getString("msgchannel");
            // The message-center channel is always included. A template on that channel alone
            // sends only there; a template on SMS sends the SMS number followed by a comma and the
            // message-center number.
            String notifyType = StringUtils.equals(msgChannel, MessageChannels.MC.getNumber()) ?
                    MessageChannels.MC.getNumber() : msgChannel + "," + MessageChannels.MC.getNumber();
            messageInfo.setNotifyType(notifyType);
            // 构造模板参数map
            Map<String, Object> bizParam = new HashMap<>();
            // The parameter map is attached before it is filled, and the SMS and email branches
            // add their recipients to the same map.
            messageInfo.setParams(bizParam);
            // 填充链接到期时间
            resultMap.put(adjConfirmPersonId, mobileUrlDTO.getExpiryTime());

            // 非短信、邮件渠道按平台用户发送
            if (!StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber())
                    && !StringUtils.equals(msgChannel, MessageChannels.EMAIL.getNumber())) {
                // Channels other than SMS and email address the person's platform user. SMS and
                // email address the stored phone or personal email through the template parameters
                // instead.
                Long bosUserId = hrPersonToBosUserMap.get(hrPersonId);
                userIdList.add(bosUserId);
                messageInfo.setUserIds(userIdList);
            } else {
                // 发送短信
                if (StringUtils.equals(msgChannel, MessageChannels.SMS.getNumber())) {
                    // 根据消息模板更新消息内容
                    MessageTemplateCalculate.updateToDoMsgContent(null, messageInfo, null);

                    // For SMS, the template calculation fills the localized message content, which
                    // is then copied into the plain content field.
                    if (messageInfo.getMessageContent() != null) {
                        messageInfo.setContent(messageInfo.getMessageContent().getLocaleValue());
                    }

                    // A person without contact data gets an empty phone list.
                    DynamicObject contactInfo = contactMap.get(hrPersonId);
                    if (contactInfo != null) {
                        phoneList.add(contactInfo.getString("phone"));
                    }
                    bizParam.put("phone", phoneList);
                    bizParam.put("bizDescprtion", "bizUseOldImpl");

                }
                // 发送邮件
                if (StringUtils.equals(msgChannel, MessageChannels.EMAIL.getNumber())) {
                    // As with SMS, a person without contact data gets an empty email list.
                    DynamicObject contactInfo = contactMap.get(hrPersonId);
                    if (contactInfo != null) {
                        emailList.add(contactInfo.getString("peremail"));
                    }
                    bizParam.put("email", emailList);
                }
            }
        }
    }

    /*
     *获取网页url和移动端url
     */
    private Map<Long, Map<String, String>> getUrlParam(List<Long> adjConfirmPersonIds, Set<String> mobileUrlSet) {
        // For each id, builds a PC URL and a mobile URL that open the login forms as the Guest
        // user, with the current account id and the record id as pkId. For id 42 the mobile URL is
        // the mobile domain followed by
        // /mobile.html?userId=Guest&appNumber=hcdm&form=hcdm_h5adjlogin&accountId=<account>&pkId=42.
        RequestContext context = RequestContext.get();
        String accountId = context.getAccountId();
        String guestUserId = "Guest";
        String appNumber = "hcdm";
        String webFormId = "hcdm_pcadjlogin";
        String h5FormId = "hcdm_h5adjlogin";
        // The PC template uses formId, while the mobile template uses form as the key for the form
        // parameter.
        String webUrlPrefix = UrlService.getDomainContextUrl() + "/index.html?userId={0}&appNumber={1}&formId={2}&accountId={3}&pkId={4}";
        String mobileUrlPrefix = UrlService.getMobileDomainContextUrl() + "/mobile.html?userId={0}&appNumber={1}&form={2}&accountId={3}&pkId={4}";
        Map<Long, Map<String, String>> urlMap = new HashMap<>(adjConfirmPersonIds.size());
        for (Long adjConfirmPersonId : adjConfirmPersonIds) {
            // The id is passed as a String because MessageFormat would format a Long with grouping
            // separators, for example 1,234,567, which would break the pkId.
            String webUrl = MessageFormat.format(webUrlPrefix, guestUserId, appNumber, webFormId, accountId, adjConfirmPersonId.toString());
            String mobileUrl = MessageFormat.format(mobileUrlPrefix, guestUserId, appNumber, h5FormId, accountId, adjConfirmPersonId.toString());
            Map<String, String> innerMap = new HashMap<>(2);
            innerMap.put("webUrl", webUrl);
            innerMap.put("mobileUrl", mobileUrl);
            urlMap.put(adjConfirmPersonId, innerMap);
            // Only the mobile URLs are collected for shortening; the PC URL stays in the map only.
            mobileUrlSet.add(mobileUrl);
        }
        return urlMap;
    }

    /*
     *获取网页url对象和移动端url对象
     */
    private SafeUrlDTO getSafeUrlDTO(Map<String, SafeUrlDTO> webUrlDtoMap,
            Map<Long, Map<String, String>> urlParam, Long adjConfirmPersonId, boolean isWebUrl) {
        // Looks up the shortened link by the original URL recorded for this id. isWebUrl picks the
        // PC URL or the mobile URL as the key.
        Map<String, String> innerMap = urlParam.get(adjConfirmPersonId);
        String oriUrl = null;
        if (isWebUrl) {
            oriUrl = innerMap.get("webUrl");
        } else {
            oriUrl = innerMap.get("mobileUrl");
        }
        return webUrlDtoMap.get(oriUrl);
    }

    /**
     * 获取调薪确认密码方式
     *
     * @param adjConfirmPersonId 调薪确认人id
     * @return 调薪方案配置的密码方式
     */
    public AdjConfirmPasswordType getPasswordType(Long adjConfirmPersonId) {
        // Returns null whenever any step is missing: no bill or bill id 0, no bill object or
        // scheme, a scheme id of 0 or less, no scheme row, or a blank passwordtype. Otherwise it
        // returns the enum for the stored code.
        Map<Long, Long> billIdMap = adjApprovalDomainService.queryAdjApprovalBillIds(Lists.newArrayList(adjConfirmPersonId));
        Long billId = billIdMap.get(adjConfirmPersonId);
        // billId is read before the emptiness check; a missing key simply yields null, which the
        // same condition catches.
        if (billIdMap.isEmpty() || billId == null || billId == 0) {
            return null;
        }
        Map<Long, DynamicObject> longDynamicObjectMap = adjApprovalDomainService.queryAdjBillObjs("id,salaryadjscm",
                Collections.singletonList(billId));
        DynamicObject billObj = longDynamicObjectMap.get(billId);
        if (billObj == null || ObjectUtils.isEmpty(billObj.getDynamicObject("salaryadjscm"))) {
            return null;
        }
        long scmId = billObj.getLong("salaryadjscm.id");
        logger.info("[scmId={}] getPasswordType", scmId);
        Map<Long, DynamicObject> scmObjMap = adjApprovalDomainService.queryAdjSchema("id,passwordtype",
                Collections.singletonList(scmId));
        if (MapUtils.isEmpty(scmObjMap) || scmId <= 0 || ObjectUtils.isEmpty(
                scmObjMap.get(scmId)) || StringUtils.isBlank(scmObjMap.get(scmId).getString("passwordtype"))) {
            return null;
        }
        return AdjConfirmPasswordType.getByCode(scmObjMap.get(scmId).getString("passwordtype"));
    }

    public String encryptPassword(String password) {
        return null;
    }

    public VerifyCodeDto generateRandomImageCode() {
        return LoginVerifyCodeHelper.getVerifyCodeImageUrl();
    }

    /**
     * 查询调薪确认人关联的平台用户，生成短信验证码并按消息模板发送
     *
     * @param phone              手机号
     * @param adjConfirmPersonId 调薪确认人id
     * @return 消息发送结果
     */
    public boolean sendSMSVerifyCodeByTpl(String phone, Long adjConfirmPersonId) {
        // A confirmation person without a platform user cannot receive the code, so false is
        // returned before any code is generated.
        Long sysUserId = querySysUserId(adjConfirmPersonId);
        if (sysUserId==null || sysUserId==0L) {
            return false;
        }
        boolean sendFlag = true;
        try {
            // The code is generated and cached before sending. Any exception from generation,
            // template lookup or sending is swallowed and reported only as false.
            VerifyCodeDto verifyCodeSms = LoginVerifyCodeHelper.getVerifyCodeSms(adjConfirmPersonId, phone);

            // 通过消息模板获取消息渠道和消息场景
            DynamicObjectCollection msgInfoCol = getMsgInfoCol();
            List<MessageInfo> messageInfos = new ArrayList<>(10);
            String tag = ResManager.loadKDString("验证码", "AdjApprovalApplicationService_1",
                    "swc-hcdm-business");
            String title = ResManager.loadKDString("调薪确认验证码", "AdjApprovalApplicationService_2",
                    "swc-hcdm-business");
            // One message per template registered for hcdm_adjcfmverify. Each uses that template's
            // channel and scene and is addressed from and to the person's own platform user.
            for (DynamicObject msg : msgInfoCol) {
                MessageInfo info = new MessageInfo();
                info.setNestBillno("hcdm_adjcfmverify");
                info.setTag(tag);
                info.setTitle(title);
                info.setSenderId(sysUserId);
                info.setUserIds(Lists.newArrayList(sysUserId));
                info.setType("message");
                info.setEntityNumber("hcdm_adjcfmverify");
                info.setBizDataId(verifyCodeSms.getId());
                info.setTplScene(msg.getString("msgscene"));
                info.setNotifyType(msg.getString("msgchannel"));
                info.setContent(verifyCodeSms.getMessage());
                messageInfos.add(info);
            }
            // The map returned by the batch call is not inspected, so only an exception turns the
            // result into false.
            MessageCenterServiceHelper.batchSendMessages(messageInfos);
        } catch (Exception exc) {
            sendFlag = false;
        }
        return sendFlag;
    }

    private DynamicObjectCollection getMsgInfoCol() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("msg_template");
        // The 'in' operator is given a single string, selecting templates whose msgentity is
        // hcdm_adjcfmverify.
        QFilter filter = new QFilter("msgentity", "in", "hcdm_adjcfmverify");
        return helper.queryOriginalCollection("msgchannel,msgscene", new QFilter[]{filter});
    }

    /**
     * 向调薪确认人发送验证码
     *
     * @param phone 手机号
     * @return 调薪确认人发送验证码发送状态
     */
    @Deprecated
    public boolean sendSMSVerifyCode(String phone) {
        return false;
    }

    /**
     * 验证工资条密码
     *
     * @param hrPersonId 人员id
     * @param password   密码
     * @return 返回密码map
     */
    public Map<String, Object> queryPayslipPassword(long hrPersonId, String password) {
        // A remote call into the payroll service, resolved by service and method name.
        // payslipLogin reads isExist and authenticate from the returned map.
        return (Map<String, Object>) SWCMServiceUtils.invokeSWCService("hspp",
                "IHSPPService",
                "authenticatePwdByPersonId",
                new Object[]{hrPersonId,
                password});
    }

    /**
     * 获取最新发送的短信验证码
     **/
    public VerifyCodeDto queryLastSMS() {
        // The boolean selects the cached code: false for the last SMS code, true for the last
        // image code, as queryLastImageCode shows.
        return LoginVerifyCodeHelper.getCacheRandCode(false);
    }

    /**
     * 获取最新的图形验证码
     **/
    public VerifyCodeDto queryLastImageCode() {
        return LoginVerifyCodeHelper.getCacheRandCode(true);
    }

    /**
     * 获取标准表格专用的调薪确认替换变量
     *
     * @return 标准表格专用的调薪确认替换变量
     */
    public Map<String, String> getVarParamMap() {
        return adjApprovalDomainService.getVarParamMap();
    }

    /**
     * Hard ceiling for SMS reminder sends. An extension can lower the effective limit but cannot
     * raise it above this value.
     */
    private static final int SMS_SENDNUM_LIMIT = 100;

    @SuppressWarnings("unused")
    private String trimToZero(String value) {
        if (StringUtils.isBlank(value)) {
            return "0";
        }
        return value;
    }

    public DynamicObject getFirstAdjFieldCfgWithPerm(Long createOrgId, String attributionType) {
        // Returns the first permitted configuration in the order the domain service returns them,
        // or null when there is none.
        DynamicObject[] dynamicObjects = adjApprovalDomainService.getAdjFieldCfgWithPerm(createOrgId,
                attributionType);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        return dynamicObjects[0];
    }

    public DynamicObject getAdjFieldCfgById(Long pkId) {
        DynamicObject dynamicObject = adjApprovalDomainService.getAdjFieldCfgById(pkId);
        return dynamicObject;
    }

    public List<DynamicObject> getAdjDetailField(List<String> targetFields, String attributionType) {
        DynamicObject[] fields = adjApprovalDomainService.getAdjDetailFields(attributionType);
        // Keeps the detail field definitions whose fieldnumber is in targetFields. List.contains
        // makes each test linear in the size of targetFields.
        return Arrays.stream(fields).filter(field -> targetFields.contains(field.getString("fieldnumber")))
                .collect(Collectors.toList());
    }

    /**
     * 获取导入 时 必输的 调薪字段
     * @param pkId  调薪字段Id
     * @return  调薪字段的key集合
     */
    public Set<String> getAdjFdOfImportMustInput(Long pkId) {
        // An unknown pkId gives an empty set rather than null.
        DynamicObject configObj = getAdjFieldCfgById(pkId);
        Set<String> resultSet = Sets.newHashSetWithExpectedSize(16);
        if (configObj == null) {
            return resultSet;
        }
        DynamicObjectCollection adjFieldCfgWithPermDetail = configObj.getDynamicObjectCollection(
                "entryentity");
        for (DynamicObject fieldCfg : adjFieldCfgWithPermDetail) {
            String propertyName = fieldCfg.getString("adjdetailfield.fieldnumber");
            // Only the string '1' marks a field as required on import; any other value, including
            // blank, does not.
            boolean importMustInput = StringUtils.equals(fieldCfg.getString("adjdetailfield.importmustinput"), "1");
            if (importMustInput) {
                resultSet.add(propertyName);
            }
        }
        return resultSet;
    }

    @Deprecated
    public Map<Long, Map<Long, Object>> getContrastPropValue(List<ContrastPropConfigEntity> propCfg, List<Long> fileIds, boolean isVersion) {
        // Values are loaded through the extension proxy with HcdmContrastPropPlugin as the
        // default, and the map the plugins filled is read back from the event.
        ContrastPropLoadEvent contrastPropLoadEvent = new ContrastPropLoadEvent(this);
        contrastPropLoadEvent.setPropCfgList(propCfg);
        contrastPropLoadEvent.setAdjFileIdList(fileIds);
        contrastPropLoadEvent.setVersion(isVersion);

        HRPluginProxy<IHcdmContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPlugin(),
                IHcdmContrastPropExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#loadContrastPropValue",
                null);

        pluginProxy.callAfter(
                plugin -> {
                    plugin.loadContrastPropValue(contrastPropLoadEvent);
                    return null;
                }
        );

        return contrastPropLoadEvent.getPropValues();
    }

    public Map<Long, Map<Date, Map<Long, Object>>> getContrastPropValueNew(
            List<ContrastPropConfigEntity> propCfg, List<PersonQueryParam> personQueryParams, boolean isVersion) {
        // Every query must carry a bsed date; a query without one aborts before any plugin is
        // called.
        for (PersonQueryParam personQueryParam : personQueryParams) {
            if (personQueryParam.getBsed() == null) {
                throw new KDBizException("getContrastPropValueNew personQueryParams exist empty bsed value");
            }
        }
        // Queries are grouped by file, so that per-file values can be copied to each dated query
        // of that file.
        Map<Long, List<PersonQueryParam>> fileParam = personQueryParams.stream().collect(Collectors.groupingBy(PersonQueryParam::getAdjFileId));

        ContrastPropLoadEvent contrastPropLoadEvent = new ContrastPropLoadEvent(this);
        contrastPropLoadEvent.setPropCfgList(propCfg);
        contrastPropLoadEvent.setAdjFileIdList(Lists.newArrayList(fileParam.keySet()));
        contrastPropLoadEvent.setPersonQueryParams(personQueryParams);

        contrastPropLoadEvent.setVersion(isVersion);

        HRPluginProxy<IHcdmContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPluginNew(),
                IHcdmContrastPropExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#loadContrastPropValue",
                null);

        pluginProxy.callAfter(
                plugin -> {
                    plugin.loadContrastPropValue(contrastPropLoadEvent);
                    return null;
                }
        );

        Map<Long, Map<Long, Object>> propValues = contrastPropLoadEvent.getPropValues();
        Map<PersonQueryParam, Map<Long, Object>> propValuesNew = contrastPropLoadEvent.getPropValuesNew();

        // If the plugins filled per-file values, those are copied to every query of the file and
        // replace any per-query values. A null value becomes an empty map. For example, file 7
        // with queries at two dates and a value V gives {7: {date1: V, date2: V}}.
        if (MapUtils.isNotEmpty(propValues)) {
            Map<PersonQueryParam, Map<Long, Object>> newResultMap = Maps.newHashMapWithExpectedSize(personQueryParams.size());
            for (Map.Entry<Long, Map<Long, Object>> fileMap : propValues.entrySet()) {
                Long fileId = fileMap.getKey();
                Map<Long, Object> contrastPropValue = fileMap.getValue();
                List<PersonQueryParam> paramsOfOneFile = fileParam.get(fileId);
                if (CollectionUtils.isNotEmpty(paramsOfOneFile)){
                    for (PersonQueryParam personQueryParam : paramsOfOneFile) {
                        newResultMap.put(personQueryParam, contrastPropValue == null ? Collections.emptyMap() : contrastPropValue);
                    }
                }
            }
            propValuesNew = newResultMap;
        }

        if(MapUtils.isNotEmpty(propValuesNew)){
            Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(propValuesNew.size());
            for (Map.Entry<PersonQueryParam, Map<Long, Object>> queryParamMapEntry : propValuesNew.entrySet()) {
                PersonQueryParam queryParam = queryParamMapEntry.getKey();
                Map<Long, Object> propValuesTemp = queryParamMapEntry.getValue();
                Map<Date, Map<Long, Object>> dateValueMap =
                        resultMap.computeIfAbsent(queryParam.getAdjFileId(), val -> Maps.newHashMapWithExpectedSize(16));
                if (queryParam.getBsed() == null){
                    throw new KDBizException("getContrastPropValueNew param 'bsed' is empty");
                }
                // putIfAbsent keeps the first value when two queries for the same file share a
                // date.
                dateValueMap.putIfAbsent(queryParam.getBsed(), propValuesTemp);
            }
            return resultMap;

        }
        return Collections.emptyMap();
    }

    @Deprecated
    public Map<Long, Map<Long, Object>> getContrastPropValueByDepEmp(List<ContrastPropConfigEntity> propCfg,
                                                                     List<Long> depEmpIds,
                                                                     boolean isVersion) {
        ContrastPropLoadEvent contrastPropLoadEvent = new ContrastPropLoadEvent(this);
        contrastPropLoadEvent.setPropCfgList(propCfg);
        // Each depEmp id becomes a query with person type '2'. No dates are set, so only the
        // per-id result of the event is returned.
        List<PersonQueryParam> personParams = depEmpIds.stream().map(aLong -> {
            PersonQueryParam param = new PersonQueryParam();
            param.setDepEmpId(aLong);
            param.setPersonType("2");
            return param;
        }).collect(Collectors.toList());
        contrastPropLoadEvent.setPersonQueryParams(personParams);
        contrastPropLoadEvent.setVersion(isVersion);

        HRPluginProxy<IHcdmContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPluginByDepEmp(),
                IHcdmContrastPropExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#loadContrastPropValue",
                null);

        pluginProxy.callAfter(
                plugin -> {
                    plugin.loadContrastPropValue(contrastPropLoadEvent);
                    return null;
                }
        );

        return contrastPropLoadEvent.getPropValues();
    }

    public Map<Long, Map<Date, Map<Long, Object>>> getContrastPropValueByDepEmpNew(List<ContrastPropConfigEntity> propCfg,
            List<PersonQueryParam> personQueryParams, boolean isVersion) {
        // Same flow as getContrastPropValueNew, but keyed by depEmp id and without the up-front
        // bsed check.
        ContrastPropLoadEvent contrastPropLoadEvent = new ContrastPropLoadEvent(this);
        contrastPropLoadEvent.setPropCfgList(propCfg);
        contrastPropLoadEvent.setPersonQueryParams(personQueryParams);
        contrastPropLoadEvent.setVersion(isVersion);

        HRPluginProxy<IHcdmContrastPropExtPlugin> pluginProxy = HRPlugInProxyFactory.create(
                new HcdmContrastPropPluginNew(),
                IHcdmContrastPropExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin#loadContrastPropValue", null);

        pluginProxy.callAfter(plugin -> {
            plugin.loadContrastPropValue(contrastPropLoadEvent);
            return null;
        });
        // groupingBy throws a NullPointerException if any query has a null depEmp id.
        Map<Long, List<PersonQueryParam>> depEmpParam = personQueryParams.stream()
                .collect(Collectors.groupingBy(PersonQueryParam::getDepEmpId));
        Map<Long, Map<Long, Object>> propValues = contrastPropLoadEvent.getPropValues();
        Map<PersonQueryParam, Map<Long, Object>> propValuesNew = contrastPropLoadEvent.getPropValuesNew();

        // Here per-depEmp values are used only when the plugins gave no per-query values, whereas
        // the file variant lets per-file values take precedence.
        if (MapUtils.isEmpty(propValuesNew) && MapUtils.isNotEmpty(propValues)) {
            Map<PersonQueryParam, Map<Long, Object>> newResultMap = Maps.newHashMapWithExpectedSize(
                    personQueryParams.size());
            for (Map.Entry<Long, Map<Long, Object>> depempResultEntry : propValues.entrySet()) {
                Long depempId = depempResultEntry.getKey();
                Map<Long, Object> contrastPropValue = depempResultEntry.getValue();
                List<PersonQueryParam> paramsOfOneDepemp = depEmpParam.get(depempId);
                if (CollectionUtils.isNotEmpty(paramsOfOneDepemp)) {
                    for (PersonQueryParam personQueryParam : paramsOfOneDepemp) {
                        newResultMap.put(personQueryParam,
                                contrastPropValue == null ? Collections.emptyMap() : contrastPropValue);
                    }
                }
            }
            propValuesNew = newResultMap;
        }

        if (MapUtils.isNotEmpty(propValuesNew)) {
            Map<Long, Map<Date, Map<Long, Object>>> resultMap = Maps.newHashMapWithExpectedSize(propValuesNew.size());
            for (Map.Entry<PersonQueryParam, Map<Long, Object>> queryParamMapEntry : propValuesNew.entrySet()) {
                PersonQueryParam queryParam = queryParamMapEntry.getKey();
                Map<Long, Object> propValuesTemp = queryParamMapEntry.getValue();
                Map<Date, Map<Long, Object>> dateValueMap = resultMap.computeIfAbsent(queryParam.getDepEmpId(),
                        val -> Maps.newHashMapWithExpectedSize(16));
                if (queryParam.getBsed() == null) {
                    throw new KDBizException("getContrastPropValueByDepEmpNew param 'bsed' is empty");
                }
                // As in the file variant, a null bsed throws and a repeated date keeps its first
                // value.
                dateValueMap.putIfAbsent(queryParam.getBsed(), propValuesTemp);
            }
            return resultMap;
        }
        return Collections.emptyMap();
    }

    public Map<Long, Map<Long, Object>> getContrastPropValueOfCandidate(List<ContrastPropConfigEntity> propCfg, Map<Long, DynamicObject> candidateToDysMap, boolean isVersion) {
        // The candidate variant uses its own event and extension point, and the result is read
        // back from the event after the plugins run.
        CandContrastPropLoadEvent candContrastPropLoadEvent = new CandContrastPropLoadEvent(this);
        candContrastPropLoadEvent.setPropCfg(propCfg);
        candContrastPropLoadEvent.setCandidateToDysMap(candidateToDysMap);
        candContrastPropLoadEvent.setVersion(isVersion);

        HRPluginProxy<IHcdmContrastPropForCandExtPlugin> pluginProxy = HRPlugInProxyFactory.create(new HcdmContrastPropPluginForCand(),
                IHcdmContrastPropForCandExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropForCandExtPlugin#loadContrastPropValueForCand",
                null);

        pluginProxy.callAfter(
                plugin -> {
                    plugin.loadContrastPropValueForCand(candContrastPropLoadEvent);
                    return null;
                }
        );

        return candContrastPropLoadEvent.getPropValues();
    }

    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTable(List<MatchStdTableWithAdjFileParam> paramList) {
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        // A new SalaryStdMatchManager is created on every call; the matching work is delegated to
        // it.
        return matchManager.batchMatchStdTableWithAdjFileNew(paramList);
    }

    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableForCandidate(List<MatchStdTableForCandidateParam> paramList) {
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        return matchManager.batchMatchStdTableForCandidate(paramList);
    }

    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        // SalaryStdApplicationService is obtained from DomainFactory on each call rather than
        // injected through a setter.
        SalaryStdApplicationService stdAppService = (SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class);
        return stdAppService.getContrastProp(stdTableIdList);
    }

    public Map<String,StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params){
        SalaryStdApplicationService stdAppService = (SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class);
        return stdAppService.matchTableRange(params);
    }

    /**
     * 更新调薪申请人员列表的调薪状态和数据同步状态
     *
     * @param confirmStatus       调薪状态
     * @param decAdjSynStatus     数据同步状态
     * @param adjApprBillIdList   筛选条件，调薪申请单id集合
     * @param adjConfirmPersonIds 筛选条件，需要更新的调薪人员
     * @return 调薪申请人员列表的标识
     */
    public List<Long> updateAdjApprPerStatus(ConfirmStatusEnum confirmStatus, DecAdjSynStatusEnum decAdjSynStatus,
            List<Long> adjApprBillIdList, List<Long> adjConfirmPersonIds) {
        // 根据调薪申请单id集合，获取调薪申请人员列表的数据
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        adjApprPerQueryParam.setAdjApprBillIds(adjApprBillIdList);
        // An empty or null person list means no person filter, so every adjustment-person row of
        // the given bills is updated.
        if (CollectionUtils.isNotEmpty(adjConfirmPersonIds)) {
            adjApprPerQueryParam.setPersonIds(new HashSet<>(adjConfirmPersonIds));
        }
        // Only row ids are queried; the status columns are then written directly with SQL.
        DynamicObject[] adjApprPersonArray = DecAdjApprGridHelper.getAdjApprPersonData("id", adjApprPerQueryParam);
        if (adjApprPersonArray == null || adjApprPersonArray.length == 0) {
            return new ArrayList<>(10);
        }
        // 更新调薪申请人员列表的数据
        final String updateSql = "update t_hcdm_adjapprper set fconfirmstatus= ? ,fsynstatus= ? where fid in %s";
        List<Long> adjApprPersonIds = Arrays.stream(adjApprPersonArray)
                .map(obj -> obj.getLong("id"))
                .collect(Collectors.toList());
        // 这里进行分块多次更新
        Lists.partition(adjApprPersonIds, 900).forEach(batchIds -> {
            // Statements run in batches of 900 ids, with placeholders from
            // HCDMDbHelper.getFidHolder sized to each batch. For example, 2,000 ids run three
            // statements of 900, 900 and 200 ids. Each statement's parameters are the two status
            // codes followed by the ids.
            String sqlStr = String.format(Locale.ROOT, updateSql, HCDMDbHelper.getFidHolder(batchIds.size()));
            ArrayList<Object> params = Lists.newArrayListWithExpectedSize(batchIds.size() + 2);
            params.add(confirmStatus.getCode()); // 调薪状态
            params.add(decAdjSynStatus.getCode());// 数据同步状态
            params.addAll(batchIds);
            // Direct SQL through DBRoute 'hcdm' does not pass through entity save operations.
            DB.execute(DBRoute.of("hcdm"), sqlStr, params.toArray());
        });

        // Returns all matched ids. The affected-row counts of the statements are not checked.
        return adjApprPersonIds;
    }

    /**
     * 按任职经历批量匹配薪酬标准表
     * @param params 入参
     * @return 匹配结果
     */
    public List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> params) {
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        return matchManager.batchMatchStdTableWithDepEmp(params);
    }


    /**
     * 根据标准表id匹配标准表范围
     * @param params 匹配参数
     * @return 匹配结果
     */
    public Map<String,SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params){
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        return matchManager.matchRangeWithStdTableId(params);
    }

    /**
     * 获取短信催办次数上限
     *
     * @return 短信催办次数上限
     */
    private int getSmsSendnumLimitExt() {
        // 初始化调薪确认短信发送次数事件事件对象
        OnGetAdjConfirmSmsSendNumEvent event = new OnGetAdjConfirmSmsSendNumEvent(this);
        // 默认10次
        event.setSmsSendNum(10);
        // The event starts at 10. An IDecAdjApprExtPlugin implementation can change the value, and
        // checkSmsNumLimit then caps it at SMS_SENDNUM_LIMIT.
        HRPluginProxy<IDecAdjApprExtPlugin> pluginProxy;
        pluginProxy = HRPlugInProxyFactory.create(new DefaultDecAdjApprSupportPlugin(),
                IDecAdjApprExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#onGetAdjConfirmSmsSendNum",
                null);
        pluginProxy.callReplaceIfPresent(
                plugin -> {
                    plugin.onGetAdjConfirmSmsSendNum(event);
                    return null;
                }
        );
        return event.getSmsSendNum();
    }

    /**
     * 提供多个档案在关联日期下的版本信息与匹配结果信息，并按需校验档案数据权限
     *
     * @param matchParams         personId 人员id; adjRelateDate-> 关联日期
     * @param matchStdScmVersion  是否匹配标准方案版本
     * @param skipCheckPermission 是否跳过权限校验
     * @return Map<String, AdjfileMatchResult> 档案匹配结果，map key为 personId + "-" + adjRelateDate.getTime()
     */
    public Map<String/*personId + "-" + adjRelateDate.getTime()*/,AdjfileMatchResult> matchAdjFileVersionWithBsedForBill(List<AdjFileMatchParam> matchParams, boolean matchStdScmVersion, boolean skipCheckPermission) {
        Map<String, AdjfileMatchResult> adjfileMatchResultMap;
        // Keys have the form personId-dateMillis, as documented above. Only results that found a
        // version contribute to the id set used for the permission check.
        adjfileMatchResultMap = adjFileApplicationService.batchMatchEffectiveAdjfileVersion(matchParams, null, matchStdScmVersion);
        Set<Long> fileVersionIds = adjfileMatchResultMap.values().stream()
                .filter(adjfileMatchResult -> adjfileMatchResult.getAdjfileVersion() != null)
                .map(adjfileMatchResult -> adjfileMatchResult.getAdjfileVersion().getLong("id"))
                .collect(Collectors.toSet());
        // 进行权限校验
        if (!skipCheckPermission && CollectionUtils.isNotEmpty(fileVersionIds)) {
            // When permission checking is on, the current user's data rule for the adjfilevent
            // property of hcdm_adjapprperson decides which matched versions are visible.
            QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                    "hcdm", "hcdm_adjapprperson", "adjfilevent",
                    "47150e89000000ac");
            // A null rule leaves every match untouched. Otherwise one query returns the permitted
            // version ids among those matched.
            if (dataRuleForBdProp != null) {
                DynamicObject[] arr = new SWCDataServiceHelper("hcdm_adjfileinfo")
                        .query("id", new QFilter[] { dataRuleForBdProp, new QFilter("id", "in", fileVersionIds) });
                Set<Long> permissionIdSet = Arrays.stream(arr).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
                for (Map.Entry<String, AdjfileMatchResult> entry : adjfileMatchResultMap.entrySet()) {
                    AdjfileMatchResult matchResult = entry.getValue();
                    // A version outside the permitted set gets FILE_NOT_PERMISSION and a message
                    // naming the person, employee number and administrative organisation. The name
                    // fields are read before the version is cleared.
                    if (matchResult.getAdjfileVersion() != null && !permissionIdSet.contains(matchResult.getAdjfileVersion().getLong("id"))) {
                        matchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.FILE_NOT_PERMISSION);
                        String name = matchResult.getAdjfileVersion().getString("person.name");
                        String number = matchResult.getAdjfileVersion().getString("employee.empnumber");
                        String adminOrgName = matchResult.getAdjfileVersion().getString("adminorg.name");
                        matchResult.setAdjFileNotFoundMsg(MessageFormat
                                .format(AdjfileNotFoundErrorEnum.FILE_NOT_PERMISSION.getLocaleName().loadKDString(),
                                        name, number, adminOrgName));
                        // 将无权限的档案版本置空
                        matchResult.setAdjfileVersion(null);
                        // The standard-scheme version is cleared together with the file version,
                        // so callers see neither for an unauthorised match.
                        matchResult.setStdScmVersion(null);
                    }
                }
            }
        }
        return adjfileMatchResultMap;
    }

    /**
     *
     * 返回关联日期上的版本，即定调薪界面新增调整人员时的版本获取逻辑
     *
     * @param matchParams personId 人员id; adjRelateDate-> 关联日期
     * @param matchStdScmVersion  是否匹配标准方案版本
     * @param skipCheckPermission 是否跳过权限校验
     * @return Map<String, AdjfileMatchResult> 档案匹配结果，map key为 personId + "-" + adjRelateDate.getTime()
     */
    public Map<String/*personId + "-" + adjRelateDate.getTime()*/,AdjfileMatchResult> matchAdjFileVersionWithBsedForRevision(List<AdjFileMatchParam> matchParams, boolean matchStdScmVersion, boolean skipCheckPermission) {
        // Same as the bill variant, except that the permission filter comes from
        // getAuthorizedDataRuleQFilter on hcdm_adjfileinfo and the message names the version's
        // bsed~bsled date range.
        Map<String,AdjfileMatchResult> adjfileMatchResultMap = adjFileApplicationService.batchMatchEffectiveAdjfileVersion(matchParams, null, matchStdScmVersion);

        Set<Long> fileVersionIds = adjfileMatchResultMap.values().stream()
                .filter(adjfileMatchResult -> adjfileMatchResult.getAdjfileVersion() != null)
                .map(adjfileMatchResult -> adjfileMatchResult.getAdjfileVersion().getLong("id"))
                .collect(Collectors.toSet());

        // 进行权限校验，若没权限需要将对应的版本置空，并记录无权限提示信息
        if (!skipCheckPermission && CollectionUtils.isNotEmpty(fileVersionIds)) {
            // The rule filters returned here are extended with the id filter below and then used
            // as the query's conditions.
            List<QFilter> dataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(
                    "0VO5EV13=I9W", "hcdm_adjfileinfo", "47150e89000000ac");
            String msgTpl = ResManager.loadKDString("无【{0}】【{1}】定调薪档案（{2}）的数据权限。",
                    "AdjApprovalApplicationService_17", "swc-hcdm-business");

            // An empty filter list leaves every match untouched. Otherwise the id filter is
            // appended to the returned list, so one query returns the permitted version ids.
            if(CollectionUtils.isNotEmpty(dataRuleQFilter)){
                dataRuleQFilter.add(new QFilter("id","in",fileVersionIds));
                DynamicObject[] arr = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id", dataRuleQFilter.toArray(new QFilter[0]));
                Set<Long> permissionIdSet = Arrays.stream(arr).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
                for (Map.Entry<String, AdjfileMatchResult> entry : adjfileMatchResultMap.entrySet()) {
                    AdjfileMatchResult matchResult = entry.getValue();
                    if(matchResult.getAdjfileVersion() != null && !permissionIdSet.contains(matchResult.getAdjfileVersion().getLong("id"))){
                        matchResult.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.FILE_NOT_PERMISSION);
                        String name = matchResult.getAdjfileVersion().getString("person.name");
                        String number = matchResult.getAdjfileVersion().getString("employee.empnumber");
                        String beginStr = SWCInteDateTimeUtil.formateDate(matchResult.getAdjfileVersion().getDate("bsed"));
                        String endStr = SWCInteDateTimeUtil.formateDate(matchResult.getAdjfileVersion().getDate("bsled"));
                        String dateRange = beginStr+"~"+endStr;
                        matchResult.setAdjFileNotFoundMsg(MessageFormat.format(msgTpl, name, number, dateRange));
                        // 将无权限的档案版本置空
                        matchResult.setAdjfileVersion(null);
                        matchResult.setStdScmVersion(null);
                    }
                }
            }
        }
        return adjfileMatchResultMap;
    }


    /**
     * 创建调薪单据的方法
     *
     * @param billEntityObj 调薪单据实体
     * @param detailRows    调薪单据的调薪明细
     * @param operate       操作
     * @return 操作结果
     */
    public OperationResult createAdjApprovalBill(DynamicObject billEntityObj, List<Map<String, Object>> detailRows,
            String operate) {
        // 初始化打散服务
        DetailFlatStructureService detailFlatStructureService = new DetailFlatStructureService();
        // 获取或设置调薪单据id
        long billId = getOrSetPkId(billEntityObj);
        // 给调薪单据设置系统字段
        setSysFieldValueOfBill(billEntityObj);

        // Detail maps become row objects tied to the bill id, which getOrSetPkId must assign
        // first, so a new bill already has its id here.
        List<DynamicObject> detailRowObjs = detailFlatStructureService.convertMapToDetailRow(detailRows, billId);
        completePersonInfo(detailRowObjs);

        // The flattened rows are regrouped into adjustment-person objects, which are saved before
        // the bill.
        DynamicObject[] adjPersonObjs = detailFlatStructureService.convertFlatStructureToPersonObj(detailRowObjs,
                new DynamicObject[0]);

        Arrays.stream(adjPersonObjs).forEach(this::setSysFieldValueOfPerson);

        // Persons are saved before the bill operation runs, and both happen inside one required
        // transaction. Any exception is logged, marks the transaction for rollback and returns
        // null instead of throwing, so callers must check for null. The finally block always
        // closes the handle.
        TXHandle required = TX.required();
        try {
            // step 先保存人员
            new SWCDataServiceHelper("hcdm_adjapprperson").save(adjPersonObjs);
            // step 再保存单据
            OperateOption option = OperateOption.create();
            //自定义参数 跳过单据权限验证的参数
            option.setVariableValue("ishasright", "true");
            option.setVariableValue("skipCheckDataPermission", "true");
            option.setVariableValue("skipCheckSpecialDataPermission", "true");
            // Only an exception marks rollback. A returned OperationResult is passed through
            // unchanged, whether or not it reports success.
            return OperationServiceHelper.executeOperate(operate, "hcdm_adjapprbill",
                    new DynamicObject[]{billEntityObj}, option);
        } catch (Exception ex) {
            logger.error("createAdjApprovalBill error", ex);
            required.markRollback();
            return null;
        } finally {
            required.close();
        }
    }

    private void completePersonInfo(List<DynamicObject> detailRowObjs) {
    }

    private void setSysFieldValueOfPerson(DynamicObject adjApprPersonObj) {
        // Both timestamps get the same server time.
        Date now = TimeServiceHelper.now();
        adjApprPersonObj.set("createtime", now);
        adjApprPersonObj.set("updatetime", now);
    }

    private long getOrSetPkId(DynamicObject billEntityObj) {
        // A zero id means a new bill. A fresh id from DB.genLongId for t_hcdm_adjapprbill is
        // assigned, so the detail rows can reference it before the bill is saved.
        long billId = billEntityObj.getLong("id");
        if (billId == 0L) {
            billId = DB.genLongId("t_hcdm_adjapprbill");
            billEntityObj.set("id", billId);
        }
        return billId;
    }

    private void setSysFieldValueOfBill(DynamicObject billEntityObj) {
        // The organisation defaults to the request's org only when it is unset. It must be set
        // before the bill number is generated, because the coding rule below uses org.id.
        if (billEntityObj.getLong("org.id") == 0L) {
            billEntityObj.set("org", RequestContext.get().getOrgId());
        }
        // Creator, modifier and both timestamps are always overwritten with the current user and
        // the server time, even for a bill that already has an id.
        billEntityObj.set("creator", RequestContext.get().getCurrUserId());
        billEntityObj.set("modifier", RequestContext.get().getCurrUserId());
        Date now = TimeServiceHelper.now();
        billEntityObj.set("createtime", now);
        billEntityObj.set("modifytime", now);

        // A bill number is generated from the hcdm_adjapprbill coding rule for the bill's
        // organisation only when none was supplied.
        if (StringUtils.isBlank(billEntityObj.getString("billno"))) {
            billEntityObj.set("billno", CodeRuleServiceHelper.getNumber("hcdm_adjapprbill", billEntityObj,
                    billEntityObj.getString("org.id")));
        }
    }
}
