/*
 * Shows a configured emergency phone number with its subtitle and calls it when the call button is
 * tapped. If the CALL_PHONE permission is missing, the tap asks for it first. onCreate reads the
 * title, subtitle and number from CustomizacaoCliente and stores the number in the telefone field.
 * Both the click handler and the permission callback pass that field to abrirDiscadorNumero. The
 * request is tagged with REQUEST_PHONE so that onRequestPermissionsResult can tell which answer it
 * is handling.
 */
package br.com.lannevio.emergencia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.lannevio.ActivityExtended;
import br.com.lannevio.common.FuncionalidadeTP;
import br.com.lannevio.util.CustomizacaoCliente;

import com.bradebex.cassi.R;

public class EmergenciaActivity extends ActivityExtended {

    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult; both
     * sides must use the same value.
     */
    public static final int REQUEST_PHONE = 100;
    /**
     * Set once in onCreate and read later by the click handler and by the permission callback,
     * which runs after the user answers the prompt.
     */
    private String telefone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencia);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomizacaoCliente customizacaoCliente = new CustomizacaoCliente(this);
        getSupportActionBar().setTitle(customizacaoCliente.getTituloFuncionalidade(FuncionalidadeTP.EMERGENCIA));

        TextView subTitulo = findViewById(R.id.textview_subtitulo);
        subTitulo.setText(customizacaoCliente.getTxSubtituloEmergencia());

        telefone = customizacaoCliente.getTxNumeroEmergencia();
        TextView textViewTelefone = findViewById(R.id.telefone);
        textViewTelefone.setText(telefone);

        findViewById(R.id.botao_ligar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap rather than once, because the user can revoke the
                // permission in system settings while the screen is open.
                int permissaoTelefone = ContextCompat.checkSelfPermission(EmergenciaActivity.this, Manifest.permission.CALL_PHONE);
                if (permissaoTelefone == PackageManager.PERMISSION_GRANTED) {
                    abrirDiscadorNumero(telefone);
                } else {
                    ActivityCompat.requestPermissions(EmergenciaActivity.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can come back empty when the request is interrupted, so the length is
        // checked before reading index 0.
        if (requestCode == REQUEST_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            abrirDiscadorNumero(telefone);
        } else {
            Toast.makeText(this, R.string.permissao_negada, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void abrirDiscadorNumero(String telefone) {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE must be granted first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + telefone));
        // When no installed app handles the call intent, nothing happens; without this check
        // startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow simply closes this screen and returns to whatever started it.
        finish();
        return true;
    }
}
