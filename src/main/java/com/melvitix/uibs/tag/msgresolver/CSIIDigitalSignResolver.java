/*
 * Builds the HTML that embeds the signing control and fills it with the serial number of the
 * client certificate. The bank sequence comes from the logged-in user's customer record or, when
 * there is no user, from the BankId in the context looked up in the bank pool. That sequence
 * selects the bank's SignOCX/CSII rule, whose definition and script give the control's codebase
 * and class id. The rule attribute must be injected before getMessage is called; the bank pool is
 * needed only when no user is present.
 */
package com.melvitix.uibs.tag.msgresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.MsgResolver;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import javax.servlet.ServletRequest;

/**
 * 获取数字证书解决器， 主要是自动填写客户证书的SN
 */
public class CSIIDigitalSignResolver implements MsgResolver
{
    /**
     * 规则属性
     */
    private CachedBankRuleAttribute ruleAttribute;

    /**
     * 银行缓存池
     */
    private CachedBankPool bankPool;

    /**
     * 构造函数
     */
    public CSIIDigitalSignResolver()
    {
        super();
    }

    /**
     * 设置缓存的规则属性
     * 
     * @param attribute
     *            规则属性
     */
    public void setCachedBankRuleAttribute(
            CachedBankRuleAttribute attribute)
    {
        ruleAttribute = attribute;
    }

    /**
     * 从请求中取出客户证书的SN
     * 
     * @param request
     *            请求
     * @return 证书SN
     */
    protected String resolveSN(ServletRequest request)
    {
        // Protected so a subclass can change how the serial number is taken from a request; here
        // it delegates wholly to CsiiUtils.
        return CsiiUtils.getSNFromRequest(request);
    }

    /**
     * 获取消息
     * 
     * @param context
     *            Context
     * @param key
     *            未使用
     * @param param
     *            未使用
     * @return 包含数字签名的脚本
     */
    public String getMessage(Context context, Object key, Object param)
    {
        IbsUser user = (IbsUser) context.getUser();
        String seq;
        Object cert;
        if (user != null)
        {
            // With a user, both the sequence and the certificate come from the session and any
            // BankId in the context is ignored.
            seq = String.valueOf(user.getCif().getBankSeq());
            cert = user.getClientCertificate();
        }
        else
        {
            String bankId = context.getString("BankId");
            if (bankId == null)
            {
                throw new PeRuntimeException("uibs.both_user_and_bankid_is_null");
            }
            Bank bank = bankPool.getResource(bankId);
            if (bank == null)
            {
                throw new PeRuntimeException("uibs.invalid_bankid");
            }
            seq = bank.getBankSeq().toString();
            // Without a user, the certificate is looked up through the context alone, so pages
            // served before login still get a serial number when one is available.
            cert = CsiiUtils.getClientCertificate(context, null);
        }
        // When no certificate is found, the literal text invalid is written into the script, so
        // the control's CN is always assigned some value.
        String sn = "invalid";
        if (cert != null)
        {
            sn = CsiiUtils.getSN(cert);
        }

        BankSysRule rule = ruleAttribute.getResource(seq, "SignOCX", "CSII");
        String defCtrl = rule.getRuleDef();
        String classId = rule.getRuleScript();
        StringBuffer bufer = new StringBuffer();
        bufer.append(" <object id=\"iesign\" name=\"iesign\"");
        // The class id comes from the rule script and the codebase from the rule definition.
        bufer.append(" classid=\"clsid:").append(classId).append("\" border=\"0\" ");
        bufer.append(" codebase=\"").append(defCtrl).append("\" > ");
        bufer.append(" </object> ");
        bufer.append(" <script language=JavaScript> ");
        bufer.append(" iesign.CN=\"").append(sn).append("\"; ");
        bufer.append(" </script>");
        return bufer.toString();

    }

    /**
     * 设置数据库中的缓存
     * 
     * @param bankPool
     *            连接池
     */
    public void setCachedBankPool(CachedBankPool bankPool)
    {
        this.bankPool = bankPool;
    }

    /**
     * 是否将消息标签转义
     * 
     * @return 是否将消息标签转义,true表示转
     */
    public boolean isConvert()
    {
        // False: the generated markup is not converted by the caller.
        return false;
    }
}
