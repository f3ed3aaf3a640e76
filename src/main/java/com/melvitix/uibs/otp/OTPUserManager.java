package com.melvitix.uibs.otp;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.core.UserManager;

/**
 * 动态密码的用户管理类
 *
 */
public interface OTPUserManager extends UserManager {
    /**
     * 使用动态密码预登录
     *
     * @param user    需要预登录的用户
     * @param context 上下文
     * @return 预登录结果
     * @throws PeException 抛出异常
     */
    boolean otpPreAuthenticate(User user, Context context) throws PeException;
}
