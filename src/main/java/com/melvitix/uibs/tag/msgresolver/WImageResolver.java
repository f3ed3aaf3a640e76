/*
 * Builds an img tag for a WAP page, whose file name depends on the bank and on the client's CSS
 * id. param packs an alt-text key suffix and, after the first comma, a fallback bank id. The bank
 * comes from the user, the context BankId or that fallback. A WImage rule keyed by image name and
 * CSS id gives the file name, and the alt text is resolved through the Spring message source under
 * bankId.suffix. A non-WAP client or a missing WCSS gives null, meaning nothing is shown.
 */
package com.melvitix.uibs.tag.msgresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.WAPClientInfo;
import com.melvitix.pe.channel.http.WCSS;
import com.melvitix.pe.channel.http.tag.MsgResolver;
import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * 获取WAP图片路径.<br>
 * 使用WImage规则, key=图片名.CSS标识, def=图片文件名
 */
public class WImageResolver extends ApplicationObjectSupport implements MsgResolver
{
    /**
     * 规则.
     */
    private CachedBankRuleAttribute ruleAttribute;

    /**
     * 银行池.
     */
    private CachedBankPool bankPool;

    /**
     * 日志工具.
     */
    private Log log = LogFactory.getLog(this.getClass());

    /**
     * WEB上下文，不包括两侧的/
     */
    private String webContext;

    /**
     * 获取WAP图片路径.
     * 
     * @param context
     *            Context
     * @param key
     *            输入图片名
     * @param param
     *            国际化词条,银行Id的格式
     * @return 解析后的HTML，如果返回null，则表示不显示
     */
    public String getMessage(Context context, Object key, Object param)
    {
        String altSuffix = (String) param;
        String fallbackBankId = null;
        if (altSuffix != null)
        {
            int pos = altSuffix.indexOf(',');
            // Only a comma after position 0 splits param: "logo,B01" gives suffix logo and
            // fallback B01, while ",B01" stays whole as the suffix and gives no fallback.
            if (pos > 0)
            {
                fallbackBankId = altSuffix.substring(pos + 1);
                altSuffix = altSuffix.substring(0, pos);
            }
            else
            {
                fallbackBankId = null;
            }
        }
        Locale locale = context.getLocale();
        IbsUser user = (IbsUser) context.getUser();

        String seq;
        String bankId;
        if (user != null)
        {
            seq = user.getCif().getBankSeq().toString();
            // With a user, the bank id for the alt-text key comes from the customer record, and
            // any fallback in param is ignored.
            bankId = user.getCif().getBankId();
        }
        else
        {
            bankId = context.getString("BankId");
            if (bankId == null)
            {
                if (fallbackBankId == null)
                {
                    throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[]
                    { context.getTransactionId() });
                }
                // The fallback is used only when the context has no BankId, and it must still name
                // a bank in the pool.
                bankId = fallbackBankId;
            }
            Bank bank = bankPool.getResource(bankId);
            if (bank == null)
            {
                throw new PeRuntimeException("uibs.invalid_bankid", new Object[]
                { context.getTransactionId() });
            }
            seq = bank.getBankSeq().toString();
        }

        ClientInfo clientInfo = context.getClientInfo();
        if (clientInfo instanceof WAPClientInfo)
        {
            WCSS wcss = ((WAPClientInfo) clientInfo).getWCSS();
            if (wcss != null)
            {
                // The rule key is the image name, a dot and the CSS id: key logo with CSS id blue
                // gives logo.blue. It is fetched with getResource, not the null-returning variant
                // used elsewhere.
                String id = new StringBuffer().append(key).append('.').append(wcss.getCSSId()).toString();
                // 查询图片对应的规则
                BankSysRule rule = ruleAttribute.getResource(seq, "WImage", id);
                // 图片的alt属性通过配置对应的国际化词条实现
                String msgKey = new StringBuffer(String.valueOf(bankId)).append(".").append(altSuffix)
                        .toString();
                // The key doubles as the default message, so an undefined entry shows as its own
                // key, such as B01.logo; a null param makes the key end in .null.
                String altText = getApplicationContext().getMessage(msgKey, null, msgKey, locale);
                // 建立图片输出的HTML
                StringBuffer buffer = new StringBuffer();
                buffer.append("<img src=\"").append(webContext);
                buffer.append("/wap/").append(locale).append('/');
                buffer.append(rule.getRuleDef());
                buffer.append("\" alt=\"");
                buffer.append(altText).append("\"/>");

                // The guard skips the extra toString and the log call when debug logging is off.
                if (log.isDebugEnabled())
                {
                    log.debug(buffer.toString());
                }

                return buffer.toString();
            }
        }
        return null;
    }

    /**
     * 设置数据库中的缓存.
     * 
     * @param bankPool
     *            连接池
     */
    public void setCachedBankPool(CachedBankPool bankPool)
    {
        this.bankPool = bankPool;
    }

    /**
     * 设置缓存的规则属性.
     * 
     * @param attribute
     *            规则属性
     */
    public void setCachedBankRuleAttribute(CachedBankRuleAttribute attribute)
    {
        ruleAttribute = attribute;
    }

    /**
     * 是否要转换消息前后的标签.因为此类不解释消息，也就是不需要转换.
     * 
     * @return 是否消息前后的标签
     */
    public boolean isConvert()
    {
        return false;
    }

    /**
     * 设置 WEB上下文，不包括两侧的/.
     * 
     * @param webContext
     *            The webContext to set.
     */
    public void setWebContext(String webContext)
    {
        // The value is inserted as given at the start of every image src.
        this.webContext = webContext;
    }
}
