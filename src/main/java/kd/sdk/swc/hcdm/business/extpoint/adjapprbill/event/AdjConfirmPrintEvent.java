/*
 * Event of the confirmation print extension point: the print parameters in, and out the download
 * file name and the final text per confirmation person that a plug-in sets.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.util.EventObject;
import java.util.Map;

/**
 * 调薪确认打印事件
 */
public class AdjConfirmPrintEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> parameterMap;

    private String fileName;

    /**
     * key：调薪确认人员ID，value：打印文本
     */
    private Map<Long, String> textContentMap;

    public AdjConfirmPrintEvent(Object source) {
        super(source);
    }

    public Map<String, Object> getParameterMap() {
        return parameterMap;
    }

    public void setParameterMap(Map<String, Object> parameterMap) {
        this.parameterMap = parameterMap;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Map<Long, String> getTextContentMap() {
        return textContentMap;
    }

    public void setTextContentMap(Map<Long, String> textContentMap) {
        this.textContentMap = textContentMap;
    }
}
