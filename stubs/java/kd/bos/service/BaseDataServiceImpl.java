/*
 * Host stand-in: the base data service. Base data here is used by the organisation that created
 * it (its createorg field); the stand-in has no organisation tree and no assignment of base data.
 */
package kd.bos.service;

import java.util.Collections;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceImpl implements IBaseDataService {

    @Override
    public QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSelf) {
        return new QFilter("createorg", "in", orgIds);
    }

    @Override
    public QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return getBaseDataFilter(entityNumber, Collections.singletonList(orgId), true);
    }
}
