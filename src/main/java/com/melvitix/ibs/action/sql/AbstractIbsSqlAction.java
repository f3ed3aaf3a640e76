/*
 * Builds the parameter map for a named SQL statement from the request context and passes it to a
 * subclass hook. execute puts the locale into the context's data map. It can then merge in the
 * context variable and the user and customer fields, logs the map, and calls inner with that same
 * map, so subclasses see every key added here. submit and init both route to execute, so a form
 * submission and a page load run the same statement. The flags are set through setters before use.
 */
package com.melvitix.ibs.action.sql;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.PageLoader;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.action.support.AbstractJdbcAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;

import java.sql.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractIbsSqlAction extends AbstractJdbcAction implements
        Executable, Submitable, PageLoader {
    /**
     * When true, execute adds the transaction time and the user and customer keys through
     * prepareCommonFields; off by default.
     */
    protected boolean prepareCommonFields = false;

    /**
     * When true, execute copies the context variable into the data map before inner runs; off by
     * default.
     */
    private boolean mergeContextVariable;

    /**
     * Key under which a context variable that is not a Map is stored when merging.
     */
    private String mergeName = "_Variable";

    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Writes into the given map and overwrites any key of the same name already there. The
     * timestamp is stored twice: as it is, and as a java.sql.Date built from its milliseconds. The
     * user id is added only when a user is present. The sequence and customer keys are added only
     * for an IbsUser, and the customer keys only when that user has a Cif.
     */
    protected void prepareCommonFields(Context context, Map map) {
        map.put("_TransactionTimestamp", context.getTimestamp());
        map.put("_TransactionSqlDate", new Date(
                context.getTimestamp().getTime()));
        User user = context.getUser();
        if (user != null) {
            map.put("_UserId", user.getUserId());
            if (user instanceof IbsUser) {
                map.put("_UserSeq", ((IbsUser) user).getUserSeq());
                Cif cif = ((IbsUser) user).getCif();
                if (cif != null) {
                    map.put("_BankId", cif.getBankId());
                    map.put("_BranchId", cif.getBranchId());
                    map.put("_DeptId", cif.getDeptId());
                    map.put("_CifNo", cif.getId());
                    map.put("_BankSeq", cif.getBankSeq());
                    map.put("_BranchSeq", cif.getBranchSeq());
                    map.put("_DeptSeq", cif.getDeptSeq());
                    map.put("_CifSeq", cif.getCifSeq());
                }
            }
        }
    }

    public void execute(Context context) throws PeException {
        // This is the context's own data map, so keys added here stay in the context after the
        // action.
        Map map = context.getDataMap();
        map.put("_Locale", context.getLocale().toString());
        if (mergeContextVariable) {
            Object variable = context.getVariable();
            if (variable != null) {
                // A Map variable is spread key by key, overwriting equal keys in the data map; any
                // other object goes in whole under mergeName.
                if (variable instanceof Map) {
                    map.putAll((Map) variable);
                } else {
                    map.put(mergeName, variable);
                }
            }
        }
        // Runs after the merge, so the common fields win over same-named keys taken from the
        // variable.
        if (prepareCommonFields) {
            prepareCommonFields(context, map);
        }
        if (log.isDebugEnabled()) {
            log.debug(map);
        }
        inner(context, map);
    }

    protected abstract void inner(Context context, Map map);

    public void setPrepareCommonFields(boolean prepareCommonFields) {
        this.prepareCommonFields = prepareCommonFields;
    }

    public void submit(Context context) throws PeException {
        this.execute(context);
    }

    public void init(Context context) throws PeException {
        this.execute(context);
    }

    public void setMergeContextVariable(boolean mergeContextVariable) {
        this.mergeContextVariable = mergeContextVariable;
    }

    public void setMergeName(String mergeName) {
        this.mergeName = mergeName;
    }
}
