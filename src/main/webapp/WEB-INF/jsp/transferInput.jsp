<%@ page contentType="text/html;charset=UTF-8" %><%@ taglib prefix="pe" uri="/WEB-INF/pe.tld" %><%--
  The input page of a transfer: the bank's title and hint, the payer accounts the user may use, the
  fields the bank's rules switch on and off, the security input control and the signing control.
--%><pe:variables resolver="pageNoVarResolver"/><pe:variables resolver="commonVarResolver"/><!DOCTYPE html>
<html>
<head>
<title>Transfer</title>
<script src="js/pe.js"></script>
<style>
body { font-family: sans-serif; margin: 1em 2em; }
.hint { background: #eef; padding: .5em; }
label { display: block; margin: .6em 0; }
label span { display: inline-block; width: 11em; }
</style>
</head>
<body>
<h1><pe:message resolver="customMsgResolver" key="title" param="transfer"/></h1>
<p class="pageno">${PageNoEnabled ? 'Page no. ' : ''}${PageNoEnabled ? PageNo : ''}</p>
<p class="hint"><pe:message resolver="hintResolver"/></p>
<form action="Transfer.do" method="post">
<label><span>Payer account</span><select name="PayAcNo" id="PayAcNo"><pe:list resolver="acAccessControlListResolver" param="PayerAcNo" var="account" paramsVar="payerParams">
<option value="${account.id}"${account.id == payerParams[0] ? ' selected' : ''}>${account.id} ${account.type}<pe:check resolver="checkAcType" source="${account.bankAcType}" target="SAV"> (savings)</pe:check></option></pe:list>
</select> <em id="PayerNote"></em></label>
<script>document.getElementById("PayAcNo").onchange = function () { ${payerParams[1]} };</script>
<label><span>Payee account</span><input name="RcvAcNo"></label>
<label><span>Amount</span><input name="Amount"> <select name="CurId"><pe:list resolver="ruleListResolver" option="TransferInput.Currencies" var="currency">
<option${currency == CurId ? ' selected' : ''}>${currency}</option></pe:list>
</select></label>
<pe:check resolver="checkRuleSet" source="${empty CurId ? 'CNY' : CurId}" target=".ForeignCurrencies" key="USD,EUR"><label><span>Purpose (foreign)</span><input name="Purpose"></label></pe:check>
<pe:check resolver="checkFieldFilter" target=":Remark" key="N"><label><span>Remark</span><input name="Remark"></label></pe:check>
<pe:check resolver="checkFieldFilter" target=":Fax" key="N"><label><span>Fax</span><input name="Fax"></label></pe:check>
<pe:check resolver="checkFieldFilter" target=".Urgent" key="N"><label><span>Urgent</span><input type="checkbox" name="Urgent"></label></pe:check>
${FieldFilter_SmsNotice ? '<label><span>SMS notice</span><input type="checkbox" name="SmsNotice"></label>' : ''}
<pe:check resolver="simpleCheck" source="TrsDef.Transfer.ExecuteMode" target="Later" key="Now"><label><span>Execute on</span><input name="ExecuteDate"></label></pe:check>
<label><span>Transaction password</span><span id="PPP"></span></label>
<script><pe:message resolver="securityInputResolver" param="PPP,powerpass,TrsPassword,6,12"/></script>
<label><span>Signing control</span><pe:message resolver="digitalSignResolver"/></label>
<p><input type="submit" value="Transfer"></p>
</form>
</body>
</html>
