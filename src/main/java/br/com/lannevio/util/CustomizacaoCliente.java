/*
 * Answers the app's client settings from two sources: build constants and a configuration JSON
 * read through ConfiguracaoDAO. The JSON is parsed into a static ConfiguracaoTO plus its raw
 * JsonNode tree, shared by every instance; the constructor loads it only while the cache is empty,
 * and refreshConfiguracao reloads it unconditionally, both holding the class lock. Readers copy
 * the reference under the same lock and substitute an empty object when nothing is loaded. Text
 * flags are read through asBoolean, numbers through asInt with defaults, and dashboard lookups
 * search the new menu, descending into groups.
 */
package br.com.lannevio.util;

import android.content.Context;
import android.graphics.Color;

import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.configuracao.ProcessoConfiguracao;
import br.com.lannevio.persistencia.dao.ConfiguracaoDAO;
import br.com.lannevio.persistencia.po.ConfiguracaoPO;
import br.com.lannevio.to.ConfiguracaoTO;
import br.com.lannevio.to.OperadoraGuiaTO;

import com.bradebex.cassi.R;
import com.bradebex.mobile.BuildConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Customizacao do cliente: le a configuracao baixada do configurador (ConfiguracaoPO.json) e as
 * constantes do build. A configuracao fica em cache estatico, compartilhado por todas as
 * instancias, e e recarregada por refreshConfiguracao.
 */
public class CustomizacaoCliente {

    /**
     * Propriedade da JVM que substitui o endereco do configurador (inicio e testes).
     */
    private static final String PROPRIEDADE_CONFIGURADOR = "cassi.configurador";

    /**
     * Colunas de icones por linha no dashboard antigo.
     */
    private static final int MAX_COLUNAS_DASHBOARD = 3;

    /**
     * Intervalo do carrossel, em segundos.
     */
    private static final int DELAY_CARROSSEL = 5;

    /**
     * Token length used when the configured value is missing or not a whole number.
     */
    private static final int TOKEN_TAMANHO_PADRAO = 6;
    /**
     * Token lifetime in seconds, used under the same conditions as the length default.
     */
    private static final int TOKEN_DURACAO_PADRAO = 120;

    /**
     * Null until a load succeeds; replaced together with configuracaoJson, always under the class
     * lock.
     */
    private static ConfiguracaoTO configuracaoTO;
    /**
     * Raw tree of the same JSON, for keys that ConfiguracaoTO does not map; null whenever
     * configuracaoTO is null.
     */
    private static JsonNode configuracaoJson;

    public CustomizacaoCliente(Context context) {
        // The lock and the null test together make concurrent first constructions load once; while
        // nothing is stored, each later construction tries the DAO again.
        synchronized (CustomizacaoCliente.class) {
            if (configuracaoTO == null) {
                carregaConfiguracao(context);
            }
        }
    }

    /**
     * Recarrega a configuracao gravada (apos um novo download).
     */
    public static void refreshConfiguracao(Context context) {
        synchronized (CustomizacaoCliente.class) {
            // Unlike the constructor, reloads even when a cache exists; a failed read leaves both
            // fields null, so getters fall back to defaults until a later load succeeds.
            carregaConfiguracao(context);
        }
    }

    /**
     * Endereco do configurador: a propriedade cassi.configurador, quando informada, ou o recurso
     * url_configurador.
     */
    public static String getUrlConfigurador(Context context) {
        String url = System.getProperty(PROPRIEDADE_CONFIGURADOR);
        // A blank property counts as absent; a set value is returned trimmed of surrounding
        // spaces.
        if (url != null && !url.trim().isEmpty()) {
            return url.trim();
        }
        return context.getString(R.string.url_configurador);
    }

    private static void carregaConfiguracao(Context context) {
        ConfiguracaoTO to = null;
        JsonNode json = null;
        try {
            // Any failure from here on, in the DAO, the parse or the mapping, lands in the catch
            // below.
            ConfiguracaoPO configuracaoPO = new ConfiguracaoDAO(context).get();
            if (configuracaoPO != null && configuracaoPO.getJson() != null) {
                // The tree is parsed first and the TO is mapped from that same tree, so both views
                // describe one JSON.
                json = ProcessoConfiguracao.mapper.readTree(configuracaoPO.getJson());
                to = ProcessoConfiguracao.mapper.treeToValue(json, ConfiguracaoTO.class);
            }
        } catch (Exception e) {
            // Errors are only logged; callers see an empty cache, never an exception.
            LogHelper.log(e);
            to = null;
        }
        // Sem configuracao gravada o cache fica vazio e a leitura e refeita na proxima instancia.
        configuracaoTO = to;
        // The tree is kept only when mapping succeeded, so the two fields are either both set or
        // both null.
        configuracaoJson = to != null ? json : null;
    }

    private ConfiguracaoTO getConfiguracao() {
        ConfiguracaoTO to;
        synchronized (CustomizacaoCliente.class) {
            // Only the reference is read under the lock; the object itself is used outside it.
            to = configuracaoTO;
        }
        // A fresh empty ConfiguracaoTO spares every getter below a null check on the
        // configuration, though its fields can still be empty.
        return to != null ? to : new ConfiguracaoTO();
    }

    private JsonNode getJson() {
        JsonNode json;
        synchronized (CustomizacaoCliente.class) {
            json = configuracaoJson;
        }
        // An empty ObjectNode makes get(chave) return null instead of failing when nothing is
        // loaded.
        return json != null ? json : JsonNodeFactory.instance.objectNode();
    }

    /**
     * "S", "SIM", "1" e "true" (sem diferenciar maiusculas) valem verdadeiro.
     */
    private static boolean asBoolean(String valor) {
        if (valor == null) {
            return false;
        }
        // Examples: sim with spaces around it or TRUE give true; N, 0, 2 and empty text give
        // false.
        String v = valor.trim();
        return v.equalsIgnoreCase("S") || v.equalsIgnoreCase("SIM") || v.equals("1") || v.equalsIgnoreCase("true");
    }

    private static boolean isPreenchido(String valor) {
        // Whitespace-only text counts as not filled.
        return valor != null && !valor.trim().isEmpty();
    }

    private static String coalesce(String valor) {
        // Turns null into the empty string and leaves any other value unchanged.
        return valor != null ? valor : "";
    }

    private static int asInt(String valor, int padrao) {
        try {
            // A null value fails on trim and text like 8a fails to parse, and both return padrao;
            // a trimmed number such as 8 or -1 is returned as is.
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return padrao;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Operadora e parametros
    // ---------------------------------------------------------------------------------------

    public String getIdOperadora() {
        // Comes from ConstantesCliente at build time, not from the downloaded configuration.
        return ConstantesCliente.ID_OPERADORA;
    }

    public String getMsHash() {
        return getConfiguracao().getMshash();
    }

    /**
     * Valor de uma chave qualquer do JSON da configuracao; null quando ausente.
     */
    public String getParametroConfigurador(String chave) {
        JsonNode valor = getJson().get(chave);
        // JsonNode.get gives null for a missing key and a NullNode for an explicit JSON null; both
        // become null here.
        if (valor == null || valor.isNull()) {
            return null;
        }
        // Scalars come back as plain text, e.g. the number 5 as 5 and a boolean as true or false;
        // objects and arrays come back as their JSON text.
        return valor.isValueNode() ? valor.asText() : valor.toString();
    }

    /**
     * A configuracao exige uma versao do app maior que a instalada.
     */
    public boolean needUpgrade() {
        // A missing or non-numeric minimum becomes 0, which never exceeds the installed code; e.g.
        // minimum 42 with VERSION_CODE 40 returns true.
        int versaoMinima = asInt(getConfiguracao().getVersaoMinimaAndroid(), 0);
        return versaoMinima > BuildConfig.VERSION_CODE;
    }

    public boolean usaMultioperadora() {
        return asBoolean(getConfiguracao().getUtilizaMultiOperadora());
    }

    /**
     * Operadoras do guia para clientes multioperadora (multi_operadora_array, um array JSON).
     */
    public List<OperadoraGuiaTO> getDadosMultioperadora() {
        String array = getConfiguracao().getMultiOperadoraArray();
        // Blank means no operators, returned as an empty list.
        if (!isPreenchido(array)) {
            return new ArrayList<>();
        }
        try {
            // Parsed as an ArrayList of OperadoraGuiaTO with the shared mapper; malformed JSON is
            // logged and gives an empty list, so the result is never null.
            return ProcessoConfiguracao.mapper.readValue(array,
                    ProcessoConfiguracao.mapper.getTypeFactory().constructCollectionType(ArrayList.class, OperadoraGuiaTO.class));
        } catch (Exception e) {
            LogHelper.log(e);
            return new ArrayList<>();
        }
    }

    public String getTituloOperadora() {
        return getConfiguracao().getMultiOperadoraLabel();
    }

    // ---------------------------------------------------------------------------------------
    // Funcionalidades e dashboard
    // ---------------------------------------------------------------------------------------

    /**
     * Rotulo da funcionalidade: labelfunc_<codigo>, ou o rotulo do item do dashboard novo.
     */
    public String getLabelDashboard(FuncionalidadeTP funcionalidadeTP) {
        // Key built from the code, e.g. code 5 reads labelfunc_5; a filled value there wins over
        // the dashboard item.
        String label = getParametroConfigurador("labelfunc_" + funcionalidadeTP.getCodigo());
        if (isPreenchido(label)) {
            return label;
        }
        ConfiguracaoTO.DashboardItem item = findDashboardItem(funcionalidadeTP);
        // With neither source, the raw value from the key is returned, which may be null or blank.
        return item != null ? item.getLabel() : label;
    }

    public String getTituloFuncionalidade(FuncionalidadeTP funcionalidadeTP) {
        // Same lookup and precedence as the dashboard label.
        return getLabelDashboard(funcionalidadeTP);
    }

    /**
     * Cor do rotulo: a do item do dashboard novo, ou cor_func_label.
     */
    public Integer getCorLabelDashboard(FuncionalidadeTP funcionalidadeTP) {
        ConfiguracaoTO.DashboardItem item = findDashboardItem(funcionalidadeTP);
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException for text it cannot read.
        if (item != null && isPreenchido(item.getCorLabel())) {
            return Color.parseColor(item.getCorLabel());
        }
        // Without a filled item color, the configuration's integer label color is returned
        // unchanged.
        return getConfiguracao().getFontColorLabelDashboardAsInt();
    }

    public String getTipoPostagemFuncionalidadeExtra(FuncionalidadeTP funcionalidadeTP) {
        // Example: code 30 reads func_30_tipo_post; null when the key is absent.
        return getParametroConfigurador("func_" + funcionalidadeTP.getCodigo() + "_tipo_post");
    }

    public boolean naoUtilizaLoginFuncEspecifica(FuncionalidadeTP funcionalidadeTP) {
        // A missing key means the feature uses login, since asBoolean of null is false.
        return asBoolean(getParametroConfigurador("func_" + funcionalidadeTP.getCodigo() + "_semlogin"));
    }

    /**
     * Itens do dashboard novo (menu_dashboard); lista vazia quando nao configurado.
     */
    public List<ConfiguracaoTO.DashboardItem> getNovoDashBoard() {
        ConfiguracaoTO.MenuDashboardWrapper menu = getConfiguracao().getMenuDashboard();
        // An absent menu or list yields a new empty list, so callers can iterate without checks.
        if (menu == null || menu.getDashboard() == null) {
            return new ArrayList<>();
        }
        return menu.getDashboard();
    }

    /**
     * Funcionalidades do dashboard antigo (lista de codigos), na ordem da configuracao.
     */
    public List<FuncionalidadeTP> getFuncionalidadeListDashboard() {
        List<FuncionalidadeTP> lista = new ArrayList<>();
        // Order and duplicates of the configured codes are kept.
        List<Integer> codigos = getConfiguracao().getFuncionalidades();
        if (codigos != null) {
            for (Integer codigo : codigos) {
                // Null codes and codes for which FuncionalidadeTP.parse returns null are skipped.
                FuncionalidadeTP tp = codigo != null ? FuncionalidadeTP.parse(codigo) : null;
                if (tp != null) {
                    lista.add(tp);
                }
            }
        }
        return lista;
    }

    public boolean hasFuncionalidadeInbox() {
        // True when INBOX appears in the old code list or anywhere in the new menu, including
        // inside groups.
        return getFuncionalidadeListDashboard().contains(FuncionalidadeTP.INBOX)
                || findDashboardItem(FuncionalidadeTP.INBOX) != null;
    }

    public int getMaxColumnFuncionalidadePerDashboardPage() {
        // Fixed at three columns, not read from the configuration.
        return MAX_COLUNAS_DASHBOARD;
    }

    public List<ConfiguracaoTO.ContainerItem> getHomeViewConfiguracao() {
        ConfiguracaoTO.HomeViewConfiguracao home = getConfiguracao().getHomeViewConfiguracao();
        if (home == null || home.getContainerOrder() == null) {
            // Here the empty result is Collections.emptyList, which cannot be modified, unlike the
            // new lists returned by the other list getters.
            return Collections.emptyList();
        }
        return home.getContainerOrder();
    }

    public boolean getBloqueiaFuncionalidadeAsBoolean() {
        // Flags like this one read their text through asBoolean, so anything other than S, SIM, 1
        // or true, including a missing key, means off.
        return asBoolean(getConfiguracao().getBloqueiaFuncionalidade());
    }

    public String getMensagemBloqueioFuncionalidade() {
        return getConfiguracao().getTxBloqueiaMensagem();
    }

    public String getMensagemBoasVindas() {
        return getConfiguracao().getMensagemBemVindo();
    }

    public int getDelayCarrossel() {
        // Fixed at five seconds, not read from the configuration.
        return DELAY_CARROSSEL;
    }

    public boolean utilizaTextoToolbar() {
        return asBoolean(getConfiguracao().getUtilizaTextoToolbar());
    }

    public boolean getForcarAbrirChrome() {
        return asBoolean(getConfiguracao().getForcaAbrirChome());
    }

    public boolean getShowFiltroNoticia() {
        // Read from the raw JSON rather than a mapped field, with the same asBoolean rules.
        return asBoolean(getParametroConfigurador("exibe_filtro_noticia"));
    }

    /**
     * Procura o item (ou subitem de grupo) do dashboard novo com o codigo da funcionalidade.
     */
    private ConfiguracaoTO.DashboardItem findDashboardItem(FuncionalidadeTP funcionalidadeTP) {
        // Searches the new menu only; the old code list is not consulted.
        return findDashboardItem(getNovoDashBoard(), funcionalidadeTP.getCodigo());
    }

    private static ConfiguracaoTO.DashboardItem findDashboardItem(List<ConfiguracaoTO.DashboardItem> itens, int codigo) {
        // A null sublist, such as a group without funcionalidades, simply yields no match.
        if (itens == null) {
            return null;
        }
        for (ConfiguracaoTO.DashboardItem item : itens) {
            // Groups are never returned themselves; only their subitems are matched, at any depth.
            if (item.isGrouped()) {
                ConfiguracaoTO.DashboardItem subitem = findDashboardItem(item.getFuncionalidades(), codigo);
                // The first match in list order wins, e.g. searching 7 in a group holding 3 and 7
                // followed by item 7 returns the subitem inside the group.
                if (subitem != null) {
                    return subitem;
                }
            } else if (item.getId() == codigo) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Cores
    // ---------------------------------------------------------------------------------------

    public Integer getFontColorTheme() {
        // May be null when no theme color is configured; the alpha overload checks for that.
        return getConfiguracao().getFontColorThemeInteger();
    }

    /**
     * Cor do tema com a opacidade informada (0 a 1); null sem cor configurada.
     */
    public Integer getFontColorTheme(float alpha) {
        Integer cor = getFontColorTheme();
        if (cor == null) {
            return null;
        }
        // Alpha from 0 to 1 is scaled to 0 to 255 and rounded, e.g. 0.5 gives 128; the theme
        // color's own alpha is discarded and only its red, green and blue are kept.
        return Color.argb(Math.round(alpha * 255), Color.red(cor), Color.green(cor), Color.blue(cor));
    }

    public Integer getFontColor90Porcento() {
        // The theme color at 90 percent opacity; null when no theme color is set.
        return getFontColorTheme(0.9f);
    }

    public String getFontColorThemeAsString() {
        // The configured text form of the theme color, not parsed.
        return getConfiguracao().getFontColorTheme();
    }

    public Integer getBackgroundColorCarteirinha() {
        return getConfiguracao().getBackgroundColorCarteirinhaInteger();
    }

    // ---------------------------------------------------------------------------------------
    // Enderecos
    // ---------------------------------------------------------------------------------------

    public String getUrlBaseServicos() {
        // The address getters in this section return the configured text unchanged, with no
        // trimming, defaults or checks.
        return getConfiguracao().getDominio();
    }

    public String getUrlBaseLogin() {
        return getConfiguracao().getDominioLogin();
    }

    public String getUrlBaseCMS() {
        return getConfiguracao().getDominioCMS();
    }

    public String getUrlBaseMensageria() {
        return getConfiguracao().getDominioMensageria();
    }

    public String getUrlBaseArquivo() {
        return getConfiguracao().getDominioArquivos();
    }

    public String getUrlBaseCarteirinha() {
        return getConfiguracao().getDominioCarteirinha();
    }

    public String getUrlBaseCarteirinhaLyaout() {
        return getConfiguracao().getDominioCarteirinhaLayout();
    }

    public String getUrlBaseBoleto() {
        return getConfiguracao().getDominioBoleto();
    }

    public String getUrlBaseCoparticipacao() {
        return getConfiguracao().getDominioCoparticipacao();
    }

    public String getUrlAtualizacaoCadastral() {
        return getConfiguracao().getDominioAtualizarCadastro();
    }

    public String getUrlBaseCep() {
        return getConfiguracao().getDominioCep();
    }

    public String getUrlBaseReembolsoCMS() {
        return getConfiguracao().getDominioReembolsoCms();
    }

    public String getUrlGerarToken() {
        return getConfiguracao().getDominioGerarToken();
    }

    public String getUrlBaseDeclaracao() {
        return getConfiguracao().getDominioDeclaracao();
    }

    public String getUrlLanneVioLgpd() {
        return getConfiguracao().getUrlLanneVioLgpd();
    }

    public String getUrlRedeDescredenciada() {
        return getConfiguracao().getUrlRedeDescredenciada();
    }

    public String getUrlTabelaReferencialValores() {
        return getConfiguracao().getUrlTabelaReferencialValores();
    }

    public String getUrlPerfilLibrasURL() {
        return getConfiguracao().getPerfilLibrasURL();
    }

    public String getExtraUrlParam1() {
        return getConfiguracao().getExtraUrlParam1();
    }

    public String getTermoUrlAceiteCpf() {
        return getConfiguracao().getTermoUrlAceiteCpf();
    }

    // Funcionalidades especificas: func_<codigo>_url

    public String getUrlFuncEspecifica1() {
        // The method number is not the configuration code: 1 reads func 30, 4 reads 33, 6 reads
        // 49, 11 reads 61 and 25 reads 77, so check the pairing when adding one.
        return getConfiguracao().getUrlFunc30();
    }

    public String getUrlFuncEspecifica2() {
        return getConfiguracao().getUrlFunc31();
    }

    public String getUrlFuncEspecifica4() {
        return getConfiguracao().getUrlFunc33();
    }

    public String getUrlFuncEspecifica5() {
        return getConfiguracao().getUrlFunc34();
    }

    public String getUrlFuncEspecifica6() {
        return getConfiguracao().getUrlFunc49();
    }

    public String getUrlFuncEspecifica7() {
        return getConfiguracao().getUrlFunc50();
    }

    public String getUrlFuncEspecifica8() {
        return getConfiguracao().getUrlFunc51();
    }

    public String getUrlFuncEspecifica9() {
        return getConfiguracao().getUrlFunc52();
    }

    public String getUrlFuncEspecifica10() {
        return getConfiguracao().getUrlFunc53();
    }

    public String getUrlFuncEspecifica11() {
        return getConfiguracao().getUrlFunc61();
    }

    public String getUrlFuncEspecifica12() {
        return getConfiguracao().getUrlFunc62();
    }

    public String getUrlFuncEspecifica13() {
        return getConfiguracao().getUrlFunc63();
    }

    public String getUrlFuncEspecifica14() {
        return getConfiguracao().getUrlFunc64();
    }

    public String getUrlFuncEspecifica17() {
        return getConfiguracao().getUrlFunc67();
    }

    public String getUrlFuncEspecifica18() {
        return getConfiguracao().getUrlFunc68();
    }

    public String getUrlFuncEspecifica19() {
        return getConfiguracao().getUrlFunc69();
    }

    /**
     * A funcionalidade 20 (codigo 71) usa a chave func_70_url.
     */
    public String getUrlFuncEspecifica20() {
        return getConfiguracao().getUrlFunc70();
    }

    public String getUrlFuncEspecifica22() {
        return getConfiguracao().getUrlFunc73();
    }

    public String getUrlFuncEspecifica23() {
        return getConfiguracao().getUrlFunc74();
    }

    public String getUrlFuncEspecifica24() {
        return getConfiguracao().getUrlFunc75();
    }

    public String getUrlFuncEspecifica25() {
        return getConfiguracao().getUrlFunc77();
    }

    public String getUrlFuncEspecifica26() {
        return getConfiguracao().getUrlFunc78();
    }

    public String getUrlFuncEspecifica27() {
        return getConfiguracao().getUrlFunc79();
    }

    public String getUrlFuncEspecifica28() {
        return getConfiguracao().getUrlFunc80();
    }

    public String getUrlFuncEspecifica31() {
        return getConfiguracao().getUrlFunc82();
    }

    public String getUrlFuncEspecifica39() {
        return getConfiguracao().getUrlFunc94();
    }

    public String getUrlFuncEspecifica40() {
        return getConfiguracao().getUrlFunc96();
    }

    // ---------------------------------------------------------------------------------------
    // Login
    // ---------------------------------------------------------------------------------------

    public boolean getUtilizaLoginAsBoolean() {
        // Login flags go through asBoolean; a missing key disables the option.
        return asBoolean(getConfiguracao().getUtilizaLogin());
    }

    public boolean getUtilizaLoginObrigatorioAsBoolean() {
        return asBoolean(getConfiguracao().getLoginObrigatorio());
    }

    public boolean getUtilizaLoginOverlay() {
        return asBoolean(getConfiguracao().getExibeLoginOverlay());
    }

    public boolean getUtilizaRecuparacaoSenhaAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaRecuparacaoSenha());
    }

    public boolean getUtilizaEsqueciNumeroAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaRecuperaCartao());
    }

    public boolean getUtilizaPrimeiroAcessoAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaCadastroUsuario());
    }

    public boolean getUtilizaMatriculaRecuperacaoSenhaAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaMatriculaRecuperacaoSenha());
    }

    public boolean getUtilizaSomenteNumeroNoLogin() {
        return asBoolean(getConfiguracao().getUtilizaSomenteNumeroNoLogin());
    }

    public boolean getRemoveMascaraEnvioLogin() {
        return asBoolean(getConfiguracao().getRemoveMascaraEnvioLogin());
    }

    public boolean getUtilizaTrocaSenha() {
        return asBoolean(getConfiguracao().getUtilizaTrocaSenha());
    }

    public boolean getTrocarSenhaLoginObrigatorio() {
        return asBoolean(getConfiguracao().getTrocarSenhaLoginObrigatorio());
    }

    public boolean getUtilizaTermoDeUsoAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaTermoDeUso());
    }

    /**
     * login_maiusculas_minusculas: "1" maiusculas, "2" minusculas; "" quando ausente.
     */
    public String getLoginCase() {
        return coalesce(getConfiguracao().getLoginMaiusculasMinusculas());
    }

    public String getLoginMascara() {
        // The mask text is returned raw; nothing here applies it.
        return getConfiguracao().getLoginMascara();
    }

    public String getHintLogin() {
        return getConfiguracao().getTxLoginTextoLogin();
    }

    public String getHintSenha() {
        return getConfiguracao().getTxLoginTextoSenha();
    }

    public String getLabelWarningLogin() {
        return getConfiguracao().getTxLoginMensagem();
    }

    public String getTxtBotaoLogin() {
        return getConfiguracao().getTxtBotaoLogin();
    }

    public String getLabelEsqueciSenha() {
        return getConfiguracao().getTxEsqueciMinhaSenhaBotao();
    }

    public String getLabelEsqueciCartao() {
        return getConfiguracao().getTxLoginEsqueciCartao();
    }

    public String getLabelCadastraUsuario() {
        return getConfiguracao().getTxCadastraUsuario();
    }

    public String getTituloTrocarSenha() {
        return getConfiguracao().getTxTrocarSenhaTitulo();
    }

    public String getBotaoTrocarSenha() {
        return getConfiguracao().getTxTrocarSenhaBotao();
    }

    public String getTextoTrocaSenhaLogin() {
        return getConfiguracao().getTxTrocarSenhaLogin();
    }

    /**
     * Demo credentials come straight from the configuration text.
     */
    public String getDemoUser() {
        return getConfiguracao().getDemoUsr();
    }

    public String getDemoPsw() {
        return getConfiguracao().getDemoPsw();
    }

    public String getRealizarReloginCada() {
        // Relogin periods and the minimum date are returned as raw text; parsing them and choosing
        // defaults is left to the caller.
        return getConfiguracao().getPeriodoRelogin();
    }

    public String getRealizarReloginCadaMinutos() {
        return getConfiguracao().getPeriodoReloginMinutos();
    }

    public String getDataMinimaReloginObrigatorio() {
        return getConfiguracao().getDataMinimaReloginObrigatorio();
    }

    public boolean getUtilizaBiometriaFacial() {
        return asBoolean(getConfiguracao().getUtilizaBiometriaFacial());
    }

    // ---------------------------------------------------------------------------------------
    // LGPD e termos de uso
    // ---------------------------------------------------------------------------------------

    public boolean getUtilizaLanneVioLgpd() {
        return asBoolean(getConfiguracao().getUtilizaLanneVioLgpd());
    }

    public boolean getUtilizaLgpdEspecifico() {
        // Enabled by a filled domain rather than by a flag value.
        return isPreenchido(getConfiguracao().getDominioLgpdEspecifico());
    }

    public String getLabelCheckTermoDeUso() {
        return getConfiguracao().getLabelCheckTermoDeUso();
    }

    public String getLabelLinkTermoDeUso() {
        return getConfiguracao().getLabelLinkTermoDeUso();
    }

    public String getTxtNaoAceitoTermosLgpd() {
        return getConfiguracao().getTxNaoAceitoLgpdLanneVio();
    }

    public String getTxtOrientativoRodapeLanneVioLgpd() {
        // Unlike most text getters here, null becomes the empty string.
        return coalesce(getConfiguracao().getTxtOrientativoRodapeLanneVioLgpd());
    }

    public String getDataMinimaTermoDeUsoObrigatorio() {
        // Raw text, not parsed into a date here.
        return getConfiguracao().getDataMinimaTermoDeUsoObrigatorio();
    }

    /**
     * Intervalo, em minutos, para baixar de novo o termo de uso; "" quando ausente.
     */
    public String getBaixarTermoDeUsoCadaMinutos() {
        return coalesce(getConfiguracao().getPeriodoTermoDeUsoObrigatorioMinutos());
    }

    /**
     * O checkbox de termos do guia aparece quando ha pagina de termos configurada.
     */
    public boolean isMostrarCheckboxTermosUsoGeral() {
        return isPreenchido(getConfiguracao().getUrlPaginaTermosUsoGeral());
    }

    public String getLabelCheckboxTermosUsoGeral() {
        return getConfiguracao().getLabelCheckboxTermosUsoGeral();
    }

    public String getUrlPaginaTermosUsoGeral() {
        return getConfiguracao().getUrlPaginaTermosUsoGeral();
    }

    public String getTxtBotaoTermoUsoInconsistencia() {
        return getConfiguracao().getTxtTituloBotaoTermosUsoInconsistencia();
    }

    public String getTxtRelatarErroEmailTermosUsoGeral() {
        return getConfiguracao().getTxtRelatarErroEmailTermosUsoGeral();
    }

    public boolean getRequerPermisaoUser() {
        // Same asBoolean rules as the other flags.
        return asBoolean(getConfiguracao().getRequerPermisaoUser());
    }

    // ---------------------------------------------------------------------------------------
    // Guia medico
    // ---------------------------------------------------------------------------------------

    public String getTituloPlano() {
        // Guide search labels are returned as configured, with no fallback text.
        return getConfiguracao().getTxPlanoBusca();
    }

    public String getTituloSubplano() {
        return getConfiguracao().getTxSubplanoBusca();
    }

    public String getTituloRegiao() {
        return getConfiguracao().getTxRegiaoBusca();
    }

    public String getTituloTipoPrestador() {
        return getConfiguracao().getTxTipoprestadorBusca();
    }

    public String getTituloEspecialidade() {
        return getConfiguracao().getTxEspecialidadeBusca();
    }

    public String getTituloSubespecialidade() {
        return getConfiguracao().getTxSubespecialidade();
    }

    public String getTituloNome() {
        return getConfiguracao().getTxNomeBusca();
    }

    public String getTituloOutrosPlanos() {
        return getConfiguracao().getTxOutrosPlanosBusca();
    }

    public String getLabelEquipeAtendimento() {
        return getConfiguracao().getTxEquipeAtendimento();
    }

    public String getLabelHorarioAtendimento() {
        return getConfiguracao().getTxHorarioAtendimento();
    }

    public String getLabelMaisInformacoes() {
        return getConfiguracao().getTxMaisInformacao();
    }

    public String getLabelOutrasEspecialidade() {
        return getConfiguracao().getTxOutrasEspecialidades();
    }

    public boolean getUtilizaEnderecoEspecialidade() {
        return asBoolean(getConfiguracao().getUtilizaEnderecoEspecialidade());
    }

    public boolean getUtilizaBotaoLimpar() {
        return asBoolean(getConfiguracao().getUtilizaBotaoLimpar());
    }

    public boolean isShowBuscaAvancada() {
        return asBoolean(getConfiguracao().getExibeBuscaAvancadaGuia());
    }

    public String getGoogleMapsApiKey() {
        return getConfiguracao().getGoogleMapsApiKey();
    }

    // ---------------------------------------------------------------------------------------
    // Contatos, contratos e emergencia
    // ---------------------------------------------------------------------------------------

    public String getLabelMinhaOperadora() {
        return getConfiguracao().getTxNomeSectionOperadora();
    }

    public String getEmailSuporte() {
        return getConfiguracao().getEmailSuporte();
    }

    public boolean getUtilizacaSelecaoContratos() {
        // Contract selection is on only for the asBoolean true values.
        return asBoolean(getConfiguracao().getUtilizaSelecaoContrato());
    }

    public String getTituloSelecaoContrato() {
        return getConfiguracao().getTituloSelecaoContrato();
    }

    public String getDescricaoSelecaoContrato() {
        return getConfiguracao().getDescricaoSelecaoContato();
    }

    public boolean isOcultarNumeroContratoBenef() {
        return asBoolean(getConfiguracao().getOcultarNumeroContratoBenef());
    }

    public String getTxNumeroEmergencia() {
        return getConfiguracao().getTxNumeroEmergencia();
    }

    public String getTxSubtituloEmergencia() {
        return getConfiguracao().getTxSubtituloEmergencia();
    }

    public boolean getPerfilLibrasExibir() {
        return asBoolean(getConfiguracao().getPerfilLibrasExibir());
    }

    public String getPerfilLibrasLabel() {
        return getConfiguracao().getPerfilLibrasLabel();
    }

    // ---------------------------------------------------------------------------------------
    // Carteirinha e cartao virtual
    // ---------------------------------------------------------------------------------------

    public String getFrenteCarteirinha() {
        // Card mask templates are returned raw, without any substitution here.
        return getConfiguracao().getCarterinhaMascaraFrente();
    }

    public String getVersoCarteirinha() {
        return getConfiguracao().getCarterinhaMascaraVerso();
    }

    public String getCarterinhaNumeroCampo() {
        return getConfiguracao().getCarterinhaNumeroCampo();
    }

    public String getCarterinhaNumeroMascara() {
        return getConfiguracao().getCarterinhaNumeroMascara();
    }

    public String getCampoQrCode() {
        return getConfiguracao().getCampoQrCode();
    }

    public String getCampoQrCodeFormato() {
        return getConfiguracao().getCampoQrCodeFormato();
    }

    public boolean getAtualizarValidadeCarteirinhaDiariamente() {
        return asBoolean(getConfiguracao().getCarteirinhaValidadeDiaria());
    }

    public boolean isUtilizarTokenCartaoUnimed() {
        // On only for the asBoolean true values; the related algorithm is raw text, while length
        // and lifetime get numeric defaults.
        return asBoolean(getConfiguracao().getCartaoUnimedUtilizaToken());
    }

    public String getCartaoUnimedAlgorithm() {
        return getConfiguracao().getCartaoUnimedAlgorithm();
    }

    public int getCartaoUnimedTokenTamanho() {
        // Example: 8 gives 8, while 8a or a missing value gives 6.
        return asInt(getConfiguracao().getCartaoUnimedTokenTamanho(), TOKEN_TAMANHO_PADRAO);
    }

    /**
     * Duracao do token, em segundos.
     */
    public int getCartaoUnimedTokenDuracao() {
        // Example: 30 gives 30 seconds, while a missing or non-numeric value gives 120.
        return asInt(getConfiguracao().getCartaoUnimedTokenDuracao(), TOKEN_DURACAO_PADRAO);
    }

    // ---------------------------------------------------------------------------------------
    // Boleto, coparticipacao, atualizacao cadastral, prescricao, epharma, mosia
    // ---------------------------------------------------------------------------------------

    public boolean getUtilizaRodapeListagemBoleto() {
        // Boleto, coparticipation and registration flags below all read through asBoolean.
        return asBoolean(getConfiguracao().getExibeRodapeListagemBoleto());
    }

    public boolean getUtilizaAbaCoparticipacaoAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaAbaCoparticipacao());
    }

    public boolean getUtilizaAbaUtilizacaoAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaAbaUtilizacao());
    }

    public boolean getUtilizaExportarExtratoUtilizacao() {
        return asBoolean(getConfiguracao().getUtilizaExportarExtratoUtilizacao());
    }

    public String getTextoCoparticipacaoTituloCompetencia() {
        return getConfiguracao().getTextoCoparticipacaoTituloCompetencia();
    }

    /**
     * A tabela referencial aparece quando ha link configurado.
     */
    public boolean isMostrarTabelaReferencialValores() {
        return isPreenchido(getConfiguracao().getUrlTabelaReferencialValores());
    }

    public String getTxtTabelaReferencialValores() {
        return getConfiguracao().getTxTabelaReferencialValores();
    }

    public boolean getUtilizaComponenteCadastralAsBoolean() {
        return asBoolean(getConfiguracao().getUtilizaComponenteCadastral());
    }

    public boolean getPermiteSelecaoBeneficiarioAtualizacaoCadastral() {
        return asBoolean(getConfiguracao().getPermiteSelecaoBeneficiarioAtualizacaoCadastral());
    }

    public boolean getAtualizacaoCadatralRequerRelogin() {
        return asBoolean(getConfiguracao().getAtualizacaoCadastralRequerRelogin());
    }

    public String getAmazonBucket() {
        // Bucket name returned as configured.
        return getConfiguracao().getAmazonBucket();
    }

    public String getEmptyTituloPrescricao() {
        return getConfiguracao().getTxEmptyTituloPrescricao();
    }

    public String getEmptyLabelPrescricao() {
        return getConfiguracao().getTxEmptyLabelPrescricao();
    }

    public String getEmptyLabelDeclaracao() {
        return getConfiguracao().getTxEmptyLabelDeclaracao();
    }

    public String getCampoLoginEPharma() {
        return getConfiguracao().getCampoLoginEPharma();
    }

    public String getCampoSenhaEPharma() {
        return getConfiguracao().getCampoSenhaEPharma();
    }

    public String getMosiaUrl() {
        // These three values come straight from the configuration, with no default.
        return getConfiguracao().getMosiaUrl();
    }

    public String getMosiaToken() {
        return getConfiguracao().getMosiaToken();
    }

    public String getMosiaApiLogout() {
        return getConfiguracao().getMosiaApiLogout();
    }
}
