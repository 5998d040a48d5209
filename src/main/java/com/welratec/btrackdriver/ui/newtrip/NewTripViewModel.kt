/*
 * Sends a new trip to the server for the stored driver and reports the outcome through a LiveData
 * that the screen observes. addNewTrip runs in viewModelScope, reads the driver id from
 * preferences, calls the API, and posts either Success or Failure.
 */
package com.welratec.btrackdriver.ui.newtrip

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.Result
import kotlinx.coroutines.launch

class NewTripViewModel : ViewModel() {
    /**
     * Holds the latest outcome, and each addNewTrip call overwrites it. Success always carries the
     * string SUCCESS.
     */
    private val result = MutableLiveData<Result<Any>>()

    private fun getRepository(): ServiceLocator {
        return ServiceLocatorImpl.getInstance()
    }

    fun getResult(): MutableLiveData<Result<Any>> {
        return result
    }

    fun addNewTrip(
        tripName: String,
        encodedPath: String,
        encodedPoint: String,
        pathTimes: String,
        pointTimes: String
    ) {
        viewModelScope.launch {
            try {
                val apiInterface = getRepository().getApiService()
                // If the driverid preference is missing, 0 is sent as the driver id.
                val driverId = getRepository().getPrefsStore().getIntOrZero("driverid")
                val response = apiInterface.addNewTrip(
                    tripName,
                    driverId,
                    encodedPath,
                    encodedPoint,
                    pathTimes,
                    pointTimes
                )
                // On a failed response, the server's msg becomes both the exception text and the
                // failure message.
                if (response.isSuccess) {
                    result.value = Result.Success("SUCCESS")
                } else {
                    result.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

}
