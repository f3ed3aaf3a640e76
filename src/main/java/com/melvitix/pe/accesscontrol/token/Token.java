/*
 * A serializable token: a unique id and an access date held as a long.
 */
package com.melvitix.pe.accesscontrol.token;

import java.io.Serializable;

public interface Token extends Serializable {
    String getUniqueId();

    long getAccessDate();
}
