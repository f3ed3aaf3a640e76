/*
 * Matrix-card manager with type "M". createToken asks the host for an index through apply and
 * stores it on the token. verifyToken rewrites the entered password before the shared verification
 * runs.
 */
package com.melvitix.uibs.otp;

import com.melvitix.pe.accesscontrol.token.Token;
import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * 中间件支持的矩阵卡动态密码管理类
 *
 */
public class RouterMatrixOTPTokenManager extends AbstractRouterOTPTokenManager {

    public Token createToken(Context context) {
        Map response = apply(context);
        MatrixOTPTokenImpl token = new MatrixOTPTokenImpl(getOTPType(), null, System.currentTimeMillis());
        token.setIndex((String) response.get("OTPIndex"));
        return token;
    }

    public int verifyToken(Context context) {
        String password = context.getString("OTPPassword");
        //将密码逐位以逗号分隔后再提交验证
        StringBuffer buf = new StringBuffer();
        // Example: "1234" becomes "1,2,3,4". Writing it back into the context is what makes
        // super.verifyToken send the separated form.
        for (int i = 0; i < password.length(); i++) {
            if (i > 0)
                buf.append(',');
            buf.append(password.charAt(i));
        }
        context.setData("OTPPassword", buf.toString());
        return super.verifyToken(context);
    }

    public String getOTPType() {
        return "M";
    }


}
