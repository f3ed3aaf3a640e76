package com.melvitix.pe.service;

/**
 * Marks a bean that actions and templates reach by name.
 */
public interface Service {
}
