package com.melvitix.uibs.otp;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.accesscontrol.rc.support.SimpleTrsGroupRole;
import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.config.support.SqlMapAware;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.User;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * Loads the user the request's UserId names, with its customer, accounts and role (the group of
 * its products) by SQL (user.load, user.loadCif, user.loadAccounts, user.loadProducts), and
 * checks the user's one-time password through the token manager of the user's OTP vendor
 * (tokenManagers: vendor id to manager).
 */
public class JdbcOTPUserManager implements OTPUserManager, SqlMapAware {
    private Log log = LogFactory.getLog(getClass());
    private SqlMapClientOperations sqlMap;
    private Map tokenManagers = new HashMap();

    /**
     * Null when no active user has the UserId. The login's journal number becomes the user's
     * access journal number.
     */
    public User getUser(Context context) {
        Map parameters = new HashMap();
        parameters.put("UserId", context.getString("UserId"));
        IbsUser user = (IbsUser) sqlMap.queryForObject("user.load", parameters);
        if (user != null) {
            user.setCif((Cif) sqlMap.queryForObject("user.loadCif", parameters));
            user.setAccounts(sqlMap.queryForList("user.loadAccounts", parameters));
            SimpleTrsGroupRole role = new SimpleTrsGroupRole();
            role.setName(user.getUserId());
            role.setRoles(sqlMap.queryForList("user.loadProducts", parameters));
            user.setRole(role);
            user.setAccessJnlNo(context.getData("_JnlNo"));
        }
        return user;
    }

    /**
     * Puts the user's OTP fields in the context for the vendor's manager; a user without OTP, an
     * unknown vendor and a refused password answer false.
     */
    public boolean otpPreAuthenticate(User user, Context context) {
        IbsUser ibsUser = (IbsUser) user;
        TokenManager manager = (TokenManager) tokenManagers.get(ibsUser.getOtpVendorId());
        if (!ibsUser.isOtpEnabled() || manager == null) {
            return false;
        }
        context.setData("UserId", ibsUser.getUserId());
        context.setData("CifNo", ibsUser.getCif().getId());
        context.setData("CifSeq", ibsUser.getCif().getCifSeq());
        context.setData("OTPVendorId", ibsUser.getOtpVendorId());
        context.setData("OTPNo", ibsUser.getOtpNo());
        try {
            return manager.verifyToken(context) == 1;
        } catch (ValidationRuntimeException e) {
            log.info("OTP of " + ibsUser.getUserId() + " refused: " + e.getMessageKey());
            return false;
        }
    }

    public void setSqlMap(SqlMapClientOperations sqlMap) {
        this.sqlMap = sqlMap;
    }

    public void setTokenManagers(Map tokenManagers) {
        this.tokenManagers = tokenManagers;
    }
}
