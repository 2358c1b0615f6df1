package br.com.lannevio.guia.detalhe;

import android.os.Bundle;

import br.com.lannevio.to.PrestadorTO;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Mapa em tela cheia do prestador (mapa_fragment), aberto pelo mapa do detalhe com "prestadorTO":
 * o pino do prestador, com zoom e gestos.
 */
public class MapaFrag extends SupportMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PrestadorTO prestadorTO = (PrestadorTO) getArguments().getSerializable("prestadorTO");
        getMapAsync(map -> {
            LatLng posicao = new LatLng(prestadorTO.getLatitudeAsDouble(), prestadorTO.getLongitudeAsDouble());
            map.getUiSettings().setZoomControlsEnabled(true);
            map.addMarker(new MarkerOptions().position(posicao).title(prestadorTO.getNome_prestador()));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(posicao, 15F));
        });
    }
}
