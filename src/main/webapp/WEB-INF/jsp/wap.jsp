<%@ page contentType="application/vnd.wap.xhtml+xml;charset=UTF-8" import="java.util.*,com.melvitix.pe.core.Context" %><%@ taglib prefix="pe" uri="/WEB-INF/pe.tld" %><%--
  A WAP page: the style and the logo of the device's style class, a page of the account's
  transfers as big as the device's screen, the link to the next page and, for a logged-in user,
  the link up the WAP menu.
--%><?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE html PUBLIC "-//WAPFORUM//DTD XHTML Mobile 1.0//EN" "http://www.wapforum.org/DTD/xhtml-mobile10.dtd">
<html xmlns="http://www.w3.org/1999/xhtml">
<head>
<title>Transfers</title>
<pe:message resolver="wcssResolver" param="001"/>
</head>
<body>
<p><pe:message resolver="wImageResolver" key="logo" param="wap.logo,001"/></p>
<p>${AcNo}: ${pageSize} a page</p>
<% for (Iterator i = ((List) request.getAttribute("List")).iterator(); i.hasNext();) {
    Map row = (Map) i.next(); %>
<p class="row"><%= row.get("PayAcNo") %> &gt; <%= row.get("RcvAcNo") %> <%= row.get("Amount") %></p>
<% } %>
<p><a href="WapHistory.do?AcNo=${AcNo}&amp;currentIndex=${currentIndex + pageSize}&amp;recordNumber=${recordNumber}">Next</a></p>
<% if (((Context) request.getAttribute("_Context")).getUser() != null) { %>
<p><pe:message resolver="wMenuLink" key="Menu" param="Menu"/></p>
<% } %>
</body>
</html>
