package com.melvitix.ibs;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * Title: IbsAccount接口
 * </p>
 * <p>
 * Description: Interface of IbsAccount. Define interface of IbsAccount.
 * </p>
 */
public interface Account extends Serializable {
	/**
	 * Fields declared in an interface are implicitly public static final.
	 */
	static long serialVersionUID = -7685341273913735929L;

	/**
	 * <p>
	 * method is to get id
	 * </p>
	 * 
	 * @return
	 */
	String getId();

	/**
	 * <p>
	 * method is to get currency
	 * </p>
	 * 
	 * @return
	 */
	Currency getCurrency();

	/**
	 * <p>
	 * method is to get status
	 * </p>
	 * 
	 * @return
	 */
	String getStatus();

	/**
	 * <p>
	 * method is to get type
	 * </p>
	 * 
	 * @return
	 */
	String getType();

	/**
	 * <p>
	 * method is to get permission
	 * </p>
	 * 
	 * @return
	 */
	String getPermission();
	
	boolean isPaycodeEnabled();

	/**
	 * Returns a raw Map. AccountImpl keys it by its public name constants.
	 */
	Map toMap();
}
