/*
 * onCreate reads every state, with its cities, once from the raw JSON resource, then chooses the
 * first screen from the incoming extra. mostraEstados and mostraCidades each replace the
 * unfiltered itens, clear the search box and call filtra, which refills the adapter with the items
 * whose normalized text contains the normalized term. A tap goes through seleciona, which either
 * moves from states to cities or sets the result and finishes. listandoCidades and
 * cidadeDepoisDoEstado together decide what back and up do.
 */
package br.com.lannevio.util.widget.estadoscidades;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.util.LogHelper;

import com.bradebex.cassi.R;

/**
 * Seletor de estado ou de cidade, com busca (sem diferenciar acentos e maiúsculas).
 * Com o extra "estado_to" (true) lista os estados e devolve o escolhido em "estado_to" (EstadoTO).
 * Com o extra "cidade_to" (EstadoTO, basta a uf) lista as cidades desse estado e devolve a escolhida
 * em "cidade_to" (CidadeTO); uf vazia ou desconhecida mostra antes a lista de estados.
 * Os dados vêm de res/raw/estados_cidades.json (estados e municípios do IBGE, do pacote npm
 * cidades-estados-brasil-json 1.0.3, licença ISC).
 */
public class EstadoCidadeActivity extends ActivityExtended {

    public static final String PARAM_ESTADO = "estado_to";
    public static final String PARAM_CIDADE = "cidade_to";

    private ListView listView;
    private EditText campoBusca;
    private List<EstadoTO> estados = new ArrayList<>();
    /**
     * Itens da tela atual (estados ou cidades), antes da busca.
     */
    private List<Object> itens = new ArrayList<>();
    private ArrayAdapter<Object> adapter;
    /**
     * Written only by mostraEstados and mostraCidades, and read by onBackPressed.
     */
    private boolean listandoCidades;
    /**
     * True quando a cidade foi pedida sem uf: o voltar na lista de cidades volta aos estados.
     */
    private boolean cidadeDepoisDoEstado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_estado_cidade);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = findViewById(R.id.listview_estado_cidade);
        listView.setEmptyView(findViewById(R.id.textview_estado_cidade_vazio));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // getItem reads the adapter's filtered rows, so the position matches what is shown, not
        // itens.
        listView.setOnItemClickListener((parent, view, position, id) -> seleciona(adapter.getItem(position)));

        campoBusca = findViewById(R.id.edittext_busca_estado_cidade);
        campoBusca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText("") in mostraEstados and mostraCidades also reaches this watcher.
                filtra(s.toString());
            }
        });

        try {
            estados = carregaEstados();
        } catch (IOException e) {
            // On failure estados stays the empty list, so the screen shows only the empty view.
            LogHelper.log(e);
        }

        // This extra carries an EstadoTO, not a CidadeTO, and only its uf is used, to look up the
        // full state with its cities.
        EstadoTO estadoDaCidade = (EstadoTO) getIntent().getSerializableExtra(PARAM_CIDADE);
        if (estadoDaCidade != null) {
            EstadoTO estado = procuraEstado(estadoDaCidade.getUf());
            if (estado != null) {
                mostraCidades(estado);
            } else {
                // The user picks the state first; seleciona then opens its cities instead of
                // returning the state.
                cidadeDepoisDoEstado = true;
                mostraEstados();
            }
        } else {
            mostraEstados();
        }
    }

    private List<EstadoTO> carregaEstados() throws IOException {
        try (InputStream in = getResources().openRawResource(R.raw.estados_cidades)) {
            return ProcessoConfiguracao.mapper.readValue(in, new TypeReference<List<EstadoTO>>() {
            });
        }
    }

    private EstadoTO procuraEstado(String uf) {
        // A null or blank uf counts as missing.
        if (uf == null || uf.trim().isEmpty()) {
            return null;
        }
        for (EstadoTO estado : estados) {
            // Only the requested uf is trimmed, and case is ignored: " sp " matches a state whose
            // uf is "SP".
            if (uf.trim().equalsIgnoreCase(estado.getUf())) {
                return estado;
            }
        }
        return null;
    }

    private void mostraEstados() {
        listandoCidades = false;
        setTitle(getString(R.string.estado_cidade_titulo_estado));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(null);
        }
        // A copy, so itens never aliases estados.
        itens = new ArrayList<>(estados);
        campoBusca.setText("");
        filtra("");
    }

    private void mostraCidades(EstadoTO estado) {
        listandoCidades = true;
        setTitle(getString(R.string.estado_cidade_titulo_cidade));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(estado.getNome());
        }
        // A state whose cities are null gets an empty list, which shows the empty view.
        itens = estado.getCidades() != null ? new ArrayList<>(estado.getCidades()) : new ArrayList<>();
        campoBusca.setText("");
        filtra("");
    }

    private void filtra(String busca) {
        String termo = normaliza(busca);
        List<Object> filtrados = new ArrayList<>();
        for (Object item : itens) {
            // An empty term keeps every item. Otherwise it is a substring match: "Goiá" normalizes
            // to "goia", which is contained in "goias".
            if (termo.isEmpty() || normaliza(item.toString()).contains(termo)) {
                filtrados.add(item);
            }
        }
        adapter.clear();
        adapter.addAll(filtrados);
        adapter.notifyDataSetChanged();
    }

    // "São Paulo" e "sao paulo" ficam iguais
    private static String normaliza(String texto) {
        if (texto == null) {
            return "";
        }
        // NFD splits each accented letter into its base letter and a combining mark, which \p{M}
        // removes; "Ç" becomes "c" after lowercasing.
        return Normalizer.normalize(texto, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase()
                .trim();
    }

    private void seleciona(Object item) {
        if (item instanceof EstadoTO) {
            EstadoTO estado = (EstadoTO) item;
            if (cidadeDepoisDoEstado) {
                mostraCidades(estado);
            } else {
                // Devolve o estado sem a lista de cidades
                Intent data = new Intent();
                // Intent extras are serialized, so the copy leaves out the city list and carries
                // only id, uf and nome.
                data.putExtra(PARAM_ESTADO, new EstadoTO(null, estado.getId(), estado.getUf(), estado.getNome()));
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (item instanceof CidadeTO) {
            Intent data = new Intent();
            // Only the city goes back; the caller does not get its state from this result.
            data.putExtra(PARAM_CIDADE, (CidadeTO) item);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the states only from the city list of the state-then-city flow. Anywhere
        // else the activity closes without setting a result here.
        if (listandoCidades && cidadeDepoisDoEstado) {
            mostraEstados();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same rule as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
