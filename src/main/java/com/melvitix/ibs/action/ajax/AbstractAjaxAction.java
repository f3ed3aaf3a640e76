/*
 * Answers an ajax request by storing a byte payload in the context under "Content". execute can
 * first run the inherited IbsQueryAction transaction. It then passes the subclass's getData result
 * to generate and writes generate's output through writeToPage. Any exception in those three steps
 * is logged and replaced by a localized error text, looked up through the Spring
 * ApplicationContext, which must be injected before any message is resolved. prepareSqlFields adds
 * the transaction time and, for an IbsUser, customer identifiers to a query parameter map.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.action.IbsQueryAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Ajax组件的抽象父类，负责将输出的数据写入到Context中,默认不执行后台交易，如果需要执行后台交易，需要将此属性设置为true
 */
public abstract class AbstractAjaxAction extends
        IbsQueryAction implements ApplicationContextAware {

    /**
     * Injected by Spring through setApplicationContext; getMessage dereferences it, so it must be
     * set before any message is looked up.
     */
    private ApplicationContext applicationContext;

    /**
     * Message key for a failed render. It is also passed as its own default text, so a key with no
     * message is written to the page as it stands.
     */
    private String ajaxErrorMessage = "pe.ajax.fail_to_render";

    /**
     * When false, the default, execute skips super.execute and only renders.
     */
    private boolean issueHostTrs = false;
    
      public void execute(Context context) throws PeException{
            if(issueHostTrs)
            {
                // Runs outside the try block, so a PeException from the transaction reaches the
                // caller and nothing is written to Content.
                super.execute(context);
            }
			try{
				Object data = getData(context);
				Object result = generate(data,context);
				writeToPage(context,result);
			}catch(Exception e){	
				// Any exception from getData, generate or writeToPage ends up here, and the page
				// receives the error text instead of the rendered result.
				log.error("ibs.ajax.fail_to_render",e);
				String msg = getMessage(ajaxErrorMessage,null,ajaxErrorMessage,context.getLocale());
				try {
					writeToPage(context, msg);
				} catch (UnsupportedEncodingException e1) {
					log.error("ibs.ajax.fail_to_writepage", e1);
				}
			}
      }
      
      protected void writeToPage(Context context,Object result) throws UnsupportedEncodingException{
      	  // Only String and byte[] results are stored. Any other type, null included, leaves
      	  // Content unset. Strings are encoded as UTF-8, so "é" becomes two bytes.
      	  if(result instanceof String){
      	  	   context.setData("Content", ((String)result).getBytes("UTF-8"));
      	  }else if (result instanceof byte[]){
			   context.setData("Content", (byte[])result);
      	  }
      }
      
      protected abstract Object generate(Object data, Context context);
      
      protected abstract Object getData(Context context);

      public void setApplicationContext(ApplicationContext applicationContext)
                  throws BeansException {
            this.applicationContext = applicationContext;
      }

      public ApplicationContext getApplicationContext() {
            return applicationContext;
      }

      public String getMessage(String key,Object[] params,String defaultMessage,Locale locale){
            return applicationContext.getMessage(key, params, defaultMessage, locale);
      }

      public void setAjaxErrorMessage(String ajaxErrorMessage) {
            this.ajaxErrorMessage = ajaxErrorMessage;
      }

      public void setIssueHostTrs(boolean issueHostTrs)
      {
          this.issueHostTrs = issueHostTrs;
      }
      
  	/**
	 * 准备查询时使用的传入数据，包括客户的相关资料。
	 */
	protected void prepareSqlFields(Context context, Map data) {
		// Both time keys come from the same context timestamp, so they share the same millisecond
		// value. Entries are added to the given map in place.
		data.put("_TransactionTimestamp", context.getTimestamp());
		/**
		 * 增加_TransactionSqlDate参数,类型为sqlDate
		 */
		data.put("_TransactionSqlDate",new Date(context.getTimestamp().getTime()));
		User user = context.getUser();
		// Users that are not IbsUser, or null users, get only the two time keys. The customer keys
		// below are added only when the IbsUser has a Cif.
		if (user != null && user instanceof IbsUser) {
			Cif cif = ((IbsUser) user).getCif();
			data.put("_UserSeq", ((IbsUser) user).getUserSeq());
			if (cif != null) {
				data.put("_BankId", cif.getBankId());
				data.put("_BranchId", cif.getBranchId());
				data.put("_DeptId", cif.getDeptId());
				data.put("_CifNo", cif.getId());
				data.put("_BankSeq", cif.getBankSeq());
				data.put("_BranchSeq", cif.getBranchSeq());
				data.put("_DeptSeq", cif.getDeptSeq());
				data.put("_CifSeq", cif.getCifSeq());
			}
		}
	}
      
}
