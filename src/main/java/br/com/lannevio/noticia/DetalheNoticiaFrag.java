/*
 * Loads one post in the background from the id of the NoticiaTO passed in the arguments, then
 * fills the detail layout when the load reports success. The load task is created in onCreateView,
 * hides the progress view when it ends and is cancelled in onDestroy; the post is shown only if
 * the task was not cancelled. Each file in the list opens its URL in WebviewActivity, and the home
 * menu item pops the navigation back stack.
 */
package br.com.lannevio.noticia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.AndroidUtils;
import br.com.lannevio.to.NoticiaTO;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.ImageHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

/**
 * Post detail (detalhe_noticias_fragment): loads the post of "noticiaParamTO" from the CMS and
 * shows its type, title, date, text, main image and files (gallery images, podcast audio,
 * videocast video). A file opens in WebviewActivity.
 */
public class DetalheNoticiaFrag extends FragmentExtended {

    /**
     * Root view inflated in onCreateView; mostra and the back navigation find their views and the
     * NavController through it.
     */
    private View mainView;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private ProcessoLoadNoticia processoLoadNoticia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.ly_detalhe_noticia, container, false);
        // Needed for onOptionsItemSelected to receive the home (up) item.
        setHasOptionsMenu(true);

        // requireArguments throws when the fragment has no arguments; only the id of this
        // NoticiaTO is used, so a missing extra fails at getId below.
        NoticiaTO noticiaParam = (NoticiaTO) requireArguments().getSerializable("noticiaParamTO");
        processoLoadNoticia = new ProcessoLoadNoticia(getActivity(), getParentFragmentManager()) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Hidden on every completion, failure included, before deciding whether to show
                // the post.
                new AQuery(mainView).id(R.id.progress).gone();
                // noticiaTO is the task's field filled by the load; a false result, a cancelled
                // task or a null post leaves the screen with only the progress hidden.
                if (!isCancelled() && Boolean.TRUE.equals(result) && noticiaTO != null) {
                    mostra(noticiaTO);
                }
            }
        };
        processoLoadNoticia.execute(noticiaParam.getId());
        return mainView;
    }

    private void mostra(final NoticiaTO noticia) {
        AQuery aq = new AQuery(mainView);
        aq.id(R.id.textview_tipo).text(noticia.getNoticiaTP().getResDescription());
        aq.id(R.id.textview_titulo).text(noticia.getTitulo());
        // A missing date or missing content shows as empty text instead of failing.
        aq.id(R.id.textview_data).text(noticia.getDataAsDate() != null ? DataHelper.format(noticia.getDataAsDate()) : "");
        // Content is HTML, rendered with flags 0, the legacy mode of Html.fromHtml.
        aq.id(R.id.textview_conteudo).text(noticia.getConteudo() != null ? Html.fromHtml(noticia.getConteudo(), 0) : "");
        // Without a main image URL the image view keeps the visibility the layout gives it.
        if (StringHelper.isNotBlank(noticia.getFotoPrincipalUrl())) {
            // The first element of the display size array is sent as the width the CMS image is
            // resized to.
            float largura = AndroidUtils.getDisplayLengthInPixels(getContext())[0];
            aq.id(R.id.imageview).visible().image(ImageHelper.getLinkResize(
                    new CustomizacaoCliente(getContext()).getUrlBaseCMS(), noticia.getFotoPrincipalUrl(), largura));
        }

        ListView arquivos = mainView.findViewById(R.id.listview_arquivos);
        arquivos.setAdapter(new GaleriaArquivoAdapter(getActivity(), noticia.getArquivos()));
        // Measures the list from its items, so it must run after setAdapter.
        AndroidUtils.setListViewHeightBasedOnChildren(arquivos);
        arquivos.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            // position indexes noticia.getArquivos() directly, which matches the row clicked while
            // the adapter shows that same list with no header rows.
            intent.putExtra(WebviewActivity.WebViewFrag.PARAM_URL, noticia.getArquivos().get(position).getUrl());
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returns to the previous navigation destination instead of finishing the activity.
            Navigation.findNavController(mainView).popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (processoLoadNoticia != null) {
            // true also asks to interrupt the load if it is already running.
            processoLoadNoticia.cancel(true);
        }
    }
}
