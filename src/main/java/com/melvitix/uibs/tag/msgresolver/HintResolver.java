/*
 * Returns the hint text for the current transaction, configured per bank through a Hint rule keyed
 * by transaction id. The bank sequence comes from the user, or from BankId through the bank pool.
 * A rule whose definition is D carries the text in its script; any other rule's script names a
 * file read from the servlet context under the locale's folder. The loaded result is cached on the
 * rule, including an empty one. The resolver needs a Spring web application context, the bank pool
 * and the rule attribute.
 */
package com.melvitix.uibs.tag.msgresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.MsgResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * 页面按键的提示信息，目前与网页英文标签无关，只有中文提示。
 */
public class HintResolver extends ApplicationObjectSupport implements
        MsgResolver
{

    /**
     * 规则。
     */
    private CachedBankRuleAttribute ruleAttribute;

    /**
     * 银行池。
     */
    private CachedBankPool bankPool;

    /**
     * 支持的提示的文件的大小,字节数，默认为4096
     */
    private int maxHintFileSize = 4096;

    /**
     * 日志工具。
     */
    private Log log = LogFactory.getLog(this.getClass());

    /**
     * 获得消息
     * 
     * @param context
     *            Context
     * @param key
     *            未使用
     * @param param
     *            未使用
     * @return 当前交易的提示信息，没有时返回null
     */
    public String getMessage(Context context, Object key, Object param)
    {
        // The transaction id is the key of the Hint rule and also the argument of the exceptions
        // thrown when no bank can be found.
        String txnCode = context.getTransactionId();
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
                throw new PeRuntimeException(
                        "uibs.both_user_and_bankid_is_null", new Object[]
                        { context.getTransactionId() });
            }
            Bank bank = bankPool.getResource(bankId);
            if (bank == null)
            {
                throw new PeRuntimeException("uibs.invalid_bankid",
                        new Object[]
                        { context.getTransactionId() });
            }
            seq = bank.getBankSeq().toString();
        }

        // 查询是否有定义
        BankSysRule rule = ruleAttribute.getResourceWithNull(seq, "Hint",
                txnCode);

        // A transaction with no Hint rule has no hint and gets null, not an empty string.
        if (rule == null)
        {
            return null;
        }
        else
        {
            String content;
            if (rule.getRuleDef().equals("D"))
            {
                // Inline hints are trimmed and never cached; a blank script yields null.
                String value = rule.getRuleScript().trim();
                if (value.length() == 0)
                {
                    return null;
                }
                else
                {
                    return value;
                }
            }
            else
            {
                // 这里假定銀行的提示信息是不用更换的。
                content = (String) rule.getCachedRuleBean();
                // A cached empty string records that an earlier load found nothing, so null is
                // returned without reading the file again; only a null cache leads to a read.
                if (content != null)
                {
                    if (content.length() == 0)
                    {
                        return null;
                    }
                    else
                    {
                        return content;
                    }
                }
            }
            ConfigurableWebApplicationContext beanFactory = (ConfigurableWebApplicationContext) getApplicationContext();
            // The path is /<locale>/<script>, resolved against the web application root: locale
            // zh_CN and script t01.txt give /zh_CN/t01.txt.
            final StringBuffer resource = new StringBuffer("/");
            resource.append(context.getLocale()).append("/").append(
                    rule.getRuleScript().trim());
            InputStream is = beanFactory.getServletContext()
                    .getResourceAsStream(resource.toString());
            // At most maxHintFileSize bytes are read and decoded as UTF-8: with the default 4096,
            // a 6000-byte file yields its first 4096 bytes.
            byte[] buffer = new byte[maxHintFileSize];
            int start = 0;
            // The stream is closed once read, or once the read fails.
            try (InputStream closed = is)
            {
                int count;
                while (start < maxHintFileSize)
                {
                    // read may return fewer bytes than asked, so the loop advances start until the
                    // buffer is full or read returns -1 at end of stream.
                    count = is.read(buffer, start, maxHintFileSize - start);
                    if (count < 0)
                    {
                        break;
                    }
                    start += count;
                }
                content = new String(buffer, 0, start, "UTF-8");
            }
            catch (Exception e)
            {
                // A missing resource gives a null stream, so the read fails and ends here along
                // with any other read error. Content becomes empty, so the failure is cached and
                // logged once rather than on every request.
                content = "";
                log.error(new StringBuffer(
                        "can't find valid hint file under directory: ")
                        .append(resource).toString(), e);
            }
            // From here on, every later call on this rule returns this cached string, whatever its
            // locale.
            rule.setCachedRuleBean(content);
            if (content.length() == 0)
            {
                return null;
            }
            else
            {
                return content;
            }
        }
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
     * 设置缓存的规则属性
     * 
     * @param attribute
     *            规则属性
     */
    public void setCachedBankRuleAttribute(CachedBankRuleAttribute attribute)
    {
        ruleAttribute = attribute;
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
     * 设置在文本框看到的提示信息文件最大值
     * 
     * @param maxHintFileSize
     *            the maxHintFileSize to set
     */
    public void setMaxHintFileSize(int maxHintFileSize)
    {
        // The buffer is allocated at this size on each load, so larger values let longer hint
        // files through at the cost of a larger array.
        this.maxHintFileSize = maxHintFileSize;
    }

}
