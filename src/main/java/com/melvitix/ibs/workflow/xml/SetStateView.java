/*
 * Writes a view name into the context's data map under property, which defaults to _ViewName, and
 * then sets the context state. The value is the current context variable when no value is
 * configured, the OGNL result of the value when usingExpr is on, and the configured string itself
 * otherwise.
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
 * <P>Description: 用于设置视图名称，同时设置相应的状态</P>
 */
public class SetStateView implements Executable {

    public void execute(Context ctx) throws PeException {
        if (rawValue == null) {
            //use context's variable as view name, the state is left unchanged
            ctx.setData(property, ctx.getVariable());
            return;
        } else {
            Object value;
            // usingExpr defaults to false, so a value such as order.type is stored as that literal
            // text unless usingExpr is set.
            if (usingExpr) {
                //evaluate rawValue as ognl 
                value = expr.getValue(rawValue, ctx.getDataMap(), ctx);
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("getValue: ").append(value).toString());
                }
            } else {
                value = rawValue;
            }
            ctx.setData(property, value);
        }
        // Reached only when a value was configured; state is 0 if setState was never called.
        ctx.setState(state);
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
        this.rawValue = value;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public void setUsingExpr(boolean usingExpr) {
        this.usingExpr = usingExpr;
    }
    
    /**
     * 需要设置的变量的名字
     * 默认为'_ViewName'
     */
    private String property = "_ViewName";
    
    /**
     * 属性值表达式
     */
    private String rawValue;
    
    private int state;
    
    private boolean usingExpr = false;
    
    private static Expr expr = new OgnlExpr();

    protected Log log = LogFactory.getLog(this.getClass());
}
