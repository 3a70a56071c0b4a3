package backend;

// Stand-in for the assistant's chat model (an OpenAI-style /chat/completions with "stream": true, at
// /api/ai/chat/completions): it does what the app's system prompt asks of the model, finding the menus of the
// prompt's data set whose title matches the user's question, and streams the answer as server-sent events:
// a short text, then "[resultdata]" and the menus [{title, code}] (at most 5), or the prompt's "not found" hint.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import static backend.Backend.arr;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Assistant implements Backend.Route {
    Assistant(Backend b) {
    }

    @Override
    public String prefix() {
        return "/api/ai/chat/completions";
    }

    @Override
    public Object handle(Backend.Req r, String rest) {
        if (!r.header("Authorization").startsWith("Bearer ") || r.header("Authorization").length() <= 7) {
            throw new Backend.Fail(401, 401, "api key wanted");
        }
        String system = "", user = "";
        for (JsonElement m : arr(r.body().get("messages"))) {
            if (s(m.getAsJsonObject(), "role").equals("system")) system = s(m.getAsJsonObject(), "content");
            else user = s(m.getAsJsonObject(), "content");
        }
        String q = user.replaceFirst("^用户问题:", "").replaceFirst(",找出相关结果$", "").trim().toLowerCase();
        int at = system.lastIndexOf("[{");
        JsonArray found = new JsonArray();
        for (JsonElement e : at < 0 || q.isEmpty() ? new JsonArray() : arr(JsonParser.parseString(system.substring(at)))) {
            String title = s(e.getAsJsonObject(), "title").toLowerCase();
            if (found.size() < 5 && !title.isEmpty() && (title.contains(q) || q.contains(title))) found.add(obj("title", s(e.getAsJsonObject(), "title"), "code", s(e.getAsJsonObject(), "code")));
        }
        StringBuilder sse = new StringBuilder();
        for (String part : found.isEmpty() ? new String[] {"真希望能帮到您"} : new String[] {"已为您找到以下菜单，请点击跳转.", "[resultdata]", found.toString()}) {
            JsonObject chunk = obj("choices", new Object[] {obj("index", 0, "delta", obj("role", "assistant", "content", part))});
            sse.append("data: ").append(Backend.GSON.toJson(chunk)).append("\n\n");
        }
        sse.append("data: [DONE]\n\n");
        return new Backend.Raw(200, "text/event-stream; charset=utf-8", sse.toString().getBytes(StandardCharsets.UTF_8));
    }
}
