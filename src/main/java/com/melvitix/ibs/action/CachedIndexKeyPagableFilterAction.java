/*
 * Pages through the host by offset for the filtering query loop in CachedPagableFilterAction.
 * Before each host call it writes the step and the next offset into the cached condition. After
 * each reply it decides whether the loop may stop. The offset lives in the condition itself, so it
 * carries across calls for as long as the cached data is kept.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.Map;

/**
 * cached pagable action using LastPage Index Key
 * @stereotype action
 * @preference key=pageSize;value=10;description=page size
 */
public class CachedIndexKeyPagableFilterAction
    extends CachedPagableFilterAction
{
    private String offsetKeyName = "OffsetKey";
    private String stepKeyName = "StepKey";
    private int begin = 0;
    private int step = 1;
    private String bottomCheckCondition;
    private static Expr expr = new OgnlExpr();

    protected boolean isCompleted(Map responseData, CachedData cachedData)
    {
        // Without bottomCheckCondition every reply counts as the last, so each fetch makes one
        // host call. With it set, the expression is evaluated against the reply and the cached
        // data and must give a non-null Boolean.
        if (bottomCheckCondition != null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(
                    new StringBuffer(bottomCheckCondition).append("->")
                                                          .append(responseData)
                                                          .toString());
            }

            Boolean value = (Boolean) expr.getValue(bottomCheckCondition,
                    responseData, cachedData);

            if (log.isDebugEnabled())
            {
                log.debug(
                    new StringBuffer(bottomCheckCondition).append("->")
                                                          .append(value)
                                                          .toString());
            }

            return value.booleanValue();
        }
        else
        {
            return true;
        }
    }

    protected void preIssueHostTrs(CachedData cachedData)
    {
        cachedData.condition.put(stepKeyName, new Integer(step));

        // A stored offset that is not an Integer, for example a String left in the request data,
        // throws ClassCastException.
        Integer lastOffset = (Integer) cachedData.condition.get(offsetKeyName);
        Integer offset = null;

        // The first call starts at begin, and each later call adds step to the stored offset. With
        // begin 1 and step 10, the offsets sent are 1, 11, 21.
        if (lastOffset == null)
        {
            offset = new Integer(begin);
        }
        else
        {
            offset = new Integer(lastOffset.intValue() + step);
        }

        cachedData.condition.put(offsetKeyName, offset);
    }

    //sets the offset key name, same as setOffsetKeyName
    public void setIndexKeyName(String indexKeyName)
    {
        // Writes the same field as setOffsetKeyName, so whichever setter runs last decides the
        // key.
        this.offsetKeyName = indexKeyName;
    }

    /**
     * @param begin offset begin value
     */
    public void setBegin(int begin)
    {
        this.begin = begin;
    }

    /**
     * @param step offset step value
     */
    public void setStep(int step)
    {
        this.step = step;
    }

    /**
     * @param bottomCheckCondition A expression string used to judge bottom. 
     */
    public void setBottomCheckCondition(String bottomCheckCondition)
    {
        this.bottomCheckCondition = bottomCheckCondition;
    }

    public void setOffsetKeyName(String offsetKeyName)
    {
        this.offsetKeyName = offsetKeyName;
    }

    public void setStepKeyName(String stepKeyName)
    {
        this.stepKeyName = stepKeyName;
    }
}
