package com.melvitix.pe.validation.rule;

import com.melvitix.pe.core.PeRuntimeException;

import java.util.Map;

import ognl.Ognl;
import ognl.OgnlException;

/**
 * OGNL: names are read from the root; the map's entries are #variables, and the map itself is
 * #request. Note that OGNL reads '1' as a char: write "1".
 */
public class OgnlExpr implements Expr {
    public Object getValue(String expression, Map variables, Object root) {
        Map context = Ognl.createDefaultContext(root);
        if (variables != null) {
            context.putAll(variables);
            context.put("request", variables);
        }
        try {
            return Ognl.getValue(expression, context, root);
        } catch (OgnlException e) {
            throw new PeRuntimeException("pe.invalid_expr", e, new Object[]{expression});
        }
    }

    public void setValue(String expression, Object root, Object value) {
        try {
            Ognl.setValue(expression, Ognl.createDefaultContext(root), root, value);
        } catch (OgnlException e) {
            throw new PeRuntimeException("pe.invalid_expr", e, new Object[]{expression});
        }
    }
}
