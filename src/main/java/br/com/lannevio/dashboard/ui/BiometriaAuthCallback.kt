/*
 * Handles the result of a biometric prompt shown from StartFragment. Any error or failed attempt
 * turns the stored biometric flag off, and a success turns it on. On devices above Android R, when
 * the success came from an actual biometric, the saved user's password is first encrypted with the
 * prompt's cipher. That encrypted wrapper is then written to private shared preferences before the
 * flag is set.
 */
package br.com.lannevio.dashboard.ui

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricPrompt
import br.com.lannevio.persistencia.dao.UsuarioDAO
import br.com.lannevio.util.Biometria

class BiometriaAuthCallback(
        private val biometria: Biometria,
        private val fragment: StartFragment)
    : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)

        biometria.setBiometria(false, fragment.context)
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)

        // Older SDK levels and device-credential successes skip storing the password, but the flag
        // is still set to true below.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R
            && result.authenticationType == BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC){
            var usuario = UsuarioDAO(fragment.activity).findUsuario()
            // With no saved user, an empty password is what gets encrypted.
            val senha: String = if (usuario != null) usuario.senha else ""
            // Stores the user's password encrypted with the biometric-bound cipher
            result.cryptoObject?.cipher?.let { cipher ->
                val encryptedInfo = biometria.encryptData(senha, cipher)
                biometria.persistCiphertextWrapperToSharedPrefs(
                    encryptedInfo,
                    fragment.context,
                    biometria.SHARED_PREFS_FILENAME,
                    Context.MODE_PRIVATE,
                    biometria.CIPHERTEXT_WRAPPER
                )
            }
        }

        biometria.setBiometria(true, fragment.context)
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()

        // The prompt reports each rejected attempt here while it stays open, so a single mismatch
        // already clears the flag.
        biometria.setBiometria(false, fragment.context)
    }
}
