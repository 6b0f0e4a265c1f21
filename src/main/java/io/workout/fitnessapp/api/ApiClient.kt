/*
 * Builds a Retrofit instance backed by an OkHttp client with a disk cache and one interceptor. The
 * interceptor adds an Authorization header to each request. When no network is reported, it also
 * lets the cache answer with stale entries. Gson parses the bodies and RxJava2 wraps the results.
 */
package io.workout.fitnessapp.api

import com.google.gson.GsonBuilder
import io.workout.fitnessapp.WorkoutApp
import io.workout.fitnessapp.utils.BASE_URL
import io.workout.fitnessapp.utils.isNetworkAvailable
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiClient {
    companion object {
        fun createApiClient(baseUrl: String = BASE_URL): Retrofit {
            val httpClient = OkHttpClient.Builder()
            // The cache holds 10 * 1024 * 1024 bytes (10 MiB) in the app cache directory, and the
            // offline branch below depends on it.
            httpClient.cache(Cache(WorkoutApp.applicationContext().cacheDir, 10 * 1024 * 1024))

            httpClient.addInterceptor(Interceptor {
                var request = it.request()

                request = request.newBuilder()
                        .addHeader("Authorization", "YOUR_API_KEY")
                        .build()

                // Offline: allow serving cached responses up to 30 days old
                if (!isNetworkAvailable(WorkoutApp.applicationContext())) {
                    val cacheControl = CacheControl.Builder()
                            .maxStale(30, TimeUnit.DAYS)
                            .build()

                    request = request.newBuilder()
                            .cacheControl(cacheControl)
                            .removeHeader("Pragma")
                            .build()
                }
                it.proceed(request)
            })

            val gson = GsonBuilder()
                    .setLenient()
                    .create()

            // Lenient Gson tolerates malformed JSON, and the RxJava2 adapter lets interface
            // methods return Single.
            val retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient.build())
                    .build()
            return retrofit
        }
    }
}
