/*
 * Runs both services against the in-memory data service. Before each test it saves shifts, one
 * attfile (id 11, bo 100, person 7), plan rows for Dec 1 and Dec 2, and three bills, then syncs
 * file 11 to bo 100. Saving by the same ids before every test restores values that an earlier test
 * changed, such as a discarded bill's status.
 */
package kd.wtc.wts.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.data.DataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wts.mservice.api.IScheduleService;
import kd.wtc.wts.mservice.api.ISwsBillService;

public class ServiceImplTest {
    /**
     * java.sql.Date values at local midnight, passed wherever java.util.Date is expected.
     */
    private static final Date FIRST_DAY = Date.valueOf("2026-12-01");
    private static final Date SECOND_DAY = Date.valueOf("2026-12-02");
    private static final Date THIRD_DAY = Date.valueOf("2026-12-03");
    private final IScheduleService scheduleService = new ScheduleServiceImpl();
    private final ISwsBillService billService = new SwsBillServiceImpl();

    /** 班次 2 跨天：21:00 至次日 09:30 */
    @Before
    public void saveRowsAndSync() {
        // Shift 1 runs 09:00–18:00; bill 2 is status B on Dec 3, and bill 3 belongs to bo 200.
        DataService.save(Arrays.asList(row("wts_shift", "id", 1L, "startperiod", 32400, "endperiod", 64800, "restdur", 60),
                row("wts_shift", "id", 2L, "startperiod", 75600, "endperiod", 120600, "restdur", 30),
                row("wts_attfile", "id", 11L, "boid", 100L, "person", 7L),
                row("wts_rosterplan", "id", 21L, "attfileboid", 100L, "rosterdate", FIRST_DAY, "shiftid", 1L, "isdefrest", 0),
                row("wts_rosterplan", "id", 22L, "attfileboid", 100L, "rosterdate", SECOND_DAY, "shiftid", 2L, "isdefrest", 0),
                row("wts_swsbill", "id", 1L, "attfileboid", 100L, "billdate", SECOND_DAY, "billstatus", "A"),
                row("wts_swsbill", "id", 2L, "attfileboid", 100L, "billdate", THIRD_DAY, "billstatus", "B"),
                row("wts_swsbill", "id", 3L, "attfileboid", 200L, "billdate", FIRST_DAY, "billstatus", "A")));
        // A full sync, so roster data holds the Dec 1 and Dec 2 days.
        scheduleService.syncRosterData(Collections.singletonMap(11L, 100L));
    }

    @Test
    public void querySwsBillTakesTheFileBosBillsToTheEndDateThatMatchTheFilter() {
        // The Dec 1–Dec 2 range leaves out bill 2 (Dec 3) and bill 3 (bo 200).
        assertEquals("{100=[1]}", ids(billService.querySwsBill(Arrays.asList(100L), FIRST_DAY, SECOND_DAY, null)));
        QFilter submitted = new QFilter("billstatus", "=", "B");
        assertEquals("{100=[2]}", ids(billService.querySwsBill(Arrays.asList(100L), FIRST_DAY, THIRD_DAY, submitted)));
    }

    @Test
    public void discardBillDiscardsOnlyStagedBills() {
        // Bill 2 is status B, so only bill 1 is discarded.
        billService.discardBill(Arrays.asList(1L, 2L));
        List<DynamicObject> bills = billService.queryBill(new BillQueryParam("wts_swsbill", new QFilter("billstatus", "=", "D")));
        assertEquals(1, bills.size());
        assertEquals(1L, bills.get(0).get("id"));
    }

    @Test
    public void rangedSyncReplacesItsDaysWhereFullSyncReplacesAll() {
        Map<String, String> item = new HashMap<>();
        item.put("itemId", "11");
        item.put("fileBoId", "100");
        item.put("startTime", "20261202");
        item.put("endTime", "20261203");
        // Dec 2–Dec 3 holds one plan row, so count is 1; the Dec 1 roster row is untouched and the
        // total stays 2.
        assertEquals(1, scheduleService.syncRosterByAttFile(false, Arrays.asList(item)).get("count"));
        assertEquals(2, DataService.load("wts_rosterdata").size());
        // The full sync rewrites both days, leaving two rows, not four.
        assertEquals(2, scheduleService.syncRosterByAttFile(true, Arrays.asList(item)).get("count"));
        assertEquals(2, DataService.load("wts_rosterdata").size());
    }

    @Test
    public void rosterDataGivesEachDayWithItsShiftOrNotSynced() {
        Map<String, Map<String, Object>> days = scheduleService.queryRosterDataByFileIds(Arrays.asList(100L), FIRST_DAY, THIRD_DAY).get(100L);
        Map<String, Object> day = days.get("2026-12-02");
        // Dec 2 gives plan row 22, shift 2, the off flag from isdefrest 0, and shift 2's
        // startperiod 75600 and restdur 30.
        assertEquals(Arrays.asList(1, 22L, 2L, 0, 75600, 30), Arrays.asList(day.get("rosterplansync"), day.get("bz_rosterplancurrow"),
                day.get("bz_shiftid_curform"), day.get("isoff"), day.get("startperiod"), day.get("restdur")));
        day = days.get("2026-12-03");
        // Dec 3 has no plan row, yet its shift keys are present with null values.
        assertTrue(day.get("rosterplansync").equals(0) && day.containsKey("startperiod") && day.get("startperiod") == null);
        // Person 7 resolves to bo 100, so the result is the same map.
        assertEquals(days, scheduleService.queryRosterDataByPersonIds(Arrays.asList(7L), FIRST_DAY, THIRD_DAY).get(7L));
    }

    @Test
    public void scheduleInfoGivesTheSyncedDaysOfTheListedAttFiles() {
        // Attfile 11 is the itemId used at sync, so the synced Dec 2 row matches.
        Map<String, Map<String, Object>> days = scheduleService.queryScheduleInfoByAttFileBoId(100L, "2026-12-02", Collections.singleton(11L));
        assertEquals(2L, days.get("2026-12-02").get("shiftid"));
        assertTrue(scheduleService.queryScheduleInfoByAttFileBoId(100L, "2026-12-02", Collections.singleton(12L)).isEmpty());
        // Dec 1–Dec 3 returns only the two synced days.
        assertEquals(2, scheduleService.queryScheduleInfo(100L, "2026-12-01", "2026-12-03").size());
        // Person 7's only bo is 100, which is not in the list, so nothing is queried.
        assertTrue(scheduleService.queryScheduleInfoByPersonIdAndFileBoId(7L, "2026-12-01", null, Arrays.asList(200L)).isEmpty());
    }

    @Test
    public void overnightShiftOverlapsTheNextDaysShiftOnly() {
        // Shift 2 on Dec 1 ends at Dec 2 09:30, after shift 1 starts at 09:00.
        assertTrue(scheduleService.isShiftPeriodOverlap(FIRST_DAY, 2L, SECOND_DAY, 1L));
        // Shift 1 on Dec 1 ends at 18:00, before shift 2 starts at 21:00.
        assertFalse(scheduleService.isShiftPeriodOverlap(FIRST_DAY, 2L, FIRST_DAY, 1L));
        // Shift 9 does not exist, which gives false.
        assertFalse(scheduleService.isShiftPeriodOverlap(FIRST_DAY, 2L, SECOND_DAY, 9L));
        Map<String, Object> param = new HashMap<>();
        // These keys are the ones the batch overlap check reads; bizKey names the result entry.
        param.put("bizKey", "2_1");
        param.put("startDate", FIRST_DAY);
        param.put("startDateWorkScheduleId", 2L);
        param.put("endDate", SECOND_DAY);
        param.put("endDateWorkScheduleId", 1L);
        assertEquals(Collections.singletonMap("2_1", true), scheduleService.isShiftPeriodOverlap(Arrays.asList(param)));
    }

    private static String ids(Map<Long, List<DynamicObject>> bills) {
        // Reduces each group to its bill ids, e.g. "{100=[1]}", for string comparison.
        Map<Long, List<Object>> ids = new HashMap<>();
        bills.forEach((fileBoId, rows) -> ids.put(fileBoId, rows.stream().map(row -> row.get("id")).collect(Collectors.toList())));
        return ids.toString();
    }

    private static DynamicObject row(String entityName, Object... values) {
        DynamicObject row = new DynamicObject(entityName);
        // Takes property names and values in alternating pairs, so the count must be even and each
        // name a String.
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }
}
