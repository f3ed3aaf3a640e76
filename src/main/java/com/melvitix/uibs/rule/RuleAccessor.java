/*
 * Loads BankSysRule records through iBATIS mapped statements at four levels (system, bank, branch
 * and department), either as one rule by id or as a list by rule type. When acceptSystemRule is
 * true, lookups fall back upward: a department climbs its parent chain, then tries its branch,
 * then the owning bank, then the system rule. List lookups start from the system list and overlay
 * each lower level by ruleId, so the most specific level wins. setSqlMap must be called before any
 * lookup, because every method goes through the shared sqlMapClient.
 */
package com.melvitix.uibs.rule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.orm.ibatis.SqlMapClientOperations;

public class RuleAccessor {
	private SqlMapClientOperations sqlMapClient;


	public void setSqlMap(SqlMapClientOperations m){
		sqlMapClient = m;
	}

	private Log log = LogFactory.getLog(getClass());

	/**
	 * Matches on user type, rule type and rule id only, with no bank or branch key, so the result
	 * is the system-wide rule, or null when the mapped query finds no row.
	 */
	public final BankSysRule getSysRule(
		String userType,
		String ruleType,
		String ruleId) {
		Map parameters = new HashMap();
		parameters.put("UserType", userType);
		parameters.put("RuleType", ruleType);
		parameters.put("RuleId", ruleId);

		return (BankSysRule) sqlMapClient.queryForObject("rule.querySysRuleById",parameters);
	}

	public final BankSysRule getBankRule(
		String bankSeq,
		String userType,
		String ruleType,
		String ruleId,
		boolean acceptSystemRule) {

		Map parameters = new HashMap();
		parameters.put("UserType", userType);
		parameters.put("RuleType", ruleType);
		parameters.put("RuleId", ruleId);
		parameters.put("BankSeq", bankSeq);
		BankSysRule bankRule = (BankSysRule)sqlMapClient.queryForObject("rule.queryBankRuleById",parameters);
		// A bank-specific row takes priority; the system rule is consulted only when no bank row
		// exists and acceptSystemRule is true.
		if (bankRule != null)
			return bankRule;
		if(acceptSystemRule)
			return getSysRule(userType, ruleType, ruleId);
		else
			return null;
	}

	public final BankSysRule getBranchRule(
		String branchSeq,
		String userType,
		String ruleType,
		String ruleId,
		boolean acceptSystemRule) {

		Map parameters = new HashMap();
		parameters.put("UserType", userType);
		parameters.put("RuleType", ruleType);
		parameters.put("RuleId", ruleId);
		parameters.put("BranchSeq", branchSeq);
		BankSysRule branchRule = (BankSysRule)sqlMapClient.queryForObject("rule.queryBranchRuleById",parameters);
		if (branchRule != null)
			return branchRule;
		if(acceptSystemRule){
			// On a branch miss, the owning bank is resolved from the branch sequence and
			// getBankRule is asked next, which may fall back further to the system rule. With
			// acceptSystemRule false, the null from the branch query is returned.
			String bankSeq=(String)sqlMapClient.queryForObject("rule.queryBankSeqByBranchSeq",branchSeq);
			branchRule = getBankRule(bankSeq,  userType,  ruleType, ruleId, acceptSystemRule);
		}
		return branchRule;
	}

	public final BankSysRule getDeptRule(
		String deptSeq,
		String userType,
		String ruleType,
		String ruleId,
		boolean acceptSystemRule) {
		if(acceptSystemRule){//白话需要只搜索直属的rule，可选是要搜索逐级上溯的rule
			// Loads the whole department table keyed by DeptSeq in one query, so climbing the
			// parent chain needs no further department lookups. An unknown deptSeq leaves dept
			// null, and the next line then throws a NullPointerException.
			Map deptMap=sqlMapClient.queryForMap("rule.loadBankDept",null,"DeptSeq");
			Map dept=(Map)deptMap.get(deptSeq);
			String brSeq=(String)dept.get("BranchSeq");
			BankSysRule rule;
			int depth = 0;
			Map parameters = new HashMap();
			parameters.put("UserType", userType);
			parameters.put("RuleType", ruleType);
			parameters.put("RuleId", ruleId);
			String curDeptSeq=deptSeq;
			String parentDeptSeq=(String)dept.get("ParentDeptSeq");
			while (true) {
				// Caps the climb at ten levels: on the eleventh pass the loop logs at fatal and
				// breaks, so a parent chain that cycles (A to B to A) still ends and falls through
				// to the branch lookup.
				if(++depth > 10){
					log.fatal(
						new StringBuffer(
							"find a loop define in BANKDEPT table for deptseq:")
							.append(
							deptSeq)
							.toString());
					break;
				}
				parameters.put("DeptSeq", curDeptSeq);
				rule = (BankSysRule)sqlMapClient.queryForObject("rule.queryDeptRuleById",parameters);
				if (rule != null)
					return rule;
				// A null or empty parent marks the top department; the loop ends there and the
				// branch rule is tried.
				if (parentDeptSeq == null || parentDeptSeq.length() == 0){
					break;
				}
				curDeptSeq = parentDeptSeq;
				dept=(Map)deptMap.get(curDeptSeq);
				parentDeptSeq=(String)dept.get("ParentDeptSeq");
			}
			// The branch is the one read from the starting department, not from any ancestor.
			return getBranchRule(brSeq, userType, ruleType, ruleId, acceptSystemRule);
		}else{
			Map parameters = new HashMap();
			parameters.put("UserType", userType);
			parameters.put("RuleType", ruleType);
			parameters.put("RuleId", ruleId);
			parameters.put("DeptSeq", deptSeq);
			return (BankSysRule) sqlMapClient.queryForObject("rule.queryDeptRuleById",parameters);
		}
	}

	public final List getSysRule(String userType, String ruleType) {
		Map parameters = new HashMap();
		parameters.put("UserType", userType);
		parameters.put("RuleType", ruleType);
		return sqlMapClient.queryForList("rule.querySysRuleByType",parameters);
	}

	public final List getBankRule(
		String bankSeq,
		String userType,
		String ruleType,
		boolean acceptSystemRule) {
		
		Map parameters = new HashMap();
		parameters.put("UserType", userType);
		parameters.put("RuleType", ruleType);
		parameters.put("BankSeq", bankSeq);
		if(acceptSystemRule){
			// Starts from the full system list for this type and replaces, in place, each entry
			// whose ruleId also has a bank rule. Bank rules with no system counterpart are not
			// added. For example, system [A, B] and bank {B', C} give [A, B'].
			List rules = getSysRule(userType, ruleType);
			// The bank rules come back as a map keyed by the ruleId property, so each system entry
			// is matched with one map lookup.
			Map bankRuleMap = sqlMapClient.queryForMap("rule.queryBankRuleByType",parameters,"ruleId");
			BankSysRule bankRule;
			for (int i = 0; i < rules.size(); i++) {
				bankRule =
					(BankSysRule) bankRuleMap.get(
						((BankSysRule) rules.get(i)).getRuleId());
				if (bankRule != null)
					rules.set(i, bankRule);
			}
			return rules;
		}else
			return sqlMapClient.queryForList("rule.queryBankRuleByType",parameters);
		
	}

	public final List getBranchRule(
		String branchSeq,
		String userType,
		String ruleType,
		boolean acceptSystemRule) {

		Map parameters = new HashMap();
		parameters.put("UserType", userType);
		parameters.put("RuleType", ruleType);
		parameters.put("BranchSeq", branchSeq);
		if(acceptSystemRule){
			String bankSeq=(String)sqlMapClient.queryForObject("rule.queryBankSeqByBranchSeq",branchSeq);
			// Builds the bank-overlaid list first (itself overlaid on the system list), then
			// replaces entries that have a branch rule with the same ruleId.
			List rules=getBankRule(bankSeq, userType, ruleType, acceptSystemRule);
			Map branchRuleMap = sqlMapClient.queryForMap("rule.queryBranchRuleByType",parameters,"ruleId");
			BankSysRule branchRule;
			for (int i = 0; i < rules.size(); i++) {
				branchRule =
					(BankSysRule) branchRuleMap.get(
						((BankSysRule) rules.get(i)).getRuleId());
				if (branchRule != null)
					rules.set(i, branchRule);
			}
			return rules;
		}else
			return sqlMapClient.queryForList("rule.queryBranchRuleByType",parameters);
		
	}

	public final List getDeptRule(
		String deptSeq,
		String userType,
		String ruleType,
		boolean acceptSystemRule) {

		Map parameters = new HashMap();
		parameters.put("UserType", userType);
		parameters.put("RuleType", ruleType);
		if(acceptSystemRule){
			Map deptMap=sqlMapClient.queryForMap("rule.loadBankDept",null,"DeptSeq");
			Map dept=(Map)deptMap.get(deptSeq);
			String brSeq=(String)dept.get("BranchSeq");
			int depth = 0;
			String parentDeptSeq=(String)dept.get("ParentDeptSeq");
			
			// The stack holds the starting department and then each ancestor, bottom to top.
			// Popping applies the topmost ancestor first and the starting department last, so
			// nearer departments override farther ones. For a chain D, P, R the pushes are D, P, R
			// and the pops are R, P, D, so D's rule for an id wins.
			Stack deptSeqs=new Stack();
			deptSeqs.push(deptSeq);
			while (parentDeptSeq != null && parentDeptSeq.length() != 0) {
				// The same ten-level cap as the single-rule lookup: with a cyclic chain the stack
				// ends with the start plus ten ancestors, and the overlay still runs.
				if(++depth > 10){
					log.fatal(
						new StringBuffer(
							"find a loop define in BANKDEPT table for deptseq:")
							.append(
							deptSeq)
							.toString());
					break;
				}
				deptSeqs.push(parentDeptSeq);
				dept=(Map)deptMap.get(parentDeptSeq);
				parentDeptSeq=(String)dept.get("ParentDeptSeq");
			}

			List rules = getBranchRule(brSeq, userType, ruleType, acceptSystemRule);
			BankSysRule deptRule;
			while (!deptSeqs.isEmpty()){
				// Each department on the stack costs one query; the shared parameter map is
				// reused, and its DeptSeq is overwritten on every pass.
				parameters.put("DeptSeq", deptSeqs.pop());
				Map deptRuleMap = sqlMapClient.queryForMap("rule.queryDeptRuleByType",parameters,"ruleId");
				for(int i=0;i<rules.size();i++){
					deptRule=(BankSysRule)deptRuleMap.get(((BankSysRule)rules.get(i)).getRuleId());
					if (deptRule != null)
						rules.set(i, deptRule);
				}
			}
			return rules;
		}else{
			// Without fallback, only rules attached directly to this department are returned.
			parameters.put("DeptSeq", deptSeq);
			return sqlMapClient.queryForList("rule.queryDeptRuleByType",parameters);
		}
	}
}
