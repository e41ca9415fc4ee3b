/*
 * Host stand-in: runs an entity operation. "save" stores the objects in the stand-in's store (the
 * entity's own operation plug-ins are not part of the stand-in); the last option handed in is kept
 * for a run to read. Other operations fail. Under an eventId option, saved time-versioned business
 * objects get their first version recorded under the event, as the host's history save does.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Store;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

public class OperationServiceHelper {
    private static OperateOption lastOption;

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
        if (!"save".equals(operation)) {
            throw new IllegalArgumentException("the stand-in runs no operation " + operation + " of " + entity);
        }
        lastOption = option;
        Store.save(objects);
        String eventId = option == null ? null : option.getVariableValue("eventId");
        if (eventId != null && eventId.matches("\\d+")) {
            BaseDataHisHelper.saveFirstVersions(objects, Long.valueOf(eventId));
        }
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objects) {
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }

    /** Stand-in: the option of the last operation run. */
    public static OperateOption lastOption() {
        return lastOption;
    }
}
