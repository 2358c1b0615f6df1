/*
 * Opens an app feature described by a FuncionalidadeTP plus optional string parameters, either by
 * starting activities (abre) or by moving inside a navigation graph (abreNavigation). Both entry
 * points first run checkPermissao against the stored access record for the feature's code, then
 * pick one route per feature type and copy every parameter into that route's intent extras or
 * bundle. abreNavigation hands features with no graph destination back to abre, so on that path
 * the permission check runs a second time.
 */
package br.com.lannevio.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import br.com.lannevio.login.login.LoginActivity;
import br.com.lannevio.mosia.InicializadorMosia;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.po.UsuarioAcessoPO;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

import java.io.Serializable;
import java.util.Map;

public class OpenFuncionalidade implements Serializable {

    private final FuncionalidadeTP funcionalidadeTP;
    /**
     * Optional; when null, no route adds extras. It can be changed through setParams, so a later
     * call to abre or abreNavigation sees the new map.
     */
    private Map<String, String> params;

    public static final String PARAM_OPEN = "openFuncionalidadePara";

    public OpenFuncionalidade(FuncionalidadeTP funcionalidadeTP, Map<String, String> params) {
        this.funcionalidadeTP = funcionalidadeTP;
        this.params = params;
    }

    public OpenFuncionalidade(FuncionalidadeTP funcionalidadeTP) {
        this.funcionalidadeTP = funcionalidadeTP;
    }

    /**
     * Does nothing when the type is null or has neither an activity class nor an initializer; that
     * guard also ensures the initializer is non-null whenever the class is null, so the
     * initializer branch below cannot dereference null. The login test comes before every
     * type-specific case, so a feature that needs login goes to LoginActivity even when it is a
     * LINK or a MOSIA type.
     */
    public void abre(Context context) throws SemPermissaoException {
        if (funcionalidadeTP != null && (funcionalidadeTP.getFuncionalidadeClazz(context) != null || funcionalidadeTP.getInicializadorFuncionalidade() != null)) {
            // Runs before the login test, so a denied feature throws SemPermissaoException without
            // ever showing the login screen.
            checkPermissao(context);

            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);
            if (funcionalidadeTP.isNeedLogin(context) && customizacaoCliente.getUtilizaLoginAsBoolean()) {
                Intent goToLogin = new Intent(context, LoginActivity.class);
                // The feature type travels as a serializable extra under "login.redirect", and the
                // params travel as plain extras, so the login screen receives the feature and its
                // arguments together.
                goToLogin.putExtra("login.redirect", this.funcionalidadeTP);
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        goToLogin.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                context.startActivity(goToLogin);
            } else if (funcionalidadeTP == FuncionalidadeTP.LINK) {
                // A LINK without "idRegistroParam" in params opens nothing and returns without any
                // error.
                if (params != null && params.containsKey("idRegistroParam")) {
                    Intent intentLink = new Intent(context, FuncionalidadeTP.LINK.getFuncionalidadeClazz(context));
                    intentLink.putExtra("param_url_to_open", params.get("idRegistroParam"));
                    context.startActivity(intentLink);
                }
            } else if (funcionalidadeTP == FuncionalidadeTP.MOSIA_CHAT) {
                Bundle argsToChatNB = new Bundle();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        argsToChatNB.putString(entry.getKey(), (String) entry.getValue());
                    }
                }
                // The chat starts through InicializadorMosia, with every param stored as a String
                // in the bundle, rather than through an activity class.
                new InicializadorMosia().iniciaFuncionalidade(context, argsToChatNB);
            } else if (funcionalidadeTP == FuncionalidadeTP.MOSIA_TELECARE) {
                // The view intent is bound to one fixed package and carries the params only as
                // extras.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.android.chrome");
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                context.startActivity(intent);
            } else if (funcionalidadeTP.getFuncionalidadeClazz(context) == null) {
                // Without an activity the feature starts through its initializer (MOSIA_ATENDENTE).
                funcionalidadeTP.getInicializadorFuncionalidade().inicializaFuncionalidade(context);
            } else {
                // Default route: start the feature's own activity, with each param as a String
                // extra.
                Intent goToFuncionalidade = new Intent(context, funcionalidadeTP.getFuncionalidadeClazz(context));
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        goToFuncionalidade.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                context.startActivity(goToFuncionalidade);
            }
        }
    }
    /**
     * Unlike abre, this method has no login redirect for graph destinations. MOSIA_CHAT goes to
     * the chat fragment in the graph instead of through InicializadorMosia.
     */
    public void abreNavigation(Context context, View view) throws SemPermissaoException {
        // Accepts a type whose navigation id is -1 or more, or one that has an activity class or
        // an initializer, so a type with id -2 passes only through the last two tests.
        if (funcionalidadeTP != null && (funcionalidadeTP.getFuncionalidadeNavigation()>=-1 || funcionalidadeTP.getFuncionalidadeClazz(context) != null || funcionalidadeTP.getInicializadorFuncionalidade() != null)) {
            checkPermissao(context);

            if (funcionalidadeTP == FuncionalidadeTP.LINK) {
                if (params != null && params.containsKey("idRegistroParam")) {
                    Intent intentLink = new Intent(context, FuncionalidadeTP.LINK.getFuncionalidadeClazz(context));
                    intentLink.putExtra("param_url_to_open", params.get("idRegistroParam"));
                    context.startActivity(intentLink);
                }
            } else if (funcionalidadeTP == FuncionalidadeTP.MOSIA_CHAT) {
                Bundle argsToChatNB = new Bundle();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        argsToChatNB.putString(entry.getKey(), (String) entry.getValue());
                    }
                }
                // The controller is found from view, so view must sit inside a navigation host;
                // this call is not wrapped in the try below.
                Navigation.findNavController(view).navigate(R.id.chat_fragment, argsToChatNB);
            } else if (funcionalidadeTP == FuncionalidadeTP.MOSIA_TELECARE) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.android.chrome");
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        intent.putExtra(entry.getKey(), entry.getValue());
                    }
                }
                context.startActivity(intent);
            } else if (funcionalidadeTP.getFuncionalidadeNavigation() == 0 || funcionalidadeTP.getFuncionalidadeNavigation() == -2) {
                // No destination in the graph (an activity, a starter or an initializer): the
                // activity route opens it.
                abre(context);
            } else {
                // Each param is stored as a Serializable String under its own key in the
                // destination's arguments.
                Bundle goToFuncionalidade = new Bundle();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        goToFuncionalidade.putSerializable(entry.getKey(), (Serializable) entry.getValue());
                    }
                }

                try {
                    // A positive destination id navigates there with the bundle; a failing
                    // navigate call, such as one with an id unknown to the graph, leaves the user
                    // on the current screen with no message.
                    Navigation.findNavController(view).navigate(funcionalidadeTP.getFuncionalidadeNavigation(), goToFuncionalidade);
                }catch (Exception e){
                    // navigation failures are ignored
                }
            }
        }
    }

    /**
     * Denies only when an access record exists for the feature code, its access TO is non-null,
     * and that TO reports no permission; a missing record or a missing TO lets the feature open. A
     * new DAO is built on every call.
     */
    private void checkPermissao(Context context) throws SemPermissaoException {
        UsuarioAcessoDAO acessoDAO = new UsuarioAcessoDAO(context);
        final UsuarioAcessoPO usuarioAcessoPO = acessoDAO.findByFuncionalidade(funcionalidadeTP.getCodigo());
        if (usuarioAcessoPO != null && usuarioAcessoPO.getUsuarioAcessoTO() != null && !usuarioAcessoPO.getUsuarioAcessoTO().isHasPermissao()) {
            throw new SemPermissaoException();
        }
    }

    public FuncionalidadeTP getFuncionalidadeTP() {
        return funcionalidadeTP;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Replaces the whole map; pass null to open the feature without extras.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
