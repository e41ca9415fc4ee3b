package kd.swc.hcdm.business.salaryadjsync;

import java.util.List;

import kd.swc.hsbp.common.model.BaseResult;

/**
 * 定调薪同步推送服务
 */
public interface SalaryAdjSyncPushService {

    /**
     * 推送同步数据
     *
     * @return 推送结果
     */
    SalaryAdjSyncPushResult pushSyncData();

    /**
     * 推送前校验，返回要推送的同步批号
     *
     * @return 同步批号及提示
     */
    BaseResult<List<String>> validateBefore();
}
