/*
 * Host stand-in: the start. It does the host's part and no more: loads JSON data files
 * (entity -> rows; base data as ids, entries as nested lists, dates as yyyy-MM-dd) into the
 * stand-in's database, runs a scheduled task the way the scheduler does (the task id's sch_task
 * row names its job, whose taskclassname is the task class) and prints rows afterwards.
 *
 *   java kd.bos.stub.Host [--task TASKID] [--print entity,entity] data.json ...
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.schedule.executor.AbstractTask;

public final class Host {
    private Host() {
    }

    public static void main(String[] args) throws Exception {
        String task = null;
        String print = "";
        for (int i = 0; i < args.length; i++) {
            if ("--task".equals(args[i])) {
                task = args[++i];
            } else if ("--print".equals(args[i])) {
                print = args[++i];
            } else {
                load(args[i]);
            }
        }
        if (task != null) {
            runTask(task);
        }
        for (String entity : print.split(",")) {
            if (!entity.isEmpty()) {
                System.out.println(entity + " = " + rows(entity));
            }
        }
        System.out.println("disabled = " + disabled());
    }

    /** Loads a data file from a path, or from the class path where no such file exists. */
    public static void load(String file) throws IOException {
        Path path = Paths.get(file);
        String text;
        if (Files.exists(path)) {
            text = Files.readString(path, StandardCharsets.UTF_8);
        } else {
            try (InputStream in = Host.class.getClassLoader().getResourceAsStream(file)) {
                if (in == null) {
                    throw new IOException("no data file " + file);
                }
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        JSONObject data = JSON.parseObject(text);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject obj = new DynamicObject(Meta.get(entity));
                fill(obj, rows.getJSONObject(i));
                Store.save(obj);
            }
        }
    }

    private static void fill(DynamicObject obj, JSONObject row) {
        DynamicObjectType type = obj.getDataEntityType();
        for (String key : row.keySet()) {
            IDataEntityProperty prop = type.getProperty(key);
            if (prop == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + key);
            }
            if (prop instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                JSONArray items = row.getJSONArray(key);
                for (int i = 0; i < items.size(); i++) {
                    fill(rows.addNew(), items.getJSONObject(i));
                }
            } else if (prop instanceof MulBasedataProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(key);
                for (Object id : row.getJSONArray(key)) {
                    rows.addNew().set("fbasedataid", id);
                }
            } else {
                obj.set(prop, row.get(key));
            }
        }
    }

    /** Runs a scheduled task by its task id, as the scheduler does. */
    public static void runTask(String taskId) throws ReflectiveOperationException {
        DynamicObject task = Store.load("sch_task", List.of(taskId)).get(0);
        String className = task.getString("job.taskclassname");
        AbstractTask instance = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
        instance.setTaskId(taskId);
        instance.execute(RequestContext.get(), new HashMap<>());
    }

    /** The stored rows of an entity as JSON: base data as ids, entries nested. */
    public static String rows(String entity) {
        List<Object> rows = new ArrayList<>();
        for (DynamicObject obj : Store.loadAll(entity)) {
            rows.add(toMap(obj));
        }
        return JSON.toJSONString(rows, SerializerFeature.WriteDateUseDateFormat);
    }

    private static Map<String, Object> toMap(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
            Object value = obj.get(prop);
            if (value instanceof DynamicObjectCollection) {
                List<Object> items = new ArrayList<>();
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    items.add(prop instanceof MulBasedataProp ? item.getLong("fbasedataid.id") : toMap(item));
                }
                value = items;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            map.put(prop.getName(), value);
        }
        return map;
    }

    /** The numbers of the jobs and schedules that are disabled now. */
    public static List<String> disabled() {
        List<String> result = new ArrayList<>();
        for (String entity : new String[]{"sch_job", "sch_schedule"}) {
            for (DynamicObject obj : Store.loadAll(entity)) {
                if (!obj.getBoolean("enable")) {
                    result.add(entity.substring(4) + " " + obj.getString("number"));
                }
            }
        }
        return result;
    }
}
