package com.melvitix.ibs.action;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * cached data, each filter action will have a cached data object in session context.
 * it contains:<br>
 * <ul><li>transaction id</li>
 * <li>eof flag</li>
 * <li>filtered data</li>
 * <li>filter condition</li>
 * </ul>
 */
public class CachedData implements Serializable
{
    public String transactionId;

    public boolean eof;
    public List list;
    public Map condition;

    public String toString()
    {
        return new StringBuffer("CachedData:").append("TransactionId ")
                                              .append(transactionId).append(" ")
                                              .append(eof).append(" ")
                                              .append(condition).append(" ")
                                              .append(list).toString();
    }
}
