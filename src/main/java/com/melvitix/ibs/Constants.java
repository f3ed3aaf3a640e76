/*
 * Names under which standard transaction data entries are stored, together with the fixed value
 * codes some of those entries hold. Names with a leading underscore mark standard transaction
 * fields, while the rest, such as BankId, AcNo or AttrName, carry no prefix. Each set of value
 * codes sits right after the name it belongs to, so _JnlStatus, _TrsStatus, LoginType and
 * AccessState each have their own set.
 */
package com.melvitix.ibs;

/**
 * Extends the core Constants class, so its names can also be reached through this class.
 */
public class Constants extends com.melvitix.pe.core.Constants {
    /* Standard Transaction Data Name */    
    public static final String PRODUCT_ID = "_ProductId";
    public static final String TRANS_CODE = "_TransCode";
    public static final String RESET_PAGE_CACHE = "_ResetPageCache";
    public static final String HOST_TRANSACTION_CODE = "_HostTransactionCode";

    /* Working date/time of the transaction */
    public static final String TRANSACTION_TIMESTAMP = "_TransactionTimestamp";
    public static final String TRANSACTION_SQLDATE = "_TransactionSqlDate";
    public static final String TRANSACTION_DATE = "_TransactionDate";
    public static final String TRANSACTION_TIME = "_TransactionTime";
    public static final String IBS_CHANNEL_ID = "_IbsChannelId";

    /* Brief information about journal and transaction */
    public static final String JNL_NO = "_JnlNo";

    /**
     * The LAST_ names mirror JNL_NO, TRANSACTION_DATE and TRANSACTION_TIMESTAMP, but the timestamp
     * key is abbreviated to _LastTrsTimestamp, so always build it from this constant and not from
     * the field name.
     */
    public static final String LAST_JNL_NO = "_LastJnlNo";
    public static final String LAST_TRANSACTION_DATE = "_LastTransactionDate";
    public static final String LAST_TRANSACTION_TIMESTAMP = "_LastTrsTimestamp";
    
    public static final String REMOTE_JNL_NO = "_RemoteJnlNo";

    /* Temporary Variables to save some information in different phase*/
    public static final String AUTH_LIST = "_AuthList";
    /**
     * The AUTH_ and REENTRY_ keys come in matching sets of a list, a Jnl number and a date; the
     * reentry date key is spelled _ReentryTrsDate, not after its constant name.
     */
    public static final String AUTH_JNL_NO = "_AuthJnlNo";
    public static final String AUTH_TRANSACTION_DATE = "_AuthTransactionDate";

    public static final String REENTRY_LIST = "_ReentryList";
    public static final String REENTRY_JNL_NO = "_ReentryJnlNo";
    public static final String REENTRY_TRANSACTION_DATE = "_ReentryTrsDate";

    public static final String JNL_DATA = "_JnlData";
    public static final String JNL_PRE_DATA = "_JnlPreData";
    public static final String JNL_AFT_DATA = "_JnlAftData";
    public static final String TRS_DATA = "_TrsData";

    /* Dest Transaction Name */
    public static final String AUTH_TRANS_NAME = "_AuthTransName";

    /* Transaction Name, use for jnl */
    public static final String TRANS_NAME = "_TransName";

    /**
     * The _Seq names sit beside the matching _Id names, in the same way as the id and sequence
     * getters of Cif.
     */
    public static final String BANK_ID = "_BankId";
    public static final String BRANCH_ID = "_BranchId";
    public static final String DEPT_ID = "_DeptId";
    public static final String BANK_SEQ = "_BankSeq";
    public static final String BRANCH_SEQ = "_BranchSeq";
    public static final String DEPT_SEQ = "_DeptSeq";
    public static final String CIF_NO = "_CifNo";
    public static final String CIF_SEQ = "_CifSeq";
    public static final String CERT_NO = "_CertNo";
    public static final String USER_ID = "_UserId";
    public static final String USER_SEQ = "_UserSeq";

    // Journal Status
    public static final String JNL_STATUS = "_JnlStatus";

    // Reject
    public static final String REJ_CODE = "_RejCode";
    public static final String REJ_MESSAGE = "_RejMessage";

    public static final String TRS_STATUS ="_TrsStatus";

    public static final String IP_ADDR ="_IpAddr";//终端设备IP
    
    public static final String LOCAL_ADDR ="_LocalAddr";// Local Ip Address
    public static final String END_TIME ="_EndTime";    // End Time for authorization or reentry

    /**
     * Unlike most data names here, this one has no leading underscore.
     */
    public static final String LIST = "List";//Trs List

    //Authorize or Reentry Action
    public static final String AUTH_ACTION = "_AuthAction";

    /**
     * A dotted code in the same form as the message codes passed to ValidationException in
     * FileParserCommand.
     */
    public static final String UNDEFINED_TRANSACTION = "system.undefined_transaction";

    /**
     * extra jnl sql id
     */
    public static final String EXTRA_JNL_SQL_ID = "ExtraJnlSqlId";

    /**
     * jnl dict mapping
     */
    public static final String JNL_DICT_MAPPING = "JnlDictMapping";

    /* Journal Status Values, use _JnlStatus */
    public static final String JNL_STATUS_OK = "0";
    /**
     * The codes run from 0 to 5, then 9 for processing; 6 to 8 have no constant.
     */
    public static final String JNL_STATUS_COMM_FAIL = "1";
    public static final String JNL_STATUS_HOST_REJECT = "2";
    public static final String JNL_STATUS_IBS_FAIL = "3";
    public static final String JNL_STATUS_ROLLBACK = "4";
    public static final String JNL_STATUS_NOT_FOUND = "5";
    public static final String JNL_STATUS_PROCESSING = "9";

    public static final String SUBMIT_FLAG ="_SubmitFlag";

    /* Transaction Status Values, use _TrsStatus */
    public static final String TRS_STATUS_DONE = "0";// 交易完成
    /**
     * These codes share strings with the Jnl status set, so "0" and "9" mean different things
     * depending on whether they are read from _TrsStatus or from _JnlStatus.
     */
    public static final String TRS_STATUS_AUTH = "1";// 待授权
    public static final String TRS_STATUS_ENTRY = "8";// 待复核
    public static final String TRS_STATUS_REJECT = "9";// 交易失败

    /* Menu Right */
    public static final String USER_AC_RIGHT_QUERY = "1";
    public static final String USER_AC_RIGHT_TRANSFER = "1";

    /* Password Reset */
    public static final String RESETPASSWORD_NO = "0";
    public static final String RESETPASSWORD_YES = "1" ;

    public static final String CachedPageSessionName = "_CachedPageSessionData";

    public static final String IBS_TRS_AGENT = "ibsTrsAgent";//Trs invoke;
    /* type values of sorted conditon map */
    public static final String RULETYPE_CSXML= "CSXml";
    public static final String RULETYPE_FIELDFILTER= "FieldFilter";
    public static final String RULETYPE_MENU= "Menu";
    public static final String RULETYPE_MENUTREEDEF= "MenuTreeDef";
    public static final String RULETYPE_RELATEDMENU= "RelatedMenu";
    public static final String RULETYPE_TRSDEF= "TrsDef";
    public static final String RULETYPE_USERMANAGER= "UserManager";

    /* Ibs Condition name */
    public static final String BANKID="BankId";
    
    // Login Type
    public static final String LOGINTYPE="LoginType";
    /**
     * A value stored under the LoginType name; P is the only value with a constant.
     */
    public static final String LOGINTYPE_PUBLIC="P";

    
    public static final String ACNO="AcNo";

    public static final String BANKACTYPE="BankAcType";

    public static final String ATTRVALUE="AttrValue";

    public static final String ATTRNAME="AttrName";
    public static final String ACTYPE="AcType";

    public static final String TFFLAG_Y = "Y";
    
    public static final String ACCESSDATE="AccessDate";
    public static final String ACCESSIP="AccessIP";
    public static final String ACCESSJNLNO="AccessJnlNo";
    public static final String ACCESSSTATE="AccessState";
    public static final String ACCESSREJCODE="AccessRejCode";

    /**
     * Values for the AccessState name, separate from the Jnl and Trs status sets even where the
     * strings match.
     */
    public static final String ACCESSSTATE_0="0";
    public static final String ACCESSSTATE_1="1";
    public static final String ACCESSSTATE_2="2";
    public static final String ACCESSSTATE_3="3";
    public static final String ACCESSSTATE_4="4";
    
    public static final String USERSEQ="UserSeq";
    public static final String CORETELLERID="_CoreTellerId";//core tellerId keyword
    public static final String DATABASE_ERROR = "ibs_db_err";//数据库错误处理标记
}
