package backend;

// Stand-in for the assistant's chat model (an OpenAI-style /chat/completions with "stream": true, at
// /api/ai/chat/completions): it does what the app's system prompt asks of the model, finding the menus of the
// prompt's data set whose title matches the user's question, and streams the answer as server-sent events:
// a short text, then "[resultdata]" and the menus [{title, code}] (at most 5), or the prompt's "not found" hint.
// Assistant$Models stands in for the speech model store (/soft/...): the manifest, DES-encrypted as the app's DesUtil
// reads it, and the model packages (zips) it lists with their md5s; the packages hold files of the sizes that the
// app checks, without weights (the speech engine here is a stand-in that reads none).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    static final class Models implements Backend.Route {
        private final Backend b;
        private final Map<String, byte[]> zips = new LinkedHashMap<>();
        private final JsonObject packages = new JsonObject();

        Models(Backend b) {
            this.b = b;
        }

        /** The packages, made on the first request. */
        private synchronized void build() throws Exception {
            if (!zips.isEmpty()) return;
            pack("zipformer_14m", "encoder-epoch-99-avg-1.int8.onnx", 5 << 20, "decoder-epoch-99-avg-1.onnx", 1 << 20, "joiner-epoch-99-avg-1.int8.onnx", 64 << 10, "tokens.txt", 1 << 10);
            pack("paraformer_2023", "model.int8.onnx", 10 << 20, "tokens.txt", 1 << 10);
            pack("punct_int8", "model.onnx", 10 << 20, "tokens.json", 512 << 10);
        }

        private void pack(String id, Object... files) throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            JsonArray list = new JsonArray();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (int i = 0; i < files.length; i += 2) {
                    byte[] data = new byte[(Integer) files[i + 1]];
                    zip.putNextEntry(new ZipEntry((String) files[i]));
                    zip.write(data);
                    list.add(obj("name", files[i], "md5", md5(data)));
                }
            }
            zips.put(id, out.toByteArray());
            packages.add(id, obj("version", 1, "url", "${base}/soft/models/" + id + ".zip", "md5", md5(out.toByteArray()),
                    "sizeBytes", out.size(), "targetDir", id, "files", list));
        }

        private static String md5(byte[] data) throws Exception {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x));
            return hex.toString();
        }

        @Override
        public String prefix() {
            return "/soft/";
        }

        @Override
        public Object handle(Backend.Req r, String rest) throws Exception {
            build();
            if (rest.equals("config/quarora_speech_manifest.env")) {
                String manifest = Backend.GSON.toJson(obj("minApiVersion", 1, "packages", packages)).replace("${base}", b.base());
                return new Backend.Raw(200, "text/plain", b.auth.des(javax.crypto.Cipher.ENCRYPT_MODE, manifest).getBytes(StandardCharsets.UTF_8));
            }
            byte[] zip = zips.get(rest.replaceFirst("^models/", "").replaceFirst("\\.zip$", ""));
            if (zip == null) throw new Backend.Fail(404, 404, "no such package: " + rest);
            return new Backend.Raw(200, "application/zip", zip);
        }
    }
}
