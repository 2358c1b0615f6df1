package br.com.lannevio.util;

import android.net.Uri;

/**
 * Addresses of the CMS images.
 */
public class ImageHelper {

    private ImageHelper() {
    }

    /**
     * The CMS image resized to the given width in pixels. A path relative to the CMS is resolved
     * against its base address.
     */
    public static String getLinkResize(String urlBaseCms, String url, float size) {
        String imagem = url.startsWith("http") ? url : urlBaseCms + url;
        return Uri.parse(imagem).buildUpon().appendQueryParameter("largura", String.valueOf(Math.round(size))).build().toString();
    }
}
