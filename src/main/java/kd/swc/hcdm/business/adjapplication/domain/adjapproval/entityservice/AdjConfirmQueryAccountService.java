/*
 * The confirmers' self-service accounts (hcdm_adjconfirmaccount): one account per HR person, keyed
 * by personid, holding the salted password hash and the time of its last change. Each successful
 * sign-in adds a login record (hcdm_adjconfirmloginrec).
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 员工自助查询账号服务类
 */
@HrDomainEntity
public class AdjConfirmQueryAccountService {

    /**
     * Entity of the account rows. The shared helper below is bound to it, so every read and save
     * here targets it except the login record, which uses its own helper.
     */
    public static final String ENTITY_NUMBER = "hcdm_adjconfirmaccount";

    private static final String LOGIN_RECORD_ENTITY = "hcdm_adjconfirmloginrec";

    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * Hands out the same helper instance this service uses, so callers work on the same entity.
     */
    public SWCDataServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    /**
     * 查询员工账号的已加密密码，无账号时为 null
     */
    public String queryAccountPassword(long hrPersonId) {
        // Filters on personid only and reads id and password. No row gives null, and the stored
        // value is returned unchanged.
        DynamicObject account = serviceHelper.queryOne("id,password", new QFilter[]{new QFilter("personid", QCP.equals, hrPersonId)});
        return account == null ? null : account.getString("password");
    }

    /**
     * key：员工ID，value：账号
     */
    public Map<Long, DynamicObject> queryAdjConfirmAccount(List<Long> hrPersonIds) {
        // Persons with no account are absent from the map. If two rows share a personid, the one
        // that comes later in query order wins through put.
        Map<Long, DynamicObject> result = new HashMap<>(16);
        for (DynamicObject account : serviceHelper.query("id,personid,password,lastupdatetime",
                new QFilter[]{new QFilter("personid", QCP.in, hrPersonIds)})) {
            result.put(account.getLong("personid"), account);
        }
        return result;
    }

    /**
     * 保存新账号：员工已有账号时不保存并返回提示，保存成功返回空串
     */
    public String saveAdjConfirmAccount(DynamicObject adjConfirmAccount) {
        // The existence check runs before saving, so a person who already has an account is
        // refused. The refusal comes back as the localized message rather than as an exception.
        if (serviceHelper.isExists(new QFilter("personid", QCP.equals, adjConfirmAccount.getLong("personid")))) {
            return ResManager.loadKDString("该员工已存在调薪确认账号。", "AdjConfirmQueryAccountService_0", "swc-hcdm-business");
        }
        serviceHelper.saveOne(adjConfirmAccount);
        return "";
    }

    /**
     * 记录员工登录
     */
    public void insertLoginRecord(long hrPersonId) {
        SWCDataServiceHelper loginRecordHelper = new SWCDataServiceHelper(LOGIN_RECORD_ENTITY);
        // Each call creates a fresh row with only personid and the current server time set, so
        // repeated sign-ins add one row each.
        DynamicObject loginRecord = loginRecordHelper.generateEmptyDynamicObject();
        loginRecord.set("personid", hrPersonId);
        loginRecord.set("logintime", new Date());
        loginRecordHelper.saveOne(loginRecord);
    }
}
