/*
 * Wraps one salary adjustment event that starts from only an id or a key and gets its full data
 * through init; until then getLong gives 0 and getString gives null.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪事件：按事件Id或事件标识构造，加载后持有事件数据
 */
public class SalaryAdjEvent {

    private long eventId;

    private String eventKey;

    private DynamicObject eventEntity;

    public SalaryAdjEvent(Long eventId) {
        // A null id is stored as 0, the same value an unloaded event reports through getLong.
        this.eventId = eventId == null ? 0L : eventId;
    }

    public SalaryAdjEvent(String eventKey) {
        this.eventKey = eventKey;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventKey() {
        return eventKey;
    }

    /**
     * 用加载的事件数据初始化
     *
     * @param eventEntity 事件数据
     */
    public void init(DynamicObject eventEntity) {
        this.eventEntity = eventEntity;
        // init overwrites both id and key from the loaded data, so the entity's values win
        // whichever constructor was used.
        this.eventId = eventEntity.getLong("id");
        this.eventKey = eventEntity.getString("event");
    }

    /**
     * 事件字段值，未初始化时为0
     */
    public long getLong(String prop) {
        return eventEntity == null ? 0L : eventEntity.getLong(prop);
    }

    /**
     * 事件字段值，未初始化时为null
     */
    public String getString(String prop) {
        return eventEntity == null ? null : eventEntity.getString(prop);
    }
}
