<%@ page contentType="text/plain;charset=UTF-8" import="com.melvitix.uibs.otp.*" %><%--
  The confirmation of a transaction (or a one-time password applied for): the data to confirm,
  the one-time password asked for (of a matrix card: the cell), whether a signature is asked for,
  and the pay code.
--%><%
Object otp = request.getAttribute("_OTPToken");
OTPToken payCode = (OTPToken) request.getAttribute("_PayCodeToken");
%>_dataMap=${_dataMap}
OTPVendorId=${OTPVendorId}
OTPNo=${OTPNo}
OTPType=<%= otp == null ? "" : ((OTPToken) otp).getOTPType() %>
OTPIndex=<%= otp instanceof MatrixOTPToken ? ((MatrixOTPToken) otp).getIndex() : "" %>
_DigitalSignEnabled=${_DigitalSignEnabled}
PayCode=<%= payCode == null ? "" : payCode.getUniqueId() %>
