package com.mivaria.operate.impl.provider;

import com.mivaria.operate.dll.DLLImplApk;

public class ImplApiProvider {

    /** The provider's apiStk joined with the path segments by "/". */
    public static String url(String... segments) {
        StringBuilder url = new StringBuilder(DLLImplApk.singleton().getProvider().apiStk());
        while (url.length() > 0 && url.charAt(url.length() - 1) == '/') url.setLength(url.length() - 1);
        for (String segment : segments) url.append('/').append(segment);
        return url.toString();
    }
}
