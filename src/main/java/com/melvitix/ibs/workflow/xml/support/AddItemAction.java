/*
 * Appends a new item to the list stored under listName and stores that list back. By default the
 * new item is an empty HashMap; subclasses can change this by overriding resolveNewItem. The list
 * must already exist in the context.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.HashMap;
import java.util.List;

public class AddItemAction implements Action, Executable {
    private String listName;

    public void execute(Context context) throws PeException {
        List dataList = (List) context.getData(listName);
        dataList.add(resolveNewItem(context));
        context.setData(listName, dataList);
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    protected Object resolveNewItem(Context context) {
        return new HashMap();
    }
}
