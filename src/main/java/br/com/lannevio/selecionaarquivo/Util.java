package br.com.lannevio.selecionaarquivo;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import br.com.lannevio.util.CustomizacaoCliente;

/**
 * Monta o acesso ao bucket S3 do SendArquivoConfig: credenciais temporárias do identity pool do
 * Cognito e um TransferUtility com o bucket da configuração como padrão.
 */
public class Util {

    private Util() {
    }

    /**
     * A região vem do prefixo do identity pool ("us-east-1:..."); sem prefixo válido usa us-east-1.
     * Só monta os objetos: nenhuma chamada de rede é feita aqui.
     */
    public static TransferUtility getTransferUtility(Context context, SendArquivoConfig config) {
        Context appContext = context.getApplicationContext();
        Regions regiao = getRegiao(config.getIdentityPoolId());

        // Endereço do Cognito e do S3: o parâmetro amazon_endpoint da configuração, quando houver; sem
        // ele, os da AWS.
        String endpoint = new CustomizacaoCliente(appContext).getParametroConfigurador("amazon_endpoint");
        CognitoCachingCredentialsProvider credenciais;
        if (endpoint != null) {
            AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
            cognito.setEndpoint(endpoint);
            credenciais = new CognitoCachingCredentialsProvider(appContext, null, config.getIdentityPoolId(), null, null, cognito, null);
        } else {
            credenciais = new CognitoCachingCredentialsProvider(appContext, config.getIdentityPoolId(), regiao);
        }
        AmazonS3Client s3 = new AmazonS3Client(credenciais, Region.getRegion(regiao));
        if (endpoint != null) {
            s3.setEndpoint(endpoint);
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }

        return TransferUtility.builder()
                .context(appContext)
                .s3Client(s3)
                .defaultBucket(config.getBucketName())
                .build();
    }

    private static Regions getRegiao(String identityPoolId) {
        if (identityPoolId != null && identityPoolId.contains(":")) {
            try {
                return Regions.fromName(identityPoolId.substring(0, identityPoolId.indexOf(':')));
            } catch (IllegalArgumentException e) {
                // Prefixo que não é região: cai no padrão abaixo.
            }
        }
        return Regions.US_EAST_1;
    }
}
