/*
 * Turns a submitted security-input field into the value the rest of the request uses, according to
 * per-bank rules. convert picks the bank from the request's BankId, or else from the user, and
 * changes nothing unless the bank's Common.SecurityInput switch is Y. A per-channel rule can then
 * select software encryption, where the raw value is encrypted with a PinModule built from a
 * Crypto rule and cached on that rule. Otherwise decryptPin RSA-decrypts the value, its embedded
 * timestamp is checked against the timeout window, and the plain PIN is returned.
 */
package com.melvitix.uibs.validator;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.security.EnDecryptFactory;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.PinModule;
import com.melvitix.uibs.RSAPinModule;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.security.interfaces.RSAPrivateKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 转换security input.
 */
public class CSIIPinConvertor implements PinConvertor {

    protected Log log = LogFactory.getLog(getClass());
    private CachedBankRuleAttribute ruleAttribute;
    private CachedBankPool bankPool;
    /**
     * Default key for decryptPin, used when the bank has no Crypto PinPrivateKey rule.
     */
    private RSAPrivateKey privateKey =
            EnDecryptFactory.getRSAPrivateKey("PIN_PRIVATE_KEY_MODULUS_PLACEHOLDER",
            "PIN_PRIVATE_KEY_EXPONENT_PLACEHOLDER");
    /**
     * Allowed clock difference in minutes. Left at zero, only a timestamp equal to the current
     * millisecond passes.
     */
    private long timeout;

    @Override
    public String convert(String name, String value, String newPin, Context ctx) throws ValidationException {
        // Only the last dot-separated segment names the rule, so form.Password gives Password.
        String shortName = name;
        int dotPos = name.lastIndexOf('.');
        if (dotPos >= 0) {
            shortName = name.substring(dotPos + 1);
        }
        IbsUser user = (IbsUser) ctx.getUser();
        String bankSeq;
        String bankId = ctx.getString("BankId");
        // Unlike the variable resolvers, a non-blank BankId wins over the logged-in user here.
        if (bankId == null || bankId.trim().length() <= 0) {
            if (user == null) {
                throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[]{ctx.getTransactionId()});
            } else {
                bankSeq = user.getCif().getBankSeq().toString();
            }
        } else {
            Bank bank = bankPool.getResource(bankId);
            if (bank == null) {
                throw new PeRuntimeException("uibs.bankid_is_invalid", new Object[]{ctx.getTransactionId()});
            }
            bankSeq = String.valueOf(bank.getBankSeq());
        }
        BankSysRule filterRule = ruleAttribute.getResource(bankSeq, "FieldFilter", "Common.SecurityInput");
        String filterRuleValue = filterRule.getRuleDef();
        if (filterRuleValue.equals("Y")) {
            String channelId = ctx.getClientInfo().getChannelId();
            filterRule = ruleAttribute.getResourceWithNull(bankSeq, "FieldFilter", new StringBuffer("Common.SecurityInput.").append(channelId).toString());
            // A channel rule that exists and is not Y selects software encryption. An absent
            // channel rule, or one set to Y, falls through to decryption below.
            if (filterRule != null && !filterRule.getRuleDef().equals("Y")) {
                String env = ruleAttribute.isProductMode() ? "PROD" : "TEST";
                BankSysRule rule =
                        ruleAttribute.getResourceWithNull(bankSeq, "Crypto",
                        new StringBuffer(shortName).append(".SoftAlg.").append(env).toString());
                if (rule != null) {
                    String alg = rule.getRuleDef();
                    if (alg.length() > 0) {
                        PinModule pinModule = (PinModule) rule.getCachedRuleBean();
                        // An RSA module is built once from the rule script "m,e" and stored as the
                        // rule's cached bean for later calls. The algorithm passed on is the rule
                        // definition minus its first four characters.
                        if (pinModule == null && alg.startsWith("RSA")) {
                            //m,e
                            String[] s = rule.getRuleScript().split(",");
                            RSAPinModule rpm = new RSAPinModule();
                            rpm.setAlgorithm(alg.substring(4));
                            rpm.setM(s[0]);
                            rpm.setE(s[1]);
                            try {
                                rpm.afterPropertiesSet();
                            } catch (Exception e) {
                                throw new PeRuntimeException("ibs.fail_to_init_RSAPinModule", e);
                            }
                            pinModule = rpm;
                            rule.setCachedRuleBean(pinModule);
                        }

                        if (pinModule != null) {
                            try {
                                return pinModule.encrypt(null, value);
                            } catch (PeException ex) {
                                throw new PeRuntimeException("ibs.fail_to_encrypt", ex);
                            }

                        }
                    }
                }
                // With no rule, an empty algorithm or no module, the value is returned unchanged.
                return value;
            }
            value = decryptPin(value, bankSeq);
            if (value == null) {
                throw new ValidationException("uibs.security_input_decrpt_fail", new Object[]{name});
            }
            // The decrypted text must be an optional complexity character, then a timestamp, a
            // colon and the PIN, with the colon past index 0. Only the first colon splits, so the
            // PIN may itself contain colons.
            int p = value.indexOf(':');
            long t;
            if (p > 0) {
                char ch = value.charAt(0);
                if (ch >= '0' && ch <= '9') {
                    //no key complexity.
                    t = Long.parseLong(value.substring(0, p));
                } else {
                    t = Long.parseLong(value.substring(1, p));
                    // A leading non-digit is the complexity degree, stored under the field name
                    // plus _ComplexDegree. For example, A1700000000000:1234 stores A and yields
                    // 1234.
                    ctx.setData(new StringBuffer(name).append("_ComplexDegree").toString(), value.substring(0, 1));
                }
                long offset = System.currentTimeMillis() - t;
                // The window is symmetric: with timeout 5, offsets beyond plus or minus 300000 ms
                // are rejected.
                if (offset > 60000L * timeout || offset < -60000L * timeout) {
                    throw new ValidationException("uibs.security_input_timeout", new Object[]{name});
                } else {
                    return value.substring(p + 1);
                }
            } else {
                throw new ValidationException("uibs.security_input_invalid_format", new Object[]{name});
            }
        }
        return value;
    }

    /**
     * Uses the bank's own key from the Crypto PinPrivateKey rule, building it once from "m,e" and
     * caching it on the rule, or else the default key. Any decryption failure is logged and
     * becomes null, which convert reports as a ValidationException.
     */
    private String decryptPin(String s, String bankSeq) {
        BankSysRule rule = ruleAttribute.getResourceWithNull(bankSeq, "Crypto", "PinPrivateKey");
        RSAPrivateKey key;
        if (rule == null) {
            key = privateKey;
        } else {
            key = (RSAPrivateKey) rule.getCachedRuleBean();
            if (key == null) {
                //m,  e
                String[] s2 = rule.getRuleScript().split(",");
                key = EnDecryptFactory.getRSAPrivateKey(s2[0], s2[1]);
                rule.setCachedRuleBean(key);
            }
        }
        try {
            return EnDecryptFactory.getInstance().deCrypt(key, s);
        } catch (Exception ex) {
            log.error("decrptPWD failed", ex);
            return null;
        }
    }

    public void setCachedBankPool(CachedBankPool bankPool) {
        this.bankPool = bankPool;
    }

    public void setCachedBankRuleAttribute(CachedBankRuleAttribute ruleAttribute) {
        this.ruleAttribute = ruleAttribute;
    }

    /**
     * @param timeout the timeout to set, in minutes
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
