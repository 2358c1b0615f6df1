package br.com.lannevio.androidlib;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Helpers for form fields: input masks, blank checks and the dimmed look of disabled buttons.
 */
public final class FieldHelper {

    private FieldHelper() {
    }

    /**
     * Formats the field while the user types. In the mask '#' takes the next typed character and
     * any other character is a literal, written only when a typed character follows it: with
     * "###.###.###-##", typing 1234 shows "123.4". Text beyond the mask is dropped.
     * The whole text is replaced on every change (even when it stays the same), so other watchers
     * see a full replacement: the CEP field of the form waits for 10 characters replaced by 10.
     */
    public static void insertMask(final String mask, final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String formatado = aplicaMascara(mask, unmask(s.toString()));
                atualizando = true;
                // os literais da máscara passam mesmo num campo numérico (o DigitsKeyListener os filtraria)
                InputFilter[] filtros = s.getFilters();
                s.setFilters(new InputFilter[0]);
                s.replace(0, s.length(), formatado);
                s.setFilters(filtros);
                atualizando = false;
                Selection.setSelection(s, s.length());
            }
        });
    }

    private static String aplicaMascara(String mask, String texto) {
        StringBuilder formatado = new StringBuilder();
        int i = 0;
        for (char m : mask.toCharArray()) {
            if (i >= texto.length()) {
                break;
            }
            if (m == '#') {
                formatado.append(texto.charAt(i));
                i++;
            } else {
                formatado.append(m);
            }
        }
        return formatado.toString();
    }

    /**
     * Removes the mask characters (. - / ( ) , and spaces): "123.456.789-09" gives "12345678909".
     */
    public static String unmask(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("[.\\-/(),\\s]", "");
    }

    /**
     * True when the field has no text or only spaces.
     */
    public static boolean isBlank(EditText editText) {
        return editText.getText() == null || editText.getText().toString().trim().isEmpty();
    }

    /**
     * Dims a view (1.0 = normal, 0.4 = looks disabled). It does not block clicks: callers also
     * call setEnabled.
     */
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
