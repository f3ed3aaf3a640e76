/*
 * Renders a page's password field as JavaScript, either as a secure input control or as a plain
 * password box, depending on the bank's rules. getMessage parses a comma-separated param into span
 * name, control id, field name, lengths, size and colours, and the default fields fill any blank
 * position. It then resolves the bank sequence from the user, or from BankId through the bank
 * pool. A FieldFilter rule switches on the secure branch, where SecurityInput rules supply the
 * control, the accepted characters and per-field overrides. The rule attribute and bank pool must
 * be injected before use.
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

/**
 * 态输入解决器， 主要是自动填写规则
 */
public class CSIISecurityInputResolver implements MsgResolver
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
     * 缺省的无线键盘显示的最小长度
     */
    private String defaultMinLength = "6";

    /**
     * 缺省的无线键盘显示宽度
     */
    private String defaultWidth = "155";

    /**
     * 如果无线键盘显示，普通输入框的缺省size
     */
    private String defaultSize = "20";

    /**
     * 缺省的无线键盘显示的最大长度
     */
    private String defaultMaxLength = "12";

    /**
     * 缺省的掩码显示字符
     */
    private String defaultMaskChar = "#";

    /**
     * 缺省的无线键盘及掩码显示的背景颜色
     */
    private String defaultBackColor = "#ECE9D8";

    /**
     * 缺省的掩码显示字体颜色
     */
    private String defaultTextColor = "#FF0000";

    /**
     * 缺省的输入框边框颜色
     */
    private String defaultBorderColor = "#7F9DB9";

    /**
     * 构造函数
     */
    public CSIISecurityInputResolver()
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
     * 取出传入参数中的第n个
     * 
     * @param index
     *            下标
     * @param parts
     *            参数数组
     * @param def
     *            默认值
     * @return 取出的值
     */
    private String getPart(int index, String[] parts, String def)
    {
        // A position is used only if it exists and is non-blank after trimming. String.split drops
        // trailing empty strings, so "a,b,," yields two parts, and positions 2 and 3 fall back to
        // def through the length check.
        if (parts.length > index && parts[index].trim().length() > 0)
        {
            return parts[index].trim();
        }
        else
        {
            return def;
        }
    }

    /**
     * 获取消息
     * 
     * @param context
     *            Context
     * @param key
     *            未使用
     * @param param
     *            态加密域列表,对于HTTP会话,这个值不能为null
     * @return 态加密域，key使用pwd
     */
    public String getMessage(Context context, Object key, Object param)
    {
        // param must be a non-null String. Its positions are 0 span name, 1 control id, 2 field
        // name, 3 min length, 4 max length, 5 width, 6 size, 7 mask char, and 8 to 10 the
        // background, text and border colours. For example "P1,,pwd" gives span P1, control id
        // powerpass and field pwd, with every other value taken from the defaults.
        String[] parts = ((String) param).split(",");
        String spanName = getPart(0, parts, "PPP");
        String powerPassName = getPart(1, parts, "powerpass");
        String ctrName = getPart(2, parts, "TrsPassword");
        String minLength = getPart(3, parts, defaultMinLength);
        String maxLength = getPart(4, parts, defaultMaxLength);
        String width = getPart(5, parts, defaultWidth);
        String size = getPart(6, parts, defaultSize);
        String maskChar = getPart(7, parts, defaultMaskChar);
        String backColor = getPart(8, parts, defaultBackColor);
        String textColor = getPart(9, parts, defaultTextColor);
        String borderColor = getPart(10, parts, defaultBorderColor);

        IbsUser user = (IbsUser) context.getUser();
        String seq;
        if (user != null)
        {
            seq = String.valueOf(user.getCif().getBankSeq());
        }
        else
        {
            // Without a user, BankId must be present in the context and must name a bank in the
            // pool; if either is missing, a PeRuntimeException ends the request.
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
        }
        // 是否态加密
        boolean isSecurity = ruleAttribute.getResource(seq, "FieldFilter", "Common.SecurityInput")
                .getRuleDef().equals("Y");

        // 根据态加密的不同而转向不同的处理函数
        if (isSecurity)
        {
            // 获得控件描述和加密数据返回类型
            BankSysRule rule = ruleAttribute.getResource(seq, "SecurityInput", "Password");
            // Only the exact definition Y enables the secure branch. In that branch, the Password
            // rule's definition becomes the control's codebase and its script the class id passed
            // to PEWritePassObject.
            String defCtrl = rule.getRuleDef();
            String classId = rule.getRuleScript();
            // 当前态加密域默认的限定接收的字符
            String accept = "\\\\w{0,}";

            // 获得本银行接受的字符集定义
            rule = ruleAttribute.getResourceWithNull(seq, "SecurityInput", "Password.Accept");
            // A bank-wide Password.Accept rule replaces the built-in pattern. That pattern's
            // backslash is escaped once more because it is emitted inside a JavaScript string
            // literal.
            if (rule != null)
            {
                accept = rule.getRuleDef();
            }

            // 尝试获得设定的属性
            rule = ruleAttribute.getResourceWithNull(seq, "SecurityInput", ctrName + ".Attributes");
            if (rule != null)
            {
                // Per-field overrides live in a rule named after the field, such as
                // TrsPassword.Attributes. Its definition is split once and the String[] is cached
                // on the rule, so later calls reuse the parsed array.
                String[] values = (String[]) rule.getCachedRuleBean();
                if (values == null)
                {
                    values = rule.getRuleDef().split(",");
                    rule.setCachedRuleBean(values);
                }
                // 最小长度
                minLength = getPart(0, values, minLength);
                // 最大长度
                maxLength = getPart(1, values, maxLength);
                // 显示宽度
                width = getPart(2, values, width);
                // 如果无线键盘不显示，普通输入框的大小
                size = getPart(3, values, size);
                // 掩码字符
                maskChar = getPart(4, values, maskChar);
                // 提示窗口背景色
                backColor = getPart(5, values, backColor);
                // 提示窗口字体颜色
                textColor = getPart(6, values, textColor);
                // 输入框边框颜色
                borderColor = getPart(7, values, borderColor);

                // A non-empty rule script overrides both the default and the Password.Accept
                // pattern, for this one field only.
                if (rule.getRuleScript().length() > 0)
                {
                    accept = rule.getRuleScript();
                }

            }

            // 建立html
            StringBuffer bufer = new StringBuffer();

            // The script first writes a hidden input named after the field into the span. It then
            // appends the control built by PEWritePassObject from codebase, class id, element id
            // and an options object.
            bufer.append(" PEWriteSpan(\"").append(spanName).append("\", ");
            bufer.append(" \"<input type='hidden' name='").append(ctrName).append("'  value=''>\"); ");
            bufer.append("\tPEAppendSpan(\"").append(spanName).append("\",");
            bufer.append("\tPEWritePassObject( ");
            bufer.append(" \"").append(defCtrl).append("\", ");
            bufer.append("\t\"").append(classId).append("\", ");
            bufer.append("\t\"").append(powerPassName).append("\",");
            // Width, minLength and maxLength are written unquoted, so they must be numeric text
            // for the options object to be valid; the remaining options are quoted strings.
            bufer.append("{\"width\":").append(width).append(",");
            bufer.append( "\"minLength\":").append(minLength);
            bufer.append( ",\"maxLength\":").append(maxLength);
            bufer.append(",\"maskChar\":\"").append(maskChar).append('"');
            bufer.append(",\"backColor\":\"").append(backColor).append('"');
            bufer.append(",\"textColor\":\"").append(textColor).append('"');
            bufer.append(",\"borderColor\":\"").append(borderColor).append('"');
            bufer.append(",\"accepts\":\"").append(accept).append("\"})); ");

            // Outside product mode, the script also calls setMode(false) on the control. The call
            // is wrapped in try/catch so that a missing or unsupported control does not stop the
            // rest of the page script.
            if (!ruleAttribute.isProductMode())
            {
                bufer.append("try {document.getElementById(\"").append(powerPassName).append(
                        "\").setMode(false); } catch(e){};");
            }

            return bufer.toString();
        }
        else
        // 普通密码
        {
            // 建立html
            StringBuffer bufer = new StringBuffer();
            // The plain branch uses only span name, field name, size and max length, and renders
            // an ordinary password input with no accept pattern.
            bufer.append(" PEWriteSpan(\"").append(spanName).append("\", ");
            bufer.append(" \"<input type='password' name='").append(ctrName).append("' size='")
                    .append(size).append("' maxlength='").append(maxLength).append("' value='' > \"); ");
            return bufer.toString();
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
     * 是否要转换消息前后的标签
     * 
     * @return 是否消息前后的标签
     */
    public boolean isConvert()
    {
        // False: the generated script is not converted by the caller.
        return false;
    }

    /**
     * 设置defaultMinLength
     * 
     * @param defaultMinLength
     *            the defaultMinLength to set
     */
    public void setDefaultMinLength(String defaultMinLength)
    {
        // Setters exist for four of the defaults. The mask and colour defaults have no setter here
        // and are overridden per call through param or the Attributes rule.
        this.defaultMinLength = defaultMinLength;
    }

    /**
     * 设置defaultWidth
     * 
     * @param defaultWidth
     *            the defaultWidth to set
     */
    public void setDefaultWidth(String defaultWidth)
    {
        this.defaultWidth = defaultWidth;
    }

    /**
     * 设置defaultSize
     * 
     * @param defaultSize
     *            the defaultSize to set
     */
    public void setDefaultSize(String defaultSize)
    {
        this.defaultSize = defaultSize;
    }

    /**
     * 设置defaultMaxLength
     * 
     * @param defaultMaxLength
     *            the defaultMaxLength to set
     */
    public void setDefaultMaxLength(String defaultMaxLength)
    {
        this.defaultMaxLength = defaultMaxLength;
    }
}
