/*
 * Mutable holder for a currency id and type; AccountImpl builds one from its own currency fields.
 */
package com.melvitix.ibs;

public class CurrencyImpl implements Currency {
	private String id;
	private String type;
	
       public CurrencyImpl(){}

       public CurrencyImpl( String id, String type ){
	       this.id = id;
	       this.type = type;
       }

       public String getId() {
	       return id;
       }

       public String getType(){
	       return type;
       }

	   public void setId(String id) {
		   this.id = id;
	   }

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Only the id is printed, so logs and string concatenation show the id alone.
	 */
	public String toString() {
		   return id;
	   }
}
