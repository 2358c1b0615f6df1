/*
 * Starts a new request by showing the account holder's contact data and a button that continues to
 * member selection. ApresentacaoFragment reads the holder from the local GrupoFamiliaDAO and fills
 * name, matricula, phone and email through AQuery. A blank phone or email is replaced with the
 * not-informed text. The button forwards the ConfiguracaoAtualizacaoTO received in the extras to
 * BeneficiarioActivity, but only while online.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.cassi.atualizacaocadastral.to.ConfiguracaoAtualizacaoTO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.to.TitularTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.widget.FooterButton;
import br.com.lannevio.util.widget.ListFragmentBase;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

public class ApresentacaoActivity extends ContainerFragActivity {

	private CustomizacaoCliente customizacaoCliente;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		customizacaoCliente = new CustomizacaoCliente(ApresentacaoActivity.this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.nova_solicitacao);
	}

	@Override
	public Fragment getFragment() {
		Bundle params = getIntent().getExtras();
		// Starting without extras still gives the fragment an empty Bundle, so getArguments() in
		// onCreateView is non-null and the configuration read from it is simply null.
		if(params == null){
			params = new Bundle();
		}
		
		Fragment fragment = new ApresentacaoFragment();
		fragment.setArguments(params);
		return fragment;
	}
	
	public static class ApresentacaoFragment extends ListFragmentBase{

		private View viewPrincipal;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			viewPrincipal = inflater.inflate(R.layout.ly_atualizacao_apresentacao, null);

			// Declared final so the click listener can forward the same object; a null value is
			// passed on as a null extra.
			final ConfiguracaoAtualizacaoTO configuracaoAtualizacaoTO = (ConfiguracaoAtualizacaoTO) getArguments().getSerializable("ConfiguracaoAtualizacaoTO");
			
		    FooterButton footerButton = (FooterButton) viewPrincipal.findViewById(R.id.button);
		    footerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		if(isOnline(getActivity())){
			    		Intent intent = new Intent(getActivity(), BeneficiarioActivity.class);
			    		intent.putExtra("ConfiguracaoAtualizacaoTO", configuracaoAtualizacaoTO);
			    		startActivity(intent);
		    		} else {
		    			toastResource(getActivity(), R.string.offline);
		    		}
				}
			});
		    
			// refresh reads only the local DAO, but the fields are filled only when online;
			// offline they keep the layout's defaults.
			if(isOnline(getActivity())){
				refresh();
			}else{
				toastResource(getActivity(), R.string.offline);
			}

			return viewPrincipal;
		}
		
		protected void refresh() {
			String _naoInformado = getString(R.string.nao_informado);

			TitularTO titularTO = new GrupoFamiliaDAO(getContext()).findTitular();
			// When no holder is stored, the views are left untouched.
			if(titularTO != null){
				AQuery aq = new AQuery(viewPrincipal);
				aq.id(R.id.textview_nome).text(titularTO.getNome());
				aq.id(R.id.textview_matricula).text(titularTO.getMatricula());
				String telefone = titularTO.getTelefone();
				aq.id(R.id.textview_telefone).text(StringHelper.isBlank(telefone) ? _naoInformado : telefone);
				aq.id(R.id.textview_email).text(!StringHelper.isBlank(titularTO.getEmail()) ? titularTO.getEmail() : _naoInformado);
			}
		}
		
	}

}
