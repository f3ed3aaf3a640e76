/*
 * Picks the auth action from whichever of "Reject", "Entry" or "Accept" is set in the context,
 * checked in that order, so "Reject" wins when several are present. If none is set, it throws
 * "ibserror.invalid_auth_action".
 */
package com.melvitix.ibs.workflow;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationException;

public class DefaultActionResolver implements ActionResolver {

	public String getAction(Context context) throws ValidationException {
		String rejectAuth=(String)context.getData("Reject");
		if(rejectAuth!=null){
			return "Reject";
		}else{
			String entryAuth=(String)context.getData("Entry");
			if(entryAuth!=null){
				return "Entry";
			}else{
				String pass=(String)context.getData("Accept");
				if(pass!=null){
					return "Accept";
				}
			}
		}
		throw new ValidationException("ibserror.invalid_auth_action");
	}

}
