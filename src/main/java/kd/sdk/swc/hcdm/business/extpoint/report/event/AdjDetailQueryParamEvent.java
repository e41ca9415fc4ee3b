package kd.sdk.swc.hcdm.business.extpoint.report.event;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * The report query parameter and the filter list built from it; a plug-in adds conditions to the
 * list itself.
 */
public class AdjDetailQueryParamEvent {

    private final ReportQueryParam queryParam;

    private final List<QFilter> filters;

    public AdjDetailQueryParamEvent(ReportQueryParam queryParam, List<QFilter> filters) {
        this.queryParam = queryParam;
        this.filters = filters;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public List<QFilter> getFilters() {
        return filters;
    }
}
