/*
 * Robolectric tests that check the config download and the upload scheduling, both run through
 * WorkManager. Before each test, setUp builds a fresh WorkManager and SdkPreferences. download()
 * stores an API key, runs DownloadService as one-time work and waits until it finishes. The tests
 * then read the results from the same "userx_sdk" preferences. The scheduling tests fake the
 * active network with onNetwork, call scheduleUploads, and count the enqueued work by worker
 * class.
 */
package pro.userx.server

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import io.workout.fitnessapp.standIn
import io.workout.fitnessapp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import pro.userx.server.model.request.ThirdPartyId
import pro.userx.server.model.response.SendingMethod
import pro.userx.server.workers.UploadAppEventWorker
import pro.userx.server.workers.UploadCrashWorker
import pro.userx.server.workers.UploadDataWorker
import pro.userx.server.workers.UploadIconWorker
import userx.Clock
import userx.NetworkUtils
import userx.SdkPreferences
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class UserxServerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Assertions read keys straight from this preferences file, beside the SdkPreferences getters.
     */
    private val prefs = context.getSharedPreferences("userx_sdk", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        standIn()
        // A fresh WorkManager on this test's application, not the one an earlier test started.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // Clearing the delegate too makes getInstance fall back to the default instance that the
        // next line builds.
        WorkManagerImpl.setDelegate(null)
        // initialize throws if a default instance already exists, which is why both static fields
        // are reset first.
        WorkManager.initialize(context, Configuration.Builder().build())
        // Initialised before any test calls a SdkPreferences setter.
        SdkPreferences.init(context)
    }

    /**
     * Returns the work's final state: SUCCEEDED or FAILED, and CANCELLED for cancelled work.
     */
    private fun download(apiKey: String?): WorkInfo.State {
        SdkPreferences.setApiKey(apiKey)
        val request = OneTimeWorkRequest.from(DownloadService::class.java)
        WorkManager.getInstance(context).enqueue(request)
        var info: WorkInfo? = null
        // Each poll blocks on the future for a fresh WorkInfo; info is always set before the
        // check, so the !! below cannot meet null.
        waitUntil {
            info = WorkManager.getInstance(context).getWorkInfoById(request.id).get()
            info!!.state.isFinished
        }
        return info!!.state
    }

    @Test
    fun configDownloadStoresTheActiveAccountsSettings() {
        val before = Clock.getCurrentTime()
        assertEquals(WorkInfo.State.SUCCEEDED, download("active-demo-key"))
        assertTrue(prefs.getBoolean("active", false))
        assertEquals(2, prefs.getInt("fps", 0))
        assertEquals(SendingMethod.WIFI, SdkPreferences.getSendingMethod())
        assertTrue(prefs.getBoolean("needToUploadAppIcon", false))
        assertEquals(0L, prefs.getLong("inactiveMillis", -1))
        // The stored time is compared with a clock reading taken before the work was enqueued.
        assertTrue(prefs.getLong("lastConfigsDownloadTime", 0) >= before)
    }

    @Test
    fun configDownloadMarksInactiveAccountsAndUnknownKeys() {
        val before = Clock.getCurrentTime()
        assertEquals(WorkInfo.State.SUCCEEDED, download("inactive-demo-key"))
        assertFalse(prefs.getBoolean("active", true))
        // 86,400,000 ms is 24 hours.
        assertEquals(86_400_000L, prefs.getLong("inactiveMillis", 0))
        assertTrue(prefs.getLong("inactiveSince", 0) >= before)
        assertEquals(NetworkUtils.getNetworkType(context), prefs.getString("inactiveNetworkType", null))

        // Setting active back to true means the unknown key must turn it off again; a leftover
        // false would pass unchecked.
        SdkPreferences.setActive(true)
        assertEquals(WorkInfo.State.SUCCEEDED, download("unknown-key"))
        assertFalse(prefs.getBoolean("active", true))
    }

    @Test
    fun configDownloadFailsWithoutAnApiKey() {
        assertEquals(WorkInfo.State.FAILED, download(null))
        // A failed download leaves no download timestamp behind.
        assertFalse(prefs.contains("lastConfigsDownloadTime"))
    }

    private fun onNetwork(type: Int) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Arguments: connected detailed state, the given network type, subtype 0, available,
        // connected state.
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    /**
     * WorkManager tags every request with its worker's class name, so this lists all work of that
     * worker, whatever its state.
     */
    private fun work(worker: Class<*>): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosByTag(worker.name).get()

    @Test
    fun appEventsAreScheduledWhateverTheNetworkAndTheRestWaitsForWifi() {
        SdkPreferences.setSendingMethod(SendingMethod.WIFI)
        onNetwork(ConnectivityManager.TYPE_MOBILE)
        UploadScheduler.UploadSchedulerBuilder(context).setUploadAppEvents(true).build().scheduleUploads()
        assertEquals(1, work(UploadAppEventWorker::class.java).size)
        // With WIFI sending on a mobile network, only app-event work is enqueued; crash and data
        // work together count zero.
        assertEquals(0, work(UploadCrashWorker::class.java).size + work(UploadDataWorker::class.java).size)

        onNetwork(ConnectivityManager.TYPE_WIFI)
        // A second builder without flags, now on Wi-Fi, enqueues the data upload.
        UploadScheduler.UploadSchedulerBuilder(context).build().scheduleUploads()
        assertEquals(1, work(UploadDataWorker::class.java).size)
    }

    @Test
    fun crashWinsOverIconAndIconOverData() {
        SdkPreferences.setSendingMethod(SendingMethod.ANY)
        // With both flags set, the crash upload is enqueued and the icon upload is not.
        UploadScheduler.UploadSchedulerBuilder(context).setUploadCrash(true).setUploadIcon(true).build().scheduleUploads()
        assertEquals(1, work(UploadCrashWorker::class.java).size)
        assertEquals(0, work(UploadIconWorker::class.java).size)

        UploadScheduler.UploadSchedulerBuilder(context).setUploadIcon(true).build().scheduleUploads()
        assertEquals(1, work(UploadIconWorker::class.java).size)
        // The crash work from the first call still counts, since both calls share this test's
        // WorkManager.
        assertEquals(1, work(UploadCrashWorker::class.java).size)
        assertEquals(0, work(UploadDataWorker::class.java).size)
    }

    @Test
    fun dataUploadIsUniqueAndCarriesTheIds() {
        SdkPreferences.setSendingMethod(SendingMethod.ANY)
        val scheduler = UploadScheduler.UploadSchedulerBuilder(context)
            .setExcludedSessionId("session-7")
            .setGoogleAid("aid-1")
            .setThirdPartyIds(hashMapOf(ThirdPartyId.APPSFLYER to "af-1"))
            .build()
        scheduler.scheduleUploads()
        // Two calls leave one data work but two crash works: the data upload stays unique, while
        // crash work is added on each call.
        scheduler.scheduleUploads()

        val data = work(UploadDataWorker::class.java)
        assertEquals(1, data.size)
        assertEquals(2, work(UploadCrashWorker::class.java).size)
        // The stored work spec is read on a one-off executor, and get() waits for its input Data.
        val input = Executors.newSingleThreadExecutor().submit<Data> {
            WorkManagerImpl.getInstance(context).workDatabase.workSpecDao().getWorkSpec(data[0].id.toString())!!.input
        }.get()
        assertEquals("session-7", input.getString("EXCLUDED_SESSION_ID"))
        assertEquals("aid-1", input.getString("GOOGLE_AID"))
        // Third-party ids are serialised as a JSON object keyed by the enum name.
        assertEquals("{\"APPSFLYER\":\"af-1\"}", input.getString("THIRD_PARTY_IDS"))
    }
}
