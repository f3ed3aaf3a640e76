package com.melvitix.ibs.action;

import com.melvitix.pe.action.TwoPhase;

/**
 * 实现了TwoPhase接口的抽象类
 */
public abstract class AbstractTwoPhaseAction extends AbstractIbsAction 
	implements TwoPhase{

}
