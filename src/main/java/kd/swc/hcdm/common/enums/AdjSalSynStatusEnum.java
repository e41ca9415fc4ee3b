/*
 * Error codes for syncing salary decisions and adjustments, each pairing a fixed code string with
 * a message. getName turns the message into display text through ResManager.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪同步错误码
 */
public enum AdjSalSynStatusEnum {
    /**
     * 下游返回的未定义错误，错误描述为返回内容
     */
    HSAS_FAIL_STATUS_0("hsas_fail_status_0", "下游系统返回错误。"),
    /**
     * 前序同步批次未处理完成，描述按人员自定义
     */
    HCDM_FAIL_STATUS_1002("hcdm_fail_status_1002", "存在未处理完成的前序同步批次。"),
    /**
     * 前序同步批次未处理完成，{0}为批次号
     */
    HCDM_FAIL_STATUS_1007("hcdm_fail_status_1007", "该人员存在未处理完成的前序同步批次：{0}，请先处理。"),
    /**
     * 编码规则未返回批次号
     */
    HCDM_FAIL_STATUS_4206("hcdm_fail_status_4206", "批次号生成失败：编码规则没有返回编号。"),
    /**
     * 编码规则服务异常
     */
    HCDM_FAIL_STATUS_4207("hcdm_fail_status_4207", "批次号生成失败：编码规则服务异常。"),
    /**
     * 定调薪记录没有企业人，不推送
     */
    HCDM_FAIL_STATUS_4208("hcdm_fail_status_4208", "定调薪档案没有企业人，不能同步。"),
    /**
     * 定调薪记录已不存在，不推送
     */
    HCDM_FAIL_STATUS_4209("hcdm_fail_status_4209", "定调薪记录已不存在，不能同步。");

    private final String code;
    private final String name;

    AdjSalSynStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The resource key is "AdjSalSynStatusEnum_" plus the ordinal, so HSAS_FAIL_STATUS_0 is looked
     * up as "AdjSalSynStatusEnum_0". Inserting or reordering constants therefore shifts the key of
     * every later constant, while getCode stays the same.
     */
    public String getName() {
        return ResManager.loadKDString(name, "AdjSalSynStatusEnum_" + ordinal(), "swc-hcdm-common");
    }
}
