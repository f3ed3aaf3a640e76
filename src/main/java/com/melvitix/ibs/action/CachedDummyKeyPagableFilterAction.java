/*
 * Supplies the DummyKey continuation rule for the filtering query loop in
 * CachedPagableFilterAction. Nothing is added before each host call. After each reply, the reply's
 * continuation value is copied into the cached condition so the next call sends it back.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.Map;

/**
 * cached pagable action using DummyKey
 * @stereotype action
 * @preference key=pageSize;value=10;description=page size
 */
public class CachedDummyKeyPagableFilterAction
    extends CachedPagableFilterAction
{
    private String dummyKeyName = "DummyKey";
    private String dummyValueCheckCondition;
    private static Expr expr = new OgnlExpr();

    protected boolean isCompleted(Map responseData, CachedData cachedData)
    {
        String dummyValue = (String) responseData.get(dummyKeyName);
        // Written even when null or blank, so the condition always holds the latest reply's value.
        cachedData.condition.put(dummyKeyName, dummyValue);

        if (dummyValueCheckCondition != null)
        {
            // A configured expression replaces the default test and must evaluate to a non-null
            // Boolean.
            return ((Boolean) expr.getValue(dummyValueCheckCondition,
                responseData, cachedData)).booleanValue();
        }
        else
        {
            /**
             * if dummyKeyName -> "DummyKey" and dummyValueCheckCondition is not
             *  specified, use "DummyKey == null || DummyKey.trim().length() == 0"
             * to judge EOF
             */
            if ((dummyValue == null) || (dummyValue.trim().length() == 0))
            {
                // For example, a reply whose DummyKey is "   " trims to length 0, which ends the
                // loop.
                return true;
            }
        }

        return false;
    }

    protected void preIssueHostTrs(CachedData cachedData)
    {
        //do nothing
    }

    public void setDummyKeyName(String dummyKeyName)
    {
        this.dummyKeyName = dummyKeyName;
    }

    public void setDummyValueCheckCondition(String dummyValueCheckCondition)
    {
        this.dummyValueCheckCondition = dummyValueCheckCondition;
    }
}
