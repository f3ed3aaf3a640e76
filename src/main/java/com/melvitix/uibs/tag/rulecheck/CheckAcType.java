/*
 * Returns true when the account type cached for the CIF passed as source is one of the
 * comma-separated types in target.
 */
package com.melvitix.uibs.tag.rulecheck;

import com.melvitix.pe.channel.http.tag.RuleCheck;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.CachedBankAcTypeAttribute;

import java.util.Map;

/**
 * 检查AcType是否在允许的列表（逗号分隔）中
 */
public class CheckAcType implements RuleCheck {

	private CachedBankAcTypeAttribute acTypeAttribute;
	
	public boolean check(Context context, Object source, Object target,
			String key) {
		String[] rules = ((String)target).split(",");
				
		String cif = (String)source;
		// A missing CIF fails the check rather than throwing, while a CIF with no cached entry
		// throws below.
		if (cif == null) {
			return false;
		}
		
		Map info = acTypeAttribute.getResource(cif);
		if (info != null) {
			String acType = (String)info.get("AcType");
			for (int i = 0; i < rules.length; i++) {
				// Matching is exact: target "01,02" accepts AcType "02", but "01, 02" does not,
				// because its second element is " 02".
				if (rules[i].equals(acType)) {
					return true;
				}
			}
			return false; 
		} else {
			throw new PeRuntimeException("uibs.invalid_bank_ac_type", 
					new Object[]{cif});
		}
	}
	
	public void setCachedBankAcTypeAttribute(
			CachedBankAcTypeAttribute acTypeAttribute) {
		this.acTypeAttribute = acTypeAttribute;
	}

}
