/*
 * Contract for deriving a transaction code from request data held in an untyped Map.
 */
package com.melvitix.ibs.action;

import java.util.Map;

/**
 * 根据主机通讯中的请求数据构造来动态映射交易码.
 */
public interface TrsCodeMapping {
    String resolve(Map requestData);
}
