/*
 * Checks that an entered account id is in the current user's account list, which is read as a bean
 * property of the user object. Optional acPermission and acType regex options further filter the
 * matched account. The first character of the acConvert option chooses the result: '1' returns the
 * Account, '2' and '3' store its map or the object in the context, and anything else returns the
 * id. A non-string value, or no account passing the checks, raises the message code with the field
 * name.
 */
package com.melvitix.ibs.validator;

import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.common.util.regex.PatternPool;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.AbstractValidator;
import com.melvitix.pe.validation.ValidationException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.BeanWrapperImpl;

/**
 * 验证录入账户或者卡号是否一定在当前用户拥有的账户列表中
 */
public class ExAccountValidator extends AbstractValidator {
	/**
	 * Name of the user bean property that must yield a List of Account objects to search.
	 */
	private String propertyName = "accounts";
	
	/**
	 * Runs on each accepted account before conversion; it is empty here, so subclasses can add
	 * checks by throwing ValidationException.
	 */
	public void internalValidate(String name, Account account, Map options, String messageCode,  Context context) throws ValidationException{
		
	}
	
	public Object validate(String name, Object value, Map options,  String messageCode, Context context) throws ValidationException {
		Pattern permit = null;
		Pattern type = null;
		
		if (options != null) {
			String accPermission = (String) options.get("acPermission");
			if (accPermission != null) {
				permit = PatternPool.getPattern(accPermission);
			}
			
			String accountType = (String) options.get("acType");
			if (accountType != null) {
				type = PatternPool.getPattern(accountType);
			}
		}
		
		// With dest left at "0" no switch case matches, so the plain id is returned.
		String dest = "0";
    	String acConvert = options != null ? (String) options.get("acConvert") : null;
    	if((acConvert!=null)&&(acConvert.trim().length()>0))
    		dest = acConvert;
	
		if (!(value instanceof String)) {
			throw error(messageCode, new Object[] { name });
		}
		String accountId = (String) value;
		IbsUser user = (IbsUser) context.getUser();
		BeanWrapperImpl wrapper = new BeanWrapperImpl(user);
		
		List accountList = (List) wrapper.getPropertyValue(propertyName);
		for (Iterator it = accountList.iterator(); it.hasNext();) {
			Account account = (Account) it.next();
			if (account.getId().equals(accountId)){
				// An account with the right id that fails a filter is skipped, and if none passes
				// the loop ends in the error.
				if (permit != null && !permit.matcher(account.getPermission()).matches()){
					continue;
				}
				if (type != null && !type.matcher(account.getType()).matches()){
					continue;
				}
				internalValidate(name, account, options,  messageCode, context);
				switch (dest.charAt(0)) {
				case '1':
					return account;
				case '2':
					context.setData(name + "_map", account.toMap());
					break;
				case '3':
					context.setData(name + "_obj", account);
					break;
				}
				// Cases '2' and '3' break to here, so they still return the id; for example,
				// acConvert "2" stores account.toMap() under name + "_map".
				return accountId;
			}
		}
		throw error(messageCode, new Object[] { name });
	}


	/**
	 * @param propertyName The propertyName to set.
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
