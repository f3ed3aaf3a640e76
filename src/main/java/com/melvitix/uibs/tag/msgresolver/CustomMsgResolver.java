/*
 * Returns a bank-specific message key rather than message text. The bank id comes first, and
 * param, when present, is inserted between the bank id and the key. The bank id is taken from the
 * user's customer record, else the BankId in the context, else param itself. Because isConvert
 * returns true, the caller is asked to convert the returned key further.
 */
package com.melvitix.uibs.tag.msgresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.MsgResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

/**
 * 定制消息精化解器。当Context中没有保存用户信息时，在param中应该输入macro.BankId或macro.common
 */
public class CustomMsgResolver implements MsgResolver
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
     * 构造函数
     */
    public CustomMsgResolver()
    {
        super();

    }

    /**
     * 获得本地化后的消息
     * 
     * @param context
     *            Context
     * @param key
     *            对应的key
     * @param param
     *            可为null；不为null时作为key的前缀，且在没有BankId时作为BankId
     * @return 精化的国际化key
     */
    public String getMessage(Context context, Object key, Object param)
    {
        IbsUser user = (IbsUser) context.getUser();
        String bankId;
        if (user != null)
        {
            bankId = user.getCif().getBankId();
        }
        else
        {
            bankId = context.getString("BankId");
            if (bankId == null)
            {
                // With neither a user nor a BankId, param serves as the bank id and, below, also
                // as the prefix: param common with key title gives common.common.title. With user
                // bank B1 and a null param, key title gives B1.title.
                bankId = (String) param;
                if (bankId == null)
                {
                    throw new PeRuntimeException("uibs.both_user_and_bankid_is_null");
                }
            }
        }

        // A null param is legal only when a bank id was found by other means; otherwise the
        // exception above has already been thrown.
        if (param != null)
        {
            return new StringBuffer(bankId).append('.').append(param).append('.').append(key).toString();
        }
        else
        {
            return new StringBuffer(bankId).append('.').append(key).toString();
        }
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
     * 是否应该继续处理此Tag的标签消息，因为此类处理的是标签中的信息
     * 
     * @return 是否将消息标签转义,true表示转
     */
    public boolean isConvert()
    {
        // True: the returned string is a key, so the tag is asked to convert it further.
        return true;
    }
}
