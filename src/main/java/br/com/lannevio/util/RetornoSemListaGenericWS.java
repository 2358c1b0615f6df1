package br.com.lannevio.util;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Resposta padrão com um único objeto em data:
 * {"status": true|false, "data": T, "mensagem": "...", "criticas": [C...]}.
 * Lida pelo Jackson (ProcessoConfiguracao.mapper) e pelo Gson (Retrofit).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RetornoSemListaGenericWS<T, C> extends RetornoSemListaGenericaCriticaWS<T, C> {

    /**
     * Anotado para o Kotlin ler data como T mesmo quando o tipo é declarado anulável (ex.:
     * RetornoSemListaGenericWS<AceitoTermosUsoTO?, ...>); ainda pode ser null em tempo de execução,
     * e os testes com ?. e ?: continuam valendo.
     */
    @NonNull
    @Override
    public T getData() {
        return super.getData();
    }
}
