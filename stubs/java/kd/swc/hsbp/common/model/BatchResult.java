/*
 * Stand-in for the payroll base's batch result: the batch's data ids, one message for the batch
 * and a message per business id (null meaning no problem). merge adds another result's data and
 * per-id messages and keeps the batch message of the higher status.
 */
package kd.swc.hsbp.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchResult<T> extends BaseResult<List<T>> {
    private final Map<Object, Message> bizMsgs = new HashMap<>();

    public BatchResult(List<T> data, Message message) {
        super(data == null ? new ArrayList<>() : data, message);
    }

    public synchronized Message bizMsg(Object bizId) {
        return bizMsgs.get(bizId);
    }

    public synchronized void bizMsg(Object bizId, Message message) {
        bizMsgs.put(bizId, message);
    }

    public synchronized void merge(BatchResult<T> result) {
        if (result == null) {
            return;
        }
        getData().addAll(result.getData());
        synchronized (result) {
            bizMsgs.putAll(result.bizMsgs);
        }
        Message other = result.getMessage();
        if (other != null && (getMessage() == null || other.getStatus() > getMessage().getStatus())) {
            super.setMessage(other);
        }
    }
}
