/*
 * Fills the provider detail layout from the PrestadorTO argument: name, specialty, address, phone,
 * qualification rows, buttons to the other detail screens, a favourite toggle and an embedded map.
 * prestadorTO, prestadorDAO and buttonFavorito are set in onCreateView before any listener can
 * run. mostraFavorito reads them to match the button and, when it exists, the map marker to the
 * stored favourite state. The sub-screens receive this fragment's own arguments unchanged.
 */
package br.com.lannevio.guia.detalhe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.common.AcreditacaoTP;
import br.com.lannevio.persistencia.dao.PrestadorDAO;
import br.com.lannevio.persistencia.po.PrestadorPO;
import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;

/**
 * Detalhe de um prestador (detalhe_prestador_fragment), aberto pelo resultado da busca e pelos
 * favoritos com "prestadorTO" e "OperadoraGuiaTO.PARAM": o mapa (DetalheMapFragment), o endereço,
 * o telefone, as qualificações e as telas de horário, equipe, outras especialidades, outros planos,
 * mais informações e inconsistência, que recebem os mesmos argumentos. O botão de favorito guarda ou
 * tira o prestador dos favoritos (PrestadorDAO) e avisa a lista de favoritos.
 */
public class DetalhePrestadorFrag extends FragmentExtended {

    private PrestadorTO prestadorTO;
    private PrestadorDAO prestadorDAO;
    /**
     * Stays null when the provider has no coordinates, so mostraFavorito checks it before touching
     * the map.
     */
    private DetalheMapFragment mapFragment;
    private Button buttonFavorito;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AnalyticsHelper(getActivity()).trackScreen(R.string.detalhes);
        prestadorTO = (PrestadorTO) getArguments().getSerializable("prestadorTO");
        prestadorDAO = new PrestadorDAO(getActivity());
        // Resolved from the activity's layoutFrag host, so this fragment has to sit inside that
        // navigation host. The button listeners below capture it.
        final NavController navController = Navigation.findNavController(getActivity(), R.id.layoutFrag);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.detalhes);
            actionBar.setSubtitle("");
        }

        View view = inflater.inflate(R.layout.ly_detalhe_prestador, container, false);
        ((TextView) view.findViewById(R.id.textview_nome)).setText(prestadorTO.getNome_prestador());
        ((TextView) view.findViewById(R.id.textview_especialidade)).setText(
                StringHelper.mergeSeparator(" - ", prestadorTO.getEspecialidade(), prestadorTO.getSubespec()));
        ((TextView) view.findViewById(R.id.textview_endereco)).setText(prestadorTO.getDsEndereco());
        TextView telefone = view.findViewById(R.id.textview_telefone);
        telefone.setText(StringHelper.mergeSeparator(" / ", prestadorTO.getTelefone_primario(), prestadorTO.getTelefone_secundario()));
        telefone.setOnClickListener(v -> {
            // Dialing uses only the primary number, although both numbers are shown. A blank
            // primary makes the tap do nothing. ACTION_DIAL only opens the dialer with the number
            // filled in.
            if (StringHelper.isNotBlank(prestadorTO.getTelefone_primario())) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + prestadorTO.getTelefone_primario())));
            }
        });

        // Uma linha por qualificação conhecida (códigos separados por vírgula)
        LinearLayout qualificacoes = view.findViewById(R.id.layout_qualificacoes);
        // A null qualification string leaves the container empty. Each code is trimmed, so "a, b"
        // is read as "a" and "b". Codes for which parse returns null add no row.
        if (prestadorTO.getQualificacoes() != null) {
            for (String codigo : prestadorTO.getQualificacoes().split(",")) {
                AcreditacaoTP acreditacao = AcreditacaoTP.parse(codigo.trim());
                if (acreditacao != null) {
                    // Inflated against the container but not attached, so the layout params come
                    // from it and addView attaches each row once.
                    TextView item = (TextView) inflater.inflate(R.layout.ly_item_qualificacao, qualificacoes, false);
                    item.setText(acreditacao.getrIdTitulo());
                    item.setCompoundDrawablesWithIntrinsicBounds(acreditacao.getrIdImagem(), 0, 0, 0);
                    qualificacoes.addView(item);
                }
            }
        }

        // Cada botão abre a sua tela com os argumentos deste detalhe
        int[][] telas = {
                {R.id.button_horario, R.id.horario_atendimento_fragment},
                {R.id.button_equipe, R.id.equipe_atendimento_fragment},
                {R.id.button_outras_especialidades, R.id.outras_especialidades_fragment},
                {R.id.button_outros_planos, R.id.outros_planos_fragment},
                {R.id.button_mais_informacoes, R.id.mais_informacoes_fragment},
                {R.id.button_inconsistencia, R.id.inconsistencia_fragment}};
        // Each pair holds the button id first and the destination id second. Each lambda captures
        // its own pair.
        for (final int[] tela : telas) {
            // getArguments() is read at tap time, so the destination gets the same prestadorTO and
            // operator bundle this screen received.
            view.findViewById(tela[0]).setOnClickListener(v -> navController.navigate(tela[1], getArguments()));
        }

        buttonFavorito = view.findViewById(R.id.button_favorito);
        buttonFavorito.setOnClickListener(v -> {
            // The toggle asks the DAO for the current state, then removes or creates the record.
            // The broadcast lets any registered favourites list reload.
            PrestadorPO prestadorPO = new PrestadorPO(prestadorTO);
            if (prestadorDAO.isFavorito(prestadorTO)) {
                prestadorDAO.remove(prestadorPO);
            } else {
                prestadorDAO.create(prestadorPO);
            }
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Actions.getUpdateFavorites()));
            // Re-reads the DAO rather than flipping a local flag, so the button text follows what
            // was actually stored.
            mostraFavorito();
        });

        // O mapa só aparece para um prestador com localização
        if (StringHelper.isNotBlank(prestadorTO.getLatitude()) && StringHelper.isNotBlank(prestadorTO.getLongitude())) {
            // The map gets the same arguments. Adding it through the child fragment manager ties
            // its lifecycle to this fragment.
            mapFragment = new DetalheMapFragment();
            mapFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.layout_mapa, mapFragment).commit();
        } else {
            // Without both coordinates the map area is hidden and mapFragment stays null.
            view.findViewById(R.id.layout_mapa).setVisibility(View.GONE);
        }
        // Called last so that buttonFavorito and, if it was created, mapFragment are set when it
        // runs.
        mostraFavorito();
        return view;
    }

    private void mostraFavorito() {
        // Queries the DAO on every call, so the shown state matches storage after each toggle.
        boolean favorito = prestadorDAO.isFavorito(prestadorTO);
        buttonFavorito.setText(favorito ? R.string.remover_favorito : R.string.adicionar_favorito);
        if (mapFragment != null) {
            mapFragment.setFavorite(favorito);
            mapFragment.setMarker();
        }
    }
}
