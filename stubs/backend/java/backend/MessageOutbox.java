// Stand-in for the message server's side of a customer message sent or revoked after the app's last fetch (for tests):
// send hands the account a message of data/outbox-messages.json, revoke marks one of its messages revoked; either is
// stamped now, so getMsgTicket hands it out at the app's next fetch.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

public final class MessageOutbox {
    /** Sends the account (its code) the outbox's message msgid. */
    public static void send(HttpServer http, String accountcode, String msgid) throws Exception {
        Backend b = Backend.of(http);
        if (!b.teapi.messages.has(accountcode)) b.teapi.messages.add(accountcode, new JsonArray());
        JsonObject m = b.readJson("outbox-messages.json").getAsJsonObject().getAsJsonObject(msgid).deepCopy();
        m.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
        b.teapi.messages.getAsJsonArray(accountcode).add(m);
    }

    /** Revokes the account's message msgid. */
    public static void revoke(HttpServer http, String accountcode, String msgid) {
        for (JsonElement e : Backend.of(http).teapi.messages.getAsJsonArray(accountcode)) {
            JsonObject m = e.getAsJsonObject();
            if (!msgid.equals(m.get("msgid").getAsString())) continue;
            m.addProperty("isrevoked", 1);
            m.addProperty("updatetime", String.valueOf(System.currentTimeMillis()));
        }
    }
}
