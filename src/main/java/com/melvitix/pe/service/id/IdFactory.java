package com.melvitix.pe.service.id;

import com.melvitix.pe.service.Service;

/**
 * Generates unique ids, such as journal numbers.
 */
public interface IdFactory extends Service {
    Object generate();
}
