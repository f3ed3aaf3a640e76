/*
 * Read-only view of a currency as an id and a type string.
 */
package com.melvitix.ibs;

import java.io.Serializable;

public interface Currency extends Serializable {
	static long serialVersionUID=7793662141837587782L;

       String getId();

       String getType();
}
