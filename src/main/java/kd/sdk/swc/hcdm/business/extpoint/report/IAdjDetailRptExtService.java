package kd.sdk.swc.hcdm.business.extpoint.report;

import kd.sdk.swc.hcdm.business.extpoint.report.event.AdjDetailQueryParamEvent;

/**
 * Extension point of the adjustment-detail report query: a plug-in adds its own conditions to the
 * event's filter list, which already holds the standard ones.
 */
public interface IAdjDetailRptExtService {

    default void addExtFilter(AdjDetailQueryParamEvent event) {
    }
}
