package backend;

// Stand-in for the business logics behind two page actions (/api/teapi/dy-biz/M_VM_<model>/<logic>): the scan
// action's matchapi (the scanned code looked up in the tenant's products, vm_product, answered as candidates) and the
// payment collection service of the receipt action (a receipt is opened for a payment QR code or a scanned pay code
// and kept; no payer's service answers here, so its status is the unpaid, closed one: receipt_status 3).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import static backend.Backend.Req;
import static backend.Backend.obj;
import static backend.Backend.s;

final class Receipts implements Backend.Route {
    private final Backend b;

    Receipts(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/api/teapi/dy-biz/M_VM_";
    }

    @Override
    public Object handle(Req r, String rest) {
        Auth.Session session = b.auth.tenantSession(r);
        if (rest.equals("PRODUCT/L_VM_SCAN_MATCH")) {
            JsonArray candidates = new JsonArray();
            for (JsonElement raw : JsonParser.parseString(r.str("raws")).getAsJsonArray()) {
                String code = s(raw.getAsJsonObject(), "data");
                for (JsonObject p : b.teapi.table(session.tenant, "vm_product"))
                    if (s(p, "barcode").equals(code)) candidates.add(obj("key", s(p, "id"), "text", s(p, "name"), "raw", code));
            }
            return obj("candidates", candidates);
        }
        if (!rest.startsWith("RECEIPT/")) throw Backend.fail("业务逻辑不存在: " + rest);
        JsonObject param = r.body().getAsJsonObject("receipt_param");
        List<JsonObject> receipts = b.teapi.table(session.tenant, "vm_receipt");
        synchronized (receipts) {
            if (rest.equals("RECEIPT/1120878392602923093")) { // the order status
                for (JsonObject x : receipts)
                    if (s(x, "receipt_id").equals(s(param, "receipt_id"))) return obj("receipt_status", "3", "receipt_status_info", "Not paid");
                throw Backend.fail("收款单不存在: " + s(param, "receipt_id"));
            }
            JsonObject receipt = param.deepCopy(); // …095 a QR code for a channel, …097 a scanned pay code
            receipt.addProperty("receipt_id", Teapi.newId());
            receipt.add("order", r.body().get("vm_receipt"));
            receipts.add(receipt);
            return obj("receipt_id", s(receipt, "receipt_id"), "receipt_url", b.base() + "/pay/" + s(receipt, "receipt_id"));
        }
    }
}
