/*
 * The application's own plug-in of IDecAdjApprSyncAdjFileExtPlugin: it saves the records as they
 * were built.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

/**
 * 定调薪审批单同步定调薪档案默认扩展
 */
public class DefaultDecAdjApprSyncAdjFilePlugin implements IDecAdjApprSyncAdjFileExtPlugin {
}
