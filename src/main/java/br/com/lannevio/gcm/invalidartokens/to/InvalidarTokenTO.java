package br.com.lannevio.gcm.invalidartokens.to;

import android.content.Context;

import br.com.lannevio.util.CustomizacaoCliente;
import br.com.lannevio.util.RequestHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Avisa a mensageria que um push chegou a um token antigo: idMsgEnvio é o código da mensagem e
 * tokenNovo o token atual deste aparelho.
 */
public class InvalidarTokenTO {

    private static final String TAG = "InvalidarTokenTO";

    public String idMsgEnvio;

    public String tokenNovo;

    /**
     * POST síncrono em mensageria + "statusService/invalidar_token"; chamar fora da thread
     * principal.
     */
    public void send(Context context) throws IOException {
        String url = new CustomizacaoCliente(context).getUrlBaseMensageria() + "statusService/invalidar_token";

        Map<String, String> params = new HashMap<>();
        params.put("idMsgEnvio", idMsgEnvio);
        params.put("tokenNovo", tokenNovo);

        new RequestHelper(context).post(TAG, url, params);
    }
}
