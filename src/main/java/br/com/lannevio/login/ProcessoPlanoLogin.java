package br.com.lannevio.login;

import android.app.Activity;

import br.com.lannevio.guia.plano.ProcessoPlano;
import br.com.lannevio.persistencia.dao.PesquisaDAO;
import br.com.lannevio.persistencia.po.CriterioPesquisaPO;
import br.com.lannevio.to.CriterioPesquisaTO;
import br.com.lannevio.to.PlanoTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

/**
 * Depois do login, busca os planos da operadora e grava o plano do usuario logado como criterio
 * de pesquisa do guia. Se o plano nao estiver na lista o criterio nao muda.
 */
public class ProcessoPlanoLogin extends ProcessoPlano {

    private final String idPlano;

    public ProcessoPlanoLogin(Activity activity, CustomizacaoCliente customizacaoCliente, String idPlano) {
        super(activity.getApplicationContext(), customizacaoCliente);
        this.idPlano = idPlano;
    }

    @Override
    protected void onPostExecute(Boolean sucesso) {
        if (isCancelled() || sucesso == null || !sucesso || idPlano == null) {
            return;
        }
        try {
            for (PlanoTO plano : itens) {
                if (idPlano.equalsIgnoreCase(plano.getCodigo_legado())) {
                    CriterioPesquisaTO criterioPesquisa = new CriterioPesquisaTO();
                    criterioPesquisa.setNmPlano(plano.getDescricao());
                    criterioPesquisa.setIdPlano(plano.getCodigo_legado());
                    new PesquisaDAO(context).createOrUpdate(new CriterioPesquisaPO(criterioPesquisa));
                    break;
                }
            }
        } catch (Exception e) {
            LogHelper.log(e);
        }
    }
}
