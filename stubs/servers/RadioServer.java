// Stand-in for the community radio's server (http://radio.chatclient.example:8090), which cannot be had
// here: it serves the radio's stream and its web files. /stream is an endless WAV stream that repeats a
// short tone made here; /schedules.json, /staff.json and / are the files in stubs/servers/radio, in the
// shapes the schedule and staff pages read.
// Run: java RadioServer.java <folder of files> <address> <port>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

/**
 * Serves on a cached thread pool, so each endless /stream listener holds its own thread. Other
 * paths map to files under the folder: / gives index.html, and names that leave the folder or are
 * not regular files give 404. Names ending in .json are sent as JSON, and all other files as HTML.
 */
public class RadioServer {
    static final int RATE = 8000;

    public static void main(String[] args) throws Exception {
        Path files = Path.of(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(args[1], Integer.parseInt(args[2])), 50);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/stream", RadioServer::stream);
        server.createContext("/", exchange -> file(exchange, files));
        server.start();
    }

    static void file(HttpExchange exchange, Path files) throws IOException {
        String name = exchange.getRequestURI().getPath().equals("/") ? "index.html" : exchange.getRequestURI().getPath().substring(1);
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json")
                ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A WAV header for an open-ended 8 kHz mono 16-bit stream, then one second of tone again and again. */
    static void stream(HttpExchange exchange) throws IOException {
        ByteBuffer second = ByteBuffer.allocate(RATE * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < RATE; i++) {
            second.putShort((short) (Math.sin(2 * Math.PI * 440 * i / RATE) * 8000));
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(-1).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(-1);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(header.array());
            while (true) {
                out.write(second.array());
                out.flush();
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException listenerLeft) {
            exchange.close();
        }
    }
}
