package com.melvitix.pe.channel.http.servlet;

import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.Constants;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.SaveObject;
import com.melvitix.pe.core.User;
import com.melvitix.pe.validation.ValidationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.util.FileCopyUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * The HTTP channel: "&lt;transactionId&gt;.do" runs that transaction on the request parameters
 * (one value a String, several a String[]; the files of a multipart request as MultipartFile;
 * another body as the bytes "application/stream") with the session's user (a run that takes the user off
 * the context ends the session), and answers a download, the
 * "Content" bytes, or the page: _dynamicViewReferer, _ViewName, the transaction's "view"
 * setting, else a plain page of the data, or of the reject code and message on error (also when
 * the page fails while it renders and nothing has been sent yet). The bean
 * "contextResolver" (an AbstractExtendedContextResolver), when configured, builds the client info.
 */
public class ChannelServlet extends HttpServlet {
    private static final String DATA_VIEW = "/WEB-INF/jsp/data.jsp";
    private static final String SAVED = "_SavedData.";
    private static final String STREAM = "application/stream";
    private static final String CONTEXT_RESOLVER = "contextResolver";
    private CommonsMultipartResolver multipartResolver;

    public void init() {
        multipartResolver = new CommonsMultipartResolver(getServletContext());
    }

    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("UTF-8");
        }
        WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        CoreControllerImpl controller = (CoreControllerImpl) wac.getBean("coreController");
        String path = request.getServletPath();
        String transactionId = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        HttpSession session = request.getSession();
        ContextImpl context = null;
        Exception error = null;
        AbstractExtendedContextResolver resolver = wac.containsBean(CONTEXT_RESOLVER)
                ? (AbstractExtendedContextResolver) wac.getBean(CONTEXT_RESOLVER) : null;
        try {
            ClientInfo clientInfo = resolver == null ? null : resolver.getClientInfo(request, response, request.getLocale());
            if (clientInfo == null) {
                ClientInfoImpl httpInfo = new ClientInfoImpl("HTTP", request.getRemoteAddr(), request.getHeader("User-Agent"));
                // The client's certificates, as ClientCertFilter puts them on the request.
                httpInfo.setCertificates((Object[]) request.getAttribute("javax.net.ssl.peer_certificates"));
                clientInfo = httpInfo;
            }
            context = controller.createContext(transactionId, clientInfo);
            context.setLocale(request.getLocale());
            context.setUser((User) session.getAttribute(Constants.SESSION_USER));
            for (Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                context.getSession().put(name, session.getAttribute(name));
            }
            context.setDataMap((Map) session.getAttribute(SAVED + transactionId));
            context.setDataMap(getParameters(request));
            if (multipartResolver.isMultipart(request)) {
                MultipartHttpServletRequest multipart = multipartResolver.resolveMultipart(request);
                context.setDataMap(getParameters(multipart));
                context.setDataMap(multipart.getFileMap());
            } else if (request.getContentType() != null
                    && !request.getContentType().startsWith("application/x-www-form-urlencoded")) {
                context.setData(STREAM, FileCopyUtils.copyToByteArray(request.getInputStream()));
            }
            controller.execute(context);
            saveObjects(context);
        } catch (Exception e) {
            error = e;
        }
        if (context != null && session.getAttribute(Constants.SESSION_USER) != null && context.getUser() == null) {
            session.invalidate();
        } else if (context != null) {
            for (Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                if (!context.getSession().containsKey(name)) {
                    session.removeAttribute(name);
                }
            }
            for (Iterator i = context.getSession().entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                session.setAttribute((String) entry.getKey(), entry.getValue());
            }
            if (context.getUser() != null) {
                session.setAttribute(Constants.SESSION_USER, context.getUser());
            }
        }
        render(wac, request, response, context, error);
    }

    /**
     * The SaveObject values of the data are kept in the session for the next request of the same
     * transaction, which finds them in its data under the request's parameters.
     */
    private void saveObjects(ContextImpl context) {
        Map saved = new HashMap();
        for (Iterator i = context.getDataMap().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() instanceof SaveObject) {
                saved.put(entry.getKey(), ((SaveObject) entry.getValue()).getValue());
            }
        }
        if (!saved.isEmpty()) {
            context.getSession().put(SAVED + context.getTransactionId(), saved);
        }
    }

    private Map getParameters(HttpServletRequest request) {
        Map data = new HashMap();
        for (Iterator i = request.getParameterMap().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String[] values = (String[]) entry.getValue();
            data.put(entry.getKey(), values.length == 1 ? (Object) values[0] : values);
        }
        return data;
    }

    private void render(WebApplicationContext wac, HttpServletRequest request, HttpServletResponse response,
            ContextImpl context, Exception error) throws ServletException, IOException {
        Map data = context == null ? new HashMap() : context.getDataMap();
        if (error == null && context.getState() == 1 && data.get("DownloadFileContent") != null) {
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + data.get("DownloadFileName") + "\"");
            response.getOutputStream().write((byte[]) data.get("DownloadFileContent"));
            return;
        }
        if (error == null && data.get("Content") instanceof byte[]) {
            byte[] content = (byte[]) data.get("Content");
            String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content));
            response.setContentType(type == null ? "text/html;charset=UTF-8" : type);
            response.getOutputStream().write(content);
            return;
        }
        for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            request.setAttribute((String) entry.getKey(), entry.getValue());
        }
        request.setAttribute(Constants.REQUEST_CONTEXT, context);
        String view = (String) data.get("_dynamicViewReferer");
        if (view == null) {
            view = (String) data.get("_ViewName");
        }
        if (view == null && context != null && context.getTransactionConfig().getSetting() != null) {
            view = (String) context.getTransactionConfig().getSetting().get("view");
        }
        if (error != null) {
            resolveError(wac, request, data, error);
            view = DATA_VIEW;
        }
        try {
            request.getRequestDispatcher(view == null ? DATA_VIEW : view).forward(request, response);
        } catch (Exception e) {
            if (error != null || response.isCommitted()) {
                throw e;
            }
            // A page that fails while it renders (a resolver's exception) is answered as a failed
            // transaction is, its reject code the exception's: no _RejCode of the data is taken.
            render(wac, request, response, null, pageError(e));
        }
    }

    /**
     * The framework's exception the page engine wrapped, else the exception as it came.
     */
    private static Exception pageError(Exception e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof PeException || cause instanceof PeRuntimeException) {
                return (Exception) cause;
            }
        }
        return e;
    }

    /**
     * The reject code is the one the template resolved, else the exception's key; its text comes
     * from the message source.
     */
    private void resolveError(WebApplicationContext wac, HttpServletRequest request, Map data, Exception error) {
        String key = null;
        Object[] args = null;
        if (error instanceof PeException) {
            key = ((PeException) error).getMessageKey();
            args = ((PeException) error).getArgs();
        } else if (error instanceof PeRuntimeException) {
            key = ((PeRuntimeException) error).getMessageKey();
            args = ((PeRuntimeException) error).getArgs();
        }
        String rejCode = (String) data.get("_RejCode");
        if (rejCode == null) {
            rejCode = key == null ? "unknown" : key;
        } else if (!rejCode.equals(key)) {
            args = new Object[]{data.get("_RejMessage")};
        }
        String defaultMessage = error instanceof ValidationException
                ? ((ValidationException) error).getDefaultMessage() : null;
        request.setAttribute("_Error", error);
        request.setAttribute("_RejCode", rejCode);
        request.setAttribute("_RejMessage", wac.getMessage(rejCode, args,
                defaultMessage == null ? rejCode : defaultMessage, request.getLocale()));
        log("transaction failed: " + rejCode, error);
    }
}
