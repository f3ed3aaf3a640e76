/*
 * Runs one configured SqlMap query when Spring finishes setting properties and groups the returned
 * rows by product id. It publishes one SimpleTrsGroupRole per product, whose roles are that
 * product's transaction codes. It also keeps a reverse map from each code to its product. The
 * SqlMap client, statement and parameters must be set before afterPropertiesSet runs.
 */
package com.melvitix.ibs;

import com.melvitix.pe.accesscontrol.rc.support.RolePool;
import com.melvitix.pe.accesscontrol.rc.support.SimpleTrsGroupRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * @stereotype JavaBean
 */
public class JdbcTrsGroupRole extends RolePool implements InitializingBean
{
    private SqlMapClientOperations sqlMapClient;
    private String statement;
    private Map parameters;
    private Map trsCodeProductMap;

    public String getProductIdByTrsCode(String trsCode)
    {
        // Gives null for an unknown code. Before afterPropertiesSet it throws
        // NullPointerException, because the map is still null.
        return (String) trsCodeProductMap.get(trsCode);
    }

    public void afterPropertiesSet() throws Exception
    {
        List list = sqlMapClient.queryForList(statement, parameters);
        Map roleMap = new HashMap();
        trsCodeProductMap = new HashMap();

        for (Iterator i = list.iterator(); i.hasNext();)
        {
            Map record = (Map) i.next();
            String productId = (String) record.get("_ProductId");
            String transCode = (String) record.get("_TransCode");
            // If a code appears under several products, this map keeps the last row's product,
            // while the code is still added to each product's list.
            trsCodeProductMap.put(transCode, productId);

            List trsCodes = (List) roleMap.get(productId);

            if (trsCodes == null)
            {
                trsCodes = new ArrayList();
                roleMap.put(productId, trsCodes);
            }

            trsCodes.add(transCode);
        }

        // For example, rows (P1,T1), (P1,T2), (P2,T3) yield roles P1=[T1,T2] and P2=[T3]. Role
        // order follows HashMap iteration, so it is not fixed.
        List roles = new ArrayList(roleMap.size());

        for (Iterator i = roleMap.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry e = (Map.Entry) i.next();
            SimpleTrsGroupRole role = new SimpleTrsGroupRole();
            role.setName((String) e.getKey());
            role.setRoles((List) e.getValue());
            roles.add(role);
        }

        setRoles(roles);
    }

    public void setSqlMap(SqlMapClientOperations sqlMapClient)
    {
        this.sqlMapClient = sqlMapClient;
    }

    public Map getParameters()
    {
        return parameters;
    }

    public String getStatement()
    {
        return statement;
    }

    public void setParameters(Map parameters)
    {
        this.parameters = parameters;
    }

    public void setStatement(String statement)
    {
        this.statement = statement;
    }
}
