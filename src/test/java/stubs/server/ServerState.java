package stubs.server;

import java.util.ArrayList;
import java.util.List;

/** For tests: what no app call sets up or reads back on the replacement server. */
public class ServerState {

    /** Makes two users friends, as an agreed friend request does. */
    public static void befriend(StubServer server, long a, long b) {
        synchronized (server) {
            server.store.befriend(a, b, System.currentTimeMillis());
        }
    }

    /** The type (0..3) of each report received, in order. */
    public static List<Integer> reportTypes(StubServer server) {
        List<Integer> types = new ArrayList<Integer>();
        synchronized (server) {
            for (Store.Report r : server.store.reports) {
                types.add(r.type);
            }
        }
        return types;
    }
}
