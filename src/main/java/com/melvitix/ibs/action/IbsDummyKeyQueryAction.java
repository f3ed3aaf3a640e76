/*
 * Query action that wraps the inherited process step in the converter's parse before and format
 * after when a DummyKeyConverter is set. Without a converter it just runs prepare and then
 * process.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

public class IbsDummyKeyQueryAction extends AbstractIbsAction implements Executable {

    private DummyKeyConverter dummyKeyConverter;

    /**
     * Empty hook that runs before any key conversion; subclasses override it to set up the
     * context.
     */
    public void prepare(Context context) throws PeException {
    }

    public void execute(Context context) throws PeException {
        prepare(context);

        if (dummyKeyConverter != null) {
            dummyKeyConverter.parse(context);
            process(context);
            dummyKeyConverter.format(context);
        } else {
            process(context);
        }
    }

    public void setDummyKeyConverter(DummyKeyConverter dummyKeyConverter) {
        this.dummyKeyConverter = dummyKeyConverter;
    }
}
