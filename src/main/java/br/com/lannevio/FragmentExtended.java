package br.com.lannevio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;
import com.bradebex.mobile.BuildConfig;

/**
 * Base dos fragments do app, com os utilitários de conexão, toast, telefone, e-mail e PDF.
 */
public abstract class FragmentExtended extends Fragment {

    /**
     * Autoridade do FileProvider do app (a mesma usada pela câmera do chat).
     */
    private static final String AUTORIDADE_PROVIDER = BuildConfig.APPLICATION_ID + ".provider";

    public FragmentExtended() {
    }

    /**
     * True quando há uma rede ativa e conectada.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Runs the action on the main thread of the host activity; nothing runs once the fragment has
     * left its activity.
     */
    public void runOnUiThread(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * Looks the id up in the fragment's view, the way an activity looks it up in its window.
     */
    public <T extends View> T findViewById(int id) {
        return getView() == null ? null : getView().<T>findViewById(id);
    }

    protected boolean isOnline() {
        return isOnline(getActivity());
    }

    /**
     * Como isOnline, mas sem conexão também avisa o usuário com um diálogo.
     */
    public static boolean isOnlineWithPopup(Context context, FragmentManager fragmentManager) {
        boolean online = isOnline(context);
        if (!online && fragmentManager != null) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(R.string.informacao, R.string.offline);
            fragmentManager.beginTransaction().add(dialog, "AlertDialogFragment").commitAllowingStateLoss();
        }
        return online;
    }

    public static boolean isPackageInstalled(String pacote, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pacote, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void toastResource(Activity activity, @StringRes int mensagem) {
        if (activity != null) {
            Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toastResource(Activity activity, String mensagem) {
        if (activity != null) {
            Toast.makeText(activity, mensagem, Toast.LENGTH_SHORT).show();
        }
    }

    protected void toastResource(@StringRes int mensagem) {
        toastResource(getActivity(), mensagem);
    }

    /**
     * Abre a activity dada.
     */
    protected void show(Class<?> activity) {
        startActivity(new Intent(getActivity(), activity));
    }

    protected void toast(String mensagem) {
        toastResource(getActivity(), mensagem);
    }

    /**
     * Abre o discador com o número preenchido; a ligação fica a cargo do usuário.
     */
    public static void precall(String telefone, Activity activity) {
        if (telefone == null || telefone.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telefone.trim()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.log(e);
            toastResource(activity, R.string.nenhum_app_telefone);
        }
    }

    /**
     * Abre o app de e-mail com destinatários, assunto e corpo (assunto e corpo podem ser null).
     */
    public static void sendEmail(String[] destinatarios, String assunto, String corpo, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, destinatarios);
        if (assunto != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, assunto);
        }
        if (corpo != null) {
            intent.putExtra(Intent.EXTRA_TEXT, corpo);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.enviar_email)));
        } catch (ActivityNotFoundException e) {
            LogHelper.log(e);
            toastResource(activity, R.string.nenhum_app_email);
        }
    }

    /**
     * Relato de erro: um e-mail para o endereço de suporte.
     */
    public static void sendErrorReportViaEmail(String email, String titulo, String texto, Activity activity) {
        sendEmail(new String[]{email}, titulo, texto, activity);
    }

    /**
     * Abre o PDF baixado num leitor instalado, pelo FileProvider do app.
     */
    public static void abrirPdf(Activity activity, File arquivo) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, AUTORIDADE_PROVIDER, arquivo);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            // Sem leitor de PDF, ou arquivo fora das pastas do FileProvider.
            LogHelper.log(e);
            toastResource(activity, R.string.nenhum_leitor_pdf);
        }
    }
}
