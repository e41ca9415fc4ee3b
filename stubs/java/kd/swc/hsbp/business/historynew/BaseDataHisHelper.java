/*
 * Stand-in for the payroll base's history-data helper. History data keeps one business object row
 * (iscurrentversion 1, id = boid) and its dated version rows (iscurrentversion 0, bsed to bsled,
 * both days included); a row with id = boid stored without the flag (as the stand-in's save
 * operation leaves it) is taken as the business object row. The filters here pick either the
 * business object rows or the version rows.
 *
 * saveTimeVersion puts version rows into the time line of their business object: a new version
 * takes its days from the versions already there (a version it covers wholly is discarded,
 * datastatus -1; one it covers in part is cut, and one it lies inside is split in two). When a
 * business object has no version rows yet (the save operation stored only its row), its own row is
 * first taken as its one version. Afterwards every version's datastatus follows today (0 not yet
 * in force, 1 in force, 2 past) and the business object row takes the values of the version in
 * force today (else of the latest one begun, else of the earliest one), with sourcevid naming that
 * version where the entity has the field. Given an event id, the versions are recorded under the
 * event: one hcdm_busieventrel row per business object and one hcdm_eventrelhis row per version.
 */
package kd.swc.hsbp.business.historynew;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class BaseDataHisHelper {
    private static final LocalDate MAX_DAY = LocalDate.of(2999, 12, 31);

    private BaseDataHisHelper() {
    }

    /** The business object (current) rows. */
    public static QFilter getHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    /** Every business object (current) row, whatever its data status. */
    public static QFilter getAllHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static void addHisCurrFilter(QFilter filter) {
        filter.and(getHisCurrFilter());
    }

    /** Keeps the version rows, not the current rows. */
    public static QFilter getHisVerFilter() {
        return new QFilter("iscurrentversion", "=", "0");
    }

    /** The dated version rows. */
    public static void addHisVerFilter(QFilter filter) {
        filter.and(new QFilter("iscurrentversion", "=", "0"));
    }

    /** The business object id (boid) of each stored row of these ids; unknown ids are left out. */
    public static Map<Long, Long> getCurrentOfVersion(String entity, Collection<Long> ids) {
        Map<Long, Long> result = new HashMap<>(16);
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        for (DynamicObject row : Store.query(entity, new QFilter[]{new QFilter("id", "in", ids)}, null, -1)) {
            result.put(row.getLong("id"), row.getLong("boid"));
        }
        return result;
    }

    /**
     * The ids among these whose rows may be used: enabled, audited (status C) where the entity has a
     * status, and neither discarded nor deleted (datastatus 0, 1 or 2) where it has a data status.
     */
    public static Set<Long> getUsableId(String entity, Collection<Long> ids) {
        Set<Long> result = new HashSet<>(16);
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        DynamicObjectType type = Meta.get(entity);
        QFilter filter = new QFilter("id", "in", ids);
        filter.and(new QFilter("enable", "=", "1"));
        if (type.getProperty("status") != null) {
            filter.and(new QFilter("status", "=", "C"));
        }
        if (type.getProperty("datastatus") != null) {
            filter.and(new QFilter("datastatus", "in", new String[]{"0", "1", "2"}));
        }
        for (DynamicObject row : Store.query(entity, new QFilter[]{filter}, null, -1)) {
            result.add(row.getLong("id"));
        }
        return result;
    }

    /**
     * Saves the version rows into the time lines of their business objects (see the class comment).
     * The flag is true at every caller; the stand-in does not read it.
     */
    public static void saveTimeVersion(DynamicObject[] versions, boolean flag, Long eventId) {
        if (versions == null || versions.length == 0) {
            return;
        }
        Map<Long, List<DynamicObject>> byBoid = new LinkedHashMap<>();
        for (DynamicObject version : versions) {
            byBoid.computeIfAbsent(version.getLong("boid"), boid -> new ArrayList<>()).add(version);
        }
        String entity = versions[0].getDataEntityType().getName();
        for (Map.Entry<Long, List<DynamicObject>> entry : byBoid.entrySet()) {
            saveTimeLine(entity, entry.getKey(), entry.getValue());
            if (eventId != null && eventId != 0L) {
                recordEvent(eventId, entity, entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Stand-in: what the host's save operation of a time-versioned object does under an event (the
     * operation's eventId option): a new business object row takes its own id as its boid, and each
     * saved business object row that has no version row yet gets its first version, a copy of
     * itself, recorded under the event like saveTimeVersion's.
     */
    public static void saveFirstVersions(DynamicObject[] objects, Long eventId) {
        for (DynamicObject object : objects) {
            DynamicObjectType type = object.getDataEntityType();
            if (type.getProperty("boid") == null || type.getProperty("iscurrentversion") == null) {
                continue;
            }
            long boid = object.getLong("boid") == 0L ? object.getLong("id") : object.getLong("boid");
            if (boid != object.getLong("id") || object.getDate("bsed") == null || Store.query(type.getName(),
                    new QFilter[]{new QFilter("boid", "=", boid)}, null, -1).stream().anyMatch(row -> row.getLong("id") != boid)) {
                continue;
            }
            object.set("boid", boid);
            object.set("iscurrentversion", Boolean.TRUE);
            Store.save(object);
            DynamicObject first = copyOf(object, boid);
            Store.save(first);
            saveTimeLine(type.getName(), boid, Collections.emptyList());
            if (eventId != null && eventId != 0L) {
                recordEvent(eventId, type.getName(), boid, Collections.singletonList(first));
            }
        }
    }

    private static void saveTimeLine(String entity, long boid, List<DynamicObject> newVersions) {
        List<DynamicObject> rows = Store.query(entity, new QFilter[]{new QFilter("boid", "=", boid)}, "bsed", -1);
        DynamicObject current = rows.stream().filter(row -> row.getBoolean("iscurrentversion")).findFirst()
                .orElse(rows.stream().filter(row -> row.getLong("id") == boid).findFirst().orElse(null));
        List<DynamicObject> line = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (row != current && !isDropped(row)) {
                line.add(row);
            }
        }
        List<DynamicObject> changed = new ArrayList<>();
        if (line.isEmpty() && current != null && current.getDate("bsed") != null) {
            DynamicObject first = copyOf(current, boid);
            line.add(first);
            changed.add(first);
        }
        for (DynamicObject version : newVersions) {
            LocalDate start = day(version.getDate("bsed"));
            LocalDate end = endDay(version.getDate("bsled"));
            line.removeIf(row -> row != version && row.getLong("id") != 0L && row.getLong("id") == version.getLong("id"));
            for (DynamicObject old : new ArrayList<>(line)) {
                LocalDate oldStart = day(old.getDate("bsed"));
                LocalDate oldEnd = endDay(old.getDate("bsled"));
                if (oldEnd.isBefore(start) || oldStart.isAfter(end)) {
                    continue;
                }
                if (oldStart.isBefore(start) && oldEnd.isAfter(end)) {
                    DynamicObject tail = copyOf(old, boid);
                    tail.set("bsed", date(end.plusDays(1)));
                    setIfPresent(tail, "sourcevid", old.getLong("id"));
                    line.add(tail);
                    changed.add(tail);
                }
                if (oldStart.isBefore(start)) {
                    old.set("bsled", date(start.minusDays(1)));
                } else if (oldEnd.isAfter(end)) {
                    old.set("bsed", date(end.plusDays(1)));
                } else {
                    old.set("datastatus", "-1");
                    line.remove(old);
                }
                changed.add(old);
            }
            long id = version.getLong("id");
            if (id == 0L || current != null && id == current.getLong("id")) {
                version.set("id", DB.genLongId(version.getDataEntityType().getAlias()));
            }
            version.set("iscurrentversion", Boolean.FALSE);
            line.add(version);
            changed.add(version);
        }
        LocalDate today = LocalDate.now();
        line.sort(Comparator.comparing(row -> day(row.getDate("bsed"))));
        DynamicObject inForce = null;
        for (DynamicObject row : line) {
            LocalDate start = day(row.getDate("bsed"));
            LocalDate end = endDay(row.getDate("bsled"));
            row.set("datastatus", start.isAfter(today) ? "0" : end.isBefore(today) ? "2" : "1");
            if (inForce == null || !start.isAfter(today)) {
                inForce = row;
            }
        }
        changed.addAll(line);
        Store.save(changed.stream().distinct().toArray(DynamicObject[]::new));
        if (inForce != null) {
            DynamicObject object = current != null ? current : new DynamicObject(Meta.get(entity), boid);
            Set<String> keep = new HashSet<>();
            keep.add("id");
            keep.add("boid");
            keep.add("iscurrentversion");
            HRDynamicObjectUtils.copy(inForce, object, keep);
            object.set("boid", boid);
            object.set("iscurrentversion", Boolean.TRUE);
            setIfPresent(object, "sourcevid", inForce.getLong("id"));
            Store.save(object);
        }
    }

    private static void recordEvent(long eventId, String entity, long boid, List<DynamicObject> newVersions) {
        QFilter filter = new QFilter("event", "=", eventId);
        filter.and(new QFilter("sourceentity", "=", entity));
        filter.and(new QFilter("boid", "=", boid));
        List<DynamicObject> rels = Store.query("hcdm_busieventrel", new QFilter[]{filter}, null, 1);
        DynamicObject rel;
        if (rels.isEmpty()) {
            rel = new DynamicObject(Meta.get("hcdm_busieventrel"));
            rel.set("event", eventId);
            rel.set("sourceentity", entity);
            rel.set("boid", boid);
            Store.save(rel);
        } else {
            rel = rels.get(0);
        }
        for (DynamicObject version : newVersions) {
            DynamicObject his = new DynamicObject(Meta.get("hcdm_eventrelhis"));
            his.set("busievent", rel.getLong("id"));
            his.set("vid", version.getLong("id"));
            Store.save(his);
        }
    }

    private static boolean isDropped(DynamicObject row) {
        String dataStatus = row.getString("datastatus");
        return "-1".equals(dataStatus) || "-2".equals(dataStatus);
    }

    private static DynamicObject copyOf(DynamicObject row, long boid) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        HRDynamicObjectUtils.copy(row, copy, Collections.singleton("id"));
        copy.set("id", DB.genLongId(row.getDataEntityType().getAlias()));
        copy.set("boid", boid);
        copy.set("iscurrentversion", Boolean.FALSE);
        return copy;
    }

    private static void setIfPresent(DynamicObject row, String name, Object value) {
        if (row.getDataEntityType().getProperty(name) != null) {
            row.set(name, value);
        }
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static LocalDate endDay(Date date) {
        return date == null ? MAX_DAY : day(date);
    }

    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
