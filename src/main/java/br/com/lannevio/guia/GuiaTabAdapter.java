/*
 * Supplies the pages of the guia screen. The constructor creates the fragment instances once:
 * three when the customization has a getUrlRedeDescredenciada value, otherwise two. getItem
 * returns those same instances, and getPageTitle names them by position.
 */
package br.com.lannevio.guia;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.com.lannevio.favoritos.FavoritoFrag;
import br.com.lannevio.guia.descredenciados.presenter.filtros.DescredenciadosFiltrosFragment;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

public class GuiaTabAdapter extends FragmentStatePagerAdapter {

	private Context context;
	private Fragment[] opcoes;

	public GuiaTabAdapter(Context context, FragmentManager fragmentManager ) {
		super(fragmentManager);
		this.context = context;
		CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this.context);

		if(customizacaoCliente.getUrlRedeDescredenciada() != null){
			opcoes = new Fragment[] { new GuiaFrag(), new FavoritoFrag(), new DescredenciadosFiltrosFragment()};
		}else{
			opcoes = new Fragment[] { new GuiaFrag(), new FavoritoFrag()};
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Returns a pre-built instance instead of creating a new fragment on each call.
		return opcoes[position];
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles follow the array order. Position 2 exists only in the three-page case, and any
		// other position returns null.
		switch(position){
			case 0 : return context.getResources().getString( R.string.buscar );
			case 1 : return context.getResources().getString( R.string.favoritos );
			case 2 : return context.getResources().getString( R.string.descredenciados);
		}
		return null;
	}

	@Override
	public int getCount() {
		return opcoes.length;
	}
}
