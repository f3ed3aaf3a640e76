/*
 * A template for SQL actions. execute prepares the shared data map and then hands it to the
 * subclass's inner method, which runs one statement. Preparation happens in a fixed order: first
 * the locale, then the optional merge of the context variable, then the optional common fields.
 * Both options are off by default. The SQL map comes from the workflow bound to the current
 * thread, so these actions only run inside a workflow.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.workflow.xml.XmlWorkflow;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;

import java.sql.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.orm.ibatis.SqlMapClientOperations;

public abstract class AbstractIbsSqlAction implements Executable {
    protected Log log = LogFactory.getLog(this.getClass());

    protected boolean prepareCommonFields = false;

    private boolean mergeContextVariable;

    private String mergeName = "_Variable";

    /**
     * Adds the transaction timestamp in two forms; the context timestamp must therefore be
     * non-null. Any user adds _UserId. Only an IbsUser adds _UserSeq, and only an IbsUser with a
     * Cif adds the bank, branch, department and cif identifiers.
     */
    protected void prepareCommonFields(Context context, Map dataMap) {
    	dataMap.put("_TransactionTimestamp", context.getTimestamp());
    	dataMap.put("_TransactionSqlDate", new Date(context.getTimestamp().getTime()));
    	
        User user = context.getUser();
        if (user != null) {
        	dataMap.put("_UserId", user.getUserId());
        	if (user instanceof IbsUser) {
        		dataMap.put("_UserSeq", ((IbsUser) user).getUserSeq());
        		Cif cif = ((IbsUser) user).getCif();
        		if (cif != null) {
        			dataMap.put("_BankId", cif.getBankId());
        			dataMap.put("_BranchId", cif.getBranchId());
        			dataMap.put("_DeptId", cif.getDeptId());
                	dataMap.put("_CifNo", cif.getId());
                	dataMap.put("_BankSeq", cif.getBankSeq());
            		dataMap.put("_BranchSeq", cif.getBranchSeq());
            		dataMap.put("_DeptSeq", cif.getDeptSeq());
            		dataMap.put("_CifSeq", cif.getCifSeq());
        		}
        	}
        }
    }

    public void execute(Context context) throws PeException {
        Map dataMap = context.getDataMap();
        dataMap.put("_Locale", context.getLocale().toString());
        // A Map variable has its entries copied in, overwriting keys that already exist. Any other
        // non-null object is stored under mergeName, which defaults to "_Variable".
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
        // Runs after the merge, so the common fields overwrite any merged entries with the same
        // keys.
        if (prepareCommonFields) {
            prepareCommonFields(context, dataMap);
        }
        if (log.isDebugEnabled()) {
            log.debug(dataMap);
        }
        inner(context, dataMap);
    }

    /**
     * Receives the fully prepared map and does the SQL work, writing results back into the
     * context.
     */
    protected abstract void inner(Context context, Map dataMap);

    public void setPrepareCommonFields(boolean prepareCommonFields) {
        this.prepareCommonFields = prepareCommonFields;
    }

    public SqlMapClientOperations getSqlMap() {
    	return ((XmlWorkflow)XmlWorkflow.currentXmlWorkFlow.get()).getSqlMap();
    }
    
    public void setMergeContextVariable(boolean mergeContextVariable) {
        this.mergeContextVariable = mergeContextVariable;
    }

    public void setMergeName(String mergeName) {
        this.mergeName = mergeName;
    }
}
