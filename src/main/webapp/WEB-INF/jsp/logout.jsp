<%@ page contentType="text/plain;charset=UTF-8" %><%-- The page after logout the bank's rules choose (param page). --%>logout page=${param.page} BankId=${BankId} LoginType=${LoginType}
