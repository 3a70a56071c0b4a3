/*
 * Wraps one GET call, handing its arguments and the servToken path to the inherited doHttpGet.
 */
package net.quarora.ai.common;

public class AiManagerGet extends AiManager{
    protected AiManagerGet(){
    }

    public String getServToken(Auth auth, String contextPath, Object body) throws Exception {
        return doHttpGet(auth, contextPath, body, "/api/ai/auth/servToken");
    }
}
