// Stand-in for the chat/media servers: starts the chat server, the online-search HTTP endpoint
// and the media server on local ports, from the command line or from tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StandIns {
    final EventLoopGroup boss = new NioEventLoopGroup(1);
    final EventLoopGroup workers = new NioEventLoopGroup();
    final MediaServer media = new MediaServer();
    final String host, appId;
    ChatServer chat;
    Channel chatChannel, mediaChannel;
    HttpServer http;

    StandIns(String host, String appId) {
        this.host = host;
        this.appId = appId;
    }

    public static StandIns start(String appId, String appSecret, int chatPort, int httpPort, int mediaPort) throws Exception {
        return start(appId, appSecret, "127.0.0.1", chatPort, httpPort, mediaPort);
    }

    /** Binds all three servers on host; a port of 0 picks any free port. */
    public static StandIns start(String appId, String appSecret, String host, int chatPort, int httpPort, int mediaPort) throws Exception {
        StandIns s = new StandIns(host, appId);
        try {
            s.mediaChannel = s.media.bind(s.boss, s.workers, host, mediaPort);
            s.chat = new ChatServer(appId, appSecret, host + ":" + s.getMediaPort());
            s.chatChannel = s.chat.bind(s.boss, s.workers, host, chatPort);
            s.http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
            s.http.createContext("/channel/api/search/", s::search);
            s.http.start();
            return s;
        } catch (Exception e) {
            s.stop();
            throw e;
        }
    }

    /** GET /channel/api/search/{appId}/{uid}: {"code":200} when uid is logged in, else 404. */
    void search(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        boolean found = "GET".equals(ex.getRequestMethod()) && parts.length == 6
                && appId.equals(parts[4]) && chat.isOnline(parts[5]);
        byte[] body = ("{\"code\":" + (found ? 200 : 404) + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public String getHost() {
        return host;
    }

    public int getChatPort() {
        return ((InetSocketAddress) chatChannel.localAddress()).getPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getMediaPort() {
        return ((InetSocketAddress) mediaChannel.localAddress()).getPort();
    }

    public boolean isOnline(String uid) {
        return chat.isOnline(uid);
    }

    /** Closes uid's chat connection from the server side; false if uid is not logged in. */
    public boolean dropUser(String uid) {
        return chat.dropUser(uid);
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        for (Channel ch : new Channel[] {chatChannel, mediaChannel}) {
            if (ch != null) {
                ch.close().syncUninterruptibly();
            }
        }
        workers.shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
        boss.shutdownGracefully(0, 2, TimeUnit.SECONDS).syncUninterruptibly();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>(Map.of("--chat-port", "40200", "--http-port", "8080",
                "--media-port", "40300", "--host", "127.0.0.1"));
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        if (args.length % 2 != 0 || opt.size() != 6 || !opt.containsKey("--app-id") || !opt.containsKey("--app-secret")) {
            System.err.println("usage: StandIns --app-id X --app-secret Y [--chat-port 40200] [--http-port 8080]"
                    + " [--media-port 40300] [--host 127.0.0.1]");
            System.exit(2);
        }
        StandIns s = start(opt.get("--app-id"), opt.get("--app-secret"), opt.get("--host"),
                Integer.parseInt(opt.get("--chat-port")), Integer.parseInt(opt.get("--http-port")),
                Integer.parseInt(opt.get("--media-port")));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("standin host=" + s.getHost() + " chat=" + s.getChatPort() + " http="
                + s.getHttpPort() + " media=" + s.getMediaPort());
    }
}
