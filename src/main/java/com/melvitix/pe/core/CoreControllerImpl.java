package com.melvitix.pe.core;

import com.melvitix.pe.validation.Validation;

import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Runs a transaction by its id: the validation of its fields, then its template's chain, on a
 * context that stays reachable through getContext() on the running thread.
 */
public class CoreControllerImpl extends ApplicationObjectSupport {
    private static final ThreadLocal CURRENT = new ThreadLocal();

    /**
     * The context running on this thread, or null outside a transaction.
     */
    public static Context getContext() {
        return (Context) CURRENT.get();
    }

    public ContextImpl createContext(String transactionId, ClientInfo clientInfo) throws PeException {
        Object config = transactionId == null || !getApplicationContext().containsBean(transactionId)
                ? null : getApplicationContext().getBean(transactionId);
        if (!(config instanceof TransactionConfig)) {
            throw new PeException("system.undefined_transaction", new Object[]{transactionId});
        }
        return new ContextImpl(transactionId, (TransactionConfig) config, clientInfo);
    }

    public void execute(Context context) throws PeException {
        Object previous = CURRENT.get();
        CURRENT.set(context);
        try {
            Validation.validate(context, context.getTransactionConfig().getValidators());
            context.getTransactionConfig().getTemplate().getChain().execute(context, null);
        } finally {
            CURRENT.set(previous);
        }
    }
}
