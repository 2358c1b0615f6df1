/*
 * Maps each numeric feature code to a dashboard image, a default login rule and one way of opening
 * the feature: a fixed activity class, a navigation destination id, a starter that picks an
 * activity at call time, or an initializer that runs the feature itself. parse turns a code into
 * its constant, and isNeedLogin decides whether a session is needed first. The launch data is then
 * read through getFuncionalidadeClazz, getFuncionalidadeNavigation or
 * getInicializadorFuncionalidade; the constructor an entry was built with decides which of these
 * returns something. Enum constants are process-wide singletons, so a class set through
 * setFuncionalidadeClazz is seen by every later caller.
 */
package br.com.lannevio.common;

import android.content.Context;

import br.com.lannevio.alarme.ListAlarmeActivity;
import br.com.lannevio.autorizacao.AutorizacaoActivity;
import br.com.lannevio.biometriafacial.intro.IntroCadastroBiometricoActivity;
import br.com.lannevio.cadastro.CadastroActivity;
import br.com.lannevio.cartaovirtual.selecionarusuario.SelecionarUsuarioActivity;
import br.com.lannevio.consulta.home.ConsultaActivity;
import br.com.lannevio.dashboard.DashboardActivity;
import br.com.lannevio.declaracao.ListDeclaracaoActivity;
import br.com.lannevio.emergencia.EmergenciaActivity;
import br.com.lannevio.epharma.EPharmaActivity;
import br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica16Starter;
import br.com.lannevio.funcionalidesespecificas.FuncionalidadeEspecifica2Starter;
import br.com.lannevio.inbox.InboxActivity;
import br.com.lannevio.interacao.InteracaoActivity;
import br.com.lannevio.medicamento.MedicamentoActivity;
import br.com.lannevio.mosia.InicializadorMosiaAtendente;
import br.com.lannevio.noticia.WebviewActivity;
import br.com.lannevio.redenacional.RedeNacionalActivity;
import br.com.lannevio.reembolsocms.lista.ReembolsoCMSActivity;
import br.com.lannevio.reembolsoextrato.lista.ReembolsoExtratoActivity;
import br.com.lannevio.resultadoexames.ResultadoExamesActivity;
import br.com.lannevio.revista.ListRevistaActivity;
import br.com.lannevio.segundavia.listagem.ListSegundaViaActivity;
import br.com.lannevio.solicitacaoautorizacao.lista.ProtocoloListActivity;
import br.com.lannevio.tempoespera.ListTempoEsperaActivity;
import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.LinkExternoActivity;

import com.bradebex.cassi.R;

public enum FuncionalidadeTP {

    DASHBOARD(-1, -1, false, DashboardActivity.class),

    /**
     * R.id values are ints, so entries like this go through the navigation-id constructor and
     * getFuncionalidadeClazz returns null for them unless a class is set later.
     */
    NOTICIAS(0, R.drawable.dash_noticias, false, R.id.noticias_fragment),

    INBOX(1, -1, false, InboxActivity.class),

    AGENDAMENTO(2, R.drawable.dash_consulta, true, ConsultaActivity.class),

    CARTERINHA(3, R.drawable.dash_carteirinha, true, R.id.init_carteirinha_fragment),

    REDE_CREDENCIADA(4, R.drawable.dash_rede, false, R.id.nav_graph_guia),

    MEDICAMENTOS(5, R.drawable.dash_medicamentos, false, MedicamentoActivity.class),

    PRESCRICOES(6, R.drawable.dash_receitas, false, R.id.prescrico_fragment),

    ALARMES(7, R.drawable.dash_alarmes, false, ListAlarmeActivity.class),

    CONTATOS(8, R.drawable.dash_contatos, false, R.id.contatos_fragment),

    /**
     * Entries built with only three arguments, such as LOGIN, have no class, starter, destination
     * or initializer: getFuncionalidadeClazz returns null and getFuncionalidadeNavigation returns
     * 0 unless setFuncionalidadeClazz supplies a class.
     */
    LOGIN(9, -1, true),

    COPARTICIPACAO(11, R.drawable.dash_coparticipacao, true, R.id.extrato_utilizacao_fragment),

    PREVIDENCIARIO(12, -1, true),

    AUTORIZACOES(13, R.drawable.dash_autorizacoes, true, AutorizacaoActivity.class),

    FINANCEIRO(14, R.drawable.dash_boletos, true, R.id.list_boletos_fragment),

    IMPOSTO_RENDA(15, -1, true),

    ATUALIZACAO_DADOS(16, R.drawable.dash_atualizacao_cadastral, true, CadastroActivity.class),

    OUVIDORIA(17, -1, true),

    REVISTAS_E_MANUAIS(18, R.drawable.dash_manuais, false, ListRevistaActivity.class),

    INTERACAO(19, -1, false, InteracaoActivity.class),

    DECLARACAO(20, R.drawable.dash_declaracao, true, ListDeclaracaoActivity.class),

    COMPONENTE_CADASTRAL(21, R.drawable.dash_componente_cadastral, true, R.id.componente_cadastral),

    EPHARMA(22, R.drawable.dash_epharma, true, EPharmaActivity.class),

    COMANDO_REMOTO(23, -1, true),

    REDE_NACIONAL(24, R.drawable.dash_redenacional, false, RedeNacionalActivity.class),

    LINK(29, -1, false, WebviewActivity.class),

    FUNCIONALIDADE_ESPECIFICA_1(30, R.drawable.dash_extra_01, true, R.id.eleicoes_fragment),

    FUNCIONALIDADE_ESPECIFICA_2(31, R.drawable.dash_extra_02, true, new FuncionalidadeEspecifica2Starter()),

    FUNCIONALIDADE_ESPECIFICA_3(32, R.drawable.dash_extra_03, true, R.id.teletriagem_fragment),

    FUNCIONALIDADE_ESPECIFICA_4(33, R.drawable.dash_extra_04, true, R.id.visao_fragment),

    FUNCIONALIDADE_ESPECIFICA_5(34, R.drawable.dash_extra_05, true, R.id.autorizacao_fragment),

    FUNCIONALIDADE_ESPECIFICA_6(49, R.drawable.dash_extra_06, true, R.id.bem_cassi_fragment),

    FUNCIONALIDADE_ESPECIFICA_7(50, R.drawable.dash_extra_35_novo, true, R.id.saude_na_linha_telemedicina_fragment),

    FUNCIONALIDADE_ESPECIFICA_8(51, R.drawable.dash_extra_08, true, R.id.outros_servicos_fragment),

    /**
     * Codes 49 and 52 both lead to the bem_cassi_fragment destination; the code decides lookup and
     * the dashboard image, not the destination.
     */
    FUNCIONALIDADE_ESPECIFICA_9(52, R.drawable.dash_extra_09, true, R.id.bem_cassi_fragment),

    FUNCIONALIDADE_ESPECIFICA_10(53, R.drawable.dash_extra_10, true, R.id.fale_com_cassi_fragment),

    FUNCIONALIDADE_ESPECIFICA_11(61, R.drawable.dash_extra_11, true, R.id.adesao_web_fragment),

    FUNCIONALIDADE_ESPECIFICA_12(62, R.drawable.dash_extra_12, true, R.id.primeiro_acesso_fragment),

    FUNCIONALIDADE_ESPECIFICA_14(64, R.drawable.dash_extra_14, true, R.id.imc_fragment),

    FUNCIONALIDADE_ESPECIFICA_15(65, R.drawable.dash_extra_15, true, R.id.sobre_cassi_fragment),

    FUNCIONALIDADE_ESPECIFICA_16(66, R.drawable.dash_extra_16, true, new FuncionalidadeEspecifica16Starter()),

    /**
     * Declaration order does not follow code order here (63 after 66); parse and the isNeedLogin
     * switch match by value, so order only matters where codes repeat.
     */
    FUNCIONALIDADE_ESPECIFICA_13(63, R.drawable.dash_extra_13, true, R.id.reembolso_rn_fragment),

    FUNCIONALIDADE_ESPECIFICA_17(67, R.drawable.dash_extra_17, true, R.id.rcv_rn_fragment),

    FUNCIONALIDADE_ESPECIFICA_18(68, R.drawable.dash_extra_18, true, R.id.ouvidoria_rn_fragment),

    FUNCIONALIDADE_ESPECIFICA_19(69, R.drawable.dash_extra_19, true, R.id.planos_cassi),

    FUNCIONALIDADE_ESPECIFICA_20(71, R.drawable.dash_extra_20, true, R.id.alteracao_forma_pagamento_rn_fragment),

    FUNCIONALIDADE_ESPECIFICA_23(74, R.drawable.dash_extra_23, true, R.id.radar_gamificacao),

    FUNCIONALIDADE_ESPECIFICA_24(75, R.drawable.dash_extra_24, true, R.id.push_aniversario),

    FUNCIONALIDADE_ESPECIFICA_25(77, R.drawable.dash_extra_05, true, R.id.demonstrativoir),

    FUNCIONALIDADE_ESPECIFICA_26(78, R.drawable.dash_extra_38, true, R.id.medicamentos),

    FUNCIONALIDADE_ESPECIFICA_27(79, R.drawable.dash_extra_33_novo, true, R.id.aviso_reajuste),

    FUNCIONALIDADE_ESPECIFICA_28(80, R.drawable.dash_extra_34_novo, true, R.id.indicar_prestador),

    FUNCIONALIDADE_ESPECIFICA_31(82, R.drawable.dash_extra_36_novo, true, R.id.boletim_eleitoral),

    /**
     * FUNCIONALIDADE_ESPECIFICA_39 and _40 are not in isNeedLogin's switch, so for them it returns
     * the flag given here (true) with no customization check.
     */
    FUNCIONALIDADE_ESPECIFICA_39(94, R.drawable.dash_extra_39_novo, true, R.id.clinicas_cassi),

    FUNCIONALIDADE_ESPECIFICA_40(96, R.drawable.dash_extra_40_novo, true, R.id.renegociacao_divida),

    FILA_ESPERA(35, R.drawable.dash_tempo_espera, false, ListTempoEsperaActivity.class),

    FUNCIONALIDADE_ESPECIFICA_22(73, R.drawable.dash_extra_22, true, R.id.recadastramento_dependentes),

    RESULTADO_EXAMES(36, R.drawable.dash_exames, true, ResultadoExamesActivity.class),

    LINK_NAVEGADOR_EXTERNO(37, -1, false, LinkExternoActivity.class),

    SEGUNDA_VIA_CARTAO(38, R.drawable.dash_2via_cartao, true, ListSegundaViaActivity.class),

    ATUALIZACAO_DADOS_NATIVA(39, R.drawable.dash_atualizacao_cadastral, true, R.id.atualizacao_cadastral_fragment),

    EMERGENCIA(43, R.drawable.dash_emergencia, false, EmergenciaActivity.class),

    MOSIA_CHAT(46, R.drawable.dash_atendimento, true, R.id.chat_fragment),

    CARTAO_VIRTUAL(55, R.drawable.dash_carteirinha, true, SelecionarUsuarioActivity.class),

    SOLICITACAO_AUTORIZACOES(48, R.drawable.dash_solicita_autorizacoes, true, ProtocoloListActivity.class),

    REEMBOLSOCMS(56, R.drawable.dash_reembolso, true, ReembolsoCMSActivity.class),

    EXTRATOREEMBOLSO(57, R.drawable.dash_reembolso2, true, ReembolsoExtratoActivity.class),

    AGENDAINFO(89, -1, true),

    MOSIA_ATENDENTE(999, R.drawable.dash_atendimento, false, new InicializadorMosiaAtendente()),

    BIOMETRIAFACIAL(998, -1, true, IntroCadastroBiometricoActivity.class),

    /**
     * Built with the no-argument constructor: code 0, image 0, needLogin true and no target.
     * parse(0) always returns NOTICIAS, which is declared earlier with the same code, so this
     * constant is only reached by name.
     */
    FUNCIONALIDADE_BUILDER(),

    MOSIA_TELECARE(58, -1, true, WebviewActivity.class);


    /**
     * Numeric key matched by parse; every entry's code is unique except 0, which NOTICIAS and
     * FUNCIONALIDADE_BUILDER share.
     */
    private final int codigo;
    /**
     * Drawable id for the dashboard tile; entries without a tile image pass -1, and
     * FUNCIONALIDADE_BUILDER holds 0.
     */
    private final int resDashImage;
    /**
     * Default login rule; isNeedLogin overrides it for the feature-specific entries listed in its
     * switch.
     */
    private final boolean needLogin;
    /**
     * Not final: setFuncionalidadeClazz can replace it after construction, and a non-null value
     * takes precedence over the starter in getFuncionalidadeClazz.
     */
    private Class<?> funcionalidadeClazz;
    /**
     * Set only by the starter constructor and consulted only when funcionalidadeClazz is null;
     * setFuncionalidadeClazz does not clear it.
     */
    private FuncionalidadeStarter funcionalidadeStarter;
    /**
     * Stays 0 for every entry not built with a navigation id or an initializer (-2).
     */
    private int idRfuncionalidadeNavigation;
    /**
     * Only the initializer constructor assigns it; in entries built by any other constructor it
     * stays null.
     */
    private InicializadorFuncionalidade inicializadorFuncionalidade;

    FuncionalidadeTP() {
        codigo = 0;
        resDashImage = 0;
        needLogin = true;
    }

    /**
     * The class is later returned as is by getFuncionalidadeClazz, without consulting the Context.
     */
    FuncionalidadeTP(int codigo, int resDashImage, boolean needLogin, Class<?> funcionalidadeClazz) {
        this.codigo = codigo;
        this.resDashImage = resDashImage;
        this.needLogin = needLogin;
        this.funcionalidadeClazz = funcionalidadeClazz;
        this.funcionalidadeStarter = null;
    }

    FuncionalidadeTP(int codigo, int resDashImage, boolean needLogin, int idRfuncionalidadeNavigation) {
        this.codigo = codigo;
        this.resDashImage = resDashImage;
        this.needLogin = needLogin;
        this.idRfuncionalidadeNavigation = idRfuncionalidadeNavigation;
        this.funcionalidadeClazz = null;
        this.funcionalidadeStarter = null;
    }

    /**
     * The starter is kept and only asked for a class when getFuncionalidadeClazz runs, so the
     * chosen activity can differ per Context or per call.
     */
    FuncionalidadeTP(int codigo, int resDashImage, boolean needLogin, FuncionalidadeStarter funcionalidadeStarter) {

        this.codigo = codigo;
        this.resDashImage = resDashImage;
        this.needLogin = needLogin;
        this.funcionalidadeStarter = funcionalidadeStarter;
        this.funcionalidadeClazz = null;
    }

    /**
     * Only MOSIA_ATENDENTE uses this constructor. getFuncionalidadeClazz returns null for it, its
     * navigation id is -2 (no destination) and its initializer is read through
     * getInicializadorFuncionalidade.
     */
    FuncionalidadeTP(int codigo, int resDashImage, boolean needLogin, InicializadorFuncionalidade inicializadorFuncionalidade) {

        this.codigo = codigo;
        this.resDashImage = resDashImage;
        this.needLogin = needLogin;
        this.funcionalidadeStarter = null;
        this.funcionalidadeClazz = null;
        this.idRfuncionalidadeNavigation = -2;
        this.inicializadorFuncionalidade = inicializadorFuncionalidade;
    }

    FuncionalidadeTP(int codigo, int resDashImage, boolean needLogin) {
        this.codigo = codigo;
        this.resDashImage = resDashImage;
        this.needLogin = needLogin;
        this.funcionalidadeClazz = null;
        this.funcionalidadeStarter = null;
    }

    /**
     * Mutates a shared constant and returns it for chaining. The class replaces any earlier one
     * and wins over a starter: after LOGIN.setFuncionalidadeClazz(X), every later
     * getFuncionalidadeClazz on LOGIN returns X.
     */
    public FuncionalidadeTP setFuncionalidadeClazz(Class<?> funcionalidadeClazz) {
        this.funcionalidadeClazz = funcionalidadeClazz;
        return this;
    }

    /**
     * Linear scan in declaration order that returns the first match; an unknown code such as 10
     * returns null, so the result must be checked.
     */
    public static FuncionalidadeTP parse(int codigo) {
        for (FuncionalidadeTP tp : FuncionalidadeTP.values()) {
            if (codigo == tp.codigo) return tp;
        }
        return null;
    }

    public int getCodigo() {
        return codigo;
    }

    public int getResDashImage() {
        return resDashImage;
    }

    /**
     * A CustomizacaoCliente is built from context on each call, even when the default branch does
     * not use it.
     */
    public boolean isNeedLogin(Context context) {

        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(context);

        switch (this) {
            case FUNCIONALIDADE_ESPECIFICA_1:
            case FUNCIONALIDADE_ESPECIFICA_2:
            case FUNCIONALIDADE_ESPECIFICA_3:
            case FUNCIONALIDADE_ESPECIFICA_4:
            case FUNCIONALIDADE_ESPECIFICA_5:
            case FUNCIONALIDADE_ESPECIFICA_6:
            case FUNCIONALIDADE_ESPECIFICA_7:
            case FUNCIONALIDADE_ESPECIFICA_8:
            case FUNCIONALIDADE_ESPECIFICA_9:
            case FUNCIONALIDADE_ESPECIFICA_10:
            case FUNCIONALIDADE_ESPECIFICA_11:
            case FUNCIONALIDADE_ESPECIFICA_12:
            case FUNCIONALIDADE_ESPECIFICA_14:
            case FUNCIONALIDADE_ESPECIFICA_15:
            case FUNCIONALIDADE_ESPECIFICA_16:
            case FUNCIONALIDADE_ESPECIFICA_13:
            case FUNCIONALIDADE_ESPECIFICA_17:
            case FUNCIONALIDADE_ESPECIFICA_18:
            case FUNCIONALIDADE_ESPECIFICA_19:
            case FUNCIONALIDADE_ESPECIFICA_20:
            case FUNCIONALIDADE_ESPECIFICA_23:
            case FUNCIONALIDADE_ESPECIFICA_24:
            case FUNCIONALIDADE_ESPECIFICA_25:
            case FUNCIONALIDADE_ESPECIFICA_22:
            case FUNCIONALIDADE_ESPECIFICA_26:
            case FUNCIONALIDADE_ESPECIFICA_27:
            case FUNCIONALIDADE_ESPECIFICA_28:
            case FUNCIONALIDADE_ESPECIFICA_31:
                // The constructor flag is ignored here: FUNCIONALIDADE_ESPECIFICA_3 was built with
                // true, yet it returns false when naoUtilizaLoginFuncEspecifica reports it as
                // exempt.
                return !customizacaoCliente.naoUtilizaLoginFuncEspecifica(this);
            default:
                // For example, INBOX gives false and AGENDAMENTO gives true, straight from their
                // constructors.
                return this.needLogin;
        }
    }

    /**
     * Returns the fixed class first, then the starter's choice, else null. Navigation-id,
     * initializer and three-argument entries give null, so callers must fall back to
     * getFuncionalidadeNavigation or getInicializadorFuncionalidade.
     */
    public Class<?> getFuncionalidadeClazz(Context context) {
        if (funcionalidadeClazz != null) {
            return funcionalidadeClazz;
        } else if (funcionalidadeStarter != null) {
            return funcionalidadeStarter.escolheActivityInicial(context);
        }
        return null;
    }

    public int getFuncionalidadeNavigation() {
        return idRfuncionalidadeNavigation;
    }

    public InicializadorFuncionalidade getInicializadorFuncionalidade() {
        return inicializadorFuncionalidade;
    }

    /**
     * Picks the first activity at call time from the given Context instead of a fixed class;
     * getFuncionalidadeClazz hands its result back unchanged.
     */
    public interface FuncionalidadeStarter {
        Class<?> escolheActivityInicial(Context context);
    }

    /**
     * Runs a feature directly from a Context and returns nothing. It is used for entries that name
     * neither an activity class nor a navigation destination.
     */
    public interface InicializadorFuncionalidade {
        void inicializaFuncionalidade(Context context);
    }
}
