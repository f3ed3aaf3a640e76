/*
 * Serves one page per call from rows cached in the session under _CachedPageSessionData, and calls
 * the host only when the cache cannot fill the requested page. Each host call sends the cached
 * condition and appends the reply's list to the cache. It then stores the reply's DummyKey back
 * into the condition so the next call continues from there; a blank or missing DummyKey marks the
 * end. The request supplies currentIndex, pageSize and recordNumber, and the context gets the page
 * under List plus a recordNumber that is exact only once the end is reached.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.SessionUpdatableContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * a cached pagable query action. will subList
 * from cached list at every pagableQueryAction is called, avoiding to
 * issue host transaction. will only set a sublist into context at every issuing
 * while cache all data into CachedData.
 * @stereotype compositeAction
 * @preference key=pageSize;value=10;description=page size
 * @see com.melvitix.ibs.action.CachedIndexKeyPagableFilterAction,com.melvitix.ibs.action.CachedDummyKeyPagableFilterAction
 */
public class CachedPagableQueryAction extends IbsQueryAction
{
    private int pageSize = 10;
    /**
     * Key read from each reply and written into the condition for the next host call.
     */
    private String dummyKeyName = "DummyKey";
    private String listName = "List";

    public String getDummyKeyName()
    {
        return dummyKeyName;
    }

    protected boolean query(Context requestContext, CachedData cachedData)
        throws PeException
    {
        // issueHostTrs also writes common fields such as _TransName into this same condition map,
        // so they stay in the cache for later calls.
        Map resultMap = (Map) issueHostTrs(requestContext, cachedData.condition);

        // Rows are appended without filtering. A reply with no list adds nothing but can still end
        // the query.
        if (resultMap.get(listName) != null) cachedData.list.addAll((List) resultMap.get(listName));

        String dummyValue = (String) resultMap.get(dummyKeyName);
        cachedData.condition.put(dummyKeyName, dummyValue);

        /**
         * if host no dummyKeyName field in response msg,then
         * this transaction is one-hop.
         */
        if ((dummyValue == null) || (dummyValue.trim().length() == 0))
        {
            return true;
        }

        return false;
    }

    protected Number resolvePageSize(Context requestContext)
    {
        // A pageSize in the request overrides the configured default of 10. execute then echoes it
        // back into the context.
        Integer pageSize = requestContext.getInteger("pageSize");

        if (pageSize == null)
        {
            pageSize = new Integer(this.pageSize);
        }

        return pageSize;
    }

    public void execute(Context requestContext) throws PeException
    {
        Integer recordNumber = requestContext.getInteger("recordNumber");

        // A missing or zero recordNumber starts a fresh query by dropping any cached rows.
        if ((recordNumber == null) || (recordNumber.intValue() == 0))
        {
            ((SessionUpdatableContext) requestContext).removeSessionAttribute("_CachedPageSessionData");
        }

        String resetPageCache = requestContext.getString("_ResetPageCache");

        // _ResetPageCache set to "true" in any letter case also drops the cache.
        if ((resetPageCache != null) &&
                resetPageCache.equalsIgnoreCase("true"))
        {
            ((SessionUpdatableContext) requestContext).removeSessionAttribute("_CachedPageSessionData");
        }

        CachedData cachedData = (CachedData) requestContext.getSessionAttribute("_CachedPageSessionData");

        // A cache left by a different transaction id is discarded as well, so each transaction
        // pages over its own rows.
        if ((cachedData == null) ||
                !cachedData.transactionId.equals(
                    requestContext.getTransactionId()))
        {
            cachedData = new CachedData();
            cachedData.transactionId = requestContext.getTransactionId();
            cachedData.eof = false;
            cachedData.list = new ArrayList();
            // The first call's data map becomes the host request condition for every later fetch
            // of this cache.
            cachedData.condition = requestContext.getDataMap();
        }

        Number currentIndexN = requestContext.getInteger("currentIndex");
        int currentIndex = 0;

        if (currentIndexN != null)
        {
            currentIndex = currentIndexN.intValue();
        }

        Number pageSizeAttr = resolvePageSize(requestContext);
        int iPageSize = pageSizeAttr.intValue();
        requestContext.setData("pageSize", pageSizeAttr);

        List pageList = null;

        for (;;)
        {
            // For example, take pageSize 10, currentIndex 20 and 25 cached rows. Since 25 < 30 and
            // EOF is not set, the host is called. If it adds 10 rows, the next pass returns rows
            // 20 to 29. If the reply instead ends the data at 25 rows, the EOF branch returns rows
            // 20 to 24.
            if (cachedData.list.size() >= (currentIndex + iPageSize))
            {
                //download pagesize record from cached data list
                pageList = cachedData.list.subList(currentIndex,
                        currentIndex + iPageSize);

                // subList returns a view backed by the cached list, not a separate copy.
                break;
            }
            else if (cachedData.eof)
            {
                //download all from cached data list
                pageList = cachedData.list.subList(currentIndex,
                        cachedData.list.size());

                // Once EOF is set, a currentIndex greater than the cached size makes subList throw
                // IndexOutOfBoundsException.
                break;
            }
            else
            {
                //retrieve new data from host
                cachedData.eof = query(requestContext, cachedData);

                // Each pass makes one host call. The loop ends only when the cache covers the page
                // or a reply marks EOF; there is no limit on passes.
                if (log.isDebugEnabled())
                {
                    log.debug(
                        new StringBuffer("EOF:").append(cachedData.condition)
                                                .toString());
                }

                /**
                 * If some exception occur, will re-issue this transaction in next invocation!
                 * Not change anything between "cachedData and cachedData.list" in next
                 * invocation!
                 */
                ((SessionUpdatableContext) requestContext).setSessionAttribute("_CachedPageSessionData",
                    cachedData);
            }
        }

        // The page is always published under the fixed key List, whatever listName is set to.
        requestContext.setData("List", pageList);

        // Later pages restore the first call's condition, including the latest DummyKey, as the
        // context's data map. recordNumber is then the cached size at EOF, or Integer.MAX_VALUE to
        // signal that more rows may follow.
        if (cachedData.condition != null)
        {
            requestContext.setDataMap(cachedData.condition);
        }

        //reset record number
        requestContext.setData("recordNumber",
            cachedData.eof ? new Integer(cachedData.list.size())
                           : new Integer(Integer.MAX_VALUE));

        //save or update cachedData
        ((SessionUpdatableContext) requestContext).setSessionAttribute("_CachedPageSessionData",
            cachedData);

        if (log.isDebugEnabled())
        {
            log.debug(new StringBuffer("recordNumber:").append(recordNumber)
                                                       .append(" currentIndex:")
                                                       .append(currentIndex)
                                                       .append(" iPageSize:")
                                                       .append(iPageSize)
                                                       .append(" cachedData:")
                                                       .append(cachedData)
                                                       .append(" pageList:")
                                                       .append(pageList)
                                                       .toString());
        }
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setDummyKeyName(String dummyKeyName)
    {
        this.dummyKeyName = dummyKeyName;
    }

    public void setListName(String listKeyName)
    {
        this.listName = listKeyName;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public String getListName()
    {
        return listName;
    }
}
