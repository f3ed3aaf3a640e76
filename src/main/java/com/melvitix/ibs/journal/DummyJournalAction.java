/*
 * Assigns a journal number from the injected id factory to "_JnlNo" in the context without writing
 * any journal record.
 */
package com.melvitix.ibs.journal;

import com.melvitix.pe.action.AbstractExecutableAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.service.id.IdFactory;

public class DummyJournalAction extends AbstractExecutableAction {
    private IdFactory idFactory;

    private boolean externFlag = true;

    private String defaultJnlStatus = "0";

    public void execute(Context ctx) throws PeException {
        // idFactory must be set before execute runs; the generated id is stored as returned.
        ctx.setData("_JnlNo", getIdFactory().generate());
    }

    public IdFactory getIdFactory() {
        return idFactory;
    }

    public void setIdFactory(IdFactory idFactory) {
        this.idFactory = idFactory;
    }

}
