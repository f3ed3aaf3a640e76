/*
 * Extends IbsUser with enterprise fields for a department, a group id, a level and a cert number,
 * and copies them along in setUser.
 */
package com.melvitix.ibs;

import com.melvitix.pe.core.User;

/**
 *　　　　<p>Title:增加企业用户性质属性的ＩBSUSER</p>
 *        <p>Description:增加企业用户性质属性的ＩBSUSER</p>
 *        
 */
public class IbsEnterpriseUser  extends IbsUser {
	private String dept; //用户所属的部门
	private String groupId; //用户组
	private Integer level; //企业密码复核等级
	private Integer certNo;
	
	public String getDept() {
		return dept;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public Integer getCertNo() {
		return certNo;
	}
	public Integer getLevel() {
		return level;
	}
	public void setCertNo(Integer certNo) {
		this.certNo = certNo;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	
	/**
	 * <p>
	 * method is use to set User
	 * </p>
	 * 
	 * @param other
	 */
	public void setUser(User other) {
		super.setUser(other);
		// The base fields are copied first, so if other is not an IbsEnterpriseUser this cast
		// throws ClassCastException after that copy has already happened.
		IbsEnterpriseUser _other = (IbsEnterpriseUser) other;
		this.certNo = _other.certNo;
		this.dept = _other.dept;
		this.groupId = _other.groupId;
		this.level = _other.level;
	}
}
