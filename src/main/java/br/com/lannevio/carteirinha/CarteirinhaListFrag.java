/*
 * Builds a swipeable stack of member cards for the active family group. It reads an optional card
 * layout and contract from the fragment arguments, tints the content area, picks and orders the
 * members, and hands them to a CarteirinhaAdapter shown in a ViewPager with a vertical page
 * indicator. The flip and QR buttons do not touch the cards themselves; they broadcast a local
 * intent carrying the current page index for a receiver to act on. Close and back both pop the
 * navigation stack down to the dashboard, using the view stored by onCreateView.
 */
package br.com.lannevio.carteirinha;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.FragmentExtended;
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.persistencia.po.CarteirinhaLayoutPO;
import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.ContratoTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.tcsistemas.common.string.StringHelper;

import com.bradebex.cassi.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarteirinhaListFrag extends FragmentExtended {

    public static final String TAG = "CarteirinhaListFrag";

    private CirclePageIndicator mIndicator;
    private CarteirinhaAdapter adapter;

    private ImageButton botaoFechar;
    private ImageButton botaoQRCode;
    private ImageButton botaoVirar;

    private ViewPager mPager;
    private View view;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the action bar so the card fills the screen; the cast requires the host activity
        // to be an ActivityExtended.
        final ActionBar actionBar = ((ActivityExtended) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        CustomizacaoCliente custom = new CustomizacaoCliente(getActivity());

        view = inflater.inflate(R.layout.ly_carteirinha, null);
        mPager = view.findViewById(R.id.pager);

        View llContent = view.findViewById(R.id.layout_content);

        CarteirinhaLayoutTO carteirinha = null;
        ContratoTO contratoTO = null;

        if (getArguments() != null) {
            if (getArguments().containsKey("CarteirinhaTOParam")) {
                carteirinha = (CarteirinhaLayoutTO) getArguments().getSerializable("CarteirinhaTOParam");
            }

            if (getArguments().containsKey("contratoTOParam")) {
                contratoTO = (ContratoTO) getArguments().getSerializable("contratoTOParam");
            }
        }

        // With a layout, its background string is parsed as a colour, and a null or unparsable
        // value (which is logged) leaves black. Without a layout, the client customization colour
        // is used.
        if (carteirinha != null) {
            int bg = Color.BLACK;
            if (carteirinha.getCorBackground() != null) {
                try {
                    bg = Color.parseColor(carteirinha.getCorBackground());
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            }
            llContent.setBackgroundColor(bg);
        } else {
            llContent.setBackgroundColor(custom.getBackgroundColorCarteirinha());
        }

        UsuarioTO usuario = new UsuarioDAO(getContext()).findUsuario();
        List<CarteirinhaLayoutPO> listaCarteirinha = new CarteirinhaLayoutDAO(getContext()).findAll();
        GrupoFamiliaDAO grupoDAO = new GrupoFamiliaDAO(getContext());

        List<GrupoFamiliaTO> lista;
        // With no contract, and either no layout or just one stored layout, every active member is
        // loaded. Otherwise a layout filters by its nickname, falling back to the contract code
        // only when that finds nothing and a contract exists. A contract alone filters by contract
        // code. Example: no contract, a layout and two stored layouts take the nickname query, and
        // an empty result stays empty.
        if (contratoTO == null && (carteirinha == null || listaCarteirinha.size() == 1)) {
            lista = grupoDAO.findAtivo();
        } else if (carteirinha != null) {
            lista = grupoDAO.findAtivoByNickname(carteirinha.getNickname());
            if (lista.isEmpty() && contratoTO != null) {
                lista = grupoDAO.findAtivoByContrato(contratoTO.getCdContrato());
            }
        } else {
            lista = grupoDAO.findAtivoByContrato(contratoTO.getCdContrato());
        }

        List<GrupoFamiliaTO> listaPrincipal = new ArrayList<>();
        List<GrupoFamiliaTO> listaLogados = new ArrayList<>();
        List<GrupoFamiliaTO> listaTitulares = new ArrayList<>();

        // Members with a disabled card are skipped. Each other member lands in exactly one bucket,
        // checked in order: flagged as logged in or matching the user's registration number
        // ignoring case, then holder (getTitular true), then everyone else.
        for (GrupoFamiliaTO to : lista) {
            if (to.isCartaoDesabilitado()) continue;

            if (to.getFgLogado() || (to.getMatricula() != null && to.getMatricula().equalsIgnoreCase(usuario.getMatricula()))) {
                listaLogados.add(to);
            } else if (to.getTitular() != null && to.getTitular()) {
                listaTitulares.add(to);
            } else {
                listaPrincipal.add(to);
            }
        }

        // Only the last bucket is sorted, by a case-sensitive name comparison; the logged-in and
        // holder buckets keep the order the DAO returned.
        Collections.sort(listaPrincipal, new Comparator<GrupoFamiliaTO>() {
            @Override
            public int compare(GrupoFamiliaTO lhs, GrupoFamiliaTO rhs) {
                return lhs.getNome().compareTo(rhs.getNome());
            }
        });

        // Order: logged-in user first, then holders, then the remaining members by name
        List<GrupoFamiliaTO> sortLista = new ArrayList<>();
        sortLista.addAll(listaLogados);
        sortLista.addAll(listaTitulares);
        sortLista.addAll(listaPrincipal);

        // With no member to show, the failure message goes through showConfirmDialogAndFinish and
        // an empty placeholder view is returned instead of the card layout.
        if(sortLista.isEmpty()) {
            AlertAndroid.showConfirmDialogAndFinish(getActivity(), getString(R.string.falha_buscar_dados_beneficiario));
            return new View(getActivity());
        }

        adapter = new CarteirinhaAdapter(getContext(), sortLista, getActivity().getSupportFragmentManager(), carteirinha);
        // The parent fragment is cast to the listener type, so this fragment must sit inside a
        // parent that implements CarteirinhaFrag.ImagemInvalidaInterface.
        adapter.listener = (CarteirinhaFrag.ImagemInvalidaInterface) getParentFragment();

        mPager.setAdapter(adapter);

        mIndicator = view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOrientation(LinearLayout.VERTICAL);

        botaoFechar = view.findViewById(R.id.botao_fechar);
        botaoFechar.setOnClickListener(v -> {
            if (getActivity() != null) {
                backPress();
            }
        });

        botaoVirar = view.findViewById(R.id.botao_virar);
        botaoVirar.setOnClickListener(v -> {
            // The zero-based page index tells the receiver which card to flip.
            Intent i = new Intent(Actions.getRotateCarteirinha());
            i.putExtra("posicaoCarteirinhaPara", mPager.getCurrentItem());
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        });

        // The QR button is only made visible and wired when the customization defines a QR field;
        // otherwise it stays as the layout declares it.
        if (StringHelper.isNotBlank(custom.getCampoQrCode())){
            botaoQRCode = view.findViewById(R.id.botao_qrcode);
            botaoQRCode.setVisibility(View.VISIBLE);
            botaoQRCode.setOnClickListener(v -> {
                    Intent i = new Intent(Actions.getQRCodeCarteirinha());
                    i.putExtra("posicaoCarteirinhaPara", mPager.getCurrentItem());
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
            });
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this fragment as lifecycle owner, so while the fragment is active, back
        // goes to the dashboard rather than popping a single entry.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                backPress();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void backPress() {
        // With inclusive set to false, every destination above dashboard_fragment is popped and
        // the dashboard stays on top.
        Navigation.findNavController(view).popBackStack(R.id.dashboard_fragment, false);
    }

}
