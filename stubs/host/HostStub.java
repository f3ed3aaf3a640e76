/*
 * HostStub: a small stand-in for the bank's core system (the "host"), which cannot be had here.
 * It is no part of the program: a plain TCP server on this machine's loopback address.
 *
 *   java stubs/host/HostStub.java PORT [ACCOUNT=BALANCE ...]
 *
 * The accounts it is told about on the command line are the ones it keeps balances for.
 *
 * Framing: a request that starts with 8 ASCII digits is length-framed (the digits give the body's
 * length) and answered so; one that starts with '<' is an XML message read up to its root's end
 * tag, its <name>value</name> fields the request, and answered as such a message; any other
 * request is read to the end of its stream and answered as it is. Message: name=value pairs, URL-encoded UTF-8, joined by '&'; a list of rows goes as one
 * "name[]" pair a row, the row encoded the same way, an empty list as one empty "name[]" pair
 * (the program's FieldTransformer).
 *
 * The reply echoes the request's fields and adds _RejCode ("000000" when done), _RejMsg and
 * _HostJnlNo. What it does, by _HostTransactionCode:
 *   Balance    AcNo: answers its Balance
 *   Transfer   PayAcNo, RcvAcNo, Amount: moves the amount and keeps the transfer under _JnlNo
 *              (E102 unknown account, E101 balance too low)
 *   TrsStatus  _LastJnlNo: answers the transfer's TrsStatus, 0 done, 4 reversed, N none
 *   Reverse    _LastJnlNo: moves a done transfer back (E103 when there is none to reverse)
 *   History    AcNo: a page of the account's transfers as List: from currentIndex, HostPageSize
 *              rows (or from OffsetKey, StepKey rows), with TotalRecord; or, without either size,
 *              3 rows from DummyKey with the next DummyKey ("" after the last page); a pageSize
 *              of the request is the program's own and is not read here
 *   OTPApply   _UserId, OTPNo: issues a 6-digit password, printed here and sent as OTPPassword,
 *              with an OTPIndex
 *   OTPVerify  _UserId, OTPNo, OTPPassword (commas are ignored): checks it once (E201 when wrong)
 *   other      only the echo
 * Any request: Reject=CODE rejects it with that code and changes nothing; Delay=MS waits that
 * long after the work, before the reply. A request it cannot read is rejected with E100.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;

public class HostStub {
    static final Map<String, BigDecimal> balances = new HashMap<>();
    static final Map<String, Map<String, Object>> transfers = new LinkedHashMap<>();
    static final Map<String, String> passwords = new HashMap<>();
    static final Random random = new Random();
    static int hostJnlNo;

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split("=");
            balances.put(account[0], new BigDecimal(account[1]));
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("host stub listening on " + server.getLocalSocketAddress() + ", accounts " + balances);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            byte[] head = in.readNBytes(8);
            String digits = new String(head, StandardCharsets.ISO_8859_1);
            boolean framed = digits.matches("\\d{8}");
            String root = digits.startsWith("<") ? readXmlRoot(in, digits) : null;
            String body = framed ? new String(in.readNBytes(Integer.parseInt(digits)), StandardCharsets.UTF_8)
                    : root != null ? readXml(in, root)
                    : digits + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> request = root != null ? parseXml(body) : parse(body);
            Map<String, Object> reply = answer(request);
            if (request.get("Delay") != null) {
                Thread.sleep(Long.parseLong((String) request.get("Delay")));
            }
            byte[] out = (root != null ? formatXml(root, reply) : format(reply)).getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            if (framed) {
                os.write(String.format("%08d", out.length).getBytes(StandardCharsets.ISO_8859_1));
            }
            os.write(out);
        } catch (Exception e) {
            System.out.println("host stub: " + e);
        }
    }

    static synchronized Map<String, Object> answer(Map<String, Object> request) {
        Map<String, Object> reply = new HashMap<>(request);
        String rejCode = (String) request.get("Reject");
        if (rejCode == null) {
            try {
                rejCode = work(String.valueOf(request.get("_HostTransactionCode")), request, reply);
            } catch (RuntimeException e) {
                rejCode = "E100";
            }
        }
        reply.put("_RejCode", rejCode == null ? "000000" : rejCode);
        reply.put("_RejMsg", rejCode == null ? "done" : "rejected with " + rejCode);
        reply.put("_HostJnlNo", String.valueOf(++hostJnlNo));
        System.out.println("host stub: " + request.get("_HostTransactionCode") + " " + reply.get("_RejCode"));
        return reply;
    }

    /** Does the work of one transaction code: answers a reject code, or null when it is done. */
    static String work(String code, Map<String, Object> request, Map<String, Object> reply) {
        Map<String, Object> transfer = transfers.get(request.get("_LastJnlNo"));
        String otpKey = request.get("_UserId") + "/" + request.get("OTPNo");
        switch (code) {
            case "Balance":
                if (!balances.containsKey(request.get("AcNo"))) {
                    return "E102";
                }
                reply.put("Balance", balances.get(request.get("AcNo")).toString());
                return null;
            case "Transfer":
                String pay = (String) request.get("PayAcNo");
                BigDecimal amount = new BigDecimal((String) request.get("Amount"));
                if (!balances.containsKey(pay) || !balances.containsKey(request.get("RcvAcNo"))) {
                    return "E102";
                }
                if (balances.get(pay).compareTo(amount) < 0) {
                    return "E101";
                }
                transfer = new LinkedHashMap<>();
                for (String name : new String[]{"_JnlNo", "PayAcNo", "RcvAcNo", "Amount"}) {
                    transfer.put(name, request.get(name));
                }
                move(transfer, "0");
                transfers.put((String) request.get("_JnlNo"), transfer);
                return null;
            case "TrsStatus":
                reply.put("TrsStatus", transfer == null ? "N" : transfer.get("TrsStatus"));
                return null;
            case "Reverse":
                if (transfer == null || !"0".equals(transfer.get("TrsStatus"))) {
                    return "E103";
                }
                move(transfer, "4");
                return null;
            case "History":
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> t : transfers.values()) {
                    if (request.get("AcNo").equals(t.get("PayAcNo")) || request.get("AcNo").equals(t.get("RcvAcNo"))) {
                        rows.add(t);
                    }
                }
                boolean byOffset = request.get("StepKey") != null;
                String size = (String) request.get(byOffset ? "StepKey" : "HostPageSize");
                String key = (String) request.get(size == null ? "DummyKey" : byOffset ? "OffsetKey" : "currentIndex");
                int from = Math.min(rows.size(), key == null || key.isEmpty() ? 0 : Integer.parseInt(key));
                int to = Math.min(rows.size(), from + (size != null ? Integer.parseInt(size) : 3));
                reply.put("List", new ArrayList<>(rows.subList(from, to)));
                reply.put("TotalRecord", String.valueOf(rows.size()));
                reply.put("DummyKey", to < rows.size() ? String.valueOf(to) : "");
                return null;
            case "OTPApply":
                String password = String.format("%06d", random.nextInt(1000000));
                passwords.put(otpKey, password);
                System.out.println("host stub: OTP password for " + otpKey + " is " + password);
                reply.put("OTPPassword", password);
                reply.put("OTPIndex", String.valueOf(1 + random.nextInt(99)));
                return null;
            case "OTPVerify":
                String issued = passwords.remove(otpKey);
                return issued != null && issued.equals(String.valueOf(request.get("OTPPassword")).replace(",", "")) ? null : "E201";
            default:
                return null;
        }
    }

    /** Moves a transfer's amount from PayAcNo to RcvAcNo (back, when status is 4) and sets its status. */
    static void move(Map<String, Object> transfer, String status) {
        BigDecimal amount = new BigDecimal((String) transfer.get("Amount"));
        if (status.equals("4")) {
            amount = amount.negate();
        }
        balances.put((String) transfer.get("PayAcNo"), balances.get(transfer.get("PayAcNo")).subtract(amount));
        balances.put((String) transfer.get("RcvAcNo"), balances.get(transfer.get("RcvAcNo")).add(amount));
        transfer.put("TrsStatus", status);
    }

    /** Reads on from the start of an XML message to the end of its root tag's name. */
    static String readXmlRoot(InputStream in, String start) throws java.io.IOException {
        StringBuilder head = new StringBuilder(start);
        while (!head.toString().matches("<\\w+[ />][\\s\\S]*")) {
            head.append((char) in.read());
        }
        xmlStart.set(head.toString());
        return head.toString().split("[<> /]")[1];
    }

    static final ThreadLocal<String> xmlStart = new ThreadLocal<>();

    /** Reads an XML message up to its root's end tag. */
    static String readXml(InputStream in, String root) throws java.io.IOException {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        body.writeBytes(xmlStart.get().getBytes(StandardCharsets.UTF_8));
        for (int c; !body.toString(StandardCharsets.UTF_8).endsWith("</" + root + ">") && (c = in.read()) != -1;) {
            body.write(c);
        }
        return body.toString(StandardCharsets.UTF_8);
    }

    /** The <name>value</name> fields of an XML message. */
    static Map<String, Object> parseXml(String text) {
        Map<String, Object> map = new HashMap<>();
        java.util.regex.Matcher field = java.util.regex.Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(text);
        while (field.find()) {
            map.put(field.group(1), field.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return map;
    }

    static String formatXml(String root, Map<?, ?> map) {
        StringBuilder out = new StringBuilder("<" + root + ">");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!(entry.getValue() instanceof List)) {
                out.append('<').append(entry.getKey()).append('>')
                        .append(String.valueOf(entry.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(entry.getKey()).append('>');
            }
        }
        return out.append("</").append(root).append('>').toString();
    }

    static Map<String, Object> parse(String text) {
        Map<String, Object> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String format(Map<?, ?> map) {
        StringJoiner out = new StringJoiner("&");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            List<?> rows = entry.getValue() instanceof List ? (List<?>) entry.getValue() : List.of(entry.getValue());
            String name = entry.getValue() instanceof List ? entry.getKey() + "[]" : String.valueOf(entry.getKey());
            for (Object row : rows) {
                out.add(encode(name) + "=" + encode(row instanceof Map ? format((Map<?, ?>) row) : String.valueOf(row)));
            }
            if (rows.isEmpty()) {
                out.add(encode(name) + "=");
            }
        }
        return out.toString();
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
