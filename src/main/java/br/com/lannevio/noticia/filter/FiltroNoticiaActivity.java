/*
 * Shows a news filter screen. The fragment reads a FiltroNoticiaTO from its arguments and fills a
 * list of content types, plus a list of every stored news category pre-checked from the filter's
 * category ids. On the button click it writes the checked category ids back into the same object
 * and returns it as an OK result under the paramFiltroNoticia key before closing.
 */
package br.com.lannevio.noticia.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.AndroidUtils;
import br.com.lannevio.persistencia.dao.CategoriaNoticiaDAO;
import br.com.lannevio.persistencia.po.CategoriaNoticiaPO;
import br.com.lannevio.to.noticia.Categoria;
import br.com.lannevio.util.AnalyticsHelper;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FiltroNoticiaActivity extends ContainerFragActivity {

    @Override
    public String getActivityTitle() {
        return getResources().getString(R.string.filtrar);
    }

    @Override
    public Fragment getFragment() {
        Fragment fragment = new FiltroNoticiaFrag();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class FiltroNoticiaFrag extends FragmentExtended {

        private View viewPrincipal;
        private CategoriaAdapter categoriaAdapter;
        private FiltroNoticiaTO filtroNoticiaTO;

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            new AnalyticsHelper(getContext()).trackScreen("Filtro noticia");

            viewPrincipal = inflater.inflate(R.layout.ly_filtro_noticia, null, false);

            // If the key is absent, this yields null and the later getCategoriaList call fails.
            filtroNoticiaTO = (FiltroNoticiaTO)getArguments().getSerializable("paramFiltroNoticia");

            AQuery aq = new AQuery(viewPrincipal);

            aq.id(R.id.listview_tipo).
                    adapter(new TipoConteudoAdapter(getActivity()));

            // getListView acts on the view last selected by aq.id, so this call sizes the
            // content-type list; the second call below sizes the category list.
            AndroidUtils.setListViewHeightBasedOnChildren(aq.getListView());

            List<CategoriaNoticiaPO> categorias = new CategoriaNoticiaDAO(getContext()).findAll();
            // One Categoria per stored record, kept in the order findAll returns them.
            List<Categoria> categoriaList = new ArrayList<Categoria>(categorias.size());
            for(CategoriaNoticiaPO po : categorias){
                categoriaList.add(po.getCategoria());
            }

            categoriaAdapter =
                    new CategoriaAdapter(getActivity(), categoriaList, filtroNoticiaTO.getCategoriaList());

            aq.id(R.id.listview_categoria).adapter(categoriaAdapter);

            AndroidUtils.setListViewHeightBasedOnChildren(aq.getListView());

            aq.id(com.facebook.R.id.button).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The set is built anew from each item's flag rather than from the row views,
                    // so categories unchecked since opening drop out; for example, flags true only
                    // on ids 2 and 5 give {2, 5}.
                    Set<Integer> listaCategorias = new HashSet<Integer>();

                    for (int i=0; i < categoriaAdapter.getCount(); i++) {

                        Categoria categoria = categoriaAdapter.getItem(i);

                        if (categoria.getChecked()) {
                            listaCategorias.add(categoria.getIdCategoria());
                        }
                    }

                    filtroNoticiaTO.setCategoriaList(listaCategorias);

                    Intent intent = new Intent();
                    intent.putExtra("paramFiltroNoticia", filtroNoticiaTO);
                    // The TO instance taken from the arguments is returned, now holding the new
                    // category set.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });

            return viewPrincipal;
        }
    }
}
