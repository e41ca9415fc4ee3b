/*
 * Event of the SMS reminder limit: starts with the default limit, a plug-in may set another.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.util.EventObject;

/**
 * 调薪确认短信催办次数事件
 */
public class OnGetAdjConfirmSmsSendNumEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private int smsSendNum;

    public OnGetAdjConfirmSmsSendNumEvent(Object source) {
        super(source);
    }

    public int getSmsSendNum() {
        return smsSendNum;
    }

    public void setSmsSendNum(int smsSendNum) {
        this.smsSendNum = smsSendNum;
    }
}
