/*
 * Wraps another iBATIS SqlMapClientOperations so that calls taking a parameter object run a
 * database-specific variant of the named statement. Those methods rename the statement through
 * statementName and pass every other argument unchanged to the wrapped client. Methods without a
 * parameter object pass the name as given. Both sqlMap and dbType are set through setters before
 * use.
 */
package com.melvitix.uibs;

import com.ibatis.common.util.PaginatedList;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientOperations;

public class SpecifiedDbTypeSqlMapClient implements SqlMapClientOperations {
    /**
     * Wrapped client that receives every call. If it is null, any call fails with
     * NullPointerException.
     */
    private SqlMapClientOperations sqlMap;

    /**
     * Suffix read on each renaming call, so changing it affects later calls at once.
     */
    private String dbType;

    public void setSqlMap(SqlMapClientOperations sqlMap) {
        this.sqlMap = sqlMap;
    }

    /**
     * Appends "For" and the database type to the id. For example, getUser with dbType Oracle
     * becomes getUserForOracle. If dbType is null, StringBuffer appends the text "null", giving
     * getUserFornull.
     */
    private String statementName(String statementId) {
        StringBuffer name = new StringBuffer(statementId);
        name.append("For").append(dbType);
        return name.toString();
    }

    /**
     * Each overload from here that takes a parameter object sends the renamed statement, so the
     * sql map must define an id for each database type in use.
     */
    public Object queryForObject(String statementId, Object parameterObject) throws DataAccessException {
        return this.sqlMap.queryForObject(statementName(statementId), parameterObject);
    }

    public Object queryForObject(String statementId, Object parameterObject, Object resultObject) throws DataAccessException {
        return this.sqlMap.queryForObject(statementName(statementId), parameterObject, resultObject);
    }

    public List queryForList(String statementName, Object parameterObject) throws DataAccessException {
        return this.sqlMap.queryForList(statementName(statementName), parameterObject);
    }

    /**
     * skipResults and maxResults are passed through unchanged, and paging happens in the wrapped
     * client.
     */
    public List queryForList(String statementName, Object parameterObject, int skipResults, int maxResults) throws DataAccessException {
        return this.sqlMap.queryForList(statementName(statementName), parameterObject, skipResults, maxResults);
    }

    public void queryWithRowHandler(String statementName, Object parameterObject, RowHandler rowHandler) throws DataAccessException {
        this.sqlMap.queryWithRowHandler(statementName(statementName), parameterObject, rowHandler);

    }

    public PaginatedList queryForPaginatedList(String statementName, Object parameterObject, int pageSize) throws DataAccessException {
        return this.sqlMap.queryForPaginatedList(statementName(statementName), parameterObject, pageSize);
    }

    public Map queryForMap(String statementName, Object parameterObject, String keyProperty) throws DataAccessException {
        return this.sqlMap.queryForMap(statementName(statementName), parameterObject, keyProperty);
    }

    public Map queryForMap(String statementName, Object parameterObject, String keyProperty, String valueProperty) throws DataAccessException {
        return this.sqlMap.queryForMap(statementName(statementName), parameterObject, keyProperty, valueProperty);
    }

    public Object insert(String statementName, Object parameterObject) throws DataAccessException {
        return this.sqlMap.insert(statementName(statementName), parameterObject);
    }

    public int update(String statementName, Object parameterObject) throws DataAccessException {
        return this.sqlMap.update(statementName(statementName), parameterObject);
    }

    public int delete(String statementName, Object parameterObject) throws DataAccessException {
        return this.sqlMap.delete(statementName(statementName), parameterObject);
    }

    /**
     * requiredRowsAffected is passed through, so the wrapped client checks the row count against
     * the renamed statement's result.
     */
    public void update(String statementName, Object parameterObject, int requiredRowsAffected) throws DataAccessException {
        this.sqlMap.update(statementName(statementName), parameterObject, requiredRowsAffected);
    }

    public void delete(String statementName, Object parameterObject, int requiredRowsAffected) throws DataAccessException {
        this.sqlMap.delete(statementName(statementName), parameterObject, requiredRowsAffected);
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    /**
     * From here on, the methods take no parameter object and pass the statement name without
     * renaming it. They therefore run the base statement rather than a database-specific one.
     */
    public int delete(String statementName) throws DataAccessException {
        return this.sqlMap.delete(statementName);
    }

    public Object insert(String statementName) throws DataAccessException {
        return this.sqlMap.insert(statementName);
    }

    public List queryForList(String statementName) throws DataAccessException {
        return this.sqlMap.queryForList(statementName);
    }

    /**
     * The paging arguments are passed as given, and the statement name is not renamed.
     */
    public List queryForList(String statementName, int skipResults, int maxResults) throws DataAccessException {
        return this.sqlMap.queryForList(statementName, skipResults, maxResults);
    }

    public Object queryForObject(String statementName) throws DataAccessException {
        return this.sqlMap.queryForObject(statementName);
    }

    public PaginatedList queryForPaginatedList(String statementName, int pageSize) throws DataAccessException {
        return this.sqlMap.queryForPaginatedList(statementName, pageSize);
    }

    public void queryWithRowHandler(String statementName, RowHandler rowHandler) throws DataAccessException {
        this.sqlMap.queryWithRowHandler(statementName, rowHandler);
    }

    public int update(String statementName) throws DataAccessException {
        return this.sqlMap.update(statementName);
    }       
}
