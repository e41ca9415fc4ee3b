/*
 * Stand-in for the HR base's data service helper of one entity: loads, queries, saves and deletes
 * that entity's objects on the host stand-in's store. query gives whole objects; the "original"
 * queries give flat rows of the selected fields.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;

public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys) {
        return query(selectProperties, filters, orderBys, -1);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBys, int top) {
        // selectProperties is ignored in this stub, so every query overload that passes a field
        // list through here gets whole stored objects back, where the platform's helper loads only
        // the selected fields.
        return Store.query(entityName, filters, orderBys, top).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters);
    }

    /** The whole stored objects of these ids, in the order of the ids. */
    public DynamicObject[] query(Object[] pks) {
        return loadDynamicObjectArray(pks);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] result = query(selectProperties, filters, null, 1);
        return result.length == 0 ? null : result[0];
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(selectProperties, new QFilter("id", "=", pk));
    }

    public DynamicObject queryOne(Object pk) {
        return loadDynamicObject(pk);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBys) {
        return queryOriginalCollection(selectProperties, filters, orderBys).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters, String orderBys) {
        return Store.queryCollection(entityName, selectProperties, filters, orderBys, -1);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection result = Store.queryCollection(entityName, selectProperties, filters, null, 1);
        return result.isEmpty() ? null : result.get(0);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        List<DynamicObject> result = Store.load(entityName, Arrays.asList(pk));
        return result.isEmpty() ? null : result.get(0);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] result = loadDynamicObjectArray(filters);
        return result.length == 0 ? null : result[0];
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Store.load(entityName, Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(String entity, QFilter[] filters) {
        return Store.query(entity, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return loadDynamicObject(pk);
    }

    /** The flat rows of the selected fields as a DataSet. */
    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters) {
        return new DataSet(Store.queryFlat(entityName, selectProperties, filters, null, -1));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBys) {
        return query(null, filters, orderBys);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.get(entityName));
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return new DynamicObject(Meta.get(entity));
    }

    public DynamicObjectCollection generateEmptyEntryCollection(DynamicObject parent, String entryName) {
        return parent.getDynamicObjectCollection(entryName);
    }

    public Object[] save(DynamicObject[] objects) {
        Store.save(objects);
        return Arrays.stream(objects).map(DynamicObject::getPkValue).toArray();
    }

    public Object[] save(DynamicObjectCollection objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        Store.save(object);
        return object.getPkValue();
    }

    public void update(DynamicObject[] objects) {
        Store.save(objects);
    }

    public void updateOne(DynamicObject object) {
        Store.save(object);
    }

    public boolean isExists(QFilter[] filters) {
        return query("id", filters, null, 1).length > 0;
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(Object pk) {
        return loadDynamicObject(pk) != null;
    }

    public int count(QFilter[] filters) {
        return query("id", filters).length;
    }

    public int deleteByFilter(QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : query("id", filters)) {
            ids.add(obj.getPkValue());
        }
        Store.delete(entityName, ids);
        return ids.size();
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, Arrays.asList(pks));
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, Arrays.asList(pk));
    }
}
