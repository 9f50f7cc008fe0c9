// Stand-in for Aliyun OSS (object storage), the part its Android SDK's resumable upload uses.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stands in for Aliyun OSS, the object storage that uploads go to: the part of its REST API that
 * the OSS Android SDK's resumable upload uses (initiate, upload part, list parts, complete, abort),
 * for one bucket, keeping the objects in memory. Every request must carry the OSS V1
 * Authorization "OSS keyId:base64(HMAC-SHA1(secret, string to sign))" that {@link #sign} hands
 * out through the API server; the server rebuilds the string to sign from the request and refuses
 * any other with 403 SignatureDoesNotMatch.
 *
 * <p>It serves https on 127.0.0.1 at a free port, as "localhost" (a custom domain for the bucket,
 * so object keys are the URL path), with a certificate made at the first start by the JDK's
 * keytool; the JVM is set to trust that certificate (javax.net.ssl.trustStore), as a phone trusts
 * the real service's.
 */
public final class OssServer {
    private static final Pattern PART = Pattern.compile(
            "<Part>\\s*<PartNumber>(\\d+)</PartNumber>\\s*<ETag>(?:&quot;|\")?([^<\"&]*)(?:&quot;|\")?</ETag>\\s*</Part>");
    private static final String PASSWORD = "standin";
    private static File keyStoreFile;

    public final String bucket;
    private final String keyId = "standin-" + UUID.randomUUID().toString().substring(0, 8);
    private final byte[] secret = new byte[20];
    private final SSLServerSocket server;
    private final ExecutorService executor;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    /** One request as it arrived; header names in any case. */
    private static final class Request {
        String method;
        String path;
        Map<String, String> query;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
    }

    /** One answer; header names sent as written (the SDK reads "ETag" and "x-oss-request-id"). */
    private static final class Response {
        int status = 200;
        final Map<String, String> headers = new java.util.LinkedHashMap<>();
        byte[] body = new byte[0];
    }

    private static final class Upload {
        final String key;
        final Map<Integer, byte[]> parts = new TreeMap<>();

        Upload(String key) {
            this.key = key;
        }
    }

    private OssServer(String bucket) throws Exception {
        this.bucket = bucket;
        new SecureRandom().nextBytes(secret);
        server = (SSLServerSocket) serverContext().getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-oss");
            t.setDaemon(true);
            return t;
        });
    }

    public static OssServer start(String bucket) {
        try {
            OssServer oss = new OssServer(bucket);
            oss.executor.execute(oss::acceptLoop);
            return oss;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the OSS stand-in", e);
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    /** The endpoint for the SDK: https on this port, named localhost. */
    public String endpoint() {
        return "https://localhost:" + server.getLocalPort();
    }

    /** The Authorization value for a string to sign, as the app's server hands it out. */
    public String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] sig = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return "OSS " + keyId + ":" + Base64.getEncoder().encodeToString(sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored object's bytes, or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    /** Stores an object that came in another way (the API server's own uploads). */
    public void put(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    public List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                executor.execute(() -> connection(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads one HTTP/1.1 request, answers it and closes the connection. */
    private void connection(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            Request request = new Request();
            request.method = line[0];
            int q = line[1].indexOf('?');
            request.path = q < 0 ? line[1] : line[1].substring(0, q);
            request.query = query(q < 0 ? null : line[1].substring(q + 1));
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                request.headers.merge(header.substring(0, colon).trim(), header.substring(colon + 1).trim(),
                        (a, b) -> a + "," + b);
            }
            String length = request.headers.get("Content-Length");
            // The body is read only by Content-Length, so a chunked body counts as empty here,
            // while OSS accepts chunked transfer encoding.
            request.body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            Response response = serve(request);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("HTTP/1.1 " + response.status + " " + (response.status < 300 ? "OK" : "Error") + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            response.headers.put("Content-Length", String.valueOf(response.body.length));
            // Every connection is closed after one answer, unlike OSS, which keeps HTTP
            // connections alive for further requests.
            response.headers.put("Connection", "close");
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                out.write((h.getKey() + ": " + h.getValue() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
            s.getOutputStream().write(out.toByteArray());
            s.getOutputStream().flush();
        } catch (Exception e) {
            // a connection that broke off gets no answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private Response serve(Request request) {
        Response response = new Response();
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        response.headers.put("x-oss-request-id", requestId);
        try {
            byte[] body = request.body;
            String method = request.method;
            String key = URLDecoder.decode(request.path.substring(1), StandardCharsets.UTF_8);
            Map<String, String> query = request.query;
            String authorization = request.headers.get("Authorization");
            if (authorization == null || !authorization.equals(sign(stringToSign(request, key)))) {
                return error(response, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match", requestId);
            }
            String md5 = request.headers.get("Content-MD5");
            if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest(body)))) {
                return error(response, 400, "InvalidDigest", "The Content-MD5 you specified is not valid", requestId);
            }
            String uploadId = query.get("uploadId");
            Upload upload = uploadId == null ? null : uploads.get(uploadId);
            if (uploadId != null && (upload == null || !upload.key.equals(key))) {
                return error(response, 404, "NoSuchUpload", "The specified upload does not exist", requestId);
            }
            if (method.equals("POST") && query.containsKey("uploads")) {
                String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                uploads.put(id, new Upload(key));
                return xml(response, 200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
            } else if (method.equals("PUT") && upload != null && query.containsKey("partNumber")) {
                synchronized (upload) {
                    // Any part number that parses as an int is kept, where OSS allows only 1 to
                    // 10000; a number that does not parse ends in 500 InternalError here.
                    upload.parts.put(Integer.parseInt(query.get("partNumber")), body);
                }
                response.headers.put("ETag", etag(body));
                response.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
                return response;
            } else if (method.equals("GET") && upload != null) {
                // The list is never paged here, while OSS returns at most max-parts (1000 by
                // default) and sets IsTruncated when more remain.
                StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + uploadId + "</UploadId><IsTruncated>false</IsTruncated>");
                synchronized (upload) {
                    for (Map.Entry<Integer, byte[]> part : upload.parts.entrySet()) {
                        sb.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>")
                                .append(etag(part.getValue())).append("</ETag><Size>").append(part.getValue().length)
                                .append("</Size></Part>");
                    }
                }
                return xml(response, 200, sb.append("</ListPartsResult>").toString());
            } else if (method.equals("POST") && upload != null) {
                Matcher m = PART.matcher(new String(body, StandardCharsets.UTF_8));
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                synchronized (upload) {
                    // Parts are joined in the order the body names them, with no size check,
                    // whereas OSS requires ascending part numbers and at least 100 KB for every
                    // part but the last.
                    while (m.find()) {
                        byte[] part = upload.parts.get(Integer.parseInt(m.group(1)));
                        if (part == null || !etag(part).equals("\"" + m.group(2) + "\"")) {
                            return error(response, 400, "InvalidPart", "One or more of the specified parts could not be found", requestId);
                        }
                        whole.write(part);
                    }
                }
                uploads.remove(uploadId);
                byte[] bytes = whole.toByteArray();
                objects.put(key, bytes);
                response.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(bytes)));
                // The ETag is the MD5 of the whole object here; OSS gives a multipart object an
                // ETag that is not the MD5 of its content.
                return xml(response, 200, "<CompleteMultipartUploadResult><Location>" + endpoint() + "/" + key
                        + "</Location><Bucket>" + bucket + "</Bucket><Key>" + key + "</Key><ETag>" + etag(bytes)
                        + "</ETag></CompleteMultipartUploadResult>");
            } else if (method.equals("DELETE") && upload != null) {
                uploads.remove(uploadId);
                response.status = 204;
                return response;
            }
            // Simple PutObject, GetObject and the other object calls that OSS supports are refused
            // here as InvalidRequest.
            return error(response, 400, "InvalidRequest", "Not supported here: " + method + " " + key, requestId);
        } catch (Exception e) {
            e.printStackTrace();
            return error(response, 500, "InternalError", String.valueOf(e), requestId);
        }
    }

    /**
     * OSS V1: VERB, Content-MD5, Content-Type, Date, then the x-oss-* headers (lower case, by
     * name, "name:value\n") and the resource "/bucket/key" with its sub-resources by name.
     */
    private String stringToSign(Request request, String key) {
        StringBuilder sb = new StringBuilder(request.method).append('\n');
        for (String header : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String value = request.headers.get(header);
            sb.append(value == null ? "" : value).append('\n');
        }
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        request.headers.forEach((name, value) -> {
            if (name.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(), value);
            }
        });
        ossHeaders.forEach((name, value) -> sb.append(name).append(':').append(value).append('\n'));
        sb.append('/').append(bucket).append('/').append(key);
        char separator = '?';
        // Every query parameter is signed here; OSS V1 puts only its listed sub-resources, such as
        // uploads, uploadId and partNumber, into the resource, so any other parameter would make
        // the SDK's signature differ from this one.
        for (Map.Entry<String, String> e : request.query.entrySet()) {
            sb.append(separator).append(e.getKey());
            if (!e.getValue().isEmpty()) {
                sb.append('=').append(e.getValue());
            }
            separator = '&';
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new TreeMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, all ones in and out). */
    private static long crc64(byte[] bytes) {
        long crc = -1L;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }

    private static byte[] digest(byte[] bytes) throws Exception {
        return MessageDigest.getInstance("MD5").digest(bytes);
    }

    private static String etag(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder("\"");
        for (byte b : digest(bytes)) {
            sb.append(String.format("%02X", b));
        }
        return sb.append('"').toString();
    }

    private static Response error(Response response, int status, String code, String message, String requestId) {
        return xml(response, status, "<Error><Code>" + code + "</Code><Message>" + message + "</Message><RequestId>"
                + requestId + "</RequestId><HostId>localhost</HostId></Error>");
    }

    private static Response xml(Response response, int status, String xml) {
        response.status = status;
        response.headers.put("Content-Type", "application/xml");
        response.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
        return response;
    }

    /** The server's TLS context; the first call makes the key pair and has the JVM trust it. */
    private static synchronized SSLContext serverContext() throws Exception {
        if (keyStoreFile == null) {
            File dir = Files.createTempDirectory("standin-oss").toFile();
            File keyStore = new File(dir, "server.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "oss", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                    "-keypass", PASSWORD).redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keys = load(keyStore);
            Certificate cert = keys.getCertificate("oss");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("standin-oss", cert);
            File trustFile = new File(dir, "trust.p12");
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, PASSWORD.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            keyStoreFile = keyStore;
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keyStoreFile), PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }
}
