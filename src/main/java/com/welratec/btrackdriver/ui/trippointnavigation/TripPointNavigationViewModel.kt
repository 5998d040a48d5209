/*
 * Loads trip-navigation data for a driver screen from the API service and publishes each outcome
 * into its own LiveData as a Result. Each public method launches a coroutine in viewModelScope,
 * makes one API call and maps the reply the same way. A successful reply with non-null data
 * becomes Result.Success. An unsuccessful reply, or one without data, becomes Result.Failure
 * wrapping an IllegalStateException that carries the reply message. A thrown exception becomes
 * Result.Failure with that exception. The methods share no state besides the service locator, and
 * if one method is called twice while a call is pending, the call that finishes last sets the
 * value.
 */
package com.welratec.btrackdriver.ui.trippointnavigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.Result
import com.welratec.btrackdriver.model.PointStatusItem
import com.welratec.btrackdriver.model.StudentItem
import com.welratec.btrackdriver.model.TripDetailItem
import com.welratec.btrackdriver.model.TripOverviewItem
import com.welratec.btrackdriver.model.TripRunningItem
import kotlinx.coroutines.launch

class TripPointNavigationViewModel : ViewModel() {
    /**
     * None of these LiveData fields has an initial value, so observers receive nothing until the
     * matching request finishes, and each keeps only the latest outcome.
     */
    val tripOverview = MutableLiveData<Result<TripOverviewItem>>()
    val tripDetail = MutableLiveData<Result<TripDetailItem>>()
    val runningTrip = MutableLiveData<Result<TripRunningItem>>()
    val pointStatuses = MutableLiveData<Result<ArrayList<PointStatusItem>>>()
    val student = MutableLiveData<Result<StudentItem>>()

    // Looked up on every access
    private val repository: ServiceLocator
        get() = ServiceLocatorImpl.getInstance()

    /**
     * The driver id comes from the prefs store key "driverid" and falls back to 0 when it is
     * absent, so without a stored id the request is still sent, with id 0, instead of failing
     * here.
     */
    fun getLatestTripData() {
        viewModelScope.launch {
            try {
                val result =
                    repository.getApiService()
                        .getDriverNextTrip(repository.getPrefsStore().getInt("driverid", 0))
                if (result.isSuccess()) {
                    val data = result.data
                    // Null data on a successful reply is treated as a failure, so observers never
                    // receive a Success holding null.
                    if (data != null) {
                        tripOverview.value = Result.Success(data)
                    } else {
                        tripOverview.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                    }
                } else {
                    tripOverview.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                }
            } catch (e: Exception) {
                // The stack trace is only printed before the failure is published.
                // localizedMessage may be null, so the Failure message can be null.
                e.printStackTrace()
                tripOverview.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    /**
     * Both ids go to the API unchanged. The resulting list of point statuses replaces the previous
     * value in pointStatuses.
     */
    fun getRunningTripPointStatus(tripDefinitionId: Int, actualTripId: Int) {
        viewModelScope.launch {
            try {
                val result =
                    repository.getApiService().getActualTripPointStatus(tripDefinitionId, actualTripId)
                if (result.isSuccess()) {
                    val data = result.data
                    if (data != null) {
                        pointStatuses.value = Result.Success(data)
                    } else {
                        pointStatuses.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                    }
                } else {
                    pointStatuses.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                pointStatuses.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    /**
     * The students are looked up by the point id together with the trip definition id and the
     * actual trip id. The reply is published as a single StudentItem in student.
     */
    fun getStudentsDetailOnPoint(studentPointId: Int, tripDefinitionId: Int, actualTripId: Int) {
        viewModelScope.launch {
            try {
                val result =
                    repository.getApiService().getPointWiseStudentList(studentPointId, tripDefinitionId, actualTripId)
                if (result.isSuccess()) {
                    val data = result.data
                    if (data != null) {
                        student.value = Result.Success(data)
                    } else {
                        student.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                    }
                } else {
                    student.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                student.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    /**
     * tripType is passed through as a raw string, so its allowed values depend on the API and are
     * not checked here.
     */
    fun getTripPointInfo(tripId: Int, actualTripId: Int, tripType: String) {
        viewModelScope.launch {
            try {
                val result =
                    repository.getApiService().getTripStudentPointDetail(tripId, actualTripId, tripType)
                if (result.isSuccess()) {
                    val data = result.data
                    if (data != null) {
                        tripDetail.value = Result.Success(data)
                    } else {
                        tripDetail.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                    }
                } else {
                    tripDetail.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                tripDetail.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    /**
     * Both coordinates are passed as strings in whatever format the caller builds, and
     * tripStartTime is forwarded untouched. The reply fills runningTrip.
     */
    fun getCurrentRunningTripPointInfo(
        actualTripId: Int, currentLatLong: String, endPointLatLong: String, tripStartTime: Long
    ) {
        viewModelScope.launch {
            try {
                val result = repository.getApiService()
                    .getRunningTripInfo(actualTripId, currentLatLong, endPointLatLong, tripStartTime)
                if (result.isSuccess()) {
                    val data = result.data
                    if (data != null) {
                        runningTrip.value = Result.Success(data)
                    } else {
                        runningTrip.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                    }
                } else {
                    runningTrip.value = Result.Failure(IllegalStateException(result.msg), result.msg)
                }
            } catch (e: Exception) {
                // This follows the same failure path as the other methods, so runningTrip receives
                // a Failure that keeps the original exception.
                e.printStackTrace()
                runningTrip.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }
}
