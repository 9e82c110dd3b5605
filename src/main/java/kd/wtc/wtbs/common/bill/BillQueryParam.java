/*
 * Holds an entity name and the filters for loading its bills; the filters array is stored and
 * returned as given, not copied.
 */
package kd.wtc.wtbs.common.bill;

import kd.bos.orm.query.QFilter;

/**
 * 单据查询参数：单据实体名与过滤条件
 */
public class BillQueryParam {
    private final String entityName;
    private final QFilter[] filters;

    public BillQueryParam(String entityName, QFilter... filters) {
        this.entityName = entityName;
        this.filters = filters;
    }

    public String getEntityName() {
        return entityName;
    }

    public QFilter[] getFilters() {
        return filters;
    }
}
