/* Host stand-in: the base data service; BaseDataServiceImpl answers from the stand-in's data. */
package kd.bos.service;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface IBaseDataService {
    /** The base data of the entity that these organisations may use. */
    QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean includeSelf);

    /** The base data of the entity that this organisation may use. */
    QFilter getBaseDataFilter(String entityNumber, Long orgId);
}
