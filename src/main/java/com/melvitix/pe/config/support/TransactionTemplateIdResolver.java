/*
 * Lets a bean report a string id for its transaction template.
 */
package com.melvitix.pe.config.support;

public interface TransactionTemplateIdResolver {
    String getTransactionTemplateId();
}
