/*
 * Hosts a ListContratoFragment and passes it the starting intent's extras. It also decides what
 * happens once a contract is picked. On each selection it clears the stored default patient for
 * online scheduling, then reads the "login.redirect" extra. With no target feature it simply
 * closes. With a target feature, it checks the stored access record for the selected contract and
 * that feature, then either opens the feature's screen or shows a denial dialog. The fragment
 * writes the choice to ContratoPrefs before calling back, which is why the check reads the
 * selected code from there.
 */
package br.com.lannevio.contrato.selecionado;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.dao.UsuarioAcessoDAO;
import br.com.lannevio.persistencia.po.UsuarioAcessoPO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CodeKt;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

/**
 * <p>Activity responsible for displaying the Contract list.</p>
 *
 * @see FuncionalidadeTP
 */
public class ListContratoActivity extends ContainerFragActivity
        implements ListContratoFragment.ContratoListener {


    @Override
    public String getActivityTitle() {
        return getString(R.string.selecione_um_contrato);
    }

    @Override
    public Fragment getFragment() {
        // An empty bundle stands in for missing extras, so the fragment always gets non-null
        // arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        Fragment contractListFragment = new ListContratoFragment();
        contractListFragment.setArguments(bundle);
        return contractListFragment;
    }

    @Override
    public void onContratoSelected(ContratoTO contratoSelecionado) {
        FuncionalidadeTP funcionalidadeTP = null;
        if (getIntent().getExtras() != null) {
            // Stays null when the intent carries no such extra.
            funcionalidadeTP = (FuncionalidadeTP) getIntent().getExtras().getSerializable("login.redirect");
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Putting null removes the key, and this runs before any branch, so a default saved under
        // the previous contract does not outlive the switch.
        edit.putString("agendamentoOnlinePacienteDefault", null).apply();

        if (funcionalidadeTP == null) {
            finish();
        } else {
            String cdContratoSelecionado = ContratoPrefs.getCdContratoSelecionado(this);

            UsuarioAcessoPO usuarioAcessoPO = new UsuarioAcessoDAO(this).findByFuncionalidadeContrato(
                    cdContratoSelecionado, funcionalidadeTP.getCodigo());

            // Access is denied only when a record exists and says no; a missing record or one
            // without its transfer object counts as permitted.
            if (usuarioAcessoPO == null
                    || usuarioAcessoPO.getUsuarioAcessoTO() == null
                    || usuarioAcessoPO.getUsuarioAcessoTO().isHasPermissao()) {

                Intent intent = new Intent(this, funcionalidadeTP.getFuncionalidadeClazz(this));
                startActivity(intent);
                finish();

            } else {
                // The generic denial text is replaced by a custom one built from the feature's
                // dashboard label when CodeKt enables that for the feature.
                String titulo = new CustomizacaoCliente(getContext()).getLabelDashboard(funcionalidadeTP);
                String mensagem = getString(R.string.acesso_negado);

                if (CodeKt.isToUseCustomMessageMenu(getContext(), funcionalidadeTP)) {
                    mensagem = CodeKt.customMessageMenu(getContext(), titulo);
                }
                // After a denial the activity stays open, so another contract can be picked.
                AlertAndroid.showCriticaDialog(getContext(), mensagem);

            }
        }
    }
}
