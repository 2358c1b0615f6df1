package br.com.lannevio.to;

import java.io.Serializable;

/**
 * Horário de atendimento de um prestador ("horario_prestador.php": {"titulo_horario", "dsHorario"}). Preenchido por JSONUtils.parseJsonObjectToObject,
 * por isso os campos têm os nomes das chaves JSON.
 */
public class HorarioAtendimentoTO implements Serializable {

    private String titulo_horario;

    private String dsHorario;

    public String getTitulo_horario() {
        return titulo_horario;
    }

    public String getDsHorario() {
        return dsHorario;
    }
}
