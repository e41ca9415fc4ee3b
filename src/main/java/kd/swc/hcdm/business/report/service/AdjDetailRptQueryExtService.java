package kd.swc.hcdm.business.report.service;

import kd.sdk.swc.hcdm.business.extpoint.report.IAdjDetailRptExtService;

/**
 * The standard plug-in of the adjustment-detail report extension point: the standard conditions
 * are all built before it is called, so it adds none of its own.
 */
public class AdjDetailRptQueryExtService implements IAdjDetailRptExtService {
}
