/*
 * Checks a field's length in bytes against a range taken from a StyleLength rule. The rule is
 * sought under the product-qualified field id, then under the bare short field name, by user or by
 * the bank of the context's BankId, with the ruleLength parameter as the last fallback. The value
 * is encoded with the charset for the context locale before measuring, so multibyte characters
 * count at their encoded size.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.Locale2Charset;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.AbstractValidator;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.springframework.util.StringUtils;

public class RuleLength extends AbstractValidator {
	private CachedBankRuleAttribute cachedBankRuleAttribute;

	public Object validate(
		String fieldName,
		Object fieldValue,
		Map parms,
		String errKey,
		Context ctx)
		throws ValidationException {

		String shortName = fieldName;
		int i = fieldName.lastIndexOf('.');
		if (i >= 0)
			shortName = fieldName.substring(i + 1);

		//rule id is the product id (or the transaction code) plus the short field name,
		//falling back to the short field name alone
		String pattern=null;
		String trsCode = ctx.getTransactionId();
		
		String productId=rolePool.getProductIdByTrsCode(ctx.getTransactionId());
		
		String ruleId=new StringBuffer(productId==null?trsCode:productId).append('.').append(shortName).toString();
		BankSysRule rule=null;
		IbsUser user = (IbsUser) ctx.getUser();
		if (user != null) {
			rule = cachedBankRuleAttribute
		        .getResourceWithNull(user,"StyleLength",ruleId);
			if(rule==null){
				rule = cachedBankRuleAttribute
			        .getResourceWithNull(user,"StyleLength", shortName);
			}
		} else {
			String bid = ctx.getString("BankId");	        
			if (bid != null) {
				Bank bk =
					cachedBankPool.getResource(bid);
				if (bk != null) {
				    String bankSeq = bk.getBankSeq().toString();
					rule=cachedBankRuleAttribute
						.getResourceWithNull(bankSeq,"StyleLength",ruleId);
					if(rule==null){
						rule = cachedBankRuleAttribute
					        .getResourceWithNull(bankSeq,"StyleLength", shortName);
					}
				}else
					throw new PeRuntimeException("uibs.invalid_bankid", new Object[] {ctx.getTransactionId()});
			}else
				throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[] {ctx.getTransactionId()});
		}
		// A rule takes precedence over the ruleLength parameter; if neither yields a pattern, the
		// method ends with a pattern_is_not_defined exception.
		if (rule != null)
			pattern = rule.getRuleDef().trim();
		else if (parms != null) {
			pattern = (String) parms.get("ruleLength");
		} 
		
		int minLen=0;
		// The check below only applies maxLen when it is above zero, so both -1 and 0 mean no
		// upper bound.
		int maxLen=-1;//unlimit
		if (pattern != null) {
			String[] lenRange =
				StringUtils.commaDelimitedListToStringArray(pattern);
			// One value fixes both bounds, so "8" means exactly 8 bytes. Two values give a range:
			// "6,12" means 6 to 12 bytes, and ",12" keeps the minimum at 0.
			if (lenRange.length == 1) {
//single length
				if(lenRange[0].trim().length()>0){
					minLen = Integer.parseInt(lenRange[0].trim());
					maxLen = minLen;
				}
			} else {
				if(lenRange[0].trim().length()>0)
					minLen = Integer.parseInt(lenRange[0].trim()); 
				if(lenRange[1].trim().length()>0)
					maxLen = Integer.parseInt(lenRange[1].trim());
			}
			String src=fieldValue.toString();
			String charset=Locale2Charset.getCharset(ctx.getLocale());
			byte[] bs;
			// With no charset mapped for the locale, the platform default encoding is used.
			if (charset==null)
				bs=src.getBytes();
			else
				try {
					bs = src.getBytes(charset);
				} catch (UnsupportedEncodingException e) {
					throw new PeRuntimeException("", e);
				}
			// For "6,12", a value that encodes to 5 bytes fails, and the error receives the field
			// name, 6 and 12. An unbounded maximum is reported as -1.
			if (bs.length < minLen || (maxLen>0 && bs.length > maxLen))
				throw error(
					errKey,
					new Object[] {
						fieldName,
						new Integer(minLen),
						new Integer(maxLen)});
			else
				return fieldValue;
		} else
			throw new PeRuntimeException("pattern_is_not_defined", new Object[] {shortName});
	}

	private CachedBankPool cachedBankPool;
	public void setCachedBankPool(CachedBankPool cachedBankPool) {
		this.cachedBankPool = cachedBankPool;
	}

	private JdbcTrsGroupRole rolePool;
	
	public void setCachedBankRuleAttribute(
		CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.cachedBankRuleAttribute = cachedBankRuleAttribute;
	}

	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}
}
