package stub.server;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the app's servers, which can't be had here: one program with one store that serves
 * the HTTP API and the TCP chat protocol on this machine. Runs standalone (main) or embedded in
 * tests (start/stop). Point the app at it with -Dim.api=http://127.0.0.1:<http port> (the
 * okhttputils stand-in), http.proxyHost/http.proxyPort for the fixed file addresses in the code,
 * and the stored login host 127.0.0.1:<chat port> (FTService's "loginHost" setting).
 */
public class StubServer {
    public final Store store;
    public final HttpApi http;
    public final ChatServer chat;
    public int httpPort;
    public int chatPort;

    public StubServer(File files) {
        store = new Store(files);
        http = new HttpApi(store);
        chat = new ChatServer(store);
        // Each area of the API adds its endpoints.
        Accounts.register(http, store, chat);
        Friends.register(http, store, chat);
        Groups.register(http, store, chat);
        Conversations.register(http, store, chat);
        Me.register(http, store, chat);
        Families.register(http, store, chat);
        Dynamics.register(http, store, chat);
    }

    /** Starts both parts on 127.0.0.1; a port of 0 takes a free one. */
    public StubServer start(int httpPort, int chatPort) throws Exception {
        this.httpPort = http.start("127.0.0.1", httpPort);
        this.chatPort = chat.start("127.0.0.1", chatPort);
        return this;
    }

    public void stop() {
        http.stop();
        chat.stop();
    }

    /** Arguments: [http port, default 8080] [chat port, default 12580] [files folder]. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int chatPort = args.length > 1 ? Integer.parseInt(args[1]) : 12580;
        File files = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("im-stub").toFile();
        StubServer server = new StubServer(files).start(httpPort, chatPort);
        System.out.println("im stub server: http://127.0.0.1:" + server.httpPort + " chat 127.0.0.1:"
                + server.chatPort + " files " + files);
    }
}
