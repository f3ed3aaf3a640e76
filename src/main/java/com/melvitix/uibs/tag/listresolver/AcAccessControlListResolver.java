/*
 * Resolves which Spring bean supplies the account list for a field, then delegates the list
 * building to that bean. The bean id comes from the "AcAccessControl" rules of the user's bank.
 * The first key tried is "<product>.<field>.BeanId", then "<field>.BeanId", then a built-in
 * default table. getParams reads a rule definition and script pair for
 * "<product>.<param>.OptionParams" from the "TrsDef" rules. Both methods take the bank from the
 * logged-in user's CIF, so they need a user.
 */
package com.melvitix.uibs.tag.listresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.channel.http.tag.ListResolver;
import com.melvitix.pe.channel.http.tag.OptionParamsResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.AcAccessControl;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.ApplicationObjectSupport;

public class AcAccessControlListResolver extends ApplicationObjectSupport implements ListResolver, OptionParamsResolver {

	private CachedBankRuleAttribute ruleAttribute;

	private JdbcTrsGroupRole rolePool;

	/**
	 * These defaults apply only when neither bank rule exists. Their keys carry the same ".BeanId"
	 * suffix as the unqualified key, so that key is used for the lookup as is.
	 */
	private Map beanIds = new HashMap();
	
	{
		beanIds.put("AcNo.BeanId", "SimpleQueryAcAccessControl");
		beanIds.put("PayerAcNo.BeanId", "SimplePayerAcAccessControl");
		beanIds.put("PayeeAcNo.BeanId", "SimplePayeeAcAccessControl");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melvitix.pe.channel.http.tag.ListResolver#getList(com.melvitix.pe.core.Context,
	 *      java.lang.Object, java.lang.Object, java.lang.String)
	 */
	public List getList(Context context, Object field, Object option,
			String nullValue) {
		IbsUser user = (IbsUser) context.getUser();
		String trs = context.getTransactionId();
		String product = rolePool.getProductIdByTrsCode(trs);
		if (product == null) {
			product = trs;
		}
		String bank = user.getCif().getBankSeq().toString();
		String f = (String)field;
		
		// For example product "P01" and field "PayerAcNo" give "P01.PayerAcNo.BeanId".
		String key = new StringBuffer(product).append('.').append(f).append(
				".BeanId").toString();
		BankSysRule val = ruleAttribute.getResourceWithNull(bank,
				ACCESS, key);
		String beanId;
		if (val != null) {
			beanId = val.getRuleDef();
		} else {
			String fieldKey = f + ".BeanId";
			val = ruleAttribute.getResourceWithNull(bank,
					ACCESS, fieldKey);
			if (val != null) {
				beanId = val.getRuleDef();
			} else {
				// For example "PayerAcNo.BeanId" maps to "SimplePayerAcAccessControl". Any other
				// field without a rule fails with cannot_find_rule, which names both keys tried.
				beanId = (String)beanIds.get(fieldKey);
				if (beanId == null) {
					throw new PeRuntimeException("cannot_find_rule",
							new Object[] { ACCESS, fieldKey, key });
				}
			}
		}
		// The bean is looked up by name in the application context and must implement
		// AcAccessControl.
		AcAccessControl aac = (AcAccessControl) getApplicationContext().getBean(
				beanId);
		if (aac == null) {
			throw new PeRuntimeException("undefined_ac_access_control_bean",
					new Object[] { beanId });
		}
		// The product passed on is the transaction id when the transaction has no product.
		return aac.getList(user, product, f);
	}

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.ruleAttribute = cachedBankRuleAttribute;
	}

	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}

	private static final String ACCESS = "AcAccessControl";

	public String[] getParams(Context context, Object param) {
		IbsUser user = (IbsUser) context.getUser();
		String trs = context.getTransactionId();
		String product = rolePool.getProductIdByTrsCode(trs);
		if (product == null) {
			product = trs;
		}
		String bank = user.getCif().getBankSeq().toString();
		String key = new StringBuffer(product).append('.').append(param).append(
				".OptionParams").toString();
		BankSysRule val = ruleAttribute.getResourceWithNull(bank,
				"TrsDef", key);
		if (val != null) {
			// Returns the pair as definition then script, or null when the bank has no such rule.
			return new String[] { val.getRuleDef(), val.getRuleScript() };
		}
		return null;
	}
}
