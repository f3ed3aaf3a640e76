package com.melvitix.pe.template;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.chain.Chain;
import com.melvitix.pe.chain.TemplateChain;
import com.melvitix.pe.config.support.SqlMapAware;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.service.Service;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.orm.ibatis.SqlMapClientOperations;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A template that is a Spring application object: services are its context's beans, and the
 * transaction template is the bean "transactionTemplate" unless one is set. It may also fill
 * another template's action slot.
 */
public abstract class AbstractApplicationObjectTemplate extends ApplicationObjectSupport
        implements Template, SqlMapAware, Action {
    private Map actions;
    private List commands;
    private SqlMapClientOperations sqlMap;
    private TransactionTemplate transactionTemplate;

    public abstract void execute(Context context) throws PeException;

    public Map getActions() {
        return actions;
    }

    public void setActions(Map actions) {
        this.actions = actions;
    }

    public Chain getChain() {
        return new TemplateChain(commands, this);
    }

    public void setCommands(List commands) {
        this.commands = commands;
    }

    public SqlMapClientOperations getSqlMap() {
        return sqlMap;
    }

    public void setSqlMap(SqlMapClientOperations sqlMap) {
        this.sqlMap = sqlMap;
    }

    public TransactionTemplate getTransactionTemplate() {
        if (transactionTemplate == null) {
            transactionTemplate = (TransactionTemplate) getApplicationContext().getBean("transactionTemplate");
        }
        return transactionTemplate;
    }

    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    public Service getService(String id) {
        return (Service) getApplicationContext().getBean(id);
    }

    /**
     * The action in slot name: the transaction's own first, then this template's; null when
     * neither has one.
     */
    protected Action getAction(String name, Context context) {
        TransactionConfig config = context.getTransactionConfig();
        if (config != null && config.getActions() != null && config.getActions().containsKey(name)) {
            return (Action) config.getActions().get(name);
        }
        return actions == null ? null : (Action) actions.get(name);
    }

    /**
     * The first action of the transaction that is of the given type, or null.
     */
    protected Action resolveAction(String transactionId, Class type) {
        Map transactionActions = TransUtil.getActionsByTransactionId(getApplicationContext(), transactionId);
        for (Iterator i = transactionActions.values().iterator(); i.hasNext();) {
            Object action = i.next();
            if (type.isInstance(action)) {
                return (Action) action;
            }
        }
        return null;
    }
}
