/*
 * Builds a new list from the list stored under listName, keeping only the elements that
 * isDeleteItem rejects. The new list then replaces the old one under the same name, and the old
 * list is left unchanged.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeleteItemAction implements Action, Executable {
    private String listName;

    public void execute(Context context) throws PeException {
        List dataList = (List) context.getData(listName);
        List newList = new ArrayList();
        for (Iterator iter = dataList.iterator(); iter.hasNext();) {
            Object object = iter.next();
            if (!isDeleteItem(object, context)) {
                newList.add(object);
            }
        }
        context.setData(listName, newList);
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    /**
     * Each element must be a Map. Only a "YN" value of exactly "Y" marks a row for deletion, so
     * "y", null or a missing key all keep the row.
     */
    protected boolean isDeleteItem(Object object, Context context) {
        Map map = (Map) object;
        String yn = (String) map.get("YN");
        if (yn != null && yn.equals("Y")) {
            return true;
        } else {
            return false;
        }
    }
}
