package com.melvitix.pe.channel.tcp;

import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.transform.Transformer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * The TCP channel, the receiving side of the relay between nodes: on address:port each connection
 * brings a request map (its bytes up to the end of its input, read by the transformer). The
 * transaction of its "transactionId" (or the id that transactions maps that to) runs through the
 * coreController with the user of the session its "SessionId" names, and the data map is answered
 * on the same connection, which is then closed. A run that puts a new user on the context opens a
 * session: the answer then carries the user as "user" and the session's id as "SessionId". A
 * failure is answered as ExceptionName (its class), MessageCode (its key, or the reject code the
 * template resolved) and ExceptionArgs (an empty array when it has none).
 */
public class TcpChannelListener implements InitializingBean, DisposableBean, Runnable {
    private static final Log log = LogFactory.getLog(TcpChannelListener.class);

    private String address;
    private int port;
    private CoreControllerImpl coreController;
    private Transformer transformer;
    private Map transactions = new HashMap();
    private final Map sessions = Collections.synchronizedMap(new HashMap());
    private ServerSocket server;

    public void afterPropertiesSet() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(address));
        Thread thread = new Thread(this, "tcp channel " + port);
        thread.setDaemon(true);
        thread.start();
    }

    public void destroy() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread thread = new Thread() {
                    public void run() {
                        serve(socket);
                    }
                };
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log.error("tcp channel " + port + " cannot accept", e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                request.write(buf, 0, n);
            }
            Map reply = handle((Map) transformer.parse(request.toByteArray(), null),
                    socket.getInetAddress().getHostAddress());
            socket.getOutputStream().write((byte[]) transformer.format(reply, null));
        } catch (Exception e) {
            log.error("tcp channel " + port + " cannot answer", e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closing is all that is left
            }
        }
    }

    protected Map handle(Map request, String remoteAddr) {
        String sessionId = (String) request.get("SessionId");
        User user = sessionId == null ? null : (User) sessions.get(sessionId);
        String transactionId = (String) request.get("transactionId");
        if (transactions.containsKey(transactionId)) {
            transactionId = (String) transactions.get(transactionId);
        }
        ContextImpl context = null;
        try {
            context = coreController.createContext(transactionId, new ClientInfoImpl("TCP", remoteAddr, null));
            context.setUser(user);
            context.setDataMap(request);
            coreController.execute(context);
            Map reply = context.getDataMap();
            if (context.getUser() != null && context.getUser() != user) {
                sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, context.getUser());
                reply.put("user", context.getUser());
                reply.put("SessionId", sessionId);
            }
            return reply;
        } catch (Exception e) {
            Map reply = new HashMap();
            reply.put("ExceptionName", e.getClass().getName());
            if (e instanceof PeException) {
                reply.put("MessageCode", ((PeException) e).getMessageKey());
                reply.put("ExceptionArgs", args(((PeException) e).getArgs()));
            } else if (e instanceof PeRuntimeException) {
                reply.put("MessageCode", ((PeRuntimeException) e).getMessageKey());
                reply.put("ExceptionArgs", args(((PeRuntimeException) e).getArgs()));
            } else if (context != null) {
                reply.put("MessageCode", context.getData("_RejCode"));
            }
            return reply;
        }
    }

    /**
     * The arguments as answered: none is an empty array, so the front rebuilds the named class.
     */
    private static Object[] args(Object[] args) {
        return args == null ? new Object[0] : args;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCoreController(CoreControllerImpl coreController) {
        this.coreController = coreController;
    }

    public void setTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Relayed transaction ids to the ids this node runs them under; others run as named.
     */
    public void setTransactions(Map transactions) {
        this.transactions = transactions;
    }
}
