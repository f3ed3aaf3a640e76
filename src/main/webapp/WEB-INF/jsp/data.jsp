<%@ page contentType="text/plain;charset=UTF-8" import="java.util.*,com.melvitix.pe.core.Context" %><%--
  The page of a transaction that names no view: the data, one "key=value" a line, or the reject
  code, message and journal status on error.
--%><%
if (request.getAttribute("_Error") != null) {
    out.println("_RejCode=" + request.getAttribute("_RejCode"));
    out.println("_RejMessage=" + request.getAttribute("_RejMessage"));
    if (request.getAttribute("_JnlStatus") != null) {
        out.println("_JnlStatus=" + request.getAttribute("_JnlStatus"));
    }
} else {
    Context context = (Context) request.getAttribute("_Context");
    for (Iterator i = new TreeMap(context.getDataMap()).entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        Object value = entry.getValue();
        out.println(entry.getKey() + "=" + (value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof byte[] ? new String((byte[]) value, "UTF-8") : value));
    }
}
%>
