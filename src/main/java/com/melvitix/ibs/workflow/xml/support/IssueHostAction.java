/*
 * Sends the context's data map to a host through a Transport service found by name. Before
 * sending, it optionally merges the context variable, fills in common fields and generates a
 * journal number, in that order. Each step can overwrite keys written by the step before it.
 * Common fields are on by default, so a host transaction code must be configured; otherwise
 * execute throws. The host's reply either goes under resultName or is placed into the context
 * according to its type. Lookups go through the workflow bound to the current thread.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.action.TrsCodeResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.id.IdFactory;

import java.util.Map;

public class IssueHostAction extends AbstractIbsAction {
    private String hostTransport;

    private String hostTrsCode;

    private String trsCodeResolverId;
    
    /**
     * Looked up lazily from trsCodeResolverId on first use and then cached for the life of this
     * action.
     */
    private TrsCodeResolver trsCodeResolver;

    /**
     * Defaults to true, unlike the SQL actions, so either hostTrsCode or trsCodeResolverId must be
     * set.
     */
    protected boolean prepareCommonFields = true;

    protected boolean generateJnlNo = false;

    private boolean mergeContextVariable;

    private String mergeName = "_Variable";

    private String idFactoryId;
    
    private String resultName;

    /**
     * Adds _JnlNo only when the named id-factory service is found. The generated id must be a
     * String.
     */
    protected void generateJnlNo(Map dataMap) {
        IdFactory idFactory = (IdFactory)getService(idFactoryId);
        if (idFactory != null) {
            dataMap.put("_JnlNo", (String) idFactory.generate());
        }
    }

    protected void prepareCommonFields(Context context, Map dataMap) {
    	// A fixed hostTrsCode wins over the resolver. With neither configured, or when the
    	// resolver returns null, this throws "ibs.cannot_resolve_hosttrscode".
    	if (hostTrsCode != null) {
    		dataMap.put("_HostTransactionCode", hostTrsCode);
    	} else if (trsCodeResolverId != null) {
    		if (trsCodeResolver == null) {
    			trsCodeResolver = (TrsCodeResolver)getBean(trsCodeResolverId);
    		}
    		// This local variable shadows the field, which keeps its null value.
    		String hostTrsCode = trsCodeResolver.resolve(context);
    		if (hostTrsCode == null) {
    			throw new PeRuntimeException("ibs.cannot_resolve_hosttrscode");
    		}
    		dataMap.put("_HostTransactionCode", hostTrsCode);
    	} else {
    		throw new PeRuntimeException("ibs.cannot_resolve_hosttrscode");
    	}
    	
    	dataMap.put("_TransactionTimestamp", context.getTimestamp());
    	
        User user = context.getUser();
        // Only an IbsUser with a Cif contributes fields here, namely branch id and cif number.
        // Unlike the SQL actions, no _UserId is added.
        if (user != null && user instanceof IbsUser) {
            Cif cif = ((IbsUser) user).getCif();
            if (cif != null) {
            	dataMap.put("_BranchId", cif.getBranchId());
            	dataMap.put("_CifNo", cif.getId());
            }
        }
    }

    public void execute(Context context) throws PeException {
        Map dataMap = context.getDataMap();
        if (mergeContextVariable) {
            Object variable = context.getVariable();
            if (variable != null) {
                if (variable instanceof Map) {
                    dataMap.putAll((Map) variable);
                } else {
                    dataMap.put(mergeName, variable);
                }
            }
        }
        if (prepareCommonFields) {
            prepareCommonFields(context, dataMap);
        }
        if (generateJnlNo) {
            generateJnlNo(dataMap);
        }
        Transport transport =(Transport) getService(hostTransport);
        Object result = transport.submit(dataMap);        
        if (resultName != null) {
        	context.setData(resultName, result);
        } else {
        	// A Map reply replaces the whole data map. Any other reply, including null, is stored
        	// under "_RESULT".
        	if (result instanceof Map) {
            	context.setDataMap((Map)result);	
            } else {
            	context.setData("_RESULT", result);
            }        	
        }      
    }

    public void setHostTransport(String hostTransport) {
        this.hostTransport = hostTransport;
    }

    public void setHostTrsCode(String hostTrsCode) {
        this.hostTrsCode = hostTrsCode;
    }

    public void setGenerateJnlNo(boolean generateJnlNo) {
        this.generateJnlNo = generateJnlNo;
    }

    public void setMergeContextVariable(boolean mergeContextVariable) {
        this.mergeContextVariable = mergeContextVariable;
    }

    public void setMergeName(String mergeName) {
        this.mergeName = mergeName;
    }

    public void setPrepareCommonFields(boolean prepareCommonFields) {
        this.prepareCommonFields = prepareCommonFields;
    }

	public void setTrsCodeResolverId(String trsCodeResolverId) {
		this.trsCodeResolverId = trsCodeResolverId;
	}

	public void setIdFactoryId(String idFactoryId) {
        this.idFactoryId = idFactoryId;
    }

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
}
