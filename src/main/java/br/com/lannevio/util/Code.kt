/*
 * Holds general helpers: writing a typed value into a Bundle, a fragment argument delegate,
 * operator-specific rules for the access-denied menu message, removing null map values, and a
 * boolean-to-nullable shortcut.
 */
package br.com.lannevio.util

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import br.com.lannevio.common.FuncionalidadeTP
import br.com.lannevio.common.OperadoraTP
import com.bradebex.cassi.R
import java.io.Serializable
import java.util.HashMap
import kotlin.properties.ReadWriteProperty

/**
 * Branch order matters. String is matched before CharSequence, and Bundle before Parcelable,
 * because Bundle is also Parcelable. Parcelable is matched before Serializable. A null value or
 * any other type reaches the exception.
 */
fun <T> Bundle.put(key: String, value: T)
        = when(value) {
    is Boolean -> this.putBoolean(key, value)
    is String -> this.putString(key, value)
    is Int -> this.putInt(key, value)
    is Short -> this.putShort(key, value)
    is Long -> this.putLong(key, value)
    is Byte -> this.putByte(key, value)
    is ByteArray -> this.putByteArray(key, value)
    is Char -> this.putChar(key, value)
    is CharArray -> this.putCharArray(key, value)
    is CharSequence -> this.putCharSequence(key, value)
    is Float -> this.putFloat(key, value)
    is Bundle -> this.putBundle(key, value)
    is Parcelable -> this.putParcelable(key, value)
    is Serializable -> this.putSerializable(key, value)
    else -> throw IllegalStateException("Type of property $key is not supported")
}

fun <T> argument(): ReadWriteProperty<Fragment, T> = FragmentNullableArgumentDelegate()

/**
 * CLINIPAM always uses the custom message. VALE uses it only when the feature's code equals
 * FUNCIONALIDADE_ESPECIFICA_3's code. Every other operator does not.
 */
fun isToUseCustomMessageMenu(context: Context, funcionalidadeTP: FuncionalidadeTP?) =
    when (OperadoraTP.parseByCodigo(CustomizacaoCliente(context).idOperadora)) {
        OperadoraTP.CLINIPAM -> true
        OperadoraTP.VALE -> funcionalidadeTP != null && funcionalidadeTP.codigo == FuncionalidadeTP.FUNCIONALIDADE_ESPECIFICA_3.codigo
        else -> false
    }

/**
 * Only CLINIPAM appends the label. With the default empty label, the result ends in a trailing
 * space.
 */
fun customMessageMenu(context: Context, label: String = "") =
    when (OperadoraTP.parseByCodigo(CustomizacaoCliente(context).idOperadora)) {
        OperadoraTP.CLINIPAM -> context.getString(R.string.acesso_negado) + " " + label
        OperadoraTP.VALE -> context.getString(R.string.acesso_negado)
        else -> context.getString(R.string.acesso_negado)
    }

/**
 * Removing through the iterator's remove() avoids a ConcurrentModificationException while walking
 * the values.
 */
fun <T : Any> HashMap<String, T?>.removeNullValuesFromMap() {
    with(values.iterator()) {
        forEach {
            if (it == null) remove()
        }
    }
}

// Form that StartFragment calls
fun <T> removeNullValuesFromMap(map: MutableMap<String, T>) = map.values.removeAll { it == null }

/**
 * For example, true.then(5) gives 5, and false.then(5) gives null.
 */
fun <T> Boolean.then(param: T?): T? = if (this) param else null
fun <T> Boolean.thendo(param: T?): T? = if (this) param else null
