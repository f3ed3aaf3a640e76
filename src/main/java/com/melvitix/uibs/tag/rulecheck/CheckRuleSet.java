/*
 * Tests whether the string form of value is one of the comma-separated entries of a TrsDef rule,
 * or of defaultValues when no such rule exists. The rule name is expanded from a leading '.' or
 * ':' before the lookup. The rule is looked up for the user or, when there is no user, for the
 * bank given by BankId. Parsed rule sets are cached on the rule objects, which makes repeated
 * checks cheap.
 */
package com.melvitix.uibs.tag.rulecheck;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.channel.http.tag.RuleCheck;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.HashSet;
import java.util.Set;

/**
 * 交易规则集合
 * 判断字段值是否在TrsDef规则（逗号分隔）中，规则未设置时使用给定的默认集合
 */
public class CheckRuleSet implements RuleCheck {

	private CachedBankRuleAttribute ruleAttribute;
	
	private CachedBankPool bankPool;
	
	/**
	 * 交易组角色池，用于根据交易码获取产品号
	 */
	private JdbcTrsGroupRole rolePool;
	
	public boolean check(Context context, Object value, Object infoName,
			String defaultValues) {
		String key = (String)infoName;
		// '.X' becomes the transaction id followed by '.X', and ':X' becomes the product id
		// followed by '.X'. When rolePool is unset, the ':' key is used as given.
		if (key.charAt(0) == '.') {
			key = new StringBuffer()
				.append(context.getTransactionId())
				.append(key)
				.toString();
		} else if (key.charAt(0) == ':') {
			if (rolePool != null) {
				key = new StringBuffer()
					.append(rolePool.getProductIdByTrsCode(context.getTransactionId()))
					.append('.')
					.append(key.substring(1))
					.toString();
			}
		}
		
		IbsUser user = (IbsUser)context.getUser();
		BankSysRule trssysrule;
		if (user != null) {
			trssysrule = ruleAttribute.getResourceWithNull(user, "TrsDef", key);			
		} else {
			//没有用户时，根据BankId检查
			String bankId = context.getString("BankId");
			if (bankId == null) {
				throw new PeRuntimeException(
						"uibs.both_user_and_bankid_is_null", 
						new Object[]{context.getTransactionId()});
			}
			Bank bank = bankPool.getResource(bankId);
			if (bank == null) {
				throw new PeRuntimeException(
						"uibs.invalid_bankid", 
						new Object[]{context.getTransactionId()});
			}
			String strSeq = bank.getBankSeq().toString();
			trssysrule = ruleAttribute.getResourceWithNull(strSeq, "TrsDef", key);
		}
		if(trssysrule!=null){
			// The parsed set is stored on the rule object itself, so only the first check of a
			// rule splits its definition. Later checks reuse the set without reading getRuleDef
			// again.
			Set ruleset=(Set)trssysrule.getCachedRuleBean();
			if(ruleset==null){
				String ruledef=trssysrule.getRuleDef();
				ruleset=new HashSet();
				String[] ruleArray=ruledef.split(",");
				for(int i=0;i<ruleArray.length;i++){
					ruleset.add(ruleArray[i]);
				}
				trssysrule.setCachedRuleBean(ruleset);
			}
			// Entries are not trimmed: rule A,B accepts value B, but rule A, B does not.
			return ruleset.contains(value.toString());
		}else{
			//根据指定的规则来判断
			
			Set ruleset=new HashSet();
			// The default set is rebuilt on every call and is never cached.
			String[] ruleArray=defaultValues.split(",");
			for(int i=0;i<ruleArray.length;i++){
				ruleset.add(ruleArray[i]);
			}
			return ruleset.contains(value.toString());
		}
	}

	/**
	 * 设置银行池
	 * @param bankPool CachedBankPool，银行池
	 */
	public void setCachedBankPool(CachedBankPool bankPool) {
		this.bankPool = bankPool;
	}

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute ruleAttribute) {
		this.ruleAttribute = ruleAttribute;
	}

	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}
	
}
