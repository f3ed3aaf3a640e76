/*
 * One branch of a Choose: execute evaluates its OGNL test against the context's data map and, when
 * it is true, runs its single action if present, reporting through its boolean result whether it
 * matched so Choose can stop searching.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.util.config.AbstractElement;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

/**
 * <P>
 * Description: 用作构成Choose的一个组成部分
 * </P>
 */
public class When extends AbstractElement {
    // --------------------------------------------------------
    // public method
    public boolean execute(Context ctx) throws PeException {
        // The test must evaluate to a Boolean; any other type fails the cast, and a null result
        // fails on booleanValue.
        Boolean b = (Boolean) expr.getValue(test, ctx.getDataMap(), ctx);
        if (b.booleanValue()) {
            if (action!=null) {
                action.execute(ctx);
            }
            // True is returned on a match even with no action, so an empty When still claims the
            // Choose and its otherwise is skipped.
            return true;
        } else {
            return false;
        }
    }

    /**
     * One action only; a second child throws PeRuntimeException.
     */
    public void addChild(Object o) {
        if (action == null) {
            action = (Executable) o;
        } else {
            throw new PeRuntimeException(
                    "ibs.workflow.when.too_much_child");
        }
    }

    // --------------------------------------------------------
    // property injection
    private static Expr expr = new OgnlExpr();

    private Executable action;
    
    private String test;
    
    public Object getChild(int index) {
        return null;
    }
    
    public Object getChild(String key) {
        return null;
    }
    
    public Object[] getChildren() {
        return null;
    }
    
    /**
     * @param test The test to set.
     */
    public void setTest(String test) {
        this.test = test;
    }

    
    public void addChild(int index, Object child) {}
    
    public void removeChild(int index) {}
    
    public void removechild(Object child) {}
}
