package backend;

// Stand-in for the business server's photo files, GET /file/img/<yyyyMMdd>/<tenantcode>/<name> (the path that the
// app's photo downloader builds, sent with the user's token header): the photo that the app stored in the tenant's
// object storage (bucket apaas, key <first three letters of the name>/img/<yyyyMMdd>/<tenantcode>/<name>).

import static backend.Backend.Req;

final class PhotoFiles implements Backend.Route {
    private final Backend b;

    PhotoFiles(Backend b) {
        this.b = b;
    }

    @Override
    public String prefix() {
        return "/file/img/";
    }

    @Override
    public Object handle(Req r, String rest) {
        b.auth.tenantSession(r);
        String name = rest.substring(rest.lastIndexOf('/') + 1);
        String key = "apaas/" + (name.length() < 3 ? name : name.substring(0, 3)) + "/img/" + rest;
        if (!b.objects.containsKey(key)) throw new Backend.Fail(404, 404, "no such photo: " + rest);
        return new Backend.Raw(200, b.objectTypes.get(key), b.objects.get(key));
    }
}
