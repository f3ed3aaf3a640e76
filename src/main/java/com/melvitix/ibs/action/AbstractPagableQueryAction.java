package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;

/**
 * 所有的分页查询类的基类,默认的翻页的每页的条数为10
 */
public abstract class  AbstractPagableQueryAction extends IbsQueryAction {
    public static final String PRINT_CURRENT_PAGE = "_PrintCurrentPage"; //打印当前页的主机数据

    private int pageSize = 10; //每页的条数,默认为10

    /**
     * Resolve the page size.
     * @param context 上下文环境
     * @return 每页的条数
     */
    protected Number resolvePageSize(Context context) {
        // A pageSize from the request overrides the configured default, and the value is passed on
        // without a range check.
        Number iPageSize = context.getInteger("pageSize");

        if (iPageSize == null) {
            iPageSize = pageSize;
        }

        return iPageSize;
    }

    /**
     * 设置每页的条数
     * @param pageSize 每页的条数
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 获得每页的条数
     * @return 每页的条数
     */
    public int getPageSize() {
        return pageSize;
    }
}
