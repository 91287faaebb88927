// Stands in for the app's backend: the socket.io side (ChatSocket in the app). It relays chat
// messages and their status, tells contacts who is online, applies blocks and carries calls.
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.channel.ChannelFuture;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import server.Store.Account;
import server.Store.Block;

final class Relay {

    // Call processes (call_channel_*): 0 request, 1 cancel, 2 busy, 3 decline, 4 answer, 5 end,
    // 6 caller's screen closed (never sent to an app).
    private static final int CALL = 0, CANCEL = 1, BUSY = 2, ANSWER = 4, END = 5, CLOSED = 6;

    private final Store store;
    private final SocketIOServer io;
    private final int port;
    private final Map<Integer, SocketIOClient> clients = new HashMap<>();
    // Messages and statuses for users who are offline, sent when they connect.
    private final Map<Integer, List<Object[]>> pending = new HashMap<>();
    // Both users of every call point at each other.
    private final Map<Integer, Integer> calls = new HashMap<>();
    private final Map<Integer, Boolean> answered = new HashMap<>();

    Relay(Store store, int port) {
        this.store = store;
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(port);
        // Long polling only: a client never switches transport, so no event crosses a switch.
        config.setTransports(com.corundumstudio.socketio.Transport.POLLING);
        // One worker thread: a POST is answered before its events are handled, so with more threads
        // a client's next POST could be handled first and its events relayed out of order.
        config.setWorkerThreads(1);
        // The handshake's token names the user; only known users get in.
        config.setAuthorizationListener(data -> userOf(data) != null);
        io = new SocketIOServer(config);
        io.addConnectListener(this::connected);
        io.addDisconnectListener(this::disconnected);
        on("message_channel_app2server", this::message);
        on("message_status_channel_app2server", this::messageStatus);
        on("user_status_channel_app2server", this::userStatus);
        on("user_process_channel_app2server", this::userProcess);
        on("call_channel_app2server", this::call);
        on("call_data_channel_app2server", this::callData);
        try {
            ChannelFuture bound = (ChannelFuture) io.startAsync().syncUninterruptibly();
            this.port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
        } catch (Exception e) {
            io.stop();
            throw e;
        }
    }

    int port() {
        return port;
    }

    void stop() {
        io.stop();
    }

    // The token is {id, block_list, type, rnd_number}; the id must be a known account.
    private Integer userOf(HandshakeData data) {
        try {
            int id = Token.open(data.getSingleUrlParam("token")).get("id").getAsInt();
            synchronized (store) {
                return store.byId.containsKey(id) ? id : null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void on(String event, BiConsumer<Integer, Map<String, Object>> handler) {
        io.addEventListener(event, Map.class, (client, data, ack) -> {
            Integer me = client.get("id");
            if (me == null || data == null) return;
            synchronized (store) {
                @SuppressWarnings("unchecked") Map<String, Object> payload = data;
                handler.accept(me, payload);
            }
        });
    }

    private void connected(SocketIOClient client) {
        Integer me = userOf(client.getHandshakeData());
        if (me == null) {
            client.disconnect();
            return;
        }
        client.set("id", me);
        synchronized (store) {
            clients.put(me, client);
            store.online.add(me);
            tellContacts(me, true);
            List<Object[]> queued = pending.remove(me);
            if (queued != null) for (Object[] e : queued) client.sendEvent((String) e[0], e[1]);
        }
    }

    private void disconnected(SocketIOClient client) {
        Integer me = client.get("id");
        if (me == null) return;
        synchronized (store) {
            // A newer connection of the same user stays.
            if (clients.get(me) != client) return;
            clients.remove(me);
            store.online.remove(me);
            store.byId.get(me).lastSeen = Store.now();
            tellContacts(me, false);
            Integer peer = calls.get(me);
            if (peer != null) send(peer, "call_channel_server2app", process(answered.get(me) ? END : CANCEL));
            endCall(me);
        }
    }

    // {id, username, image, receiver, data, type, from, duration}: to the receiver, with the
    // sender's id; kept until the receiver connects.
    private void message(int me, Map<String, Object> m) {
        int receiver = num(m, "receiver");
        Account to = store.byId.get(receiver);
        if (to == null || store.blockedBetween(me, receiver)) return;
        m.put("id", me);
        m.put("receiver", receiver);
        to.contacts.add(me);
        store.byId.get(me).contacts.add(receiver);
        deliver(receiver, "message_channel_server2app", m);
    }

    // {id, receiver, status}: the receiver learns that its messages to this user reached the
    // status (1 delivered, 0 read).
    private void messageStatus(int me, Map<String, Object> m) {
        int receiver = num(m, "receiver");
        if (!store.byId.containsKey(receiver) || store.blockedBetween(me, receiver)) return;
        Map<String, Object> out = new HashMap<>();
        out.put("id", me);
        out.put("status", num(m, "status"));
        deliver(receiver, "message_status_channel_server2app", out);
    }

    // {id}: is that user online? The asker is told again whenever it changes.
    private void userStatus(int me, Map<String, Object> m) {
        int id = num(m, "id");
        Account a = store.byId.get(id);
        if (a == null) return;
        a.contacts.add(me);
        send(me, "user_status_channel_server2app", status(id, store.online.contains(id) && !store.blockedBetween(me, id)));
    }

    // {id, process}: 0 block, 1 unblock, 2 left the conversation (nothing to do).
    private void userProcess(int me, Map<String, Object> m) {
        int id = num(m, "id");
        Account a = store.byId.get(me);
        if (id == me || !store.byId.containsKey(id)) return;
        if (num(m, "process") == 0) {
            a.blocked.putIfAbsent(id, new Block("", 1));
        } else if (num(m, "process") == 1) {
            a.blocked.remove(id);
        }
    }

    // {id (with 0), process, receiver}
    private void call(int me, Map<String, Object> m) {
        int receiver = num(m, "receiver");
        int p = num(m, "process");
        if (p == CALL) {
            boolean free = clients.containsKey(receiver) && !store.blockedBetween(me, receiver)
                    && !calls.containsKey(receiver) && !calls.containsKey(me) && receiver != me;
            if (!free) {
                send(me, "call_channel_server2app", process(BUSY));
                return;
            }
            calls.put(me, receiver);
            calls.put(receiver, me);
            answered.put(me, false);
            answered.put(receiver, false);
            Map<String, Object> out = process(CALL);
            out.put("id", me);
            send(receiver, "call_channel_server2app", out);
            return;
        }
        Integer peer = calls.get(me);
        if (peer == null || peer != receiver) return;
        if (p == ANSWER) {
            answered.put(me, true);
            answered.put(receiver, true);
        } else {
            if (p == CLOSED) p = answered.get(me) ? END : CANCEL;
            endCall(me);
        }
        send(receiver, "call_channel_server2app", process(p));
    }

    // The offer, answer and ICE candidates, unchanged, to the other user of the call.
    private void callData(int me, Map<String, Object> m) {
        Integer peer = calls.get(me);
        if (peer != null && peer == num(m, "receiver")) send(peer, "call_data_channel_server2app", m);
    }

    private void endCall(int me) {
        Integer peer = calls.remove(me);
        answered.remove(me);
        if (peer != null) {
            calls.remove(peer);
            answered.remove(peer);
        }
    }

    private void tellContacts(int me, boolean online) {
        for (int id : store.byId.get(me).contacts) {
            if (!store.blockedBetween(me, id)) send(id, "user_status_channel_server2app", status(me, online));
        }
    }

    private void deliver(int to, String event, Map<String, Object> payload) {
        if (clients.containsKey(to)) send(to, event, payload);
        else pending.computeIfAbsent(to, k -> new ArrayList<>()).add(new Object[]{event, payload});
    }

    private void send(int to, String event, Map<String, Object> payload) {
        SocketIOClient c = clients.get(to);
        if (c != null) c.sendEvent(event, payload);
    }

    private static Map<String, Object> process(int p) {
        Map<String, Object> m = new HashMap<>();
        m.put("process", p);
        return m;
    }

    private static Map<String, Object> status(int id, boolean online) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("status", online);
        return m;
    }

    private static int num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? 0 : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
