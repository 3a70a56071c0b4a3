// Stand-in for the AI server's AIGC check of a splice photo (POST /api/aigc/sync/copilot {extraModelList, url, accessKey,
// account, accountId}): answered as the AI server answers the expired tenant's other requests (Auth.aiServer), a refusal
// whose data carries the error code, so each photo's check fails.
package backend;

public final class AigcChecks implements Backend.Route {
    private final Backend b;

    AigcChecks(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/aigc/sync/copilot";
    }

    @Override
    public Object handle(Backend.Req r, String rest) throws Exception {
        return b.auth.aiServer(r, "aigc/sync/copilot");
    }
}
