/*
 * Maps each product id to the named product set that lists it. The constructor takes a
 * comma-separated list of set names and a map of rules keyed by name. For each rule whose key is
 * one of those names, it splits the rule definition into product ids.
 */
package com.melvitix.uibs;

import com.melvitix.uibs.rule.BankSysRule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 产品集合
 */
public class ProductSets {
    private Set productSetNames = new HashSet();

    private Map productIdToSet;

    public ProductSets(String productSetNames, Map sysRule){
        String[] sets = productSetNames.split(",");
        for (int i = 0; i < sets.length; i++) {
            this.productSetNames.add(sets[i]);
        }
        this.productIdToSet = new HashMap();
        Iterator it = sysRule.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            if(this.productSetNames.contains(key)) {
                BankSysRule rule = (BankSysRule) entry.getValue();
                // Only the whole definition is trimmed, not each id, so "P1, P2" yields "P1" and "
                // P2". An id listed under two sets maps to the set visited last.
                String[] productIds = rule.getRuleDef().trim().split(",");
                for (int i = 0; i < productIds.length; i++) {
                    this.productIdToSet.put(productIds[i], key);
                }
            }
        }
    }

    public Set getProductSets() {
        return productSetNames;
    }

    public String getProductSetByProductId(String productId) {
        return (String) this.productIdToSet.get(productId);
    }
}
