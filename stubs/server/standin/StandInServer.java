/*
 * Acts as a proxy that answers every request itself and never forwards any, recording each request
 * so callers can list or await it. The caller can pick the status of the next requests to a path
 * with refuse().
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The stand-in server: stands in for every server the program reaches (the SDK's collect, push,
 * ad-event, client-log, customer-service and video endpoints, and the ad SDKs' own hosts), none of
 * which can be had here. It is the HTTP and HTTPS proxy of the JVM (http(s).proxyHost/proxyPort in
 * surefire's argLine and the README's start command): it answers plain requests with absolute URLs
 * and CONNECT, after which it speaks TLS with a certificate made for the host asked for and signed by
 * the run's CA (target/standin-ca.p12, made by scripts/standin-ca.sh; the JVM trusts
 * target/standin-trust.p12). Nothing is forwarded: each request is recorded and answered by the first
 * of {@link Endpoints#ALL} that knows it, else with 200 {@code {}}. Each connection serves one request.
 */
public final class StandInServer {
    private static final String ACCEPT_THREAD = "standin-accept";
    private static final char[] PASS = "standin".toCharArray();
    private static final List<Recorded> RECORDED = new ArrayList<>();
    /** Each entry: path part, status, times left. */
    private static final List<Object[]> REFUSALS = new ArrayList<>();
    private static final Map<String, SSLContext> CONTEXTS = new ConcurrentHashMap<>();
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());
    private static Thread acceptThread;
    private static PrivateKey caKey;
    private static X509Certificate caCert;
    private static KeyPair leafKeys;

    private StandInServer() {
    }

    /**
     * Starts listening on 127.0.0.1:standin.port (18443), or on a free port (then this JVM's proxy
     * settings name it) when another run holds that one; does nothing when already listening.
     */
    public static synchronized void start() {
        if (acceptThread != null && acceptThread.isAlive()) {
            return;
        }
        try {
            if (caKey == null) {
                KeyStore ca = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream("target/standin-ca.p12")) {
                    ca.load(in, PASS);
                }
                caKey = (PrivateKey) ca.getKey("ca", PASS);
                caCert = (X509Certificate) ca.getCertificate("ca");
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                leafKeys = generator.generateKeyPair();
            }
            // Another Robolectric sandbox's copy of this class may hold the port: this one takes over.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (ACCEPT_THREAD.equals(t.getName())) {
                    t.interrupt();
                    t.join(5000);
                }
            }
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.port", 18443)));
            } catch (BindException e) {
                // Another run on this machine has the port: take a free one and point this JVM's proxy at it.
                socket.close();
                socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            }
            String port = String.valueOf(socket.getLocalPort());
            for (String key : new String[]{"standin.port", "http.proxyPort", "https.proxyPort"}) {
                System.setProperty(key, port);
            }
            socket.setSoTimeout(200);
            ServerSocket listening = socket;
            acceptThread = new Thread(() -> acceptLoop(listening), ACCEPT_THREAD);
            acceptThread.setDaemon(true);
            acceptThread.start();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Forgets the recorded requests, the refusals and the links made and clicked. */
    public static void clear() {
        synchronized (RECORDED) {
            RECORDED.clear();
            REFUSALS.clear();
        }
        LinkAnswers.forget();
    }

    /** The recorded requests, oldest first. */
    public static List<Recorded> requests() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    /** The recorded requests whose path contains pathPart, oldest first. */
    public static List<Recorded> requests(String pathPart) {
        List<Recorded> found = new ArrayList<>();
        for (Recorded r : requests()) {
            if (r.path.contains(pathPart)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Waits up to timeoutMs for a request whose path contains pathPart; the first such, or null. */
    public static Recorded await(String pathPart, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (RECORDED) {
            while (true) {
                for (Recorded r : RECORDED) {
                    if (r.path.contains(pathPart)) {
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    RECORDED.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    /** The next {@code times} requests whose path contains pathPart get {@code status}. */
    public static void refuse(String pathPart, int status, int times) {
        synchronized (RECORDED) {
            REFUSALS.add(new Object[]{pathPart, status, times});
        }
    }

    private static void acceptLoop(ServerSocket socket) {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "standin-connection");
                t.setDaemon(true);
                t.start();
            } catch (SocketTimeoutException e) {
                // look at the interrupt flag again
            } catch (IOException e) {
                break;
            }
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void serve(Socket client) {
        Socket open = client;
        try {
            client.setSoTimeout(30000);
            // The head is read unbuffered, so that no byte of a TLS handshake after CONNECT is taken.
            String[] line = requestLine(client.getInputStream());
            Map<String, String> headers = headers(client.getInputStream());
            if (line == null) {
                return;
            }
            if ("CONNECT".equalsIgnoreCase(line[0])) {
                String host = hostOf(line[1]);
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) context(host).getSocketFactory()
                        .createSocket(client, host, client.getPort(), true);
                open = tls;
                tls.setUseClientMode(false);
                tls.startHandshake();
                InputStream in = new BufferedInputStream(tls.getInputStream());
                line = requestLine(in);
                headers = headers(in);
                if (line == null) {
                    return;
                }
                exchange(line, headers, host, in, tls.getOutputStream());
            } else {
                exchange(line, headers, null, new BufferedInputStream(client.getInputStream()), client.getOutputStream());
            }
        } catch (Exception e) {
            // the client went away or spoke no HTTP; nothing to record
        } finally {
            try {
                open.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void exchange(String[] line, Map<String, String> headers, String tunnelHost, InputStream in,
                                 OutputStream out) throws IOException {
        String method = line[0];
        String target = line[1];
        String host = tunnelHost;
        int scheme = target.indexOf("://");
        if (scheme > 0 && !target.startsWith("/")) {
            int start = scheme + 3;
            int end = start;
            while (end < target.length() && "/?".indexOf(target.charAt(end)) < 0) {
                end++;
            }
            host = hostOf(target.substring(start, end));
            target = target.substring(end);
        }
        if (host == null) {
            host = hostOf(headers.getOrDefault("host", ""));
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        if (path.isEmpty()) {
            path = "/";
        }
        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String body = new String(body(in, headers), StandardCharsets.UTF_8);
        Recorded request = new Recorded(method, host, path, query, headers, body);
        Reply reply = reply(request);
        synchronized (RECORDED) {
            RECORDED.add(request);
            RECORDED.notifyAll();
        }
        byte[] content = reply.content;
        boolean noBody = "HEAD".equalsIgnoreCase(method) || reply.status == 204 || reply.status == 304;
        // Unlike the reason phrases in the HTTP standard, this sends " OK" for every status below
        // 400 (for example 204 or 302) and " Refused" for every status from 400 up, so only the
        // number carries the meaning.
        String head = "HTTP/1.1 " + reply.status + (reply.status < 400 ? " OK" : " Refused") + "\r\n"
                + "Content-Type: " + reply.contentType + "\r\n"
                + "Content-Length: " + (noBody ? 0 : content.length) + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!noBody) {
            out.write(content);
        }
        out.flush();
    }

    private static Reply reply(Recorded request) {
        synchronized (RECORDED) {
            for (Iterator<Object[]> it = REFUSALS.iterator(); it.hasNext(); ) {
                Object[] refusal = it.next();
                if (request.path.contains((String) refusal[0])) {
                    int left = (Integer) refusal[2] - 1;
                    if (left <= 0) {
                        it.remove();
                    } else {
                        refusal[2] = left;
                    }
                    return new Reply((Integer) refusal[1], "application/json", "{}");
                }
            }
        }
        for (Answers answers : Endpoints.ALL) {
            try {
                Reply reply = answers.answer(request);
                if (reply != null) {
                    return reply;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new Reply(500, "text/plain", e.toString());
            }
        }
        return Reply.json("{}");
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                int semicolon = size == null ? -1 : size.indexOf(';');
                int n = Integer.parseInt((semicolon < 0 ? size : size.substring(0, semicolon)).trim(), 16);
                if (n == 0) {
                    // Trailer fields after the last chunk are read and dropped, never added to the
                    // recorded headers.
                    while (!readLine(in).isEmpty()) {
                        // trailer fields
                    }
                    break;
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("content-length").trim())));
        }
        return body.toByteArray();
    }

    private static String[] requestLine(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        return parts.length < 2 ? null : parts;
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                headers.merge(name, value, (a, b) -> a + ", " + b);
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    /** The host of "host:port" or "[v6]:port", without the port. */
    private static String hostOf(String authority) {
        if (authority.startsWith("[")) {
            return authority.substring(1, authority.indexOf(']'));
        }
        int colon = authority.lastIndexOf(':');
        return colon < 0 ? authority : authority.substring(0, colon);
    }

    private static SSLContext context(String host) {
        return CONTEXTS.computeIfAbsent(host, StandInServer::newContext);
    }

    /** A TLS context whose certificate names the host, signed by the run's CA. */
    private static SSLContext newContext(String host) {
        try {
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caCert,
                    BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now - 86400000L),
                    new Date(now + 30 * 86400000L), new X500Name("CN=" + host), leafKeys.getPublic());
            boolean ip = host.matches("[0-9.]+") || host.contains(":");
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, host)));
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("SunRsaSign").build(caKey)));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("host", leafKeys.getPrivate(), PASS, new Certificate[]{cert, caCert});
            KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
            factory.init(keys, PASS);
            // The JVM's default TLS provider (Conscrypt under Robolectric, whose EC parameters SunJSSE can't use).
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException("no certificate for " + host, e);
        }
    }
}
