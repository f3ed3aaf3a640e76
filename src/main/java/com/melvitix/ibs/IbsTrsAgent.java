/*
 * Runs a configured transaction in-process: it builds a fresh context from the given id and data
 * and runs that transaction's template on it.
 */
package com.melvitix.ibs;

import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.service.Service;

import java.util.Map;

import org.springframework.context.support.ApplicationObjectSupport;

//交易实现
public class IbsTrsAgent extends ApplicationObjectSupport implements Service{

	//执行交易
	public Context execTransaction(String transId, Map data) throws PeException {
	    // The bean named by transId must be a TransactionConfig, or the cast fails.
	    TransactionConfig trsConfig = (TransactionConfig)getApplicationContext().getBean(transId);
	    Context _context = new ContextImpl(transId, trsConfig, new ClientInfoImpl("INNER", "localhost", "PE"));
	    _context.setDataMap(data);
	    // Client info is fixed to INNER, localhost and PE on every call; the returned context
	    // holds whatever the template wrote into it.
	    _context.getTransactionConfig().getTemplate().execute(_context);
	    return _context;
	}
}
