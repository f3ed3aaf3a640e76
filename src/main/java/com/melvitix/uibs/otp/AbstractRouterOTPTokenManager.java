/*
 * Sends OTP apply and verify requests to a host through a Transport and turns the host's reply
 * code into a result or a ValidationRuntimeException. Both requests are flat maps built from the
 * Context's CifNo, UserId, CifSeq, OTPVendorId and OTPNo plus the subclass's getOTPType. Verify
 * also carries OTPPassword, and _HostTransactionCode comes from applyTrsCode or verifyTrsCode.
 * Subclasses call apply when they need a host-issued token and may add text through
 * resolveExtraMessage. The transport and both transaction codes must be set before any request is
 * made.
 */
package com.melvitix.uibs.otp;

import com.melvitix.pe.accesscontrol.token.Token;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * 中间件支持的OTP类的实现抽象类
 *
 */
public abstract class AbstractRouterOTPTokenManager implements OTPTokenManager {
    private Transport transport;
    //申请交易码
    private String applyTrsCode;
    //验证交易码
    private String verifyTrsCode;


    /**
     * 申请口令的附加信息,
     * @param context
     * @return 返回null 没有信息发送
     */
    protected String resolveExtraMessage(Context context) {
        return null;
    }

    /**
     * Returns the raw host response only when _RejCode is "000000". Any other code becomes
     * fail_to_get_otp_index with the code as argument, and a transport failure becomes
     * fail_to_connect_otp_server.
     */
    protected Map apply(Context context) {
        Map request = new HashMap();
        request.put("_CifNo", context.getData("CifNo"));
        request.put("_UserId", context.getData("UserId"));
        request.put("_CifSeq", context.getData("CifSeq"));
        request.put("OTPVendorId", context.getData("OTPVendorId"));
        request.put("OTPType", getOTPType());
        request.put("OTPNo", context.getData("OTPNo"));
        String message = resolveExtraMessage(context);
        // OTPMessage is left out of the map entirely when there is no extra text.
        if (message != null) {
            request.put("OTPMessage", message);
        }

        request.put("_HostTransactionCode", applyTrsCode);
        try {
            Map response = (Map) transport.submit(request);
            String rejCode = (String) response.get("_RejCode");
            if (!rejCode.equals("000000"))
                throw new ValidationRuntimeException("fail_to_get_otp_index",
                        new Object[]{rejCode});
            return response;
        } catch (CommunicationException e) {
            throw new ValidationRuntimeException("fail_to_connect_otp_server", e);
        }
    }

    /**
     * Contacts no host; the Matrix and SMS managers override this to call apply first.
     */
    public Token createToken(Context context) {
        return new OTPTokenImpl(getOTPType(), null, System.currentTimeMillis());
    }

    public int verifyToken(Context context) {
        Map request = new HashMap();
        request.put("_CifNo", context.getData("CifNo"));
        request.put("_UserId", context.getData("UserId"));
        request.put("_CifSeq", context.getData("CifSeq"));
        request.put("OTPVendorId", context.getData("OTPVendorId"));
        request.put("OTPType", getOTPType());
        request.put("OTPNo", context.getData("OTPNo"));
        request.put("OTPPassword", context.getData("OTPPassword"));


        request.put("_HostTransactionCode", verifyTrsCode);

        Map response;
        try {
            response = (Map) transport.submit(request);
        } catch (CommunicationException e) {
            throw new ValidationRuntimeException("fail_to_connect_otp_server", e);
        }

        String rejCode = (String) response.get("_RejCode");
        // Success yields 1. Every other code throws, keyed by the host reject code and carrying
        // _RejMsg as argument when the host sent one.
        if (rejCode.equals("000000"))
            return 1;
        String rejMsg = (String) response.get("_RejMsg");
        if (rejMsg != null) {
            throw new ValidationRuntimeException(rejCode, new Object[]{rejMsg});
        } else {
            throw new ValidationRuntimeException(rejCode);
        }
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setApplyTrsCode(String applyTrsCode) {
        this.applyTrsCode = applyTrsCode;
    }

    public void setVerifyTrsCode(String verifyTrsCode) {
        this.verifyTrsCode = verifyTrsCode;
    }
}
