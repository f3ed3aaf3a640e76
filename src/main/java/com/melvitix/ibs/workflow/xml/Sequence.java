/*
 * Runs its elements in list order as one step; the class is itself an ArrayList, so the parser's
 * children are its entries and each must be an Executable. With transactionEnabled set, the whole
 * run goes through the transaction template of the object held in XmlWorkflow.currentXmlWorkFlow,
 * which must therefore be an AbstractApplicationObjectTemplate.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.template.AbstractApplicationObjectTemplate;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * <P>
 * Description:将所有的List构成一个列表，按顺序执行每个构件
 * </P>
 */
public class Sequence extends ArrayList implements Executable {
    // --------------------------------------------------------
    // public method
    public void execute(final Context ctx) throws PeException {
        // Without a transaction, a failing step throws its PeException straight out and the later
        // steps do not run.
        if (!transactionEnabled) {
            for (Iterator iter = this.iterator(); iter.hasNext();) {
                Executable action = (Executable) iter.next();
                action.execute(ctx);
            }
        } else {
            AbstractApplicationObjectTemplate tpl = (AbstractApplicationObjectTemplate) XmlWorkflow.currentXmlWorkFlow
                    .get();
            tpl.getTransactionTemplate().execute(
                    new TransactionCallback() {

                        public Object doInTransaction(
                                TransactionStatus status) {
                            // doInTransaction cannot throw checked exceptions, so a PeException is
                            // logged and rethrown as a runtime one; Spring's TransactionTemplate
                            // rolls back on runtime exceptions, so a failing step undoes the
                            // earlier steps' transactional work.
                            try {
                                for (Iterator iter = Sequence.this
                                        .iterator(); iter
                                        .hasNext();) {
                                    Executable action = (Executable) iter
                                            .next();
                                    action.execute(ctx);
                                }
                                return null;
                            } catch (PeException e) {
                                log.error("doInTransaction", e);
                                // A ValidationException keeps its validation kind as
                                // ValidationRuntimeException; every other PeException becomes
                                // PeRuntimeException, and both carry over the message key, cause
                                // and args.
                                if (e instanceof ValidationException) {
                                    throw new ValidationRuntimeException(
                                            e.getMessageKey(), e
                                                    .getCause(), e
                                                    .getArgs());
                                } else {
                                    throw new PeRuntimeException(e
                                            .getMessageKey(), e
                                            .getCause(), e.getArgs());
                                }
                            }
                        }
                    });
        }
    }

    // --------------------------------------------------------
    // property injection
    public void setTransactionEnabled(boolean transactionEnabled) {
        this.transactionEnabled = transactionEnabled;
    }

    /**
     * Off by default, so a Sequence runs without its own transaction unless configured.
     */
    private boolean transactionEnabled = false;

    private Log log = LogFactory.getLog(this.getClass());
}
