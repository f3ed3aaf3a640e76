/*
 * Prints diagnostic lines to standard error when executed: its configured name, then the context
 * variable, split into key and value when it is a Map.Entry such as a For loop over a Map
 * produces.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

public class TestAction implements Action, Executable {

    public void execute(Context ctx) throws PeException {
        System.err.println(new StringBuffer("My name is: ").append(name).toString());
        Object variable = ctx.getVariable();
        // A null variable ends the step after the name line has been printed.
        if (variable==null) {
            return;
        } 
        if (variable instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry)variable;
            System.err.println(new StringBuffer("key:").append(entry.getKey()).toString());
            System.err.println(new StringBuffer("value:").append(entry.getValue()).toString());
        } else {
            System.err.println(new StringBuffer("variable:").append(variable).toString());
        }
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }
    private String name;
    
}
