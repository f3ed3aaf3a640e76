/*
 * Base query action whose execute calls the overridable prepare hook and then the inherited
 * process step.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * 所有client端的查询action都应从此class继承
 * 
 */
public class IbsQueryAction extends AbstractIbsAction implements Executable {

    public void prepare(Context context) throws PeException {
    }

    public void execute(Context context) throws PeException {
        prepare(context);

        process(context);
    }
}
