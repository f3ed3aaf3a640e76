/*
 * Validates an account-number field by finding an account access-control bean through bank rules
 * and asking it for the account the user may use. validate derives the product from the
 * transaction, resolves the bean id, and fetches the bean from the Spring context. It can then
 * check the account with an OGNL expression and store it in the context. A failure to get an
 * account, or a false check, becomes the validator's error for the field.
 */
package com.melvitix.uibs.validator;

import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.AbstractValidator;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;
import com.melvitix.uibs.AcAccessControl;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 根据规则取得账户信息
 * <p>
 * 可进行账户属性的校验。
 */
public class RuleAccountValidator extends AbstractValidator implements ApplicationContextAware {

    private ApplicationContext applicationContext;
    private CachedBankRuleAttribute ruleAttribute;
    private JdbcTrsGroupRole rolePool;
    /**
     * Fallback bean ids, keyed by field short name plus .BeanId, used when no rule names one.
     */
    private Map beanIds;
    private Expr expr = new OgnlExpr();

    public RuleAccountValidator() {
        this.beanIds = new HashMap();
        this.beanIds.put("AcNo.BeanId", "SimpleQueryAcAccessControl");
        this.beanIds.put("PayerAcNo.BeanId", "SimplePayerAcAccessControl");
        this.beanIds.put("PayeeAcNo.BeanId", "SimplePayeeAcAccessControl");
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public Object validate(String name, Object value, Map params, String key, Context ctx) throws ValidationException {

        String ac = null;
        String acKey = null;
        String acExpr = null;
        if (params != null) {
            acKey = (String) params.get("ruleAcAC");
            // A missing or empty ruleAcAC leaves ac null, so the account is not stored.
            if (acKey != null && acKey.length() > 0) {
                ac = acKey;
            }
            acExpr = (String) params.get("ruleAcCheck");
        }

        // A null or non-string value fails validation before any lookup.
        if (!(value instanceof String)) {
            throw error(key, new Object[]{name});
        }
        String acNo = (String) value;

        IbsUser user = (IbsUser) ctx.getUser();
        String trsCode = ctx.getTransactionId();
        String productId = rolePool.getProductIdByTrsCode(trsCode);
        // A logged-in user is required, because the bank sequence comes only from the user's
        // customer record.
        String bankSeq = user.getCif().getBankSeq().toString();

        String shortName = name;
        int dotPos = name.lastIndexOf('.');
        if (dotPos >= 0) {
            shortName = name.substring(dotPos + 1);
        }

        BankSysRule rule;
        String beanId;
        // The bean id is looked up in order: product-specific rule, field-wide rule, then built-in
        // default. For field form.PayerAcNo in product P1 that is P1.PayerAcNo.BeanId, then
        // PayerAcNo.BeanId, then SimplePayerAcAccessControl.
        String trsKeyName = new StringBuffer(productId).append('.').append(shortName).append(".BeanId").toString();
        rule = this.ruleAttribute.getResourceWithNull(bankSeq, "AcAccessControl", trsKeyName);
        if (rule != null) {
            beanId = rule.getRuleDef();
        } else {
            String keyName = new StringBuffer(shortName).append(".BeanId").toString();
            rule = this.ruleAttribute.getResourceWithNull(bankSeq, "AcAccessControl", keyName);
            if (rule != null) {
                beanId = rule.getRuleDef();
            } else {
                beanId = (String) this.beanIds.get(keyName);
                if (beanId == null) {
                    // Reached only for fields other than AcNo, PayerAcNo and PayeeAcNo when
                    // neither rule exists.
                    throw new PeRuntimeException("cannot_find_rule", new Object[]{"AcAccessControl", keyName, trsKeyName});
                }
            }
        }
        AcAccessControl accessControl = (AcAccessControl) getApplicationContext().getBean(beanId);
        if (accessControl == null) {
            throw new PeRuntimeException("undefined_ac_access_control_bean", new Object[]{beanId});
        }

        // The access-control bean decides whether the user may use this account for the product;
        // null means no.
        Account account = accessControl.check(user, productId, shortName, acNo);
        if (account == null) {
            throw error(key, new Object[]{name});
        }

        // The ruleAcCheck expression is evaluated with the account as root and must yield a
        // Boolean; anything else fails the cast.
        if (acExpr != null && !((Boolean) expr.getValue(acExpr, null, account)).booleanValue()) {
            throw error(key, new Object[]{name});
        }

        if (ac != null) {
            // Stores the account under the ruleAcAC name for later steps; the field value itself
            // is returned unchanged.
            ctx.setData(ac, account);
        }
        return value;
    }

    public void setCachedBankRuleAttribute(CachedBankRuleAttribute ruleAttribute) {
        this.ruleAttribute = ruleAttribute;
    }

    public void setRolePool(JdbcTrsGroupRole rolePool) {
        this.rolePool = rolePool;
    }
}
