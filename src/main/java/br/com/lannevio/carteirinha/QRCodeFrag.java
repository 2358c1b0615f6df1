/*
 * Renders a string passed in the arguments as a QR code. getInstance stores the content under
 * PARAM. onCreateView inflates the layout, makes the close button finish the host activity, and
 * starts a background task that encodes the content into a bit matrix and paints it into a bitmap.
 * Back on the main thread, the task hides the progress view and shows the image.
 */
package br.com.lannevio.carteirinha;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.lannevio.FragmentExtended;
import br.com.lannevio.util.AnalyticsHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.bradebex.cassi.R;

public class QRCodeFrag extends FragmentExtended {
    public static final String PARAM = "conteudoQrCodeParam";

    private ImageView qrcode;
    private View progress;
    private View viewPrincipal;

    private BroadcastReceiver receiverRotate;

    /**
     * The content is only read back from the arguments, so instances should come from this factory
     * for the encode step to find it.
     */
    public static Fragment getInstance(String conteudo) {
        QRCodeFrag qrCodeFrag = new QRCodeFrag();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM, conteudo);
        qrCodeFrag.setArguments(bundle);

        return qrCodeFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        new AnalyticsHelper(getContext()).trackScreen("QRCode");

        viewPrincipal = inflater.inflate(R.layout.ly_carteirinha_qrcode, null);

        viewPrincipal.findViewById(R.id.botao_fechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        qrcode = viewPrincipal.findViewById(R.id.imageview);
        progress = viewPrincipal.findViewById(R.id.progress);

        // Using THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                QRCodeWriter writer = new QRCodeWriter();
                try {
                    // Requests a 512 by 512 matrix. A WriterException prints its stack trace and
                    // leaves the bitmap null.
                    BitMatrix bitMatrix = writer.encode(getArguments().getString(PARAM), BarcodeFormat.QR_CODE, 512, 512);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // RGB_565 uses two bytes per pixel. Each set module is painted black and every
                    // other pixel white, so a 512 by 512 matrix means 262,144 setPixel calls.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // When encoding failed, the progress view stays visible and no image is set.
                if (bitmap != null) {
                    progress.setVisibility(View.GONE);
                    qrcode.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return viewPrincipal;
    }
}
