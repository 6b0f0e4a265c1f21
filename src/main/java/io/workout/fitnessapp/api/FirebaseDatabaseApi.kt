/*
 * Retrofit interface that fetches a SubscribeConfig as a Single from a JSON path built from
 * apiVersion.
 */
package io.workout.fitnessapp.api

import io.reactivex.Single
import io.workout.fitnessapp.api.models.SubscribeConfig
import retrofit2.http.GET
import retrofit2.http.Path

interface FirebaseDatabaseApi {
    @GET("/android/arbitrators/{arbitor}.json")
    fun getSubscribeConfig(@Path("arbitor") apiVersion: String): Single<SubscribeConfig>
}
