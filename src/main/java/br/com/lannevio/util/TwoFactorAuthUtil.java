package br.com.lannevio.util;

import org.apache.commons.codec.binary.Base32;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token por tempo (TOTP, RFC 6238) do cartão virtual: HMAC do passo de tempo atual com o segredo
 * Base32 da semente, truncado em numDigits dígitos.
 */
public class TwoFactorAuthUtil {

    private final int timeStep;
    private final int numDigits;
    private final String algorithm;

    /**
     * @param timeStep  duração de cada token, em segundos
     * @param numDigits quantidade de dígitos do token
     * @param algorithm nome do HMAC (HmacSHA1, HmacSHA256, HmacSHA512)
     */
    public TwoFactorAuthUtil(int timeStep, int numDigits, String algorithm) {
        this.timeStep = timeStep;
        this.numDigits = numDigits;
        this.algorithm = algorithm;
    }

    /**
     * Segredo Base32 formado pelos bytes da semente.
     */
    public String generateBase32Secret(String seed) {
        return new Base32().encodeToString(seed.getBytes(StandardCharsets.UTF_8)).replace("=", "");
    }

    /**
     * Token do passo de tempo atual para o segredo Base32, com zeros à esquerda.
     */
    public String generateCurrentNumberString(String base32Secret) throws GeneralSecurityException {
        byte[] key = new Base32().decode(base32Secret);
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 1000 / timeStep).array());
        int offset = hash[hash.length - 1] & 0xf;
        long valor = ((hash[offset] & 0x7f) << 24 | (hash[offset + 1] & 0xff) << 16
                | (hash[offset + 2] & 0xff) << 8 | (hash[offset + 3] & 0xff)) % (long) Math.pow(10, numDigits);
        StringBuilder token = new StringBuilder(Long.toString(valor));
        while (token.length() < numDigits) {
            token.insert(0, '0');
        }
        return token.toString();
    }
}
