/*
 * Opens an external web page for the logged-in member instead of showing a screen of its own, then
 * finishes the hosting activity. onCreate records a screen view, builds the URL from the
 * configured base plus an encoded member document, and hands it to ChromeClientHelper with the
 * action bar colour.
 */
package br.com.lannevio.cassi.funcionalidadeespecifica;

import android.os.Bundle;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.ChromeClientHelper;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

import java.io.IOException;

public class ContribuicoesFragment extends FragmentExtended {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsHelper analyticsHelper = new AnalyticsHelper(getContext());
		analyticsHelper.trackScreen(R.string.titulo_default_func_especifica_2);

		CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(getContext());

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(customizacaoCliente.getUrlFuncEspecifica2());
		// Ensures exactly one separator before the appended segment: a base ending in "abc" gets
		// "/" added, while one already ending in "/" is left alone.
		if(!customizacaoCliente.getUrlFuncEspecifica2().endsWith("/")){
			stringBuilder.append("/");
		}

		GrupoFamiliaDAO grupoFamiliaDAO = new GrupoFamiliaDAO(getActivity());
		GrupoFamiliaTO grupoFamiliaTO = grupoFamiliaDAO.findLogado();
		try {
			// With no logged-in member the URL ends at the slash with nothing appended.
			if(grupoFamiliaTO != null){
				// NO_WRAP keeps the Base64 output on one line so it can sit in the URL. The
				// standard alphabet is used, so the segment may contain '+', '/' or '='.
				// getBytes() uses the platform default charset.
				String cpfBase64 = new String(Base64.encode(grupoFamiliaTO.getCpf().getBytes(), Base64.NO_WRAP));
				stringBuilder.append(cpfBase64);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}


		ChromeClientHelper chromeClientHelper = new ChromeClientHelper(getActivity());
		String url = stringBuilder.toString();
		chromeClientHelper.withUrl(url);

		LogHelper.log("Extra 2", url);
		chromeClientHelper.withColor(ContextCompat.getColor(getActivity(), R.color.action_bar_background_color));
		chromeClientHelper.open();

		// Finishing right after open() leaves the opened page in front, with nothing of this
		// activity left behind it.
		getActivity().finish();

	}



}
