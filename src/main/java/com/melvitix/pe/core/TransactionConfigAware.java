/*
 * Lets an object, such as ContextImpl, be handed its transaction configuration.
 */
package com.melvitix.pe.core;

public interface TransactionConfigAware {
    void setTransactionConfig(TransactionConfig transactionConfig);
}
