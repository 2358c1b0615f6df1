/*
 * Shows one membership card as a fragment with a front and a back side. Each side's HTML template
 * has its ${key} placeholders filled from the login JSON in the family group. The result is loaded
 * into a WebView that sits over a background image fetched by AQuery. Touching a side, or a local
 * broadcast carrying this card's position, flips it with a two-stage animation: animation1 on the
 * side leaving, then animation2 on the side arriving. While a flip runs, the clicked field blocks
 * new ones, and ladoZoom tracks which side the zoom button opens. A second broadcast opens
 * QRCodeActivity with a value built from configured fields. Both receivers are registered in
 * onCreateView and removed in onDestroy.
 */
package br.com.lannevio.carteirinha;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.carteirinha.zoomcarteirinha.activity.ZoomCarteirinha;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.login.LoginTO;
import br.com.lannevio.persistencia.dao.CarteirinhaLayoutDAO;
import br.com.lannevio.persistencia.po.CarteirinhaLayoutPO;
import br.com.lannevio.to.CarteirinhaLayoutTO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.util.Actions;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AnalyticsHelper;
import br.com.lannevio.util.CarteirinhaHelper;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LogHelper;
import br.com.tcsistemas.common.date.DataHelper;
import br.com.tcsistemas.common.string.MaskFormatter;
import br.com.tcsistemas.common.string.StringHelper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.bradebex.cassi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AnimationListener so that both flip animations report to onAnimationEnd, which chains
 * the second half of the flip after the first and then releases the flip lock.
 */
public class CarteirinhaFrag extends FragmentExtended implements Animation.AnimationListener {
    /**
     * Serves both as the argument key for this card's position and as the intent extra in the
     * rotate and QR broadcasts. A broadcast acts only when its extra equals posicao, so several
     * cards can listen to the same action.
     */
    public static final String PARAM_POSICAO = "posicaoCarteirinhaPara";
    private static final String TAG = "Carteirinhas";
    private final String TAG_CARENCIAS = "CARENCIAS";
    private final String PREFIX_CARENCIA = "CARENCIA_";
    /**
     * CARENCIA_SERVICO_ and CARENCIA_DATA_ both begin with CARENCIA_, so replace must test these
     * two longer prefixes before PREFIX_CARENCIA, or every such key would fall into the generic
     * branch.
     */
    private final String PREFIX_CARENCIA_SERVICO = "CARENCIA_SERVICO_";
    private final String PREFIX_CARENCIA_DATA = "CARENCIA_DATA_";
    private CustomizacaoCliente customizacaoCliente;
    private View viewPrincipal;
    private LinearLayout cardViewZoom;
    /**
     * Consulted only by CallbackImagemCarteirinha after a failed image load, to learn whether the
     * failure dialog was already shown. It is package-visible and is not assigned anywhere in this
     * class.
     */
    ImagemInvalidaInterface listener;
    /**
     * Read from the arguments in onCreateView; Bundle.getInt yields 0 when the argument is absent.
     */
    private Integer posicao;
    private WebView webview;
    private WebView webviewVerso;

    private View viewFrente;
    private View viewVerso;
    /**
     * Holds the side currently flipping out. It is non-null from the start of animation1 until
     * animation2 ends, and rotate(View) refuses to start while it is set.
     */
    private View clicked;
    private String ZOOM_FRENTE = "frente";
    private String ZOOM_VERSO = "verso";
    /**
     * Computed once in onCreateView from the default shared preferences; the flip handlers read
     * these flags to show or hide cardViewZoom for the side about to appear.
     */
    private boolean exibeZoomFrente;
    private boolean exibeZoomVerso;

    /**
     * animation1 runs on the outgoing side and animation2 on the incoming one. onAnimationEnd
     * tells them apart by reference, so each must stay the same instance for the fragment's life.
     */
    private Animation animation1, animation2;

    private BroadcastReceiver receiverRotate;
    private BroadcastReceiver receiverQrCode;

    /**
     * Starts at the front because the front is the side shown first; each flip sets it to the side
     * that will then be visible.
     */
    private String ladoZoom = ZOOM_FRENTE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so sp sizes in the layout inflated there already use the reset
        // scaledDensity.
        adjustFontScale();
    }

    /**
     * Fixa a escala de fonte em 1 e recalcula a densidade escalada da tela.
     */
    public void adjustFontScale() {
        Configuration configuration = getResources().getConfiguration();
        // Example: fontScale 1.3 and density 2.0 would give scaledDensity 2.6; after the reset it
        // becomes 1 × 2.0 = 2.0, so text stays the same size whatever the system font setting.
        if (configuration.fontScale != 1) {
            try {
                LogHelper.log(TAG, "fontScale=" + configuration.fontScale);
                configuration.fontScale = 1;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    // getMetrics refills the shared metrics object from the display, which is why
                    // scaledDensity is written only afterwards.
                    display.getMetrics(metrics);
                }
                metrics.scaledDensity = configuration.fontScale * metrics.density;
            } catch (Exception e) {
                LogHelper.log(e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AnalyticsHelper(getContext()).trackScreen(R.string.carteirinha);
        customizacaoCliente = new CustomizacaoCliente(getActivity());

        viewPrincipal = inflater.inflate(R.layout.ly_item_carteirinha_new, null);
        viewFrente = viewPrincipal.findViewById(R.id.carteirinhaFrente);
        viewVerso = viewPrincipal.findViewById(R.id.carteirinhaVerso);
        cardViewZoom = viewPrincipal.findViewById(R.id.ly_cardview_btn_zoom);


        // GrupoFamiliaTOParam is dereferenced without a null check here and in the receivers and
        // zoom click, so callers must always supply it; CarteirinhaTOParam is optional.
        final GrupoFamiliaTO grupoFamiliaTO = (GrupoFamiliaTO) getArguments().getParcelable("GrupoFamiliaTOParam");
        CarteirinhaLayoutTO carteirinhaTO = (CarteirinhaLayoutTO) getArguments().getSerializable("CarteirinhaTOParam");
        posicao = getArguments().getInt(CarteirinhaFrag.PARAM_POSICAO);
        // Fallback order when no layout was passed: first a stored layout looked up by the login's
        // NICKNAME, then a layout assembled from the client customization HTML and the group's own
        // card images.
        if (carteirinhaTO == null) {
            try {
                // A JSON read failure is only logged and leads to the default layout below.
                LoginTO loginTO = ProcessoConfiguracao.mapper.readValue(grupoFamiliaTO.getJsonRetornoLogin(), LoginTO.class);
                if (StringHelper.isNotBlank(loginTO.getNICKNAME())) {
                    CarteirinhaLayoutPO carteirinhaLayoutPO = new CarteirinhaLayoutDAO(getActivity()).findByNickname(loginTO.getNICKNAME());
                    if (carteirinhaLayoutPO != null) {
                        carteirinhaTO = carteirinhaLayoutPO.getCarteirinhaLayoutTO();
                    }
                }
            } catch (IOException e) {
                LogHelper.log(e);
            }
            if (carteirinhaTO == null) {
                carteirinhaTO = new CarteirinhaLayoutTO();
                carteirinhaTO.setHtmlFrente(customizacaoCliente.getFrenteCarteirinha());
                carteirinhaTO.setHtmlVerso(customizacaoCliente.getVersoCarteirinha());
                carteirinhaTO.setImagemFrente(grupoFamiliaTO.getImagemCartao());
                carteirinhaTO.setImagemVerso(grupoFamiliaTO.getImagemCartaoVerso());
            }
        }

        // Bound to viewPrincipal, so the id() lookups below resolve inside this card's view only.
        AQuery aQuery = new AQuery(viewPrincipal);


        webview = viewPrincipal.findViewById(R.id.webview);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Wide viewport off together with overview mode, plus fixed NORMAL text size, keeps the
        // card HTML at the WebView's width and unaffected by the user's web text size.
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webview.setWebChromeClient(new WebChromeClient());
        // Touching the front flips to the back. ladoZoom is set before the flip so the zoom
        // button opens the side that will be showing. Returning true consumes the event, so the
        // WebView itself never scrolls or zooms. The handler fires on every MotionEvent, but
        // rotate(View) ignores calls while a flip is running.
        webview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                ladoZoom = ZOOM_VERSO;
                if (exibeZoomVerso) {
                    cardViewZoom.setVisibility(View.VISIBLE);
                } else {
                    cardViewZoom.setVisibility(View.INVISIBLE);
                }
                rotate(viewFrente);
                return true;
            }
        });
        webviewVerso = viewPrincipal.findViewById(R.id.webviewVerso);
        webviewVerso.setBackgroundColor(Color.TRANSPARENT);
        webviewVerso.getSettings().setUseWideViewPort(false);
        webviewVerso.getSettings().setLoadWithOverviewMode(true);
        webviewVerso.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webviewVerso.setWebChromeClient(new WebChromeClient());
        // Mirrors the front's listener: it picks the front's zoom visibility, sets ladoZoom to the
        // front, and flips the back out. It also consumes every event.
        webviewVerso.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (exibeZoomFrente) {
                    cardViewZoom.setVisibility(View.VISIBLE);
                } else {
                    cardViewZoom.setVisibility(View.INVISIBLE);
                }
                ladoZoom = ZOOM_FRENTE;
                rotate(viewVerso);
                return true;
            }
        });


        // coalesce turns a missing template into an empty page; new StringBuilder(null) would
        // throw a NullPointerException.
        StringBuilder frente = new StringBuilder((String) StringHelper.coalesce(carteirinhaTO.getHtmlFrente(), ""));
        StringBuilder verso = new StringBuilder((String) StringHelper.coalesce(carteirinhaTO.getHtmlVerso(), ""));

        InputStream inputStream = null;
        try {
            // The raw plist maps placeholder names to field names in the login JSON; replace looks
            // keys up there before trying the CARENCIA prefixes or CUSTOM.
            inputStream = getResources().openRawResource(R.raw.layout_login_html);
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(inputStream);
            HashMap<String, NSObject> keyMap = rootDict.getHashMap();

            // A failure parsing the plist or the JSON, or inside replace, is only logged. Any side
            // not yet processed is then loaded with its ${...} placeholders left in place.
            JSONObject responseJson = new JSONObject(grupoFamiliaTO.getJsonRetornoLogin());
            replace(frente, keyMap, responseJson);
            replace(verso, keyMap, responseJson);
        } catch (Exception e) {
            LogHelper.log(e);
        } finally {
            // Closed in finally so the raw resource stream is released whether parsing succeeded
            // or not.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogHelper.log(e);
                }
            }
        }
        // A null base URL loads the filled HTML as-is; relative links in the template have no base
        // to resolve against.
        webview.loadDataWithBaseURL(null, frente.toString(), "text/html", "UTF-8", null);
        webviewVerso.loadDataWithBaseURL(null, verso.toString(), "text/html", "UTF-8", null);
        // The image URL is the client's base URL plus the stored file name. The AQuery call
        // disables the memory cache but keeps the file cache, and routes the result through
        // CallbackImagemCarteirinha.
        if (StringHelper.isNotBlank(carteirinhaTO.getImagemFrente())) {
            String urlImagemFrente = customizacaoCliente.getUrlBaseCarteirinha() + carteirinhaTO.getImagemFrente();
            LogHelper.log(TAG, urlImagemFrente);
            aQuery.id(R.id.imageview).progress(R.id.progress).image(urlImagemFrente, false, true, 0, 0, new CallbackImagemCarteirinha());
        } else {
            // With no image name the bundled front background is used; the progress view is hidden
            // by hand because no download will hide it.
            aQuery.id(R.id.imageview).image(R.drawable.carteirinha_bg1);
            viewPrincipal.findViewById(R.id.progress).setVisibility(View.GONE);
        }
        if (StringHelper.isNotBlank(carteirinhaTO.getImagemVerso())) {
            String urlImagemFrente = customizacaoCliente.getUrlBaseCarteirinha() + carteirinhaTO.getImagemVerso();
            LogHelper.log(TAG, urlImagemFrente);
            aQuery.id(R.id.imageviewVerso).image(urlImagemFrente, false, true, 0, 0, new CallbackImagemCarteirinha());
        } else {
            // With no back image name the bundled back background is used instead.
            aQuery.id(R.id.imageviewVerso).progress(R.id.progress).image(R.drawable.carteirinha_bg2);
        }
        // Both animations report to this fragment; see onAnimationEnd for how the two halves are
        // chained.
        animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.to_middle);
        animation1.setAnimationListener(this);
        animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.from_middle);
        animation2.setAnimationListener(this);

        // Called once per side with that side's WebView, background image and two containers, so
        // both faces get the same treatment.
        CarteirinhaHelper.ajustaDisplayCarteirinha(getActivity(), webview, viewPrincipal.findViewById(R.id.imageview), viewPrincipal.findViewById(R.id.viewFrente), viewPrincipal.findViewById(R.id.carteirinhaFrente));
        CarteirinhaHelper.ajustaDisplayCarteirinha(getActivity(), webviewVerso, viewPrincipal.findViewById(R.id.imageviewVerso), viewPrincipal.findViewById(R.id.viewVerso), viewPrincipal.findViewById(R.id.carteirinhaVerso));

        receiverRotate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A broadcast without the extra yields -1, which matches no card whose position is
                // non-negative.
                int posicaoPara = intent.getIntExtra(PARAM_POSICAO, -1);
                if (posicaoPara == posicao) {
                    rotate();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverRotate, new IntentFilter(Actions.getRotateCarteirinha()));

        // The QR receiver exists only when the customization names a QR field, so onDestroy must
        // null-check it before unregistering.
        if (StringHelper.isNotBlank(customizacaoCliente.getCampoQrCode())) {
            receiverQrCode = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int posicaoPara = intent.getIntExtra(PARAM_POSICAO, -1);
                    if (posicaoPara == posicao) {
                        try {
                            Intent intent1 = new Intent(getActivity(), QRCodeActivity.class);
                            String qrCodeValue = null;
                            String campoName = customizacaoCliente.getCampoQrCode();
                            if (StringHelper.isNotBlank(campoName)) {
                                // One field name gives its value directly. Names separated by ';'
                                // are each looked up, and blank values are dropped. The rest are
                                // combined as JSON or joined by ';'. HashMap iteration order is
                                // unspecified, so the combined order need not follow the
                                // configured order.
                                if (!campoName.contains(";")) {
                                    qrCodeValue = grupoFamiliaTO.getValue(customizacaoCliente.getCampoQrCode());
                                } else {
                                    String[] campoNames = campoName.split(";");
                                    // Any format other than "json" falls to the ';'-joined form.
                                    boolean jsonString = customizacaoCliente.getCampoQrCodeFormato().equals("json");
                                    // String.split drops trailing empty strings, so a
                                    // configuration of just ";" gives zero names and qrCodeValue
                                    // stays null.
                                    if (campoNames.length > 0) {
                                        Map<String, String> hashMap = new HashMap<>();
                                        for (String nameCampo : campoNames) {
                                            String value = grupoFamiliaTO.getValue(nameCampo);
                                            if (StringHelper.isNotBlank(value)) {
                                                hashMap.put(nameCampo, value);
                                            }
                                        }
                                        if (jsonString) {
                                            // Example: fields A=1 and B=2 give {"A":"1","B":"2"}.
                                            // Keys and values are appended as they are, with no
                                            // escaping.
                                            StringBuilder json = new StringBuilder("{");
                                            Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
                                            while (iterator.hasNext()) {
                                                Map.Entry<String, String> entry = iterator.next();
                                                json.append("\"").append(entry.getKey()).append("\":").append("\"").append(entry.getValue()).append("\"");
                                                if (iterator.hasNext()) {
                                                    json.append(",");
                                                }
                                            }
                                            qrCodeValue = json.append("}").toString();
                                        } else {
                                            Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
                                            StringBuilder stringBuilder = new StringBuilder();
                                            while (iterator.hasNext()) {
                                                Map.Entry<String, String> entry = iterator.next();
                                                stringBuilder.append(entry.getValue());
                                                stringBuilder.append(";");

                                            }
                                            qrCodeValue = stringBuilder.toString();
                                            // Removes the separator left after the last value:
                                            // values 1 and 2 build "1;2;", which becomes "1;2". An
                                            // empty result is left empty.
                                            if (!qrCodeValue.isEmpty() && qrCodeValue.charAt(qrCodeValue.length() - 1) == ';') {
                                                qrCodeValue = qrCodeValue.substring(0, qrCodeValue.lastIndexOf(";"));
                                            }
                                        }
                                    }

                                }
                            }
                            // May be null when no field yielded a value; QRCodeActivity receives
                            // it as it is.
                            intent1.putExtra("conteudoQrCodeParam", qrCodeValue);
                            startActivity(intent1);
                        } catch (IOException e) {
                            LogHelper.log(e);
                            toast(getString(R.string.nao_possivel_gerar_qrcode));
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverQrCode, new IntentFilter(Actions.getQRCodeCarteirinha()));
        }

        // The zoom button for a side is shown only when the preferences hold a string under
        // "frente" or "verso" followed by the matricula. The zoom click sends the same key format
        // to ZoomCarteirinha, built as ladoZoom plus the matricula.
        exibeZoomFrente = exibirBotoomZoom(ZOOM_FRENTE + grupoFamiliaTO.getMatricula());
        exibeZoomVerso = exibirBotoomZoom(ZOOM_VERSO + grupoFamiliaTO.getMatricula());

        // Initial visibility follows the front, because the front is shown first and ladoZoom
        // starts at ZOOM_FRENTE.
        if (exibeZoomFrente) {
            cardViewZoom.setVisibility(View.VISIBLE);
        } else {
            cardViewZoom.setVisibility(View.INVISIBLE);
        }

        // ladoZoom is read at click time, so the zoom screen opens whichever side the latest flip
        // made visible.
        cardViewZoom.setOnClickListener((v) -> {
            Intent zoomIntent = new Intent(getActivity(), ZoomCarteirinha.class);
            zoomIntent.putExtra("zoom_carteirinha_id_key", ladoZoom + grupoFamiliaTO.getMatricula());
            startActivity(zoomIntent);
        });

        return viewPrincipal;
    }

    /**
     * Only the presence of a string under the key matters; its content is not inspected here.
     */
    private boolean exibirBotoomZoom(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String uri = sharedPreferences.getString(key, null);
        return uri != null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiverRotate is always registered in onCreateView, so it is unregistered
        // unconditionally; receiverQrCode only when it was created.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverRotate);
        if (receiverQrCode != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverQrCode);
        }
    }


    /**
     * Scans for ${key} and replaces each with a resolved value, trying sources in order: the plist
     * mapping into the login JSON, the CARENCIA_SERVICO_n, CARENCIA_DATA_n and CARENCIA_n entries
     * of the CARENCIAS array, then the CUSTOM array. Date keys are then reformatted, and the
     * configured card-number field is masked. A key may carry a mask between '#' signs, e.g.
     * ${cpf#000.000.000-00#}: the key is "cpf" and the mask becomes "AAA.AAA.AAA-AA".
     */
    private void replace(StringBuilder frente, Map<String, NSObject> keyMap, JSONObject responseJson) throws JSONException {
        int startIndex = 0;
        while (frente.indexOf("${", startIndex) >= 0) {
            startIndex = frente.indexOf("${", startIndex);
            // The first '}' after "${" closes the placeholder, so placeholders cannot nest.
            int endIndex = frente.indexOf("}", startIndex);
            String keyCompleta = frente.substring(startIndex + 2, endIndex);
            String key = keyCompleta;
            MaskFormatter maskFormatter = null;
            if (key.contains("#")) {
                int startMask = key.indexOf("#");
                int endMask = key.indexOf("#", startMask + 1);
                String mask = key.substring(startMask + 1, endMask);
                mask = mask.replace("0", "A");
                key = key.substring(0, startMask);
                maskFormatter = new MaskFormatter(mask);
            }
            NSObject value = keyMap.get(key);
            // A key that no source resolves is replaced by an empty string, so the raw placeholder
            // never reaches the page.
            String valorSubstituir = "";
            if (value != null) {
                String jsonKey = value.toString();
                // A null or absent JSON field leaves the value empty, and the mask is not applied
                // to it.
                if (!responseJson.isNull(jsonKey)) {
                    valorSubstituir = responseJson.getString(jsonKey);
                    if (maskFormatter != null) {
                        valorSubstituir = maskFormatter.valueToString(valorSubstituir);
                    }
                }
            } else if (key.toUpperCase().startsWith(PREFIX_CARENCIA_SERVICO)) {
                try {
                    // Example: ${carencia_servico_2} upper-cases to CARENCIA_SERVICO_2, giving
                    // index 2, the third CARENCIAS entry. A non-numeric suffix, a missing
                    // CARENCIAS (get throws) or a missing field lands in the catch and leaves the
                    // value empty. An index past the array end also leaves it empty.
                    int servicoIdx = Integer.parseInt(key.toUpperCase().substring(PREFIX_CARENCIA_SERVICO.length()));
                    if (responseJson.get(TAG_CARENCIAS) != null && !responseJson.isNull(TAG_CARENCIAS)) {
                        JSONArray carenciasJson = responseJson.getJSONArray(TAG_CARENCIAS);
                        if (carenciasJson.length() > servicoIdx) {
                            JSONObject servicoCarenciaJson = carenciasJson.getJSONObject(servicoIdx);
                            valorSubstituir = servicoCarenciaJson.getString("TIPO_SERVICO");
                        }
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            } else if (key.toUpperCase().startsWith(PREFIX_CARENCIA_DATA)) {
                try {
                    int servicoIdx = Integer.parseInt(key.toUpperCase().substring(PREFIX_CARENCIA_DATA.length()));
                    if (responseJson.get(TAG_CARENCIAS) != null && !responseJson.isNull(TAG_CARENCIAS)) {
                        JSONArray carenciasJson = responseJson.getJSONArray(TAG_CARENCIAS);
                        if (carenciasJson.length() > servicoIdx) {
                            JSONObject servicoCarenciaJson = carenciasJson.getJSONObject(servicoIdx);
                            // Unlike the other two CARENCIA branches, a null CARENCIA field is
                            // skipped rather than read.
                            if (!servicoCarenciaJson.isNull("CARENCIA")) {
                                valorSubstituir = servicoCarenciaJson.getString("CARENCIA");
                            }
                        }
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            } else if (key.toUpperCase().startsWith(PREFIX_CARENCIA)) {
                try {
                    int servicoIdx = Integer.parseInt(key.toUpperCase().substring(PREFIX_CARENCIA.length()));
                    if (responseJson.get(TAG_CARENCIAS) != null && !responseJson.isNull(TAG_CARENCIAS)) {
                        JSONArray carenciasJson = responseJson.getJSONArray(TAG_CARENCIAS);
                        if (carenciasJson.length() > servicoIdx) {
                            JSONObject servicoCarenciaJson = carenciasJson.getJSONObject(servicoIdx);
                            // Joins the entry's TIPO_SERVICO and CARENCIA with ": " through
                            // mergeSeparator.
                            valorSubstituir = StringHelper.mergeSeparator(": ", servicoCarenciaJson.getString("TIPO_SERVICO"), servicoCarenciaJson.getString("CARENCIA"));
                        }
                    }
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            } else if (!responseJson.isNull("CUSTOM")) {
                JSONArray customObj = responseJson.getJSONArray("CUSTOM");
                for (int i = 0; i < customObj.length(); i++) {
                    JSONObject customItem = customObj.getJSONObject(i);
                    String chave = customItem.getString("chave");
                    if (chave != null && chave.equalsIgnoreCase(key)) {
                        valorSubstituir = customItem.get("valor").toString();
                    }
                }
            }
            // With daily updating on, cartao_validade always shows today's date, whatever value
            // was resolved above; the else branch then does not reparse it.
            if (customizacaoCliente.getAtualizarValidadeCarteirinhaDiariamente() && key.equalsIgnoreCase("cartao_validade")) {
                try {
                    valorSubstituir = DataHelper.format(new Date());
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            } else if (key.equalsIgnoreCase("nascimento") || key.equalsIgnoreCase("data_inclusao") || key.equalsIgnoreCase("cartao_validade") || key.equalsIgnoreCase("data_final_cpt") || key.equalsIgnoreCase("cobertura_parcial")) {
                try {
                    // Values are parsed in the YYYYtcMMtcDD format and rewritten with
                    // DataHelper.format's default. If parsing fails, for example on an empty
                    // value, the exception skips the assignment and the raw value stays.
                    valorSubstituir = DataHelper.format(DataHelper.parse(valorSubstituir, DataHelper.FormatoData.YYYYtcMMtcDD));
                } catch (Exception e) {
                    LogHelper.log(e);
                }
            }
            try {
                // Runs after the date step and after any #mask#, so the configured card-number
                // mask applies to the value as it stands by then; its '0' digits are turned into
                // 'A' like inline masks.
                if (customizacaoCliente.getCarterinhaNumeroCampo() != null && customizacaoCliente.getCarterinhaNumeroCampo().equalsIgnoreCase(key)) {
                    if (customizacaoCliente.getCarterinhaNumeroMascara() != null) {
                        valorSubstituir = new MaskFormatter(customizacaoCliente.getCarterinhaNumeroMascara().replace("0", "A")).valueToString(valorSubstituir);
                    }
                }
            } catch (Exception e) {
                LogHelper.log(e);
            }
            // Replaces the whole ${...} including the closing brace. The scan then resumes just
            // past the inserted text, so a value that itself contains "${" is never rescanned.
            // Example: "${x}" at index 10 with value "12" resumes at 12.
            frente.replace(startIndex, endIndex + 1, valorSubstituir);
            startIndex += valorSubstituir.length();
        }
    }

    /**
     * Any status other than 200 shows a dialog that finishes the activity, unless listener reports
     * one was already shown; only a 200 response reaches super.callback and sets the bitmap. The
     * check-and-show is synchronized on the activity that both sides' callbacks share.
     */
    private class CallbackImagemCarteirinha extends BitmapAjaxCallback {
        @Override
        protected void callback(String url, ImageView iv,
                                Bitmap bm, AjaxStatus status) {
            if (status.getCode() != 200) {
                synchronized (getActivity()) {
                    if (!listener.jaApresentouMensagem()) {
                        AlertAndroid.showConfirmDialogAndFinish(getActivity(), getString(R.string.nao_foi_possivel_carregar_carterinha));
                    }
                }
            } else {
                super.callback(url, iv, bm, status);
            }
        }
    }

    /**
     * Answers whether the load-failure dialog has already been shown; CallbackImagemCarteirinha
     * skips the dialog when it returns true.
     */
    public interface ImagemInvalidaInterface {
        public boolean jaApresentouMensagem();
    }


    /**
     * Starts the first half of a flip only when none is running. Setting clicked both locks out
     * further touches and tells onAnimationEnd which side is leaving. clearAnimation drops any
     * leftover animation on the view first.
     */
    private void rotate(final View view) {
        if (clicked == null) {
            clicked = view;
            view.clearAnimation();
            view.setAnimation(animation1);
            view.startAnimation(animation1);

        }
    }

    /**
     * Chooses the flip direction from the front's visibility, then updates the zoom button and
     * ladoZoom the same way the touch handlers do.
     */
    public void rotate() {
        if (viewFrente != null && viewFrente.getVisibility() == View.VISIBLE) {
            exibeBtnZoomVerso();
            ladoZoom = ZOOM_VERSO;
            rotate(viewFrente);
        } else if (viewVerso != null) {
            exibeBtnZoomFrente();
            ladoZoom = ZOOM_FRENTE;
            rotate(viewVerso);
        }
    }

    /**
     * Shows or hides the zoom button by whether the back has a stored zoom entry; called just
     * before the back comes into view.
     */
    private void exibeBtnZoomVerso() {
        if (exibeZoomVerso) {
            cardViewZoom.setVisibility(View.VISIBLE);
        } else {
            cardViewZoom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as exibeBtnZoomVerso, but for the front, just before it comes into view.
     */
    private void exibeBtnZoomFrente() {
        if (exibeZoomFrente) {
            cardViewZoom.setVisibility(View.VISIBLE);
        } else {
            cardViewZoom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the end of each animation drives the flip; start and repeat need no handling.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // End of the first half: hide the outgoing side and its WebView, start animation2 on the
        // other side, and show that side with its WebView. The WebViews are toggled as well as the
        // side containers.
        if (animation == animation1) {

            clicked.setVisibility(View.INVISIBLE);
            if (clicked == viewFrente) {
                webview.setVisibility(View.INVISIBLE);
            } else {
                webviewVerso.setVisibility(View.INVISIBLE);
            }

            View add;
            if (clicked == viewFrente)
                add = viewVerso;
            else
                add = viewFrente;

            add.clearAnimation();
            add.setAnimation(animation2);
            add.startAnimation(animation2);
            add.setVisibility(View.VISIBLE);

            if (add == viewFrente) {
                webview.setVisibility(View.VISIBLE);
            } else {
                webviewVerso.setVisibility(View.VISIBLE);
            }

        } else {
            // End of the second half: clearing clicked lets the next touch or broadcast start a
            // new flip.
            clicked = null;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
