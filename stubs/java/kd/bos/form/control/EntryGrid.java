/* Host stand-in: the grid control of an entry: the rows of that entry in the view's model. */
package kd.bos.form.control;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class EntryGrid {
    private final String key;
    private final IDataModel model;

    public EntryGrid(String key, IDataModel model) {
        this.key = key;
        this.model = model;
    }

    public String getKey() {
        return key;
    }

    public int getRowCount() {
        return model.getEntryEntity(key).size();
    }

    /** The rows from start on, at most count of them. */
    public DynamicObject[] getEntryDataDbEntities(int start, int count) {
        List<DynamicObject> rows = model.getEntryEntity(key);
        int end = Math.min(rows.size(), start + count);
        return rows.subList(Math.min(start, end), end).toArray(new DynamicObject[0]);
    }
}
