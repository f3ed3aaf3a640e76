<%@ page contentType="text/plain;charset=UTF-8" %><%-- The login page the bank's rules choose (param page). --%>prelogin page=${param.page} BankId=${BankId} LoginType=${LoginType}
