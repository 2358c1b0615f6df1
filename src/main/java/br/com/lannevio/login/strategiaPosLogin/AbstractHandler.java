/*
 * Base for post-login handlers: the constructor loads the client customization and its operator, a
 * subclass sets idOperadora to claim an operator, and doHandler does nothing until overridden.
 */
package br.com.lannevio.login.strategiaPosLogin;

import android.app.Activity;
import android.view.View;

import br.com.lannevio.common.OperadoraTP;
import br.com.lannevio.util.CustomizacaoCliente;

public abstract class AbstractHandler {

	protected CustomizacaoCliente customizacaoCliente;
	protected OperadoraTP operadoraTP;
	protected String CHAVE_CONFIGURADOR ="mensagem_forcar_atualizacao_cadastral";
	
	protected OperadoraTP idOperadora = null;
	
	public AbstractHandler(Activity activity) {
		customizacaoCliente = new CustomizacaoCliente(activity);
		operadoraTP = OperadoraTP.parseByCodigo(customizacaoCliente.getIdOperadora());
	}
	public boolean accept(Boolean precisaAtualizaCadastral, OperadoraTP operadoraTP){

		// Matches on operator identity alone, without reading the flag; if idOperadora is left
		// null, only a null operator matches.
		return idOperadora == operadoraTP;
	}
	
	protected String msgConfigurador() {
		// Falls back to a single space when nothing is configured under the key.
		String msg = customizacaoCliente.getParametroConfigurador(CHAVE_CONFIGURADOR) != null ? customizacaoCliente.getParametroConfigurador(CHAVE_CONFIGURADOR): " ";
		
		return msg;
	}
	
	public void doHandler(final Activity activity ,final View view) {}
	
}
