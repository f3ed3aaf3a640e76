/*
 * Sends a host message over TCP to an address chosen per bank at call time. submit resolves the
 * bank sequence from the current user or, failing that, from the BankId in the context. It then
 * reads optional CSXml rules for Host, Port and Timeout, using the configured fields for any rule
 * that is missing. Each call builds a fresh transport through createTransport, which subclasses
 * override to change the transport type.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.TransformTransport;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.comm.tcp.SimpleTcpTransport;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleBasedTcpTransport implements Transport  {
    private String host;
    private int port;
    /**
     * Used as the timeout when neither a per-code nor a general Timeout rule exists and setTimeout
     * was never called.
     */
    private int timeout=0;
    
    
    private CachedBankRuleAttribute cachedBankRuleAttribute;
    
    protected Log log = LogFactory.getLog(getClass());
    /**
     * A new transport is built per call, so no connection object is shared between calls.
     */
    protected Transport createTransport(String host,int port,int timeout){
        SimpleTcpTransport stt=new SimpleTcpTransport();
        stt.setHost(host);
        stt.setPort(port);
        stt.setTimeout(timeout);
        stt.setUibs(true);
        return stt;
    }
    public Object submit(Object msg) throws CommunicationException {
        // The host transaction code is used only to form the per-code timeout rule id and in the
        // debug log.
        String hostTrsCode=(String)TransformTransport.getInputData().get("_HostTransactionCode");
        String bankSeq; 
        Context ctx=CoreControllerImpl.getContext();
        IbsUser user=(IbsUser)ctx.getUser();
        if(user!=null)
        	bankSeq=user.getCif().getBankSeq().toString();
        else{
        	String bid=ctx.getString("BankId");            
        	if(bid!=null){	    			
	    		Bank bk = cachedBankPool.getResource(bid);
	    		if (bk != null)
	    			bankSeq=bk.getBankSeq().toString();
	    		else
	    			throw new PeRuntimeException("uibs.invalid_bankid", new Object[] {ctx.getTransactionId()});
        	}else
        		throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[] {ctx.getTransactionId()});
        }
        // Per-bank overrides are kept in locals, so the configured fields shared by all calls are
        // never changed.
        String host=this.host;
        int port=this.port;
        int timeout=this.timeout;
        BankSysRule bs=cachedBankRuleAttribute.getResourceWithNull(bankSeq,"CSXml","Host");
        if (bs!=null)
            host=bs.getRuleDef();
        bs=cachedBankRuleAttribute.getResourceWithNull(bankSeq,"CSXml","Port");
        // A rule value that is not a number makes parseInt throw NumberFormatException.
        if (bs!=null)
            port=Integer.parseInt(bs.getRuleDef());
        // Looks for a per-code timeout first and the general "Timeout" rule second; host code T1
        // is looked up as "Timeout.T1".
        bs=cachedBankRuleAttribute.getResourceWithNull(bankSeq,"CSXml",new StringBuffer("Timeout").append('.').append(hostTrsCode).toString());
        if (bs!=null)
        	timeout=Integer.parseInt(bs.getRuleDef());
        else{
			bs=cachedBankRuleAttribute.getResourceWithNull(bankSeq,"CSXml","Timeout");
	        if (bs!=null)
	        	timeout=Integer.parseInt(bs.getRuleDef());
        }

        if(log.isDebugEnabled())
            log.debug(new StringBuffer("bankSeq:").append(bankSeq).append(
                    " HostTrsCode:").append(hostTrsCode).append(" host:").append(
                    host).append(" port:").append(port).append(" timeout:")
                    .append(timeout).toString());
         
        return createTransport(host,port,timeout).submit(msg);
    }
    
    /**
     * @param host The host to set.
     */
    public void setHost(String host) {
        this.host = host;
    }
    /**
     * @param port The port to set.
     */
    public void setPort(int port) {
        this.port = port;
    }
    public void setTimeout(int timeout) {
        this.timeout=timeout;
    }
    /**
     * @param cachedBankRuleAttribute The cachedBankRuleAttribute to set.
     */
    public void setCachedBankRuleAttribute(
            CachedBankRuleAttribute cachedBankRuleAttribute) {
        this.cachedBankRuleAttribute = cachedBankRuleAttribute;
    }
    
    private CachedBankPool cachedBankPool;
	public void setCachedBankPool(CachedBankPool cachedBankPool) {
		this.cachedBankPool = cachedBankPool;
	}    
}
