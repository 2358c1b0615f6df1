/*
 * Hosts the change-password screen and picks its implementation by the operator configured for the
 * client. getFragment builds an operator-specific fragment by class name, or the built-in Frag,
 * and hands it the launching intent's extras. Frag in turn picks an operator-specific
 * RecuperaSenhaOperadora strategy, delegates its view to it and forwards its destruction. Any
 * class that cannot be loaded or built by reflection is logged and turned into a RuntimeException.
 */
package br.com.lannevio.login.trocarsenha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.login.LoginParsedTO;
import br.com.lannevio.login.recuperarsenha.RecuperaSenhaOperadora;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

public class TrocarSenhaActivity extends ContainerFragActivity {

    CustomizacaoCliente customizacaoCliente;

    @Override
    public String getActivityTitle() {

        // The field is assigned only here and getFragment reads it, so this method must run before
        // getFragment.
        customizacaoCliente = new CustomizacaoCliente(this);

        return customizacaoCliente.getTituloTrocarSenha();
    }

    @Override
    public Fragment getFragment() {
        OperadoraTP operadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.getIdOperadora());
        Fragment fragment = null;

        // A null operator goes straight to Frag, and so does any operator not listed below; listed
        // operators load their own fragment class by name, which needs a public no-argument
        // constructor.
        if (operadoraTP == null) {
            fragment = new Frag();
        } else {

            try {

                switch (operadoraTP) {
                    case SOMPO:
                        fragment = (Fragment) Class.forName("br.com.lannevio.login.TrocarSenhaSompo").newInstance();
                        break;

                    case CASSI:
                        fragment = (Fragment) Class.forName("br.com.lannevio.cassi.login.TrocarSenhaCassi").newInstance();
                        break;

                    case DIVICOM:
                        fragment = (Fragment) Class.forName("br.com.lannevio.divicom.trocarsenha.TrocarSenhaDivicom").newInstance();
                        break;
                    case DIVICOM_EMPRESA:
                        fragment = (Fragment) Class.forName("br.com.lannevio.divicomempresas.trocarsenha.TrocarSenhaDivicom").newInstance();
                        break;

                    default:
                        fragment = new Frag();

                        break;
                }

            } catch (Exception e) {
                LogHelper.log(e);
                // Covers a missing class and also failed instantiation or cast, all reported with
                // the same message.
                throw new RuntimeException("Classe não encontrada");
            }
        }

        // The intent extras, which may be null, become the fragment's arguments; this is how Frag
        // receives the login data and the redirect.
        fragment.setArguments(getIntent().getExtras());

        return fragment;
    }

    /**
     * Built-in change-password fragment that hands its layout and lifecycle to a strategy object
     * chosen by operator.
     */
    @Deprecated
    public static class Frag extends FragmentExtended {

        private String idOperadora;
        private CustomizacaoCliente customizacaoCliente;
        private View viewPrincipal;

        private RecuperaSenhaOperadora trocaSenhaOperadora;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            customizacaoCliente = new CustomizacaoCliente(getActivity());
            // Read once at creation; onCreateView turns it into an operator each time the view is
            // built.
            idOperadora = customizacaoCliente.getIdOperadora();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LoginParsedTO loginParsedTO;
            FuncionalidadeTP redirect;
            if (this.getArguments() != null) {
                // Each value is null when its key is absent or when there are no arguments at all;
                // the key spellings must match what the launcher writes.
                loginParsedTO = getArguments().containsKey("loginParsedPAram") ? (LoginParsedTO) getArguments().getSerializable("loginParsedPAram") : null;
                redirect = getArguments().containsKey("login.redirect") ? (FuncionalidadeTP) getArguments().getSerializable("login.redirect") : null;
            } else {
                loginParsedTO = null;
                redirect = null;
            }

            OperadoraTP operadora = OperadoraTP.parseByCodigo(idOperadora);

            trocaSenhaOperadora = null;

            if (operadora != null) {

                switch (operadora) {
                    case MAPFRE:
                    case ABERTTA:
                        // MAPFRE and ABERTTA share one strategy; every strategy receives the host
                        // cast to ActivityExtended, so the host activity must be one.
                        trocaSenhaOperadora = new TrocarSenhaMapfre((ActivityExtended) getActivity(), customizacaoCliente, loginParsedTO, redirect);
                        break;

                    case SAO_BERNARDO:
                        trocaSenhaOperadora = new TrocarSenhaSaoBernardo((ActivityExtended) getActivity(), customizacaoCliente, loginParsedTO, redirect);
                        break;

                    case CASU:
                        try {
                            // Built by name through its four-argument constructor; the parameter
                            // types must match exactly, or the lookup fails and the fragment
                            // throws.
                            trocaSenhaOperadora = (RecuperaSenhaOperadora) Class.forName("br.com.lannevio.casu.trocarsenha.TrocarSenhaCasu").getDeclaredConstructor(ActivityExtended.class, CustomizacaoCliente.class, LoginParsedTO.class, FuncionalidadeTP.class).newInstance((ActivityExtended) getActivity(), customizacaoCliente, loginParsedTO, redirect);
                        } catch (Exception e) {
                            LogHelper.log(e);
                            throw new RuntimeException("Classe não encontrada");
                        }
                        break;

                    case PBASSIST:
                        try {
                            trocaSenhaOperadora = (RecuperaSenhaOperadora) Class.forName("br.com.lannevio.login.trocarsenha.TrocarSenhaPbAssist").getDeclaredConstructor(ActivityExtended.class, CustomizacaoCliente.class, LoginParsedTO.class, FuncionalidadeTP.class).newInstance((ActivityExtended) getActivity(), customizacaoCliente, loginParsedTO, redirect);
                        } catch (Exception e) {
                            LogHelper.log(e);
                            throw new RuntimeException("Classe não encontrada");
                        }
                        break;

                    /**
                     * Customizacao para a Fundaffemg
                     ***/
                    case FUNDAFFEMG:
                        try {
                            trocaSenhaOperadora = (RecuperaSenhaOperadora) Class.forName("br.com.lannevio.login.trocarsenha.TrocarSenhaFundaffemg").getDeclaredConstructor(ActivityExtended.class, CustomizacaoCliente.class, LoginParsedTO.class, FuncionalidadeTP.class).newInstance((ActivityExtended) getActivity(), customizacaoCliente, loginParsedTO, redirect);
                        } catch (Exception e) {
                            LogHelper.log(e);
                            throw new RuntimeException("Classe não encontrada");
                        }
                        break;

                    default:
                        // Any operator not listed above uses the Caberj strategy.
                        trocaSenhaOperadora = new TrocarSenhaCaberj((ActivityExtended) getActivity(), customizacaoCliente, loginParsedTO, redirect);
                        break;
                }

            }

            // Reached only when the operator is null, because every switch branch assigns a
            // strategy or throws; so unknown and missing operators both end up with Caberj.
            if (trocaSenhaOperadora == null) {
                trocaSenhaOperadora = new TrocarSenhaCaberj((ActivityExtended) getActivity(), customizacaoCliente, loginParsedTO, redirect);
            }
            // The strategy builds the view, and the fragment only returns it.
            viewPrincipal = trocaSenhaOperadora.onCreate(inflater, container, savedInstanceState);

            return viewPrincipal;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // The null check covers destruction before onCreateView ever ran.
            if (trocaSenhaOperadora != null) {
                trocaSenhaOperadora.onDestroy();
            }
        }
    }

}
