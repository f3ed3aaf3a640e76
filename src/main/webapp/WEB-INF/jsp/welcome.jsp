<%@ page contentType="text/plain;charset=UTF-8" %><%-- The home page the rules choose for the user or bank (param page). --%>welcome page=${param.page}
