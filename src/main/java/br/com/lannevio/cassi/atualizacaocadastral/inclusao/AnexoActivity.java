/*
 * Shows one attachment image downloaded from a URL passed in the launching intent. The activity
 * hands its extras to AnexoFragment, which reads the URL under PARAM and, when online, starts
 * Processo. Processo shows the spinner in place of the image on the UI thread and downloads and
 * decodes the bitmap on a background thread. It then restores the image view and shows a failure
 * toast if the download failed. The fragment keeps one Processo in a field, and starting a new one
 * or destroying the fragment cancels the last one.
 */
package br.com.lannevio.cassi.atualizacaocadastral.inclusao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;

import com.bradebex.cassi.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class AnexoActivity extends ContainerFragActivity {

	public static final String PARAM = "AnexoActivityParam";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getActivityTitle() {
		return getString(R.string.detalhes);
	}

	@Override
	public Fragment getFragment() {
		Fragment fragment = new AnexoFragment();
		// The extras must contain PARAM, because onCreateView casts that entry to String and uses
		// it as the URL.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
	
	public static class AnexoFragment extends FragmentExtended{

		private View viewPrincipal;
		private View viewProgress;
		private ImageView imageView;
		/**
		 * Processo writes this on the background thread and onPostExecute reads it on the UI
		 * thread; when a later download fails before decoding, it still holds the previous image.
		 */
		Bitmap bitmap;
		private Processo processo;

		private String urlAnexo;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			viewPrincipal = inflater.inflate(R.layout.ly_atualizacao_anexo, null);
			viewProgress = viewPrincipal.findViewById(R.id.progress);
			imageView = (ImageView) viewPrincipal.findViewById(R.id.imageView);

			urlAnexo = (String) getArguments().getSerializable(PARAM);
			
			if(isOnline(getActivity())){
				refresh();
			}else{
				toastResource(getActivity(), R.string.offline);
			}
			
			return viewPrincipal;
		}
		
		protected void refresh() {
			// A cancelled AsyncTask does not run onPostExecute, so the older task can no longer
			// overwrite the image or show a toast once the new one has started.
			if (processo != null) {
				processo.cancel(true);
			}
			processo = new Processo();
			AsynctaskHelper.executeAsyncTask(processo, new Void[0]);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (processo != null) {
				processo.cancel(true);
			}
		}
		
		private void startLoading(){
			viewProgress.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
		}

		private void finishLoading(){
			viewProgress.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
		
		class Processo extends AsyncTask<Void, String, Boolean> {

			@Override
			protected void onPreExecute() {
				startLoading();
			};
			
			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					if(isOnline(getActivity())){
						Date inicio = new Date();

						URL url = new URL(urlAnexo);
						InputStream inputStream = url.openConnection().getInputStream();
						try {
							// The stream is closed in finally, so a decode error, which is caught
							// below, still closes it.
							bitmap = BitmapFactory.decodeStream(inputStream);
						} finally {
							inputStream.close();
						}

						RequestHelper.fakeDelay(inicio);
					}else{
						return false;
					}
				} catch (Exception e) {
					LogHelper.log(e);
					return false;
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean status) {
				finishLoading();
				imageView.setImageBitmap(bitmap);
				if (status == null || !status) {
					toastResource(getActivity(), R.string.falha_acesso_servidor);
				}
			}

		}	
		
	}

}
