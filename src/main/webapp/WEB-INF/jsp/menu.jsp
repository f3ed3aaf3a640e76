<%@ page contentType="text/html;charset=UTF-8" import="java.util.*" %><%@ taglib prefix="pe" uri="/WEB-INF/pe.tld" %><%--
  The menu page of the logged-in user: the breadcrumb, the menu's top level, its tree, its levels and
  the sub tree SubTree (default Accounts), with ParentName the children of that node and the link one
  level up, and the related menus.
--%><!DOCTYPE html>
<html>
<head>
<title>Menu</title>
<style>
body { font-family: sans-serif; margin: 1em 2em; }
h2 { font-size: 1.1em; border-bottom: 1px solid #99a; margin-top: 1.2em; }
.crumbs { color: #446; }
.inner { font-weight: bold; }
.level span { margin-right: 1em; }
</style>
</head>
<body>
<p class="crumbs">You are here: <pe:list resolver="navigatorListResolver" var="node">&rsaquo; ${node} </pe:list></p>

<h2>Top level</h2>
<ul><pe:list resolver="dynamicMenuListResolver" option="TopLevel" var="item">
<li><a href="${item.leaf == 'true' ? item.action : 'Menu.do?SubTree='}${item.leaf == 'true' ? '' : item.name}">${item.name}</a></li></pe:list>
</ul>

<h2>Tree</h2>
<% Map depth = new HashMap(); depth.put("root", new Integer(0)); %>
<pe:list resolver="dynamicMenuListResolver" option="Tree" var="item"><%
    Map item = (Map) pageContext.getAttribute("item");
    int d = ((Integer) depth.get(item.get("parent"))).intValue() + 1;
    depth.put(item.get("name"), new Integer(d)); %>
<div class="${item.leaf == 'true' ? 'leaf' : 'inner'}" style="padding-left: <%= d %>em">${item.name} ${item.action}</div></pe:list>

<h2>Levels</h2>
<% int level = 0; %>
<pe:list resolver="dynamicMenuListResolver" option="MultiLevel" var="items"><p class="level">Level <%= ++level %>:
<% for (Iterator i = ((List) pageContext.getAttribute("items")).iterator(); i.hasNext();) {
    Map m = (Map) i.next(); %><span><%= m.get("parent") %> &rsaquo; <%= m.get("name") %></span><% } %></p></pe:list>

<h2>Sub tree ${empty SubTree ? 'Accounts' : SubTree}</h2>
<ul><pe:list resolver="dynamicMenuListResolver" option="SubTree.${empty SubTree ? 'Accounts' : SubTree}" var="item">
<li>${item.parent} &rsaquo; <a href="${item.leaf == 'true' ? item.action : 'Menu.do?SubTree='}${item.leaf == 'true' ? '' : item.name}">${item.name}</a></li></pe:list>
</ul>
<% if (request.getAttribute("ParentName") != null) { %>
<h2>Under ${ParentName}</h2>
<ul><pe:list resolver="dynamicMenuListResolver" param="${ParentName}" option="SingleLevel" var="item">
<li><a href="${item.leaf == 'true' ? item.action : 'Menu.do?ParentName='}${item.leaf == 'true' ? '' : item.name}">${item.name}</a></li></pe:list>
</ul>
<p><pe:message resolver="wMenuLink" key="Menu" param="Up one level"/></p>
<% } %>
<pe:check resolver="checkRelatedMenu">
<h2>Related</h2>
<ul><pe:list resolver="relatedMenuListResolver" var="related">
<li><a href="${empty related.Action ? '#' : related.Action}" onclick="${related.OnClick}">${related.MenuName}</a></li></pe:list>
</ul>
</pe:check>
</body>
</html>
