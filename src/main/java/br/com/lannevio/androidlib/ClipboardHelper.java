/*
 * Puts plain text on the system clipboard through a static-only helper that cannot be
 * instantiated.
 */
package br.com.lannevio.androidlib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copia textos para a área de transferência.
 */
public class ClipboardHelper {

    private ClipboardHelper() {
    }

    public static void copy(Context context, String label, String text) {
        // The label only describes the clip; the text is what gets pasted.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
