/*
 * Edits the name criterion. The activity gives ContainerFragActivity a title and a
 * NomePrestadorFrag, and the fragment prefills an input from the nome argument. Confirming writes
 * the text into the previous back-stack entry's SavedStateHandle under PARAM_NOME and navigates
 * up, so the calling destination reads the value there. The home button pops the stack without
 * writing anything.
 */
package br.com.lannevio.guia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.util.AnalyticsHelper;

import com.bradebex.cassi.R;

public class NomeActivity extends ContainerFragActivity {

	/**
	 * Used both as the argument key for the starting text and as the SavedStateHandle key for the
	 * result, so the caller writes and reads a single key.
	 */
	public static final String PARAM_NOME = "nome";

	@Override
	public String getActivityTitle() {
		return getResources().getString(R.string.nome_do_prestador);
	}

	@Override
	public FragmentExtended getFragment() {
		return new NomePrestadorFrag();
	}


	public static class NomePrestadorFrag extends FragmentExtended {

		private NavController navController;
		private View view;
		private EditText campo;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

			new AnalyticsHelper( getContext() ).trackScreen(R.string.nome_do_prestador);

			Bundle args = getArguments();
			// Without arguments the field starts empty; if the arguments lack the key, getString
			// returns null, which the EditText also shows as empty.
			String nome = args != null ? args.getString(PARAM_NOME) : "";

			view = inflater.inflate( R.layout.ly_simple_input, null, false );
			// The controller is looked up from the activity's layoutFrag host, so this fragment
			// must be shown inside that navigation host.
			navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);
			actionBar();

			campo = (EditText) view.findViewById( R.id.editText );
			campo.setText(nome);

			Button button = (Button) view.findViewById( com.facebook.R.id.button );
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value is stored on the previous entry before navigateUp, so it is
					// already in that entry's handle when the caller becomes current again.
					navController.getPreviousBackStackEntry().getSavedStateHandle().set(
							PARAM_NOME, campo.getText().toString()
					);
					navController.navigateUp();
				}
			});

			// Required for this fragment's onOptionsItemSelected to receive the home item.
			setHasOptionsMenu(true);
			return view;
		}

		/**
		 * The custom view is set but its display is switched off, so the bar shows the plain title
		 * with the back arrow.
		 */
		private void actionBar() {
			ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			ActionBar actionBar = supportActionBar;
			if (actionBar != null) {
				actionBar.setCustomView (R.layout.ly_dash_actionbar);
				actionBar.setDisplayShowTitleEnabled(true);

				actionBar.setTitle(getResources().getString(R.string.nome_do_prestador));

				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow);
				actionBar.show();
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int i = item.getItemId();
			if (i == android.R.id.home) {
				// Pops without writing to the saved state, so backing out leaves no new value for
				// the caller.
				navController.popBackStack();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}
}
