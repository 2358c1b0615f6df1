package br.com.lannevio.common;

/**
 * Tipo de envio de uma mensagem da inbox. O ordinal é o valor "tipo" do push e o gravado no banco:
 * BROADCAST = 0 (para todos), DM = 1 (para o beneficiário).
 */
public enum EnvioInboxTP {
    BROADCAST,
    DM
}
