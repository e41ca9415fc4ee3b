/* Stand-in for the payroll base's batched query service: the same query, done in one pass on the stand-in's store. */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class SWCMultithreadedQueryService {
    private static final SWCMultithreadedQueryService INSTANCE = new SWCMultithreadedQueryService();

    public static SWCMultithreadedQueryService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getData(String entity, String selectFields, QFilter[] filters, String orderBy, int batchSize)
            throws InterruptedException {
        return Store.query(entity, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }
}
