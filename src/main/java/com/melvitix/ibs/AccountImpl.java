package com.melvitix.ibs;

import com.melvitix.uibs.IbsAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Title: 属性保存的账户信息,账户的相关信息。
 * </p>
 * <p>
 * Description: Store information of account.
 * </p>
 */
public class AccountImpl implements IbsAccount {
	private String id;
	private String currencyId;
	private String currencyType;
	/**
	 * The six-argument constructor fills this in. Otherwise getCurrency builds it on first call
	 * from currencyId and currencyType.
	 */
	private Currency currency;
	private String status;
	private String type;
	private String permission;
	/**
	 * Neither constructor sets this, so it stays false until setPaycodeEnabled. It is not included
	 * in toMap.
	 */
	private boolean paycodeEnabled;
	private String bankAcType;
	
	public static final String ID = "Id";
	public static final String CURRENCYID = "CurrencyId";
	public static final String CURRENCYTYPE = "CurrencyType";
	public static final String TYPE = "Type";
	public static final String STATUS = "Status";
	public static final String PERMISSION = "Permission";

	/**
	 * <p>
	 * initial IbsAccountImpl. Extend from Super Class. Define IbsAccount's
	 * attributes. All the attributes are null.
	 * </p>
	 */
	public AccountImpl() {
	}

	/**
	 * <p>
	 * initial IbsAccountImpl. Extend from Super Class. Define IbsAccount's
	 * attribute.
	 * </p>
	 * 
	 * @param id
	 * @param currencyId
	 * @param currencyType
	 * @param status
	 * @param type
	 * @param permission
	 */
	public AccountImpl(String id, String currencyId, String currencyType,
			String status, String type, String permission) {
		this.id = id;
		this.currencyId = currencyId;
		this.currencyType = currencyType;
		this.currency = new CurrencyImpl(currencyId, currencyType);
		this.status = status;
		this.type = type;
		this.permission = permission;
	}

	/*
	 * HashCode from IbsAccount ID
	 */
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id falls back to identity.
		return id != null ? id.hashCode() : super.hashCode();
	}

	/*
	 * Equals from IbsAccount ID
	 */
	public boolean equals(Object object) {
		// Compares by getId against any Account implementation. With a null id, only the same
		// instance is equal.
		if (object instanceof Account) {
			return id != null ? id.equals(((Account) object).getId())
					: this == object;
		}

		return false;
	}

	/*
	 * Get Currency
	 */
	public Currency getCurrency() {
		// The currency is cached after the first call, so later setCurId or setCurType calls do
		// not change what is returned.
		if (this.currency == null) {
			this.currency = new CurrencyImpl(currencyId, currencyType);
		}

		return this.currency;
	}

	/*
	 * Get IbsAccount ID
	 */
	public String getId() {
		return id;
	}

	/*
	 * Get IbsAccount Permission
	 */
	public String getPermission() {
		return permission;
	}

	/*
	 * Get IbsAccount Status
	 */
	public String getStatus() {
		return status;
	}

	/*
	 * Get IbsAccount Type
	 */
	public String getType() {
		return type;
	}

	/*
	 * Set IbsAccount Currency ID
	 */
	public void setCurId(String currencyId) {
		this.currencyId = currencyId;
	}

	/*
	 * Set IbsAccount Currency Type
	 */
	public void setCurType(String currencyType) {
		this.currencyType = currencyType;
	}

	/*
	 * Set IbsAccount ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/*
	 * Set IbsAccount Permission
	 */
	public void setPermission(String permission) {
		this.permission = permission;
	}

	/*
	 * Set IbsAccount Status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/*
	 * Set IbsAccount Type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/*
	 * Convert account to Map
	 */
	public Map toMap() {
		Map map = new HashMap();
		map.put(ID, this.id);		
		map.put(CURRENCYID, this.currencyId);
		map.put(CURRENCYTYPE, this.currencyType);
		map.put(TYPE, this.type);
		map.put(STATUS, this.status);
		map.put(PERMISSION, this.permission);
		return map;
	}

	public boolean isPaycodeEnabled() {
		return this.paycodeEnabled;
	}
	
	public void setPaycodeEnabled(boolean paycodeEnabled) {
		this.paycodeEnabled = paycodeEnabled;
	}

	public String getBankAcType() {
		return bankAcType;
	}

	public void setBankAcType(String bankAcType) {
		this.bankAcType = bankAcType;
	}
}
