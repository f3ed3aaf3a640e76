/*
 * Checks that a submitted account number belongs to the current user and meets rules passed as
 * attributes, then returns the number or the account. validate reads optional permission and type
 * regexes, a check expression, a bean name and a conversion code. It then looks the account up
 * either in a list property of the user named by propertyName or through the user's own search by
 * id. A non-String value, a failed rule or no match raises the validation error built from message
 * and the field name.
 */
package com.melvitix.ibs.validator;

import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.common.util.regex.PatternPool;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.AbstractValidator;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.BeanWrapperImpl;

public class AccountValidator extends AbstractValidator {

    static final String ACCOUNTS = "accounts";
    
    private String propertyName;
    
    /**
     * Evaluates acCheck with the account as its root; the result must be a Boolean.
     */
    private Expr expr = new OgnlExpr();
    
    /**
     * Empty hook that runs after the attribute rules pass and before the account is stored or
     * returned; a subclass can throw here to reject the account.
     */
    public void internalValidate(String name, Account value, Map attributes,
            String message, Context context) throws ValidationException {
    }

    public Object validate(String name, Object value, Map attributes,
            String message, Context context) throws ValidationException {

        Pattern acPermission = null;
        Pattern acType = null;
        String acCheckExpr = null;
        String acBeanName = null;
        if (attributes != null) {
            String permissionRegex = (String) attributes.get("acPermission");
            if (permissionRegex != null) {
                acPermission = PatternPool.getPattern(permissionRegex);
            }

            String typeRegex = (String) attributes.get("acType");
            if (typeRegex != null) {
                acType = PatternPool.getPattern(typeRegex);
            }

            acCheckExpr = (String) attributes.get("acCheck");

            acBeanName = (String) attributes.get("acBeanName");
        }

        // Only the first character counts, and a blank attribute keeps "0"; for example, name
        // "payAcct" with acConvert "2" stores account.toMap() as payAcct_map and returns the
        // number, while an unknown code also returns the number.
        String acConvert = "0";  // 0:id, 1:Account, 2:map, 3:obj
        String convert = attributes == null ? null
            : (String) attributes.get("acConvert");
        if (convert != null && convert.trim().length() > 0) {
            acConvert = convert;
        }

        // A null or non-String value fails before any lookup.
        if (!(value instanceof String)) {
            throw error(message, new Object[] { name });
        }

        String acNo = (String) value;
        // The context user must be an IbsUser.
        IbsUser ibsUser = (IbsUser) context.getUser();

        if (propertyName != null) {
            BeanWrapperImpl bean = new BeanWrapperImpl(ibsUser);
            // The named property, resolved by Spring's BeanWrapper, must hold a List of Account
            // objects.
            List acList = (List) bean.getPropertyValue(propertyName);
            for (Iterator it = acList.iterator(); it.hasNext();) {
                Account account = (Account) it.next();
                // The first account with an equal id is used; later duplicates are never reached.
                if (account.getId().equals(acNo)) {
                    if (acPermission != null
                        && !acPermission.matcher(account.getPermission())
                            .matches()) {
                        throw error(message, new Object[] { name });
                    }

                    if (acType != null
                        && !acType.matcher(account.getType()).matches()) {
                        throw error(message, new Object[] { name });
                    }

                    // Rules run in the order permission, type, expression, hook; the first failure
                    // throws, so acBeanName is stored only after all of them pass.
                    if (acCheckExpr != null) {
                        boolean passed
                            = ((Boolean) expr.getValue(acCheckExpr,
                            null, account)).booleanValue();
                        if (!passed) {
                            throw error(message, new Object[] { name });
                        }
                    }

                    internalValidate(name, account, attributes, message,
                    context);

                    if (acBeanName != null) {
                        context.setData(acBeanName, account);
                    }

                    switch (acConvert.charAt(0)) {
                    case '0': {
                        return acNo;
                    }
                    case '1': {
                        return account;
                    }
                    case '2': {
                        context.setData(name + "_map", account.toMap());
                        return acNo;
                    }
                    case '3': {
                        context.setData(name + "_obj", account);
                        return acNo;
                    }
                    default:
                        return acNo;
                    }
                }
            }
        } else {
        
	        // A null result means the user has no such account and falls through to the final
	        // error.
	        Account account = ibsUser.searchAccountById(acNo);
	
	        if (account != null) {
	            if (acPermission != null
	                && !acPermission.matcher(account.getPermission()).matches()) {
	                throw error(message, new Object[] { name });
	            }
	
	            if (acType != null
	                && !acType.matcher(account.getType()).matches()) {
	                throw error(message, new Object[] { name });
	            }
	
	            if (acCheckExpr != null) {
	                boolean passed
	                    = ((Boolean) expr.getValue(acCheckExpr,
	                    null, account)).booleanValue();
	                if (!passed) {
	                    throw error(message, new Object[] { name });
	                }
	            }
	
	            internalValidate(name, account, attributes, message, context);
	
	            if (acBeanName != null) {
	                context.setData(acBeanName, account);
	            }
	
	            switch (acConvert.charAt(0)) {
	            case '0': {
	                return acNo;
	            }
	            case '1': {
	                return account;
	            }
	            case '2': {
	                context.setData(name + "_map", account.toMap());
	                return acNo;
	            }
	            case '3': {
	                context.setData(name + "_obj", account);
	                return acNo;
	            }
	            default:
	                return acNo;
	            }
	        }
        }

        // Reached when the list holds no matching id or the search found nothing.
        throw error(message, new Object[] { name });
    }

    // ~~ getters/setters ====================================================
    
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}
