/*
 * Pages through a host query. execute reads the start index and page size from the context,
 * defaulting to 0 and 10. It writes them into the data map under configurable key names, sends the
 * host transaction and publishes the returned list and a total record count. The record count
 * prefers a value already in the context, so the host reply's total is used only when none is
 * present.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

public class HostPagableQueryAction extends IbsQueryAction {
    private int pageSize = 10;

    private String listName = "List";

    private String totalRecordName = "TotalRecord";

    private String currentIndexName = "currentIndex";

    private String pageSizeName = "pageSize";

    public void setCurrentIndexName(String currentIndexName) {
        this.currentIndexName = currentIndexName;
    }

    public void setPageSizeName(String pageSizeName) {
        this.pageSizeName = pageSizeName;
    }

    protected Map query(Context context, Number currentIndex, Number pageSize) throws PeException {
        Map dataMap = context.getDataMap();
        // The key names sent to the host can be configured, but execute always reads and writes
        // the context under the fixed keys currentIndex and pageSize.
        dataMap.put(currentIndexName, currentIndex);
        dataMap.put(pageSizeName, pageSize);

        return (Map) issueHostTrs(context, dataMap);

    }

    protected Number resolvePageSize(Context context) {
        Integer pageSize = context.getInteger("pageSize");
        if (pageSize == null)
            pageSize = new Integer(this.pageSize);
        return pageSize;
    }

    public void execute(Context context) throws PeException {
        Integer currentIndex = context.getInteger("currentIndex");
        if (currentIndex == null)
            currentIndex = new Integer(0);

        Number pageSize = resolvePageSize(context);
        context.setData("pageSize", pageSize);

        Map rs = query(context, currentIndex, pageSize);
        // The reply's list is looked up by listName but always stored in the context under the
        // fixed key List.
        context.setData("List", rs.get(listName));
        context.setData("recordNumber", resolveRecordNumber(context, rs));
    }

    /**
     * Returns the context's recordNumber if it has one. Otherwise it reads totalRecordName from
     * the reply and accepts a Number or a numeric String, so "42" gives 42. A missing total, a
     * null totalRecordName or any other type becomes Integer.MAX_VALUE.
     */
    protected Number resolveRecordNumber(Context context, Map rs) {
        Number recordNumber = context.getInteger("recordNumber");
        if (recordNumber == null)
            if (totalRecordName != null) {
                Object totalRecord = rs.get(totalRecordName);
                if (totalRecord == null)
                    recordNumber = new Integer(Integer.MAX_VALUE);
                else if (totalRecord instanceof Number)
                    recordNumber = (Number) totalRecord;
                else if (totalRecord instanceof String)
                    recordNumber = new Integer((String) totalRecord);
                else
                    recordNumber = new Integer(Integer.MAX_VALUE);
            } else {
                recordNumber = new Integer(Integer.MAX_VALUE);
            }
        return recordNumber;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setTotalRecordName(String totalRecordName) {
        this.totalRecordName = totalRecordName;
    }
}
