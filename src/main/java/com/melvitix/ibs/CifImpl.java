package com.melvitix.ibs;

import java.util.Map;

/**
 * <p>
 * Title: user implement class
 * </p>
 * <p>
 * Description: Implement user's information.
 * </p>
 */
public class CifImpl implements Cif {
	/**
	 * There is no equals or hashCode override, so two CifImpl objects with the same id are still
	 * not equal.
	 */
	private String id;
	private String name;
	private String englishName;
	private String bankId;
	private String branchId;
	private String deptId;
	private String status;
	private String type;
	/**
	 * Sequence values are untyped Objects, and this class never converts or checks them.
	 */
	private Object bankSeq;
	private Object branchSeq;
	private Object deptSeq;
	private Object cifSeq;
	/**
	 * Stored and returned as the same reference with no copy, so changes made through either side
	 * are shared.
	 */
	private Map cifRules;

	/**
	 * <p>
	 * initial user implement class. Extend from Super Class.
	 * </p>
	 */
	public CifImpl() {
	}

	/**
	 * <p>
	 * initial user implement class. Extend from Super Class. Define user's
	 * attributes.
	 * </p>
	 * 
	 * @param id
	 * @param name
	 * @param englishName
	 * @param branchId
	 * @param deptId
	 * @param type
	 * @param status
	 */
	public CifImpl(String id, String name, String englishName, String branchId,
			String deptId, String type, String status) {
		// bankId, the four Seq fields and cifRules are not set here. They stay null until their
		// setters run.
		super();
		this.id = id;
		this.name = name;
		this.englishName = englishName;
		this.branchId = branchId;
		this.deptId = deptId;		
		this.status = status;
		this.type = type;
	}

	/**
	 * <p>
	 * method is get branch id
	 * </p>
	 * 
	 * @return branch id
	 */
	public String getBranchId() {
		return branchId;
	}

	/**
	 * <p>
	 * method is get department id
	 * </p>
	 * 
	 * @return department id
	 */
	public String getDeptId() {
		return deptId;
	}

	/**
	 * <p>
	 * method is get English Name
	 * </p>
	 * 
	 * @return English Name
	 */
	public String getEnglishName() {
		return englishName;
	}

	/**
	 * <p>
	 * method is get ID
	 * </p>
	 * 
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * <p>
	 * method is get name
	 * </p>
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * <p>
	 * method is set branch ID to "branchId"
	 * </p>
	 * 
	 * @param branchId
	 */
	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	/**
	 * <p>
	 * method is set department id to deptId
	 * </p>
	 * 
	 * @param deptId
	 */
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	/**
	 * <p>
	 * method is set English Name to englishName
	 * </p>
	 * 
	 * @param englishName
	 */
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	/**
	 * <p>
	 * method is set ID
	 * </p>
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * <p>
	 * method is set name
	 * </p>
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public Object getBankSeq() {
		return bankSeq;
	}

	public void setBankSeq(Object bankSeq) {
		this.bankSeq = bankSeq;
	}

	public Object getBranchSeq() {
		return branchSeq;
	}

	public void setBranchSeq(Object branchSeq) {
		this.branchSeq = branchSeq;
	}

	public Object getCifSeq() {
		return cifSeq;
	}

	public void setCifSeq(Object cifSeq) {
		this.cifSeq = cifSeq;
	}

	public Object getDeptSeq() {
		return deptSeq;
	}

	public void setDeptSeq(Object deptSeq) {
		this.deptSeq = deptSeq;
	}

	public Map getCifRules() {
		return cifRules;
	}
	
	public void setCifRules(Map rules) {
		// Keeps the caller's map itself, so later edits to that map show through getCifRules.
		this.cifRules=rules;
	}
}
