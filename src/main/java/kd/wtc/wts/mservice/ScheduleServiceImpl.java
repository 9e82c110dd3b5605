/*
 * Copies attendance roster plan rows into roster data rows and answers schedule queries from that
 * roster data. Each sync deletes a file bo's roster data in a date range and rebuilds it from the
 * plan rows in the same range. No query reads the plan, so a day only shows up after a sync.
 * queryScheduleInfo returns only stored days keyed "yyyy-MM-dd", while queryRosterData fills every
 * day of its range and joins the shift's period fields. Person-based variants first resolve the
 * person's file bo ids from wts_attfile.
 */
package kd.wtc.wts.mservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.data.DataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wts.mservice.api.IScheduleService;

/**
 * 排班服务：排班计划同步为排班档案数据，查询读排班档案数据
 */
public class ScheduleServiceImpl implements IScheduleService {
    /**
     * syncRoster writes this entity and every query reads it; it shares attfileboid and rosterdate
     * with wts_rosterplan, so one filter fits both.
     */
    private static final String ROSTER_DATA = "wts_rosterdata";
    /**
     * Copied from each plan row by syncRoster and returned per day by queryRosterData; syncRoster
     * then overwrites the bz_ fields and the off flag.
     */
    private static final String[] ROSTER_DATA_PROPERTIES = {IS_OFF, SHIFTID, "bz_rosterplancurrow", "rosterplanid", "bz_shiftid_curform",
            "isdefrest", "isloop", "effectivetime", "invalidtime", "shiftsource", "rosterentrylevel", "shiftnum"};
    /**
     * Merged into each queryRosterData day; time() reads startperiod and endperiod as seconds from
     * the start of the day.
     */
    private static final String[] SHIFT_PROPERTIES = {"startperiod", "endperiod", "restdur"};
    /**
     * Copied from the plan by syncRoster, and the only fields that queryScheduleInfo returns.
     */
    private static final String[] SCHEDULE_PROPERTIES = {IS_OFF, SHIFTID, DATE_ATTRIBUTE_NAME, DATE_ATTRIBUTE_CODE, HOLIDAY_ID_SET,
            HOLIDAY_NAME_SET, IS_EXCEPTION};

    @Override
    public Map<String, Map<String, Object>> queryScheduleInfo(Long boId, String queryDate, String endDate) {
        // Returns only the synced days between the two yyyy-MM-dd dates, both inclusive, for any
        // attfile of this bo.
        return queryScheduleInfo(Arrays.asList(boId), queryDate, endDate, null);
    }

    @Override
    public Map<String, Map<String, Object>> queryScheduleInfoByAttFileBoId(Long boId, String queryDate, Set<Long> attFileIdSet) {
        // Looks up a single day, narrowed to roster rows whose attfile is in attFileIdSet; a null
        // set means no narrowing.
        return queryScheduleInfo(Arrays.asList(boId), queryDate, queryDate, attFileIdSet);
    }

    @Override
    public Map<String, Map<String, Object>> queryScheduleInfoByPersonId(Long personId, String queryDate, Set<Long> attFileIdSet) {
        // Covers all of the person's file bos, so rows of several files on one day collapse into
        // one entry.
        return queryScheduleInfo(fileBoIds(personId), queryDate, queryDate, attFileIdSet);
    }

    @Override
    public Map<String, Map<String, Object>> queryScheduleInfoByPersonIdAndFileBoId(Long personId, String queryDate, Set<Long> attFileIdSet,
                                                                                   List<Long> attFileBoIdList) {
        // attFileBoIdList must not be null, because the bound method reference is evaluated here;
        // any of the person's bo ids that are not in it are dropped.
        List<Long> fileBoIds = fileBoIds(personId).stream().filter(attFileBoIdList::contains).collect(Collectors.toList());
        return queryScheduleInfo(fileBoIds, queryDate, queryDate, attFileIdSet);
    }

    /**
     * 班次在某天占 [当天 + startperiod, 当天 + endperiod)
     */
    @Override
    public boolean isShiftPeriodOverlap(Date shiftDate, Long shiftId, Date compareShiftDate, Long compareShiftId) {
        // If either shift id is unknown, the result is false.
        DynamicObject shift = loadShift(shiftId);
        DynamicObject compareShift = loadShift(compareShiftId);
        // Half-open intervals overlap when each starts before the other ends, so a shift ending
        // exactly when the other starts does not count. Shift 75600–120600 s on Dec 1 runs from
        // 21:00 to Dec 2 09:30, and shift 32400–64800 s on Dec 2 starts at 09:00, so the result is
        // true.
        return shift != null && compareShift != null
                && time(shiftDate, shift, "startperiod") < time(compareShiftDate, compareShift, "endperiod")
                && time(compareShiftDate, compareShift, "startperiod") < time(shiftDate, shift, "endperiod");
    }

    @Override
    public Map<String, Boolean> isShiftPeriodOverlap(List<Map<String, Object>> queryParam) {
        Map<String, Boolean> result = new HashMap<>();
        // Each entry is checked on its own; the values must be Date and Long or the casts throw,
        // and a repeated biz key keeps the last entry's result.
        for (Map<String, Object> param : queryParam) {
            result.put((String) param.get(QP_BIZ_KEY), isShiftPeriodOverlap((Date) param.get(QP_START_DATE),
                    (Long) param.get(QP_START_DATE_WORK_SCHEDULE_ID), (Date) param.get(QP_END_DATE), (Long) param.get(QP_END_DATE_WORK_SCHEDULE_ID)));
        }
        return result;
    }

    @Override
    public void syncRosterData(Map<Long, Long> rosterFileBoIdMap) {
        // Syncs with no date bounds, so all roster data of each file bo is replaced.
        rosterFileBoIdMap.forEach((itemId, fileBoId) -> syncRoster(itemId, fileBoId, null, null));
    }

    @Override
    public Map<String, Map<String, Object>> queryRosterDataByFileId(Long customId, Date bizDate, Date endDate) {
        // customId is used as an attendance file bo id.
        return queryRosterData(Arrays.asList(customId), bizDate, endDate);
    }

    @Override
    public Map<Long, Map<String, Map<String, Object>>> queryRosterDataByFileIds(List<Long> customIdList, Date bizDate, Date endDate) {
        // distinct() is needed because Collectors.toMap throws IllegalStateException on a
        // duplicate key.
        return customIdList.stream().distinct()
                .collect(Collectors.toMap(customId -> customId, customId -> queryRosterDataByFileId(customId, bizDate, endDate)));
    }

    @Override
    public Map<String, Map<String, Object>> queryRosterDataByPersonId(Long person, Date bizDate, Date endDate) {
        return queryRosterData(fileBoIds(person), bizDate, endDate);
    }

    @Override
    public Map<Long, Map<String, Map<String, Object>>> queryRosterDataByPersonIds(List<Long> personList, Date bizDate, Date endDate) {
        // distinct() for the same reason: toMap rejects repeated persons.
        return personList.stream().distinct()
                .collect(Collectors.toMap(person -> person, person -> queryRosterDataByPersonId(person, bizDate, endDate)));
    }

    @Override
    public Map<String, Object> syncRosterByAttFile(boolean fullSync, List<Map<String, String>> attFileIdList) {
        return syncRosterByAttFile(fullSync, attFileIdList, null);
    }

    @Override
    public Map<String, Object> syncRosterByAttFile(boolean fullSync, List<Map<String, String>> attFileIdList, Map<String, Object> exParams) {
        int count = 0;
        // itemId and fileBoId must be decimal strings or Long.valueOf throws
        // NumberFormatException. In a ranged sync, a missing startTime or endTime leaves that side
        // of the range open.
        for (Map<String, String> item : attFileIdList) {
            count += syncRoster(Long.valueOf(item.get("itemId")), Long.valueOf(item.get("fileBoId")),
                    fullSync ? null : parseDate("yyyyMMdd", item.get("startTime")), fullSync ? null : parseDate("yyyyMMdd", item.get("endTime")));
        }
        Map<String, Object> result = new HashMap<>();
        // success is always true, because a failure surfaces as an exception; count sums the rows
        // written for all items.
        result.put("success", true);
        result.put("count", count);
        return result;
    }

    /** 以排班计划行替换起止日期（含，null 不限）内的排班档案数据 */
    private static int syncRoster(Long itemId, Long fileBoId, Date startDate, Date endDate) {
        // The same filter picks the roster data to delete and the plan rows to copy, so the
        // rebuilt range is exactly the cleared range; a null date leaves that side open.
        QFilter filter = rosterFilter(Arrays.asList(fileBoId), startDate, endDate);
        // Deletes before loading the plan, so days the plan no longer has stay empty; rows of this
        // bo from any attfile item are cleared, because the filter ignores attfile.
        DataService.delete(ROSTER_DATA, filter);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject plan : DataService.load("wts_rosterplan", filter)) {
            DynamicObject row = new DynamicObject(ROSTER_DATA);
            // attfileboid and rosterdate are copied so that later rosterFilter queries find the
            // row.
            for (String[] properties : new String[][] {{"attfileboid", "rosterdate"}, ROSTER_DATA_PROPERTIES, SCHEDULE_PROPERTIES}) {
                for (String property : properties) {
                    row.set(property, plan.get(property));
                }
            }
            // Set after the copy loop so these values win over copied ones: the plan row's id
            // becomes bz_rosterplancurrow and its isdefrest becomes the off flag.
            row.set("attfile", itemId);
            row.set("bz_rosterplancurrow", plan.get("id"));
            row.set("bz_shiftid_curform", plan.get(SHIFTID));
            row.set(IS_OFF, plan.get("isdefrest"));
            rows.add(row);
        }
        DataService.save(rows);
        // Returns the number of rows written; a Dec 2–Dec 3 sync with a plan row only on Dec 2
        // returns 1.
        return rows.size();
    }

    private static Map<String, Map<String, Object>> queryScheduleInfo(List<Long> fileBoIds, String queryDate, String endDate,
                                                                      Set<Long> attFileIdSet) {
        // A null endDate leaves the range open at the end.
        QFilter filter = rosterFilter(fileBoIds, parseDate("yyyy-MM-dd", queryDate), parseDate("yyyy-MM-dd", endDate));
        if (attFileIdSet != null) {
            // attfile holds the itemId that syncRoster stored.
            filter.and(new QFilter("attfile", "in", attFileIdSet));
        }
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject row : DataService.load(ROSTER_DATA, filter)) {
            // When several rows fall on one day, the one loaded last overwrites the others; days
            // without rows are absent.
            result.put(formatDate((Date) row.get("rosterdate")), values(row, SCHEDULE_PROPERTIES));
        }
        return result;
    }

    private static Map<String, Map<String, Object>> queryRosterData(List<Long> fileBoIds, Date bizDate, Date endDate) {
        Map<String, DynamicObject> rowByDay = new HashMap<>();
        for (DynamicObject row : DataService.load(ROSTER_DATA, rosterFilter(fileBoIds, bizDate, endDate))) {
            // Keeps the last row loaded for each day.
            rowByDay.put(formatDate((Date) row.get("rosterdate")), row);
        }
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        Calendar day = Calendar.getInstance();
        // Walks each day from bizDate through endDate inclusive, so both must be non-null; Dec 1
        // to Dec 3 gives three keys, kept in order by the LinkedHashMap, and a start after the end
        // gives an empty map.
        for (day.setTime(bizDate); !day.getTime().after(endDate); day.add(Calendar.DATE, 1)) {
            String date = formatDate(day.getTime());
            DynamicObject row = rowByDay.get(date);
            // A day without a row still gets every key, with null values and rosterplansync 0,
            // which sets unsynced days apart from synced ones.
            Map<String, Object> form = values(row, ROSTER_DATA_PROPERTIES);
            form.putAll(values(row == null ? null : loadShift((Long) row.get(SHIFTID)), SHIFT_PROPERTIES));
            form.put("rosterplansync", row == null ? 0 : 1);
            result.put(date, form);
        }
        return result;
    }

    private static QFilter rosterFilter(List<Long> fileBoIds, Date startDate, Date endDate) {
        // Matches any of the bo ids, with inclusive date bounds added only when they are given.
        QFilter filter = new QFilter("attfileboid", "in", fileBoIds);
        if (startDate != null) {
            filter.and(new QFilter("rosterdate", ">=", startDate));
        }
        if (endDate != null) {
            filter.and(new QFilter("rosterdate", "<=", endDate));
        }
        return filter;
    }

    private static List<Long> fileBoIds(Long personId) {
        // Several wts_attfile rows may share a boid; distinct keeps each bo once.
        return DataService.load("wts_attfile", new QFilter("person", "=", personId)).stream()
                .map(file -> file.getLong("boid")).distinct().collect(Collectors.toList());
    }

    private static DynamicObject loadShift(Long shiftId) {
        List<DynamicObject> shifts = DataService.load("wts_shift", new QFilter("id", "=", shiftId));
        // Returns the first match, or null for an unknown id.
        return shifts.isEmpty() ? null : shifts.get(0);
    }

    private static long time(Date day, DynamicObject shift, String period) {
        // Converts the period from seconds to milliseconds and adds it to the day: 120600 s on Dec
        // 1 at midnight lands on Dec 2 at 09:30.
        return day.getTime() + shift.getLong(period) * 1000;
    }

    private static Map<String, Object> values(DynamicObject row, String[] properties) {
        // Every property gets a key even when row is null, then mapped to null.
        Map<String, Object> values = new HashMap<>();
        for (String property : properties) {
            values.put(property, row == null ? null : row.get(property));
        }
        return values;
    }

    private static Date parseDate(String pattern, String text) {
        try {
            // Builds a new SimpleDateFormat on each call because the class is not thread-safe.
            // Null text gives null, which means no bound; unparsable text becomes an
            // IllegalArgumentException.
            return text == null ? null : new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String formatDate(Date date) {
        // Uses the same pattern as the query date inputs, so result keys read like them.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
