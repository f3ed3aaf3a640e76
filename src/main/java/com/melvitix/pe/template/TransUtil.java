package com.melvitix.pe.template;

import com.melvitix.pe.core.TransactionConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.ApplicationContext;

public class TransUtil {

    /**
     * All actions of a transaction by slot: its template's, overridden by its own; empty for an
     * unknown transaction.
     */
    public static Map getActionsByTransactionId(ApplicationContext context, String transactionId) {
        Map result = new LinkedHashMap();
        if (transactionId == null || !context.containsBean(transactionId)) {
            return result;
        }
        TransactionConfig config = (TransactionConfig) context.getBean(transactionId);
        if (config.getTemplate() != null && config.getTemplate().getActions() != null) {
            result.putAll(config.getTemplate().getActions());
        }
        if (config.getActions() != null) {
            result.putAll(config.getActions());
        }
        return result;
    }

    /**
     * The transaction's data as it is shown: an ordered copy, by name, since no transaction
     * configures an order of its own fields.
     */
    public static Map sortMapForTransaction(ApplicationContext context, String transactionId, Map data) {
        return new TreeMap(data);
    }
}
