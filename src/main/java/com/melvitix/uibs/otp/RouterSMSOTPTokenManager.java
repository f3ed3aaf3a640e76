/*
 * SMS manager with type "S". createToken runs the host apply transaction and returns a plain
 * OTPTokenImpl. resolveExtraMessage adds formatted text to that request when a formatter is set.
 */
package com.melvitix.uibs.otp;

import com.melvitix.pe.accesscontrol.token.Token;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.transform.Formatter;
import com.melvitix.pe.transform.TransformException;

public class RouterSMSOTPTokenManager extends AbstractRouterOTPTokenManager {

    /**
     * Optional; while it is null, no OTPMessage is sent.
     */
    private Formatter extraMessageFormatter;

    /**
     * 发送的附加信息
     *
     * @param context 上下文
     * @return 附加消息
     */
    protected String resolveExtraMessage(Context context) {
        if (extraMessageFormatter != null) {
            try {
                // A TransformException is treated like having no message, so formatting problems
                // never block the apply request.
                return (String) extraMessageFormatter.format(context, null);
            } catch (TransformException e) {
                return null;
            }
        } else {
            return null;
        }

    }

    public Token createToken(Context context) {
        // The response is not read, but apply still throws on any reject code, so no token is
        // returned when the host refuses.
        apply(context);
        return new OTPTokenImpl(getOTPType(), null, System.currentTimeMillis());
    }

    public String getOTPType() {
        return "S";
    }

    /**
     * 设置短信的转化器
     *
     * @param extraMessageFormatter 短信格式转化器
     */
    public void setExtraMessageFormatter(Formatter extraMessageFormatter) {
        this.extraMessageFormatter = extraMessageFormatter;
    }
}
