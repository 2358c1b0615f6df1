/*
 * Builds the rows of a settings list and runs the switch that turns biometric unlock on or off.
 * fillItens first counts the rows allowed by the customization flags, the login state and
 * biometric availability, then fills an int array of row keys in a fixed order. getView turns each
 * key into a title through getResTitulo. Switching biometrics on opens a confirmation dialog and
 * then a BiometricPrompt attached to frag. Its callbacks go through setBiometria, which stores the
 * choice and moves the switch to match while showPerguntaBiometria is cleared, so the listener
 * this triggers does not reopen the dialog.
 */
package br.com.lannevio.configuracao;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.persistencia.dao.GrupoFamiliaDAO;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.GrupoFamiliaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.Biometria;
import br.com.lannevio.util.CiphertextWrapper;
import br.com.lannevio.util.CustomizacaoCliente;

import com.androidquery.AQuery;
import com.bradebex.cassi.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

class PreferenciaAdapter extends BaseAdapter {

	/**
	 * Row keys stored in lista and mapped to titles by getResTitulo; any key not handled there,
	 * including 0, shows the app name.
	 */
	public static final int OPERADORA                       = 1;
	public static final int SOBRE                           = 2;
	public static final int RELATAR                         = 3;
	public static final int TROCAR_SENHA                    = 4;
	public static final int COMPONENTE                      = 5;
	public static final int LOG_CONSULTA                    = 6;
	public static final int BIOMETRIA_FACIAL                = 7;
	public static final int LGPD                            = 8;
	public static final int LGPD_TERCEIROS                  = 9;
	public static final int AVALIAR_APP                     = 10;
	public static final int V_LIBRAS                        = 11;
	public static final int PERMITIR_BIOMETRIA              = 13;

	private BiometricPrompt.PromptInfo promptInfo;
	private BiometricPrompt biometricPrompt;
	private Executor executor;
	/**
	 * The last switch bound to the biometrics row. It stays null until that row is drawn, and
	 * until then marcarSwitch calls biometriaIsChecked directly.
	 */
	private SwitchCompat mySwitch;

	Fragment frag;

	/**
	 * Gate read by showAtivarBiometria. setBiometria clears it while it moves the switch itself,
	 * then sets it back to true.
	 */
	private boolean showPerguntaBiometria = true;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({OPERADORA, SOBRE, RELATAR, TROCAR_SENHA, COMPONENTE, LOG_CONSULTA })
	public @interface PreferenciaTP {
	}

	/**
	 * Row keys in display order, indexed by list position. It is rebuilt whole by each fillItens
	 * call.
	 */
	private int[] lista;
	private CustomizacaoCliente customizacaoCliente;
	/**
	 * Stays false until setLogado is called, so the constructor's first fillItens builds the
	 * logged-out list.
	 */
	private boolean logado;
	private Context context;

	private Biometria biometria;

	/**
	 * context must be an Activity, because fillItens and the dialog code cast it to one.
	 */
	public PreferenciaAdapter(@NonNull Context context, Fragment frag) {
		this.context = context;
		biometria = new Biometria();
		this.frag = frag;
		customizacaoCliente = new CustomizacaoCliente(context);
		fillItens();
	}

	private void fillItens() {

		GrupoFamiliaTO grupoFamilia = new GrupoFamiliaDAO(context).findLogado();

		// Both passes below must test the same conditions in the same order. Example: login
		// enabled, logged in, no cadastral component, facial biometrics and Libras enabled gives 2
		// + 1 + 1 + 1 = 5 slots, which become SOBRE, RELATAR, TROCAR_SENHA, BIOMETRIA_FACIAL and
		// V_LIBRAS.
		int tamanho = customizacaoCliente.getUtilizaLoginAsBoolean() && customizacaoCliente.getUtilizaComponenteCadastralAsBoolean() && logado ? 3 : 2;

		if (logado && customizacaoCliente.getUtilizaLoginAsBoolean()) {
			tamanho += 1;
		}

		if (customizacaoCliente.getUtilizaLoginAsBoolean() && customizacaoCliente.getUtilizaBiometriaFacial()) {
			tamanho += 1;
		}

		if (customizacaoCliente.getUtilizaLanneVioLgpd()) {
			tamanho += 1;
		}

		if (customizacaoCliente.getUtilizaLgpdEspecifico()) {
			tamanho += 1;
		}

		if (customizacaoCliente.getRequerPermisaoUser()) {
			tamanho += 1;
		}

		// Incluindo espaço para permitir biometria caso possua no aparelho
		if (biometria.verificaBiometriaDisponivel(false, context, (Activity) context) && grupoFamilia != null) {
			tamanho += 1;
		}

		if (customizacaoCliente.getPerfilLibrasExibir()) {
			tamanho += 1;
		}

		lista = new int[tamanho];

		// count moves through the array in the same order the size was summed. If the two passes
		// disagree, writing runs past the end or leaves slots at 0.
		int count = 0;
		if(customizacaoCliente.getUtilizaLoginAsBoolean() && customizacaoCliente.getUtilizaComponenteCadastralAsBoolean() && logado) {
			lista[count++] = COMPONENTE;
		}

		// SOBRE and RELATAR are always added, so the list never has fewer than two rows.
		lista[count++] = SOBRE;
		lista[count++] = RELATAR;

		if(logado && customizacaoCliente.getUtilizaLoginAsBoolean()){
			lista[count++] = TROCAR_SENHA;
		}

		if (customizacaoCliente.getUtilizaLoginAsBoolean() && customizacaoCliente.getUtilizaBiometriaFacial()){
			lista[count++] = BIOMETRIA_FACIAL;
		}

		if (customizacaoCliente.getUtilizaLanneVioLgpd()){
			lista[count++] = LGPD;
		}

		if (customizacaoCliente.getUtilizaLgpdEspecifico()){
			lista[count++] = LGPD_TERCEIROS;
		}

		if (customizacaoCliente.getRequerPermisaoUser()) {
			lista[count++] = AVALIAR_APP;
		}

		if (biometria.verificaBiometriaDisponivel(false, context, (Activity) context) && grupoFamilia != null) {
			lista[count++] = PERMITIR_BIOMETRIA;
		}

		if (customizacaoCliente.getPerfilLibrasExibir()) {
			lista[count++] = V_LIBRAS;
		}
	}

	/**
	 * Rebuilds lista for the new login state before notifying, because the ListView reads getCount
	 * and getItem again only after the notification.
	 */
	public void setLogado(boolean logado) {
		this.logado = logado;
		fillItens();
		this.notifyDataSetChanged();
	}

	/**
	 * Asks again by checking the switch. A bound switch that was unchecked fires its listener,
	 * which leads to biometriaIsChecked(true). If it is already checked, setChecked fires no
	 * listener and nothing else happens.
	 */
	public void showPerguntaBiometria() {
		showPerguntaBiometria = true;
		marcarSwitch(true);
	}

	private void marcarSwitch(boolean marcado) {
		if (mySwitch != null) {
			mySwitch.setChecked(marcado);
		} else {
			biometriaIsChecked(marcado);
		}
	}

	@Override
	public int getCount() {
		return lista.length;
	}

	@Override
	public Integer getItem(int position) {
		return lista[position];
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids change whenever fillItens reorders rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.ly_item_listagem_2_linhas_invertido, null);
		}

		final int key = getItem(position);

		AQuery aq = new AQuery(convertView);

		// mySwitch keeps the switch of the biometrics row. It is shown only on the row whose title
		// matches the literal returned for PERMITIR_BIOMETRIA.
		SwitchCompat rowSwitch = convertView.findViewById(R.id.switchCompat1);
		// Removes the listener left by a recycled row before any checked state is set. Otherwise
		// restoring the state could run biometriaIsChecked for a row it no longer belongs to.
		rowSwitch.setOnCheckedChangeListener(null);
		if (getResTitulo(context, key).equals("Permitir o uso de biometria")) {
			mySwitch = rowSwitch;
			mySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> biometriaIsChecked(isChecked));
			aq.id(R.id.switchCompat1).visibility(View.VISIBLE);
			// Shows the stored preference rather than whatever state the recycled view had.
			aq.id(R.id.switchCompat1).checked(verificaPermiteBiometria());
		} else {
			aq.id(R.id.switchCompat1).visibility(View.GONE);
		}

		aq.id(R.id.textView1).text(getResTitulo(context, key));
		aq.id(R.id.textView2).visibility(View.GONE);

		return convertView;
	}

	private boolean verificaPermiteBiometria() {
		return biometria.getBiometria(context);
	}

	/**
	 * Turning the switch off disables biometrics, stores false for the ask flag and deletes the
	 * saved ciphertext. Turning it on only opens the dialog.
	 */
	public void biometriaIsChecked(boolean isChecked) {
		if (isChecked) {
			showAtivarBiometria();
		}else{
			biometria.setBiometria(isChecked, context);
			biometria.setPerguntarBiometria(false, context);
			biometria.clearCiphertextWrapperFromSharedPrefs(context);
		}
	}

	private void showAtivarBiometria(){
		// Opens no dialog when biometrics are already enabled, so the programmatic re-checks in
		// setBiometria(true) do nothing here.
		if(showPerguntaBiometria && biometria.verificaBiometriaDisponivel(false, context, (Activity) context) && !biometria.getBiometria(context)) {
			// Stores false for the ask flag as soon as the dialog opens, whichever button is
			// pressed later.
			biometria.setPerguntarBiometria(false, context);
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogViewEscala = inflater.inflate(R.layout.ly_ativar_biometria, null);
			alert.setView(dialogViewEscala);
			AlertDialog dialogEscala = alert.create();
			Button btLiberar =  dialogViewEscala.findViewById(R.id.button);
			Button btCancelar =  dialogViewEscala.findViewById(R.id.button_cancelar);
			btLiberar.setOnClickListener(view ->{
				if (biometria.verificaBiometriaDisponivel(true, context, (Activity) context)){
					try {
						openBiometria();
					} catch (Exception e) {
						Log.e("BIOMETRIA", "openBiometria", e);
						setBiometria(false);
					}
				}
				dialogEscala.dismiss();
			});
			btCancelar.setOnClickListener(view ->{
				// Unchecking goes through the listener to biometriaIsChecked(false), which also
				// clears the stored setting and ciphertext.
				marcarSwitch(false);
				dialogEscala.dismiss();
			});
			// A transparent window background lets the inflated layout's own background show.
			dialogEscala.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogEscala.show();
		}
	}

	/**
	 * Does nothing when frag is null. A new prompt and callback are built on every call, and the
	 * callbacks run on the main thread through the main executor.
	 */
	private void openBiometria() throws Exception {

		if (frag != null) {
			executor = ContextCompat.getMainExecutor(context);
			biometricPrompt = new BiometricPrompt(frag, executor, new BiometricPrompt.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
					super.onAuthenticationError(errorCode, errString);
					setBiometria(false);
				}

				@Override
				public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
					super.onAuthenticationSucceeded(result);
					// Only a real biometric result on API levels above R encrypts the user's saved
					// password with the prompt's cipher and persists it. With no user, the empty
					// string is encrypted instead.
					if (result.getAuthenticationType() == BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
						String password = "";
						UsuarioTO usuario = new UsuarioDAO(context).findUsuario();
						if (usuario != null)
							password = usuario.getSenha();

						if(result.getCryptoObject() != null && result.getCryptoObject().getCipher() != null) {
							Cipher cipher = result.getCryptoObject().getCipher();
							CiphertextWrapper ciphertextWrapper = null;
							try {
								ciphertextWrapper = biometria.encryptData(password, cipher);
							} catch (Exception e) {
								Log.e("BIOMETRIA", "encryptData", e);
								setBiometria(false);
								return;
							}
							biometria.persistCiphertextWrapperToSharedPrefs(
									ciphertextWrapper,
									context,
									"biometric_prefs",
									Context.MODE_PRIVATE,
									"ciphertext_wrapper"
							);
						}
					}

					// Reached on every success, including device-credential results and results
					// without a cipher.
					setBiometria(true);
				}

				@Override
				public void onAuthenticationFailed() {
					super.onAuthenticationFailed();
					// Runs for each rejected attempt while the prompt stays open. A later accepted
					// attempt still reaches onAuthenticationSucceeded.
					setBiometria(false);
				}
			});
			// API levels above Q use the authenticator flags. API 29 and API 23 to 28 use the
			// device-credential option. Below M no branch runs, promptInfo stays null and no
			// prompt is shown.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
				promptInfo = new BiometricPrompt.PromptInfo.Builder()
						.setTitle("Autenticação")
						.setAllowedAuthenticators(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)
						.setConfirmationRequired(true)
						.build();
			} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				promptInfo = new BiometricPrompt.PromptInfo.Builder()
						.setTitle("Autenticação")
						.setDeviceCredentialAllowed(true)
						.setConfirmationRequired(true)
						.build();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				promptInfo = new BiometricPrompt.PromptInfo.Builder()
						.setTitle("Autenticação")
						.setDeviceCredentialAllowed(true)
						.setConfirmationRequired(true)
						.build();
			}

			if (promptInfo != null) {
				// A crypto-backed prompt is used only on API levels above R when
				// verificaBloqueioSemBiometriaDisponivel allows it. If the first cipher setup
				// throws, it is retried with the flag set to true. An exception from the retry
				// reaches the catch in showAtivarBiometria.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && biometria.verificaBloqueioSemBiometriaDisponivel(context)) {
					Cipher cipher;
					try {
						cipher = biometria.getInitializedCipherForEncryption("biometric_sample_encryption_key", false);
					} catch (Exception e) {
						cipher = biometria.getInitializedCipherForEncryption("biometric_sample_encryption_key", true);
					}
					biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
				} else {
					biometricPrompt.authenticate(promptInfo);
				}
			}
		}
	}

	/**
	 * Both branches store the value and then move the switch with the gate cleared. When false,
	 * the switch listener or the direct call also clears the ask flag and the ciphertext through
	 * biometriaIsChecked(false).
	 */
	private void setBiometria(boolean usar){
		if(usar){
			biometria.setBiometria(true, context);
			showPerguntaBiometria = false;
			marcarSwitch(true);
			showPerguntaBiometria = true;
		}else{
			biometria.setBiometria(false, context);
			showPerguntaBiometria = false;
			marcarSwitch(false);
			showPerguntaBiometria = true;
		}
	}

	/**
	 * Creates a new CustomizacaoCliente on each call, so the login-dependent labels reflect the
	 * current customization.
	 */
	public static String getResTitulo(Context context, int key){
		CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

		switch(key){
			case OPERADORA:
				return context.getString(R.string.operadora_longa_distancia);
			case SOBRE:
				return context.getString(R.string.sobre);
			case RELATAR:
				return context.getString(R.string.relatar_erro);
			case TROCAR_SENHA:
				return customizacaoCliente.getBotaoTrocarSenha();
			case COMPONENTE:
				return customizacaoCliente.getLabelDashboard(FuncionalidadeTP.COMPONENTE_CADASTRAL);
			case LOG_CONSULTA:
				return context.getString(R.string.log_consulta);
			case BIOMETRIA_FACIAL:
				return context.getString(R.string.biometria);
			case LGPD:
				return context.getString(R.string.lgpd);
			case LGPD_TERCEIROS:
				return context.getString(R.string.lgpd_terceiros);
			case AVALIAR_APP:
				return context.getString(R.string.avaliar_app);
			case V_LIBRAS:
				return customizacaoCliente.getPerfilLibrasLabel();
			case PERMITIR_BIOMETRIA:
				return "Permitir o uso de biometria"; //Em caso de implementar uma nova linguagem inserir no strings.xml
			default:
				return context.getString(R.string.app_name);
		}
	}

}
