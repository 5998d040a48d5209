/*
 * Sends GPS location strings to a server over a socket and keeps fixes that could not be sent in a
 * local Room table for a later resend. sendLocationData pushes one live fix, and if the socket
 * connect-and-authenticate step fails, that fix (with its history string) is inserted into the
 * table. sendHistoryData later reads every stored row, joins their history strings into one
 * payload and sends it. On success exactly those rows are deleted, and on failure they stay. All
 * sending runs in a coroutine on the IO dispatcher, so callers return before the outcome is known.
 */
package app.util

import android.util.Log
import com.welratec.btrackdriver.base.BaseApplication
import com.welratec.btrackdriver.data.roomdatabase.gpsdata.GPSData
import app.service.locator.ServiceLocatorImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServerUtility {
    companion object {
        private var instance: ServerUtility? = null

        private val tag = ServerUtility::class.java.simpleName

        /**
         * Creates the shared instance on the first call and returns that same object on later
         * calls.
         */
        fun getInstance(): ServerUtility {
            if (instance == null) {
                instance = ServerUtility()
            }
            return instance!!
        }
    }

    private fun sendGpsData(
        data: String,
        isLiveData: Boolean,
        gpsLiveData: GPSData,
        gpsDataArrayList: ArrayList<GPSData>
    ) {
        // The launched job is tied to no lifecycle, so the caller gets no result and the outcome
        // shows only in the logs or the stored rows.
        CoroutineScope(Dispatchers.IO).launch {
            val isSuccess = SocketClient.Companion.getInstance().connectAndAuthenticate(data)

            // A null result counts as a failure, the same as false.
            if (isSuccess == true) {
                Log.e("Location", "Socket Status")
                if (!isLiveData) {
                    sendHistoryToServer(gpsDataArrayList)
                } else {
                    Log.e(tag, "Location Update (On Server) Live.")
                }
            } else {
                // Live data that could not be sent is kept in the local database
                if (isLiveData) {
                    insertHistoryData(gpsLiveData)
                } else {
                    // No rows are deleted on this path, so the history stays in the table for the
                    // next sendHistoryData call, and the network check only picks the log message.
                    if (Utility.isNetworkConnected(BaseApplication.companion.getInstance())) {
                        Log.e(
                            tag,
                            "Location Update (In Device), Server was not reachable History Data"
                        )
                    } else {
                        Log.e(
                            tag,
                            "Location Update (In Device),Sending fail, Internet is not available History Data"
                        )
                    }
                }
            }
        }
    }

    private suspend fun insertHistoryData(gpsLiveData: GPSData) {
        ServiceLocatorImpl.getInstance().getDatabase().gpsDataDao().insert(gpsLiveData)
        if (Utility.isNetworkConnected(BaseApplication.companion.getInstance())) {
            Log.e(
                tag,
                "Location Update (In Device), Server was not reachable Live Data"
            )
        } else {
            Log.e(
                tag,
                "Location Update (In Device),Sending fail, Internet is not available Live Data"
            )
        }
    }

    private suspend fun sendHistoryToServer(gpsHistoryArrayList: ArrayList<GPSData>) {
        Log.e(tag, "History Location Update (On Server) History.")
        // Runs only after a successful send and deletes the rows that made up the payload, so rows
        // inserted after getAll was read are kept.
        ServiceLocatorImpl.getInstance().getDatabase().gpsDataDao().delete(gpsHistoryArrayList)
    }


    suspend fun sendHistoryData() {
        val historyDataBuilder = StringBuilder()
        val gpsHistoryArrayList =
            ServiceLocatorImpl.getInstance().getDatabase().gpsDataDao().getAll() as ArrayList<GPSData>

        // Each row's #status marker is replaced with the current network type name, and the
        // strings are joined with no separator, e.g. rows "a#status" and "b#status" on a network
        // named WIFI give "aWIFIbWIFI".
        gpsHistoryArrayList.forEach {
            historyDataBuilder.append(
                it.historyData.replace(
                    "#status",
                    Utility.getNetworkTypeName(BaseApplication.companion.getInstance()),
                    false
                )
            )
        }

        // An empty table sends nothing and opens no socket.
        if (gpsHistoryArrayList.isNotEmpty()) {
            var strHistoryData = historyDataBuilder.toString()
            sendGpsData(strHistoryData, false, GPSData(), gpsHistoryArrayList)
        }
    }


    fun sendLocationData(liveData: String, historyData: String) {
        val gpsData = GPSData()
        gpsData.liveData = liveData
        gpsData.historyData = historyData
        val gpsHistoryArrayList = ArrayList<GPSData>()

        // Only the live string is sent, and the history string travels in the record so that a
        // failed fix can be resent later through sendHistoryData.
        sendGpsData(liveData, true, gpsData, gpsHistoryArrayList)

        // Logged right after the launch, before the send has finished.
        Log.e("Location", "Send Data block")
    }

}
