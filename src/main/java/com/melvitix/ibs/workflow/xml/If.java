/*
 * Runs its single action when an OGNL test evaluated against the context's data map is true, and
 * otherwise runs its Else child if one was added. Children are sorted by type in addChild: an Else
 * becomes the else clause, anything else becomes the action, and each slot takes one child.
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
 * Description: 直接用OGNL提供相应的功能
 * </P>
 */
public class If extends AbstractElement implements Executable {
    // --------------------------------------------------------
    // public method
    public void execute(Context ctx) throws PeException {
        // The test must evaluate to a Boolean: any other type fails the cast, and a null result
        // fails on booleanValue with a NullPointerException.
        Boolean b = (Boolean) expr.getValue(test, ctx.getDataMap(), ctx);
        if (b.booleanValue()) {
            // With no action, a true test does nothing and the else clause is still skipped.
            if (action != null) {
                action.execute(ctx);
            }
        } else {
            if (elseClause != null) {
                elseClause.execute(ctx);
            }
        }
    }

    /**
     * Order of adding does not matter, since the Else is told apart by type; a second Else or a
     * second action throws PeRuntimeException.
     */
    public void addChild(Object child) {
        if (child instanceof Else) {
            if (elseClause != null) {
                throw new PeRuntimeException(
                        "ibs.workflow.if.too_much_else");
            } else {
                elseClause = (Else) child;
            }
        } else {
            if (action != null) {
                throw new PeRuntimeException(
                        "ibs.workflow.if.too_much_child");
            } else {
                action = (Executable) child;
            }
        }
    }

    public Object getChild(int index) {
        return null;
    }
    
    public Object getChild(String key) {
        return null;
    }
    
    public Object[] getChildren() {
        return null;
    }
    
    // --------------------------------------------------------
    // property injection
    public void setTest(String test) {
        this.test = test;
    }

    
    public void addChild(int index, Object child) {}
    
    public void removeChild(int index) {}
    
    public void removechild(Object child) {}
    
    /**
     * 执行的动作
     * 可以不存在
     */
    private Executable action;
    
    /**
     * 如果内部的动作没有被执行，执行else里面的动作
     */
    private Else elseClause;

    // --------------------------------------------------------
    // property injection
    private static Expr expr = new OgnlExpr();

    //ognl的测试表达式
    private String test;
}
