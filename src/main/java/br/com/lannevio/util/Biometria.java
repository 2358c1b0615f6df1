/*
 * Keeps three boolean flags in the app's default shared preferences, reports whether the device
 * can authenticate with a strong biometric or device credential, and encrypts strings with an
 * AES-GCM key held in the Android keystore. To store a secret, a caller gets a cipher from
 * getInitializedCipherForEncryption, turns the text into a CiphertextWrapper with encryptData, and
 * saves it as JSON with persistCiphertextWrapperToSharedPrefs. To read it back, the caller loads
 * the wrapper, passes its IV to getInitializedCipherForDecryption, and calls decryptData. The key
 * requires user authentication, so the keystore rejects its use until the user has authenticated.
 */
package br.com.lannevio.util;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class Biometria {

    private final int KEY_SIZE = 256;
    private final String ANDROID_KEYSTORE = "AndroidKeyStore";
    /**
     * getCipher joins these into the transformation AES/GCM/NoPadding, and getOrCreateSecretKey
     * puts the same values in the key spec, so the cipher and the key stay in agreement.
     */
    private final String ENCRYPTION_BLOCK_MODE = KeyProperties.BLOCK_MODE_GCM;
    private final String ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_NONE;
    private final String ENCRYPTION_ALGORITHM = KeyProperties.KEY_ALGORITHM_AES;

    /**
     * These are defaults that callers can pass. clearCiphertextWrapperFromSharedPrefs uses only
     * the file name and key here, so a wrapper saved under other names is not removed by it.
     */
    public final String SECRET_KEY_NAME = "biometric_sample_encryption_key";
    public final String SHARED_PREFS_FILENAME = "biometric_prefs";
    public final String CIPHERTEXT_WRAPPER = "ciphertext_wrapper";

    /**
     * Any exception while reading returns false. One example is a value of another type stored
     * under this key.
     */
    public boolean getBiometria(Context context) {

        boolean value = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            value = prefs.getBoolean("pref_permitir_biometria", false);
        } catch (Exception ex) {

        }
        return value;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get that follows already sees the new value.
     */
    public void setBiometria(boolean value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_permitir_biometria", value);
        editor.apply();
    }

    public boolean getPerguntarBiometria(Context context) {

        boolean value = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            value = prefs.getBoolean("pref_perguntar_biometria", false);
        } catch (Exception ex) {

        }
        return value;
    }

    public void setPerguntarBiometria(boolean value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_perguntar_biometria", value);
        editor.apply();
    }

    /**
     * verificaBiometriaDisponivel sets this to true just before it opens the enrollment screen. It
     * reads false when unset or unreadable.
     */
    public boolean getBiometriaConfigLaunch(Context context) {

        boolean value = false;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            value = prefs.getBoolean("pref_biometria_config_launch", false);
        } catch (Exception ex) {

        }
        return value;
    }

    public void setBiometriaConfigLaunch(boolean value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_biometria_config_launch", value);
        editor.apply();
    }

    /**
     * Removes all three flags in one edit, so later reads return their false defaults.
     */
    public static void clear(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pref_perguntar_biometria");
        editor.remove("pref_permitir_biometria");
        editor.remove("pref_biometria_config_launch");
        editor.apply();
    }

    /**
     * From API 30 this asks BiometricManager. Success and the no-enrollment case return true.
     * Missing or unavailable hardware and any other status return false. From API 23 to 29 it uses
     * KeyguardManager.isDeviceSecure, and below 23 it returns false.
     */
    public boolean verificaBiometriaDisponivel(boolean configuraBiometria, Context context, Activity activity) {

        boolean disponivel = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = BiometricManager.from(context);
            switch (biometricManager.canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    return false;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    return false;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // The enrollment screen opens only when the caller asks for configuration. The
                    // flag is stored before the launch, and the result returns to the activity
                    // with this request code.
                    if (configuraBiometria) {
                        Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                        enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
                        setBiometriaConfigLaunch(true, context);
                        activity.startActivityForResult(enrollIntent, Integer.parseInt("400"));
                    }
                    break;
                default:
                    return false;
            }
            disponivel = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            disponivel = Objects.requireNonNull((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();

        return disponivel;
    }

    /**
     * Returns true only on API 31 and above, and only when a strong biometric alone can
     * authenticate. The device credential is not counted.
     */
    public boolean verificaBloqueioSemBiometriaDisponivel(Context context) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            BiometricManager biometricManager = BiometricManager.from(context);
            if (biometricManager.canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same version split as verificaBiometriaDisponivel but has no side effects. On API
     * 30 and above the no-enrollment case returns false here.
     */
    public boolean verificaBiometriaAtiva(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
            return BiometricManager.from(context).canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Objects.requireNonNull((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
        return false;
    }

    /**
     * With removeKey true, a new key is generated even when one exists. No IV is supplied, so the
     * provider picks one, and encryptData reads it back.
     */
    public Cipher getInitializedCipherForEncryption(String secretKeyName, boolean removeKey) throws Exception {
        Cipher cipher = getCipher();
        SecretKey secretKey = getOrCreateSecretKey(secretKeyName, removeKey);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher;
    }

    /**
     * The IV must be the one recorded at encryption, and 128 is the tag length in bits. If no key
     * exists under the name, a fresh one is generated, and decrypting older data then fails its
     * tag check.
     */
    public Cipher getInitializedCipherForDecryption(String secretKeyName, byte[] initializationVector) throws Exception {
        Cipher cipher = getCipher();
        SecretKey secretKey = getOrCreateSecretKey(secretKeyName, false);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, initializationVector));
        return cipher;
    }

    /**
     * doFinal returns the ciphertext with the GCM tag at its end. The IV is saved beside the
     * ciphertext because decryption needs it.
     */
    public CiphertextWrapper encryptData(final String plaintext, final Cipher cipher) throws Exception {
        byte[] ciphertext = cipher.doFinal(plaintext.getBytes(Charset.forName("UTF-8")));
        return new CiphertextWrapper(ciphertext, cipher.getIV());
    }

    /**
     * doFinal checks the GCM tag first, so a wrong key, a wrong IV or altered bytes throw an
     * exception instead of returning text.
     */
    public String decryptData(final byte[] ciphertext, final Cipher cipher) throws Exception {
        byte[] plaintext = cipher.doFinal(ciphertext);
        return new String(plaintext, Charset.forName("UTF-8"));
    }

    private Cipher getCipher() throws Exception {
        StringBuilder transformationBuilder = new StringBuilder()
                .append(ENCRYPTION_ALGORITHM)
                .append("/")
                .append(ENCRYPTION_BLOCK_MODE)
                .append("/")
                .append(ENCRYPTION_PADDING);
        return Cipher.getInstance(transformationBuilder.toString());
    }

    /**
     * The keystore must be loaded before any lookup. The method returns the existing key unless
     * removeKey is set. Otherwise it generates a 256-bit AES key for encryption and decryption
     * that requires user authentication. KeyGenParameterSpec exists only from API 23, hence the
     * version checks.
     */
    private SecretKey getOrCreateSecretKey(String keyName, boolean removeKey) throws KeyStoreException, CertificateException, NoSuchAlgorithmException,
            IOException, UnrecoverableKeyException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
        if (key != null && !removeKey) {
            return key;
        }
        KeyGenParameterSpec.Builder builder = null;
        KeyGenParameterSpec keyGenParams = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.setBlockModes(ENCRYPTION_BLOCK_MODE)
                    .setEncryptionPaddings(ENCRYPTION_PADDING)
                    .setKeySize(KEY_SIZE)
                    .setUserAuthenticationRequired(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            keyGenParams = builder.build();

        KeyGenerator keyGenerator = KeyGenerator.getInstance(ENCRYPTION_ALGORITHM, ANDROID_KEYSTORE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            keyGenerator.init(keyGenParams);

        return keyGenerator.generateKey();
    }

    /**
     * Gson writes each byte array as a JSON array of numbers. getCiphertextWrapperFromSharedPrefs
     * can read the result back with the same file, mode and key.
     */
    public void persistCiphertextWrapperToSharedPrefs(CiphertextWrapper ciphertextWrapper, Context context, String prefsFilename, int mode,
                                                      String prefKey) {
        Gson gson = new Gson();
        String json = gson.toJson(ciphertextWrapper);
        context.getSharedPreferences(prefsFilename, mode).edit().putString(prefKey, json).apply();
    }

    /**
     * When nothing is stored, the JSON string is null and Gson returns null, so callers must
     * handle a null wrapper.
     */
    public CiphertextWrapper getCiphertextWrapperFromSharedPrefs(Context context, String prefsFilename, int mode, String prefKey) {
        SharedPreferences prefs = context.getSharedPreferences(prefsFilename, mode);
        String json = prefs.getString(prefKey, null);
        return new Gson().fromJson(json, CiphertextWrapper.class);
    }

    public void clearCiphertextWrapperFromSharedPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(CIPHERTEXT_WRAPPER);
        editor.apply();
    }
}
