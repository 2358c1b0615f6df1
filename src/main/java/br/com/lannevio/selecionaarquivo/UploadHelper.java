package br.com.lannevio.selecionaarquivo;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.bradebex.cassi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import br.com.lannevio.util.LogHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Envia ao bucket S3 da configuração um arquivo escolhido no SendActivity. O arquivo entra na lista
 * assim que o envio começa e fica marcado como finalizado quando o S3 confirma.
 */
public class UploadHelper {

    public interface UploadHelperCallback {
        /**
         * A lista mudou (arquivo incluído, enviado ou removido); retry indica um reenvio.
         */
        void initData(boolean retry);

        /**
         * O envio falhou; em seguida o usuário escolhe entre tentar de novo ou desistir.
         */
        void onErrorData();

        /**
         * O usuário desistiu do envio que falhou; o arquivo já saiu da lista.
         */
        void onErrorDataNegative();
    }

    /**
     * Ação extra ao desistir de um envio que falhou (a CameraViewActivity volta ao dashboard).
     */
    public static Function0<Unit> uploadDialogMethods;

    private UploadHelper() {
    }

    /**
     * Copia o arquivo para o cache, inclui na lista e começa o envio. Lança IOException quando o
     * arquivo não pode ser lido.
     */
    public static void beginUpload(Activity activity, SendArquivoConfig config, ArrayList<ArquivoTO> list,
                                   SelectedFile selectedFile, UploadHelperCallback callback) throws IOException {
        // Chave única no bucket: momento do envio + nome original sem caracteres especiais.
        String nomeEnviado = System.currentTimeMillis() + "_" + selectedFile.getNome().replaceAll("[^A-Za-z0-9._-]", "_");
        File arquivo = selectedFile.copiarParaCache(nomeEnviado);

        ArquivoTO arquivoTO = new ArquivoTO();
        arquivoTO.setNomeEnviado(nomeEnviado);
        arquivoTO.setFinished(false);
        list.add(arquivoTO);
        callback.initData(false);

        enviar(activity, config, list, arquivoTO, arquivo, callback);
    }

    private static void enviar(final Activity activity, final SendArquivoConfig config, final ArrayList<ArquivoTO> list,
                               final ArquivoTO arquivoTO, final File arquivo, final UploadHelperCallback callback) {
        TransferUtility transferUtility = Util.getTransferUtility(activity, config);
        final TransferObserver observer = transferUtility.upload(config.getBucketName(), arquivoTO.getNomeEnviado(), arquivo);
        observer.setTransferListener(new TransferListener() {

            // onError e o estado FAILED podem chegar os dois: a falha é tratada uma vez só.
            private boolean falhou = false;

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    observer.cleanTransferListener();
                    arquivoTO.setFinished(true);
                    arquivo.delete();
                    callback.initData(false);
                } else if (state == TransferState.FAILED) {
                    falha();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                LogHelper.log(ex);
                falha();
            }

            private void falha() {
                if (falhou) {
                    return;
                }
                falhou = true;
                observer.cleanTransferListener();
                callback.onErrorData();
                mostrarErro(activity, config, list, arquivoTO, arquivo, callback);
            }
        });
    }

    /**
     * Pergunta se o envio deve ser repetido; ao desistir, o arquivo sai da lista.
     */
    private static void mostrarErro(final Activity activity, final SendArquivoConfig config, final ArrayList<ArquivoTO> list,
                                    final ArquivoTO arquivoTO, final File arquivo, final UploadHelperCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.upload_erro_envio)
                .setCancelable(false)
                .setPositiveButton(R.string.upload_tentar_novamente, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enviar(activity, config, list, arquivoTO, arquivo, callback);
                        callback.initData(true);
                    }
                })
                .setNegativeButton(R.string.upload_cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        list.remove(arquivoTO);
                        arquivo.delete();
                        callback.onErrorDataNegative();
                        callback.initData(false);
                        if (uploadDialogMethods != null) {
                            uploadDialogMethods.invoke();
                        }
                    }
                })
                .show();
    }
}
