/*
 * Builds the related-menu links for the current transaction from its "RelatedMenu" rule. Entries
 * are separated by ";" and each takes the form "name,target[,expression]". A target starting with
 * "#" becomes an "OnClick" script with the "#" removed. Any other target becomes an "Action" URL,
 * and when the third field is non-empty it is evaluated as an OGNL expression against the context
 * data map and appended as the query string.
 */
package com.melvitix.uibs.tag.listresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.ListResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelatedMenuListResolver implements ListResolver {

	private CachedBankRuleAttribute ruleAttribute;

	/**
	 * One static evaluator is shared by all instances.
	 */
	private static Expr expr = new OgnlExpr();
	
	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.ruleAttribute = cachedBankRuleAttribute;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melvitix.pe.channel.http.tag.ListResolver#getList(com.melvitix.pe.core.Context,
	 *      java.lang.Object, java.lang.Object, java.lang.String)
	 */
	public List getList(Context context, Object param, Object option,
			String nullValue) {
		IbsUser user = (IbsUser) context.getUser();
		BankSysRule rule = ruleAttribute.getResource(user, "RelatedMenu", context.getTransactionId());
		// Each entry must have at least two fields and a non-empty target, since fields[1] and its
		// first character are read directly.
		String[] entries = rule.getRuleDef().split(";");
		List list = new ArrayList();
		for(int i = 0;i < entries.length;i++)
		{
			String[] fields = entries[i].split(",");
			Map item = new HashMap();
			item.put("MenuName", fields[0]);
			if(fields[1].charAt(0) == '#')
			{
				item.put("OnClick", fields[1].substring(1));
			}else
			{
				if(fields.length >= 3 && fields[2].length() > 0)
				{
					// For example target "detail.do" with an expression that evaluates to "id=5"
					// gives "detail.do?id=5".
					String query = (String)expr.getValue(fields[2], context.getDataMap(), context);
					item.put("Action", new StringBuffer(fields[1]).append("?").append(query).toString());
				}else
				{
					item.put("Action", fields[1]);
				}
			}
			list.add(item);
		}
		return list;
	}
}
