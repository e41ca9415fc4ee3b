/*
 * The event under which salary adjustment records are saved into the adjustment files: the event
 * key from beginEvent, and whether the event's sync must be pushed again.
 */
package kd.swc.hcdm.common.entity.adjfile;

import java.io.Serializable;

/**
 * 定调薪事件
 */
public class DecAdjSalaryEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String event;

    private String needRepush;

    public DecAdjSalaryEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public String getNeedRepush() {
        return needRepush;
    }

    public void setNeedRepush(String needRepush) {
        this.needRepush = needRepush;
    }
}
