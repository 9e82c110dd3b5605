package kd.wtc.wts.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.bill.BillQueryParam;

/**
 * Bill query entry points for the WTS module. The query methods default to null, so an
 * implementation has to override them before callers can rely on a result.
 */
public interface ISwsBillService {
    /**
     * 查询指定考勤档案指定时间段内的单据
     * @param attFileBoIds
     * @param startDate
     * @param endDate 包含
     * @param qFilter
     * @return
     *
     * Long: attFileBoId
     */
    default Map<Long, List<DynamicObject>> querySwsBill(List<Long> attFileBoIds, Date startDate, Date endDate, QFilter qFilter) {
        // Returns null by default. Callers cannot tell this apart from "no bills" unless they
        // check for null.
        return null;
    }

    /**
     * 查询WTS模块业务单据
     *
     * 注: WTS查询业务层数据时,必须放在这个接口查询数据
     * @param param BillQueryParam
     * @return List<DynamicObject>
     */
    default List<DynamicObject> queryBill(BillQueryParam param){
        // Returns null by default, even though WTS business data queries are required to go
        // through this method.
        return null;
    }

    /**
     * 暂存状态单据作废接口
     * @param ids 单据id集合
     */
    void discardBill(List<Long> ids);
}
