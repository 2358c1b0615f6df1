package br.com.lannevio.util;

/**
 * Nomes das ações dos broadcasts locais (LocalBroadcastManager) trocados entre as telas.
 */
public class Actions {

    private static final String PREFIXO = "br.com.lannevio.action.";

    private Actions() {
    }

    /** Login ou logout concluído. */
    public static String getLoginAction() {
        return PREFIXO + "LOGIN";
    }

    /** Relogin automático concluído. */
    public static String getReLoginAction() {
        return PREFIXO + "RELOGIN";
    }

    public static String getContratoSelecionado() {
        return PREFIXO + "CONTRATO_SELECIONADO";
    }

    /** Versão do app abaixo da mínima da configuração. */
    public static String getInvalidationVersion() {
        return PREFIXO + "INVALIDATION_VERSION";
    }

    public static String getQRCodeCarteirinha() {
        return PREFIXO + "QRCODE_CARTEIRINHA";
    }

    public static String getRotateCarteirinha() {
        return PREFIXO + "ROTATE_CARTEIRINHA";
    }

    /** Mensagem da inbox lida. */
    public static String getReadInbox() {
        return PREFIXO + "READ_INBOX";
    }

    /** Mensagem nova na inbox. */
    public static String getReceiveInbox() {
        return PREFIXO + "RECEIVE_INBOX";
    }

    public static String getRefreshConfiguracao() {
        return PREFIXO + "REFRESH_CONFIGURACAO";
    }

    public static String getRefreshContatos() {
        return PREFIXO + "REFRESH_CONTATOS";
    }

    public static String getRefreshFiltroNoticia() {
        return PREFIXO + "REFRESH_FILTRO_NOTICIA";
    }

    public static String getRefreshNoticias() {
        return PREFIXO + "REFRESH_NOTICIAS";
    }

    public static String getUpdateFavorites() {
        return PREFIXO + "UPDATE_FAVORITES";
    }

    public static String getUpdatePrescricoes() {
        return PREFIXO + "UPDATE_PRESCRICOES";
    }
}
