// Stand-in for the workflow server's approval notices: a message of data/outbox-approvalnotices.json sent to an account (for tests); getMsgTicket hands it out at the app's next fetch.
package backend;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

public final class ApprovalNotices {
    /** Sends the account (its code) the outbox's message msgid. */
    public static void send(HttpServer http, String accountcode, String msgid) throws Exception {
        Backend b = Backend.of(http);
        if (!b.teapi.messages.has(accountcode)) b.teapi.messages.add(accountcode, new JsonArray());
        b.teapi.messages.getAsJsonArray(accountcode).add(b.readJson("outbox-approvalnotices.json").getAsJsonObject().get(msgid));
    }
}
