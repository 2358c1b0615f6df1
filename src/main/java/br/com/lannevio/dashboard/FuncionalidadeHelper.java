/*
 * Routes a tap on a dashboard item to the right screen or prompt. Grouped items open
 * GrupoActivity. Any other item has its id parsed into a FuncionalidadeTP, its inbox notifications
 * cleared and an inbox refresh broadcast. Then one outcome is chosen in order: an update dialog, a
 * block message, a download prompt for EPHARMA, a login check, or direct navigation. The activity
 * must be an AppCompatActivity because open() casts it to reach the support FragmentManager.
 * Navigation relies on mainView, which only the three-argument constructor sets.
 */
package br.com.lannevio.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OpenFuncionalidade;
import br.com.lannevio.common.SemPermissaoException;
import br.com.lannevio.epharma.AlertDownloadEPharmaDialogFragment;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.ProcessoVerificaLogin;
import br.com.lannevio.persistencia.dao.NotificacaoInboxDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.ConfiguracaoTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;
import com.bradebex.mobile.BuildConfig;

public class FuncionalidadeHelper {
    private final CustomizacaoCliente customizacaoCliente;
    private ConfiguracaoTO.DashboardItem dashboardItem;
    private Activity activity;
    private NotificacaoInboxDAO notificacaoInboxDAO;
    /**
     * Root view used to find the NavController; it stays null when the helper is built with the
     * two-argument constructor.
     */
    private View mainView;

    public FuncionalidadeHelper(Activity activity, ConfiguracaoTO.DashboardItem dashboardItem) {
        this.notificacaoInboxDAO = new NotificacaoInboxDAO(activity);
        customizacaoCliente = new CustomizacaoCliente(activity);
        this.dashboardItem = dashboardItem;
        this.activity = activity;
    }

    /**
     * Para funcionar no contexto de fragment
     */
    public FuncionalidadeHelper(Activity activity, ConfiguracaoTO.DashboardItem dashboardItem, View view) {
        this.notificacaoInboxDAO = new NotificacaoInboxDAO(activity);
        customizacaoCliente = new CustomizacaoCliente(activity);
        this.dashboardItem = dashboardItem;
        this.activity = activity;
        this.mainView = view;
    }

    public void open() {
        // A group lists its own features (as the icon grid does)
        if (dashboardItem.isGrouped()) {
            // The item itself is passed as an extra, and no version, block or login checks run for
            // a group.
            activity.startActivity(new Intent(activity, GrupoActivity.class).putExtra(GrupoActivity.PARAM_DATA, dashboardItem));
            return;
        }
        FuncionalidadeTP funcionalidadeTP = FuncionalidadeTP.parse(dashboardItem.getId());
        // An id that parse cannot map yields null, and the tap then does nothing more.
        if (funcionalidadeTP != null) {
            // Notifications for the feature are removed and the inbox broadcast is sent before any
            // check, so they are cleared even when the tap ends in an update or block dialog.
            notificacaoInboxDAO.removeByFunciolidade(funcionalidadeTP);

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            localBroadcastManager.sendBroadcast(new Intent(Actions.getReceiveInbox()));

            FragmentManager supportFragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();

            // Version gate: with a minimal version of 120 and a VERSION_CODE of 115, the update
            // dialog shows and the feature does not open; equal values pass the gate.
            if (dashboardItem.getVersionMinimalAndroid() > BuildConfig.VERSION_CODE) {
                AlertDialog.Builder dialogHelper = new AlertDialog.Builder(getActivity());
                dialogHelper.setTitle(R.string.app_name).setMessage(dashboardItem.getVersionMinimalMsg()).setPositiveButton(R.string.atualizar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens this app's own store page, limited to the store app package so
                            // no chooser appears; if that app is missing, the exception from
                            // startActivity is ignored.
                            String packageName = getActivity().getPackageName();
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            marketIntent.setPackage("com.android.vending");
                            getActivity().startActivity(marketIntent);
                        } catch (Exception e) {

                        }
                    }
                }).setNegativeButton(R.string.fechar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialogHelper.create().show();
            } else if (funcionalidadeTP != FuncionalidadeTP.REDE_CREDENCIADA && customizacaoCliente.getBloqueiaFuncionalidadeAsBoolean()) {
                AlertDialogFragment.newInstance(
                        activity.getString(R.string.app_name)
                        , null
                        , customizacaoCliente.getMensagemBloqueioFuncionalidade()).show(supportFragmentManager, null);
            } else {
                boolean isPackageInstalled = FragmentExtended.isPackageInstalled("br.com.lannevio.epharma.guia", getActivity());
                // EPHARMA needs a separately installed package; when it is missing, the user is
                // offered its store page instead of the feature.
                if (funcionalidadeTP == FuncionalidadeTP.EPHARMA && !isPackageInstalled) {
                    AlertDownloadEPharmaDialogFragment alertDialogFragment = new AlertDownloadEPharmaDialogFragment();
                    alertDialogFragment.setOnClickPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=br.com.lannevio.epharma.guia");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                            activity.startActivity(goToMarket);
                        }
                    });
                    alertDialogFragment.show(supportFragmentManager, "alert_epharma");

                } else if (dashboardItem.isLoginObrigatorio() && customizacaoCliente.getUtilizaLoginAsBoolean()) {
                    // For a login-required item under a login-using client, the verification task
                    // is queued on the serial executor and navigation is attempted right away,
                    // without waiting for the task; any failure to find a NavController or to
                    // navigate is caught and ignored.
                    ProcessoVerificaLogin processoLogin = new ProcessoVerificaLogin(getActivity(), supportFragmentManager, mainView, funcionalidadeTP);
                    processoLogin.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new UsuarioTO[]{});
                    try {
                        Navigation.findNavController(mainView).navigate(funcionalidadeTP.getFuncionalidadeNavigation());
                    } catch (Exception e) {

                    }

                } else if(funcionalidadeTP.getFuncionalidadeNavigation() != -1) {
                    // Reached only for items whose navigation id is not -1. With no stored user
                    // the feature opens directly, and a SemPermissaoException shows an
                    // access-denied dialog. With a stored user, ProcessoLogin decides the
                    // redirect.
                    UsuarioTO usuarioTO = new UsuarioDAO(activity).findUsuario();
                    if (usuarioTO == null) {
                        try {
                            new OpenFuncionalidade(funcionalidadeTP).abreNavigation(activity, mainView);
                        } catch (SemPermissaoException e) {
                            AlertAndroid.showCriticaDialog(activity, activity.getString(R.string.acesso_negado));
                        }
                    } else {
                        ProcessoLogin processoLogin = new ProcessoLogin(getActivity(), supportFragmentManager, mainView, funcionalidadeTP);
                        processoLogin.redireciona();
                    }
                }
            }
        }

    }

    /**
     * The activity given at construction, used as the context by the dialogs and their listeners.
     */
    public Activity getActivity() {
        return activity;
    }
}
