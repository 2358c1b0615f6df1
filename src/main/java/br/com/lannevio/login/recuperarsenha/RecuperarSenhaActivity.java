/*
 * Shows the forgot-password screen: the activity supplies a title from CustomizacaoCliente and a
 * Frag, and Frag picks at view creation the RecuperaSenhaOperadora that builds the screen, keeping
 * it so its onDestroy runs when the fragment is destroyed.
 */
package br.com.lannevio.login.recuperarsenha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.cassi.login.RecuperaSenhaCassi;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.util.CustomizacaoCliente;

/**
 * "Esqueci minha senha", aberta pelo login e pela troca de senha (extra "paramMatricula"): hospeda
 * o RecuperaSenhaOperadora da operadora, RecuperaSenhaCassi para a 19 e RecuperaSenhaVale para as demais.
 */
public class RecuperarSenhaActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getLabelEsqueciSenha();
    }

    @Override
    public Fragment getFragment() {
        return new Frag();
    }

    /**
     * Thin host: the screen's view and its cleanup come entirely from the RecuperaSenhaOperadora
     * chosen in onCreateView.
     */
    public static class Frag extends FragmentExtended {

        private RecuperaSenhaOperadora recuperaSenhaOperadora;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(getActivity());
            String idOperadora = customizacaoCliente.getIdOperadora();
            ActivityExtended activity = (ActivityExtended) getActivity();
            // OperadoraTP.CASSI gets RecuperaSenhaCassi with no matricula; any other result of
            // parseByCodigo falls to RecuperaSenhaVale.
            if (OperadoraTP.parseByCodigo(idOperadora) == OperadoraTP.CASSI) {
                recuperaSenhaOperadora = new RecuperaSenhaCassi(activity, idOperadora, customizacaoCliente);
            } else {
                // With no arguments bundle the matricula is null; with a bundle that lacks
                // "paramMatricula" it is null as well.
                String matricula = getArguments() != null ? getArguments().getString("paramMatricula") : null;
                recuperaSenhaOperadora = new RecuperaSenhaVale(activity, idOperadora, customizacaoCliente, matricula);
            }
            return recuperaSenhaOperadora.onCreate(inflater, container, savedInstanceState);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Null when the fragment is destroyed before onCreateView ran, so the delegate is told
            // to clean up only once it exists.
            if (recuperaSenhaOperadora != null) {
                recuperaSenhaOperadora.onDestroy();
            }
        }
    }
}
