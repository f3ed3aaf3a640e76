/*
 * Ends the current step by throwing an exception chosen by two flags, carrying messageId as its
 * message key and at most one argument. runtimeException picks unchecked over checked, and
 * validationException picks the validation type over the plain Pe type, giving four possible
 * classes. The optional argument is the OGNL result of arg0 evaluated against the context's data
 * map.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.pe.validation.ValidationRuntimeException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * Description: 抛出一个异常
 * </P>
 */
public class ThrowException implements Executable {
    // --------------------------------------------------------
    // public method
    public void execute(Context ctx) throws PeException {
        Object[] args = null;
        // Once arg0 is set, args is a one-element array even if the expression yields null, so the
        // constructor taking args is used; only an unset arg0 leaves args null.
        if (arg0 != null) {
            Object value = expr.getValue(arg0, ctx.getDataMap(), ctx);
        	args = new Object[]{value};
        }
        // With the defaults, runtimeException false and validationException true, a checked
        // ValidationException is thrown; both true gives ValidationRuntimeException, and both
        // false gives PeException.
        if (runtimeException) {
            if (validationException) {
                if (args == null) {
                    throw new ValidationRuntimeException(messageId);
                } else {
                    throw new ValidationRuntimeException(messageId, args);
                }
            } else {
                if (args == null) {
                    throw new PeRuntimeException(messageId);
                } else {
                    throw new PeRuntimeException(messageId, args);
                }
            }
        } else {
            if (validationException) {
                if (args == null) {
                    throw new ValidationException(messageId);
                } else {
                    throw new ValidationException(messageId, args);
                }
            } else {
                if (args == null) {
                    throw new PeException(messageId);
                } else {
                    throw new PeException(messageId, args);
                }
            }
        }
    }

    /**
     * @param messageId
     *            The messageId to set.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @param runtimeException
     *            The runtimeException to set.
     */
    public void setRuntimeException(boolean runtimeException) {
        this.runtimeException = runtimeException;
    }

    /**
     * @param validationException
     *            The validationException to set.
     */
    public void setValidationException(boolean validationException) {
        this.validationException = validationException;
    }

    /**
     * @param arg0 The arg0 to set.
     */
    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    // --------------------------------------------------------
    // property injection
    private String messageId;

    private boolean runtimeException = false;

    private boolean validationException = true;

    private String arg0;
    
    private static Expr expr = new OgnlExpr();

    protected Log log = LogFactory.getLog(this.getClass());
}
