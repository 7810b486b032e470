package com.mivaria.operate.impl.provider;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.support.network.Request;

public class ImplApiProvider {

    /** The provider's apiStk joined with the path segments by "/". */
    public static String url(String... segments) {
        StringBuilder url = new StringBuilder(DLLImplApk.singleton().getProvider().apiStk());
        while (url.length() > 0 && url.charAt(url.length() - 1) == '/') url.setLength(url.length() - 1);
        for (String segment : segments) url.append('/').append(segment);
        return url.toString();
    }

    /** A POST to the path carrying the user's token and the game key, as the user's calls do. */
    public static Request userPost(String... segments) {
        ImplOpeProvider provider = ImplOpeProvider.getInstance();
        return Request.post()
                .header("MTOKEN", provider.getUser().token)
                .api(url(segments))
                .body("game_key", provider.getDevice().gameKey);
    }
}
