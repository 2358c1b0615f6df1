/*
 * Picks which screen opens for the second client-specific feature slot, based on the operator
 * configured for this build. getActivityTitle reads the slot's title from CustomizacaoCliente.
 * getFragment maps the configured operator code to an OperadoraTP and builds that operator's
 * fragment, usually by loading a class by name. A null operator, an operator with no case, or any
 * exception during creation all end in ServicoIndisponivelFragment.
 */
package br.com.lannevio.funcionalidesespecificas;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.consulta.paciente.PacienteActivity;
import br.com.lannevio.publicacoes.ListPublicacaoFragment;
import br.com.lannevio.publicacoes.model.TipoPostagem;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

public class FuncionalidadeEspecifica2Activity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return new CustomizacaoCliente(this).getTituloFuncionalidade(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_2);
    }

    @Override
    public Fragment getFragment() {
        // parseByCodigo can yield null. In that case the switch is skipped and the fallback below
        // supplies the unavailable-service fragment.
        OperadoraTP operadora = OperadoraTP.parseByCodigo(new CustomizacaoCliente(getContext()).getIdOperadora());
        Fragment frag = null;
        if (operadora != null) {
            // A single catch covers every case. ClassNotFoundException, instantiation errors, a
            // ClassCastException from the casts and NumberFormatException are only logged, and
            // frag then keeps whatever it held when the throw happened.
            try {
                Bundle args;
                switch (operadora) {

                    case CABESP:
                        // Loading by class name means the target only has to exist at runtime. If
                        // it is absent from the build, Class.forName throws, and the catch leaves
                        // frag null.
                        frag = (Fragment) Class.forName("br.com.lannevio.funcionalidadeextra.AutorizacoesFragment").newInstance();
                        break;
                    case CASSI:
                        frag = (Fragment) Class.forName("br.com.lannevio.cassi.funcionalidadeespecifica.ContribuicoesFragment").newInstance();
                        break;
                    case UNIMED_PELOTAS:
                        frag = (Fragment) Class.forName("br.com.lannevio.unimedpelotas.funcionalidadeextra.ResultadoExame").newInstance();
                        break;
                    case PASA:
                        frag = (Fragment) Class.forName("br.com.lannevio.psicologiaviva.fragment.PsicologiaVivaFrag").newInstance();
                        break;
                    case FIAT:
                        frag = (Fragment) Class.forName("br.com.lannevio.fiat.funcionalidadeplanodecuidados.PlanoDeCuidados").newInstance();
                        break;
                    case SOMPO:
                        frag = (Fragment) Class.forName("br.com.lannevio.funcionalidadeextra.reembolsorn.ReembolsoRNFragment").newInstance();
                        break;
                    case CAMARJ:
                        args = new Bundle();
                        // frag is assigned before the type id is parsed. If parseInt on the
                        // configured value throws, the list fragment is returned anyway, with no
                        // arguments set.
                        frag = new ListPublicacaoFragment();
                        TipoPostagem tipoPublicacao = new TipoPostagem();
                        tipoPublicacao.setId(Integer.parseInt(new CustomizacaoCliente(this.getContext()).getTipoPostagemFuncionalidadeExtra(FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_2)));
                        args.putSerializable("paramTipoPostagem", tipoPublicacao);
                        frag.setArguments(args);
                        break;
                    case UNIMED_SUL_CAPIXABA:
                        frag = new PacienteActivity.Frag();
                        args = new Bundle();
                        // A Class object is Serializable, so the next screen's class itself
                        // travels in the Bundle under "paramNextScreen".
                        args.putSerializable("paramNextScreen", Class.forName("br.com.lannevio.funcionalidadesespecificas.token.AutenticadorActivity"));
                        frag.setArguments(args);
                        break;
                    case SMILE:
                        frag = (Fragment) Class.forName("br.com.lannevio.smile.funcionalidadeextra.geolife.GeoLifeFragment").newInstance();
                        break;
                    case CLINIPAM:
                        frag = (Fragment) Class.forName("com.bradebex.mobile2.clinipam.funcionalidadeextra.ResultadoExames").newInstance();
                        break;
                    case METRUS:
                        frag = (Fragment) Class.forName("br.com.lannevio.agrupamentos.presenter.AgrupamentoSaudeFragment").newInstance();
                        break;
                    case SMILEMOBI:
                        frag = (Fragment) Class.forName("br.com.lannevio.especifico.ChatFragment").newInstance();
                        break;
                    default:
                        // Operators without a dedicated case get the unavailable-service screen
                        // directly, with no reflection involved.
                        frag = new ServicoIndisponivelFragment();
                        break;
                }
            } catch (Exception ex) {
                LogHelper.log(ex);
            }
        }

        // This covers a null operator and any exception thrown before frag was assigned.
        if (frag == null)
            frag = new ServicoIndisponivelFragment();

        return frag;
    }
}
