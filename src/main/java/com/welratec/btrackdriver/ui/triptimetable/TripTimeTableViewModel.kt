/*
 * Loads today's trips for the stored driver from the API and publishes them as a Result that the
 * UI observes through getTripDataLiveData.
 */
package com.welratec.btrackdriver.ui.triptimetable

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.Result
import com.welratec.btrackdriver.model.TripOverviewItem
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import kotlinx.coroutines.launch

class TripTimeTableViewModel : ViewModel() {
    private val tripDataLiveData = MutableLiveData<Result<ArrayList<TripOverviewItem.TripDetail>>>()

    private fun provideRepository(): ServiceLocator {
        return ServiceLocatorImpl.getInstance()
    }

    fun getLatestTripTimeTableData() {
        viewModelScope.launch {
            try {
                // A missing driverid preference falls back to 0, which is still sent to the API.
                val response = provideRepository().getApiService().getDriverNextTrip(provideRepository().getPrefsStore().getInt("driverid", 0))
                if (response.isSuccess()) {
                    val tripOverview = response.data as TripOverviewItem?
                    val todayTrips = tripOverview?.todayTrips
                    // A successful response with no overview or no todayTrips is reported as a
                    // failure carrying the server's message.
                    if (todayTrips != null) {
                        tripDataLiveData.value = Result.Success(todayTrips)
                    } else {
                        tripDataLiveData.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                    }
                } else {
                    tripDataLiveData.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (ex: Exception) {
                // Any exception, including a failed cast of response.data, becomes a Failure here
                // instead of escaping the coroutine.
                ex.printStackTrace()
                tripDataLiveData.value = Result.Failure(ex, ex.localizedMessage)
            }
        }
    }

    fun getTripDataLiveData(): MutableLiveData<Result<ArrayList<TripOverviewItem.TripDetail>>> {
        return tripDataLiveData
    }
}
