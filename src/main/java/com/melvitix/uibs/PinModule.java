package com.melvitix.uibs;

import com.melvitix.pe.core.PeException;

/**
 * 加密模块规范
 */
public interface PinModule {
    /**
     * 加密
     * 
     * @param account
     *            id计算密钥帐号
     * @param pin
     *            密码
     */
    String encrypt(String account, String pin) throws PeException;

}
