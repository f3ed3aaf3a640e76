/*
 * Holds one signed-in user's profile for the banking layer: status, type, login details, CIF, OTP
 * and digital-signing settings, rules and relay session ids. It also keeps three account lists
 * (all, trusted and untrusted). Each list has an id-to-Account index that is rebuilt only when
 * that list is set, so the search methods return null until a list has been given. setUser copies
 * the base user state and a chosen subset of fields from another IbsUser.
 */
package com.melvitix.ibs;

import com.melvitix.pe.core.AbstractUser;
import com.melvitix.pe.core.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * user object
 *
 */
public class IbsUser extends AbstractUser implements RelaySessionIdInterface
{
    /**
     * user seq
     */
    private Object userSeq;

    /**
     * user status
     */
    private String status;

    /**
     * user type
     */
    private String type;

    private Date lastLogin;
    private String loginIp;
    /**
     * The list passed to setAccounts is stored as given. Entries that are not Account stay in this
     * list but are left out of the id index.
     */
    private List accounts;
    /**
     * Id-to-Account index built by setAccounts. It is null before any list is set and after
     * setAccounts(null).
     */
    private Map accountIdMap;

    //  List<Account>
    private List trustedAccounts;
    /**
     * Built from the list given to setTrustedAccounts, using the same rules as accountIdMap.
     */
    private Map trustedAccountMap;
    private List untrustedAccounts;
    /**
     * Built from the list given to setUnTrustedAccounts, using the same rules as accountIdMap.
     */
    private Map untrustedAccountMap;

    private Cif cif;
    private String loginType;

    private boolean digitalSignEnabled;
    private boolean otpEnabled;
    private String otpVendorId;
    private String otpNo;
    private Map userRules;
    private Object accessJnlNo;
    private String relaySessionId;
    private String relayInstanceId;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Date getLastLogin()
    {
        return lastLogin;
    }

    public String getType()
    {
        return type;
    }

    public void setLastLogin(Date lastLogin)
    {
        this.lastLogin = lastLogin;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getLoginIp()
    {
        return loginIp;
    }

    public void setLoginIp(String loginIp)
    {
        this.loginIp = loginIp;
    }

    public List getAccounts()
    {
        return accounts;
    }

    /**
     * search account by account id
     * @param id account id
     * @return account object
     */
    public Account searchAccountById(String id)
    {
        // A null index (no list set) and an unknown id both give null, so callers cannot tell the
        // two cases apart.
        if (accountIdMap != null)
            return (Account) accountIdMap.get(id);
        else
            return null;
    }

    public void setAccounts(List accounts)
    {
        if (accounts != null)
        {
            this.accounts = accounts;
            // The index reflects the list's contents at this moment only. Adding to or removing
            // from the same list later does not update it, so call setAccounts again after
            // changing the list.
            accountIdMap = new HashMap();

            for (Iterator i = accounts.iterator(); i.hasNext();)
            {
                Object account = i.next();

                if (account instanceof Account)
                {
                    // With duplicate ids, the later Account in list order wins. For example, two
                    // entries with id "A1" leave the second one in the index.
                    accountIdMap.put(((Account) account).getId(), account);
                }
            }
        }
        else
        {
            // The list and the index are cleared together so they never disagree.
            this.accounts = null;
            accountIdMap = null;
        }
    }

    public Cif getCif()
    {
        return cif;
    }

    public void setCif(Cif cif)
    {
        this.cif = cif;
    }

    public void setUser(User user)
    {
        super.setUser(user);

        // The argument must be an IbsUser, or the cast throws ClassCastException. Only accounts,
        // cif, lastLogin, loginIp, status and type are copied. Trusted and untrusted accounts, OTP
        // and signing settings, rules, relay ids, userSeq, loginType and accessJnlNo keep this
        // object's values.
        IbsUser ibsUser = (IbsUser) user;
        // Going through setAccounts rebuilds this object's id index from the other user's list.
        setAccounts(ibsUser.accounts);
        cif = ibsUser.cif;
        lastLogin = ibsUser.lastLogin;
        loginIp = ibsUser.loginIp;
        status = ibsUser.status;
        type = ibsUser.type;
    }

    public Object getUserSeq()
    {
        return userSeq;
    }

    public void setUserSeq(Object userSeq)
    {
        this.userSeq = userSeq;
    }

    public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

    public boolean isDigitalSignEnabled()
    {
        return digitalSignEnabled;
    }

    public void setDigitalSignEnabled(boolean digitalSignEnabled)
    {
        this.digitalSignEnabled = digitalSignEnabled;
    }

    public boolean isOtpEnabled()
    {
        return otpEnabled;
    }

    public void setOtpEnabled(boolean otpEnabled)
    {
        this.otpEnabled = otpEnabled;
    }

    public String getOtpVendorId()
    {
        return otpVendorId;
    }

    public void setOtpVendorId(String otpVendorId)
    {
        this.otpVendorId = otpVendorId;
    }

    public String getOtpNo()
    {
        return otpNo;
    }

    public void setOtpNo(String otpNo)
    {
        this.otpNo = otpNo;
    }

    public Map getUserRules()
    {
        return userRules;
    }

    public void setUserRules(Map userRules)
    {
        this.userRules = userRules;
    }

    public Object getAccessJnlNo()
    {
        return accessJnlNo;
    }

    public void setAccessJnlNo(Object accessJnlNo)
    {
        this.accessJnlNo = accessJnlNo;
    }

    public void setTrustedAccounts(List trustedAccounts)
    {
        if (trustedAccounts != null)
        {
            this.trustedAccounts = trustedAccounts;
            // Same rules as setAccounts: non-Account entries are skipped, the last duplicate id
            // wins, and the index is fixed at call time.
            trustedAccountMap = new HashMap();

            for (Iterator i = trustedAccounts.iterator(); i.hasNext();)
            {
                Object account = i.next();

                if (account instanceof Account)
                {
                    trustedAccountMap.put(((Account) account).getId(), account);
                }
            }
        }
        else
        {
            this.trustedAccounts = null;
            trustedAccountMap = null;
        }
    }

    public void setUnTrustedAccounts(List untrustedAccounts)
    {
        if (untrustedAccounts != null)
        {
            this.untrustedAccounts = untrustedAccounts;
            // Indexed exactly like the trusted list, but kept in a separate map.
            untrustedAccountMap = new HashMap();

            for (Iterator i = untrustedAccounts.iterator(); i.hasNext();)
            {
                Object account = i.next();

                if (account instanceof Account)
                {
                    untrustedAccountMap.put(((Account) account).getId(),
                            account);
                }
            }
        }
        else
        {
            this.untrustedAccounts = null;
            untrustedAccountMap = null;
        }
    }

    /**
     * Returns null when no trusted list is set or the id is absent.
     */
    public Account searchTrustedAccountById(String id)
    {
        if (trustedAccountMap != null)
            return (Account) trustedAccountMap.get(id);
        else
            return null;
    }

    /**
     * Returns null when no untrusted list is set or the id is absent.
     */
    public Account searchUnTrustedAccountById(String id)
    {
        if (untrustedAccountMap != null)
            return (Account) untrustedAccountMap.get(id);
        else
            return null;
    }

    public String getRelaySessionId()
    {
        return relaySessionId;
    }

    public void setRelaySessionId(String relaySessionId)
    {
        this.relaySessionId = relaySessionId;
    }

    public String getRelayInstanceId()
    {
        return relayInstanceId;
    }

    public void setRelayInstanceId(String relayInstanceId)
    {
        this.relayInstanceId = relayInstanceId;
    }
}
