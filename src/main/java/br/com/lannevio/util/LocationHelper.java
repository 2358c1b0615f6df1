/*
 * Finds the device's position by listening to the enabled GPS and network providers on parallel
 * threads and reports it through an OnLocationFinish callback. It also offers static helpers for
 * distances, Google geocoding and directions URLs. getCurrentLocationNew reuses the static
 * currentLocation when it is at most two minutes old; otherwise startService runs one thread per
 * provider. Each thread tries the last known fix and then listens for live updates for
 * timeoutSeconds. The threads share currentLocation, the flag finded and a per-request map of
 * finished providers, and update them while synchronized on the instance. isBetterLocation decides
 * when a fix replaces the cached one.
 */
package br.com.lannevio.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import br.com.tcsistemas.common.string.StringHelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
	private static final String TAG = "LocationHelper";
	public static final Locale LOCALE_BRASIL = new Locale("pt", "BR");

	/**
	 * Multiplied by 1000 for Thread.sleep, so the default of 10 waits 10000 ms per provider.
	 */
	private int timeoutSeconds = 10;
	/**
	 * This field is static, so every instance and every provider thread reads and replaces the
	 * same fix.
	 */
	private static Location currentLocation;
	/**
	 * Becomes true once beforeOnLocationFinished has been called and is never reset. After that,
	 * the instance skips last-known fixes and no longer reports not found. Live fixes that beat
	 * the cache are still delivered.
	 */
	private Boolean finded = false;
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * A cached fix counts as fresh when the current time minus its fix time is at most 120000 ms.
	 * A fix taken 90 s ago gives 90000, which is delivered on a new thread; a fix taken 3 minutes
	 * ago starts a new search.
	 */
	public void getCurrentLocationNew(final Context context, final OnLocationFinish locationFinish) {

		if (currentLocation != null) {

			Date d = new Date();
			if (d.getTime() - currentLocation.getTime() <= TWO_MINUTES) {
				new Thread(new Runnable() {
					public void run() {
						locationFinish.OnLocationFinished(currentLocation);
					}
				}).start();
				return;
			} else
				startService(context, locationFinish);
			return;
		}

		startService(context, locationFinish);
	}

	/**
	 * With no provider enabled, the caller gets beforeOnLocationNotAvailable. Without fine or
	 * coarse permission it gets beforeOnLocationNotFound. Both are called on the calling thread,
	 * before any worker thread starts.
	 */
	private void startService(final Context context, final OnLocationFinish locationFinish) {
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			providers.add(LocationManager.GPS_PROVIDER);
		
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			providers.add(LocationManager.NETWORK_PROVIDER);

		if (providers.isEmpty()) {
			if (locationFinish != null)
				locationFinish.beforeOnLocationNotAvailable();
			return;
		} 
		
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (locationFinish != null)
				locationFinish.beforeOnLocationNotFound();
			return;
		}

		// Every provider is marked unfinished before any thread starts, so a fast thread's
		// completion check cannot miss a provider whose thread has not begun.
		final Map<String, Boolean> mapProviderFinished = new HashMap<String, Boolean>(providers.size());
		for (String provider : providers) {
			
			Log.i(TAG, "Habilitado: " + provider);
			mapProviderFinished.put(provider, false);
		}
		
		for (final String provider : providers) {
				new Thread(new Runnable() {
					public void run() {
			
						Looper.prepare();
						if (provider != null) {
							// Without either location permission the thread ends here; startService
							// has already reported not found for this request.
							if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								return;
							}
							// The last known fix is delivered at once if it beats the cache and
							// nothing has been delivered yet.
							Location loc = locationManager.getLastKnownLocation(provider);
							if (loc != null && isBetterLocation(loc)) {
								synchronized (LocationHelper.this) {
									if (!finded) {
										Log.i(TAG, "Já existe e é bom: " + provider);
										currentLocation = loc;
										if (locationFinish != null) {
											finded = true;
											locationFinish.beforeOnLocationFinished(currentLocation);
										}
									}
								}
							}
						}
							// A live fix that beats the cache replaces it and is delivered. After
							// its first fix, better or not, the listener unregisters and marks its
							// provider finished.
							LocationListener locationListener = new LocationListener() {
								@Override
								public void onStatusChanged(String provider, int status, Bundle extras) {
								}
			
								public void onLocationChanged(Location loc) {
									Log.i(TAG, "Encontrado: " + provider);
									synchronized (LocationHelper.this) {
									if (loc != null && isBetterLocation(loc)) {
										currentLocation = loc;
										if (locationFinish != null) {
											finded = true;
											locationFinish.beforeOnLocationFinished(currentLocation);
										}
									}
									locationManager.removeUpdates(this);
									mapProviderFinished.put(provider, true);
									}
								}
			
								public void onProviderEnabled(String provider) {
									Log.i(TAG, "Habilitado: " + provider);
								}
			
								public void onProviderDisabled(String provider) {
									Log.i(TAG, "Desabilitado: " + provider);
									locationManager.removeUpdates(this);
								}
							};
			
							final HandlerThread handlerThread = new HandlerThread(TAG + provider);
							handlerThread.start();
							// Asks for updates no more often than every 1000 ms or 5 m, delivered
							// on a looper thread of their own, while this worker thread sleeps.
							locationManager.requestLocationUpdates(provider, 1000, 5, locationListener, handlerThread.getLooper());
							try {
								Thread.sleep(timeoutSeconds * 1000);
							} catch (InterruptedException e) {
							}
							locationManager.removeUpdates(locationListener);
							handlerThread.quit();
							Log.i(TAG, "Finalizando: " + provider);
			
							// If nothing has been delivered, the not-found callback fires when the
							// check finds every entry true. With two providers it waits for the
							// second to finish.
							synchronized (LocationHelper.this) {
			
								mapProviderFinished.put(provider, true);
								if (!finded && locationFinish != null) {
									boolean termineuTodos = true;
									for (Map.Entry<String, Boolean> entry : mapProviderFinished.entrySet()) {
										if (!entry.getValue())
											termineuTodos = false;
									}
			
									if (termineuTodos) {
										Log.i(TAG, "Nenhum encontrado");
										locationFinish.beforeOnLocationNotFound();
									} else
										Log.i(TAG, "Alguém ainda está pesquisando...");
								}
							}
					}
				}).start();
		}
	}

	/**
	 * Compares age first, then accuracy in meters. A fix 3 minutes newer gives 180000 > 120000 and
	 * wins, while one 3 minutes older loses. At equal age, accuracy 20 against 50 gives -30 and
	 * wins. A fix 30 s newer at 150 against 50 gives 100, which is less accurate but within 200,
	 * so it wins only from the same provider.
	 */
	protected static boolean isBetterLocation(Location location) {

		if (currentLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the
		// new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentLocation.getProvider());

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Returns null when there is no current location. The distance is rounded to whole kilometers
	 * with a floor of 1: 400 m gives 0.4, which rounds to 0 and becomes 1, while 2600 m gives 3. A
	 * non-numeric string throws NumberFormatException.
	 */
	public static Integer getDistanceBetween(Location myLocation, String lat, String lon) {
		if (myLocation == null)
			return null;

		float[] resultado = new float[4];
		Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), Double.parseDouble(lat.replace(",", ".")), // obs nr
																																// usa
																																// ponto
																																// ao
																																// invés
																																// de
				// virgula para pontos decimais!
				Double.parseDouble(lon.replace(",", ".")), resultado);

		float dimensao = resultado[0] / 1000f;
		dimensao = Math.round(dimensao);
		// Because the test is negated, a NaN distance also becomes 1.
		if (!(dimensao > 0))
			dimensao = 1;

		return (int) dimensao;
	}

	public static Integer getDistanceBetween(Location myLocation, double lat, double lon) {
		if (myLocation == null)
			return null;

		float[] resultado = new float[4];
		Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), lat, lon, resultado);

		float dimensao = resultado[0] / 1000f;
		dimensao = Math.round(dimensao);
		if (!(dimensao > 0))
			dimensao = 1;

		return (int) dimensao;
	}

	/**
	 * Kilometers are returned unrounded, so 400 m gives 0.4 rather than 1.
	 */
	public static Float getDistanceBetweenInKm(Location myLocation, double lat, double lon) {
		if (myLocation == null)
			return null;

		float[] resultado = new float[4];
		Location.distanceBetween(myLocation.getLatitude(), myLocation.getLongitude(), lat, lon, resultado);

		return resultado[0] / 1000f;
	}

	public static List<Address> getFromLocation(double lat, double lng, int maxResult, Context context) {
		CustomizacaoCliente customizacao = new CustomizacaoCliente(context);
		Map<String, String> params = new HashMap<String, String>();
		// Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, so
		// -23.5 becomes -23.500000.
		params.put("latlng", String.format(Locale.ENGLISH, "%1$f,%2$f", lat, lng));
		params.put("sensor", "true");
		params.put("language", Locale.getDefault().getCountry());
		params.put("key", customizacao.getGoogleMapsApiKey());

		List<Address> retList = new ArrayList<Address>();

		try {
			// O endereco do servico pode vir da configuracao (url_geocode)
			String url = StringHelper.coalesce(customizacao.getParametroConfigurador("url_geocode"), "https://maps.googleapis.com/maps/api/geocode/json");

			RequestHelper rh = new RequestHelper(context);
			String json = rh.get(TAG,url, params);

			JSONObject jsonObj = new JSONObject(json);

			String status = jsonObj.getString("status");
			if ("OK".equalsIgnoreCase(status)) {
				JSONArray results = jsonObj.getJSONArray("results");

				for (int i = 0; i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);

					String formatted_address = result.getString("formatted_address");
					Address addr = new Address(new Locale("pt", "BR"));
					addr.setAddressLine(0, formatted_address);
					retList.add(addr);
				}
			}

		} catch (ClientProtocolException e1) {
			Log.e(LocationHelper.class.getName(), "Error calling Google geocode webservice.", e1);
		} catch (IOException e1) {
			Log.e(LocationHelper.class.getName(), "Error calling Google geocode webservice.", e1);
		} catch (JSONException e) {
			Log.e(LocationHelper.class.getName(), "Error parsing Google geocode webservice response.", e);
		}
		return retList;
	}

	/**
	 * Returns a Location only when the first result has a component typed locality,
	 * administrative_area_level_2 or administrative_area_level_1 whose long_name matches cidade.
	 * It returns null otherwise, including when cidade is null and when a caught network error
	 * occurs.
	 */
	public static Location getFromLocation(String endereco, String cidade, Context context) {
		CustomizacaoCliente customizacao = new CustomizacaoCliente(context);
		Location retorno = null;
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("address", endereco);
			params.put("sensor", "true");
			params.put("language", Locale.getDefault().getCountry());
			params.put("region", "br");
			params.put("key", customizacao.getGoogleMapsApiKey());

			String url = "https://maps.google.com/maps/api/geocode/json";

			RequestHelper rh = new RequestHelper(context);
			String json = rh.get(TAG,url, params);

			ObjectMapper mapper = new ObjectMapper();
			JsonNode rootNode = mapper.readTree(json);

			String status = rootNode.path("status").asText();
			if ("OK".equalsIgnoreCase(status)) {

				// path() returns a missing node instead of null, so absent results give an empty
				// component list. Only the first entry of each types array is then compared.
				JsonNode address_components = rootNode.path("results").path(0).path("address_components");

				boolean equalCity = false;
				for (int i = 0; i < address_components.size(); i++) {
					JsonNode node = address_components.get(i);

					String tipo = node.path("types").path(0).asText();
					if (("locality".equalsIgnoreCase(tipo) || "administrative_area_level_2".equalsIgnoreCase(tipo) || "administrative_area_level_1".equalsIgnoreCase(tipo)) && cidade != null
							&& comparaNomes(cidade, node.path("long_name").asText())) {
						equalCity = true;
						break;
					}
				}

				if (equalCity) {
					retorno = new Location("google");
					JsonNode location = rootNode.path("results").path(0).path("geometry").path("location");

					retorno.setLatitude(Double.parseDouble(location.path("lat").asText()));
					retorno.setLongitude(Double.parseDouble(location.path("lng").asText()));
				}
			}

		} catch (ClientProtocolException e) {
			LogHelper.log(e);
			Log.e(LocationHelper.class.getName(), "Error calling Google geocode webservice.", e);
		} catch (IOException e) {
			LogHelper.log(e);
			Log.e(LocationHelper.class.getName(), "Error calling Google geocode webservice.", e);
		}
		return retorno;
	}

	/**
	 * Both names get the same steps, so d'Oeste and d Oeste end up equal.
	 */
	private static boolean comparaNomes(String nome1, String nome2) {

		// Nessas comparações o "'" é considerado "SPACE"
		nome1 = nome1.replaceAll("'", " ");
		nome2 = nome2.replaceAll("'", " ");

		nome1 = StringHelper.retirarAcentos(nome1);
		nome2 = StringHelper.retirarAcentos(nome2);

		return nome1.equalsIgnoreCase(nome2);
	}

	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}

	/**
	 * Each provider thread reads this when it begins waiting, so set it before calling
	 * getCurrentLocationNew.
	 */
	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	/**
	 * No API key is added. Double concatenation always uses a dot, so -23.5,-46.6 appears as
	 * origin=-23.5,-46.6.
	 */
	public static String getDirectionsUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		// Sensor disabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

		return url;
	}

}
