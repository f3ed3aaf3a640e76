package com.melvitix.pe.accesscontrol;

import java.io.Serializable;

/**
 * An entry of a resource list; it travels between instances in events.
 */
public interface ResourceItem extends Serializable {
}
