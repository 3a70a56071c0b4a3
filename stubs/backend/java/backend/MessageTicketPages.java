package backend;

// Stand-in for a message server that hands out an account's message tickets a page at a time (for tests): after
// pageBy(server, n), getMsgTicket answers n tickets (oldest first, by update time and msgid) with hasmore and the
// cursor of the next page (nexttimestamp, nextmsgid), which the app sends back as lasttimestamp and lastmsgid. Until
// then the request goes on to Teapi, which answers all tickets at once.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.Req;

public final class MessageTicketPages implements Backend.Route {
    private final Backend b;
    private int pageSize;

    MessageTicketPages(Backend b) {
        this.b = b;
    }

    /** From now on the server's message tickets go out n a page. */
    public static void pageBy(HttpServer http, int n) {
        for (Backend.Route x : Backend.of(http).routes) if (x instanceof MessageTicketPages) ((MessageTicketPages) x).pageSize = n;
    }

    @Override
    public String prefix() {
        return "/api/teapi/message/mo/getMsgTicket";
    }

    @Override
    public Object handle(Req r, String rest) throws Exception {
        if (pageSize <= 0 || !rest.isEmpty()) return b.teapi.handle(r, "message/mo/getMsgTicket" + rest); // getMsgTicketById1 too
        boolean next = r.body().has("servertimestamp"); // a later page: its cursor
        long from;
        try {
            from = Long.parseLong(r.str("lasttimestamp"));
        } catch (NumberFormatException e) {
            from = 0;
        }
        String afterId = next ? r.str("lastmsgid") : "";
        r.body().addProperty("lasttimestamp", String.valueOf(next ? from - 1 : from)); // Teapi gives those updated after it
        JsonObject all = (JsonObject) b.teapi.handle(r, "message/mo/getMsgTicket");
        List<JsonObject> left = new ArrayList<>();
        for (JsonElement e : all.getAsJsonArray("msgTickets")) {
            JsonObject m = e.getAsJsonObject();
            if (next && time(m) == from && m.get("msgid").getAsString().compareTo(afterId) <= 0) continue;
            left.add(m);
        }
        left.sort(Comparator.comparingLong(MessageTicketPages::time).thenComparing(m -> m.get("msgid").getAsString()));
        JsonArray page = new JsonArray();
        for (JsonObject m : left.subList(0, Math.min(pageSize, left.size()))) page.add(m);
        boolean more = left.size() > pageSize;
        all.add("msgTickets", page);
        all.addProperty("hasmore", more);
        if (more) {
            JsonObject last = left.get(pageSize - 1);
            all.addProperty("nexttimestamp", String.valueOf(time(last)));
            all.addProperty("nextmsgid", last.get("msgid").getAsString());
        }
        return all;
    }

    private static long time(JsonObject m) { // as Teapi reads it
        try {
            return Long.parseLong(m.get("updatetime").getAsString());
        } catch (RuntimeException e) {
            return 1;
        }
    }
}
