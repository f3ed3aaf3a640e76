package com.melvitix.pe.action.support;

import com.melvitix.pe.accesscontrol.DelayControlItem;
import com.melvitix.pe.accesscontrol.ResourceList;
import com.melvitix.pe.action.AbstractExecutableAction;
import com.melvitix.pe.core.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Puts each resource list of lists (data name to list) in the data under its name: its ids, each
 * with its item's counter.
 */
public class ResourceListAction extends AbstractExecutableAction {
    private Map lists;

    public void execute(Context context) {
        Map data = new HashMap();
        for (Iterator i = lists.entrySet().iterator(); i.hasNext();) {
            Map.Entry list = (Map.Entry) i.next();
            Map items = new TreeMap(((ResourceList) list.getValue()).find(null));
            for (Iterator j = items.entrySet().iterator(); j.hasNext();) {
                Map.Entry item = (Map.Entry) j.next();
                item.setValue(new Integer(((DelayControlItem) item.getValue()).getCounter()));
            }
            data.put(list.getKey(), items);
        }
        context.setDataMap(data);
    }

    public void setLists(Map lists) {
        this.lists = lists;
    }
}
