package standin;

import com.dranoro.xingjing.imbase.socket.proto.Push;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stands in for the long-connection push server that the keep-alive client
 * (com.dranoro.xingjing.imbase.socket.Paladin) connects to. A TCP server on 127.0.0.1 on a free
 * port (its address served to the app at the API server's /push/remote), speaking Push.Packet, each prefixed with its length (writeDelimitedTo):
 * SYN is answered with a SYN carrying the connection's client id in body, HEART with a HEART,
 * ACK drops the delivered message. Each synced client's connection is kept by its member id; a
 * chat message that /chat/say stores (messageStored) and a push the server sends (push) go to the
 * recipient as MSG packets, and stay pending until acked (sent again on the next sync).
 */
public final class PushServer implements Closeable {
    public static final int BIZ_CHAT = 1;
    public static final int BIZ_PUSH = 2;

    /** The running server the chat API hands stored messages to. */
    private static volatile PushServer current;

    private final ServerSocket serverSocket;
    private final Map<Long, Client> clients = new ConcurrentHashMap<>();
    private final Map<Long, Map<Long, Push.Packet>> pending = new ConcurrentHashMap<>();
    private final AtomicLong msgIds = new AtomicLong(1);
    private volatile int heartSeconds = 180;
    private final AtomicLong beats = new AtomicLong();

    private PushServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "push-server");
        t.setDaemon(true);
        t.start();
    }

    public static PushServer start() throws IOException {
        PushServer server = new PushServer();
        current = server;
        return server;
    }

    public static PushServer current() {
        return current;
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The beat interval in seconds the route tells clients (Remote.heart). */
    public void setHeartSeconds(int seconds) {
        heartSeconds = seconds;
    }

    /**
     * The API server's /push/remote: where the running push server is (a Remote's fields, as
     * strings: ip, port, heart in seconds).
     */
    public static void register(ApiServer api) {
        api.route("/push/remote", request -> {
            PushServer server = current;
            if (server == null) {
                throw new ApiError(500, "push server not running");
            }
            return new JSONObject()
                    .put("ip", server.getHost())
                    .put("port", String.valueOf(server.getPort()))
                    .put("heart", String.valueOf(server.heartSeconds));
        });
    }

    /** Called by the chat API when /chat/say has stored a message for toUser. */
    public static void messageStored(long toUser, String messageJson) {
        PushServer server = current;
        if (server != null) {
            server.deliver(toUser, BIZ_CHAT, messageJson);
        }
    }

    /** Sends a push (its JSON payload) to the member over the long connection. */
    public long push(long toUser, String payloadJson) {
        return deliver(toUser, BIZ_PUSH, payloadJson);
    }

    /** Whether the member has a synced connection now. */
    public boolean isConnected(long memId) {
        return clients.containsKey(memId);
    }

    /** Waits up to timeoutMs for the member to sync. */
    public boolean awaitConnected(long memId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isConnected(memId)) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    /** The auth (token) the member's connection synced with, or null. */
    public String getAuth(long memId) {
        Client client = clients.get(memId);
        return client == null ? null : client.auth;
    }

    /** How many beats clients have sent. */
    public long getBeats() {
        return beats.get();
    }

    /** Drops the member's connection, as a network failure would. */
    public void drop(long memId) {
        Client client = clients.remove(memId);
        if (client != null) client.close();
    }

    /** Messages sent to the member and not acked yet. */
    public int pendingCount(long memId) {
        Map<Long, Push.Packet> p = pending.get(memId);
        return p == null ? 0 : p.size();
    }

    private long deliver(long toUser, int bizType, String body) {
        long msgId = msgIds.getAndIncrement();
        Push.Packet packet = Push.Packet.newBuilder()
                .setType(Push.Packet.PacketType.MSG)
                .setMsgId(msgId)
                .setBizType(bizType)
                .setBody(body)
                .build();
        Map<Long, Push.Packet> queue = pending.computeIfAbsent(toUser, k -> new LinkedHashMap<>());
        synchronized (queue) {
            queue.put(msgId, packet);
        }
        Client client = clients.get(toUser);
        if (client != null) {
            client.send(packet);
        }
        return msgId;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Client client = new Client(socket);
                Thread t = new Thread(client, "push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (current == this) current = null;
        serverSocket.close();
        for (Client c : clients.values()) c.close();
        clients.clear();
    }

    private final class Client implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        private long memId = -1;
        private volatile String auth;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                Push.Packet packet;
                while ((packet = Push.Packet.parseDelimitedFrom(in)) != null) {
                    handle(packet);
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                if (memId >= 0) clients.remove(memId, this);
                close();
            }
        }

        private void handle(Push.Packet packet) {
            switch (packet.getType()) {
                case SYN:
                    // an anonymous sync (no auth) is answered but gets no member's messages
                    if (!packet.getAuth().isEmpty()) {
                        memId = packet.getMemId();
                        auth = packet.getAuth();
                        Client old = clients.put(memId, this);
                        if (old != null && old != this) old.close();
                    }
                    send(Push.Packet.newBuilder().setType(Push.Packet.PacketType.SYN)
                            .setBody(UUID.nameUUIDFromBytes(packet.getInstallId().getBytes()).toString())
                            .build());
                    Map<Long, Push.Packet> queue = memId >= 0 ? pending.get(memId) : null;
                    if (queue != null) {
                        synchronized (queue) {
                            for (Push.Packet p : queue.values()) send(p);
                        }
                    }
                    break;
                case HEART:
                    beats.incrementAndGet();
                    send(Push.Packet.newBuilder().setType(Push.Packet.PacketType.HEART).build());
                    break;
                case ACK:
                    Map<Long, Push.Packet> acked = pending.get(memId);
                    if (acked != null) {
                        synchronized (acked) {
                            acked.remove(packet.getAckMsgId());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        synchronized void send(Push.Packet packet) {
            try {
                packet.writeDelimitedTo(out);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
