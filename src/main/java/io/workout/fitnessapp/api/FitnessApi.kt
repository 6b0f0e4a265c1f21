/*
 * Retrofit interface declaring the fitness backend's endpoints, each returning a Single that emits
 * the parsed model or an error. The GET methods read workouts, programs, exercises and articles.
 * The POST methods send a model as a JSON body.
 */
package io.workout.fitnessapp.api

import io.reactivex.Single
import io.workout.fitnessapp.api.models.ArticleList
import io.workout.fitnessapp.api.models.ExerciseList
import io.workout.fitnessapp.api.models.FeedbackResult
import io.workout.fitnessapp.api.models.OnboardingParams
import io.workout.fitnessapp.api.models.OnboardingWorkoutProgram
import io.workout.fitnessapp.api.models.WorkoutFeedback
import io.workout.fitnessapp.api.models.WorkoutList
import io.workout.fitnessapp.api.models.WorkoutProgramList
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FitnessApi {
    /**
     * workoutCount is sent as the count query parameter, so 5 requests /v1/workout/list?count=5.
     */
    @GET("/v1/workout/list")
    fun getRecommendWorkouts(@Query("count") workoutCount: Int): Single<WorkoutList>

    @GET("/v1/workout-program/{id}")
    fun getWorkoutProgram(@Path("id") workoutProgramId: Int): Single<WorkoutProgramList>

    @GET("/v1/workout-program/{id}/exercises")
    fun getAllExercises(@Path("id") workoutProgramId: Int): Single<ExerciseList>

    @GET("/v1/article/list")
    fun getArticles(): Single<ArticleList>

    @POST("/v1/workout-opinion/create")
    fun sendUserFeedback(@Body body: WorkoutFeedback): Single<FeedbackResult>

    /**
     * Posts the onboarding answers and receives the program they define.
     */
    @POST("/v1/workout-program/define")
    fun requestWorkoutPlan(@Body body: OnboardingParams): Single<OnboardingWorkoutProgram>

}
