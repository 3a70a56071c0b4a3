// Stand-in for the Huawei OBS SDK for Android com.obs.services.internal.utils.RestUtils (URL encoding as OBS does it).
package com.obs.services.internal.utils;

import com.obs.services.internal.ServiceException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RestUtils {
    public static String encodeUrlString(String path) throws ServiceException {
        try {
            return URLEncoder.encode(path, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new ServiceException("Unable to encode path: " + path, e);
        }
    }
}
