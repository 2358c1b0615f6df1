/*
 * Runs a first-access sign-up form. Every text field shares one watcher that re-checks the
 * password rules and enables the submit button only when the required fields are filled and all
 * rules pass. Separate watchers on the CPF and birth-date fields warn once a full-length value is
 * typed. A click re-validates the fields, stores the parsed birth date and starts the inner
 * Processo task. That task snapshots the form on the UI thread, posts it in the background, then
 * shows the server's errors or persists the login, starts the plan load and finishes the activity
 * with RESULT_OK.
 */
package br.com.lannevio.cassi.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.androidlib.FieldHelper;
import br.com.lannevio.androidlib.widget.AlertDialogFragment;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.consulta.CriticaFrag;
import br.com.lannevio.login.ProcessoLogin;
import br.com.lannevio.login.ProcessoPlanoLogin;
import br.com.lannevio.persistencia.dao.UsuarioDAO;
import br.com.lannevio.to.AlertaTO;
import br.com.lannevio.to.UsuarioTO;
import br.com.lannevio.util.AlertAndroid;
import br.com.lannevio.util.AsynctaskHelper;
import br.com.lannevio.util.LogHelper;
import br.com.lannevio.util.RequestHelper;
import br.com.lannevio.util.RetornoListaComCriticaGenericWS;
import br.com.tcsistemas.common.cpfcnpj.CPFCNPJHelper;
import br.com.tcsistemas.common.date.DataHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bradebex.cassi.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrimeiroAcessoFragCassi extends FragmentExtended {

	/**
	 * Kept so validarSenha can find the rule labels again on every update.
	 */
	private View viewPrincipal;
	private EditText campoEmail, campoEmailConfirmacao, campoCPF, campoDataNascimento, campoCartao, campoConfirma, campoSenha;
	/**
	 * Written by the submit click and read in Processo.onPreExecute, so the click must parse it
	 * before the task starts.
	 */
	private Date dataNascimento;
	private Button button;
	/**
	 * The single in-flight request; a new submit or onDestroy cancels it, so at most one runs at a
	 * time.
	 */
	private Processo processo;
	/**
	 * Null unless the "login.redirect" argument is present; handed to each new Processo.
	 */
	private FuncionalidadeTP redirectFuncionalidade;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		viewPrincipal = inflater.inflate(R.layout.ly_primeiro_acesso_cassi, null);
		// Setup handles to view objects here

		campoEmail = viewPrincipal.findViewById(R.id.edittext_email);
		campoEmailConfirmacao = viewPrincipal.findViewById(R.id.edittext_email_confirma);
		campoCartao = viewPrincipal.findViewById(R.id.edittext_cartao);

		campoCPF = viewPrincipal.findViewById(R.id.edittext_cpf);
		campoDataNascimento = viewPrincipal.findViewById(R.id.edittext_data);

		campoSenha = viewPrincipal.findViewById(R.id.edittext_senha);
		campoConfirma = viewPrincipal.findViewById(R.id.edittext_senha_confirma);

		// The masks insert punctuation while typing (11 digits show as "123.456.789-01"), so later
		// checks unmask before validating.
		FieldHelper.insertMask("###.###.###-##", campoCPF);
		FieldHelper.insertMask("##/##/####", campoDataNascimento);

		button = viewPrincipal.findViewById(com.facebook.R.id.button);

		// Added to all seven fields, so any edit re-runs updateButton.
		TextWatcher textWatcherButton = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				updateButton();
			}
		};

		TextWatcher textWatcherData = new TextWatcher() {
			// Flips each time the value is at full length, so only every other full-length
			// callback validates. This keeps a value seen twice in a row from raising the alert
			// twice.
			boolean trigger = true;
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// 10 is the length of a complete "##/##/####" mask; shorter partial input is
				// ignored.
				if (arg0.length() == 10) {
					if (trigger) {
						try {
							Date date = DataHelper.parse(arg0.toString());
							Date today = new Date();
							if (date.after(today)) {
								AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.data_nascimento_futura);
							}
						} catch (Exception e) {
							AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.data_nascimento_invalida);
						}
						trigger = false;
					} else {
						trigger = true;
					}
				}
			}
		};

		TextWatcher textWatcherCPF = new TextWatcher() {
			boolean trigger = true;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// 11 is the digit count of a complete "###.###.###-##" mask.
				String unmask = FieldHelper.unmask(arg0.toString());
				if (unmask.length() == 11) {
					if (trigger) {
						if (!CPFCNPJHelper.validaCPF(unmask)) {
							AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.cpf_invalido);
						}
						trigger = false;
					} else {
						trigger = true;
					}
				}
			}
		};

		campoCartao.addTextChangedListener(textWatcherButton);

		campoEmail.addTextChangedListener(textWatcherButton);
		campoEmailConfirmacao.addTextChangedListener(textWatcherButton);

		// The button watcher is added before the CPF watcher, so it runs first on each CPF edit.
		campoCPF.addTextChangedListener(textWatcherButton);
		campoCPF.addTextChangedListener(textWatcherCPF);

		campoDataNascimento.addTextChangedListener(textWatcherButton);
		campoDataNascimento.addTextChangedListener(textWatcherData);

		campoSenha.addTextChangedListener(textWatcherButton);
		campoConfirma.addTextChangedListener(textWatcherButton);

		campoCartao.setInputType(InputType.TYPE_CLASS_NUMBER);

		redirectFuncionalidade = null;
		if (getArguments() != null) {
			// Without this key the task gets a null redirect.
			if (getArguments().getSerializable("login.redirect") != null) {
				redirectFuncionalidade = (FuncionalidadeTP) getArguments().getSerializable("login.redirect");
			}
		}
		
		campoConfirma.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int action, KeyEvent event) {
				// Submits from the keyboard only when both password fields have text and the
				// button is enabled. Returning false lets the default editor action run too.
				if (action == EditorInfo.IME_ACTION_GO) {
					// Both password fields and the button state are checked here because the
					// keyboard action bypasses the button's disabled state.
					if (!FieldHelper.isBlank(campoSenha) && !FieldHelper.isBlank(campoConfirma) && button.isEnabled()) {
						button.callOnClick();
					}
				}
				return false;
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure: CPF, e-mail format,
				// e-mail confirmation, password confirmation, then birth date. Password rules and
				// blank fields are already enforced by the button's enabled state.
				if(!CPFCNPJHelper.validaCPF(FieldHelper.unmask(campoCPF.getText().toString()))) {
					AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.cpf_invalido);
				} else  if(!Patterns.EMAIL_ADDRESS.matcher(campoEmail.getText().toString()).matches()) {
					AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.email_invalido);
				} else if(!campoEmail.getText().toString().equals(campoEmailConfirmacao.getText().toString())){
					AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.confirmacao_email_nao_confere);
				} else  if(!campoSenha.getText().toString().equals(campoConfirma.getText().toString())) {
					AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.senha_nao_confere);
				} else{

					try {
						// A ParseException here shows the generic invalid-date message, unlike the
						// watcher's birth-date message.
						dataNascimento = DataHelper.parse(campoDataNascimento.getText().toString());

						Date today = new Date();
						if (dataNascimento.after(today)) {
							AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.data_nascimento_futura);
						} else {
							// Shows a popup and does nothing more when offline.
							if (PrimeiroAcessoFragCassi.this.isOnlineWithPopup(PrimeiroAcessoFragCassi.this.getActivity(), getFragmentManager())) {
								if (processo != null) {
									processo.cancel(true);
								}
								processo = new Processo(PrimeiroAcessoFragCassi.this.getActivity(), PrimeiroAcessoFragCassi.this.getFragmentManager(), redirectFuncionalidade);
								// The empty array is unused; Processo reads the form itself.
								AsynctaskHelper.executeAsyncTask(processo, new UsuarioTO[]{});
							}
						}
					} catch (ParseException e) {
						AlertAndroid.showConfirmDialog(PrimeiroAcessoFragCassi.this.getActivity(), R.string.data_invalida);
					}
				}
				
			}
		});

		// The initial call draws the rule labels and leaves the button disabled and dimmed on an
		// empty form.
		updateButton();

		TextView textViewAviso = viewPrincipal.findViewById(R.id.textview_senha_warning);
		// Html.fromHtml renders the markup held in the string resource.
		textViewAviso.setText(Html.fromHtml(getString(R.string.nova_senha_warning)));

		return viewPrincipal;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops a request that is still running when the fragment goes away.
		if (processo != null) {
			processo.cancel(true);
		}
	}

	/**
	 * Login task for first access: onPreExecute snapshots the inputs, doInBackground posts them
	 * and parses the reply, and onPostExecute reports the outcome.
	 */
	class Processo extends ProcessoLogin {

		/**
		 * Copies of the inputs, taken on the UI thread so doInBackground never touches widgets.
		 */
		private String email, senha, cartao, documento, nascimento;

		public Processo(Activity activityExtended, FragmentManager fm, FuncionalidadeTP redirectFuncionalidade) {
			super(activityExtended, fm, redirectFuncionalidade);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			email = PrimeiroAcessoFragCassi.this.campoEmail.getText().toString();
			cartao = PrimeiroAcessoFragCassi.this.campoCartao.getText().toString();
			documento = PrimeiroAcessoFragCassi.this.campoCPF.getText().toString();
			// Reformats the date parsed by the click to yyyy-MM-dd for the request.
			nascimento = DataHelper.format(PrimeiroAcessoFragCassi.this.dataNascimento, "yyyy-MM-dd");
			senha = PrimeiroAcessoFragCassi.this.campoSenha.getText().toString();
		}

		@Override
		protected Boolean doInBackground(UsuarioTO... arg0) {
			try {

				// Connectivity is checked again because it may have dropped since the click.
				// Offline yields false and the generic error dialog.
				if (!PrimeiroAcessoFragCassi.this.isOnline(PrimeiroAcessoFragCassi.this.getActivity())) {
					return false;
				}

				ObjectMapper mapper = ProcessoConfiguracao.mapper;

				/* Parameters representing what will be send as "post". */
				Map<String, String> map = new HashMap<String, String>();

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PrimeiroAcessoFragCassi.this.getActivity());
				// Null when no value is stored under "pref_reg_id"; it is still put in the map as
				// null.
				String regId = preferences.getString("pref_reg_id", null);

				map.put("token", regId);
				map.put("mshash", customizacaoCliente.getMsHash());
				// The e-mail text is sent under both "matricula" and "email".
				map.put("matricula", email);
				map.put("email", email);
				map.put("numero_cartao", cartao);
				// Sent as bare digits, e.g. "123.456.789-01" becomes "12345678901".
				map.put("documento", FieldHelper.unmask(documento));
				map.put("senha", senha);
				map.put("nascimento", nascimento);

				String urlBase = customizacaoCliente.getUrlBaseLogin();
				// No separator is added, so the base URL must already end with one.
				String url = urlBase + "criarAcesso";

				/* Executing the POST */
				String json = new RequestHelper(PrimeiroAcessoFragCassi.this.getActivity()).post("ProcessoPrimeiroAcesso", url, map);

				// Deserializes into RetornoListaComCriticaGenericWS parameterised by
				// RetornoLoginTO and AlertaTO; its status and critique list drive onPostExecute.
				retorno = mapper.readValue(json, mapper.getTypeFactory().constructParametricType(RetornoListaComCriticaGenericWS.class, ProcessoLogin.RetornoLoginTO.class, AlertaTO.class));
				
				loginParsedTO = parseLogin(email);

				getLayoutCarteirinha();

			} catch (Exception e) {
				// Any failure, whether network, parsing or login processing, is logged and
				// reported as false.
				LogHelper.log(e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// commitAllowingStateLoss is used because the task can finish after the activity has
			// saved its state, when a plain commit would throw.
			Fragment frag = fm.findFragmentByTag("DialogCarregando");
			if (frag != null) {
				fm.beginTransaction().remove(frag).commitAllowingStateLoss();
			}

			if (!result) {
				AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(R.string.informacao, R.string.erro);
				fm.beginTransaction().add(dialogFragment, "AlertDialogFragment").commitAllowingStateLoss();
			} else {
				// The request succeeded but the server refused it; its critiques are shown instead
				// of logging in.
				if (!retorno.getStatus()) {

					CriticaFrag critica = new CriticaFrag();
					Bundle bundle = new Bundle();
					// Copied into an ArrayList so the Bundle gets a Serializable list.
					bundle.putSerializable("criticaTOList", new ArrayList<>(retorno.getCriticaList()));
					critica.setArguments(bundle);

					fm.beginTransaction().add(critica, null).commitAllowingStateLoss();

				} else {
					UsuarioDAO usuarioDAO = new UsuarioDAO(PrimeiroAcessoFragCassi.this.getActivity());
					// The login is persisted before the plan task starts and the activity closes.
					usuarioDAO.persisteLogin(loginParsedTO);

					ProcessoPlanoLogin processo = new ProcessoPlanoLogin(activityExtended, customizacaoCliente, loginParsedTO.getUsuarioLogado().getIdPlano());
					// Runs on its own; the activity finishes without waiting for it.
					AsynctaskHelper.executeAsyncTask(processo, new Void[]{});

					Intent returnIntent = new Intent();
					PrimeiroAcessoFragCassi.this.getActivity().setResult(Activity.RESULT_OK, returnIntent);
					PrimeiroAcessoFragCassi.this.getActivity().finish();
				}
			}
		}
	}

	/**
	 * Each rule pairs a pattern with the label that shows its state and that label's text.
	 * String.matches applies the pattern to the whole password.
	 */
	private enum ValidacaoSenha {
		MAIUSCULA(".*([A-Z]+).*", R.id.textview_senha_1, R.string.regra_senha_1),
		NUMERO(".*([0-9]+).*", R.id.textview_senha_4, R.string.regra_senha_4),
		/**
		 * Any 8 to 16 characters; "Abcdefg1" passes all three rules, "abcdefg1" fails only the
		 * uppercase one.
		 */
		TAMANHO(".{8,16}", R.id.textview_senha_5, R.string.regra_senha_5);

		private final int resLabel;
		private final String regex;
		private final int resText;

		private ValidacaoSenha(String regex, int resLabel, int resText) {
			this.regex = regex;
			this.resLabel = resLabel;
			this.resText = resText;
		}
	}

	/**
	 * Re-colours and re-labels every rule on each call and returns true only when all rules match.
	 * With "abc" only NUMERO and TAMANHO fail, so the uppercase label alone shows as passed.
	 */
	private boolean validarSenha() {
		final String s = campoSenha.getText().toString();
		boolean ok = true;
		for (ValidacaoSenha validacao : ValidacaoSenha.values()) {
			TextView textView = viewPrincipal.findViewById(validacao.resLabel);
			int color;
			String prefix;
			if (s.matches(validacao.regex)) {
				color = getResources().getColor(R.color.senha_ok);
				// Passed rules get this prefix and the success colour; failed rules get the other
				// prefix and the secondary colour.
				prefix = "\u2714 ";
			} else {
				color = getResources().getColor(R.color.secundary_text);
				prefix = "\u25CF ";
				// The loop keeps going after a failure so every label stays current.
				ok = false;
			}
			textView.setTextColor(color);
			textView.setText(prefix + getString(validacao.resText));
		}
		return ok;
	}

	private void updateButton() {
		boolean validSenha = validarSenha();
		// The e-mail confirmation field is not part of this check; the click compares it instead.
		// The password rules are evaluated first, so the labels update even when other fields are
		// blank.
		boolean valid = !FieldHelper.isBlank(PrimeiroAcessoFragCassi.this.campoCartao) && !FieldHelper.isBlank(PrimeiroAcessoFragCassi.this.campoCPF) && !FieldHelper.isBlank(PrimeiroAcessoFragCassi.this.campoDataNascimento) && !FieldHelper.isBlank(PrimeiroAcessoFragCassi.this.campoSenha) && !FieldHelper.isBlank(PrimeiroAcessoFragCassi.this.campoEmail) && !FieldHelper.isBlank(PrimeiroAcessoFragCassi.this.campoConfirma) && validSenha;
		button.setEnabled(valid);
		// A disabled button is drawn at 40% opacity.
		button.setAlpha(valid ? 1.0f : 0.4f);
	}
}
