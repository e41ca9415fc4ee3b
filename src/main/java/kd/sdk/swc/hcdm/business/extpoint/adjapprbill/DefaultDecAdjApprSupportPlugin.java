/*
 * The application's own plug-in of IDecAdjApprExtPlugin: it keeps the grid's hidden flags and the
 * default SMS reminder limit the event starts with.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

/**
 * 定调薪审批单默认扩展
 */
public class DefaultDecAdjApprSupportPlugin implements IDecAdjApprExtPlugin {
}
