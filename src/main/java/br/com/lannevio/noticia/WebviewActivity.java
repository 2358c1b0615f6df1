/*
 * Hosts a fragment that takes a URL from the launching intent's extras, normalises it with
 * corrigeUrl, hands it to ChromeClientHelper with the action bar colour, and then finishes the
 * host activity from inside onCreateView. The fragment also has a second path that loads the URL
 * into an HTML5WebView. In that path, refresh either loads the page directly or, when testarUrl is
 * set, first sends a HEAD request through TestadorUrl. The page loads only after a successful
 * answer; otherwise the service-unavailable layout appears, and its retry button calls refresh
 * again.
 */
package br.com.lannevio.noticia;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.ChromeClientHelper;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.widget.HTML5WebView;

import com.RNFetchBlob.R;
import com.androidquery.AQuery;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WebviewActivity extends ContainerFragActivity {


    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new WebViewFrag();
        // The intent extras become the fragment arguments, so getUrl reads PARAM_URL from whatever
        // extras launched this activity; with no extras, getArguments returns null and getUrl
        // fails.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }


    public boolean onSupportNavigateUp(){
        // Up navigation just closes the activity; returning false reports that no further up
        // handling was done here.
        finish();
        return false;
    }

    public static class WebViewFrag extends FragmentExtended{

        private static final String TAG="WebViewActivity";
        private View viewPrincipal;

        private String url;
        private TestadorUrl testadorUrl;

        private BroadcastReceiver onConnectReceiver;
        private HTML5WebView webViewContent;
        private View progress;
        private FrameLayout layoutContent;
        private View offlineView;
        private View servicoIndisponivelView;
        public static final String PARAM_BYPASS_SETTINGS = "param_bypass_settings";
        public static final String PARAM_URL = "param_url_to_open";
        public static final String PARAM_TITLE = "param_title";
        private boolean testarUrl = false;
        private boolean botaoVoltarPadraoHabilitado = false;

        protected void setTestarUrl(boolean testar){
            this.testarUrl = testar;
        }

        protected void setBotaoVoltarPadrao(boolean botaoVoltarPadraoHabilitado){
            this.botaoVoltarPadraoHabilitado = botaoVoltarPadraoHabilitado;
        }

        protected void trackScreenAnalytics(){
            new AnalyticsHelper(getContext()).trackScreen(com.bradebex.cassi.R.string.noticia);
        }

        protected String getUrl(){
            return getArguments().getString(PARAM_URL);
        }

        /**
         * Extra HTTP headers passed to loadUrl in refresh; empty unless a subclass overrides this.
         */
        protected Map<String, String> getHeaders(){
            return new HashMap<>();
        }

        protected String corrigeUrl(String enderecoPar){

            String novoEndereco;

            if(enderecoPar != null && !enderecoPar.startsWith("http")){
                novoEndereco = "http://" + enderecoPar;
            } else if(enderecoPar != null && enderecoPar.endsWith(".pdf") &&
                    !enderecoPar.contains("http://docs.google.com/gview?embedded=true&url=")){
                novoEndereco = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + enderecoPar;
            } else {
                novoEndereco = enderecoPar;
            }

            return novoEndereco;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            trackScreenAnalytics();

            viewPrincipal = inflater.inflate(com.bradebex.cassi.R.layout.ly_navegador_interno, null);

            offlineView = viewPrincipal.findViewById(com.bradebex.cassi.R.id.layout_offline);
            servicoIndisponivelView = viewPrincipal.findViewById(com.bradebex.cassi.R.id.layout_servico_indisponivel);
            progress = viewPrincipal.findViewById(com.bradebex.cassi.R.id.progress_content);
            layoutContent = (FrameLayout)viewPrincipal.findViewById(com.bradebex.cassi.R.id.layout_content);

            // The field keeps the corrected address, which refresh loads, while the HEAD check in
            // refresh is given the uncorrected getUrl() value.
            url = corrigeUrl(getUrl());
            LogHelper.log(TAG, url);

            // A URL é aberta em uma Chrome Custom Tab e esta activity é encerrada
            ChromeClientHelper cch = new ChromeClientHelper(getActivity());

            cch.setUrl(url);
            cch.withColor(ContextCompat.getColor(getActivity(), com.bradebex.cassi.R.color.action_bar_background_color));
            cch.open();
            // After this the returned view belongs to an activity that is already closing; the web
            // view path below is not started from this method.
            getActivity().finish();

            return viewPrincipal;
        }

        private void mostrarServicoIndisponivel(){

            // Each call attaches a new listener to the retry button, replacing the previous one; a
            // retry refreshes only when isOnlineWithPopup returns true.
            AQuery aq = new AQuery(servicoIndisponivelView);
            aq.id(com.bradebex.cassi.R.id.button_tente_novamente).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOnlineWithPopup(getActivity(), getFragmentManager())){
                        refresh();
                    }
                }
            });

            servicoIndisponivelView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

        protected void refresh(){
            refresh(false);
        }

        /**
         * sinalizadorUrlTestada is true only when TestadorUrl calls back after a successful HEAD,
         * which stops the check from running again and forces the load branch.
         */
        protected void refresh(boolean sinalizadorUrlTestada){
            if(testarUrl && !sinalizadorUrlTestada){
                testadorUrl = new TestadorUrl();
                testadorUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUrl());
            } else {
                offlineView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            LogHelper.log(TAG, url);
                // The web view is created and added to layoutContent once and then reused, so
                // repeated refreshes reload the same view instead of stacking new ones.
                if (webViewContent == null) {
                    webViewContent = new HTML5WebView(getActivity());
                    layoutContent.addView(webViewContent);
                }
                webViewContent.loadUrl(url, getHeaders());
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Unregistering only when a receiver is held avoids the IllegalArgumentException that
            // unregisterReceiver throws for a receiver that was never registered.
            if(onConnectReceiver != null){
                getActivity().unregisterReceiver(onConnectReceiver);
            }
        }

        private class TestadorUrl extends AsyncTask<String, Void, Boolean> {

            /**
             * Runs on a pool thread and sends a HEAD request for the first argument; a 2xx
             * response gives true, while an IOException is printed and gives false.
             */
            protected Boolean doInBackground(String ... url) {

                OkHttpClient cliente = new OkHttpClient();
                Request req = new Request.Builder().url(url[0]).head().build();

                try {
                    return cliente.newCall(req).execute().isSuccessful();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean sucesso){
                super.onPostExecute(sucesso);

                // Success re-enters refresh with the tested flag set, and failure shows the
                // unavailable layout.
                if(!isCancelled()){
                    if(sucesso){
                        refresh(true);
                    } else {
                        mostrarServicoIndisponivel();
                    }
                }
            }
        }

    }
}
