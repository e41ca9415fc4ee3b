/* Host stand-in: the rows of an entry or a query result; rows added here get this collection's parent. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private transient DynamicObjectType type;
    private transient Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent, List<DynamicObject> rows) {
        this(type, parent);
        addAll(rows);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (parent != null && row != null) {
            row.setParent(parent);
        }
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        if (parent != null && row != null) {
            row.setParent(parent);
        }
        super.add(index, row);
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> rows) {
        for (DynamicObject row : rows) {
            add(row);
        }
        return !rows.isEmpty();
    }
}
