/*
 * Reads and writes the confirmation persons (hcdm_adjconfirmperson): one row per adjustment file of
 * an approval bill, with its HR person and employee, its send status (issend, sendtime, expirydate,
 * sendnum), its feedback status and confirm type (confirmstatus, confirmtype, confirmtime) and the
 * attachments uploaded for an offline confirmation (attachmententry). The tab lists of a bill (all,
 * not sent, sent, offline confirmed) and their counts use the same filters, narrowed by an optional
 * keyword on the person's name or employee number. Id maps leave out persons whose referenced bill,
 * file or HR person is empty.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmConfirmType;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmFeedbackStatus;
import kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums.AdjConfirmSendStatus;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 调薪确认人员服务类
 */
@HrDomainEntity
public class AdjConfirmPersonService {

    /**
     * The entity the helper below is bound to. Every query and save in this class goes through
     * that entity.
     */
    public static final String ENTITY_NUMBER = "hcdm_adjconfirmperson";

    /**
     * 统计项：全部、未发送、已发送、已线下确认
     */
    public static final String COUNT_TOTAL = "total";

    public static final String COUNT_NOT_SENT = "notsent";

    public static final String COUNT_HAS_SENT = "hassent";

    public static final String COUNT_OFFLINE_CONFIRMED = "offlineconfirmed";

    private static final String ATTACHMENT_ENTRY = "attachmententry";

    /**
     * Used both when reading and when writing attachment rows. Adding a key here changes both
     * directions.
     */
    private static final String[] ATTACHMENT_KEYS = {"name", "url", "type", "uid"};

    /**
     * One helper per service instance, bound to hcdm_adjconfirmperson.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * 按审批单统计调薪确认人员：全部、未发送、已发送、已线下确认的数量；没有确认人员的审批单不在结果中
     */
    public Map<Long, Map<String, Integer>> countPersonWithAllStatus(List<Long> adjApprovalBillIds, String keyword) {
        Map<Long, Map<String, Integer>> result = new HashMap<>(16);
        // A null or empty id list returns an empty map without querying. This also avoids running
        // an IN filter with no values.
        if (adjApprovalBillIds == null || adjApprovalBillIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("adjapprovalbill", QCP.in, adjApprovalBillIds);
        for (DynamicObject person : queryPerson(filter, keyword)) {
            // Each bill that has at least one person gets all four keys, zero-filled, in the fixed
            // order total, notsent, hassent, offlineconfirmed. A LinkedHashMap keeps that order.
            Map<String, Integer> counts = result.computeIfAbsent(person.getLong("adjapprovalbill.id"), key -> {
                Map<String, Integer> map = new LinkedHashMap<>(4);
                map.put(COUNT_TOTAL, 0);
                map.put(COUNT_NOT_SENT, 0);
                map.put(COUNT_HAS_SENT, 0);
                map.put(COUNT_OFFLINE_CONFIRMED, 0);
                return map;
            });
            // Example: a bill with three persons, two not sent and one sent and confirmed offline,
            // gives total 3, notsent 2, hassent 1, offlineconfirmed 1. A person whose issend
            // matches neither code counts only in total.
            counts.merge(COUNT_TOTAL, 1, Integer::sum);
            String sendStatus = person.getString("issend");
            if (AdjConfirmSendStatus.NOT_SENT.getCode().equals(sendStatus)) {
                counts.merge(COUNT_NOT_SENT, 1, Integer::sum);
            } else if (AdjConfirmSendStatus.HAS_SENT.getCode().equals(sendStatus)) {
                counts.merge(COUNT_HAS_SENT, 1, Integer::sum);
            }
            // Counted apart from send status, so offlineconfirmed overlaps the sent counts. The
            // test matches the filter of queryPersonOfOffLineConfirmed, keeping the tab count and
            // the tab list in step.
            if (isOffLineConfirmed(person)) {
                counts.merge(COUNT_OFFLINE_CONFIRMED, 1, Integer::sum);
            }
        }
        return result;
    }

    /**
     * Both conditions must hold. An online confirmation or an offline refusal does not count.
     */
    private static boolean isOffLineConfirmed(DynamicObject person) {
        return AdjConfirmFeedbackStatus.CONFIRMED.getCode().equals(person.getString("confirmstatus"))
                && AdjConfirmConfirmType.OFF_LINE.getCode().equals(person.getString("confirmtype"));
    }

    public DynamicObject[] queryAllPerson(long adjApprovalBillId, String keyword) {
        return queryPerson(new QFilter("adjapprovalbill", QCP.equals, adjApprovalBillId), keyword);
    }

    public DynamicObject[] queryPersonOfNotSent(long adjApprovalBillId, String keyword) {
        QFilter filter = new QFilter("adjapprovalbill", QCP.equals, adjApprovalBillId);
        // Each public query builds a fresh filter, because queryPerson adds the keyword condition
        // to the filter it is given.
        filter.and("issend", QCP.equals, AdjConfirmSendStatus.NOT_SENT.getCode());
        return queryPerson(filter, keyword);
    }

    public DynamicObject[] queryPersonOfHasSent(long adjApprovalBillId, String keyword) {
        QFilter filter = new QFilter("adjapprovalbill", QCP.equals, adjApprovalBillId);
        filter.and("issend", QCP.equals, AdjConfirmSendStatus.HAS_SENT.getCode());
        return queryPerson(filter, keyword);
    }

    public DynamicObject[] queryPersonOfOffLineConfirmed(long adjApprovalBillId, String keyword) {
        QFilter filter = new QFilter("adjapprovalbill", QCP.equals, adjApprovalBillId);
        filter.and("confirmstatus", QCP.equals, AdjConfirmFeedbackStatus.CONFIRMED.getCode());
        filter.and("confirmtype", QCP.equals, AdjConfirmConfirmType.OFF_LINE.getCode());
        return queryPerson(filter, keyword);
    }

    /**
     * 关键字匹配人员姓名或工号
     */
    private DynamicObject[] queryPerson(QFilter filter, String keyword) {
        // The keyword is trimmed and wrapped: " ab " becomes "%ab%", which matches names or
        // employee numbers containing "ab". The condition is ANDed onto the caller's filter.
        if (SWCStringUtils.isNotEmpty(keyword)) {
            String like = "%" + keyword.trim() + "%";
            filter.and(new QFilter("person.name", QCP.like, like).or(new QFilter("employee.empnumber", QCP.like, like)));
        }
        // The count method reads adjapprovalbill.id, issend, confirmstatus and confirmtype from
        // these rows, so those fields must stay selected. Rows come back ordered by id.
        return serviceHelper.query("id,adjapprovalbill,adjfile,person,employee,confirmstatus,confirmtype,issend",
                new QFilter[]{filter}, "id");
    }

    /**
     * With no field list, whole objects are loaded, including the attachment entry. The update and
     * attachment methods need this, so they pass null. With a list, only those fields are read.
     */
    public DynamicObject[] queryPersonById(String selectProperties, List<Long> adjConfirmPersonIds) {
        QFilter[] filters = new QFilter[]{new QFilter("id", QCP.in, adjConfirmPersonIds)};
        if (SWCStringUtils.isEmpty(selectProperties)) {
            return serviceHelper.loadDynamicObjectArray(filters);
        }
        return serviceHelper.query(selectProperties, filters);
    }

    public DynamicObject queryAdjConfirmPersonById(long adjConfirmPersonId) {
        return serviceHelper.loadSingle(adjConfirmPersonId);
    }

    public void insertAdjConfirmPerson(DynamicObject[] adjConfirmPersonObjs) {
        // Expects new objects built for this entity. The update methods below use update instead.
        serviceHelper.save(adjConfirmPersonObjs);
    }

    /**
     * key：调薪确认人员ID，value：定调薪档案ID
     */
    public Map<Long, Long> queryAdjFileId(List<Long> adjConfirmPersonIds) {
        return queryRefId(adjConfirmPersonIds, "adjfile");
    }

    /**
     * key：调薪确认人员ID，value：调薪审批单ID
     */
    public Map<Long, Long> queryAdjApprovalBillIds(List<Long> adjConfirmPersonIds) {
        return queryRefId(adjConfirmPersonIds, "adjapprovalbill");
    }

    /**
     * key：调薪确认人员ID，value：员工ID
     */
    public Map<Long, Long> queryHrPersonId(List<Long> adjConfirmPersonIds) {
        return queryRefId(adjConfirmPersonIds, "person");
    }

    /**
     * Example: person 11 with adjfile 500 gives {11=500}. Person 12 with an empty adjfile reads 0
     * and is left out, as are ids that match no person.
     */
    private Map<Long, Long> queryRefId(List<Long> adjConfirmPersonIds, String refKey) {
        Map<Long, Long> result = new HashMap<>(16);
        for (DynamicObject person : queryPersonById("id," + refKey, adjConfirmPersonIds)) {
            long refId = person.getLong(refKey + ".id");
            if (refId != 0L) {
                result.put(person.getLong("id"), refId);
            }
        }
        return result;
    }

    public Map<Long, AdjConfirmFeedbackStatus> queryFeedbackStatus(List<Long> adjConfirmPersonIds) {
        return queryStatus(adjConfirmPersonIds, "confirmstatus", AdjConfirmFeedbackStatus.values(), AdjConfirmFeedbackStatus::getCode);
    }

    public Map<Long, AdjConfirmSendStatus> querySendStatus(List<Long> adjConfirmPersonIds) {
        return queryStatus(adjConfirmPersonIds, "issend", AdjConfirmSendStatus.values(), AdjConfirmSendStatus::getCode);
    }

    /**
     * key：调薪确认人员ID，value：状态字段存储的编码对应的枚举；编码不认识的人员不在结果中
     */
    private <E> Map<Long, E> queryStatus(List<Long> adjConfirmPersonIds, String statusKey, E[] statuses, Function<E, String> codeOf) {
        // Compares the stored code with each constant's code and keeps the first match. A person
        // whose code is null or unknown gets no entry.
        Map<Long, E> result = new HashMap<>(16);
        for (DynamicObject person : queryPersonById("id," + statusKey, adjConfirmPersonIds)) {
            String code = person.getString(statusKey);
            Arrays.stream(statuses).filter(status -> codeOf.apply(status).equals(code))
                    .findFirst().ifPresent(status -> result.put(person.getLong("id"), status));
        }
        return result;
    }

    /**
     * 过滤出未发送的调薪确认人员
     */
    public List<Long> queryNeedSendConfirmPerson(List<Long> adjConfirmPersonIds) {
        // Only ids still marked not sent survive. The result is ordered by id, not by input order,
        // and ids matching no person drop out.
        QFilter filter = new QFilter("id", QCP.in, adjConfirmPersonIds);
        filter.and("issend", QCP.equals, AdjConfirmSendStatus.NOT_SENT.getCode());
        return Arrays.stream(serviceHelper.query("id", new QFilter[]{filter}, "id"))
                .map(person -> person.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 更新发送状态：记录发送时间和链接到期时间，重复发送（催办）时发送次数加一
     */
    public void updateSendStatus(List<Long> adjConfirmPersonIds, AdjConfirmSendStatus sendStatus,
                                 Map<Long, Date> personExpiryDateMap, boolean isFromRepeatSend) {
        // Loads whole objects because update writes them back in full.
        DynamicObject[] persons = queryPersonById(null, adjConfirmPersonIds);
        // One timestamp for the whole call, so every person sent together shares the same
        // sendtime.
        Date now = new Date();
        for (DynamicObject person : persons) {
            person.set("issend", sendStatus.getCode());
            person.set("sendtime", now);
            // Only persons present in the map get a new expirydate. The others keep the value they
            // had.
            if (personExpiryDateMap != null && personExpiryDateMap.containsKey(person.getLong("id"))) {
                person.set("expirydate", personExpiryDateMap.get(person.getLong("id")));
            }
            // A first send leaves sendnum as it is. Each repeat send adds one, so three reminders
            // after the first send raise it by three.
            if (isFromRepeatSend) {
                person.set("sendnum", person.getInt("sendnum") + 1);
            }
        }
        serviceHelper.update(persons);
    }

    public void updateFeedbackStatus(List<Long> adjConfirmPersonIds, AdjConfirmFeedbackStatus feedbackStatus,
                                     AdjConfirmConfirmType confirmType) {
        // Status, type and time are overwritten together, so a later call replaces an earlier
        // confirmation or refusal.
        DynamicObject[] persons = queryPersonById(null, adjConfirmPersonIds);
        Date now = new Date();
        for (DynamicObject person : persons) {
            person.set("confirmstatus", feedbackStatus.getCode());
            person.set("confirmtype", confirmType.getCode());
            person.set("confirmtime", now);
        }
        serviceHelper.update(persons);
    }

    /**
     * 员工在线同意
     */
    public void userConfirm(long adjConfirmPersonId) {
        // Goes through the same path as a batch update, with a one-element list.
        updateFeedbackStatus(Arrays.asList(adjConfirmPersonId), AdjConfirmFeedbackStatus.CONFIRMED, AdjConfirmConfirmType.ON_LINE);
    }

    /**
     * 员工在线拒绝
     */
    public void userConfirmRefuse(long adjConfirmPersonId) {
        updateFeedbackStatus(Arrays.asList(adjConfirmPersonId), AdjConfirmFeedbackStatus.REFUSED, AdjConfirmConfirmType.ON_LINE);
    }

    /**
     * 查询附件：每个存在的调薪确认人员都有一个列表（可能为空），附件为 name、url、type、uid
     */
    public Map<Long, List<Map<String, Object>>> queryAttachmentFile(List<Long> adjConfirmPersonIds) {
        // Every person found gets a list, which is empty when the person has no attachment rows.
        // Ids matching no person are absent, and each value is read as text.
        Map<Long, List<Map<String, Object>>> result = new HashMap<>(16);
        for (DynamicObject person : queryPersonById(null, adjConfirmPersonIds)) {
            List<Map<String, Object>> files = person.getDynamicObjectCollection(ATTACHMENT_ENTRY).stream().map(row -> {
                Map<String, Object> file = new HashMap<>(4);
                for (String key : ATTACHMENT_KEYS) {
                    file.put(key, row.getString(key));
                }
                return file;
            }).collect(Collectors.toList());
            result.put(person.getLong("id"), files);
        }
        return result;
    }

    /**
     * 以给定的附件列表替换调薪确认人员的附件
     */
    public void updateAdjConfirmAttachment(Map<Long, List<Map<String, Object>>> personAttachments) {
        // Only persons that exist are loaded, so keys matching no person are skipped. Each key
        // must map to a list; an empty list clears that person's attachments.
        DynamicObject[] persons = queryPersonById(null, new ArrayList<>(personAttachments.keySet()));
        for (DynamicObject person : persons) {
            DynamicObjectCollection rows = person.getDynamicObjectCollection(ATTACHMENT_ENTRY);
            // Clearing first makes the given list replace the old rows instead of being appended
            // to them.
            rows.clear();
            for (Map<String, Object> file : personAttachments.get(person.getLong("id"))) {
                DynamicObject row = rows.addNew();
                for (String key : ATTACHMENT_KEYS) {
                    Object value = file.get(key);
                    // Values are turned into text with String.valueOf, while a missing value stays
                    // null rather than becoming the text "null".
                    row.set(key, value == null ? null : String.valueOf(value));
                }
            }
        }
        serviceHelper.update(persons);
    }
}
