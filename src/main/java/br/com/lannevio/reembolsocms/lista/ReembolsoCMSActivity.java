package br.com.lannevio.reembolsocms.lista;

import android.content.Intent;
import android.os.Bundle;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.reembolsocms.etapaextra.activity.EtapaExtraActivity;

/**
 * The reimbursement requests feature (REEMBOLSOCMS). The list of requests is not part of this
 * project: the feature opens a new request's extra step, which gets the feature's extras.
 */
public class ReembolsoCMSActivity extends ActivityExtended {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, EtapaExtraActivity.class).putExtras(getIntent()));
        finish();
    }
}
