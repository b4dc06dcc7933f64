/*
 * Checks whether the server answers its ping endpoint and records the outcome. execute sets the
 * shared RUNNING flag and hands executeBackgroundWork to a new single-thread executor. That work
 * sets success from the HTTP status, and its finally block calls postExecute. postExecute notifies
 * the listener, stores check timestamps, marks the server up or down and, for manual checks,
 * broadcasts completion before clearing RUNNING. When started through execute, the listener and
 * all these effects run on the worker thread.
 */
package com.weldarel.examenescazador.Managers.executors

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.weldarel.examenescazador.Controlador
import com.weldarel.examenescazador.Managers.APIManager

import java.net.URL
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

import javax.net.ssl.HttpsURLConnection

class ExamenesCazadorCheckServerExecutor(private var controlador: Controlador,
                                        private var context: Context, private var manual: Boolean, private var millisecondsTimeout: Long,
                                        private var listener: ExamenesCazadorCheckServerExecutorInterface) {

    private val TAG = "ExamenesCazadorCheckServerExecutor"
    /**
     * Set only in executeBackgroundWork's finally block. postExecute reports nothing unless it is
     * true.
     */
    private var finished = false
    private var success: Boolean = false

    private fun postExecute() {

        if (this.finished) {
            this.listener.onExamenesCazadorCheckServerExecutorCompleted(this.success)

            val date = Date()

            // The check time is stored on every finished run, and the last-connection time only on
            // success. Both use the same Date.
            this.controlador.dataManager.setLastCheckServerAvailable(this.context, date)
            if (this.success) {
                this.controlador.dataManager.setLastConnectionWithServer(this.context, date)
            }

            if (this.success) {
                this.controlador.networkUtility.setServerUp(this.context)
                Log.i(TAG, "¡Hay conexión al servidor!")
            } else {
                this.controlador.networkUtility.setServerDown(this.context)
                Log.i(TAG, "¡No hay conexión al servidor!")
            }
            this.controlador.networkUtility.setTryingOnServer(this.context, false)
            if (manual) {
                this.controlador.networkUtility.setCheckingConnectionManually(false)
                val intent = Intent("com.weldarel.examenescazador.UI.CHECKING_CONNECTION_MANUALLY_FINISHED")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }

        }
        // Cleared whether or not finished was set.
        RUNNING = false
    }

    fun execute() {
        // Set before the task is submitted, so RUNNING is true as soon as execute is called.
        RUNNING = true
        val service = Executors.newSingleThreadExecutor()
        try {
            service.execute { executeBackgroundWork() }
            // shutdown accepts no new tasks but lets the submitted one finish. execute returns
            // without waiting for it.
            service.shutdown()
        } catch (e: InterruptedException) {
            FirebaseCrashlytics.getInstance().recordException(e)
            service.shutdownNow()
        } catch (e: ExecutionException) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    fun executeBackgroundWork() {
        var urlConnection: HttpsURLConnection? = null

        try {

            val fullUrl = APIManager.pingEndpoint
            val url = URL(fullUrl)
            urlConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpsURLConnection
            urlConnection.setRequestProperty("Connection", "close")
            urlConnection.connectTimeout = 3000
            // A server that accepts the connection but never answers fails the read after millisecondsTimeout.
            urlConnection.readTimeout = millisecondsTimeout.toInt()
            urlConnection.connect()
            // Only HTTP 200 counts as success. Any other status, such as 503, leaves success
            // false.
            if (urlConnection.responseCode == HttpsURLConnection.HTTP_OK) {
                success = true
            }
        } catch (e: Exception) {
            // Any exception, including a connect timeout after 3000 ms or a read timeout after
            // millisecondsTimeout, marks the server down.
            success = false
        } finally {
            // Runs on success, on failure and before any other throwable is rethrown
            urlConnection?.disconnect()
            finished = true
            postExecute()
        }
    }

    companion object {
        /**
         * Shared by all instances. It is true from execute until the end of postExecute.
         */
        var RUNNING = false
    }
}
