/*
 * Runs a single body step repeatedly, setting the context variable to the current item before each
 * run. With items set, an OGNL expression is evaluated against the data map and its result is
 * walked as an array, Collection or Map, or run once as a single value; without items, the
 * integers from begin to end inclusive are used. If varStatus names a data key, the zero-based
 * iteration count is stored there on each run, and the variable held before the loop is put back
 * afterwards.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.util.config.AbstractElement;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * Description: 有一个body构件，可以循环执行
 * </P>
 */
public class For extends AbstractElement implements Executable {
    // --------------------------------------------------------
    // public method
    public void execute(Context ctx) throws PeException {
        Object outer = ctx.getVariable();
        if (items != null) {
            // items:
            // 首先解析出values，然后遍历，将每个value都设置为context的variable，
            // 并执行body构件
            Object values = expr.getValue(items, ctx.getDataMap(), ctx);
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer("items: ").append(values).toString());
            }
            Iterator iter = null;
            if (values instanceof Object[]) {// array to list
                iter = Arrays.asList((Object[]) values).iterator();
            } else if (values instanceof Collection) {//list
                iter = ((Collection) values).iterator();
            } else if (values instanceof Map) {//entry list
                // Map items are Map.Entry objects, so the body reads key and value from the
                // variable, as TestAction does.
                iter = ((Map) values).entrySet().iterator();
            } else {// single object
                // A null result runs the body zero times and leaves the variable untouched; any
                // other non-container value runs it once with index 0.
                if (values != null) {
                    ctx.setVariable(values);
                    if (varStatus != null) {
                        ctx.setData(varStatus, new Integer(0));
                    }
                    body.execute(ctx);
                    ctx.setVariable(outer);
                }
                return;
            }
            //作为一个列表处理
            int index = 0;
            while (iter.hasNext()) {
                Object item = iter.next();
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("item: ").append(item)
                            .toString());
                }
                ctx.setVariable(item);
                if (varStatus != null) {
                    // index++ stores 0 for the first item, so varStatus counts from zero.
                    ctx.setData(varStatus, new Integer(index++));
                }
                body.execute(ctx);
            }
            // The variable is reset to its value before the loop, so a nested For keeps the outer
            // loop's item.
            ctx.setVariable(outer);
        } else {
            // begin,end,step
            int index = 0;
            // Inclusive on both ends: begin 1, end 5, step 2 gives 1, 3, 5 with indexes 0, 1, 2;
            // begin greater than end runs the body zero times.
            for (int i = begin; i <= end; i += step) {
                ctx.setVariable(new Integer(i));
                if (varStatus != null) {
                    ctx.setData(varStatus, new Integer(index++));
                }
                body.execute(ctx);
            }
            ctx.setVariable(outer);
        }
    }

    /**
     * Exactly one body is accepted; a second child throws PeRuntimeException.
     */
    public void addChild(Object o) {
        if (body == null) {
            body = (Executable) o;
        } else {
            throw new PeRuntimeException(
                    "ibs.workflow.for.too_much_child");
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
    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setStep(int step) {
        this.step = step;
    }
    
    public void setItems(String items) {
        this.items = items;
    }
    
    public void setVarStatus(String varStatus) {
        this.varStatus = varStatus;
    }
    
    public void addChild(int index, Object child) {}
    public void removeChild(int index) {}
    public void removechild(Object child) {}
    
    private Executable body;

    private int begin;

    private int end;

    private int step;

    private static Expr expr = new OgnlExpr();

    private String items;
    
    private String varStatus;

    protected Log log = LogFactory.getLog(this.getClass());
}
