/*
 * Host stand-in: fills a message from its template. The template is the msg_template row whose
 * number is the message's template number; each {field} of its content takes the value of the
 * variables given, else of that field (a dotted path) of the business data (the object given, or
 * the stored row of the message's entity and data id). An unknown field stays as written. A
 * message whose template is not found, or has no content, is left as it is.
 */
package kd.bos.workflow.engine.msg;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public final class MessageTemplateCalculate {
    private static final Pattern FIELD = Pattern.compile("\\{([\\w.]+)\\}");

    private MessageTemplateCalculate() {
    }

    public static void updateToDoMsgContent(DynamicObject dataEntity, MessageInfo messageInfo, Map<String, Object> variables) {
        List<DynamicObject> templates = Store.query("msg_template",
                new QFilter[]{new QFilter("number", "=", messageInfo.getTemplateNumber())}, null, 1);
        String content = templates.isEmpty() ? null : templates.get(0).getString("content");
        if (content == null) {
            return;
        }
        DynamicObject data = dataEntity;
        if (data == null && messageInfo.getEntityNumber() != null && messageInfo.getBizDataId() != null) {
            List<DynamicObject> rows = Store.load(messageInfo.getEntityNumber(), Collections.singletonList(messageInfo.getBizDataId()));
            data = rows.isEmpty() ? null : rows.get(0);
        }
        StringBuffer text = new StringBuffer();
        Matcher m = FIELD.matcher(content);
        while (m.find()) {
            m.appendReplacement(text, Matcher.quoteReplacement(valueOf(m.group(1), data, variables, m.group())));
        }
        m.appendTail(text);
        messageInfo.setMessageContent(new LocaleString(text.toString()));
    }

    private static String valueOf(String field, DynamicObject data, Map<String, Object> variables, String written) {
        if (variables != null && variables.containsKey(field)) {
            return String.valueOf(variables.get(field));
        }
        if (data == null) {
            return written;
        }
        try {
            Object value = data.get(field);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).containsProperty("name") ? ((DynamicObject) value).get("name") : ((DynamicObject) value).getPkValue();
            }
            return value == null ? "" : String.valueOf(value);
        } catch (IllegalArgumentException unknownField) {
            return written;
        }
    }
}
