package com.melvitix.uibs.otp;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * 动态密码类的接口
 *
 */
public interface OTPInterface {
    /**
     * 动态密码开通申请
     *
     * @param context 请求的上下文
     * @param cifNo   参与方账号
     * @throws PeException 后台失败时候抛出
     */
    void validateApply(Context context, String cifNo) throws PeException;

    /**
     * 动态密码开通确认
     *
     * @param context  请求的上下文
     * @param cifNo    参与方账号
     * @param password 用户输入的密码
     * @throws PeException 后台失败时候抛出
     */
    void validate(Context context, String cifNo, String password)
            throws PeException;

    /**
     * 绑定动态密码
     *
     * @param context 请求的上下文
     * @param cifNo   参与方账号
     * @param otpNo   动态密码卡号
     * @throws PeException 后台失败时候抛出
     */
    void bind(Context context, String cifNo, String otpNo) throws PeException;

    /**
     * unbind, lost, unlost and unlock take only the context and customer number. Backend failures
     * surface as PeException.
     */
    void unbind(Context context, String cifNo) throws PeException;

    void lost(Context context, String cifNo) throws PeException;

    void unlost(Context context, String cifNo) throws PeException;

    void unlock(Context context, String cifNo) throws PeException;

    /**
     * sync takes two OTP passwords from the user besides the customer number.
     */
    void sync(Context context, String cifNo, String otpPassword1,
              String otpPassword2) throws PeException;
}
