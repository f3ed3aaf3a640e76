/*
 * Tells a tag whether a FieldFilter rule is set to Y. The rule name may be relative to the current
 * transaction or to its product. The rule is looked up for the logged-in user or, when there is no
 * user, for the bank named by the BankId context value through bankPool. A missing rule falls back
 * to defaultValue, and any rule definition other than exactly Y gives false.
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

/**
 * 提供给tag使用的获取FieldFilter的方法
 */
public class CheckFieldFilter implements RuleCheck{
	
	/**
	 * 系统规则
	 */
	private CachedBankRuleAttribute ruleAttribute;

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute ruleAttribute) {
		this.ruleAttribute = ruleAttribute;
	}
	
	/**
	 * 提供给tag使用的获取FieldFilter的方法
	 * 如果规则中的含义为Y，返回true，否则返回false
	 @param cnx，Context，上下文
	 @param destCode，Object，暂时不使用
	 @param infoName，Object，要获取的系统规则的名称
	 @param defaultValue ，String，规则未设置时使用的默认值
	 @return boolean ，true OR false
	 */
	public boolean check(Context cnx, Object destCode, Object infoName, String defaultValue) {
		String key = (String)infoName;
		// A leading '.' prefixes the transaction id, so '.Amt' in transaction T1 becomes 'T1.Amt'.
		// A leading ':' is replaced by the product id and a dot, but only when rolePool is set;
		// otherwise the key keeps its ':'.
		if (key.charAt(0) == '.') {
			key = new StringBuffer()
				.append(cnx.getTransactionId())
				.append(key)
				.toString();
		} else if (key.charAt(0) == ':') {
			if (rolePool != null) {
				key = new StringBuffer()
					.append(rolePool.getProductIdByTrsCode(cnx.getTransactionId()))
					.append('.')
					.append(key.substring(1))
					.toString();
			}
		}
		IbsUser user = (IbsUser)cnx.getUser();
		if (user != null) {
			BankSysRule trssysrule = ruleAttribute.getResourceWithNull(user, "FieldFilter", key);
			if (trssysrule == null) {
				// defaultValue is the default used when the rule is absent: "Y" gives true and any
				// other non-null value gives false. A null default means the rule is mandatory, so
				// its absence throws.
				if (defaultValue != null) {
					if (defaultValue.equals("Y")) {
						return true;
					}	
					return false;
				}
				throw new PeRuntimeException(
						"Sys_Rule_Not_Set", 
						new Object[]{user.getCif().getBankSeq(), "FieldFilter", key});
			}
			if (trssysrule.getRuleDef().equals("Y")) {
				return true;
			}
		} else {
			//没有用户时，根据BankId检查
			String bankId = cnx.getString("BankId");
			if (bankId == null) {
				throw new PeRuntimeException(
						"uibs.both_user_and_bankid_is_null", 
						new Object[]{cnx.getTransactionId()});
			}
			// BankId must name a known bank, and that bank's sequence number, as a string,
			// replaces the user as the scope of the rule lookup.
			Bank bank = bankPool.getResource(bankId);
			if (bank == null) {
				throw new PeRuntimeException(
						"uibs.invalid_bankid", 
						new Object[]{cnx.getTransactionId()});
			}
			String strSeq = bank.getBankSeq().toString();
			BankSysRule strssysrule = ruleAttribute.getResourceWithNull(strSeq, "FieldFilter", key);
			if (strssysrule == null) {
				// Same default handling as in the user branch above.
				if (defaultValue != null) {
					if (defaultValue.equals("Y")) {
						return true;
					}	
					return false;
				}
				throw new PeRuntimeException(
						"Sys_Rule_Not_Set", 
						new Object[]{strSeq, "FieldFilter", key});
			}
			if (strssysrule.getRuleDef().equals("Y")) {
				return true;
			}
		}
		// Reached when a rule exists but its definition is not exactly Y, which includes a
		// lowercase y or a padded value.
		return false;
	}
	
	/**
	 * 银行池
	 */
	private CachedBankPool bankPool;
	
	/**
	 * 设置银行池
	 * @param bankPool CachedBankPool，银行池
	 */
	public void setCachedBankPool(CachedBankPool bankPool) {
		this.bankPool = bankPool;
	}
	
	/**
	 * 交易组角色池，用于根据交易码获取产品号
	 */
	private JdbcTrsGroupRole rolePool;

	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}
	
}
