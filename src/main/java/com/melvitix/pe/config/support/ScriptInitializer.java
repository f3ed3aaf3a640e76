/*
 * Once Spring has called both setters, afterPropertiesSet opens one connection, runs the scripts
 * in array order and closes the connection even when a script fails.
 */
package com.melvitix.pe.config.support;

import com.ibatis.common.jdbc.ScriptRunner;

import java.io.InputStreamReader;
import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;

/**
 * Runs SQL scripts (schema, data) on the data source at start. A statement ends with ';' at the
 * end of its line.
 */
public class ScriptInitializer implements InitializingBean {
    private DataSource dataSource;
    private Resource[] scripts;

    public void afterPropertiesSet() throws Exception {
        Connection connection = dataSource.getConnection();
        try {
            // The two true flags ask ScriptRunner for auto-commit and to stop at the first failing
            // statement, so a bad script aborts the start.
            ScriptRunner runner = new ScriptRunner(connection, true, true);
            // A null log writer keeps the runner from printing each statement.
            runner.setLogWriter(null);
            for (int i = 0; i < scripts.length; i++) {
                // Scripts are read as UTF-8 whatever the platform default is.
                runner.runScript(new InputStreamReader(scripts[i].getInputStream(), "UTF-8"));
            }
        } finally {
            connection.close();
        }
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setScripts(Resource[] scripts) {
        this.scripts = scripts;
    }
}
