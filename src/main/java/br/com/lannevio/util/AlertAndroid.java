/*
 * Builds and shows AlertDialogs through static methods only. Every public method passes through
 * podeMostrar, directly or through the overload it delegates to, so nothing appears for a null
 * context or a finishing activity. The criticism dialogs share criticaBuilder, which sets the
 * warning title, a non-cancelable dialog and a plain OK, and juntaCriticas, which turns a list
 * into one text; callers then replace the OK listener or the cancelable flag before showing.
 * finaliza supplies the listener that closes the activity.
 */
package br.com.lannevio.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import br.com.lannevio.to.CriticaTO;

import com.bradebex.cassi.R;

/**
 * Diálogos simples do app (aviso, críticas do servidor, tentar de novo, sim/não).
 */
public class AlertAndroid {

    /**
     * Private so the class is reached only through its static methods.
     */
    private AlertAndroid() {
    }

    /**
     * Aviso só com a mensagem e "OK".
     */
    public static void showConfirmDialog(Context context, @StringRes int mensagem) {
        // Returns without showing anything when podeMostrar refuses; the caller gets no error.
        if (!podeMostrar(context)) return;
        new AlertDialog.Builder(context)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showConfirmDialog(Context context, String titulo, String mensagem) {
        if (!podeMostrar(context)) return;
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Aviso que só sai pelo "OK", que chama o listener.
     */
    public static void showConfirmDialog(Context context, @StringRes int titulo, String mensagem,
                                         DialogInterface.OnClickListener onOk) {
        // Back and an outside touch do nothing here; a null onOk is accepted and the button then
        // only closes the dialog.
        if (!podeMostrar(context)) return;
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, onOk)
                .show();
    }

    public static void showConfirmDialog(Context context, @StringRes int titulo, @StringRes int mensagem,
                                         DialogInterface.OnClickListener onOk) {
        if (!podeMostrar(context)) return;
        // Checked before getString so a null context is refused before it is used; the delegate
        // checks again, which is harmless.
        showConfirmDialog(context, titulo, context.getString(mensagem), onOk);
    }

    /**
     * Aviso que fecha a activity no "OK".
     */
    public static void showConfirmDialogAndFinish(Activity activity, String mensagem) {
        // The title is fixed to informacao, and since back cannot dismiss it, the activity
        // finishes only from the button.
        if (!podeMostrar(activity)) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.informacao)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, finaliza(activity))
                .show();
    }

    public static void showConfirmDialogAndFinish(Activity activity, @StringRes int titulo, @StringRes int mensagem) {
        if (!podeMostrar(activity)) return;
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, finaliza(activity))
                .show();
    }

    /**
     * Aviso padrão: título "Informação", mensagem e "OK".
     */
    public static void showConfirmDialogPadrao(Context context, @StringRes int mensagem) {
        // Checked before getString, so a null context returns quietly instead of failing on the
        // resource lookup.
        if (!podeMostrar(context)) return;
        showConfirmDialogPadrao(context, context.getString(mensagem));
    }

    public static void showConfirmDialogPadrao(Context context, String mensagem) {
        // A null listener makes OK only close the dialog; the visibility check happens in the
        // three-argument overload.
        showConfirmDialogPadrao(context, mensagem, null);
    }

    public static void showConfirmDialogPadrao(Context context, String mensagem, DialogInterface.OnClickListener onOk) {
        if (!podeMostrar(context)) return;
        new AlertDialog.Builder(context)
                .setTitle(R.string.informacao)
                .setMessage(mensagem)
                .setPositiveButton(R.string.ok, onOk)
                .show();
    }

    /**
     * Mensagem de erro do servidor; vazia vira a falha genérica de acesso.
     */
    public static void showCriticaDialog(Context context, String mensagem) {
        // The list overload reaches this check too, since it only joins the text and delegates
        // here.
        if (!podeMostrar(context)) return;
        criticaBuilder(context, mensagem).show();
    }

    /**
     * As críticas do retorno (CriticaTO, CriticaMensageriaTO ou AlertaTO), uma por linha.
     */
    public static void showCriticaDialog(Context context, List<?> criticas) {
        // Example: criticas Campo A, a blank entry and Campo B give Campo A and Campo B on two
        // lines; a null or all-blank list gives empty text, which criticaBuilder replaces with the
        // generic failure message.
        showCriticaDialog(context, juntaCriticas(criticas));
    }

    /**
     * Críticas que, no "OK", fecham a activity.
     */
    public static void showCriticaDialogAndFinish(Activity activity, List<?> criticas) {
        if (!podeMostrar(activity)) return;
        // This OK listener replaces the null one from criticaBuilder while the non-cancelable flag
        // is kept, so finishing happens only through OK.
        criticaBuilder(activity, juntaCriticas(criticas))
                .setPositiveButton(R.string.ok, finaliza(activity))
                .show();
    }

    /**
     * Críticas que também fecham com o voltar ou com um toque fora.
     */
    public static void showCriticaDialogCancelable(Activity activity, List<?> criticas) {
        if (!podeMostrar(activity)) return;
        // Overrides the builder's non-cancelable setting; OK still has no listener, so every way
        // out only closes the dialog.
        criticaBuilder(activity, juntaCriticas(criticas))
                .setCancelable(true)
                .show();
    }

    /**
     * Falha de comunicação: "Tentar novamente" chama o listener, "Cancelar" só fecha.
     */
    public static void showRetryDialog(Activity activity, DialogInterface.OnClickListener onTentarNovamente) {
        if (!podeMostrar(activity)) return;
        // Cancelar has no listener, and the dialog stays cancelable, so closing it with back calls
        // neither listener.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.popup_retry_titulo)
                .setMessage(R.string.popup_retry_message)
                .setPositiveButton(R.string.tentar_novamente, onTentarNovamente)
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    /**
     * Pergunta com "Sim" e "Não"; o listener do "Não" pode ser null.
     */
    public static void showYesNoDialog(Context context, String titulo, String mensagem,
                                       DialogInterface.OnClickListener onSim,
                                       DialogInterface.OnClickListener onNao) {
        if (!podeMostrar(context)) return;
        // Left cancelable, so back closes it without calling onSim or onNao.
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(R.string.sim, onSim)
                .setNegativeButton(R.string.nao, onNao)
                .show();
    }

    private static AlertDialog.Builder criticaBuilder(Context context, String mensagem) {
        // Whitespace-only text counts as empty, e.g. three spaces show falha_acesso_servidor
        // instead.
        String texto = mensagem == null || mensagem.trim().isEmpty()
                ? context.getString(R.string.falha_acesso_servidor) : mensagem;
        // Returned unshown so callers can change the OK listener or the cancelable flag first.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.atencao)
                .setMessage(texto)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null);
    }

    private static String juntaCriticas(List<?> criticas) {
        StringBuilder texto = new StringBuilder();
        // A null list yields the empty string.
        if (criticas != null) {
            for (Object critica : criticas) {
                String mensagem = mensagemCritica(critica);
                // Only non-blank messages are joined, with a newline before each one after the
                // first, so no leading, trailing or doubled separators appear.
                if (mensagem != null && !mensagem.trim().isEmpty()) {
                    if (texto.length() > 0) texto.append('\n');
                    texto.append(mensagem);
                }
            }
        }
        return texto.toString();
    }

    private static String mensagemCritica(Object critica) {
        // CriticaTO contributes getMensagem, any other object its toString; a null entry gives
        // null, which the caller skips.
        if (critica instanceof CriticaTO) return ((CriticaTO) critica).getMensagem();
        return critica != null ? critica.toString() : null;
    }

    private static DialogInterface.OnClickListener finaliza(final Activity activity) {
        // Ignores which button fired; here it is attached only to positive buttons.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
    }

    /**
     * Um diálogo precisa de uma activity viva.
     */
    private static boolean podeMostrar(Context context) {
        // A null context is refused; a context that is not an activity passes, and an activity
        // passes only while it is not finishing.
        if (context == null) return false;
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }
}
