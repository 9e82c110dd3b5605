package kd.wtc.wts.mservice;

import static org.junit.Assert.assertEquals;

import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.data.DataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wts.mservice.api.ISwsBillService;

public class SwsBillServiceImplTest {
    private final ISwsBillService service = new SwsBillServiceImpl();

    @Before
    public void saveBills() {
        DataService.delete("wts_swsbill");
        DataService.save(Arrays.asList(bill(1L, 100L, "2026-12-01", "A"), bill(2L, 100L, "2026-12-03", "B"),
                bill(3L, 100L, "2026-12-04", "A"), bill(4L, 200L, "2026-12-02", "A")));
    }

    @Test
    public void querySwsBillTakesTheFileBosBillsToTheEndDateAndTheFilter() {
        Map<Long, List<DynamicObject>> bills = service.querySwsBill(Arrays.asList(100L), Date.valueOf("2026-12-01"), Date.valueOf("2026-12-03"), null);
        assertEquals(Collections.singleton(100L), bills.keySet());
        assertEquals(Arrays.asList(1L, 2L), ids(bills.get(100L)));
        bills = service.querySwsBill(Arrays.asList(100L), Date.valueOf("2026-12-01"), Date.valueOf("2026-12-03"), new QFilter("billstatus", "=", "B"));
        assertEquals(Arrays.asList(2L), ids(bills.get(100L)));
    }

    @Test
    public void queryBillTakesTheRowsThatMatchTheParam() {
        assertEquals(Arrays.asList(4L), ids(service.queryBill(new BillQueryParam("wts_swsbill", new QFilter("attfileboid", "=", 200L)))));
    }

    @Test
    public void discardBillDiscardsOnlyStagedBills() {
        service.discardBill(Arrays.asList(1L, 2L));
        Map<Long, Object> statuses = DataService.load("wts_swsbill").stream()
                .collect(Collectors.toMap(bill -> bill.getLong("id"), bill -> bill.get("billstatus")));
        assertEquals("D", statuses.get(1L));
        assertEquals("B", statuses.get(2L));
        assertEquals("A", statuses.get(3L));
    }

    private static DynamicObject bill(Long id, Long attFileBoId, String billDate, String billStatus) {
        DynamicObject bill = new DynamicObject("wts_swsbill");
        bill.set("id", id);
        bill.set("attfileboid", attFileBoId);
        bill.set("billdate", Date.valueOf(billDate));
        bill.set("billstatus", billStatus);
        return bill;
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
