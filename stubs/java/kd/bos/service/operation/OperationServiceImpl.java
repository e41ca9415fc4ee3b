/*
 * Host stand-in: the operation service. It runs an operation on the stand-in's data object by
 * object and reports each object's outcome: "save" checks the required fields of the entity's
 * metadata ("mustinput") and stores the object; "saveafteraudit" does the same and stores the
 * object audited (status C). An object that fails keeps its error message; the others are done.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey) && !"saveafteraudit".equals(operationKey)) {
            result.setSuccess(false);
            result.setMessage("Operation \"" + operationKey + "\" is not defined.");
            return result;
        }
        for (DynamicObject obj : dataEntities) {
            String entity = obj.getDataEntityType().getName();
            String missing = null;
            for (String field : Meta.mustInput(entity)) {
                if (isEmpty(obj.get(field))) {
                    missing = ((DynamicProperty) obj.getDataEntityType().getProperty(field)).getDisplayName();
                    break;
                }
            }
            if (missing != null) {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(obj.getPkValue(), "Field \"" + missing + "\" is required."));
                continue;
            }
            if ("saveafteraudit".equals(operationKey)) {
                obj.set("status", "C");
            }
            try {
                Store.save(obj);
                result.getSuccessPkIds().add(obj.getPkValue());
            } catch (RuntimeException e) {
                result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(obj.getPkValue(), e.getMessage()));
            }
        }
        List<?> errors = result.getAllErrorOrValidateInfo();
        result.setSuccess(errors.isEmpty());
        if (!errors.isEmpty()) {
            result.setMessage(errors.size() + " of " + dataEntities.length + " objects failed.");
        }
        return result;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty()
                || value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).isEmpty();
    }
}
