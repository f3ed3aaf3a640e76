/*
 * Produces the stylesheet for a WAP page, either as a link tag or as an inline style block, as
 * chosen by the WCSS attached to the client info. The bank sequence comes from the user, the
 * context BankId or param. It selects a CSSURL rule matched first by CSS id plus locale, then by
 * CSS id alone. The loaded CSS resource is cached per locale in a map stored on the matching rule,
 * and loadCss builds it from the rule script or from a file under wap/<locale>/. A non-WAP client,
 * a missing WCSS or no matching rule each yield null.
 */
package com.melvitix.uibs.tag.msgresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.CSSResource;
import com.melvitix.pe.channel.http.CSSResourceImpl;
import com.melvitix.pe.channel.http.WAPClientInfo;
import com.melvitix.pe.channel.http.WCSS;
import com.melvitix.pe.channel.http.tag.MsgResolver;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * WAP CSS解决器。从param中拿出bankId，从适配器中取出页面信息， 读取对应的WCSS印盖信息。并设定银行中可使用的资源
 */
public class WCSSResolver extends ApplicationObjectSupport implements MsgResolver
{
    /**
     * 使用的规则属性
     */
    private CachedBankRuleAttribute ruleAttribute;

    /**
     * 缓存的银行池
     */
    private CachedBankPool bankPool;

    /**
     * 日志
     */
    private Log log = LogFactory.getLog(this.getClass());

    /**
     * 一个CSS文件的最大值（字节数），默认为5000
     */
    private int maxCssFileSize = 5000;

    /**
     * web上下文,以/开头
     */
    private String webContext;

    /**
     * 获得本地化后的消息
     * 
     * @param context
     *            Context
     * @param key
     *            未使用
     * @param param
     *            没有BankId时使用的银行Id
     * @return CSS的路径与文件内容
     */
    public String getMessage(Context context, Object key, Object param)
    {
        Locale locale = context.getLocale();
        IbsUser user = (IbsUser) context.getUser();
        String seq;
        if (user != null)
        {
            seq = user.getCif().getBankSeq().toString();
        }
        else
        {
            String bankId = context.getString("BankId");
            if (bankId == null)
            {
                // param is a fallback bank id, used only when there is no user and no BankId in
                // the context; that bank must still exist in the pool.
                bankId = (String) param;
                if (bankId == null)
                {
                    throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[]
                    { context.getTransactionId() });
                }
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
                // The first lookup key is the CSS id joined to the locale: id blue with locale
                // zh_CN gives blue.zh_CN. Only if that rule is absent is blue tried alone.
                String id = new StringBuffer(String.valueOf(wcss.getCSSId())).append(".").append(locale)
                        .toString();
                // 先按印盖名加Locale查找CSS规则
                // 如果未设定，根据印盖名来查找css
                // 如果仍未设定，则返回null
                BankSysRule rule = ruleAttribute.getResourceWithNull(seq, "CSSURL", id);
                if (rule == null)
                {
                    id = wcss.getCSSId();
                    rule = ruleAttribute.getResourceWithNull(seq, "CSSURL", id);
                }

                if (rule != null)
                {
                    // The loaded resource is cached on whichever rule matched, by locale, since the
                    // plain rule serves the file of each locale.
                    Map cache = (Map) rule.getCachedRuleBean();
                    if (cache == null)
                    {
                        // The map is created on first use and stored on the rule;
                        // ConcurrentHashMap lets concurrent requests read and add locales on the
                        // same map.
                        cache = new ConcurrentHashMap();
                        rule.setCachedRuleBean(cache);
                    }
                    // Entries are keyed by the locale's string form, so each locale loads its own
                    // file even when the rule matched on the plain CSS id.
                    CSSResource res = (CSSResource) cache.get(String.valueOf(locale));
                    if (res == null)
                    {
                        // The plain CSS id is passed even when the locale-qualified rule matched.
                        res = this.loadCss(wcss.getCSSId(), locale, rule.getRuleDef(), rule.getRuleScript());
                        if (res == null)
                        {
                            // A failed load is not cached, so the next request tries the file
                            // again.
                            return null;
                        }
                        cache.put(String.valueOf(locale), res);
                    }

                    // 外部CSS返回链接，否则返回CSS内容
                    if (wcss.isExternal())
                    {
                        // An external stylesheet returns a link to the resource's path; otherwise
                        // the CSS text is placed inline between style tags with CRLF line breaks.
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<link href=\"");
                        buffer.append(res.getCSSPath());
                        buffer.append("\" type=\"text/css\" rel=\"stylesheet\"/>");
                        return buffer.toString();
                    }
                    else
                    {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("<style type=\"text/css\">\r\n");
                        buffer.append(res.getCSSContent());
                        buffer.append("\r\n</style>");
                        return buffer.toString();
                    }
                }
            }
        }

        return null;
    }

    /**
     * 设置缓存的银行池
     * 
     * @param pool
     *            银行池
     */
    public void setCachedBankPool(CachedBankPool pool)
    {
        this.bankPool = pool;
    }

    /**
     * 设置数据库属性
     * 
     * @param attribute
     *            使用的属性
     */
    public void setCachedBankRuleAttribute(CachedBankRuleAttribute attribute)
    {
        this.ruleAttribute = attribute;
    }

    /**
     * 是否要转换消息前后的标签
     * 
     * @return 是否消息前后的标签
     */
    public boolean isConvert()
    {
        return false;
    }

    /**
     * 建立CSS资源。如果规则脚本为空，则从对应的资源文件中读取CSS内容
     * 
     * @param id
     *            CSS文件的标识
     * @param loc
     *            Context中带有的Locale
     * @param ruleDefinition
     *            规则中定义的文件名
     * @param ruleScript
     *            规则中的脚本，不为空时直接作为CSS内容
     * @return 如果存在则返回有效的CSS资源描述类； 否则返回空值
     */
    private CSSResource loadCss(final String id, final Locale loc,
            final String ruleDefinition, String ruleScript)
    {
        ConfigurableWebApplicationContext beanFactory = (ConfigurableWebApplicationContext) getApplicationContext();
        // 路径
        // 格式为: wap/ZH_CN/CardRegister.css
        String url = new StringBuffer("wap/").append(loc).append('/').append(ruleDefinition).toString();
        // A non-empty rule script is used directly as the CSS content and no file is read; the
        // file is consulted only for a null or empty script.
        if (ruleScript == null || ruleScript.length() == 0)
        {
            InputStream is = beanFactory.getServletContext().getResourceAsStream(
                    new StringBuffer("/").append(url).toString());
            // CsiiUtils is given maxCssFileSize as the limit and UTF-8 as the charset. A null
            // return is treated as a missing file, logged, and reported to getMessage as null.
            ruleScript = CsiiUtils.readStringFromStream(is, this.maxCssFileSize, "UTF-8");
            if (ruleScript == null)
            {
                log.error(new StringBuffer("can't find valid css file under directory: ").append(url)
                        .toString());
                return null;
            }
        }
        return new CSSResourceImpl(id, new StringBuffer(String.valueOf(webContext)).append("/").append(url)
                .toString(), ruleScript);
    }

    /**
     * 设置CSS文件的最大字节数
     * 
     * @param maxCssFileSize
     *            the maxCssFileSize to set
     */
    public void setMaxCssFileSize(int maxCssFileSize)
    {
        // The limit applies only to CSS read from files, not to CSS taken from a rule script.
        this.maxCssFileSize = maxCssFileSize;
    }

    /**
     * 设置web上下文,以/开头
     * 
     * @param webContext
     *            要设置的 webContext.
     */
    public void setWebContext(String webContext)
    {
        // The value is expected to start with / and is prefixed to the CSS path exactly as given.
        this.webContext = webContext;
    }
}
