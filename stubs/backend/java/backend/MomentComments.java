package backend;

// Stand-in for the work moments' comment logic (model M_GZQ_COMMENT): the comment that the app sends
// ({kx_gzq_comment: {contentid, dimensionid, commentcontent, atmblist}}) joins the moment's comment list under the commenter
// (name, position and organization from the session's account),
// and the moment is answered whole as kx_gzq_comment, as the work moments control reads it.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class MomentComments implements Backend.Route {
    private final Backend b;

    MomentComments(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_GZQ_COMMENT/";
    }

    @Override
    public Object handle(Req r, String rest) {
        Auth.Session session = b.auth.tenantSession(r);
        if (rest.startsWith("L_GZQ_COMMENT_DEL")) return deleteComment(session, r.body().getAsJsonObject("kx_gzq_delete_comment"));
        JsonObject in = r.body().getAsJsonObject("kx_gzq_comment");
        if (in == null || s(in, "commentcontent").isEmpty()) throw Backend.fail("commentcontent wanted");
        for (JsonObject moment : b.teapi.table(session.tenant, "kx_gzq_content")) {
            if (!s(moment, "contentid").equals(s(in, "contentid"))) continue;
            synchronized (moment) {
                JsonArray comments = JsonParser.parseString(s(moment, "commentlist").isEmpty() ? "[]" : s(moment, "commentlist")).getAsJsonArray();
                comments.add(obj("id", Teapi.newId(), "commentmbid", s(session.account, "accountcode"), "commentmbname", s(session.account, "username1"),
                        "commentmbposition", session.field("positionname"), "commentorgname", session.field("orgname"),
                        "commentcontent", s(in, "commentcontent"), "atmblist", s(in, "atmblist"), "createtime", String.valueOf(System.currentTimeMillis())));
                moment.addProperty("commentlist", comments.toString());
                moment.addProperty("isowncomment", "1");
                return obj("kx_gzq_comment", moment.deepCopy());
            }
        }
        throw Backend.fail("no such moment: " + s(in, "contentid"));
    }

    /** A comment deleted (logic L_GZQ_COMMENT_DEL, {kx_gzq_delete_comment: {commentid, contentid, dimensionid}}): it leaves the
     *  moment's comment list, and the moment is answered whole as kx_gzq_delete_comment. */
    private Object deleteComment(Auth.Session session, JsonObject in) {
        if (in == null) throw Backend.fail("kx_gzq_delete_comment wanted");
        for (JsonObject moment : b.teapi.table(session.tenant, "kx_gzq_content")) {
            if (!s(moment, "contentid").equals(s(in, "contentid"))) continue;
            synchronized (moment) {
                JsonArray kept = new JsonArray();
                for (var c : JsonParser.parseString(s(moment, "commentlist").isEmpty() ? "[]" : s(moment, "commentlist")).getAsJsonArray()) {
                    if (!s(c.getAsJsonObject(), "id").equals(s(in, "commentid"))) kept.add(c);
                }
                moment.addProperty("commentlist", kept.toString());
                return obj("kx_gzq_delete_comment", moment.deepCopy());
            }
        }
        throw Backend.fail("no such moment: " + s(in, "contentid"));
    }

    /** A work moment liked or unliked (model M_GZQ_LIKE): the app sends {kx_gzq_like: {contentid, dimensionid, islike}}, islike
     *  being the state it showed; the user joins or leaves the moment's likeobj and the moment is answered whole as kx_gzq_like. */
    static final class Like implements Backend.Route {
        private final Backend b;

        Like(Backend b) {
            this.b = b;
        }

        @Override
        public String prefix() {
            return "/api/teapi/dy-biz/M_GZQ_LIKE/";
        }

        @Override
        public Object handle(Req r, String rest) {
            Auth.Session session = b.auth.tenantSession(r);
            JsonObject in = r.body().getAsJsonObject("kx_gzq_like");
            if (in == null) throw Backend.fail("kx_gzq_like wanted");
            String me = s(session.account, "accountcode");
            for (JsonObject moment : b.teapi.table(session.tenant, "kx_gzq_content")) {
                if (!s(moment, "contentid").equals(s(in, "contentid"))) continue;
                synchronized (moment) {
                    JsonArray likes = JsonParser.parseString(s(moment, "likeobj").isEmpty() ? "[]" : s(moment, "likeobj")).getAsJsonArray();
                    JsonArray kept = new JsonArray();
                    for (var like : likes) if (!s(like.getAsJsonObject(), "likembid").equals(me)) kept.add(like);
                    boolean liked = !"1".equals(s(in, "islike"));
                    if (liked) kept.add(obj("likembid", me, "membername", s(session.account, "username1")));
                    moment.addProperty("likeobj", kept.toString());
                    moment.addProperty("islike", liked ? "1" : "0");
                    return obj("kx_gzq_like", moment.deepCopy());
                }
            }
            throw Backend.fail("no such moment: " + s(in, "contentid"));
        }
    }
}
