package br.com.lannevio.common;

/**
 * O usuário não tem acesso à funcionalidade que tentou abrir.
 */
public class SemPermissaoException extends Exception {

    public SemPermissaoException() {
        super("Sem permissão para acessar a funcionalidade");
    }
}
