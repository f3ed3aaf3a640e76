/*
 * Stores a value in the context's data map under the key in property: either the result of an OGNL
 * expression evaluated against the data map, or, with no expression, the current context variable.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * Description: 直接用OGNL提供相应的功能
 * </P>
 */
public class SetData implements Executable {

    public void execute(Context ctx) throws PeException {
        // With no value set, it copies the loop item, so inside a For body this saves the current
        // item, for example a Map.Entry, under property.
        if (expression == null) {
            ctx.setData(property, ctx.getVariable());
        } else {
            Object value = expr.getValue(expression, ctx.getDataMap(), ctx);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer("getValue: ").append(value).toString());
            }
            ctx.setData(property, value);
        }
    }

    /**
     * @param property
     *            The property to set.
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * @param value
     *            The value to set.
     */
    public void setValue(String value) {
        this.expression = value;
    }

    private String property;

    private String expression;

    private static Expr expr = new OgnlExpr();

    protected Log log = LogFactory.getLog(this.getClass());
}
