/*
 * Stand-in for the push server the app's NotifyService holds a connection to (push.example). It
 * can't be had, so this small socket server keeps each device's connection: a device registers
 * its apps ({app_id, device_id, package}) and the server sends it messages ({app_id, message}).
 * Every frame is a msgpack map led by its length (four bytes, little-endian). /push/send/ makes
 * it send one message to a connected device.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;

public final class PushServer {
    static final int PORT = 9000;

    /** A device's open connection, keyed by device id and app id. */
    private final Map<String, Socket> devices = new ConcurrentHashMap<>();
    private ServerSocket serverSocket;

    void start(String address) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(address, PORT));
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread reader = new Thread(() -> read(socket), "push-device");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        serverSocket.close();
        reset();
    }

    /** Drops every device's connection (the server is reseeded). */
    void reset() {
        for (Socket socket : devices.values()) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        devices.clear();
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] length = new byte[4];
                in.readFully(length);
                int n = (length[0] & 255) | (length[1] & 255) << 8 | (length[2] & 255) << 16 | (length[3] & 255) << 24;
                byte[] body = new byte[n];
                in.readFully(body);
                MapValue map = new MessagePack().read(body).asMapValue();
                Map<String, Value> frame = new HashMap<>();
                for (Map.Entry<Value, Value> e : map.entrySet()) {
                    frame.put(e.getKey().asRawValue().getString(), e.getValue());
                }
                devices.put(key(frame.get("device_id").asRawValue().getString(),
                        frame.get("app_id").asIntegerValue().getLong()), socket);
            }
        } catch (Exception e) {
            devices.values().remove(socket);
        }
    }

    private static String key(String deviceId, long appId) {
        return deviceId + "/" + appId;
    }

    /** POST /push/send/ device_id, app_id, message: sends it down the device's connection. */
    ApiServer.Response send(ApiServer.Request r) throws IOException {
        long appId = r.longParam("app_id", 0);
        Socket socket = devices.get(key(r.param("device_id"), appId));
        if (socket == null) {
            return Api.error("device_not_connected", "the device has no open push connection");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(body);
        packer.writeMapBegin(2);
        packer.write("app_id").write(appId);
        packer.write("message").write(r.param("message").getBytes(StandardCharsets.UTF_8));
        packer.writeMapEnd();
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            int n = body.size();
            out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
            body.writeTo(out);
            out.flush();
        }
        return ApiServer.Response.json(Api.success());
    }
}
