/*
 * Runs the OTP pre-login check: the OTP user manager resolves the user from the context and
 * pre-authenticates them. A failed check is recorded in the failure resource list before the login
 * is rejected. An unknown user and a failed check raise the same validation.login_failed error, so
 * the caller cannot tell them apart. Both otpUserManager and failureResourceList must be injected
 * before execute runs.
 */
package com.melvitix.uibs.action;

import com.melvitix.pe.accesscontrol.ResourceList;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItem;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItemImpl;
import com.melvitix.pe.action.AbstractExecutableAction;
import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.uibs.otp.OTPUserManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OtpPreLoginAction extends AbstractExecutableAction {
	private OTPUserManager otpUserManager;
	private ResourceList failureResourceList;
	protected Log logger = LogFactory.getLog(getClass());


	/*
	 * （非 Javadoc）
	 * @see com.melvitix.pe.action.Executable#execute(com.melvitix.pe.core.Context)
	 */
	public void execute(Context context) throws PeException {
		User user = this.getOtpUserManager().getUser(context);
		
		
		// No failure is recorded here, because registerUserAfterFailure needs a resolved user with
		// a unique id.
		if(user == null)
			throw new ValidationException("validation.login_failed");
		
		if(!this.getOtpUserManager().otpPreAuthenticate(user, context)){
			registerUserAfterFailure(user, context.getClientInfo());
			throw new ValidationException("validation.login_failed");
		}
	}
	
	/**
	 * 用于登录校验失败（用错误的密码访问有效的用户）后记录失败日志。
	 * @param clientInfo
	 */
	protected void registerUserAfterFailure(User user, ClientInfo clientInfo) {
		String id = user.getUniqueId();
		// Without a unique id the failure cannot be keyed in the list, so the call aborts with
		// system.invalid_failure_registry.
		if (id == null) {
			logger.fatal("registerUserAfterFailure should be called only after trying to login to a valid user with a wrong password");
			throw new PeRuntimeException(
					"system.invalid_failure_registry");
		}
		UserRegistryItem item = new UserRegistryItemImpl();
		// Each recorded failure starts with a counter of 1, is stamped with the current time in
		// milliseconds, and is keyed by the user's unique id.
		item.setCounter(1);
		item.setAccessDate(System.currentTimeMillis());
		item.setUser(user);
		item.setClientInfo(clientInfo);
		getFailureResourceList().add(id, item);
	}
	
	public ResourceList getFailureResourceList() {
		return failureResourceList;
	}

	public void setFailureResourceList(ResourceList failureResourceList) {
		this.failureResourceList = failureResourceList;
	}

	public OTPUserManager getOtpUserManager() {
		return otpUserManager;
	}

	public void setOtpUserManager(OTPUserManager otpUserManager) {
		this.otpUserManager = otpUserManager;
	}
}
