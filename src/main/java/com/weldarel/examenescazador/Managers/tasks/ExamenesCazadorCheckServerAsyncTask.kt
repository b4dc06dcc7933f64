/*
 * Checks off the main thread whether the server answers its ping endpoint over HTTPS with status
 * 200. doInBackground stores the outcome in the shared success and finished flags. Its finally
 * block calls publishProgress, so onProgressUpdate runs on the UI thread, notifies the listener
 * and stores timestamps through the data manager. onPostExecute is empty, so the listener hears
 * the result only through that progress update.
 */
package com.weldarel.examenescazador.Managers.tasks

import android.content.Context
import android.os.AsyncTask

import com.weldarel.examenescazador.Controlador
import com.weldarel.examenescazador.Managers.APIManager

import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Date

import javax.net.ssl.HttpsURLConnection

class ExamenesCazadorCheckServerAsyncTask(private var controlador: Controlador, private var context: Context, private var listener: ExamenesCazadorCheckServerAsyncTaskInterface) : AsyncTask<Void, Void, Boolean>() {
    private val TAG = "ExamenesCazadorCheckServerAsyncTask"

    private var finished = false
    private var success = false

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun onPostExecute(result: Boolean) {
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        var conn: HttpsURLConnection? = null
        try {
            // The cast throws if the endpoint URL is not https, which lands in the generic
            // Exception handler and yields false.
            conn = URL(APIManager.getPingEndpoint()).openConnection() as HttpsURLConnection
            conn.setRequestProperty("Connection", "close")
            conn.connectTimeout = 3000 //3 seconds
            conn.connect()
            // Any other status falls through to the final return, where success is still false.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                success = true
                return success
            }
        } catch (e: NoRouteToHostException) {
            success = false
            return success
        } catch (e: SocketTimeoutException) {
            success = false
            return success
        } catch (e: ConnectException) {
            success = false
            return success
        } catch (e: IOException) {
            success = false
            return success
        } catch (e: Exception) {
            success = false
            return success
        } finally {
            conn?.disconnect()
            // The finally block runs after every return above, so finished is set and the update
            // is published on success and failure alike.
            finished = true
            this.publishProgress()
        }

        return success
    }

    override fun onProgressUpdate(vararg params: Void?) {
        super.onProgressUpdate()
        if (finished) {
            listener.onExamenesCazadorCheckServerAsyncTaskCompleted(success)
            val date = Date()
            // Both stores get the same Date, and the connection time is only updated when the ping
            // succeeded.
            controlador.getDataManager().setLastCheckServerAvailable(context, date)
            if (success) {
                controlador.getDataManager().setLastConnectionWithServer(context, date)
            }
        }
    }
}
