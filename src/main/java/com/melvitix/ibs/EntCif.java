package com.melvitix.ibs;

public class EntCif extends CifImpl{
	/**
	 * Defaults to 0 when the no-argument constructor is used.
	 */
	private int authLevel;

	/**
	 * 
	 *                     initial user implement class. Extend
	 *                     from Super Class.Define user's
	 *                    attributes.
	 */
	public EntCif(String id, String name,
			String englishName, String branchId, String deptId, String type,
			String status, int authLevel) {
		// As in CifImpl, bankId, the Seq fields and cifRules stay null after this constructor.
		super(id, name, englishName, branchId, deptId, type,status);
		this.authLevel=authLevel;
	}

	/**
	 * 
	 *                   Initializes a new instance of the "CifImpl" class.
	 *                 Extend from Super Class.
	 * 
	 */
	public EntCif() {
		super();
	}

	/**
	 *                   Get the authLevel.
	 */
	public int getAuthLevel() {
		return this.authLevel;
	}

	/**
	 * 
	 *                   Set the authLevel with given value.
	 */
	public void setAuthLevel(int authLevel) {
		this.authLevel = authLevel;
	}

}
