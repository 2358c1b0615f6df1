package br.com.lannevio.carteirinha;

import androidx.fragment.app.Fragment;

import br.com.lannevio.ContainerFragActivity;

import com.bradebex.cassi.R;

/**
 * QR Code da carteirinha em tela cheia; o conteúdo vem no extra QRCodeFrag.PARAM.
 */
public class QRCodeActivity extends ContainerFragActivity {

    @Override
    protected Fragment getFragment() {
        return QRCodeFrag.getInstance(getIntent().getStringExtra(QRCodeFrag.PARAM));
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.carteirinha);
    }
}
