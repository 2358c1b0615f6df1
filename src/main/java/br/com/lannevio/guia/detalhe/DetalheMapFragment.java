/*
 * Shows a non-interactive map of one provider read from the fragment arguments, framing the
 * provider's pin together with the user's current location when one can be obtained.
 * onActivityCreated only requests the map asynchronously; the map-ready callback does the rest. It
 * builds a shared LatLngBounds.Builder, starts a location lookup (or asks for location permission
 * first) and registers a map-loaded callback. Both the location result and the map-loaded callback
 * move the camera from that same builder, so whichever runs later sees every point added so far.
 * Tapping the map or the pin, or calling click, opens a full map screen for the same provider.
 */
package br.com.lannevio.guia.detalhe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import br.com.lannevio.to.PrestadorTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.LocationHelper;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.OnLocationFinish;
import br.com.tcsistemas.common.string.StringHelper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bradebex.cassi.R;

public class DetalheMapFragment extends SupportMapFragment {
    /**
     * Request code matched in onRequestPermissionsResult so the location lookup resumes after the
     * user answers.
     */
    private static final int REQ_PERMISSION_LOCATION = 200;
    private GoogleMap map;
    private NavController navController;
    /**
     * Created inside the map-ready callback and reused by onRequestPermissionsResult; onDestroy
     * marks it cancelled so the location-unavailable toasts are suppressed once the fragment is
     * gone.
     */
    private OnLocationFinish locationFinish;
    /**
     * Set once a user location arrives; the map-loaded callback then skips its final zoom to 15,
     * because the bounds already frame both points.
     */
    private boolean hasPosition = false;
    private PrestadorTO prestadorTO;
    private LatLng latLngPrestador;
    /**
     * Chooses between the star pin and the plain pin. It is read when marker options are built, so
     * a change made after the map is ready appears only once setMarker is called.
     */
    private boolean isFavorite = false;
    private AnalyticsHelper analyticsHelper;

    public DetalheMapFragment() {}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        analyticsHelper = new AnalyticsHelper(getActivity());
        analyticsHelper.trackScreen(R.string.detalhes);

        // Every navigation from this map goes through the controller of the activity's layoutFrag
        // host.
        navController = Navigation.findNavController(getActivity(),
                R.id.layoutFrag);

        OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                // Zoom controls, gestures and the my-location button are all off, so the map acts
                // as a static preview and taps reach the click listeners below.
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setAllGesturesEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                // The user dot is enabled only when fine location is already granted, since the
                // Maps API rejects setMyLocationEnabled without that permission.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }

                Bundle arguments = getArguments();
                if (arguments != null){
                    // The provider arrives as a Serializable under the key prestadorTO; the same
                    // key is used when forwarding it to the map screen.
                    prestadorTO = (PrestadorTO)arguments.getSerializable("prestadorTO");
                }

                latLngPrestador = new LatLng(prestadorTO.getLatitudeAsDouble(), prestadorTO.getLongitudeAsDouble());

                // Starts with only the provider point and gains the user point when a location
                // arrives; both camera moves build from it, so the framed area grows to include
                // the user.
                final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                boundsBuilder.include(latLngPrestador);

                locationFinish = new OnLocationFinish() {
                    @Override
                    public void OnLocationNotFound() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the toast once onDestroy has cancelled the listener.
                                    if (!isCancelled()) {
                                        Toast.makeText(getActivity(), R.string.localizacao_nao_disponivel, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void OnLocationNotAvailable() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isCancelled()) {
                                        Toast.makeText(getActivity(), R.string.localizacao_nao_disponivel, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void OnLocationFinished(final Location location) {
                        if (getActivity() != null) {
                            // The map must be changed on the UI thread, so the update is posted
                            // there; the null check drops it if the fragment is no longer
                            // attached.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hasPosition = true;
                                    LatLng latLngUser = new LatLng(location.getLatitude(), location.getLongitude());
                                    boundsBuilder.include(latLngUser);
                                    CameraUpdate cameraUpdate;
                                    try {
                                        // The 70-pixel padding keeps both pins away from the
                                        // edges; newLatLngBounds can throw if the map view has no
                                        // size yet, which the catch handles.
                                        cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 70);
                                        map.moveCamera(cameraUpdate);
                                    } catch (Exception e) {
                                        LogHelper.log(e);
                                        try {
                                            // Fallback centres on the midpoint of the bounds at
                                            // zoom 10, a wider view than the single-pin zoom of
                                            // 15.
                                            cameraUpdate = CameraUpdateFactory.newLatLngZoom(boundsBuilder.build().getCenter(), 10);
                                            map.moveCamera(cameraUpdate);
                                        } catch (Exception e1) {
                                            LogHelper.log(e1);
                                        }
                                    }
                                }
                            });
                        }
                    }
                };
                // With permission already granted the lookup starts at once; otherwise the dialog
                // is shown and onRequestPermissionsResult starts the same lookup if the user
                // grants it.
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationHelper locationHelperNew = new LocationHelper();
                    locationHelperNew.getCurrentLocationNew(getActivity(), locationFinish);
                } else {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            REQ_PERMISSION_LOCATION);
                }
                // Options are built now but the pin is added only in the map-loaded callback.
                final MarkerOptions prestadorMarker = new MarkerOptions().position(latLngPrestador).icon(BitmapDescriptorFactory.fromResource(
                        isFavorite ? R.drawable.map_pin_star : R.drawable.map_pin));

                try {
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                        @Override
                        public void onMapLoaded() {
                            // Adding the pin and framing wait until the map has loaded, when the
                            // view has a size for newLatLngBounds.
                            map.addMarker(prestadorMarker);

                            CameraUpdate cameraUpdate;
                            try {
                                cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 70);
                                map.moveCamera(cameraUpdate);
                            } catch (Exception e) {
                                LogHelper.log(e);
                                try {cameraUpdate = CameraUpdateFactory.newLatLngZoom(boundsBuilder.build().getCenter(), 10);
                                    map.moveCamera(cameraUpdate);
                                } catch (Exception e1) {
                                    LogHelper.log(e1);
                                }
                            }

                            // Without a user location the bounds hold a single point, for example
                            // only the provider's coordinates, so the camera is then zoomed to 15
                            // around that point.
                            if (!hasPosition)
                                map.animateCamera(CameraUpdateFactory.zoomTo(15F));
                        }
                    });
                } catch (Exception e) {
                    LogHelper.log(e);
                }

                // Returning true consumes the marker tap, so the default info window and camera
                // move do not happen; the tap is handled exactly like a map tap.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        onClickMapa().onMapClick(null);
                        return true;
                    }
                });

                map.setOnMapClickListener(onClickMapa());
            }
        };
        getMapAsync(onMapReadyCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (locationFinish != null){
            locationFinish.setCancelled(true);
        }
    }

    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    /**
     * Redraws the pin after setFavorite: clear removes every marker before the single provider pin
     * is re-added. It does nothing before the map is ready.
     */
    public void setMarker(){
        if (map != null){
            MarkerOptions marker = new MarkerOptions().position(latLngPrestador).icon(BitmapDescriptorFactory.fromResource(
                    isFavorite ? R.drawable.map_pin_star : R.drawable.map_pin));

            map.clear();
            map.addMarker(marker);
        }
    }

    /**
     * Lets the hosting screen trigger the same analytics event and navigation as a tap on the map.
     */
    public void click(){
        onClickMapa().onMapClick(null);
    }

    /**
     * Returns a new listener on each call. It logs the analytics button event, then opens the map
     * screen with the provider only if both latitude and longitude strings are non-blank;
     * otherwise it shows a dialog saying the map cannot be shown.
     */
    private GoogleMap.OnMapClickListener onClickMapa() {
        return new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                analyticsHelper.trackButton(R.string.visualizar_mapa, AnalyticsHelper.CategoriaTracker.GUIA_MEDICO);
                if (!StringHelper.isBlank(prestadorTO.getLatitude()) && !StringHelper.isBlank(prestadorTO.getLongitude())) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("prestadorTO", prestadorTO);
                    navController.navigate(R.id.action_detalhe_prestador_fragment_to_mapa_fragment, bundle);
                } else {
                    AlertAndroid.showConfirmDialogPadrao(getActivity(), R.string.nao_eh_possivel_visualizar_mapa);
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case REQ_PERMISSION_LOCATION: {
                // An empty grantResults means the request was interrupted; on denial the map keeps
                // showing only the provider.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationHelper locationHelperNew = new LocationHelper();
                    locationHelperNew.getCurrentLocationNew(getActivity(), locationFinish);
                }
            }
        }
    }


}
