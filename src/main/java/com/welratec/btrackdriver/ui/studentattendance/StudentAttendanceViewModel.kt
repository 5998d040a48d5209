/*
 * Loads and records student attendance for a trip by calling the remote API service and publishing
 * each outcome to LiveData for the screen to observe. Every public method launches a coroutine in
 * viewModelScope, so pending work is cancelled when the ViewModel is cleared. Results are set on
 * the main dispatcher that scope uses. Each method writes to its own LiveData: Success for a
 * successful response, a Failure carrying the server message, or a Failure carrying a thrown
 * exception. The methods share no state other than these fields and need no particular call order.
 */
package com.welratec.btrackdriver.ui.studentattendance

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import network.api.ApiResponse
import app.util.Result
import com.welratec.btrackdriver.model.StudentItem
import kotlinx.coroutines.launch

class StudentAttendanceViewModel : ViewModel() {

    /**
     * Search results hold the bare list taken out of the response, unlike the two ApiResponse
     * fields below, which keep the whole response.
     */
    val studentList = MutableLiveData<Result<ArrayList<StudentItem.StudentInfo>>>()
    val studentInfoOnPoint = MutableLiveData<Result<ApiResponse<StudentItem>>>()
    val startEndPointAttendance = MutableLiveData<Result<ApiResponse<StudentItem>>>()

    /**
     * The status fields carry only a flag, not the response body.
     */
    val startEndPointStatus = MutableLiveData<Result<Boolean>>()
    val addStudentStatus = MutableLiveData<Result<Boolean>>()

    /**
     * Looks up the locator singleton on every call rather than keeping a reference.
     */
    private fun repository(): ServiceLocator = ServiceLocatorImpl.getInstance()

    fun getStudentSearchData(studentId: String?, pointId: Int, tag: String?, actualTripId: Int) {
        viewModelScope.launch {
            try {
                // The first argument is sent as null. The point id and the driver id read from
                // prefs under "driverid" both go as decimal strings, for example 15 becomes "15".
                val response = repository().getApiService().getStudentInformationByNameOrId(
                    null,
                    pointId.toString(),
                    studentId,
                    tag,
                    actualTripId,
                    repository().getPrefsStore().getIntOrZero("driverid").toString()
                )
                // A successful response with null data counts as a failure here, so observers
                // never get a Success without a list.
                if (response.isSuccess() && response.data != null) {
                    studentList.value = Result.Success(response.data)
                } else {
                    // The server message serves both as the exception's message and as the text
                    // shown with the failure.
                    studentList.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                studentList.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    fun getStudentInfoOnPoint(pointId: Int, tripId: Int) {
        viewModelScope.launch {
            try {
                val response = repository().getApiService().getStudentsOnPoint(pointId, tripId)

                // Unlike the search, success is passed on even when the response data is null, so
                // observers must check the data themselves.
                if (response.isSuccess()) {
                    studentInfoOnPoint.value = Result.Success(response)
                } else {
                    studentInfoOnPoint.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                studentInfoOnPoint.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    fun addStudentAttendance(
        pointId: Int,
        tripId: Int,
        studentId: String?,
        tag: String?,
        isPickup: Boolean,
        isPresent: Boolean
    ) {
        viewModelScope.launch {
            try {
                val response = repository().getApiService().addStudentAttendance(
                    pointId,
                    tripId,
                    studentId,
                    tag,
                    isPickup,
                    isPresent
                )
                // Only the flag true is published and the response body is dropped.
                if (response.isSuccess()) {
                    addStudentStatus.value = Result.Success(true)
                } else {
                    addStudentStatus.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                addStudentStatus.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    fun getStartPointEndPointAttendanceList(tripId: Int) {
        viewModelScope.launch {
            try {
                val response = repository().getApiService().getStartPointEndPointAttendanceList(tripId)
                if (response.isSuccess()) {
                    startEndPointAttendance.value = Result.Success(response)
                } else {
                    startEndPointAttendance.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                startEndPointAttendance.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }

    fun addStartEndPointAttendance(
        tripId: Int,
        studentId: String,
        isStartAttendance: Boolean
    ) {
        viewModelScope.launch {
            try {
                // The third argument is always sent as null for this call.
                val response = repository().getApiService().addStartPointEndPointAttendance(
                    tripId,
                    studentId,
                    null,
                    isStartAttendance,
                )
                if (response.isSuccess()) {
                    // The state sent, which the screen's rows and header take on.
                    startEndPointStatus.value = Result.Success(isStartAttendance)
                } else {
                    startEndPointStatus.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                startEndPointStatus.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }
}
