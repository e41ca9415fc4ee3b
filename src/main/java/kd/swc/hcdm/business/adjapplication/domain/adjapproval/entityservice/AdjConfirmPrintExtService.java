/*
 * The application's own implementation of the confirmation print extension point: it keeps the
 * default download file name and the generated letter texts.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.entityservice;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IAdjConfirmPrintExtService;

/**
 * 调薪确认打印默认扩展
 */
public class AdjConfirmPrintExtService implements IAdjConfirmPrintExtService {
}
