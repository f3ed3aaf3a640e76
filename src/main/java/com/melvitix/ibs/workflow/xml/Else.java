/*
 * Holds the single branch an If runs when its test is false; execute just runs that child on the
 * same context.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.util.config.AbstractElement;

public class Else extends AbstractElement implements Executable {

    // --------------------------------------------------------
    public void execute(Context ctx) throws PeException {
        // A child must have been added before execute is called.
        child.execute(ctx);
    }

    /**
     * Only one child is accepted; a second throws PeRuntimeException, so several steps must be
     * wrapped in one container such as a Sequence.
     */
    public void addChild(Object o) {
        if (child == null) {
            child = (Executable) o;
        } else {
            throw new PeRuntimeException(
                    "ibs.workflow.else.too_much_child");
        }
    }
    
    public Object getChild(int index) {
        return null;
    }
    
    public Object getChild(String key) {
        return null;
    }
    
    public Object[] getChildren() {
        return null;
    }
    public void addChild(int index, Object child) {}
    public void removeChild(int index) {}
    public void removechild(Object child) {}
    
    private Executable child;
    
}
