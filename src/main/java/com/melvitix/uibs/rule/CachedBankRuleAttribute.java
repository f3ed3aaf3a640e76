/*
 * Caches permission rules for four levels (department, branch, bank and system) loaded through
 * iBATIS queries, and answers lookups for a user or an entity by falling back from the most
 * specific level to the system defaults. The single-rule WithNull lookups return the first match
 * in the order user, CIF, department chain, branch, bank, system. The map lookups instead start
 * from a copy of the system rules and overlay each more specific level, so a later level
 * overwrites an earlier one for the same key. The version field picks the hierarchy: version 1
 * goes department, branch, bank, while version 2 has no branch level and sends departments
 * straight to their bank. updateCacheInner rebuilds the rule maps, and every read of them is
 * wrapped in lockCache and unlockCache.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.AutoFreshCachedData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * 从缓存中获取权限属性配置信息
 */
public class CachedBankRuleAttribute extends AutoFreshCachedData implements
		InitializingBean {

	/**
	 * iBATIS template used by every loader; it must be injected before afterPropertiesSet, because
	 * that method queries the database at once.
	 */
	private SqlMapClientOperations sqlMap;

	private Log log = LogFactory.getLog(getClass());

	/**
	 * deptSeq->map(ruleType->RuleTypeNode)
	 */
	private Map deptRuleMap;

	/**
	 * branchSeq->map(ruleType->RuleTypeNode)
	 */
	private Map branchRuleMap;

	/**
	 * bankSeq->map(ruleType->RuleTypeNode)
	 */
	private Map bankRuleMap;

	/**
	 * ruleType->RuleTypeNode
	 */
	private Map sysRuleMap;

	/**
	 * When false, department rules are neither loaded by updateCacheInner nor consulted by any
	 * lookup. Set it before the cache loads, because deptRuleMap is only filled while this flag is
	 * true.
	 */
	private boolean useDeptRule;

	/**
	 * When false, branches only map to their bank and contribute no rules of their own.
	 * branchRuleMap is only loaded under version 1 with this flag on, so set it before the cache
	 * loads.
	 */
	private boolean useBranchRule;

	// 机构所对应的银行
	private Map branchBankMap;

	// 部门层级关系
	private Map deptInfo;

	private boolean productMode = true;

	/**
	 * Selects the hierarchy. With 1, departments fall back to branch, then bank, then system. With
	 * 2, departments go to bank, then system, and the branch methods throw unsupported_method.
	 * updateCacheInner rejects any other value.
	 */
	private int version = 1;

	/**
	 * Department rows keyed by DeptSeq, used instead of deptInfo when version is 2; each row must
	 * supply ParentDeptSeq and BankSeq.
	 */
	private Map bankDeptInfo;

	public void setSqlMap(SqlMapClientOperations sqlMap) {
		this.sqlMap = sqlMap;
	}

	/**
	 * 从数据库中读取设置的机构与银行的对应关系
	 * 
	 * @return Map key为Branch，value为Bank的Map
	 */
	protected Map loadBankBranch() {
		// Keys each row by its BranchSeq column and keeps only BankSeq as the value, so a branch
		// can be resolved to the bank whose rules it inherits.
		return sqlMap.queryForMap("rule.loadBankBranch", null, "BranchSeq",
				"BankSeq");
	}

	/**
	 * 从数据库读取部门信息（含上级部门）
	 * 
	 * @return Map key为部门seq，value为部门信息的Map
	 */
	protected Map loadBankDept() {
		// Each value is a whole department row, later read as a Map for ParentDeptSeq and for
		// BranchSeq (version 1) or BankSeq (version 2).
		return sqlMap.queryForMap("rule.loadBankDept", null, "DeptSeq");
	}

	/**
	 * 在启动时或cache更新时加载银行定义的所有Rule到缓存中
	 */
	protected Map loadCachedBankRule() {
		// Builds a fresh entitySeq → ruleType → RuleTypeNode tree in a local map, so the caller
		// can swap it in as a single reference once it is complete.
		List list = sqlMap.queryForList("rule.queryBankRule", null);
		Map dataMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			BankSysRule element = (BankSysRule) iter.next();
			// 构造有缓存索引的rule定义
			String entitySeq = element.getEntitySeq().toString();
			String ruleType = element.getRuleType();
			String ruleId = element.getRuleId();
			String ruleDef = element.getRuleDef();
			// FieldFilter rules are reduced to a flag up front: a ruleDef of exactly "Y" caches
			// Boolean.TRUE and any other value caches Boolean.FALSE. Other rule types are left for
			// getSetRule to fill lazily.
			if (ruleType.equals("FieldFilter")) {
				if (ruleDef.equals("Y")) {
					element.setCachedRuleBean(Boolean.TRUE);
				} else {
					element.setCachedRuleBean(Boolean.FALSE);
				}
			}
            // Entity keys are the toString of entitySeq, so every lookup must pass the seq as a
            // String.
            Map rtNode = (Map)dataMap.get(entitySeq);
            if(rtNode == null){
                rtNode = new HashMap();
                dataMap.put(entitySeq,rtNode);
            }
            RuleTypeNode dtNode = ((RuleTypeNode)rtNode.get(ruleType));
            if(dtNode == null){
                dtNode = new RuleTypeNode();
                rtNode.put(ruleType,dtNode);
            }
            // A later row with the same entity, type and ruleId replaces the earlier one.
            dtNode.ruleIdMap.put(ruleId, element);
            // Rows without a namespace are reachable only by ruleId, never through
            // getResourceByNamespace.
            String namespace = element.getRuleNamespace();
            if(namespace!=null){
                Map namespaceNode = (Map)dtNode.ruleNamespaceMap.get(namespace);
                if(namespaceNode == null){
                    namespaceNode= new HashMap();
                    dtNode.ruleNamespaceMap.put(namespace,namespaceNode);
                }
                StringBuffer localKeyBuf = new StringBuffer();
                // The namespace key is ruleType, an underscore, then localId; for example, type
                // Menu with localId 7 is stored under Menu_7.
                localKeyBuf.append(element.getRuleType()).append("_").append(element.getLocalId());
                namespaceNode.put(localKeyBuf.toString(),element);
            }

		}

		// The map's string form is only built when debug is on, since it covers every loaded rule.
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("load cachedBankRuleAttribute: ").append(dataMap).toString());
		}
		return dataMap;
	}

	/**
	 * 在启动时或cache更新时加载机构定义的所有Rule到缓存中
	 */
	protected Map loadCachedBranchRule() {
		// Same tree-building as the bank loader, but fed by the branch rule query;
		// updateCacheInner calls it only under version 1 with useBranchRule on.
		List list = sqlMap.queryForList("rule.queryBranchRule", null);
		Map dataMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			BankSysRule element = (BankSysRule) iter.next();
			// 构造有缓存索引的rule定义
			String entitySeq = element.getEntitySeq().toString();
			String ruleType = element.getRuleType();
			String ruleId = element.getRuleId();
			String ruleDef = element.getRuleDef();
			if (ruleType.equals("FieldFilter")) {
				if (ruleDef.equals("Y")) {
					element.setCachedRuleBean(Boolean.TRUE);
				} else {
					element.setCachedRuleBean(Boolean.FALSE);
				}
			}
            Map rtNode = (Map)dataMap.get(entitySeq);
            if(rtNode == null){
                rtNode = new HashMap();
                dataMap.put(entitySeq,rtNode);
            }
            RuleTypeNode dtNode = ((RuleTypeNode)rtNode.get(ruleType));
            if(dtNode == null){
                dtNode = new RuleTypeNode();
                rtNode.put(ruleType,dtNode);
            }
            dtNode.ruleIdMap.put(ruleId, element);
            String namespace = element.getRuleNamespace();
            if(namespace!=null){
                Map namespaceNode = (Map)dtNode.ruleNamespaceMap.get(namespace);
                if(namespaceNode == null){
                    namespaceNode= new HashMap();
                    dtNode.ruleNamespaceMap.put(namespace,namespaceNode);
                }
                StringBuffer localKeyBuf = new StringBuffer();
                localKeyBuf.append(element.getRuleType()).append("_").append(element.getLocalId());
                namespaceNode.put(localKeyBuf.toString(),element);
            }
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("load cachedBranchRuleAttribute: ").append(dataMap).toString());
		}
		return dataMap;
	}

	/**
	 * 在启动时或cache更新时加载部门定义的所有Rule到缓存中
	 */
	protected Map loadCachedDeptRule() {
		// Same tree-building as the bank loader, fed by the department rule query; it is only
		// called while useDeptRule is on.
		List list = sqlMap.queryForList("rule.queryDeptRule", null);
		Map dataMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			BankSysRule element = (BankSysRule) iter.next();
			// 构造有缓存索引的rule定义
			String entitySeq = element.getEntitySeq().toString();
			String ruleType = element.getRuleType();
			String ruleId = element.getRuleId();
			String ruleDef = element.getRuleDef();
			if (ruleType.equals("FieldFilter")) {
				if (ruleDef.equals("Y")) {
					element.setCachedRuleBean(Boolean.TRUE);
				} else {
					element.setCachedRuleBean(Boolean.FALSE);
				}
			}
            Map rtNode = (Map)dataMap.get(entitySeq);
            if(rtNode == null){
                rtNode = new HashMap();
                dataMap.put(entitySeq,rtNode);
            }
            RuleTypeNode dtNode = ((RuleTypeNode)rtNode.get(ruleType));
            if(dtNode == null){
                dtNode = new RuleTypeNode();
                rtNode.put(ruleType,dtNode);
            }
            dtNode.ruleIdMap.put(ruleId, element);
            String namespace = element.getRuleNamespace();
            if(namespace!=null){
                Map namespaceNode = (Map)dtNode.ruleNamespaceMap.get(namespace);
                if(namespaceNode == null){
                    namespaceNode= new HashMap();
                    dtNode.ruleNamespaceMap.put(namespace,namespaceNode);
                }
                StringBuffer localKeyBuf = new StringBuffer();
                localKeyBuf.append(element.getRuleType()).append("_").append(element.getLocalId());
                namespaceNode.put(localKeyBuf.toString(),element);
            }
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("load cachedDeptRuleAttribute: ").append(dataMap).toString());
		}
		return dataMap;
	}

	/**
	 * 在启动时或cache更新时加载系统定义的所有Rule到缓存中
	 */
	protected Map loadCachedSysRule() {
		// System rules belong to no entity, so the tree is one level shorter: ruleType →
		// RuleTypeNode.
		List list = sqlMap.queryForList("rule.querySysRule", null);
		Map dataMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			BankSysRule element = (BankSysRule) iter.next();
			// 构造有缓存索引的rule定义
			String ruleType = element.getRuleType();
			String ruleId = element.getRuleId();
			String ruleDef = element.getRuleDef();
			if (ruleType.equals("FieldFilter")) {
				if (ruleDef.equals("Y")) {
					element.setCachedRuleBean(Boolean.TRUE);
				} else {
					element.setCachedRuleBean(Boolean.FALSE);
				}
			}
            RuleTypeNode dtNode = ((RuleTypeNode)dataMap.get(ruleType));
            if(dtNode == null){
                dtNode = new RuleTypeNode();
                dataMap.put(ruleType,dtNode);
            }
            dtNode.ruleIdMap.put(ruleId, element);
            String namespace = element.getRuleNamespace();
            if(namespace!=null){
                Map namespaceNode = (Map)dtNode.ruleNamespaceMap.get(namespace);
                if(namespaceNode == null){
                    namespaceNode= new HashMap();
                    dtNode.ruleNamespaceMap.put(namespace,namespaceNode);
                }
                StringBuffer localKeyBuf = new StringBuffer();
                localKeyBuf.append(element.getRuleType()).append("_").append(element.getLocalId());
                namespaceNode.put(localKeyBuf.toString(),element);
            }
		}

		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("load cachedSysRuleAttribute: ").append(dataMap).toString());
		}
		return dataMap;
	}

	/**
	 * 从缓存中根据用户读取相关的RuleObject对象
	 * 
	 * @param user
	 * @param ruleType
	 * @param ruleId
	 */
	public BankSysRule getResource(IbsUser user, String ruleType, String ruleId) {
		// Runs the full user fallback chain and turns a miss at every level into Sys_Rule_Not_Set,
		// carrying the user, type and id.
		BankSysRule result = getResourceWithNull(user, ruleType, ruleId);
		if (result == null) {
			// 未发现配置，抛出异常
			throw new PeRuntimeException("Sys_Rule_Not_Set", new Object[] {
					user,ruleType, ruleId });
		}

		return result;

	}

	/**
	 * 直接返回Set对象
	 * 
	 * @param user
	 * @param ruleType
	 * @param ruleId
	 */
	public BankSysRule getSetRule(IbsUser user, String ruleType, String ruleId) {

		// The Set is parsed from ruleDef once via CsiiUtils.string2Set and stored on the shared
		// cached rule, so later calls for the same rule reuse it until the cache is rebuilt.
		BankSysRule result = getResource(user, ruleType, ruleId);
		Set cr = (Set) result.getCachedRuleBean();
		if (cr == null) {
			cr = CsiiUtils.string2Set(result.getRuleDef());
			result.setCachedRuleBean(cr);
		}

		return result;
	}

	/** 返回cached的BankSysRule对象 */
	public BankSysRule getSetRuleWithNull(IbsUser user, String ruleType,
			String ruleId) {

		// Same lazy Set parsing as getSetRule, but a miss returns null instead of throwing.
		BankSysRule result = getResourceWithNull(user, ruleType, ruleId);
		if (result != null) {
			Set cr = (Set) result.getCachedRuleBean();
			if (cr == null) {
				cr = CsiiUtils.string2Set(result.getRuleDef());
				result.setCachedRuleBean(cr);
			}
		}

		return result;
	}

	/** 返回cached的BankSysRule对象 */
	public BankSysRule getResourceWithNull(IbsUser user, String ruleType,
			String ruleId) {

		// 首先查找用户的扩展权限
		Map userRule = user.getUserRules();
		// User extension rules win over everything. A missing map, type node or ruleId at this
		// step just falls through to the CIF rules.
		if (userRule != null) {
            RuleTypeNode r = (RuleTypeNode)userRule.get(ruleType);
            if(r != null)  {
                BankSysRule b = (BankSysRule)r.ruleIdMap.get(ruleId);
                if(b != null)
                    return b;
            }
        }

		// 查找CIF的扩展权限
		Map cifRule = user.getCif().getCifRules();
		// CIF extension rules come second, ahead of any organisational level.
		if (cifRule != null) {
            RuleTypeNode r = (RuleTypeNode)cifRule.get(ruleType);
            if(r != null) {
                BankSysRule b = (BankSysRule)r.ruleIdMap.get(ruleId);
                if(b != null)
                    return b;
            }
        }

		// With a department set, the department chain decides the rest, including its own branch
		// or bank fallback.
		if (user.getCif().getDeptSeq() != null) {
			return getDeptRuleWithNull(user.getCif().getDeptSeq()
					.toString(), ruleType, ruleId);
		} else // 没有设置部门，使用机构的规则
		if (version == 1) {
            // No department: version 1 tries the CIF's branch, or its bank if no branch is set;
            // version 2 goes straight to the bank.
            if (user.getCif().getBranchSeq() != null)
                return getBranchRuleWithNull(user.getCif().getBranchSeq()
                        .toString(), ruleType, ruleId);
            else
                return getResourceWithNull(user.getCif().getBankSeq()
                        .toString(), ruleType, ruleId);
        } else
			return getResourceWithNull(user.getCif().getBankSeq().toString(),
					ruleType, ruleId);
	}

	/** 返回cached的BankSysRule对象 */
	public BankSysRule getDeptRuleWithNull(String deptSeq, String ruleType,
			String ruleId) {

		// deptSeq must be a key of the department map for the active version, because this row's
		// fields are read below.
		Map dept = null;
		if (version == 1) {
			dept = (Map) deptInfo.get(deptSeq);
		} else {
			dept = (Map) bankDeptInfo.get(deptSeq);
		}

		if (useDeptRule) {
			try {
				lockCache();

				String curDeptSeq = deptSeq;
				// The parent is read before the loop so each pass knows where to step next; a null
				// or empty ParentDeptSeq marks the top of the chain.
				String parentDeptSeq = (String) dept.get("ParentDeptSeq");
				// Caps the walk. Each pass increments depth before the check, so passes 1–10 each
				// test one department. The 11th pass logs a fatal loop warning and stops, and the
				// branch or bank fallback below still runs.
				int depth = 0;
				while (true) {
					if (++depth > 10) {
						log.fatal(new StringBuffer("find a loop define in BANKDEPT table for deptseq:").append(deptSeq).toString());
						break;
					}

					// 首先检查部门权限
					Map deptNode = (Map) deptRuleMap.get(curDeptSeq);
					if (deptNode != null) {
                        RuleTypeNode r = (RuleTypeNode)deptNode.get(ruleType);
						if (r != null) {
                            BankSysRule b = (BankSysRule)r.ruleIdMap.get(ruleId);
							if (b != null)
								return b;
						}
					}

					// 没有上级部门时结束查找
					if (parentDeptSeq == null || parentDeptSeq.length() <= 0) {
						break;
					}

					// Steps up one level; the parent's row must exist in the department map, since
					// its ParentDeptSeq is read next.
					curDeptSeq = parentDeptSeq;
					Map parentDept;
					if (version == 1) {
						parentDept = (Map) deptInfo.get(curDeptSeq);
					} else {
						parentDept = (Map) bankDeptInfo.get(curDeptSeq);
					}

					parentDeptSeq = (String) parentDept.get("ParentDeptSeq");
				}

			} finally {
				// Runs on an early return or an exception too, so the lock is always released.
				unlockCache();
			}
		}

		// 查找部门所属机构(银行)的权限
		// 首先得到部门的branch seq,然后检查机构的权限
		if (version == 1) {
			// Reached when no department in the chain holds the rule, or when useDeptRule is off.
			// Version 1 continues with the department's branch, version 2 with its bank.
			return getBranchRuleWithNull((String) dept.get("BranchSeq"),
					ruleType, ruleId);
		} else {
			return getResourceWithNull((String) dept.get("BankSeq"), ruleType,
					ruleId);
		}

	}

	/** 返回cached的BankSysRule对象 */
	public BankSysRule getBranchRuleWithNull(String branchSeq, String ruleType,
			String ruleId) {

		// There is no branch level in version 2.
		if (version == 2) {
			throw new PeRuntimeException("unsupported_method");
		}
		// 得到机构所对应的银行
		String bankSeq = (String) branchBankMap.get(branchSeq);
		// With branch rules off, this goes straight to the bank-then-system lookup using the bank
		// from branchBankMap. A branch missing from that map gives a null bankSeq, which finds no
		// bank node and falls back to the system default.
		if (useBranchRule) {
			try {
				lockCache();

				// 检查机构权限
				Map branchNode = (Map) branchRuleMap.get(branchSeq);
				if (branchNode != null) {
                    RuleTypeNode r = (RuleTypeNode)branchNode.get(ruleType);
					if (r != null) {
                        BankSysRule b = (BankSysRule)r.ruleIdMap.get(ruleId);
						if (b != null)
							return b;
					}
				}
			} finally {
				unlockCache();
			}

		}

		// 退回到银行级的权限
		return getResourceWithNull(bankSeq, ruleType, ruleId);
	}

	/**
	 * 从缓存中根据用户读取相关的RuleObject对象
	 * 
	 * @param user
	 * @param ruleType
	 */
	public Map getResource(IbsUser user, String ruleType) {
		// 首先检查部门权限
		Map deptNode;
		// Builds the base map from the most specific organisational level the CIF has, then
		// overlays CIF rules and then user rules. For one ruleId, the user entry therefore
		// replaces the CIF entry, which replaces the organisational one.
		if (user.getCif().getDeptSeq() != null) {
			deptNode = getDeptRule(user.getCif().getDeptSeq()
					.toString(), ruleType);
		} else if (user.getCif().getBranchSeq() != null) {
			if (version == 1) {
				deptNode = getBranchRule(user.getCif().getBranchSeq()
						.toString(), ruleType);
			} else {
                // A version 2 CIF with a branch but no department is treated like one with
                // neither: its bank decides.
                deptNode = getResource(user.getCif().getBankSeq().toString(),
					ruleType);
            }
		} else { // 没有设置机构，使用银行的规则
			deptNode = getResource(user.getCif().getBankSeq().toString(),
					ruleType);
		}

		// 查找CIF的扩展权限
		Map cifRule = user.getCif().getCifRules();
		// Every path above ends in a HashMap newly created by getResource(String, String), so
		// these putAll calls never modify the cached ruleIdMaps.
		if (cifRule != null) {
            RuleTypeNode r = (RuleTypeNode)cifRule.get(ruleType);
            if(r != null)
                deptNode.putAll(r.ruleIdMap);
        }

		// 用户的扩展权限
		Map userRule = user.getUserRules();
		if (userRule != null){
            RuleTypeNode r = (RuleTypeNode)userRule.get(ruleType);
            if(r != null)
                deptNode.putAll(r.ruleIdMap);
        }
		return deptNode;
	}

	/**
	 * 从缓存中读取指定部门的权限，包含了从该部门一直到所有上层部门及机构的权限
	 */
	public Map getDeptRule(String deptSeq, String ruleType) {

		Map dept = null;
		Map deptNode = null;
		if (version == 1) {

			// Version 1 starts from the department's branch map, which already holds the bank and
			// system rules; version 2 starts from its bank map.
			dept = (Map) deptInfo.get(deptSeq);

			// 首先得到部门的机构权限
			deptNode = getBranchRule((String) dept.get("BranchSeq"), ruleType);
		} else {
			dept = (Map) bankDeptInfo.get(deptSeq);
			// 得到部门机构/银行的权限
			deptNode = getResource(((String) dept.get("BankSeq")), ruleType);
		}
		if (useDeptRule) {
			// 首先查找所有的上级部门
			Stack seqStack = new Stack();
			// Ancestors are pushed bottom-up so that popping yields them top-down. For dept D with
			// parent P and grandparent G, the stack gets D, P, G, and the merge runs G, P, D, so
			// the nearest department's rule wins for a shared ruleId.
			seqStack.push(deptSeq);
			String parentDeptSeq = (String) dept.get("ParentDeptSeq");
			// At most 10 ancestors are pushed; the 11th triggers the fatal log. The stack
			// therefore holds at most 11 entries, the starting department included.
			int depth = 0;
			while (parentDeptSeq != null && parentDeptSeq.length() > 0) {
				if (++depth > 10) {
					log.fatal(new StringBuffer("find a loop define in BANKDEPT table for deptseq:").append(deptSeq).toString());
					break;
				}

				// 保存本级部门编码
				seqStack.push(parentDeptSeq);

				if (version == 1) {
					// 继续从本级部门向上找
					dept = (Map) deptInfo.get(parentDeptSeq);
				} else {
					dept = (Map) bankDeptInfo.get(parentDeptSeq);
				}
				// Each ancestor's row must exist in the department map, since its ParentDeptSeq is
				// read here.
				parentDeptSeq = (String) dept.get("ParentDeptSeq");
			}

			// The lock covers only the deptRuleMap reads; the ancestor walk above reads the
			// department info maps outside it.
			try {
				lockCache();

				// 从上层往下遍历各个部门并查找它的权限
				while (seqStack.isEmpty() == false) {
					String curDeptSeq = (String) seqStack.pop();
					// 检查部门权限

					Map deptNode2 = (Map) deptRuleMap.get(curDeptSeq);
					if (deptNode2 != null) {
                        RuleTypeNode r = (RuleTypeNode)deptNode2.get(ruleType);
                        if(r != null)
						    deptNode.putAll(r.ruleIdMap);
                    }
				}
			} finally {
				unlockCache();
			}

		}

		return deptNode;
	}

	/**
	 * 获取机构的权限
	 */
	public Map getBranchRule(String branchSeq, String ruleType) {

		// There is no branch level in version 2.
		if (version == 2) {
			throw new PeRuntimeException("unsupported_method");
		}
		// 得到机构所对应的银行
		String bankSeq = (String) branchBankMap.get(branchSeq);

		// 然后得到银行的权限
		Map bankNode = getResource(bankSeq, ruleType);
		// Branch rules are laid over the bank map, so a branch entry overrides the bank or system
		// entry with the same ruleId.
		if (useBranchRule) {
			try {
				lockCache();

				// 再查找机构的权限
				Map branchNode = (Map) branchRuleMap.get(branchSeq);
                if(branchNode != null){
                    RuleTypeNode r = (RuleTypeNode)branchNode.get(ruleType);
                    if(r != null)
                        bankNode.putAll(r.ruleIdMap);
                }
			} finally {
				unlockCache();
			}
		}

		return bankNode;
	}

	/**
	 * 从缓存中根据对象的entityBank读取相关的RuleObject对象
	 * 
	 * @param entitySeq
	 * @param ruleType
	 * @param ruleId
	 */
	public BankSysRule getResource(String entitySeq, String ruleType, String ruleId) {
		// Bank-then-system lookup for an entity seq, with a miss turned into Sys_Rule_Not_Set.
		BankSysRule result = getResourceWithNull(entitySeq, ruleType, ruleId);
		if (result == null) {
			// 未发现配置，抛出异常
			throw new PeRuntimeException("Sys_Rule_Not_Set", new Object[] {
					entitySeq, ruleType, ruleId });
		}

		return result;

	}

    /**
	 * 直接获取系统中的rule
	 */
	public BankSysRule getSysResource(String ruleType, String ruleId) {
		// Looks only at the system defaults and throws Sys_Rule_Not_Set on a miss.
		BankSysRule result = getSysResourceWithNull(ruleType, ruleId);
		if (result == null) {
			// 未发现配置，抛出异常
			throw new PeRuntimeException("Sys_Rule_Not_Set", new Object[] {
					ruleType, ruleId });
		}

		return result;

	}

	/**
	 * 直接获取系统中的rule
	 */
	public BankSysRule getSysResourceWithNull(String ruleType, String ruleId) {

        // Only sysRuleMap is consulted, so bank, branch, department and user overrides never
        // affect this result.
        try{
            lockCache();

            RuleTypeNode dtn = (RuleTypeNode)sysRuleMap.get(ruleType);
            if(dtn == null) return null;
            BankSysRule b = (BankSysRule)dtn.ruleIdMap.get(ruleId);
            if(b == null) return null;
            return b;
        }
        finally{
            unlockCache();
        }

	}

	/**
	 * 直接返回Set对象
	 * 
	 * @param entitySeq
	 * @param ruleType
	 * @param ruleId
	 */
	public BankSysRule getSetRule(String entitySeq, String ruleType, String ruleId) {

		BankSysRule result = getResource(entitySeq, ruleType, ruleId);
		Set cr = (Set) result.getCachedRuleBean();
		if (cr == null) {
			cr = CsiiUtils.string2Set(result.getRuleDef());
			result.setCachedRuleBean(cr);
		}

		return result;
	}

	/** 返回cached的BankSysRule对象 */
	public BankSysRule getSetRuleWithNull(String entitySeq, String ruleType,
			String ruleId) {

		BankSysRule result = getResourceWithNull(entitySeq, ruleType, ruleId);
		if (result != null) {
			Set cr = (Set) result.getCachedRuleBean();
			if (cr == null) {
				cr = CsiiUtils.string2Set(result.getRuleDef());
				result.setCachedRuleBean(cr);
			}
		}

		return result;
	}

	/** 返回cached的BankSysRule对象 */
	public BankSysRule getResourceWithNull(String entitySeq, String ruleType,
			String ruleId) {
        // Bank rules for entitySeq take precedence. A miss at the bank level falls back to the
        // system default, and a miss there returns null. A null entitySeq finds no bank node in
        // the HashMap and goes straight to the defaults.
        try{
            lockCache();
            // 首先找是否存在银行设置的内容
            Map ruleNode = (Map)bankRuleMap.get(entitySeq);
            if(ruleNode != null){
                RuleTypeNode r = (RuleTypeNode)ruleNode.get(ruleType);
                if(r!=null){
                    BankSysRule b = (BankSysRule)r.ruleIdMap.get(ruleId);
                    if(b != null)
                        return b;
                }
            }

            // 再查找是否有默认的设置
            RuleTypeNode dtn = (RuleTypeNode)sysRuleMap.get(ruleType);
            if(dtn == null) return null;
            BankSysRule b = (BankSysRule)dtn.ruleIdMap.get(ruleId);
            if(b == null) return null;
            return b;
        }
        finally{
            unlockCache();
        }

	}

	/**
	 * 从缓存中根据对象的entityBank读取相关的RuleObject对象
	 * 
	 * @param entitySeq
	 * @param ruleType
	 */
	public Map getResource(String entitySeq, String ruleType) {
        // Copies the system ruleIdMap into a new HashMap before overlaying bank rules. Because
        // every map-returning lookup builds on this copy, callers can add to the result without
        // touching the cache.
        try{
            lockCache();

            // 首先找系统默认的
            RuleTypeNode rn = (RuleTypeNode)sysRuleMap.get(ruleType);
            Map bankNode;
            if(rn != null)
                bankNode = new HashMap(rn.ruleIdMap);
            else
                bankNode = new HashMap();

            // 再查找银行的权限
            Map ruleNode = (Map)bankRuleMap.get(entitySeq);
            if (ruleNode != null){
                RuleTypeNode r = (RuleTypeNode)ruleNode.get(ruleType);
                if(r != null)
                    bankNode.putAll(r.ruleIdMap);
            }
            return bankNode;
        }
        finally{
            unlockCache();
        }
	}

	/**
	 * Namespace counterpart of getResource(String, String). It merges the system's namespace
	 * entries, then the bank's, into a new map keyed ruleType_localId, so a bank entry replaces a
	 * system one with the same local key.
	 */
	public Map getResourceByNamespace(String entitySeq, String ruleType,String ruleNamespace) {
        try{
            lockCache();

            // 首先找系统默认的
            Map bankNode = new HashMap();
            RuleTypeNode rn = (RuleTypeNode)sysRuleMap.get(ruleType);
            if(rn != null){
                Map namespaceNode = (Map)rn.ruleNamespaceMap.get(ruleNamespace);
                if(namespaceNode!=null)
                    bankNode.putAll(namespaceNode);
            }



            // 再查找银行的权限
            Map ruleNode = (Map)bankRuleMap.get(entitySeq);
            if (ruleNode != null){
                RuleTypeNode r = (RuleTypeNode)ruleNode.get(ruleType);
                if(r != null){
                    Map namespaceNode = (Map)r.ruleNamespaceMap.get(ruleNamespace);
                    if(namespaceNode!=null)
                        bankNode.putAll(namespaceNode);
                }
            }
            return bankNode;
        }
        finally{
            unlockCache();
        }
	}

	/**
	 * Same level selection and CIF-then-user overlay as getResource(IbsUser, String), but it
	 * merges namespace maps instead of ruleIdMaps.
	 */
	public Map getResourceByNamespace(IbsUser user, String ruleType, String ruleNamespace) {

		// 首先检查部门权限
		Map deptNode;
		if (user.getCif().getDeptSeq() != null) {
			deptNode = getDeptRuleByNamespace(user.getCif().getDeptSeq()
					.toString(), ruleType,ruleNamespace);
		} else if (user.getCif().getBranchSeq() != null) {
			if (version == 1) {
				deptNode = getBranchRuleByNamespace(user.getCif().getBranchSeq()
						.toString(), ruleType,ruleNamespace);
			} else {
				deptNode = getResourceByNamespace(user.getCif().getBankSeq()
					.toString(),
                                ruleType,ruleNamespace);
            }
		} else { // 没有设置机构，使用银行的规则
			deptNode = getResourceByNamespace(user.getCif().getBankSeq().toString(),
					ruleType,ruleNamespace);
		}

		// 查找CIF的扩展权限
		Map cifRule = user.getCif().getCifRules();
		if (cifRule != null)  {
            RuleTypeNode r = (RuleTypeNode)cifRule.get(ruleType);
            if(r!=null){
                Map namespaceNode = (Map)r.ruleNamespaceMap.get(ruleNamespace);
                if(namespaceNode!=null)
                    deptNode.putAll(namespaceNode);
            }
        }

		// 用户的扩展权限
		Map userRule = user.getUserRules();
		if (userRule != null) {
            RuleTypeNode r = (RuleTypeNode)userRule.get(ruleType);
            if(r!=null){
                Map namespaceNode = (Map)r.ruleNamespaceMap.get(ruleNamespace);
                if(namespaceNode!=null)
                    deptNode.putAll(namespaceNode);
            }

        }


		return deptNode;
	}

    /**
	 * 从缓存中读取指定部门的权限，包含了从该部门一直到所有上层部门及机构的权限
	 */
	public Map getDeptRuleByNamespace(String deptSeq, String ruleType,String namespace) {

		// Mirrors getDeptRule: same 10-ancestor cap and the same top-down overlay, so the nearest
		// department wins. It merges namespace maps keyed ruleType_localId instead of ruleIdMaps.
		Map dept = null;
		Map deptNode = null;
		if (version == 1) {

			dept = (Map) deptInfo.get(deptSeq);

			// 首先得到部门的机构权限
			deptNode = getBranchRuleByNamespace((String) dept.get("BranchSeq"), ruleType,namespace);
		} else {
			dept = (Map) bankDeptInfo.get(deptSeq);
			// 得到部门机构/银行的权限
			deptNode = getResourceByNamespace((String) dept.get("BankSeq"), ruleType,namespace);
		}
		if (useDeptRule) {
			// 首先查找所有的上级部门
			Stack seqStack = new Stack();
			seqStack.push(deptSeq);
			String parentDeptSeq = (String) dept.get("ParentDeptSeq");
			int depth = 0;
			while (parentDeptSeq != null && parentDeptSeq.length() > 0) {
				if (++depth > 10) {
					log.fatal(new StringBuffer("find a loop define in BANKDEPT table for deptseq:").append(deptSeq).toString());
					break;
				}

				// 保存本级部门编码
				seqStack.push(parentDeptSeq);

				if (version == 1) {
					// 继续从本级部门向上找
					dept = (Map) deptInfo.get(parentDeptSeq);
				} else {
					dept = (Map) bankDeptInfo.get(parentDeptSeq);
				}
				parentDeptSeq = (String) dept.get("ParentDeptSeq");
			}

			try {
				lockCache();

				// 从上层往下遍历各个部门并查找它的权限
				while (seqStack.isEmpty() == false) {
					String curDeptSeq = (String) seqStack.pop();
					// 检查部门权限

					Map deptNode2 = (Map) deptRuleMap.get(curDeptSeq);
					if (deptNode2 != null){
                        RuleTypeNode r = (RuleTypeNode)deptNode2.get(ruleType);
                        if(r != null){
                            Map namespaceNode = (Map)r.ruleNamespaceMap.get(namespace);
                            if(namespaceNode!=null)
                                deptNode.putAll(namespaceNode);
                        }
                    }
				}
			} finally {
				unlockCache();
			}

		}

		return deptNode;
	}

    /**
	 * 获取机构的权限
	 */
	public Map getBranchRuleByNamespace(String branchSeq, String ruleType,String namespace) {

		// There is no branch level in version 2.
		if (version == 2) {
			throw new PeRuntimeException("unsupported_method");
		}
		// 得到机构所对应的银行
		String bankSeq = (String) branchBankMap.get(branchSeq);

		// 然后得到银行的权限
		Map bankNode = getResourceByNamespace(bankSeq, ruleType,namespace);
		// Branch namespace entries are laid over the bank result and win on a shared local key.
		if (useBranchRule) {
			try {
				lockCache();

				// 再查找机构的权限

                Map branchNode = (Map) branchRuleMap.get(branchSeq);
                if(branchNode != null){
                    RuleTypeNode r = (RuleTypeNode)branchNode.get(ruleType);
                    if(r != null){
                        Map namespaceNode = (Map)r.ruleNamespaceMap.get(namespace);
                        if(namespaceNode!=null)
                            bankNode.putAll(namespaceNode);
                    }
				}
			} finally {
				unlockCache();
			}

		}

		return bankNode;
	}

	/**
	 * Each loader builds its map locally before the field is assigned, so no field ever holds a
	 * half-built map. Levels whose flag is off are not reloaded and keep their previous contents,
	 * or stay null if never loaded. Fields are reassigned one after another, so for a moment a
	 * lookup can see new maps for some levels and old ones for others.
	 */
	protected void updateCacheInner() {
        if (version == 2) {
            System.err.println("load BankDept");
            bankDeptInfo = loadBankDept();
            if(this.useDeptRule){
                System.err.println("load dept Rule");
                deptRuleMap = loadCachedDeptRule();
            }
            System.err.println("load bank Rule");
            bankRuleMap = loadCachedBankRule();
            System.err.println("load sys Rule");
            sysRuleMap = loadCachedSysRule();
        } else if (version == 1) {
            System.err.println("load BankBranch");
            branchBankMap = loadBankBranch();

            System.err.println("load BankDept");
            deptInfo = loadBankDept();

            if (this.useDeptRule) {
                System.err.println("load dept Rule");
                deptRuleMap = loadCachedDeptRule();
            }

            if (this.useBranchRule) {
                System.err.println("load branch Rule");
                branchRuleMap = loadCachedBranchRule();
            }
            System.err.println("load bank Rule");
            bankRuleMap = loadCachedBankRule();

            System.err.println("load sys Rule");
            sysRuleMap = loadCachedSysRule();
        } else
            throw new PeRuntimeException("unsupport_uibs_version");
	}

	public boolean isUsingBranchRule() {
		return useBranchRule;
	}

	/**
	 * 当该设置为真时，在检查权限的时候，使用"部门包含于机构|机构包含于银行"的包含原则。 当该设置为假时，机构或部门不参与权限的判断过程
	 */
	public void setUsingBranchRule(boolean useBranchRule) {
		// Only affects lookups once branchRuleMap has been loaded with this flag on; see
		// useBranchRule.
		this.useBranchRule = useBranchRule;
	}

	/**
	 * Delegates to convertList2RuleMap, so user extension rules get the same indexing as system
	 * rules.
	 */
	public static Map convertUserRule(List extRule) {
		return convertList2RuleMap(extRule);
	}

	/**
	 * Builds the ruleType → RuleTypeNode shape that the lookups read from getUserRules and
	 * getCifRules. It applies the same FieldFilter flag and ruleType_localId namespace keys as
	 * loadCachedSysRule, and an empty list gives an empty map.
	 */
	public static Map convertList2RuleMap(List list) {
		Map dataMap = new HashMap();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			BankSysRule element = (BankSysRule) iter.next();
			// 构造有缓存索引的rule定义
			String ruleType = element.getRuleType();
			String ruleId = element.getRuleId();
			String ruleDef = element.getRuleDef();
			if (ruleType.equals("FieldFilter")) {
				if (ruleDef.equals("Y")) {
					element.setCachedRuleBean(Boolean.TRUE);
				} else {
					element.setCachedRuleBean(Boolean.FALSE);
				}
			}
            RuleTypeNode dtNode = ((RuleTypeNode)dataMap.get(ruleType));
            if(dtNode == null){
                dtNode = new RuleTypeNode();
                dataMap.put(ruleType,dtNode);
            }
            dtNode.ruleIdMap.put(ruleId, element);
            String namespace = element.getRuleNamespace();
            if(namespace!=null){
                Map namespaceNode = (Map)dtNode.ruleNamespaceMap.get(namespace);
                if(namespaceNode == null){
                    namespaceNode= new HashMap();
                    dtNode.ruleNamespaceMap.put(namespace,namespaceNode);
                }
                StringBuffer localKeyBuf = new StringBuffer();
                localKeyBuf.append(element.getRuleType()).append("_").append(element.getLocalId());
                namespaceNode.put(localKeyBuf.toString(),element);
            }
		}

		return dataMap;
	}

	/**
	 * 当该设置为真时，在检查权限的时候，使用"部门包含于机构|机构包含于银行"的包含原则。 当该设置为假时，机构或部门不参与权限的判断过程
	 */
	public void setUsingDeptRule(boolean useDeptRule) {
		// Only affects lookups once deptRuleMap has been loaded with this flag on; see
		// useDeptRule.
		this.useDeptRule = useDeptRule;
	}

	/** implements InitializingBean */
	public void afterPropertiesSet() throws Exception {
		// Loads only the department rows and, for version 1, the branch-to-bank mapping at bean
		// start; the rule maps are left to updateCacheInner. Any version other than 1 is treated
		// as version 2 here.
		if (version == 1) {
			branchBankMap = loadBankBranch();
			deptInfo = loadBankDept();
		} else {
			bankDeptInfo = loadBankDept();
		}
	}

	/**
	 * @return Returns the productMode.
	 */
	public boolean isProductMode() {
		return productMode;
	}

	/**
	 * @param productMode
	 *            The productMode to set.
	 */
	public void setProductMode(boolean productMode) {
		this.productMode = productMode;
	}

	public void setVersion(int version) {
		this.version = version;
	}


    /**
     * Holds one rule type's rules for one entity: ruleIdMap maps ruleId to BankSysRule, and
     * ruleNamespaceMap maps a namespace to its own map of ruleType_localId to BankSysRule. Its
     * fields are package-level and are read and filled directly by the loaders and lookups above.
     */
    static class RuleTypeNode{
        Map ruleIdMap = new HashMap();
        Map ruleNamespaceMap = new HashMap();
    }
}
