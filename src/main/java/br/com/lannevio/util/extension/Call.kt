package br.com.lannevio.util.extension

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Executa a chamada Retrofit em segundo plano com dois lambdas: onResponse recebe qualquer
 * resposta HTTP (o chamador testa isSuccessful), onFailure a falha de rede/conversão.
 */
fun <T> Call<T>.enqueue(onResponse: (Response<T>) -> Unit, onFailure: (Throwable) -> Unit) {
    this.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = onResponse(response)

        override fun onFailure(call: Call<T>, t: Throwable) = onFailure(t)
    })
}

/**
 * Forma sem receptor: enqueue(call, success = {...}, error = {...}).
 */
@JvmName("enqueueCall")
fun <T> enqueue(call: Call<T>, success: (Response<T>) -> Unit, error: (Throwable) -> Unit) {
    call.enqueue(onResponse = success, onFailure = error)
}
