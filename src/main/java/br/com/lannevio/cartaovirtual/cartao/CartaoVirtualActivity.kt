/*
 * Hosts CartaoVirtualFragment inside ContainerFragActivity and takes its title from a string
 * resource. open() stores the selected user as a Parcelable extra, and getFragment reads it back
 * under the same key.
 */
package br.com.lannevio.cartaovirtual.cartao

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import br.com.lannevio.ContainerFragActivity
import br.com.lannevio.cartaovirtual.to.SelecionarUsuarioTO

import com.bradebex.cassi.R

class CartaoVirtualActivity : ContainerFragActivity() {

    override fun getActivityTitle(): String {
        return getString(R.string.cartao_virtual)
    }

    override fun getFragment(): Fragment {
        return CartaoVirtualFragment.newInstance(
            intent?.extras?.getParcelable(TAG_SELECIONAR_USUARIO)
        )
    }

    companion object {
        /**
         * Key shared by open() and getFragment(), so both must keep using the same value.
         */
        private const val TAG_SELECIONAR_USUARIO = "selecionarUsuario"

        fun open(context: Context, selecionarUsuarioTO: SelecionarUsuarioTO) {
            val intent = Intent(context, CartaoVirtualActivity::class.java).apply {
                putExtra(TAG_SELECIONAR_USUARIO, selecionarUsuarioTO)
            }
            context.startActivity(intent)
        }
    }
}
