package com.melvitix.ibs;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * Title: IbsCif的接口
 * </p>
 * <p>
 * Description: Interface of IbsCif. Define interface of IbsCif.
 * </p>
 */
public interface Cif extends Serializable {
	
	/**
	 * Implicitly public static final. The Seq getters below return Object, so callers cast to
	 * whatever type was stored.
	 */
	static long serialVersionUID = 5957649507602718503L;

	/**
	 * <p>
	 * method is Get CifSeq
	 * </p>
	 * 
	 * @return CifSeq
	 */
	Object getCifSeq();

	/**
	 * <p>
	 * method is get Bank Sequence
	 * </p>
	 * 
	 * @return Bank Sequence
	 */
	Object getBankSeq();

	/**
	 * <p>
	 * method is get Branch Sequence
	 * </p>
	 * 
	 * @return Branch Sequence
	 */
	Object getBranchSeq();

	/**
	 * <p>
	 * method is get Department Sequence
	 * </p>
	 * 
	 * @return Department Sequence
	 */
	Object getDeptSeq();

	/**
	 * <p>
	 * method is get ID
	 * </p>
	 * 
	 * @return Id
	 */
	String getId();

	/**
	 * <p>
	 * method is get Name
	 * </p>
	 * 
	 * @return Name
	 */
	String getName();

	/**
	 * <p>
	 * method is get English Name
	 * </p>
	 * 
	 * @return English Name
	 */
	String getEnglishName();

	/**
	 * <p>
	 * method is get Bank ID
	 * </p>
	 * 
	 * @return Bank ID
	 */
	String getBankId();

	/**
	 * <p>
	 * method is get Branch ID
	 * </p>
	 * 
	 * @return Branch ID
	 */
	String getBranchId();

	/**
	 * <p>
	 * method is get Department ID
	 * </p>
	 * 
	 * @return Department ID
	 */
	String getDeptId();

	/**
	 * <p>
	 * method is get Type
	 * </p>
	 * 
	 * @return Type
	 */
	String getType();

	/**
	 * <p>
	 * method is get Status
	 * </p>
	 * 
	 * @return Status
	 */
	String getStatus();
	
	/**
	 * <p>
	 * Return encapsulated Cif rule entities
	 * </p>
	 * 
	 * @return Map<ruleName,List<strategy>>
	 */
	Map getCifRules();
	
	/**
	 * Replaces the whole rule map. getCifRules documents it as rule name to a list of strategies.
	 */
	void setCifRules(Map rules);
}
