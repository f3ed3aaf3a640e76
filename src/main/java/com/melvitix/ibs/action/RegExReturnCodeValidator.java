/*
 * Rejects a host reply when an OGNL condition over the reply map is true. The thrown
 * RemoteRejectException carries errorKeyPrefix plus the reply code under keyName, text joined from
 * several reply fields and the remote journal number. When the condition is false, check returns
 * quietly.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.common.util.regex.Pattern;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.RemoteRejectException;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.Map;

public class RegExReturnCodeValidator implements ReturnCodeValidator {
    private Pattern pattern;

    private String keyName;

    /**
     * Filled from a comma-separated list: "msg1,msg2" gives two keys whose values are joined in
     * that order.
     */
    private String[] messageKeyNames;

    private String errorKeyPrefix = "host.";
    
    private String condition;

    private String filler=" "; 
    
    private boolean enableDefaultMessage = true;
    
    private String remoteJnlNoKeyName;

    public void check(Object data) throws ValidationException {
        if (data == null)
            throw new ValidationException("ibserror.input_object_is_null");

        Map map = (Map) data;
        Expr expr = new OgnlExpr();
        boolean ok;
        try{
            // The condition must evaluate to a Boolean. Any evaluation failure, including a
            // non-Boolean result, becomes a PeRuntimeException naming the expression and the map.
            ok = ((Boolean)expr.getValue(condition, map,map)).booleanValue();
        }catch(Exception e){
            throw new PeRuntimeException("invalid expr:"+condition+" map:"+map,e);
        }
        if(!ok) return;
        
        String ec = (String) map.get(keyName);
        String rmtJnlNo = (String)map.get(remoteJnlNoKeyName);
        
        if (enableDefaultMessage) {
            if (messageKeyNames != null) {
                StringBuffer buf=new StringBuffer();
                // Null fields are skipped, and each present value is followed by filler, a single
                // space by default, so values A and B give "A B ".
                for(int i=0;i<messageKeyNames.length;i++) {
                    Object o=map.get(messageKeyNames[i]);
                    if(o!=null) buf.append(o).append(filler);
                }
                ValidationException ve = new RemoteRejectException(errorKeyPrefix + ec, buf.toString(),rmtJnlNo);
                // The default message is the joined text when any field was present, otherwise the
                // error key itself.
                if (buf.length()>0)
                    ve.setDefaultMessage(buf.toString());
                else
                    ve.setDefaultMessage(errorKeyPrefix + ec);
                throw ve;
            } else {
                ValidationException exception = new RemoteRejectException(errorKeyPrefix + ec,null,rmtJnlNo);
                exception.setDefaultMessage(errorKeyPrefix + ec);
                throw exception;
            }
        } else {
            // Without default messages the same exceptions are thrown, but no default message is
            // set on them.
            if (messageKeyNames != null) {
                StringBuffer buf=new StringBuffer();
                for(int i=0;i<messageKeyNames.length;i++) {
                    Object o=map.get(messageKeyNames[i]);
                    if(o!=null) buf.append(o).append(filler);
                }
                throw new RemoteRejectException(errorKeyPrefix + ec, buf.toString(),rmtJnlNo);
            } else
                throw new RemoteRejectException(errorKeyPrefix + ec,null,rmtJnlNo);
        }
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setErrorKeyPrefix(String errorKeyPrefix) {
        this.errorKeyPrefix = errorKeyPrefix;
    }

    /**
     * Splits the comma-separated list into messageKeyNames, so the argument must not be null.
     */
    public void setMessageKeyName(String messageKeyName) {
        this.messageKeyNames = messageKeyName.split(",");
    }
    
    public void setCondition(String condition){
        this.condition=condition;
    }

    public void setEnableDefaultMessage(boolean enableDefaultMessage) {
        this.enableDefaultMessage = enableDefaultMessage;
    }

    public void setFiller(String filler) {
        this.filler = filler;
    }

    public void setRemoteJnlNoKeyName(String remoteJnlNoKeyName) {
        this.remoteJnlNoKeyName = remoteJnlNoKeyName;
    }   
}
