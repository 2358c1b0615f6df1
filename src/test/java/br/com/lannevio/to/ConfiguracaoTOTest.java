/*
 * Parses JSON with a fresh Jackson ObjectMapper into ConfiguracaoTO and checks its integer colour
 * getters. The cancel-button colour falls back to #D31117 without its key, while the card
 * background stays null without its key. Both return a hex value they are given.
 */
package br.com.lannevio.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Colour rules of the downloaded configuration, parsed from JSON as the app receives it. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracaoTOTest {

	private static ConfiguracaoTO le(String json) throws Exception {
		return new ObjectMapper().readValue(json, ConfiguracaoTO.class);
	}

	@Test
	public void corDoBotaoCancelarUsaOVermelhoPadraoQuandoAusente() throws Exception {
		assertEquals(Color.parseColor("#D31117"), (int) le("{}").getFontColorButtonCancelarAgendamentoInteger());
		assertEquals(Color.parseColor("#00FF00"),
				(int) le("{\"cor_botao_cancelar_agendamento\":\"#00FF00\"}").getFontColorButtonCancelarAgendamentoInteger());
	}

	@Test
	public void corDaCarteirinhaAusenteFicaNula() throws Exception {
		// This passes only if ConfiguracaoTO tolerates unknown keys, since a default ObjectMapper
		// otherwise throws on them.
		assertNull(le("{\"chave_desconhecida\":1}").getBackgroundColorCarteirinhaInteger());
		assertEquals(Color.BLUE, (int) le("{\"cor_carteirinhabg\":\"#0000FF\"}").getBackgroundColorCarteirinhaInteger());
	}
}
