/*
 * Writes a view reference into the context's data map under the key _dynamicViewReferer, taking
 * the current context variable when no value is set, the OGNL result of the value when usingExpr
 * is on, or the value text as it is.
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
public class SetView implements Executable {

    public void execute(Context ctx) throws PeException {
        // Same selection as SetStateView, but no state is set and this class has no setter for
        // property, so the key is the field's initial value.
        if (rawValue == null) {

            ctx.setData(property, ctx.getVariable());
        } else {
            Object value;
            if (usingExpr) {
                value = expr.getValue(rawValue, ctx.getDataMap(), ctx);
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("getValue: ").append(value).toString());
                }
            } else {
                value = rawValue;
            }
            ctx.setData(property, value);
        }
    }

    /**
     * @param value
     *            The value to set.
     */
    public void setValue(String value) {
        this.rawValue = value;
    }

    public void setUsingExpr(boolean usingExpr) {
        this.usingExpr = usingExpr;
    }

    /**
     * 需要设置的变量的名字 默认为'_dynamicViewReferer'
     */
    private String property = "_dynamicViewReferer";

    /**
     * 属性值表达式
     */
    private String rawValue;

    private boolean usingExpr = false;

    private static Expr expr = new OgnlExpr();

    protected Log log = LogFactory.getLog(this.getClass());
}
