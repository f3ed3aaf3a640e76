/*
 * Pages through a database query. execute puts user and customer identifiers into the data map and
 * gets the total row count, querying it only when the context lacks one. It moves an out-of-range
 * start index back into range and fetches one page with the list SQL. List and pageSize are always
 * stored, and recordNumber is stored when freshly counted. With autoSave, recordNumber, pageSize,
 * currentIndex and List are all stored wrapped in SaveObject.
 */
package com.melvitix.ibs.action;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.SaveObject;
import com.melvitix.pe.core.User;

import java.util.Map;

public class PagableQueryAction extends IbsQueryAction {
    private String queryCountSql;

    private String queryListSql;

    private int pageSize = 10;

    private boolean autoSave = false;

    protected Object queryRecordNumber(Map parameter) {
        return getSqlMap().queryForObject(queryCountSql, parameter);
    }

    protected Object queryForList(Map parameter, int currentIndex, int pageSize) {
        return getSqlMap().queryForList(queryListSql, parameter, currentIndex, pageSize);
    }

    /**
     * Writes into the context's own data map, which also serves as the SQL parameter object. It
     * adds the user id and, for an IbsUser, its user sequence. For an IbsUser with a CIF it also
     * adds the bank, branch, department and customer ids and sequences. The locale is added only
     * when there is a user.
     */
    protected Map initParameters(Context context) {
        Map m = context.getDataMap();

        User user = context.getUser();
        if (user != null) {
            m.put("_UserId", user.getUserId());
            if (user instanceof IbsUser) {
                m.put("_UserSeq", ((IbsUser) user).getUserSeq());
                Cif cif = ((IbsUser) user).getCif();
                if (cif != null) {
                    m.put("_BankId", cif.getBankId());
                    m.put("_BranchId", cif.getBranchId());
                    m.put("_DeptId", cif.getDeptId());
                    m.put("_CifNo", cif.getId());
                    m.put("_BankSeq", cif.getBankSeq());
                    m.put("_BranchSeq", cif.getBranchSeq());
                    m.put("_DeptSeq", cif.getDeptSeq());
                    m.put("_CifSeq", cif.getCifSeq());
                }
            }
            m.put("_Locale", context.getLocale().toString());
        }
        return m;
    }

    protected Number resolvePageSize(Context context) {
        Integer pageSize = context.getInteger("pageSize");
        if (pageSize == null)
            pageSize = new Integer(this.pageSize);
        return pageSize;
    }

    public void execute(Context context) throws PeException {
        Map parameter = initParameters(context);

        int recordNumber;
        Number tmp = context.getInteger("recordNumber");
        // The count query runs only when the context has no recordNumber yet; its result may be a
        // Number or anything whose string form parses as an int.
        if (tmp == null) {
            Object o = queryRecordNumber(parameter);
            context.setData("recordNumber", o);
            if (o instanceof Number)
                recordNumber = ((Number) o).intValue();
            else
                recordNumber = Integer.parseInt(o.toString());
        } else
            recordNumber = tmp.intValue();

        int currentIndex = 0;
        tmp = context.getInteger("currentIndex");
        if (tmp != null) {
            currentIndex = tmp.intValue();
        }

        Number pageSize = resolvePageSize(context);
        context.setData("pageSize", pageSize);
        // An index at or past the total moves to the start of the last page. With page size 10, 25
        // records give 25 % 10 = 5 and index 20. 30 records give remainder 0, which becomes 10, so
        // again index 20. 0 records give t = 10 > 0, so index 0.
        if (currentIndex >= recordNumber) {
            int t = recordNumber % pageSize.intValue();
            if (t == 0) {
                t = pageSize.intValue();
            }
            if (recordNumber >= t) {
                currentIndex = recordNumber - t;
            } else
                currentIndex = 0;

        }

        // Only with autoSave is currentIndex written back, and every value is wrapped in
        // SaveObject.
        if (autoSave) {
            context.setData("recordNumber", new SaveObject(new Integer(recordNumber)));
            context.setData("pageSize", new SaveObject(pageSize));
            context.setData("currentIndex", new SaveObject(new Integer(currentIndex)));
            context.setData("List", new SaveObject(queryForList(parameter, currentIndex, pageSize.intValue())));
        } else {
            context.setData("List", queryForList(parameter, currentIndex, pageSize.intValue()));
        }
    }

    public void setQueryCountSql(String queryCountSql) {
        this.queryCountSql = queryCountSql;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setQueryListSql(String queryListSql) {
        this.queryListSql = queryListSql;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }
}
