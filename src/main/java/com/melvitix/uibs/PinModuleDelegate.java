/*
 * Encrypts a PIN with the module configured for a given bank. It finds the bank in the bank pool
 * and looks up that bank's Crypto/PinModule rule by its sequence number. The rule definition names
 * a Spring bean that implements PinModule, and the bean named DefaultPinModule is used when the
 * bank has no such rule.
 */
package com.melvitix.uibs;

import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import org.springframework.context.support.ApplicationObjectSupport;

/**
 * 加密代理类
 */
public class PinModuleDelegate extends ApplicationObjectSupport {
    private CachedBankRuleAttribute cachedBankRuleAttribute;

    private CachedBankPool cachedBankPool;

    /**
     * 加密
     * 
     * @param account
     *            id计算密钥帐号
     * @param pin
     *            密码
     * @param bankId
     *            银行id
     * @return 加密后的数字
     */
    public String encrypt(String account, String pin, String bankId) throws PeException {
        Bank bank = this.cachedBankPool.getResource(bankId);
        // An unknown bank id raises an unchecked error that carries the id as its message
        // argument.
        if (bank == null) throw new PeRuntimeException("uibs.invalid_bankid", new Object[] { bankId });

        String bankSeq = bank.getBankSeq().toString();
        BankSysRule pinModuleRule = this.cachedBankRuleAttribute.getResourceWithNull(bankSeq, "Crypto", "PinModule");
        String pinModuleName = "DefaultPinModule";
        if (pinModuleRule != null) {
            pinModuleName = pinModuleRule.getRuleDef();
        }
        // The bean is fetched on every call. A name with no bean, or a bean that is not a
        // PinModule, fails here at runtime.
        PinModule module = (PinModule) getApplicationContext().getBean(pinModuleName);
        return module.encrypt(account, pin);
    }

    /**
     * 设置银行规则缓存
     */
    public void setCachedBankRuleAttribute(CachedBankRuleAttribute cachedBankRuleAttribute) {
        this.cachedBankRuleAttribute = cachedBankRuleAttribute;
    }

    /**
     * 设置银行POJO缓存
     */
    public void setCachedBankPool(CachedBankPool cachedBankPool) {
        this.cachedBankPool = cachedBankPool;
    }
}
