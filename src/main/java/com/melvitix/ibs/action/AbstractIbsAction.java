/*
 * Base for actions that send one request to a host system and put the reply into the context.
 * process passes the context's data map to issueHostTrs. issueHostTrs first stamps shared fields
 * into that map through prepareCommonFields, submits it on the host transport and, if a
 * ReturnCodeValidator is set, checks the reply before returning it. The transport and the id
 * generator come from injected beans or, failing that, from services looked up by name. One
 * databaseId answers all three SQL resolver interfaces.
 */
package com.melvitix.ibs.action;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsTrsAgent;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.action.support.AbstractServiceAction;
import com.melvitix.pe.config.support.SqlExecutorIdResolver;
import com.melvitix.pe.config.support.SqlMapIdResolver;
import com.melvitix.pe.config.support.TransactionTemplateIdResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.id.IdFactory;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * abstract class for ibs action
 * @stereotype action
 */
public abstract class AbstractIbsAction extends AbstractServiceAction
    implements
        InitializingBean, SqlExecutorIdResolver, SqlMapIdResolver,
        TransactionTemplateIdResolver
{
    private String hostTransportName = "hostTransport";
    private Transport hostTransport;
    private IdFactory idFactory;
    private String idFactoryName = "idFactory";
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Returned unchanged by getSqlExecutorId, getSqlMapId and getTransactionTemplateId. It stays
     * null unless setDatabaseId is called.
     */
    protected String databaseId = null;

    /**
     * will use it to get host transaction code which will be set to host trs
     */
    private TrsCodeResolver trsCodeResolver;

    /**
     * when using trsCodeResolver, host transaction code will be assigned to
     * host trs before every issuing.
     * when trsCode is not null, will ignore trsCodeResolver.
     */
    private String trsCode;

    /**
     * used to validate the return code of the host response
     */
    protected ReturnCodeValidator returnCodeValidator;

    /** 
     * used to put resultMap into context directly when is null,
     * else use resultKeyName as key to put result into context
     */
    protected String resultKeyName = null;

    /**
     * Missing helpers do not stop startup; they are only reported at debug level.
     * prepareCommonFields and issueHostTrs then run without them.
     */
    public void afterPropertiesSet() throws Exception
    {
        if (trsCodeResolver == null)
        {
            log.debug(
                "trsCodeResolver is null, you should config \"trsCodeResolver\" for this action");
        }

        if (returnCodeValidator == null)
        {
            log.debug(
                "returnCodeResolver is null, you should config \"returnCodeResolver\" for this action");
        }
    }

    public void process(Context context) throws PeException
    {
        // The context's own data map is used as the request, so fields added by
        // prepareCommonFields remain in it.
        Object resultMap = issueHostTrs(context, context.getDataMap());

        if (resultKeyName == null)
        {
            // Here the reply must be a Map, or ClassCastException follows. When resultKeyName is
            // set, any object is stored under that key instead.
            context.setDataMap((Map) resultMap);
        }
        else
        {
            context.setData(resultKeyName, resultMap);
        }
    }

    /**
     * for some common field
     * @param context
     * @param hostRequestMap
     */
    public void prepareCommonFields(Context context, Map hostRequestMap)
    {
        hostRequestMap.put("_TransName",
            context.getTransactionId());

        // The host code is chosen in this order: a value already in the map, then the fixed
        // trsCode, then trsCodeResolver. If none yields one, only a warning is logged and the
        // request goes out without the code.
        if (hostRequestMap.get("_HostTransactionCode") == null)
        {
            if (trsCode != null)
            {
                hostRequestMap.put("_HostTransactionCode", trsCode);
            }
            else
            {
                if (trsCodeResolver != null)
                {
                    String hostTrsCode = trsCodeResolver.resolve(context);

                    if (hostTrsCode != null)
                    {
                        hostRequestMap.put("_HostTransactionCode",
                            hostTrsCode);
                    }
                    else
                    {
                        log.warn(new StringBuffer(
                                "can't find host transaction code for: ")
                            .append(context.getTransactionId()).toString());
                    }
                }
                else
                {
                    log.warn(
                        "can't resolve host transaction code, pls make sure you have set Constants.HOST_TRANSACTION_CODE in  "
                        +
                        "map or set a valid trsCodeResolver or set trsCode properties for this class");
                }
            }
        }

        IdFactory tempIdFactory = getIdFactory();

        // A journal number is made once per context. If _JnlNo is already in the context, no new
        // number is generated and this method does not put _JnlNo into the map.
        if ((tempIdFactory != null) && (context.getData("_JnlNo") == null))
        {
            Object jnlNo = tempIdFactory.generate();
            hostRequestMap.put("_JnlNo", jnlNo);
            // Kept in the context so later host calls in the same request see it and skip
            // generation.
            context.setData("_JnlNo", jnlNo);

            if (log.isDebugEnabled())
            {
                log.debug(
                    new StringBuffer(
                        "generate a jnl no and set to context: ").append(jnlNo)
                              .toString());
            }
        }

        hostRequestMap.put("_TransactionTimestamp",
            context.getTimestamp());

        User user = context.getUser();

        // The four customer fields are added only for an IbsUser that has a CIF. Otherwise those
        // keys stay as the caller left them.
        if ((user != null) && (user instanceof IbsUser))
        {
            Cif cif = ((IbsUser) user).getCif();

            if (cif != null)
            {
                hostRequestMap.put("_BankId", cif.getBankId());
                hostRequestMap.put("_BranchId", cif.getBranchId());
                hostRequestMap.put("_DeptId", cif.getDeptId());
                hostRequestMap.put("_CifNo", cif.getId());
            }
        }
    }

    /**
     * issue host transaction,will validate returnCode and return result map 
     * from host
     *
     * @param requestContext
     * @param hostRequestMap
     * @return
     */
    public Object issueHostTrs(Context requestContext, Map hostRequestMap)
        throws PeException
    {
        prepareCommonFields(requestContext, hostRequestMap);

        // When neither a transport bean nor a transport name is configured, getHostTransport
        // returns null and this call throws NullPointerException.
        Object resultMap = getHostTransport().submit(hostRequestMap);

        // do resultMap basic check
        if (returnCodeValidator != null)
        {
            // The validator sees the raw reply first, and anything it throws propagates out of
            // issueHostTrs.
            returnCodeValidator.check(resultMap);
        }

        return resultMap;
    }

    /**
     * get host transport
     * @return
     */
    public Transport getHostTransport()
    {
        // A bean set through setTransportBean takes priority over the lookup by name, which
        // defaults to hostTransport.
        if (hostTransport != null)
        {
            return hostTransport;
        }

        if (hostTransportName != null)
        {
            return (Transport) getService(hostTransportName);
        }

        return null;
    }

    /**
     * get unique id factory
     * @return
     */
    public IdFactory getIdFactory()
    {
        // A bean set through setIdFactoryBean wins over the lookup by name, which defaults to
        // idFactory. A null result makes prepareCommonFields skip journal numbers.
        if (idFactory != null)
        {
            return idFactory;
        }

        if (idFactoryName != null)
        {
            return (IdFactory) getService(idFactoryName);
        }

        return null;
    }

    public void setDatabaseId(String databaseId)
    {
        this.databaseId = databaseId;
    }

    public String getSqlExecutorId()
    {
        return databaseId;
    }

    public String getSqlMapId()
    {
        return databaseId;
    }

    public String getTransactionTemplateId()
    {
        return databaseId;
    }

    public void setHostTransportName(String hostTransportName)
    {
        this.hostTransportName = hostTransportName;
    }

    public void setIdFactoryName(String idFactoryName)
    {
        this.idFactoryName = idFactoryName;
    }

    public void setTrsCodeResolver(TrsCodeResolver trsCodeResolver)
    {
        this.trsCodeResolver = trsCodeResolver;
    }

    public void setReturnCodeValidator(ReturnCodeValidator returnCodeValidator)
    {
        this.returnCodeValidator = returnCodeValidator;
    }

    /**
     * @param resultKeyName The resultKeyName to set.
     */
    public void setResultKeyName(String resultKeyName)
    {
        this.resultKeyName = resultKeyName;
    }

    /**
     * @param trsCode The trsCode to set.
     */
    public void setTrsCode(String trsCode)
    {
        this.trsCode = trsCode;
    }

    public void setTransportBean(Transport transport)
    {
        this.hostTransport = transport;
    }

    public void setIdFactoryBean(IdFactory idFactory)
    {
        this.idFactory = idFactory;
    }

    /**
     * Looked up by the fixed service name ibsTrsAgent on every call; the result is not cached.
     */
    public IbsTrsAgent getIbsTrsAgent()
    {
        return (IbsTrsAgent) getService("ibsTrsAgent");
    }
}
