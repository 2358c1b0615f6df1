/*
 * Holds the app's remote configuration as one object that Jackson fills from a JSON document. Each
 * private field is bound to a JSON key by its @JsonProperty name, so callers see the Java field
 * name through the getters while the JSON key decides what lands in it. Almost every value is kept
 * as the raw String from JSON, so flags, lengths, periods and dates are interpreted by the reading
 * code, not here. Four getters turn stored color strings into Android color ints with
 * Color.parseColor, and three of them cache the result in fields Jackson ignores. Nested static
 * classes model the home container list and the dashboard menu tree, whose items can hold child
 * items.
 */
package br.com.lannevio.to;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unknown keys in the JSON are skipped instead of failing the parse, so the payload can carry keys
 * this class does not map. A mapped key that is absent leaves its field at null, or at 0 for the
 * primitive int fields, because Jackson only writes the fields whose keys it finds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfiguracaoTO {

    /**
     * Fallback color string handed to Color.parseColor when the JSON has no
     * cor_botao_cancelar_agendamento value. It is read only by
     * getFontColorButtonCancelarAgendamentoInteger.
     */
    private static final String COR_VERMELHA_PADRAO = "#D31117";

    /**
     * Like most flags in this class it is stored as the JSON string, not as a boolean. Which
     * strings count as enabled is decided by the code that reads it, and an absent key leaves
     * null, so readers must handle null.
     */
    @JsonProperty("utiliza_secao_priorizacao_rede")
    private String utilizaSecaoPriorizacaoRede;

    /**
     * The field and its getter both spell Especalidade. Parsing depends only on the annotation
     * string, so renaming the field or getter does not change which JSON key fills it, as long as
     * the annotation stays.
     */
    @JsonProperty("utiliza_agrupamento_especialidade")
    private String utilizaAgrupamentoEspecalidade;

    /**
     * A primitive int, so an absent versao key leaves 0 rather than null. Under Jackson's default
     * settings a JSON null also yields 0, so 0 cannot tell an absent version from an explicit
     * zero.
     */
    @JsonProperty("versao")
    private int versao;

    // tags de operadora
    @JsonProperty("operadora")
    private String operadora;

    /**
     * Kept as the raw string. Together with parse_app_id below it is returned unchanged by its
     * getter, and neither value is checked here.
     */
    @JsonProperty("parse_client_id")
    private String parseClientId;

    @JsonProperty("parse_app_id")
    private String parseAppId;

    /**
     * Holds google_api_key. The geocoding key further down binds a different JSON key into its own
     * field, so each getter returns only the value of its own key.
     */
    @JsonProperty("google_api_key")
    private String googleApiKey;

    @JsonProperty("google_analytics_id")
    private String googleAnalyticsId;

    // tags usadas nas configuracoes iniciais
    @JsonProperty("app_name")
    private String appName;

    /**
     * Returned by getChaveMestre exactly as parsed. This class derives nothing from it, and an
     * absent key leaves null.
     */
    @JsonProperty("chave_mestre")
    private String chaveMestre;

    // urls
    @JsonProperty("dominio")
    private String dominio;

    /**
     * Unlike the snake_case keys elsewhere, most dominio keys are camelCase. The annotation string
     * must match the JSON exactly, because Jackson compares property names case-sensitively by
     * default.
     */
    @JsonProperty("dominioAgendamento")
    private String dominioAgendamento;

    @JsonProperty("dominioArquivos")
    private String dominioArquivos;

    @JsonProperty("dominioMensageria")
    private String dominioMensageria;

    /**
     * A snake_case key sitting among the camelCase dominio keys. The annotation string decides
     * which JSON value lands here, not the field's position or its name.
     */
    @JsonProperty("mensageria_excluir_mensagem_url")
    private String mensageriaExcluirUrl;

    @JsonProperty("dominioMosia")
    private String dominioMosia;

    @JsonProperty("dominioReembolso")
    private String dominioReembolso;

    @JsonProperty("dominioReembolsoUpload")
    private String dominioReembolsoUpload;

    /**
     * Returned by getDominioReembolsoCms, which is declared far below the other reimbursement
     * getters. Getters are grouped loosely, so find them by name rather than by section.
     */
    @JsonProperty("dominioReembolsoCms")
    private String dominioReembolsoCms;

    @JsonProperty("dominioReembolsoComprovante")
    private String dominioReembolsoComprovante;

    @JsonProperty("dominioReembolsoExtrato")
    private String dominioReembolsoExtrato;

    /**
     * Distinct from dominioReembolsoExtrato just above. The two keys differ only in word order,
     * and each fills its own field with its own getter, so confusing them silently reads the wrong
     * URL.
     */
    @JsonProperty("dominioExtratoReembolso")
    private String dominioExtratoReembolso;

    @JsonProperty("dominioCoparticipacao")
    private String dominioCoparticipacao;

    @JsonProperty("dominioCarteirinha")
    private String dominioCarteirinha;

    /**
     * The key is dominioCMS with capital letters. A payload that spells it dominioCms would leave
     * this field null, because matching is case-sensitive.
     */
    @JsonProperty("dominioCMS")
    private String dominioCMS;

    @JsonProperty("dominioLogin")
    private String dominioLogin;

    @JsonProperty("dominioAtualizarCadastro")
    private String dominioAtualizarCadastro;

    @JsonProperty("dominioBoleto")
    private String dominioBoleto;

    @JsonProperty("dominioUtilidades")
    private String dominioUtilidades;

    @JsonProperty("dominioDeclaracao")
    private String dominioDeclaracao;

    @JsonProperty("dominioCarteirinhaLayout")
    private String dominioCarteirinhaLayout;

    @JsonProperty("dominioTempoEspera")
    private String dominioTempoEspera;

    /**
     * The field is named dominioCep but binds endereco_cep_url. Callers reach it through
     * getDominioCep, so searching the JSON for the field name will not find it.
     */
    @JsonProperty("endereco_cep_url")
    private String dominioCep;

    @JsonProperty("dominioAutorizacao")
    private String dominioAutorizacao;

    @JsonProperty("dominioBiometriaFacial")
    private String dominioBiometriaFacial;

    @JsonProperty("dominioDescredenciados")
    private String dominioDescredenciados;

    /**
     * Binds a key that does not follow the dominio pattern. Read it through getDominioGerarToken.
     */
    @JsonProperty("hub_cassi_url_jwt")
    private String dominioGerarToken;

    /**
     * One of the few fields with a setter, declared further down beside its getter. Code can
     * overwrite the parsed value after loading.
     */
    @JsonProperty("carteirinha_validade_diaria")
    private String carteirinhaValidadeDiaria;

    @JsonProperty("dominioSegundaViaCartao")
    private String dominioSegundaViaCartao;

    /**
     * The field name starts with url while the key starts with dominio. The getter
     * getUrlDominioResultadoExame keeps the field's spelling.
     */
    @JsonProperty("dominioResultadoExame")
    private String urlDominioResultadoExame;

    @JsonProperty("dominioSolicitacaoAutorizacao")
    private String dominioSolicitacaoAutorizacao;

    /**
     * Stored as text like the other endpoints. This class does not join it with any other domain
     * or parameter.
     */
    @JsonProperty("dominioUrls")
    private String dominioUrls;

    /**
     * Despite the utiliza prefix on the field, the key is baixar_pdf_autorizacao. The raw string
     * is returned by getUtilizaBaixarGuiaAutorizacao.
     */
    @JsonProperty("baixar_pdf_autorizacao")
    private String utilizaBaixarGuiaAutorizacao;

    @JsonProperty("rede_descredenciada_url")
    private String urlRedeDescredenciada;

    /**
     * First of five extra_url_param keys, numbered 1 to 5. Each has its own field and getter,
     * getExtraUrlParam1 through getExtraUrlParam5, and none is combined with a URL here.
     */
    @JsonProperty("extra_url_param1")
    private String extraUrlParam1;

    @JsonProperty("extra_url_param2")
    private String extraUrlParam2;

    @JsonProperty("extra_url_param3")
    private String extraUrlParam3;

    @JsonProperty("extra_url_param4")
    private String extraUrlParam4;

    @JsonProperty("extra_url_param5")
    private String extraUrlParam5;

    /**
     * The field name says componente cadastral but the key is utiliza_pinss.
     * getUtilizaComponenteCadastral returns it unchanged.
     */
    @JsonProperty("utiliza_pinss")
    private String utilizaComponenteCadastral;

    @JsonProperty("componente_cadastral_url_anexo")
    private String urlAnexoComponenteCadastral;

    @JsonProperty("tx_componente_cadastral_anexo")
    private String labelAnexoComponenteCadastral;

    /**
     * Binds atualizacao_cadastral_seleciona_beneficiario. It is read through
     * getPermiteSelecaoBeneficiarioAtualizacaoCadastral, whose wording differs from the key's word
     * order.
     */
    @JsonProperty("atualizacao_cadastral_seleciona_beneficiario")
    private String permiteSelecaoBeneficiarioAtualizacaoCadastral;


    @JsonProperty("utiliza_historico_reembolso")
    private String utilizaHistoricoReembolso;

    /**
     * The field and its getter keep the spelling Recuparacao. Only the key login_recuperacao
     * matters to parsing.
     */
    @JsonProperty("login_recuperacao")
    private String utilizaRecuparacaoSenha;

    @JsonProperty("login_recupera_cartao")
    private String utilizaRecuperaCartao;

    // =============================================================================
    // tags necessarias para alterar a exibicao ou comportamento da tela de login
    // =============================================================================

    @JsonProperty("login_cadastra_novousuario")
    private String utilizaCadastroUsuario;

    /**
     * Paired by key prefix with login_cadastra_novousuario just above. The text and the flag are
     * separate strings, and a missing text stays null rather than falling back to anything.
     */
    @JsonProperty("tx_login_texto_novousuario")
    private String txCadastraUsuario;

    /**
     * A camelCase key like the dominio ones, unlike the tx_login text keys around it. Keep the
     * exact casing when editing the annotation.
     */
    @JsonProperty("urlLoginNovoUsuario")
    private String urlLoginNovoUsuario;

    @JsonProperty("tx_convite_login_inbox_titulo")
    private String labelTituloConvite;

    @JsonProperty("tx_convite_login_inbox_texto")
    private String labelTextoConvite;

    @JsonProperty("tx_login_titulo_novousuario")
    private String txCadastraUsuarioTitulo;

    /**
     * Flag string read by getUtilizaLogin. The login_obrigatorio key further down is a separate
     * setting with its own field and getter.
     */
    @JsonProperty("utiliza_login")
    private String utilizaLogin;

    @JsonProperty("utiliza_troca_senha")
    private String utilizaTrocaSenha;

    @JsonProperty("utiliza_resetar_senha")
    private String utilizaResetarSenha;

    /**
     * Raw flag string for the login field. This class applies no input filtering itself, so any
     * digit-only behavior lives in the reading code.
     */
    @JsonProperty("login_somente_numero")
    private String utilizaSomenteNumeroNoLogin;

    @JsonProperty("tx_login_titulo_esqueci_senha")
    private String txEsqueciMinhaSenhaTitulo;

    @JsonProperty("urlLoginEsqueciSenha")
    private String urlLoginEsqueciSenha;

    @JsonProperty("tx_login_text_esqueci_cartao")
    private String txLoginEsqueciCartao;

    @JsonProperty("tx_login_titulo_trocar_senha")
    private String txTrocarSenhaTitulo;

    @JsonProperty("tx_login_titulo_resetar_senha")
    private String txResetarSenhaTitulo;

    /**
     * The field ends in Botao while the key ends in texto_esqueci_senha. Its pair
     * txEsqueciMinhaSenhaTitulo binds the key carrying titulo, so check the key before assuming
     * which is the title.
     */
    @JsonProperty("tx_login_texto_esqueci_senha")
    private String txEsqueciMinhaSenhaBotao;

    @JsonProperty("tx_login_texto_trocar_senha")
    private String txTrocarSenhaBotao;

    @JsonProperty("perfil_libras_label")
    private String perfilLibrasLabel;

    @JsonProperty("perfil_libras_url")
    private String perfilLibrasURL;

    /**
     * Binds matricula_tela_recuperacao_senha. It is kept as a string and returned by
     * getUtilizaMatriculaRecuperacaoSenha.
     */
    @JsonProperty("matricula_tela_recuperacao_senha")
    private String utilizaMatriculaRecuperacaoSenha;

    @JsonProperty("mosia_poolid")
    private String mosiaPoolId;

    @JsonProperty("campo_login_epharma")
    private String campoLoginEPharma;

    @JsonProperty("campo_senha_epharma")
    private String campoSenhaEPharma;

    @JsonProperty("mosia_token")
    private String mosiaToken;

    @JsonProperty("mosia_token_integracao_crm")
    private String mosiaTokenIntegracaoCrm;

    @JsonProperty("mosia_api_logout")
    private String mosiaApiLogout;

    /**
     * Grouped by key prefix with perfil_libras_label and perfil_libras_url above. All three come
     * back as raw strings through their own getters.
     */
    @JsonProperty("perfil_libras_exibir")
    private String perfilLibrasExibir;

    @JsonProperty("mosia_web_url")
    private String mosiaUrl;

    /**
     * Held and returned as the raw HTML text from JSON. No parsing, escaping or rendering happens
     * in this class.
     */
    @JsonProperty("sobre_html")
    private String htmlSobre;

    /**
     * Separate from google_api_key above. Each key fills its own field, so a caller must use the
     * getter for the key the payload actually carries.
     */
    @JsonProperty("google_maps_api_key_geocode_location")
    private String googleMapsApiKey;

    /**
     * A nested object that Jackson turns into a MenuDashboardWrapper from its dashboard array. An
     * absent key leaves null, so callers must check getMenuDashboard before walking the item tree.
     */
    @JsonProperty("menu_dashboard")
    private MenuDashboardWrapper menuDashboard;

    /**
     * Parsed into HomeViewConfiguracao, which holds the container_order list. That nested class
     * has no ignoreUnknown annotation, so an unmapped key inside this object fails the parse
     * unless the mapper is set not to fail on unknown properties.
     */
    @JsonProperty("home_view_configuracao")
    private  HomeViewConfiguracao homeViewConfiguracao;


    /**
     * Returned unchanged by getMshash. This class never compares or computes it.
     */
    @JsonProperty("mshash")
    private String mshash;

    /**
     * Read through getConfirmacaoAgendamento, whose name drops the tx prefix of the field.
     */
    @JsonProperty("tx_confirmacao_agendamento")
    private String txConfirmacaoAgendamento;

    /**
     * Texto do botão de login.
     */
    @JsonProperty("txt_botao_login")
    private String txtBotaoLogin;

    /**
     * Raw style string for the status bar. No mapping to platform constants happens here.
     */
    @JsonProperty("status_bar_estilo")
    private String statusBarEstilo;

    /**
     * Kept as a string here, unlike the dashboard items, which parse their own
     * version_minimal_android into an int. Any comparison with the installed version is done by
     * the caller.
     */
    @JsonProperty("versao_minima_android")
    private String versaoMinimaAndroid;

    @JsonProperty("mostra_data_rede_credenciada")
    private String mostraDataRedeCredenciada;

    /**
     * Welcome text returned by getMensagemBemVindo. The key msg_bemvindo_inbox is the only link
     * between the two names.
     */
    @JsonProperty("msg_bemvindo_inbox")
    private String mensagemBemVindo;

    @JsonProperty("label_detalhe_boleto")
    private String labelDetalheBoleto;

    /**
     * Starts as an empty list, so a payload without the funcionalidade key still gives callers a
     * list to iterate. When the key is present, Jackson replaces it with a list built from the
     * JSON array of numbers.
     */
    @JsonProperty("funcionalidade")
    private List<Integer> funcionalidades = new ArrayList<>();

    /**
     * One of several boleto flags. Each is read independently, and this class does not derive one
     * from another.
     */
    @JsonProperty("utiliza_extrato_dentro_boleto")
    private String utilizaExtratoDentroBoleto;

    @JsonProperty("exibe_linha_digitavel_boleto")
    private String exibeLinhaDigitavelBoleto;

    @JsonProperty("email_suporte")
    private String emailSuporte;

    /**
     * Color string read by getBackgroundColorCarteirinhaInteger, which parses it on every call and
     * keeps no cache.
     */
    @JsonProperty("cor_carteirinhabg")
    private String backgroundCarteirinha;

    @JsonProperty("utiliza_extrato_boleto")
    private String utilizaExtratoBoleto;

    /**
     * Declared int, so an absent key yields 0. It is read through utilizaExamesLaboratoriais(),
     * whose name has no get prefix, so bean-based tools do not treat it as a property getter.
     */
    @JsonProperty("utiliza_exames_laboratoriais")
    private int utilizaExamesLaboratoriais;

    /**
     * Same int handling as the field above: 0 when absent, read through utilizaExamesPorImagem()
     * without a get prefix.
     */
    @JsonProperty("utiliza_exames_por_imagem")
    private int utilizaExamesPorImagem;

    @JsonProperty("utiliza_aba_coparticipacao")
    private String utilizaAbaCoparticipacao;

    @JsonProperty("utiliza_aba_utilizacao")
    private String utilizaAbaUtilizacao;

    @JsonProperty("utiliza_extrato_reembolso")
    private String utilizaExtratoReembolso;

    @JsonProperty("tx_rede_label_button")
    private String txRedeLabelButton;

    /**
     * Footer text returned unchanged by getTxFooterParametrosRedeCredenciada.
     */
    @JsonProperty("tx_footer_parametros_rede_credenciada")
    private String txFooterParametrosRedeCredenciada;

    @JsonProperty("tx_rede_apresentacao")
    private String txRedeApresentacao;

    @JsonProperty("rede_link_web")
    private String redeLinkWeb;

    /**
     * Along with rede_googleplay and rede_link_web it is returned unchanged. Choosing between a
     * package, a store link and a web link is left to the caller.
     */
    @JsonProperty("rede_package")
    private String redePackage;

    @JsonProperty("rede_googleplay")
    private String redeGooglePlay;

    @JsonProperty("exibe_busca_avancada_guia")
    private String exibeBuscaAvancadaGuia;

    /**
     * Stored as text. The minutes variant just below binds a separate key, and getPeriodoRelogin
     * and getPeriodoReloginMinutos expose the two without converting or reconciling them.
     */
    @JsonProperty("realizar_relogin_a_cada")
    private String periodoReloginObrigatorio;

    @JsonProperty("realizar_relogin_a_cada_em_minutos")
    private String periodoReloginObrigatorioMinutos;

    /**
     * The raw date string from JSON. No date parsing or format check happens here, so a malformed
     * value reaches the caller unchanged.
     */
    @JsonProperty("data_minima_relogin_obrigatorio")
    private String dataMinimaReloginObrigatorio;

    /**
     * Paired in purpose with periodTermoDeUsoObrigatorioMinutos further down. Both are raw
     * strings, and the date is not parsed here.
     */
    @JsonProperty("termo_de_uso_data_minima")
    private String dataMinimaTermoDeUsoObrigatorio;

    // ============================================
    // textos das telas de busca e de agendamento
    // ============================================

    @JsonProperty("tx_ag_referencia")
    private String txAgReferencia;

    /**
     * Scheduling screen texts follow. Each is a plain string that stays null when its tx_ag or tx
     * key is absent, with no default text supplied here.
     */
    @JsonProperty("tx_ag_paciente")
    private String txAgPaciente;

    @JsonProperty("tx_resultado_busca")
    private String txResultadoBusca;

    /**
     * Section heading text. It is returned by getTxNomeSectionOperadora with no fallback.
     */
    @JsonProperty("tx_nome_section_operadora")
    private String txNomeSectionOperadora;

    @JsonProperty("tx_ag_nome")
    private String txAgNome;

    @JsonProperty("tx_nome_busca")
    private String txNomeBusca;

    @JsonProperty("tx_plano_busca")
    private String txPlanoBusca;

    @JsonProperty("tx_subplano_busca")
    private String txSubplanoBusca;

    @JsonProperty("tx_tipoprestador_busca")
    private String txTipoprestadorBusca;

    @JsonProperty("tx_ag_especialidade")
    private String txAgEspecialidade;

    @JsonProperty("tx_ag_local")
    private String txAgLocal;

    /**
     * Read through getAgendamentoConfirmacaoDados, which drops the Tx prefix the field has.
     */
    @JsonProperty("tx_agendamento_confirmacao_dados")
    private String txAgendamentoConfirmacaoDados;

    /**
     * Alert title returned by getTxTituloAlerta. It is shared by no other field.
     */
    @JsonProperty("tx_titulo_alerta")
    private String txTituloAlerta;

    @JsonProperty("tx_agendamento_sucesso")
    private String txAgendamentoSucesso;


    // =================================
    // detalhes do prestador na rede
    // =================================

    @JsonProperty("txt_detalhes_rede_especialidades")
    private String txOutrasEspecialidades;

    /**
     * The detail texts use txt_detalhes_rede keys while their fields use a tx prefix. Match on the
     * key, not the field name, when tracing payload values.
     */
    @JsonProperty("txt_detalhes_rede_equipe")
    private String txEquipeAtendimento;

    @JsonProperty("txt_detalhes_rede_info")
    private String txMaisInformacao;

    @JsonProperty("txt_detalhes_rede_horario")
    private String txHorarioAtendimento;

    /**
     * The prestador_info keys below are stored in fields prefixed utiliza. Each is a raw flag
     * string.
     */
    @JsonProperty("prestador_info_especialidades")
    private String utilizaInfoEspecialidades;

    @JsonProperty("prestador_info_equipe")
    private String utilizaEquipeAtendimento;

    @JsonProperty("prestador_info_mais_informacoes")
    private String utilizaInfoMaisInformacoes;

    @JsonProperty("prestador_info_horario")
    private String utilizaHorarioAtendimento;

    @JsonProperty("prestador_info_outros_planos")
    private String utilizaInfoOutrosPlanos;

    /**
     * The key starts with mostra_ but the field with utiliza. getUtilizaEnderecoEspecialidade
     * returns it.
     */
    @JsonProperty("mostra_endereco_especialidade")
    private String utilizaEnderecoEspecialidade;

    /**
     * Same naming shift as the field above: mostra_email_prestador is read through
     * getUtilizaEmailPrestador.
     */
    @JsonProperty("mostra_email_prestador")
    private String utilizaEmailPrestador;

    /**
     * Label text returned by getLabelPrestador. An absent key leaves null, with no fallback here.
     */
    @JsonProperty("tx_prestador_label")
    private String labelPrestador;


    // =================================
    // titulos do menu login
    // =================================
    @JsonProperty("tx_login_mensagem")
    private String txLoginMensagem;

    /**
     * Field names here keep the full key wording, so getTxLoginTextoLogin returns
     * tx_login_texto_login.
     */
    @JsonProperty("tx_login_texto_login")
    private String txLoginTextoLogin;

    @JsonProperty("tx_login_texto_senha")
    private String txLoginTextoSenha;

    /**
     * Message text returned by getTxRedefinirSenhaMensagem.
     */
    @JsonProperty("tx_redefinir_senha_mensagem")
    private String txRedefinirSenhaMensagem;

    // ===========================
    //tags de exibicao ou label de funcionalidades
    // ===========================

    @JsonProperty("labelfunc_0")
    private String labelfunc0;

    /**
     * Each labelfunc field binds the labelfunc_N key with the same N. The numbers skip values and
     * are not declared in numeric order.
     */
    @JsonProperty("labelfunc_1")
    private String labelfunc1;

    @JsonProperty("labelfunc_2")
    private String labelfunc2;

    @JsonProperty("labelfunc_3")
    private String labelfunc3;

    @JsonProperty("labelfunc_4")
    private String labelfunc4;

    @JsonProperty("labelfunc_5")
    private String labelfunc5;

    @JsonProperty("labelfunc_6")
    private String labelfunc6;

    @JsonProperty("labelfunc_7")
    private String labelfunc7;

    @JsonProperty("labelfunc_8")
    private String labelfunc8;

    @JsonProperty("labelfunc_9")
    private String labelfunc9;

    @JsonProperty("labelfunc_10")
    private String labelfunc10;

    @JsonProperty("labelfunc_11")
    private String labelfunc11;

    /**
     * Numbering jumps from 11 to 13. Look a label up by its N, since declaration order does not
     * follow the numbers.
     */
    @JsonProperty("labelfunc_13")
    private String labelfunc13;

    @JsonProperty("labelfunc_14")
    private String labelfunc14;

    @JsonProperty("labelfunc_16")
    private String labelfunc16;

    @JsonProperty("labelfunc_18")
    private String labelfunc18;

    @JsonProperty("labelfunc_20")
    private String labelfunc20;

    @JsonProperty("labelfunc_21")
    private String labelfunc21;

    @JsonProperty("labelfunc_22")
    private String labelfunc22;

    @JsonProperty("labelfunc_24")
    private String labelfunc24;

    @JsonProperty("labelfunc_30")
    private String labelfunc30;

    @JsonProperty("labelfunc_31")
    private String labelfunc31;

    @JsonProperty("labelfunc_32")
    private String labelfunc32;

    @JsonProperty("labelfunc_33")
    private String labelfunc33;

    @JsonProperty("labelfunc_34")
    private String labelfunc34;

    @JsonProperty("labelfunc_38")
    private String labelfunc38;

    @JsonProperty("labelfunc_39")
    private String labelfunc39;

    /**
     * Declared out of numeric order: 48 comes before 46, and 43 and 36 follow 59. Their getters
     * are likewise scattered through the class.
     */
    @JsonProperty("labelfunc_48")
    private String labelfunc48;

    @JsonProperty("labelfunc_46")
    private String labelfunc46;

    @JsonProperty("labelfunc_55")
    private String labelfunc55;

    @JsonProperty("labelfunc_56")
    private String labelfunc56;

    @JsonProperty("labelfunc_57")
    private String labelfunc57;

    @JsonProperty("labelfunc_59")
    private String labelfunc59;

    @JsonProperty("labelfunc_43")
    private String labelfunc43;

    @JsonProperty("labelfunc_36")
    private String labelfunc36;

    /**
     * Not a labelfunc key despite sitting among them. It binds tx_medicamento_obs and is read by
     * getTxMedicamentoObs.
     */
    @JsonProperty("tx_medicamento_obs")
    private String txMedicamentoObs;

    /**
     * A labelfunc key placed after the other ones. It is read by getLabelfunc35, which sits among
     * the getters for 38 and 49.
     */
    @JsonProperty("labelfunc_35")
    private String labelfunc35;

    @JsonProperty("labelfunc_49")
    private String labelfunc49;

    @JsonProperty("labelfunc_50")
    private String labelfunc50;

    @JsonProperty("labelfunc_51")
    private String labelfunc51;

    @JsonProperty("labelfunc_52")
    private String labelfunc52;

    @JsonProperty("labelfunc_53")
    private String labelfunc53;

    @JsonProperty("labelfunc_65")
    private String labelfunc65;

    @JsonProperty("labelfunc_66")
    private String labelfunc66;

    @JsonProperty("labelfunc_61")
    private String labelfunc61;

    @JsonProperty("labelfunc_62")
    private String labelfunc62;

    @JsonProperty("labelfunc_63")
    private String labelfunc63;

    @JsonProperty("labelfunc_64")
    private String labelfunc64;

    @JsonProperty("labelfunc_67")
    private String labelfunc67;

    @JsonProperty("labelfunc_68")
    private String labelfunc68;

    @JsonProperty("labelfunc_69")
    private String labelfunc69;

    @JsonProperty("labelfunc_71")
    private String labelfunc71;

    @JsonProperty("labelfunc_72")
    private String labelfunc72;

    @JsonProperty("labelfunc_73")
    private String labelfunc73;

    @JsonProperty("labelfunc_74")
    private String labelfunc74;

    @JsonProperty("labelfunc_75")
    private String labelfunc75;

    @JsonProperty("labelfunc_77")
    private String labelfunc77;

    @JsonProperty("labelfunc_78")
    private String labelfunc78;

    @JsonProperty("labelfunc_79")
    private String labelfunc79;

    @JsonProperty("labelfunc_80")
    private String labelfunc80;

    @JsonProperty("labelfunc_82")
    private String labelfunc82;

    @JsonProperty("labelfunc_94")
    private String labelfunc94;

    @JsonProperty("labelfunc_96")
    private String labelfunc96;

    // ================================
    // tipo post das funcionalidades extras
    // ================================

    @JsonProperty("func_30_tipo_post")
    private String funcionalidadeExtra1TipoPost;

    /**
     * The post type fields are numbered by ordinal while their keys carry the feature number.
     * funcionalidadeExtra1 binds func_30, Extra2 func_31 up to Extra5 func_34, then Extra6 jumps
     * to func_49. Always go by the key.
     */
    @JsonProperty("func_31_tipo_post")
    private String funcionalidadeExtra2TipoPost;

    @JsonProperty("func_32_tipo_post")
    private String funcionalidadeExtra3TipoPost;

    @JsonProperty("func_33_tipo_post")
    private String funcionalidadeExtra4TipoPost;

    @JsonProperty("func_34_tipo_post")
    private String funcionalidadeExtra5TipoPost;

    /**
     * Extra6 binds func_49, Extra7 to Extra10 bind func_50 to func_53, and Extra11 resumes at
     * func_61.
     */
    @JsonProperty("func_49_tipo_post")
    private String funcionalidadeExtra6TipoPost;

    @JsonProperty("func_50_tipo_post")
    private String funcionalidadeExtra7TipoPost;

    @JsonProperty("func_51_tipo_post")
    private String funcionalidadeExtra8TipoPost;

    @JsonProperty("func_52_tipo_post")
    private String funcionalidadeExtra9TipoPost;

    /**
     * Extra10 binds func_53, the last of the 49 to 53 run, before the ordinals continue at
     * func_61.
     */
    @JsonProperty("func_53_tipo_post")
    private String funcionalidadeExtra10TipoPost;

    @JsonProperty("func_61_tipo_post")
    private String funcionalidadeExtra11TipoPost;

    @JsonProperty("func_62_tipo_post")
    private String funcionalidadeExtra12TipoPost;

    /**
     * The field itself is named getFuncionalidadeExtra13TipoPost and is returned by a method of
     * the same name. Java keeps fields and methods in separate namespaces, so the names do not
     * clash.
     */
    @JsonProperty("func_63_tipo_post")
    private String getFuncionalidadeExtra13TipoPost;

    @JsonProperty("func_64_tipo_post")
    private String funcionalidadeExtra14TipoPost;

    @JsonProperty("func_65_tipo_post")
    private String funcionalidadeExtra15TipoPost;

    @JsonProperty("func_66_tipo_post")
    private String funcionalidadeExtra16TipoPost;

    @JsonProperty("func_67_tipo_post")
    private String funcionalidadeExtra17TipoPost;

    /**
     * From here the ordinals and keys drift further apart: Extra18 binds func_68, Extra19 func_69
     * and Extra20 func_71, because func_70 has no post type key.
     */
    @JsonProperty("func_68_tipo_post")
    private String getFuncionalidadeExtra18TipoPost;

    @JsonProperty("func_69_tipo_post")
    private String getFuncionalidadeExtra19TipoPost;

    @JsonProperty("func_71_tipo_post")
    private String getFuncionalidadeExtra20TipoPost;

    @JsonProperty("func_72_tipo_post")
    private String getFuncionalidadeExtra21TipoPost;

    @JsonProperty("func_73_tipo_post")
    private String getFuncionalidadeExtra22TipoPost;

    @JsonProperty("func_74_tipo_post")
    private String getFuncionalidadeExtra23TipoPost;

    /**
     * Extra24 binds func_75. The next one, Extra25, binds func_77.
     */
    @JsonProperty("func_75_tipo_post")
    private String getFuncionalidadeExtra24TipoPost;

    @JsonProperty("func_77_tipo_post")
    private String getFuncionalidadeExtra25TipoPost;

    @JsonProperty("func_78_tipo_post")
    private String getFuncionalidadeExtra26TipoPost;

    @JsonProperty("func_79_tipo_post")
    private String getFuncionalidadeExtra27TipoPost;

    @JsonProperty("func_80_tipo_post")
    private String getFuncionalidadeExtra28TipoPost;

    /**
     * Ordinal 31 binds func_82, so the ordinals here do not count up by one from Extra28.
     */
    @JsonProperty("func_82_tipo_post")
    private String getFuncionalidadeExtra31TipoPost;

    /**
     * Ordinal 39 binds func_94. The field name follows the same get-prefixed pattern as its
     * neighbors.
     */
    @JsonProperty("func_94_tipo_post")
    private String getFuncionalidadeExtra39TipoPost;

    /**
     * Ordinal 40 binds func_96 and is read by getFuncionalidadeExtra40TipoPost.
     */
    @JsonProperty("func_96_tipo_post")
    private String getFuncionalidadeExtra40TipoPost;

    // ================================
    // tags que configuram se uma determinada funcionalidade requer ou não login
    // esses são de funcionalidades extras
    // ================================

    @JsonProperty("func_30_semlogin")
    private String naoUtilizaLoginFunc30;

    /**
     * Each func_N_semlogin key fills naoUtilizaLoginFuncN with the same N. The value is returned
     * raw, so the caller decides which strings mean the feature opens without login.
     */
    @JsonProperty("func_31_semlogin")
    private String naoUtilizaLoginFunc31;

    @JsonProperty("func_32_semlogin")
    private String naoUtilizaLoginFunc32;

    @JsonProperty("func_33_semlogin")
    private String naoUtilizaLoginFunc33;

    @JsonProperty("func_34_semlogin")
    private String naoUtilizaLoginFunc34;

    @JsonProperty("func_49_semlogin")
    private String naoUtilizaLoginFunc49;

    @JsonProperty("func_50_semlogin")
    private String naoUtilizaLoginFunc50;

    @JsonProperty("func_51_semlogin")
    private String naoUtilizaLoginFunc51;

    @JsonProperty("func_52_semlogin")
    private String naoUtilizaLoginFunc52;

    @JsonProperty("func_53_semlogin")
    private String naoUtilizaLoginFunc53;

    @JsonProperty("func_61_semlogin")
    private String naoUtilizaLoginFunc61;

    @JsonProperty("func_62_semlogin")
    private String naoUtilizaLoginFunc62;

    /**
     * Its getter, getNaoUtilizaLoginFunc63, is declared between those for 66 and 67, so search by
     * name.
     */
    @JsonProperty("func_63_semlogin")
    private String naoUtilizaLoginFunc63;

    @JsonProperty("func_64_semlogin")
    private String naoUtilizaLoginFunc64;

    @JsonProperty("func_65_semlogin")
    private String naoUtilizaLoginFunc65;

    @JsonProperty("func_66_semlogin")
    private String naoUtilizaLoginFunc66;

    @JsonProperty("func_67_semlogin")
    private String naoUtilizaLoginFunc67;

    @JsonProperty("func_68_semlogin")
    private String naoUtilizaLoginFunc68;

    @JsonProperty("func_69_semlogin")
    private String naoUtilizaLoginFunc69;

    @JsonProperty("func_71_semlogin")
    private String naoUtilizaLoginFunc71;

    @JsonProperty("func_72_semlogin")
    private String naoUtilizaLoginFunc72;

    @JsonProperty("func_73_semlogin")
    private String naoUtilizaLoginFunc73;

    @JsonProperty("func_74_semlogin")
    private String naoUtilizaLoginFunc74;

    @JsonProperty("func_75_semlogin")
    private String naoUtilizaLoginFunc75;

    @JsonProperty("func_77_semlogin")
    private String naoUtilizaLoginFunc77;

    @JsonProperty("func_78_semlogin")
    private String naoUtilizaLoginFunc78;

    @JsonProperty("func_79_semlogin")
    private String naoUtilizaLoginFunc79;

    @JsonProperty("func_80_semlogin")
    private String naoUtilizaLoginFunc80;

    @JsonProperty("func_82_semlogin")
    private String naoUtilizaLoginFunc82;

    @JsonProperty("func_94_semlogin")
    private String naoUtilizaLoginFunc94;

    @JsonProperty("func_96_semlogin")
    private String naoUtilizaLoginFunc96;

    // ================================
    // urls das funcionalidades extras
    // ================================

    @JsonProperty("func_30_url")
    private String urlFunc30;

    /**
     * Each func_N_url key fills urlFuncN with the same N. The URL text is returned unchanged, and
     * nothing here appends the extra_url_param values.
     */
    @JsonProperty("func_31_url")
    private String urlFunc31;

    @JsonProperty("func_32_url")
    private String urlFunc32;

    @JsonProperty("func_33_url")
    private String urlFunc33;

    @JsonProperty("func_34_url")
    private String urlFunc34;

    @JsonProperty("func_49_url")
    private String urlFunc49;

    @JsonProperty("func_50_url")
    private String urlFunc50;

    @JsonProperty("func_51_url")
    private String urlFunc51;

    @JsonProperty("func_52_url")
    private String urlFunc52;

    @JsonProperty("func_53_url")
    private String urlFunc53;

    @JsonProperty("func_61_url")
    private String urlFunc61;

    @JsonProperty("func_62_url")
    private String urlFunc62;

    @JsonProperty("func_63_url")
    private String urlFunc63;

    @JsonProperty("func_64_url")
    private String urlFunc64;

    @JsonProperty("func_65_url")
    private String urlFunc65;

    @JsonProperty("func_66_url")
    private String urlFunc66;

    @JsonProperty("func_67_url")
    private String urlFunc67;

    @JsonProperty("func_68_url")
    private String urlFunc68;

    @JsonProperty("func_69_url")
    private String urlFunc69;

    @JsonProperty("func_70_url")
    private String urlFunc70;

    @JsonProperty("func_72_url")
    private String urlFunc72;

    @JsonProperty("func_73_url")
    private String urlFunc73;

    @JsonProperty("func_74_url")
    private String urlFunc74;

    @JsonProperty("func_75_url")
    private String urlFunc75;

    @JsonProperty("func_77_url")
    private String urlFunc77;

    @JsonProperty("func_78_url")
    private String urlFunc78;

    @JsonProperty("func_79_url")
    private String urlFunc79;

    @JsonProperty("func_80_url")
    private String urlFunc80;

    @JsonProperty("func_82_url")
    private String urlFunc82;

    @JsonProperty("func_94_url")
    private String urlFunc94;

    @JsonProperty("func_96_url")
    private String urlFunc96;

    /**
     * Binds func_30_numero, next to the func_30 url, label, post type and semlogin keys. It is
     * returned as text.
     */
    @JsonProperty("func_30_numero")
    private String telefoneEmergenciaAmafresp;

    @JsonProperty("tx_bloqueia_mensagem")
    private String txBloqueiaMensagem;

    /**
     * Read together with demo_psw below. Both are returned by getDemoUsr and getDemoPsw exactly as
     * parsed.
     */
    @JsonProperty("demo_usr")
    private String demoUsr;

    @JsonProperty("demo_psw")
    private String demoPsw;

    /**
     * Uses the same login_obrigatorio key name as DashboardItem's boolean field, but here at the
     * top level and kept as a string. The two are parsed independently from different JSON
     * objects.
     */
    @JsonProperty("login_obrigatorio")
    private String loginObrigatorio;

    @JsonProperty("utiliza_biometria_facial")
    private String utilizaBiometriaFacial;

    /**
     * Raw flag string. Its message counterpart is tx_bloqueia_mensagem, read by
     * getTxBloqueiaMensagem.
     */
    @JsonProperty("bloqueia_funcionalidades")
    private String bloqueiaFuncionalidade;

    /**
     * Indica que tem o botao limpar na busca de guias
     */
    @JsonProperty("mostra_botao_limpar")
    private String utilizaBotaoLimpar;

    /**
     * Title text for the recover-registration screen. The tx_label_recuperar_cartao text below is
     * a separate key.
     */
    @JsonProperty("tx_titulo_recuperar_matricula")
    private String txTituloRecuperarMatricula;

    @JsonProperty("tx_label_recuperar_cartao")
    private String txLabelRecuperarCartao;

    @JsonProperty("label_ajuda_critica")
    private String labelAjudaCritica;

    /**
     * Flag for the multi_operadora group. The array and label keys below are read independently.
     */
    @JsonProperty("utiliza_multi_operadora")
    private String utilizaMultiOperadora;

    /**
     * Declared String despite the array name, so the value must arrive as a JSON string. A JSON
     * array under this key does not map onto a String field with Jackson's defaults and fails the
     * parse.
     */
    @JsonProperty("multi_operadora_array")
    private String multiOperadoraArray;

    @JsonProperty("multi_operadora_label")
    private String multiOperadoraLabel;


    /**
     * Raw flag string returned by getRecuperacaoSenhaCpfNascimento.
     */
    @JsonProperty("recuperacao_senha_cpf_nascimento")
    private String recuperacaoSenhaCpfNascimento;


    /**
     * Read through getOcultaSecaoSemRegistrosResultadoGuia. A missing key leaves null, which
     * callers must tell apart from any explicit off value.
     */
    @JsonProperty("oculta_secao_sem_registros_resultado_guia")
    private String ocultaSecaoSemRegistrosResultadoGuia;

    /**
     * The key starts with agendamento_ while the field ends in Agendamento.
     * getUtilizaWSPacienteAgendamento returns it.
     */
    @JsonProperty("agendamento_utiliza_ws_paciente")
    private String utilizaWSPacienteAgendamento;

    @JsonProperty("tx_prestador_agendamento_tela_vazia_texto")
    private String txEmptyLabelPrestador;

    @JsonProperty("agendamento_concluir_fecha_tela")
    private String utilizaFechaTelaConcluirAgendamento;

    /**
     * Raw flag string read by getLocalAgendamentoObrigatorio.
     */
    @JsonProperty("local_agendamento_obrigatorio")
    private String localAgendamentoObrigatorio;

    /**
     * The key is filtra_planos and the field is utilizaFiltroPlanos. The getter follows the field
     * name.
     */
    @JsonProperty("filtra_planos")
    private String utilizaFiltroPlanos;

    /**
     * label para exibir classificacao do prestador
     */
    @JsonProperty("tx_titulo_legenda_qualificacao")
    private String txTituloLegendaQualificacao;

    /**
     * Raw flag string read by getUtilizaLegendaResultado.
     */
    @JsonProperty("utiliza_legenda_resultado")
    private String utilizaLegendaResultado;

    @JsonProperty("tx_subespecialidade")
    private String txSubespecialidade;

    @JsonProperty("tx_sub_titulo_revista_empty")
    private String txSubtituloRevistaEmpty;

    /**
     * Paired by key with tx_trocar_senha_login below. Each is read separately.
     */
    @JsonProperty("trocar_senha_login_obrigatorio")
    private String trocarSenhaLoginObrigatorio;

    @JsonProperty("tx_trocar_senha_login")
    private String txTrocarSenhaLogin;

    /**
     * Raw string returned by getBoletoDownloadLinkEstruturado. This class builds no link from it.
     */
    @JsonProperty("boleto_download_link_estruturado")
    private String boletoDownloadLinkEstruturado;

    @JsonProperty("dominioEmergencia")
    private String dominioEmergencia;

    @JsonProperty("tx_subtitulo_emergencia")
    private String txSubtituloEmergencia;

    /**
     * Emergency number text returned unchanged. It is separate from the func_30_numero value
     * above.
     */
    @JsonProperty("tx_numero_emergencia")
    private String txNumeroEmergencia;

    /**
     * The key says segmented and the field says Abas. getInverterAbasCoparticipacao returns the
     * raw string.
     */
    @JsonProperty("inverter_segmented_coparticipacao")
    private String inverterAbasCoparticipacao;

    /**
     * Raw flag string read by getOcultarNumeroContratoBenef, declared at the end of the getters.
     */
    @JsonProperty("ocultar_numero_contrato_benef")
    private String ocultarNumeroContratoBenef;

    @JsonProperty("url_mobile_saude_lgpd")
    private String urlLanneVioLgpd;

    @JsonProperty("termo_url_aceite_cpf")
    private String termoUrlAceiteCpf;

    @JsonProperty("tx_nao_aceito_lgpd_mobile_saude")
    private String txNaoAceitoLgpdLanneVio;

    /**
     * The lgpd keys around here are stored under field names that differ from the key wording.
     * Match on the annotation string when tracing a payload value.
     */
    @JsonProperty("utiliza_mobile_saude_lgpd")
    private String utilizaLanneVioLgpd;

    @JsonProperty("dominioLgpdEspecifico")
    private String dominioLgpdEspecifico;

    /**
     * Its getter is getRequerPermisaoUser, which drops the 76 of the key and field.
     */
    @JsonProperty("requer_permissao_user_76")
    private String requerPermisaoUser76;

    @JsonProperty("tx_orientativo_rodape_mobile_saude_lgpd")
    private String txtOrientativoRodapeLanneVioLgpd;

    /**
     * Raw flag string. This class changes no login text, so any mask removal is done by the
     * caller.
     */
    @JsonProperty("remove_mascara_envio_login")
    private String removeMascaraEnvioLogin;

    /**
     * Raw flag string read by getAtualizacaoCadastralRequerRelogin.
     */
    @JsonProperty("atualizacao_cadastral_requer_relogin")
    private String atualizacaoCadastralRequerRelogin;

    /**
     * Start of the login_obrigatorio group. Its cor and bg keys hold color strings that get no
     * parsing helper here, unlike cor_link_acao, so callers must parse them and handle invalid
     * strings themselves.
     */
    @JsonProperty("login_obrigatorio_habilitar_visitante")
    private String loginObrigatorioHabilitarVisitante;

    @JsonProperty("login_obrigatorio_tx_disclaimer")
    private String loginObrigatorioTxDisclaimer;

    @JsonProperty("login_obrigatorio_tx_visitante")
    private String loginObrigatorioTxVisitante;

    /**
     * Color string kept unparsed. It is read by getLoginObrigatorioCorDisclaimer.
     */
    @JsonProperty("login_obrigatorio_cor_disclaimer")
    private String loginObrigatorioCorDisclaimer;

    @JsonProperty("login_obrigatorio_cor_esqueci_senha")
    private String loginObrigatorioCorEsqueciSenha;

    @JsonProperty("login_obrigatorio_cor_esqueci_cartao")
    private String loginObrigatorioCorEsqueciCartao;

    @JsonProperty("login_obrigatorio_cor_primeiro_acesso")
    private String loginObrigatorioCorPrimeiroAcesso;

    /**
     * Two keys that differ only by a repeated _cliente suffix fill this field and the next. Keep
     * each annotation exact, or one field silently takes the other's text.
     */
    @JsonProperty("tx_componente_cadastral_informacao_cliente_cliente")
    private String txComponenteCadastralCliente;

    /**
     * Paired with the field above. This field reads the shorter key.
     */
    @JsonProperty("tx_componente_cadastral_informacao_cliente")
    private String txComponenteCadastralInformacaoCliente;

    @JsonProperty("login_obrigatorio_cor_visitante")
    private String loginObrigatorioCorVisitante;

    @JsonProperty("login_obrigatorio_cor_tx_botao")
    private String loginObrigatorioCorTxBotao;

    @JsonProperty("login_obrigatorio_bg")
    private String loginObrigatorioBg;

    @JsonProperty("login_obrigatorio_bg_primeiro_acesso")
    private String loginObrigatorioBgPrimeiroAcesso;

    @JsonProperty("login_obrigatorio_bg_visitante")
    private String loginObrigatorioBgVisitante;

    @JsonProperty("login_obrigatorio_cor_input")
    private String loginObrigatorioCorInput;

    @JsonProperty("login_obrigatorio_cor_tx_input")
    private String loginObrigatorioCorTxInput;

    /**
     * Raw string returned by getLoginMaiusculasMinusculas. No case conversion is done here.
     */
    @JsonProperty("login_maiusculas_minusculas")
    private String loginMaiusculasMinusculas;

    /**
     * Mask text returned unchanged. It is applied by the caller, not by this class.
     */
    @JsonProperty("login_mascara")
    private String loginMascara;

    @JsonProperty("utiliza_termo_de_uso")
    private String utilizaTermoDeUso;

    @JsonProperty("label_check_termo_de_uso")
    private String labelCheckTermoDeUso;

    @JsonProperty("label_link_termo_de_uso")
    private String labelLinkTermoDeUso;

    @JsonProperty("termo_de_uso_url")
    private String urlTermoDeUso;

    /**
     * Carteirinha QR keys. Both the fields list and the format are stored as raw strings and are
     * not interpreted here.
     */
    @JsonProperty("carteirinha_qrcode_campos_login")
    private String campoQrCode;

    @JsonProperty("carteirinha_qrcode_formato")
    private String campoQrCodeFormato;

    @JsonProperty("inbox_mostra_filtro_mensagem_direta")
    private String utilizaFiltraMensagemDiretaInbox;

    /**
     * Minutes are kept as a string, so a caller must convert it and handle null or non-numeric
     * text.
     */
    @JsonProperty("termo_de_uso_realizar_a_cada_minutos")
    private String periodoTermoDeUsoObrigatorioMinutos;

    @JsonProperty("txt_botoes_telas_recuperar_senha_cadastro")
    private String txtBotoesTelasRecuperarSenhaCadastro;

    @JsonProperty("txt_titulo_confirmar_dados_agendamento")
    private String txtTituloConfirmarDadosAgendamento;

    @JsonProperty("url_pagina_termos_uso_geral")
    private String urlPaginaTermosUsoGeral;

    @JsonProperty("label_checkbox_termos_uso_geral")
    private String labelCheckboxTermosUsoGeral;

    /**
     * The field is named Inconsistencia but binds txt_titulo_botao_termos_uso_geral. Its getter
     * keeps the field's name.
     */
    @JsonProperty("txt_titulo_botao_termos_uso_geral")
    private String txtTituloBotaoTermosUsoInconsistencia;

    @JsonProperty("txt_relatar_erro_email_termos_uso_geral")
    private String txtRelatarErroEmailTermosUsoGeral;

    @JsonProperty("exibe_atalho_contato_pinss")
    private String exibeAtalhoContatoPinss;

    @JsonProperty("agendamento_online_nome_telefone_obrigatorio")
    private String agendamentoOnlineNomeTelefoneObrigatorio;

    /**
     * The field says CorTx but the key says cor_label. getLoginObrigatorioCorTxTermoUso returns
     * it.
     */
    @JsonProperty("login_obrigatorio_cor_label_termo_uso")
    private String loginObrigatorioCorTxTermoUso;

    @JsonProperty("login_obrigatorio_cor_check_termo_uso")
    private String loginObrigatorioCorCheckTermoUso;

    /**
     * These keys and fields spell carterinha. The annotation strings must keep that spelling to
     * match the payload.
     */
    @JsonProperty("carterinha_numero_campo")
    private String carterinhaNumeroCampo;

    @JsonProperty("carterinha_numero_mascara")
    private String carterinhaNumeroMascara;

    @JsonProperty("carterinha_mascara_verso")
    private String carterinhaMascaraVerso;

    @JsonProperty("carterinha_mascara_frente")
    private String carterinhaMascaraFrente;

    /**
     * Start of the five cartao token settings. All are strings, including the duration and the
     * size, so any numeric conversion and its failure handling belong to the caller.
     */
    @JsonProperty("cartao_unimed_algorithm")
    private String cartaoUnimedAlgorithm;

    @JsonProperty("cartao_unimed_token_duracao")
    private String cartaoUnimedTokenDuracao;

    @JsonProperty("cartao_unimed_token_seed")
    private String cartaoUnimedTokenSeed;

    @JsonProperty("cartao_unimed_token_tamanho")
    private String cartaoUnimedTokenTamanho;

    @JsonProperty("cartao_unimed_utiliza_token")
    private String cartaoUnimedUtilizaToken;

    /**
     * The key begins exibir_valor_item and the field utilizaValorItem.
     * getUtilizaValorItemCoparticipacao returns it.
     */
    @JsonProperty("exibir_valor_item_coparticipacao")
    private String utilizaValorItemCoparticipacao;

    @JsonProperty("utiliza_coparticipacao_rn389")
    private String utilizaCoparticipacaoRn389;

    @JsonProperty("exibe_protocolo_reembolso")
    private String exibeProtocoloReembolso;

    /**
     * Label text for the second-copy option. It is returned unchanged by getLabel2ViaBoleto.
     */
    @JsonProperty("label_2_via_boleto")
    private String label2ViaBoleto;

    @JsonProperty("label_comprovante_boleto")
    private String labelComprovanteBoleto;

    @JsonProperty("utiliza_comprovante_boleto")
    private String utilizaComprovanteBoleto;

    @JsonProperty("label_extrato_boleto")
    private String labelExtratoBoleto;

    @JsonProperty("exibe_rodape_listagem_boleto")
    private String exibeRodapeListagemBoleto;

    @JsonProperty("label_data_detalhe_reembolso")
    private String labelDataPagamentoReembolso;

    // coparticipacao
    @JsonProperty("coparticipacao_total_secao")
    private String utilizaValorHeaderCoparticipacao;

    /**
     * Coparticipacao display flags. Each key fills one field, and none is derived from another
     * here.
     */
    @JsonProperty("coparticipacao_total_servico")
    private String utilizaValorServicoHeaderCoparticipacao;

    @JsonProperty("coparticipacao_rodape_total_servico")
    private String utilizaValorServicoRodapeCoparticipacao;

    /**
     * Raw flag string returned by getUtilizaFiltroPadraoCoparticipacao.
     */
    @JsonProperty("utiliza_filtro_padrao_coparticipacao")
    private String utilizaFiltroPadraoCoparticipacao;

    @JsonProperty("utiliza_exportar_extrato_coparticipacao")
    private String utilizaExportarExtratoCoparticipacao;

    @JsonProperty("utiliza_exportar_extrato_utilizacao")
    private String utilizaExportarExtratoUtilizacao;

    /**
     * Label text. It is returned as is by getLabelCoparticipacaoDataPagamento.
     */
    @JsonProperty("tx_coparticipacao_label_datapagamento")
    private String labelCoparticipacaoDataPagamento;

    @JsonProperty("tx_coparticipacao_titulo_competencia")
    private String textoCoparticipacaoTituloCompetencia;

    // textos de telas vazias
    @JsonProperty("tx_alarme_tela_vazia_texto")
    private String txEmptyLabelAlarme;

    /**
     * The empty-screen texts use tela_vazia keys. Each stays null when absent, with no default
     * text here.
     */
    @JsonProperty("tx_coparticipacao_tela_vazia_texto")
    private String txEmptyLabelCoparticipacao;

    @JsonProperty("tx_declaracao_tela_vazia_texto")
    private String txEmptyLabelDeclaracao;

    @JsonProperty("tx_prescricao_tela_vazia_texto")
    private String txEmptyLabelPrescricao;

    @JsonProperty("tx_alarme_tela_vazia_titulo")
    private String txEmptyTituloAlarme;

    @JsonProperty("tx_prescricao_tela_vazia_titulo")
    private String txEmptyTituloPrescricao;

    // selecao de contrato
    @JsonProperty("utiliza_selecao_contratos")
    private String utilizaSelecaoContrato;

    /**
     * Title and description texts for contract selection. utiliza_selecao_contratos just above is
     * the separate flag.
     */
    @JsonProperty("tx_contrato_selecao_titulo")
    private String tituloSelecaoContrato;

    /**
     * The field and getter spell Contato while the key says descricao. Only the key matters for
     * parsing.
     */
    @JsonProperty("tx_contrato_selecao_descricao")
    private String descricaoSelecaoContato;

    // validacao de senha
    @JsonProperty("cadastro_valida_senha_especial")
    private String cadastroValidaSenhaEspecial;

    /**
     * Password rule flags are raw strings. This class performs no password validation itself.
     */
    @JsonProperty("valida_numero_senha")
    private String validaNumeroSenha;

    @JsonProperty("valida_caracter_especial_senha")
    private String validaCaracterEspecialSenha;

    @JsonProperty("valida_letra_maiuscula_senha")
    private String validaLetraMaiusculaSenha;

    @JsonProperty("valida_letra_minuscula_senha")
    private String validaLetraMinusculaSenha;

    /**
     * The minimum and maximum lengths arrive as strings. A caller that parses them with
     * Integer.parseInt must handle null, non-numeric and out-of-range text, which this class
     * passes through untouched.
     */
    @JsonProperty("tamanho_minimo_senha")
    private String tamanhoMinimoSenha;

    @JsonProperty("tamanho_maximo_senha")
    private String tamanhoMaximoSenha;

    @JsonProperty("tx_secao_meusplanos")
    private String txSecaoMeusPlanos;

    @JsonProperty("tx_secao_outrosplanos")
    private String txSecaoOutrosPlanos;

    /**
     * Raw flag string read by getUtilizaTextoToolbar.
     */
    @JsonProperty("utiliza_texto_toolbar")
    private String utilizaTextoToolbar;

    /**
     * Raw flag string read by getExibeLoginOverlay.
     */
    @JsonProperty("exibe_login_overlay")
    private String exibeLoginOverlay;

    @JsonProperty("exibe_logo_mobile_saude")
    private String exibeLogoLanneVio;

    @JsonProperty("forcar_abrir_chrome")
    private String forcaAbrirChrome;

    @JsonProperty("amazon_bucket")
    private String amazonBucket;

    /**
     * Returns the parsed string, or the value given to the setter below if that was called later.
     */
    public String getCarteirinhaValidadeDiaria() {
        return carteirinhaValidadeDiaria;
    }

    /**
     * Overwrites the parsed value in place. Every later caller of the getter sees the new string.
     */
    public void setCarteirinhaValidadeDiaria(String carteirinhaValidadeDiaria) {
        this.carteirinhaValidadeDiaria = carteirinhaValidadeDiaria;
    }


    // cores
    @JsonProperty("cor_link_acao")
    private String fontColorTheme;

    /**
     * Source for getFontColorLabelDashboardAsInt. The raw string stays available through
     * getFontColorLabelDashboard.
     */
    @JsonProperty("cor_func_label")
    private String fontColorLabelDashboard;

    @JsonProperty("cor_botao_cancelar_agendamento")
    private String fontColorBotaoCancelarAgendamento;

    /**
     * Color string returned unparsed. Unlike cor_link_acao, it has no int helper.
     */
    @JsonProperty("cor_navbar_texto")
    private String fontColorTituloActionbar;

    /**
     * The key cor_tint fills a field named for tab title color. Read it through
     * getFontColorTituloAbaActionbar.
     */
    @JsonProperty("cor_tint")
    private String fontColorTituloAbaActionbar;

    // cores convertidas sob demanda, fora do JSON
    @JsonIgnore
    private Integer fontColorThemeInteger;
    @JsonIgnore
    private Integer fontColorBotaoCancelarAgendamentoAsInt;
    /**
     * Cache for the parsed dashboard label color, with the same null-means-not-computed rule.
     */
    @JsonIgnore
    private Integer fontColorLabelDashboardAsInt;

    /**
     * Parses cor_link_acao on first use and keeps the int, so later calls skip parsing. For
     * "#336699", Color.parseColor gives 0xFF336699 because the six-digit form gets full alpha,
     * which as a Java int is -13408615. It returns null while the source is null. A string
     * parseColor rejects throws IllegalArgumentException and leaves the cache null, so every later
     * call throws again.
     */
    public Integer getFontColorThemeInteger() {
        // Both checks matter: the first avoids re-parsing, and the second keeps a null source from
        // reaching parseColor.
        if (this.fontColorThemeInteger == null && this.fontColorTheme != null) {
            // Assigning the result before returning makes every later call return this same
            // Integer.
            this.fontColorThemeInteger = Color.parseColor(this.fontColorTheme);
        }
        return fontColorThemeInteger;
    }

    /**
     * Unlike the other cached colors, this one never returns null. With no
     * cor_botao_cancelar_agendamento in the JSON it parses COR_VERMELHA_PADRAO instead. The cache
     * is set on the first successful call and is reused afterwards.
     */
    public Integer getFontColorButtonCancelarAgendamentoInteger() {
        // Parsing happens only while the cache is empty, so the branch below runs at most once per
        // successful result.
        if (this.fontColorBotaoCancelarAgendamentoAsInt == null) {
            if (this.fontColorBotaoCancelarAgendamento != null) {
                // A non-null but invalid string makes parseColor throw before anything is cached,
                // so the fallback below is not tried for it.
                this.fontColorBotaoCancelarAgendamentoAsInt = Color.parseColor(this.fontColorBotaoCancelarAgendamento);
            } else {
                // Used only when the JSON carried no value for this key. The constant is parsed,
                // so the result is an int like the other branch.
                this.fontColorBotaoCancelarAgendamentoAsInt = Color.parseColor(COR_VERMELHA_PADRAO);
            }
        }
        return fontColorBotaoCancelarAgendamentoAsInt;
    }

    /**
     * Parses cor_carteirinhabg on every call and keeps no cache. It returns null when the key was
     * absent, and an unparsable string throws IllegalArgumentException each time it is called.
     */
    public Integer getBackgroundColorCarteirinhaInteger() {
        // Only null is guarded here. Any other string goes straight to parseColor.
        if (this.backgroundCarteirinha != null) {
            return Color.parseColor(this.backgroundCarteirinha);
        }
        // Returns null rather than a default color, so callers must supply their own default.
        return null;
    }

    /**
     * Same lazy pattern as getFontColorThemeInteger: it parses cor_func_label once, caches the
     * int, and returns null while the source string is null.
     */
    public Integer getFontColorLabelDashboardAsInt() {
        if (this.fontColorLabelDashboardAsInt == null && this.fontColorLabelDashboard != null) {
            this.fontColorLabelDashboardAsInt = Color.parseColor(this.fontColorLabelDashboard);
        }
        return fontColorLabelDashboardAsInt;
    }


    /**
     * A boxed Integer, so an absent key gives null instead of 0. Callers can tell no limit from a
     * value they must compare against.
     */
    @JsonProperty("coparticipacao_ano_limite_extrato")
    private Integer coparticipacaoAnoLimiteExtrato;

    public Integer getCoparticipacaoAnoLimiteExtrato() {
        return coparticipacaoAnoLimiteExtrato;
    }

    /**
     * Returns 0 when the versao key was absent, because the field is a primitive.
     */
    public int getVersao() {
        return versao;
    }

    /**
     * Base domain returned as parsed. None of the getters prepend it to other URLs.
     */
    public String getDominio() {
        return dominio;
    }

    public String getDominioAgendamento() {
        return dominioAgendamento;
    }

    public String getDominioArquivos() {
        return dominioArquivos;
    }

    public String getDominioMensageria() {
        return dominioMensageria;
    }

    public String getMensageriaExcluirUrl() {
        return mensageriaExcluirUrl;
    }

    public String getDominioMosia() {
        return dominioMosia;
    }

    public String getDominioReembolso() {
        return dominioReembolso;
    }

    public String getDominioReembolsoUpload() {
        return dominioReembolsoUpload;
    }

    public String getDominioCoparticipacao() {
        return dominioCoparticipacao;
    }

    public String getDominioCMS() {
        return dominioCMS;
    }

    public String getDominioLogin() {
        return dominioLogin;
    }

    public String getDominioAtualizarCadastro() {
        return dominioAtualizarCadastro;
    }

    public String getDominioCarteirinha() {
        return dominioCarteirinha;
    }

    public String getDominioBoleto() {
        return dominioBoleto;
    }

    public String getDominioUtilidades() {
        return dominioUtilidades;
    }

    public String getDominioDeclaracao() {
        return dominioDeclaracao;
    }

    public String getDominioCarteirinhaLayout() {
        return dominioCarteirinhaLayout;
    }

    public String getDominioTempoEspera() {
        return dominioTempoEspera;
    }

    public String getDominioCep() {
        return dominioCep;
    }

    public String getDominioSegundaViaCartao() {
        return dominioSegundaViaCartao;
    }

    public String getOperadora() {
        return operadora;
    }

    public String getChaveMestre() {
        return chaveMestre;
    }

    public String getAppName() {
        return appName;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public String getStatusBarEstilo() {
        return statusBarEstilo;
    }

    public String getMshash() {
        return mshash;
    }

    public String getParseAppId() {
        return parseAppId;
    }

    public String getParseClientId() {
        return parseClientId;
    }

    public String getGoogleAnalyticsId() {
        return googleAnalyticsId;
    }

    /**
     * Returns the list object this instance holds, not a copy. A caller that adds or removes ids
     * changes what every later caller sees.
     */
    public List<Integer> getFuncionalidades() {
        return funcionalidades;
    }

    public String getVersaoMinimaAndroid() {
        return versaoMinimaAndroid;
    }

    /**
     * Returns a field declared further down the class. Java lets methods use fields declared
     * later, so declaration order affects neither this getter nor parsing.
     */
    public String getTxRegiaoBusca() {
        return txRegiaoBusca;
    }

    public String getTxPlanoBusca() {
        return txPlanoBusca;
    }

    public String getTxSubplanoBusca() {
        return txSubplanoBusca;
    }

    /**
     * Returns tx_outros_planos_busca, declared below with the other late search text fields.
     */
    public String getTxOutrosPlanosBusca() {
        return txOutrosPlanosBusca;
    }

    public String getTxTipoprestadorBusca() {
        return txTipoprestadorBusca;
    }

    public String getTxEspecialidadeBusca() {
        return txEspecialidadeBusca;
    }

    public String getTxNomeBusca() {
        return txNomeBusca;
    }

    public String getTxResultadoBusca() {
        return txResultadoBusca;
    }

    public String getTxNomeSectionOperadora() {
        return txNomeSectionOperadora;
    }

    /**
     * Search texts declared after their getters. The annotation binds them the same way regardless
     * of where they sit.
     */
    @JsonProperty("tx_especialidade_busca")
    private String txEspecialidadeBusca;

    @JsonProperty("tx_outros_planos_busca")
    private String txOutrosPlanosBusca;

    @JsonProperty("tx_regiao_busca")
    private String txRegiaoBusca;

    /**
     * Initial share texts. Each is read through its own getter and stays null when its key is
     * absent.
     */
    @JsonProperty("tx_texto_inicial_facebook")
    private String txTextoInicialFacebook;

    @JsonProperty("tx_texto_inicial_twitter")
    private String txTextoInicialTwitter;

    public String getTxTextoInicialFacebook() {
        return txTextoInicialFacebook;
    }

    public String getTxTextoInicialTwitter() {
        return txTextoInicialTwitter;
    }

    public String getTxAgReferencia() {
        return txAgReferencia;
    }

    public String getTxAgPaciente() {
        return txAgPaciente;
    }

    public String getTxAgEspecialidade() {
        return txAgEspecialidade;
    }

    public String getTxAgLocal() {
        return txAgLocal;
    }

    public String getTxAgNome() {
        return txAgNome;
    }

    public String getTxLoginMensagem() {
        return txLoginMensagem;
    }

    public String getTxLoginTextoLogin() {
        return txLoginTextoLogin;
    }

    /**
     * A coparticipacao flag getter placed among the login text getters. Search for getters by
     * name, not by section.
     */
    public String getUtilizaFiltroPadraoCoparticipacao() {
        return utilizaFiltroPadraoCoparticipacao;
    }

    public String getTxLoginTextoSenha() {
        return txLoginTextoSenha;
    }

    public String getTxRedefinirSenhaMensagem() {
        return txRedefinirSenhaMensagem;
    }

    public String getTxMedicamentoObs() {
        return txMedicamentoObs;
    }

    public String getLabelfunc0() {
        return labelfunc0;
    }

    public String getLabelfunc1() {
        return labelfunc1;
    }

    public String getLabelfunc2() {
        return labelfunc2;
    }

    public String getLabelfunc3() {
        return labelfunc3;
    }

    public String getLabelfunc4() {
        return labelfunc4;
    }

    public String getLabelfunc5() {
        return labelfunc5;
    }

    public String getLabelfunc6() {
        return labelfunc6;
    }

    public String getLabelfunc7() {
        return labelfunc7;
    }

    public String getLabelfunc8() {
        return labelfunc8;
    }

    public String getLabelfunc9() {
        return labelfunc9;
    }

    public String getLabelfunc10() {
        return labelfunc10;
    }

    public String getLabelfunc11() {
        return labelfunc11;
    }

    public String getLabelfunc14() {
        return labelfunc14;
    }

    public String getLabelfunc16() {
        return labelfunc16;
    }

    public String getLabelfunc18() {
        return labelfunc18;
    }

    public String getLabelfunc20() {
        return labelfunc20;
    }

    public String getLabelfunc21() {
        return labelfunc21;
    }

    public String getLabelfunc22() {
        return labelfunc22;
    }

    public String getLabelfunc24() {
        return labelfunc24;
    }

    public String getLabelfunc30() {
        return labelfunc30;
    }

    public String getLabelfunc31() {
        return labelfunc31;
    }

    public String getLabelfunc32() {
        return labelfunc32;
    }

    public String getLabelfunc33() {
        return labelfunc33;
    }

    public String getLabelfunc34() {
        return labelfunc34;
    }

    public String getLabelfunc49() {
        return labelfunc49;
    }

    /**
     * Returns labelfunc_35. Its getter sits among those for 49 and 38, following no numeric order.
     */
    public String getLabelfunc35() {
        return labelfunc35;
    }

    public String getLabelfunc38() {
        return labelfunc38;
    }

    public String getUtilizaSecaoPriorizacaoRede() {
        return utilizaSecaoPriorizacaoRede;
    }

    public String getUtilizaAgrupamentoEspecalidade() {
        return utilizaAgrupamentoEspecalidade;
    }

    public String getUtilizaLogin() {
        return utilizaLogin;
    }

    public String getUtilizaTrocaSenha() {
        return utilizaTrocaSenha;
    }

    public String getTxEsqueciMinhaSenhaBotao() {
        return txEsqueciMinhaSenhaBotao;
    }

    public String getTxEsqueciMinhaSenhaTitulo() {
        return txEsqueciMinhaSenhaTitulo;
    }

    public String getTxTrocarSenhaTitulo() {
        return txTrocarSenhaTitulo;
    }

    public String getTxResetarSenhaTitulo() {
        return txResetarSenhaTitulo;
    }

    public String getTxTrocarSenhaBotao() {
        return txTrocarSenhaBotao;
    }

    public String getPerfilLibrasLabel() {
        return perfilLibrasLabel;
    }

    public String getTxLoginEsqueciCartao() {
        return txLoginEsqueciCartao;
    }

    public String getUtilizaRecuparacaoSenha() {
        return utilizaRecuparacaoSenha;
    }

    public String getTxCadastraUsuario() {
        return txCadastraUsuario;
    }

    public String getTxCadastraUsuarioTitulo() {
        return txCadastraUsuarioTitulo;
    }

    public String getUtilizaCadastroUsuario() {
        return utilizaCadastroUsuario;
    }

    public String getUtilizaRecuperaCartao() {
        return utilizaRecuperaCartao;
    }

    /**
     * Returns the unparsed cor_link_acao string. getFontColorThemeInteger is the parsed and cached
     * counterpart.
     */
    public String getFontColorTheme() {
        return fontColorTheme;
    }

    public String getFontColorLabelDashboard() {
        return fontColorLabelDashboard;
    }

    /**
     * Returns the raw string, which may be null. getFontColorButtonCancelarAgendamentoInteger
     * supplies the fallback when it is.
     */
    public String getFontColorBotaoCancelarAgendamento() {
        return fontColorBotaoCancelarAgendamento;
    }

    public String getFontColorTituloActionbar() {
        return fontColorTituloActionbar;
    }

    public String getFontColorTituloAbaActionbar() {
        return fontColorTituloAbaActionbar;
    }

    /**
     * Returns only the cached int. It stays null until
     * getFontColorButtonCancelarAgendamentoInteger has run once, and this getter never parses or
     * falls back by itself.
     */
    public Integer getFontColorBotaoCancelarAgendamentoAsInt() {
        return fontColorBotaoCancelarAgendamentoAsInt;
    }

    public String getCarterinhaMascaraFrente() {
        return carterinhaMascaraFrente;
    }

    public String getCarterinhaMascaraVerso() {
        return carterinhaMascaraVerso;
    }

    public String getCarterinhaNumeroMascara() {
        return carterinhaNumeroMascara;
    }

    public String getCarterinhaNumeroCampo() {
        return carterinhaNumeroCampo;
    }

    public String getBloqueiaFuncionalidade() {
        return bloqueiaFuncionalidade;
    }

    public String getTxBloqueiaMensagem() {
        return txBloqueiaMensagem;
    }

    /**
     * Returns demo_usr as parsed. It is read alongside getDemoPsw just below.
     */
    public String getDemoUsr() {
        return demoUsr;
    }

    public String getDemoPsw() {
        return demoPsw;
    }

    public String getLoginObrigatorio() {
        return loginObrigatorio;
    }

    public String getUtilizaBotaoLimpar() {
        return utilizaBotaoLimpar;
    }

    public String getUtilizaFechaTelaConcluirAgendamento() {
        return utilizaFechaTelaConcluirAgendamento;
    }

    public String getUtilizaWSPacienteAgendamento() {
        return utilizaWSPacienteAgendamento;
    }

    public String getUrlRedeDescredenciada() {
        return urlRedeDescredenciada;
    }

    public String getEmailSuporte() {
        return emailSuporte;
    }

    public String getMostraDataRedeCredenciada() {
        return mostraDataRedeCredenciada;
    }

    public String getMensagemBemVindo() {
        return mensagemBemVindo;
    }

    public String getBackgroundCarteirinha() {
        return backgroundCarteirinha;
    }

    public String getDominioReembolsoComprovante() {
        return dominioReembolsoComprovante;
    }

    public String getDominioReembolsoExtrato() {
        return dominioReembolsoExtrato;
    }

    public String getUtilizaMatriculaRecuperacaoSenha() {
        return utilizaMatriculaRecuperacaoSenha;
    }

    public String getLabelPrestador() {
        return labelPrestador;
    }

    public String getUtilizaComprovanteBoleto() {
        return utilizaComprovanteBoleto;
    }

    public String getExibeLinhaDigitavelBoleto() {
        return exibeLinhaDigitavelBoleto;
    }

    public String getUtilizaExtratoDentroBoleto() {
        return utilizaExtratoDentroBoleto;
    }

    public String getTextoCoparticipacaoTituloCompetencia() {
        return textoCoparticipacaoTituloCompetencia;
    }

    public String getUtilizaAbaCoparticipacao() {
        return utilizaAbaCoparticipacao;
    }

    public String getUtilizaAbaUtilizacao() {
        return utilizaAbaUtilizacao;
    }

    public String getUtilizaHorarioAtendimento() {
        return utilizaHorarioAtendimento;
    }

    public String getUtilizaEquipeAtendimento() {
        return utilizaEquipeAtendimento;
    }

    public String getUtilizaEnderecoEspecialidade() {
        return utilizaEnderecoEspecialidade;
    }

    public String getUtilizaEmailPrestador() {
        return utilizaEmailPrestador;
    }

    public String getUtilizaFiltroPlanos() {
        return utilizaFiltroPlanos;
    }

    public String getUtilizaSomenteNumeroNoLogin() {
        return utilizaSomenteNumeroNoLogin;
    }

    public String getCampoLoginEPharma() {
        return campoLoginEPharma;
    }

    public String getCampoSenhaEPharma() {
        return campoSenhaEPharma;
    }

    public String getHtmlSobre() {
        return htmlSobre;
    }

    public String getLabelCoparticipacaoDataPagamento() {
        return labelCoparticipacaoDataPagamento;
    }

    public String getRedeLinkWeb() {
        return redeLinkWeb;
    }

    public String getRedePackage() {
        return redePackage;
    }

    public String getRedeGooglePlay() {
        return redeGooglePlay;
    }

    public String getTxRedeApresentacao() {
        return txRedeApresentacao;
    }

    public String getTxRedeLabelButton() {
        return txRedeLabelButton;
    }

    public String getUtilizaTextoToolbar() {
        return utilizaTextoToolbar;
    }

    public String getNaoUtilizaLoginFunc30() {
        return naoUtilizaLoginFunc30;
    }

    public String getNaoUtilizaLoginFunc31() {
        return naoUtilizaLoginFunc31;
    }

    public String getNaoUtilizaLoginFunc32() {
        return naoUtilizaLoginFunc32;
    }

    public String getNaoUtilizaLoginFunc33() {
        return naoUtilizaLoginFunc33;
    }

    public String getNaoUtilizaLoginFunc34() {
        return naoUtilizaLoginFunc34;
    }

    public String getNaoUtilizaLoginFunc49() {
        return naoUtilizaLoginFunc49;
    }

    /**
     * URL getters for the extra features. Each returns the func_N_url string with the same N,
     * unchanged.
     */
    public String getUrlFunc30() {
        return urlFunc30;
    }

    public String getUrlFunc31() {
        return urlFunc31;
    }

    public String getUrlFunc32() {
        return urlFunc32;
    }

    public String getUrlFunc33() {
        return urlFunc33;
    }

    public String getUrlFunc34() {
        return urlFunc34;
    }

    public String getUrlFunc49() {
        return urlFunc49;
    }

    public String getTxSecaoMeusPlanos() {
        return txSecaoMeusPlanos;
    }

    public String getTxSecaoOutrosPlanos() {
        return txSecaoOutrosPlanos;
    }

    public String getLoginMaiusculasMinusculas() {
        return loginMaiusculasMinusculas;
    }

    public String getLoginObrigatorioHabilitarVisitante() {
        return loginObrigatorioHabilitarVisitante;
    }

    public String getLoginObrigatorioTxDisclaimer() {
        return loginObrigatorioTxDisclaimer;
    }

    public String getLoginObrigatorioTxVisitante() {
        return loginObrigatorioTxVisitante;
    }

    public String getLoginObrigatorioCorDisclaimer() {
        return loginObrigatorioCorDisclaimer;
    }

    public String getLoginObrigatorioCorEsqueciSenha() {
        return loginObrigatorioCorEsqueciSenha;
    }

    public String getLoginObrigatorioCorEsqueciCartao() {
        return loginObrigatorioCorEsqueciCartao;
    }

    public String getLoginObrigatorioCorPrimeiroAcesso() {
        return loginObrigatorioCorPrimeiroAcesso;
    }

    public String getTxComponenteCadastralCliente() {
        return txComponenteCadastralCliente;
    }

    public String getTxComponenteCadastralInformacaoCliente() {
        return txComponenteCadastralInformacaoCliente;
    }

    public String getLoginObrigatorioCorVisitante() {
        return loginObrigatorioCorVisitante;
    }

    public String getLoginObrigatorioCorTxBotao() {
        return loginObrigatorioCorTxBotao;
    }

    public String getLoginObrigatorioBg() {
        return loginObrigatorioBg;
    }

    public String getLoginObrigatorioBgPrimeiroAcesso() {
        return loginObrigatorioBgPrimeiroAcesso;
    }

    public String getLoginObrigatorioBgVisitante() {
        return loginObrigatorioBgVisitante;
    }

    public String getLoginMascara() {
        return loginMascara;
    }

    public String getUtilizaTermoDeUso() {
        return utilizaTermoDeUso;
    }

    public String getLabelCheckTermoDeUso() {
        return labelCheckTermoDeUso;
    }

    public String getLabelLinkTermoDeUso() {
        return labelLinkTermoDeUso;
    }

    public String getUrlTermoDeUso() {
        return urlTermoDeUso;
    }

    public String getUtilizaMultiOperadora() {
        return utilizaMultiOperadora;
    }

    /**
     * Returns the raw string from multi_operadora_array. Splitting or parsing it is up to the
     * caller.
     */
    public String getMultiOperadoraArray() {
        return multiOperadoraArray;
    }

    public String getMultiOperadoraLabel() {
        return multiOperadoraLabel;
    }

    public String getTituloSelecaoContrato() {
        return tituloSelecaoContrato;
    }

    public String getDescricaoSelecaoContato() {
        return descricaoSelecaoContato;
    }

    /**
     * Returns the func_30_numero text.
     */
    public String getTelefoneEmergenciaAmafresp() {
        return telefoneEmergenciaAmafresp;
    }

    public String getUtilizaExtratoBoleto() {
        return utilizaExtratoBoleto;
    }

    public String getUtilizaComponenteCadastral() {
        return utilizaComponenteCadastral;
    }

    public String getRemoveMascaraEnvioLogin() {
        return removeMascaraEnvioLogin;
    }

    public String getUtilizaCoparticipacaoRn389() {
        return utilizaCoparticipacaoRn389;
    }

    public String getUtilizaValorItemCoparticipacao() {
        return utilizaValorItemCoparticipacao;
    }

    public String getUtilizaSelecaoContrato() {
        return utilizaSelecaoContrato;
    }

    public String getCampoQrCode() {
        return campoQrCode;
    }

    public String getCampoQrCodeFormato() {
        return campoQrCodeFormato;
    }

    public String getAmazonBucket() {
        return amazonBucket;
    }

    public String getUtilizaResetarSenha() {
        return utilizaResetarSenha;
    }

    public String getUtilizaHistoricoReembolso() {
        return utilizaHistoricoReembolso;
    }

    public String getTxTituloLegendaQualificacao() {
        return txTituloLegendaQualificacao;
    }

    public String getDominioAutorizacao() {
        return dominioAutorizacao;
    }

    public String getLabelfunc13() {
        return labelfunc13;
    }

    public String getUtilizaValorHeaderCoparticipacao() {
        return utilizaValorHeaderCoparticipacao;
    }

    public String getTxEmptyLabelCoparticipacao() {
        return txEmptyLabelCoparticipacao;
    }

    public String getLoginObrigatorioCorTxInput() {
        return loginObrigatorioCorTxInput;
    }

    public String getLoginObrigatorioCorInput() {
        return loginObrigatorioCorInput;
    }

    public String getTxTituloRecuperarMatricula() {
        return txTituloRecuperarMatricula;
    }

    public String getTxLabelRecuperarCartao() {
        return txLabelRecuperarCartao;
    }

    public String getTxSubtituloRevistaEmpty() {
        return txSubtituloRevistaEmpty;
    }

    public String getTxSubespecialidade() {
        return txSubespecialidade;
    }

    public String getUtilizaLegendaResultado() {
        return utilizaLegendaResultado;
    }

    public String getTrocarSenhaLoginObrigatorio() {
        return trocarSenhaLoginObrigatorio;
    }

    public String getTxTrocarSenhaLogin() {
        return txTrocarSenhaLogin;
    }

    public String getBoletoDownloadLinkEstruturado() {
        return boletoDownloadLinkEstruturado;
    }

    public String getDominioEmergencia() {
        return dominioEmergencia;
    }

    public String getInverterAbasCoparticipacao() {
        return inverterAbasCoparticipacao;
    }

    public String getLabelAjudaCritica() {
        return labelAjudaCritica;
    }

    public String getPermiteSelecaoBeneficiarioAtualizacaoCadastral() {
        return permiteSelecaoBeneficiarioAtualizacaoCadastral;
    }

    public String getTxSubtituloEmergencia() {
        return txSubtituloEmergencia;
    }

    public String getTxTituloAlerta() {
        return txTituloAlerta;
    }

    public String getUtilizaValorServicoHeaderCoparticipacao() {
        return utilizaValorServicoHeaderCoparticipacao;
    }

    public String getUtilizaValorServicoRodapeCoparticipacao() {
        return utilizaValorServicoRodapeCoparticipacao;
    }

    public String getUtilizaBaixarGuiaAutorizacao() {
        return utilizaBaixarGuiaAutorizacao;
    }

    public String getUrlAnexoComponenteCadastral() {
        return urlAnexoComponenteCadastral;
    }

    public String getLabelAnexoComponenteCadastral() {
        return labelAnexoComponenteCadastral;
    }

    public String getExibeProtocoloReembolso() {
        return exibeProtocoloReembolso;
    }

    public String getLabel2ViaBoleto() {
        return label2ViaBoleto;
    }

    public String getLabelExtratoBoleto() {
        return labelExtratoBoleto;
    }

    public String getLabelComprovanteBoleto() {
        return labelComprovanteBoleto;
    }

    public String getTxEmptyLabelDeclaracao() {
        return txEmptyLabelDeclaracao;
    }

    public String getTxEmptyLabelPrescricao() {
        return txEmptyLabelPrescricao;
    }

    public String getTxEmptyTituloPrescricao() {
        return txEmptyTituloPrescricao;
    }

    public String getTxFooterParametrosRedeCredenciada() {
        return txFooterParametrosRedeCredenciada;
    }

    public String getUtilizaExtratoReembolso() {
        return utilizaExtratoReembolso;
    }

    public String getLabelfunc43() {
        return labelfunc43;
    }

    public String getTxNumeroEmergencia() {
        return txNumeroEmergencia;
    }

    /**
     * Returns the value of func_30_tipo_post. The ordinal in the method name is not the feature
     * number.
     */
    public String getFuncionalidadeExtra1TipoPost() {
        return funcionalidadeExtra1TipoPost;
    }

    public String getFuncionalidadeExtra2TipoPost() {
        return funcionalidadeExtra2TipoPost;
    }

    public String getFuncionalidadeExtra3TipoPost() {
        return funcionalidadeExtra3TipoPost;
    }

    public String getFuncionalidadeExtra4TipoPost() {
        return funcionalidadeExtra4TipoPost;
    }

    public String getFuncionalidadeExtra5TipoPost() {
        return funcionalidadeExtra5TipoPost;
    }

    public String getFuncionalidadeExtra6TipoPost() {
        return funcionalidadeExtra6TipoPost;
    }

    public String getFuncionalidadeExtra7TipoPost() {
        return funcionalidadeExtra7TipoPost;
    }

    public String getFuncionalidadeExtra8TipoPost() {
        return funcionalidadeExtra8TipoPost;
    }

    public String getFuncionalidadeExtra9TipoPost() {
        return funcionalidadeExtra9TipoPost;
    }

    public String getFuncionalidadeExtra10TipoPost() {
        return funcionalidadeExtra10TipoPost;
    }

    public String getFuncionalidadeExtra11TipoPost() {
        return funcionalidadeExtra11TipoPost;
    }

    public String getFuncionalidadeExtra12TipoPost() {
        return funcionalidadeExtra12TipoPost;
    }

    /**
     * Returns the field that is itself named getFuncionalidadeExtra13TipoPost, bound to
     * func_63_tipo_post.
     */
    public String getFuncionalidadeExtra13TipoPost() {
        return getFuncionalidadeExtra13TipoPost;
    }

    public String getFuncionalidadeExtra14TipoPost() {
        return funcionalidadeExtra14TipoPost;
    }

    public String getFuncionalidadeExtra15TipoPost() {
        return funcionalidadeExtra15TipoPost;
    }

    public String getFuncionalidadeExtra16TipoPost() {
        return funcionalidadeExtra16TipoPost;
    }

    public String getFuncionalidadeExtra17TipoPost() {
        return funcionalidadeExtra17TipoPost;
    }

    /**
     * Returns the field bound to func_68_tipo_post. The getters for ordinals 18 to 28 map to keys
     * 68 to 80 with 70 and 76 skipped.
     */
    public String getFuncionalidadeExtra18TipoPost() {
        return getFuncionalidadeExtra18TipoPost;
    }

    public String getFuncionalidadeExtra19TipoPost() {
        return getFuncionalidadeExtra19TipoPost;
    }

    public String getFuncionalidadeExtra20TipoPost() {
        return getFuncionalidadeExtra20TipoPost;
    }

    public String getFuncionalidadeExtra21TipoPost() {
        return getFuncionalidadeExtra21TipoPost;
    }

    public String getFuncionalidadeExtra22TipoPost() {
        return getFuncionalidadeExtra22TipoPost;
    }

    public String getFuncionalidadeExtra23TipoPost() {
        return getFuncionalidadeExtra23TipoPost;
    }

    public String getFuncionalidadeExtra24TipoPost() {
        return getFuncionalidadeExtra24TipoPost;
    }

    public String getFuncionalidadeExtra25TipoPost() {
        return getFuncionalidadeExtra25TipoPost;
    }

    public String getFuncionalidadeExtra26TipoPost() {
        return getFuncionalidadeExtra26TipoPost;
    }

    public String getFuncionalidadeExtra27TipoPost() {
        return getFuncionalidadeExtra27TipoPost;
    }

    public String getFuncionalidadeExtra28TipoPost() {
        return getFuncionalidadeExtra28TipoPost;
    }

    /**
     * Returns the value of func_82_tipo_post, even though the ordinal is 31.
     */
    public String getFuncionalidadeExtra31TipoPost() {
        return getFuncionalidadeExtra31TipoPost;
    }

    /**
     * Returns the value of func_96_tipo_post for ordinal 40.
     */
    public String getFuncionalidadeExtra40TipoPost() {
        return getFuncionalidadeExtra40TipoPost;
    }

    public String getTxEmptyLabelAlarme() {
        return txEmptyLabelAlarme;
    }

    public String getTxEmptyTituloAlarme() {
        return txEmptyTituloAlarme;
    }

    public String getUtilizaInfoEspecialidades() {
        return utilizaInfoEspecialidades;
    }

    public String getUtilizaInfoOutrosPlanos() {
        return utilizaInfoOutrosPlanos;
    }

    public String getUtilizaInfoMaisInformacoes() {
        return utilizaInfoMaisInformacoes;
    }

    public String getLocalAgendamentoObrigatorio() {
        return localAgendamentoObrigatorio;
    }

    public String getLabelDetalheBoleto() {
        return labelDetalheBoleto;
    }

    public String getDominioSolicitacaoAutorizacao() {
        return dominioSolicitacaoAutorizacao;
    }

    public String getLabelfunc48() {
        return labelfunc48;
    }

    public String getLabelfunc55() {
        return labelfunc55;
    }

    public String getLabelTituloConvite() {
        return labelTituloConvite;
    }

    public String getLabelTextoConvite() {
        return labelTextoConvite;
    }

    public String getDominioDescredenciados() {
        return dominioDescredenciados;
    }

    public String getPerfilLibrasURL() {
        return perfilLibrasURL;
    }

    public String getTxOutrasEspecialidades() {
        return txOutrasEspecialidades;
    }

    public String getTxEquipeAtendimento() {
        return txEquipeAtendimento;
    }

    public String getTxMaisInformacao() {
        return txMaisInformacao;
    }

    public String getTxHorarioAtendimento() {
        return txHorarioAtendimento;
    }

    public String getExibeLoginOverlay() {
        return exibeLoginOverlay;
    }

    public String getLabelDataPagamentoReembolso() {
        return labelDataPagamentoReembolso;
    }

    public String getUtilizaExportarExtratoUtilizacao() {
        return utilizaExportarExtratoUtilizacao;
    }

    public String getUtilizaExportarExtratoCoparticipacao() {
        return utilizaExportarExtratoCoparticipacao;
    }

    public String getLabelfunc39() {
        return labelfunc39;
    }

    public String getUrlLoginEsqueciSenha() {
        return urlLoginEsqueciSenha;
    }

    public String getUrlLoginNovoUsuario() {
        return urlLoginNovoUsuario;
    }

    public String getMosiaUrl() {
        return mosiaUrl;
    }

    public String getMosiaToken() {
        return mosiaToken;
    }

    public String getMosiaTokenIntegracaoCrm() {
        return mosiaTokenIntegracaoCrm;
    }

    public String getMosiaApiLogout() {
        return mosiaApiLogout;
    }

    public String getLabelfunc46() {
        return labelfunc46;
    }

    public String getLabelfunc56() {
        return labelfunc56;
    }

    public String getLabelfunc57() {
        return labelfunc57;
    }

    public String getLabelfunc59() {
        return labelfunc59;
    }

    public String getMosiaPoolId() {
        return mosiaPoolId;
    }

    public String getUrlDominioResultadoExame() {
        return urlDominioResultadoExame;
    }

    /**
     * Returns 0 when utiliza_exames_laboratoriais was absent. The missing get prefix keeps
     * bean-based tools from listing it as a property.
     */
    public int utilizaExamesLaboratoriais() {
        return utilizaExamesLaboratoriais;
    }

    /**
     * Same as above for utiliza_exames_por_imagem: it returns 0 when the key was absent.
     */
    public int utilizaExamesPorImagem() {
        return utilizaExamesPorImagem;
    }

    public String getLabelfunc36() {
        return labelfunc36;
    }

    public String getExibeRodapeListagemBoleto() {
        return exibeRodapeListagemBoleto;
    }

    @JsonProperty("tx_meus_agendamentos")
    private String txMeusAgendamentos;

    @JsonProperty("tx_novo_agendamento")
    private String txNovoAgendamento;

    @JsonProperty("texto_login")
    private String textoLogin;

    @JsonProperty("tx_login_cabecalho_novousuario")
    private String textoCabecalhoNovoUsuario;

    @JsonProperty("tx_titulo_info_agendamento")
    private String txTituloInfoAgendamento;

    @JsonProperty("tx_cancela_agendamento_btn")
    private String txCancelaAgendamentoBtn;

    @JsonProperty("tx_agendamento_empty_view")
    private String txAgendamentoEmptyView;

    /**
     * Scheduling texts declared next to their getters. A setter exists for this one and the next,
     * so they can be replaced after parsing.
     */
    public String getTxMeusAgendamentos() {
        return txMeusAgendamentos;
    }

    /**
     * Replaces the parsed text in place for every later reader.
     */
    public void setTxMeusAgendamentos(String txMeusAgendamentos) {
        this.txMeusAgendamentos = txMeusAgendamentos;
    }

    public String getTxNovoAgendamento() {
        return txNovoAgendamento;
    }

    /**
     * Replaces the parsed text for every later reader.
     */
    public void setTxNovoAgendamento(String txNovoAgendamento) {
        this.txNovoAgendamento = txNovoAgendamento;
    }

    /**
     * Returns texto_login, distinct from txt_botao_login and the tx_login text keys.
     */
    public String getTextoLogin() {
        return textoLogin;
    }

    /**
     * Returns tx_login_cabecalho_novousuario.
     */
    public String getTextoCabecalhoNovoUsuario() {
        return textoCabecalhoNovoUsuario;
    }

    /**
     * Overwrites the parsed texto_login value.
     */
    public void setTextoLogin(String textoLogin) {
        this.textoLogin = textoLogin;
    }

    /**
     * The getter drops the Tx prefix the field carries.
     */
    public String getTituloInfoAgendamento() {
        return txTituloInfoAgendamento;
    }

    /**
     * Returns tx_cancela_agendamento_btn. The name drops the Tx prefix.
     */
    public String getCancelaAgendamentoBtn() {
        return txCancelaAgendamentoBtn;
    }

    /**
     * Returns tx_confirmacao_agendamento, declared near the top of the class.
     */
    public String getConfirmacaoAgendamento() {
        return txConfirmacaoAgendamento;
    }

    /**
     * Returns tx_agendamento_confirmacao_dados under a shorter name.
     */
    public String getAgendamentoConfirmacaoDados() {
        return txAgendamentoConfirmacaoDados;
    }

    public String getTxAgendamentoEmptyView() {
        return txAgendamentoEmptyView;
    }

    public String getTxAgendamentoSucesso() {
        return txAgendamentoSucesso;
    }

    public String getDominioUrls() {
        return dominioUrls;
    }

    public String getLoginObrigatorioCorTxTermoUso() {
        return loginObrigatorioCorTxTermoUso;
    }

    public String getLoginObrigatorioCorCheckTermoUso() {
        return loginObrigatorioCorCheckTermoUso;
    }

    public String getGoogleMapsApiKey() {
        return googleMapsApiKey;
    }

    /**
     * May return null when menu_dashboard was absent.
     */
    public MenuDashboardWrapper getMenuDashboard() {
        return menuDashboard;
    }

    /**
     * May return null when home_view_configuracao was absent.
     */
    public HomeViewConfiguracao getHomeViewConfiguracao() {
        return this.homeViewConfiguracao;
    }

    public String getRecuperacaoSenhaCpfNascimento() {
        return recuperacaoSenhaCpfNascimento;
    }

    /**
     * First of five extra URL parameter getters. The other four are declared much further down.
     */
    public String getExtraUrlParam1() {
        return extraUrlParam1;
    }

    public String getTxEmptyLabelPrestador() {
        return txEmptyLabelPrestador;
    }

    public String getCadastroValidaSenhaEspecial() {
        return cadastroValidaSenhaEspecial;
    }

    public String getValidaNumeroSenha() {
        return validaNumeroSenha;
    }

    public String getValidaCaracterEspecialSenha() {
        return validaCaracterEspecialSenha;
    }

    public String getValidaLetraMaiusculaSenha() {
        return validaLetraMaiusculaSenha;
    }

    public String getValidaLetraMinusculaSenha() {
        return validaLetraMinusculaSenha;
    }

    /**
     * Returns the raw minimum length text. Conversion to a number is up to the caller.
     */
    public String getTamanhoMinimoSenha() {
        return tamanhoMinimoSenha;
    }

    public String getTamanhoMaximoSenha() {
        return tamanhoMaximoSenha;
    }

    public String getUtilizaFiltraMensagemDiretaInbox() {
        return utilizaFiltraMensagemDiretaInbox;
    }

    public String getUtilizaBiometriaFacial() {
        return utilizaBiometriaFacial;
    }

    public String getDominioBiometriaFacial() {
        return dominioBiometriaFacial;
    }

    public String getOcultaSecaoSemRegistrosResultadoGuia() {
        return ocultaSecaoSemRegistrosResultadoGuia;
    }

    public String getAtualizacaoCadastralRequerRelogin() {
        return atualizacaoCadastralRequerRelogin;
    }

    public String getDataMinimaReloginObrigatorio() {
        return dataMinimaReloginObrigatorio;
    }

    public String getDataMinimaTermoDeUsoObrigatorio() {
        return dataMinimaTermoDeUsoObrigatorio;
    }

    /**
     * The getter name omits the Obrigatorio part of the field. It returns the
     * realizar_relogin_a_cada string.
     */
    public String getPeriodoRelogin() {
        return periodoReloginObrigatorio;
    }

    /**
     * Returns realizar_relogin_a_cada_em_minutos as text.
     */
    public String getPeriodoReloginMinutos() {
        return periodoReloginObrigatorioMinutos;
    }

    public String getPeriodoTermoDeUsoObrigatorioMinutos() {
        return periodoTermoDeUsoObrigatorioMinutos;
    }

    /**
     * Reference table text and link for coparticipacao, declared beside their getters.
     */
    @JsonProperty("texto_tabela_referencia_copart")
    private String txTabelaReferencialValores;

    @JsonProperty("link_tabela_referencia_copart")
    private String urlTabelaReferencialValores;

    /**
     * Returns texto_tabela_referencia_copart unchanged.
     */
    public String getTxTabelaReferencialValores() {
        return txTabelaReferencialValores;
    }

    public String getUrlTabelaReferencialValores() {
        return urlTabelaReferencialValores;
    }

    public String getDominioReembolsoCms() {
        return dominioReembolsoCms;
    }

    public String getDominioExtratoReembolso() {
        return dominioExtratoReembolso;
    }

    public String getLabelfunc50() {
        return labelfunc50;
    }

    public String getLabelfunc51() {
        return labelfunc51;
    }

    public String getLabelfunc52() {
        return labelfunc52;
    }

    public String getLabelfunc53() {
        return labelfunc53;
    }

    public String getLabelfunc65() {
        return labelfunc65;
    }

    public String getLabelfunc66() {
        return labelfunc66;
    }

    public String getLabelfunc61() {
        return labelfunc61;
    }

    public String getLabelfunc62() {
        return labelfunc62;
    }

    public String getLabelfunc63() {
        return labelfunc63;
    }

    public String getLabelfunc64() {
        return labelfunc64;
    }

    public String getLabelfunc67() {
        return labelfunc67;
    }

    public String getLabelfunc68() {
        return labelfunc68;
    }

    public String getLabelfunc69() {
        return labelfunc69;
    }

    public String getLabelfunc71() {
        return labelfunc71;
    }

    public String getLabelfunc72() {
        return labelfunc72;
    }

    public String getLabelfunc73() {
        return labelfunc73;
    }

    public String getLabelfunc74() {
        return labelfunc74;
    }

    public String getLabelfunc75() {
        return labelfunc75;
    }

    public String getLabelfunc77() {
        return labelfunc77;
    }

    public String getLabelfunc78() {
        return labelfunc78;
    }

    public String getLabelfunc79() {
        return labelfunc79;
    }

    public String getLabelfunc80() {
        return labelfunc80;
    }

    public String getLabelfunc82() {
        return labelfunc82;
    }

    public String getLabelfunc94() {
        return labelfunc94;
    }

    public String getLabelfunc96() {
        return labelfunc96;
    }

    public String getNaoUtilizaLoginFunc50() {
        return naoUtilizaLoginFunc50;
    }

    public String getNaoUtilizaLoginFunc51() {
        return naoUtilizaLoginFunc51;
    }

    public String getNaoUtilizaLoginFunc52() {
        return naoUtilizaLoginFunc52;
    }

    public String getNaoUtilizaLoginFunc53() {
        return naoUtilizaLoginFunc53;
    }

    public String getNaoUtilizaLoginFunc61() {
        return naoUtilizaLoginFunc61;
    }

    public String getNaoUtilizaLoginFunc62() {
        return naoUtilizaLoginFunc62;
    }

    public String getNaoUtilizaLoginFunc64() {
        return naoUtilizaLoginFunc64;
    }

    public String getNaoUtilizaLoginFunc65() {
        return naoUtilizaLoginFunc65;
    }

    public String getNaoUtilizaLoginFunc66() {
        return naoUtilizaLoginFunc66;
    }

    /**
     * Getter for 63, placed after 66 rather than in numeric order.
     */
    public String getNaoUtilizaLoginFunc63() {
        return naoUtilizaLoginFunc63;
    }

    public String getNaoUtilizaLoginFunc67() {
        return naoUtilizaLoginFunc67;
    }

    public String getNaoUtilizaLoginFunc68() {
        return naoUtilizaLoginFunc68;
    }

    public String getNaoUtilizaLoginFunc69() {
        return naoUtilizaLoginFunc69;
    }

    public String getNaoUtilizaLoginFunc71() {
        return naoUtilizaLoginFunc71;
    }

    public String getNaoUtilizaLoginFunc72() {
        return naoUtilizaLoginFunc72;
    }

    public String getNaoUtilizaLoginFunc73() {
        return naoUtilizaLoginFunc73;
    }

    public String getNaoUtilizaLoginFunc74() {
        return naoUtilizaLoginFunc74;
    }

    public String getNaoUtilizaLoginFunc75() {
        return naoUtilizaLoginFunc75;
    }

    public String getNaoUtilizaLoginFunc77() {
        return naoUtilizaLoginFunc77;
    }

    public String getNaoUtilizaLoginFunc78() {
        return naoUtilizaLoginFunc78;
    }

    public String getNaoUtilizaLoginFunc79() {
        return naoUtilizaLoginFunc79;
    }

    public String getNaoUtilizaLoginFunc80() {
        return naoUtilizaLoginFunc80;
    }

    public String getNaoUtilizaLoginFunc82() {
        return naoUtilizaLoginFunc82;
    }

    public String getNaoUtilizaLoginFunc94() {
        return naoUtilizaLoginFunc94;
    }

    public String getNaoUtilizaLoginFunc96() {
        return naoUtilizaLoginFunc96;
    }

    public String getUrlFunc50() {
        return urlFunc50;
    }

    public String getUrlFunc51() {
        return urlFunc51;
    }

    public String getUrlFunc52() {
        return urlFunc52;
    }

    /**
     * Getter for 63, placed before 53.
     */
    public String getUrlFunc63() {
        return urlFunc63;
    }

    public String getUrlFunc53() {
        return urlFunc53;
    }

    public String getUrlFunc65() {
        return urlFunc65;
    }

    public String getUrlFunc66() {
        return urlFunc66;
    }

    public String getUrlFunc61() {
        return urlFunc61;
    }

    public String getUrlFunc62() {
        return urlFunc62;
    }

    public String getUrlFunc64() {
        return urlFunc64;
    }

    public String getUrlFunc67() {
        return urlFunc67;
    }

    public String getUrlFunc68() {
        return urlFunc68;
    }

    public String getUrlFunc69() {
        return urlFunc69;
    }

    public String getUrlFunc72() {
        return urlFunc72;
    }

    public String getUrlFunc74() {
        return urlFunc74;
    }

    public String getUrlFunc75() {
        return urlFunc75;
    }

    public String getUrlFunc77() {
        return urlFunc77;
    }

    public String getUrlFunc79() {
        return urlFunc79;
    }

    public String getUrlFunc80() {
        return urlFunc80;
    }

    /**
     * Returns func_70_url. Its getter sits among those for 80 and 73.
     */
    public String getUrlFunc70() {
        return urlFunc70;
    }

    public String getUrlFunc73() {
        return urlFunc73;
    }

    public String getUrlFunc78() {
        return urlFunc78;
    }

    public String getUrlFunc82() {
        return urlFunc82;
    }

    public String getUrlFunc94() {
        return urlFunc94;
    }

    public String getUrlFunc96() {
        return urlFunc96;
    }

    public String getExibeLogoLanneVio() {
        return exibeLogoLanneVio;
    }

    public String getCartaoUnimedTokenDuracao() {
        return cartaoUnimedTokenDuracao;
    }

    public String getCartaoUnimedTokenTamanho() {
        return cartaoUnimedTokenTamanho;
    }

    public String getCartaoUnimedTokenSeed() {
        return cartaoUnimedTokenSeed;
    }

    public String getCartaoUnimedUtilizaToken() {
        return cartaoUnimedUtilizaToken;
    }

    public String getTxtRelatarErroEmailTermosUsoGeral() {
        return txtRelatarErroEmailTermosUsoGeral;
    }

    public String getUrlPaginaTermosUsoGeral() {
        return urlPaginaTermosUsoGeral;
    }

    public String getLabelCheckboxTermosUsoGeral() {
        return labelCheckboxTermosUsoGeral;
    }

    public String getTxtBotaoLogin() {
        return txtBotaoLogin;
    }

    public String getTxtBotoesTelasRecuperarSenhaCadastro() {
        return txtBotoesTelasRecuperarSenhaCadastro;
    }

    public String getTxtTituloConfirmarDadosAgendamento() {
        return txtTituloConfirmarDadosAgendamento;
    }

    public String getTxtTituloBotaoTermosUsoInconsistencia() {
        return txtTituloBotaoTermosUsoInconsistencia;
    }

    public String getUrlLanneVioLgpd() {
        return urlLanneVioLgpd;
    }

    public String getTermoUrlAceiteCpf() {
        return termoUrlAceiteCpf;
    }

    public String getUtilizaLanneVioLgpd() {
        return utilizaLanneVioLgpd;
    }

    public String getDominioLgpdEspecifico() {
        return dominioLgpdEspecifico;
    }

    /**
     * The getter name drops the 76 of its field and key requer_permissao_user_76.
     */
    public String getRequerPermisaoUser() {
        return requerPermisaoUser76;
    }

    public String getPerfilLibrasExibir() {
        return perfilLibrasExibir;
    }

    public String getTxNaoAceitoLgpdLanneVio() {
        return txNaoAceitoLgpdLanneVio;
    }

    public String getTxtOrientativoRodapeLanneVioLgpd() {
        return txtOrientativoRodapeLanneVioLgpd;
    }

    public String getExibeAtalhoContatoPinss() {
        return exibeAtalhoContatoPinss;
    }

    public String getAgendamentoOnlineNomeTelefoneObrigatorio() {
        return agendamentoOnlineNomeTelefoneObrigatorio;
    }

    public String getExtraUrlParam2() {
        return extraUrlParam2;
    }

    public String getExtraUrlParam3() {
        return extraUrlParam3;
    }

    public String getExtraUrlParam4() {
        return extraUrlParam4;
    }

    public String getExtraUrlParam5() {
        return extraUrlParam5;
    }

    public String getCartaoUnimedAlgorithm() {
        return cartaoUnimedAlgorithm;
    }

    public String getExibeBuscaAvancadaGuia() {
        return exibeBuscaAvancadaGuia;
    }

    public String getForcaAbrirChome() {
        return forcaAbrirChrome;
    }

    /**
     * Returns the value bound to the jwt key further up. The getter keeps the field's name.
     */
    public String getDominioGerarToken() {
        return dominioGerarToken;
    }

    public String getOcultarNumeroContratoBenef() {
        return ocultarNumeroContratoBenef;
    }

    /**
     * Settings for one home container, read from its properties object. The fields carry no
     * annotations, so Jackson maps keys through the setters: setMain_title yields main_title and
     * setMax_dataReceive yields max_dataReceive, so the JSON must use those exact spellings. The
     * ints default to 0 and status_order to null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Properties {
        /**
         * Filled through setMain_title, so the JSON key is main_title.
         */
        private String main_title;
        private String sub_title;
        private String title;
        /**
         * Mapped as max_dataReceive, keeping the capital R, because Jackson lowercases only the
         * leading capitals of the setter suffix.
         */
        private int max_dataReceive;
        private int max_lines;

        /**
         * Mapped as quantidade through its setter. It is 0 when absent, which can't be told apart
         * from an explicit zero.
         */
        private int quantidade;
        /**
         * A list of objects each holding one identification int. It is null when the key is
         * absent.
         */
        private List<StatusOrder> status_order;

        public String getMain_title() {
            return main_title;
        }

        public void setMain_title(String main_title) {
            this.main_title = main_title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        /**
         * Returns 0 when max_dataReceive was absent.
         */
        public int getMax_dataReceive() {
            return max_dataReceive;
        }

        public void setMax_dataReceive(int max_dataReceive) {
            this.max_dataReceive = max_dataReceive;
        }

        public int getMax_lines() {
            return max_lines;
        }

        public void setMax_lines(int max_lines) {
            this.max_lines = max_lines;
        }

        /**
         * May return null when status_order was absent.
         */
        public List<StatusOrder> getStatus_order() {
            return status_order;
        }

        public void setStatus_order(List<StatusOrder> status_order) {
            this.status_order = status_order;
        }

        public int getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(int quantidade) {
            this.quantidade = quantidade;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One entry of status_order. Unknown keys are skipped, and identification is filled through
     * its setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StatusOrder {

        /**
         * Primitive int, so an absent identification key yields 0.
         */
        private int identification;

        public int getIdentification() {
            return identification;
        }

        public void setIdentification(int identification) {
            this.identification = identification;
        }

    }

    /**
     * One element of container_order: an identifier string plus its Properties object, either of
     * which stays null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContainerItem {
        /**
         * Filled directly through this field annotation from container_identification.
         */
        @JsonProperty("container_identification")
        private String containerIdentification;

        @JsonProperty("properties")
        private Properties properties;


        public String getContainerIdentification() {
            return containerIdentification;
        }

        public void setContainerIdentificationr(String containerIdentification) {
            this.containerIdentification = containerIdentification;
        }

        public Properties getProperties() {
            return properties;
        }

        public void setProperties(Properties properties) {
            this.properties = properties;
        }
    }

    /**
     * Wrapper for the container_order list. It has no ignoreUnknown annotation, so a key inside
     * home_view_configuracao other than container_order fails the parse unless the mapper is
     * configured not to fail on unknown properties.
     */
    public static class HomeViewConfiguracao {

        /**
         * Kept in JSON order. This class neither sorts nor filters the containers.
         */
        @JsonProperty("container_order")
        private List<ContainerItem> containerOrder;

        /**
         * May return null when container_order was absent.
         */
        public List<ContainerItem> getContainerOrder() {
            return containerOrder;
        }

        public void setContainerOrder(List<ContainerItem> containerOrder) {
            this.containerOrder = containerOrder;
        }
    }

    /**
     * One dashboard entry, which is either a single feature or a group holding child items in
     * funcionalidades. It implements Serializable, so instances can go through Java serialization;
     * its fields are strings, primitives, an Integer and a list of the same type. It has no
     * ignoreUnknown annotation, so unexpected keys in an item fail the parse under default mapper
     * settings.
     */
    public static class DashboardItem implements Serializable {
        /**
         * A string in JSON, converted to int only when getVersionMinimalAndroid is called.
         */
        @JsonProperty("version_minimal_android")
        private String versionMinimalAndroid;
        @JsonProperty("version_minimal_ios")
        private String versionMinimalIos;
        @JsonProperty("version_minimal_msg")
        private String versionMinimalMsg;

        /**
         * Per-item color strings. They are not parsed here, unlike the top-level cor_link_acao.
         */
        @JsonProperty("cor_icone")
        private String corIcone;

        @JsonProperty("cor_label")
        private String corLabel;

        /**
         * These three have no annotation and are filled through setIcone, setLabel and setNome, so
         * the JSON keys are icone, label and nome.
         */
        private String icone;
        private String label;
        private String nome;

        /**
         * Per-item boolean, independent of the top-level login_obrigatorio string. It is false
         * when absent.
         */
        @JsonProperty("login_obrigatorio")
        private boolean loginObrigatorio;

        /**
         * Boolean that is false when esconde_para_visitante is absent.
         */
        @JsonProperty("esconde_para_visitante")
        private boolean escondeParaVisitante;

        /**
         * Boxed Integer, so an absent peso stays null instead of 0. Callers sorting by it must
         * handle null.
         */
        private Integer peso;

        /**
         * Primitive int that is 0 when absent, so 0 also marks an item without an id.
         */
        private int id;
        /**
         * Compared by isGrouped against grupo. Any other value, or null, makes the item a single
         * entry.
         */
        private String tipo;
        /**
         * Child items of a group. The type nests, so a tree of any depth parses, and the list is
         * null when the key is absent, even on group items.
         */
        private List<DashboardItem> funcionalidades;

        public Integer getPeso() {
            return peso;
        }

        public void setPeso(Integer peso) {
            this.peso = peso;
        }


        /**
         * Case-insensitive match against grupo. For example, tipo Grupo gives true, grupos gives
         * false, and null gives false.
         */
        public boolean isGrouped() {
            // Calling equalsIgnoreCase on the literal instead of on tipo keeps a null tipo from
            // throwing.
            return "grupo".equalsIgnoreCase(tipo);
        }

        /**
         * May return null, including for an item whose tipo is grupo.
         */
        public List<DashboardItem> getFuncionalidades() {
            return funcionalidades;
        }

        public void setFuncionalidades(List<DashboardItem> funcionalidades) {
            this.funcionalidades = funcionalidades;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTipo() {
            return tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getCorLabel() {
            return corLabel;
        }

        public void setCorLabel(String corLabel) {
            this.corLabel = corLabel;
        }

        public String getCorIcone() {
            return corIcone;
        }

        public void setCorIcone(String corIcone) {
            this.corIcone = corIcone;
        }

        public String getIcone() {
            return icone;
        }

        public void setIcone(String icone) {
            this.icone = icone;
        }

        /**
         * Returns false when login_obrigatorio was absent from the item.
         */
        public boolean isLoginObrigatorio() {
            return loginObrigatorio;
        }

        public void setLoginObrigatorio(boolean loginObrigatorio) {
            this.loginObrigatorio = loginObrigatorio;
        }

        public boolean isEscondeParaVisitante() {
            return escondeParaVisitante;
        }

        public void setEscondeParaVisitante(boolean escondeParaVisitante) {
            this.escondeParaVisitante = escondeParaVisitante;
        }

        /**
         * Converts the stored string to an int and never throws. For example, 21 gives 21, null or
         * blank gives 0, " 21 " gives 0 because Integer.parseInt does not trim, and 2147483648
         * gives 0 because it overflows int.
         */
        public int getVersionMinimalAndroid() {
            // trim() is only used for the blank check. The untrimmed string is what gets parsed
            // below.
            if (this.versionMinimalAndroid != null && !this.versionMinimalAndroid.trim().isEmpty()) {
                try {
                    // Accepts an optional sign and decimal digits only, so 21.0 fails and falls to
                    // the catch.
                    return Integer.parseInt(this.versionMinimalAndroid);
                } catch (NumberFormatException e) {
                    // Invalid text is reported as 0, the same as an absent value, so 0 cannot mean
                    // a real minimum of zero here.
                    return 0;
                }
            }
            // Reached for null or whitespace-only input.
            return 0;
        }

        public void setVersionMinimalAndroid(String versionMinimalAndroid) {
            this.versionMinimalAndroid = versionMinimalAndroid;
        }

        /**
         * Same conversion rules as getVersionMinimalAndroid. Its field is filled only by Jackson
         * through the annotation, since it has no setter.
         */
        public int getVersionMinimalIos() {
            if (this.versionMinimalIos != null && !this.versionMinimalIos.trim().isEmpty()) {
                try {
                    return Integer.parseInt(this.versionMinimalIos);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            return 0;
        }

        /**
         * Returns the raw message text, which may be null.
         */
        public String getVersionMinimalMsg() {
            return versionMinimalMsg;
        }

        public void setVersionMinimalMsg(String versionMinimalMsg) {
            this.versionMinimalMsg = versionMinimalMsg;
        }
    }

    /**
     * Holds the top-level dashboard list of menu_dashboard. The key dashboard is mapped through
     * setDashboard. It has no ignoreUnknown annotation, so other keys in that object fail the
     * parse under default settings.
     */
    public static class MenuDashboardWrapper {
        /**
         * Item order follows the JSON array. Nothing here sorts by peso.
         */
        private java.util.List<DashboardItem> dashboard;

        /**
         * May return null when the dashboard key was absent.
         */
        public java.util.List<DashboardItem> getDashboard() {
            return dashboard;
        }

        public void setDashboard(java.util.List<DashboardItem> dashboard) {
            this.dashboard = dashboard;
        }
    }
}
