package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.SessionUpdatableContext;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * a cached pagable query action, retrieve data from host filtered by filterCondition
 * and cache them to session context as a CachedData object.
 * will subList  from cached list at every pagableQueryAction is called, avoiding to
 * issue host transaction. will only set a sublist into context at every issuing
 * while cache all data into CachedData.
 * @stereotype compositeAction
 * @preference key=pageSize;value=10;description=page size
 * @preference key=listName;value=List;description=list key name from response msg
 * @preference key=maxLoop;value=100;description=loop constraint value
 */
public abstract class CachedPagableFilterAction extends IbsQueryAction
{
    private int pageSize = 10;
    private String listName = "List";
    private static Expr expr = new OgnlExpr();
    private String filterCondition;
    private int maxLoop = 100;

    protected boolean query(Context requestContext, CachedData cachedData)
        throws PeException
    {
        for (int i = 0; i < maxLoop; i++)
        {
            preIssueHostTrs(cachedData);

            Map resultMap = (Map) issueHostTrs(requestContext,
                    cachedData.condition);

            List list = (List) resultMap.get(listName);

            if ((list != null) && (list.size() > 0))
            {
                //filter here
                for (Iterator j = list.iterator(); j.hasNext();)
                {
                    Map dataMap = (Map) j.next();

                    if (log.isDebugEnabled())
                    {
                        log.debug(new StringBuffer(String.valueOf(filterCondition)).append("->")
                                                                   .append(dataMap)
                                                                   .toString());
                    }

                    Boolean value = (Boolean) expr.getValue(filterCondition,
                            dataMap, requestContext);

                    if (log.isDebugEnabled())
                    {
                        log.debug(
                            new StringBuffer(String.valueOf(filterCondition)).append("->")
                                                             .append(value)
                                                             .toString());
                    }

                    if (!value.booleanValue())
                    {
                        j.remove();
                    }
                }

                cachedData.list.addAll(list);
            }

            if (isCompleted(resultMap, cachedData))
            {
                return true;
            }
        }

        throw new PeRuntimeException("exceeds maxloop");
    }

    public void execute(Context requestContext) throws PeException
    {
        Integer recordNumber = requestContext.getInteger("recordNumber");

        if (recordNumber == null)
        {
            ((SessionUpdatableContext) requestContext).removeSessionAttribute("_CachedPageSessionData");
        }

        CachedData cachedData = (CachedData) requestContext.getSessionAttribute("_CachedPageSessionData");

        if ((cachedData == null) ||
                !cachedData.transactionId.equals(
                    requestContext.getTransactionId()))
        {
            cachedData = new CachedData();
            cachedData.transactionId = requestContext.getTransactionId();
            cachedData.eof = false;
            cachedData.list = new ArrayList();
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
            if (cachedData.list.size() >= (currentIndex + iPageSize))
            {
                //download pagesize record from cached data list
                pageList = cachedData.list.subList(currentIndex,
                        currentIndex + iPageSize);

                break;
            }
            else if (cachedData.eof)
            {
                //download all from cached data list
                pageList = cachedData.list.subList(currentIndex,
                        cachedData.list.size());

                break;
            }
            else
            {
                //retrieve new data from host
                cachedData.eof = query(requestContext, cachedData);

                /**
                * If some exception occur, will re-issue this transaction in next invocation!
                * Not change anything between "cachedData and cachedData.list" in next
                * invocation!
                */
                ((SessionUpdatableContext) requestContext).setSessionAttribute("_CachedPageSessionData",
                    cachedData);
            }
        }

        requestContext.setData("List", pageList);

        if (cachedData.condition != null)
        {
            requestContext.setDataMap(cachedData.condition);
        }

        //re-calculate record number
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

    protected Number resolvePageSize(Context requestContext)
    {
        Integer pageSize = requestContext.getInteger("pageSize");

        if (pageSize == null)
        {
            pageSize = new Integer(this.pageSize);
        }

        return pageSize;
    }

    /**
     * judge to whether the cache data can be used as the return data for transaction,
     * you can do your own logic here.
     * @param responseData host return data
     * @param cachedData cached data
     * @return boolean true if cache[0-> current offset:current offset+page size] can be 
     * download as response data
     */
    protected abstract boolean isCompleted(Map responseData,
        CachedData cachedData);

    protected abstract void preIssueHostTrs(CachedData cachedData);

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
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

    public void setFilterCondition(String filterCondition)
    {
        this.filterCondition = filterCondition;
    }

    public void setMaxLoop(int maxLoop)
    {
        this.maxLoop = maxLoop;
    }
}
