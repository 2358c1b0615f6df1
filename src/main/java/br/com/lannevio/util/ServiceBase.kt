/*
 * Builds Retrofit service implementations. Each instance() call creates a new OkHttpClient with
 * 30-second connect, read and write timeouts, then a Retrofit bound to baseUrl that converts
 * bodies with Gson. The same Retrofit also lets interface methods return Deferred<T> as well as
 * Call<T>. Callbacks go to the context's main executor, so both Call.enqueue callbacks and
 * Deferred completions arrive on the main thread.
 */
package br.com.lannevio.util

import android.content.Context
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Fabrica dos servicos Retrofit: cliente OkHttp, conversor Gson e as interfaces que devolvem
 * Call<T> ou Deferred<T>.
 */
object ServiceBase {

    private const val TIMEOUT_SEGUNDOS = 30L

    @JvmStatic
    fun <T> instance(context: Context, baseUrl: String, service: Class<T>): T {
        // A fresh client per call, so services built by separate calls share no client settings or
        // state.
        val client = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SEGUNDOS, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            // as on a device: callbacks on the main thread (Retrofit only detects Android on Dalvik)
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .addCallAdapterFactory(DeferredCallAdapterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }

    /**
     * Adapta Call<T> para Deferred<T>: completa com o corpo de uma resposta 2xx, ou com
     * HttpException / a falha de rede. Cancelar o Deferred cancela a chamada.
     */
    private object DeferredCallAdapterFactory : CallAdapter.Factory() {

        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null makes Retrofit try the next factory, so Call<T> methods keep the
            // default handling. A bare Deferred without a type argument is also refused, since its
            // body type cannot be known.
            if (getRawType(returnType) != Deferred::class.java || returnType !is ParameterizedType) {
                return null
            }
            // For Deferred<RetornoListaComCriticaWS<X>>, the type handed to Gson is
            // RetornoListaComCriticaWS<X>. For Deferred<out X>, it is X.
            val tipoResposta = getParameterUpperBound(0, returnType)

            return object : CallAdapter<Any, Deferred<Any?>> {

                override fun responseType(): Type = tipoResposta

                override fun adapt(call: Call<Any>): Deferred<Any?> {
                    val deferred = CompletableDeferred<Any?>()
                    // The handler runs on every completion, but only a cancelled Deferred cancels
                    // the HTTP call; normal results and errors leave it alone.
                    deferred.invokeOnCompletion {
                        if (deferred.isCancelled) {
                            call.cancel()
                        }
                    }
                    call.enqueue(object : Callback<Any> {
                        override fun onResponse(call: Call<Any>, response: Response<Any>) {
                            if (response.isSuccessful) {
                                // The body can be null, for example on a 204 response, which is
                                // why the Deferred is typed Any?.
                                deferred.complete(response.body())
                            } else {
                                // Any non-2xx code makes await() throw HttpException, which still
                                // carries the Response and its code.
                                deferred.completeExceptionally(HttpException(response))
                            }
                        }

                        override fun onFailure(call: Call<Any>, t: Throwable) {
                            // If the Deferred was already cancelled, this completion is ignored
                            // and the original cancellation stands.
                            deferred.completeExceptionally(t)
                        }
                    })
                    return deferred
                }
            }
        }
    }
}
