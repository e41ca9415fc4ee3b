/*
 * Host stand-in: the message center. A batch is sent when every message has a receiver: user ids,
 * or phone numbers or email addresses in its parameters ("phone", "email"). Otherwise nothing of
 * the batch is sent and the answer says which data has none. What was sent is kept in sent().
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageCenterServiceHelper {
    private static final List<MessageInfo> SENT = Collections.synchronizedList(new ArrayList<>());

    private MessageCenterServiceHelper() {
    }

    public static Map<String, Object> batchSendMessages(List<MessageInfo> messageInfos) {
        Map<String, Object> result = new HashMap<>(4);
        for (MessageInfo info : messageInfos) {
            if (!hasReceiver(info)) {
                result.put("success", Boolean.FALSE);
                result.put("description", "message without receiver: " + info.getEntityNumber() + " " + info.getBizDataId());
                return result;
            }
        }
        SENT.addAll(messageInfos);
        result.put("success", Boolean.TRUE);
        return result;
    }

    private static boolean hasReceiver(MessageInfo info) {
        if (info.getUserIds() != null && info.getUserIds().stream().anyMatch(id -> id != null && id != 0L)) {
            return true;
        }
        Map<String, Object> params = info.getParams() == null ? Collections.emptyMap() : info.getParams();
        for (String key : new String[]{"phone", "email"}) {
            Object to = params.get(key);
            if (to instanceof Collection && ((Collection<?>) to).stream().anyMatch(v -> v != null && !v.toString().trim().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /** Stand-in: every message sent, in order. */
    public static List<MessageInfo> sent() {
        return SENT;
    }
}
