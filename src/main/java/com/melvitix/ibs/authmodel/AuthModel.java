/*
 * Defines a contract of two boolean checks on a shared Context; implementations vary by
 * authorization mode and may throw PeException.
 */
package com.melvitix.ibs.authmodel;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

public interface AuthModel {

	/*
	 * 设定交易状态，对不同的授权模式，设置不同的交易状态。
	 */
	public boolean checkAuthStatus(Context context) throws PeException;
	
	/*
	 * 判断授权动作，对不同的授权模式，
	 * 其授权动作不同，这里得到授权动作的判断结果。
	 */	
	public boolean checkAuthAction(Context context) throws PeException;	
	
}
