package com.melvitix.ibs.action;

import com.melvitix.pe.action.Executable;

/**
 * 中间业务系统的业务处理类,用来创建业务逻辑处理的抽象类
 * 同时也是业务逻辑处理类实现
 * com.melvitix.pe.action.Executable接口的抽象类.
 */
public abstract class AbstractAction extends AbstractIbsAction implements Executable{

}
