/*
 * For each row map in the list stored under listName, it takes the row's keyName value and looks
 * it up in the map stored under mapName. A Map match is merged into the row, and any other match
 * goes under "_MergedField". Rows are changed in place. For example, row {ID=A} with lookup map
 * {A={NAME=x}} becomes {ID=A, NAME=x}.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MergeMap2List implements Action, Executable {
    private String mapName;
    
    private String listName;
    
    private String keyName;
    
    public void execute(Context context) throws PeException {
        Map dataMap = (Map)context.getData(mapName);
        List dataList = (List)context.getData(listName);
        for (Iterator iter = dataList.iterator(); iter.hasNext();) {
            Map map = (Map)iter.next();
            Object value = dataMap.get(map.get(keyName));
            if (value != null) {
                if (value instanceof Map) {
                    map.putAll((Map)value);
                } else {
                    map.put("_MergedField", value);
                }
            } else {
                addDefaultValues(context, map);
            }
        }
    }
    
    /**
     * Called for rows that have no matching entry; it does nothing unless a subclass overrides it.
     */
    protected void addDefaultValues(Context context, Map row) {
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }	
}
