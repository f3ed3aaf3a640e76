/*
 * Runs Menu or another transaction for a loaded user, calls the menu resolvers through Pages and
 * compares node names, parents, actions and links. Menu items come back as maps, so names() pulls
 * each item's "name" so whole lists can be compared as strings. Some tests replace the user's
 * rules with setUserRules to build a menu the role cannot see, or nodes of an unknown product.
 */
package com.melvitix.uibs.tag;

import static com.melvitix.IbsTest.data;
import static com.melvitix.IbsTest.run;
import static com.melvitix.uibs.Users.load;
import static com.melvitix.uibs.Users.rules;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.Pages;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The menu page's tags: the menu of the user's role in its list types, the breadcrumb, the
 * related menus and the link one level up.
 */
public class MenuPageTest {
    private static final String MENU = "dynamicMenuListResolver";

    /**
     * Each item must be a Map; an item without "name" adds null.
     */
    private static List names(List items) {
        List names = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();) {
            names.add(((Map) i.next()).get("name"));
        }
        return names;
    }

    private static Pages page(String transactionId, IbsUser user, Map data) {
        return new Pages(run(transactionId, user, data));
    }

    @Test
    public void theUsersMenuInItsListTypesWithBreadcrumbAndRelatedMenus() {
        // The list type argument picks the shape. TopLevel gives the roots, Tree all nodes
        // depth-first, MultiLevel one list per level, and SubTree.X the children of X.
        Pages page = page("Menu", load("zhangsan"), data("SubTree", "Home"));
        assertEquals("[Home, Accounts, Transfers, Payees]", names(page.list(MENU, null, "TopLevel", null)).toString());
        List tree = page.list(MENU, null, "Tree", null);
        assertEquals("[Home, Overview, Help, Accounts, MyAccounts, History, Transfers, NewTransfer, Payees, PayeeBook]",
                names(tree).toString());
        // Index 7 is NewTransfer in the tree order above: a leaf under Transfers whose action is
        // its transaction's .do.
        Map newTransfer = (Map) tree.get(7);
        assertEquals("Transfers TransferInput.do true", newTransfer.get("parent") + " " + newTransfer.get("action") + " " + newTransfer.get("leaf"));
        List levels = page.list(MENU, null, "MultiLevel", null);
        assertEquals("[Overview, Help, MyAccounts, History, NewTransfer, PayeeBook]", names((List) levels.get(1)).toString());
        assertEquals("[MyAccounts, History]", names(page.list(MENU, "", "SubTree.Accounts", null)).toString());
        assertEquals("[Home, Overview]", page.list("navigatorListResolver", null, null, null).toString());
        assertTrue(page.check("checkRelatedMenu", null, null, null));
        // Related menus come in rule order: a transaction link, a menu link with its SubTree
        // parameter, and a script entry that has OnClick instead of an action.
        List related = page.list("relatedMenuListResolver", null, null, null);
        assertEquals("TransferInput.do", ((Map) related.get(0)).get("Action"));
        assertEquals("Menu.do?SubTree=Accounts", ((Map) related.get(1)).get("Action"));
        assertEquals("window.print()", ((Map) related.get(2)).get("OnClick"));
    }

    @Test
    public void aLevelOfTheWapMenuAndTheLinkOneLevelUp() throws Exception {
        // ParentName selects the WAP level. The Up link points at that level's parent, and at
        // waproot there is nothing above, so the link is "".
        Pages page = page("Menu", load("zhangsan"), data("ParentName", "WapAccounts"));
        assertEquals("[WapHistory]", names(page.list(MENU, "WapAccounts", "SingleLevel", null)).toString());
        assertEquals("<a href=\"Menu.do?ParentName=waproot\">Up</a>", page.message("wMenuLink", "Menu", "Up"));
        assertEquals("", page("Menu", load("zhangsan"), data("ParentName", "waproot")).message("wMenuLink", "Menu", "Up"));
        // From a page of product Query: the node above the product's leaf in the WAP menu.
        assertEquals("<a href=\"Menu.do?ParentName=WapAccounts\">Up</a>",
                page("MyAccounts", load("zhangsan"), data()).message("wMenuLink", "Menu", "Up"));
    }

    @Test
    public void nodesTheRoleMayNotSeeAreLeftOut() {
        // The role prunes the top level to Home and Accounts.
        assertEquals("[Home, Accounts]", names(page("Menu", load("lisi"), data()).list(MENU, null, "TopLevel", null)).toString());
        // zhouba may use Auth, but not Transfer, the role of the node above Queue.
        assertEquals("[Home, Accounts]", names(page("Menu", load("zhouba"), data()).list(MENU, null, "TopLevel", null)).toString());
        // "Other" is not a list type of the menu and gives an empty list rather than an error.
        assertTrue(page("Menu", load("zhangsan"), data()).list(MENU, null, "Other", null).isEmpty());
    }

    @Test
    public void aMenuTheRoleSeesNothingOfGivesEmptyListsAndNoLinkUp() throws Exception {
        IbsUser user = load("lisi");
        // lisi's rules are replaced by one MenuTreeDef rule (root, Queue), which leaves nothing
        // visible. Every list type then comes back empty, and none throws.
        user.setUserRules(rules("MenuTreeDef", "root", "Queue"));
        Pages page = page("Menu", user, data());
        String[] types = {"TopLevel", "Tree", "MultiLevel", "SubTree.Accounts"};
        for (int i = 0; i < types.length; i++) {
            assertTrue(types[i], page.list(MENU, null, types[i], null).isEmpty());
        }
        assertTrue(page.list(MENU, "root", "SingleLevel", null).isEmpty());
        assertTrue(page("Menu", load("lisi"), data()).list(MENU, null, "SubTree.Transfers", null).isEmpty());
        // Product Transfer has no leaf in the WAP menu.
        assertEquals("", page("TransferInput", load("zhangsan"), data()).message("wMenuLink", "Menu", "Up"));
    }

    @Test
    public void anUnknownRoleHidesItsNodeAndAnEmptyNodeGoes() {
        IbsUser user = load("zhangsan");
        List rules = new ArrayList();
        // Both of Home's children name an unknown product, so they are hidden, and Home, left
        // empty, drops out of the top level.
        rules.add(rule("Menu", "Overview", "NoSuchProduct,Menu.do"));
        rules.add(rule("Menu", "Help", "NoSuchProduct,help.do"));
        user.setUserRules(CachedBankRuleAttribute.convertList2RuleMap(rules));
        assertEquals("[Accounts, Transfers, Payees]", names(page("Menu", user, data()).list(MENU, "", "TopLevel", null)).toString());
    }

    @Test
    public void aTransactionWithoutRelatedMenus() {
        Pages page = page("TransferInput", load("zhangsan"), data());
        // checkRelatedMenu answers false without failing, while the resolver itself throws. The
        // breadcrumb still follows TransferInput's place in the menu.
        assertFalse(page.check("checkRelatedMenu", null, null, null));
        try {
            page.list("relatedMenuListResolver", null, null, null);
            fail();
        } catch (PeRuntimeException e) {
            assertEquals("Sys_Rule_Not_Set", e.getMessageKey());
        }
        assertEquals("[Transfers, NewTransfer]", page.list("navigatorListResolver", null, null, null).toString());
    }

    /**
     * Builds an unsaved rule (type, id, comma-separated definition) for convertList2RuleMap.
     */
    private static BankSysRule rule(String type, String id, String def) {
        BankSysRule rule = new BankSysRule();
        rule.setRuleType(type);
        rule.setRuleId(id);
        rule.setRuleDef(def);
        return rule;
    }
}
