/*
 * Copies values into platform DynamicObject instances, and reads or writes form-model fields only
 * when a given property exists. The two fill methods walk the target's own property list and take
 * a value by the same name from a map or from another object. They hand each non-null value to
 * setValue. setValue wraps base data ids in new objects through buildDynamicObject, and rebuilds
 * entry collections row by row by calling the fill methods again on each nested row.
 */
package kd.swc.hcdm.business.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class DynamicObjectValueHelper {

	/**
	 * 判断字段存在的时候再进行赋值 不存在不赋值
	 * @param model
	 * @param key
	 * @param value
	 */
	public static void modelSetValueIfExist(IDataModel model,String key,Object value,int rowIndex){
		IDataEntityProperty property = model.getProperty(key);
		// When the model does not define key, the property is null and the call returns without
		// writing.
		if(property!=null) {
			model.setValue(key,value, rowIndex);
		}
	}
	
	
	/**
	 * 判断字段存在的时候再进行值赋值 不存在不赋值
	 * @param billModel,
	 * @param key 属性名
	 * @param row 行
	 * @param mainProp 主属性，用于判断当前动态是否包含mainProp这个属性
	 * @return
	 */
	public static <T> T modelGetValueIfExist(IDataModel billModel,String key, int row,String mainProp ) {
		IDataEntityProperty property = billModel.getProperty(mainProp);
		// Existence is checked on mainProp, not on key, so key is read only when mainProp is
		// present; otherwise null is returned whatever key holds.
		if(property!=null) {
			return (T)billModel.getValue(key, row);
		}
		return null;
	}
	
	/**
	 * 判断字段存在的时候再进行赋值 不存在不赋值
	 * @param dynamicObject
	 * @param key
	 * @param mainProp 主属性，用于判断当前动态是否包含mainProp这个属性
	 * @return
	 */
	public static <T> T dyObjGetValueIfExist(DynamicObject dynamicObject, String key, String mainProp) {
		// A null mainProp falls back to key, so a call with key name and mainProp null reads name
		// only if the object has a name property.
		mainProp = mainProp==null ? key : mainProp;
		if(dynamicObject.containsProperty(mainProp)) {
			return (T)dynamicObject.get(key);
		}
		return null;
	}
	
	
	/**
	 * 根据数据Map构造对应动态对象
	 * @param targetDyn 待构造的动态对象
	 * @param sourceData 值来源Map，其中key是属性名，value是属性值
	 */
	public static void fillDynmicObjectByMap(DynamicObject targetDyn,
			Map<String, Object> sourceData) {
		DataEntityPropertyCollection targetPros = targetDyn.getDataEntityType().getProperties();
		for (IDataEntityProperty property : targetPros) {
			String fieldName = property.getName();
			// Properties whose names end in _id are never filled from the source, so a base data
			// value reaches the target only through its own property and setValue.
			if(fieldName.endsWith("_id")) {
				continue;
			}
			Object fieldValue = sourceData.get(fieldName);
			// Null source values leave the target's current value untouched rather than clearing
			// it.
			if(fieldValue!=null) {
				setValue(targetDyn, property, fieldName, fieldValue);
			}
		}
	}
	
	/**
	 * 根据数据动态对象构造对应动态对象
	 * @param targetDyn 待构造的动态对象
	 * @param sourceDyn
	 */
	public static void fillDynmicObjectByDynObj(DynamicObject targetDyn,
			DynamicObject sourceDyn) {
		DataEntityPropertyCollection targetPros = targetDyn.getDataEntityType().getProperties();
		DataEntityPropertyCollection sourceDataPros = sourceDyn.getDataEntityType().getProperties();
		for (IDataEntityProperty property : targetPros) {
			String fieldName = property.getName();
			if(fieldName.endsWith("_id")) {
				continue;
			}
			// Target properties the source type lacks are skipped, so source and target may be of
			// different types and only shared names are copied.
			if(!sourceDataPros.containsKey(fieldName)) {
				continue;
			}
			Object fieldValue = sourceDyn.get(fieldName);
			if(fieldValue!=null) {
				setValue(targetDyn, property, fieldName, fieldValue);
			}
		}
	}


	public static void setValue(DynamicObject targetDyn, IDataEntityProperty property, String fieldName,
			Object fieldValue) {
		// A base data value must be a DynamicObject, which is set as is, or a Long id, which is
		// wrapped by buildDynamicObject; any other type fails the Long cast.
		if(property instanceof BasedataProp) {
			if(fieldValue instanceof DynamicObject){
				targetDyn.set(fieldName, fieldValue);
			}else {
				Long id = (Long)fieldValue;
				targetDyn.set(fieldName, buildDynamicObject(((BasedataProp)property).getBaseEntityId(),id));
			}
		}else if(property instanceof EntryProp) {
			DynamicObjectCollection entry = targetDyn.getDynamicObjectCollection(fieldName);
			// The target entry is emptied first, so the source rows replace the existing ones, and
			// an empty source list leaves the entry empty.
			entry.clear();//手动清空下再赋值
			if(fieldValue instanceof DynamicObjectCollection) {
				DynamicObjectCollection vals = (DynamicObjectCollection)fieldValue;
				for (DynamicObject val : vals) {
					// Each nested row is a new object of the entry's row type, filled by the same
					// copy rules, so entries inside entries are handled recursively.
					DynamicObject entity = new DynamicObject(entry.getDynamicObjectType());
					fillDynmicObjectByDynObj(entity, val);
					entry.add(entity);
				}
			}else {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> entryEntity = (List<Map<String, Object>>)fieldValue;
				if(!CollectionUtils.isEmpty(entryEntity)) {
					for (Map<String, Object> map : entryEntity) {
						DynamicObject entity = new DynamicObject(entry.getDynamicObjectType());
						fillDynmicObjectByMap(entity, map);
						entry.add(entity);
					}
				}
			}
		}else {
			targetDyn.set(fieldName,fieldValue);
		}
	}

	/**
	 * 构造生成DYO中base类型属性的值 
	 * @param entityName
	 * @param id
	 * @return
	 */
	public static DynamicObject buildDynamicObject(String entityName,Object id){
		SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
		DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
		// Only id is set on the new empty object of entityName's type; no other field is filled
		// here.
		dynamicObject.set("id", id);
		return dynamicObject;
	}
	
}
