/*
 * Loads wts_swsbill rows by file bo and date, loads any entity through a BillQueryParam, and moves
 * staged bills to the discarded status.
 */
package kd.wtc.wts.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.data.DataService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wts.mservice.api.ISwsBillService;

/**
 * 单据服务
 */
public class SwsBillServiceImpl implements ISwsBillService {
    private static final String BILL_ENTITY = "wts_swsbill";

    @Override
    public Map<Long, List<DynamicObject>> querySwsBill(List<Long> attFileBoIds, Date startDate, Date endDate, QFilter qFilter) {
        // Both date bounds are inclusive; qFilter is passed as a further load filter beside this
        // one.
        QFilter filter = new QFilter("attfileboid", "in", attFileBoIds)
                .and(new QFilter("billdate", ">=", startDate))
                .and(new QFilter("billdate", "<=", endDate));
        // Groups bills by attfileboid, so file bos with no bills have no key.
        return DataService.load(BILL_ENTITY, filter, qFilter).stream()
                .collect(Collectors.groupingBy(bill -> bill.getLong("attfileboid")));
    }

    @Override
    public List<DynamicObject> queryBill(BillQueryParam param) {
        return DataService.load(param.getEntityName(), param.getFilters());
    }

    /** 暂存（A）单据改为作废（D） */
    @Override
    public void discardBill(List<Long> ids) {
        // Only status A rows load, so other ids, including unknown ones, stay untouched.
        List<DynamicObject> bills = DataService.load(BILL_ENTITY, new QFilter("id", "in", ids), new QFilter("billstatus", "=", "A"));
        bills.forEach(bill -> bill.set("billstatus", "D"));
        DataService.save(bills);
    }
}
