<%@ page contentType="text/plain;charset=UTF-8" %><%-- A help page (param page), or the bank's help text HelpContent. --%>help page=${param.page} PageNo=${PageNo} HelpContent=${HelpContent}
