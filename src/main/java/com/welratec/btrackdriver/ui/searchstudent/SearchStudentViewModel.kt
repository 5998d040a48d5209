/*
 * Runs a student search against the API service for a query, point and trip, and publishes the
 * outcome as a Result through LiveData that the activity observes.
 */
package com.welratec.btrackdriver.ui.searchstudent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.Result
import com.welratec.btrackdriver.model.StudentItem
import kotlinx.coroutines.launch

class SearchStudentViewModel : ViewModel() {
    /**
     * This is a getter, so the locator instance is fetched on every access instead of being
     * stored.
     */
    private val studentRepository: ServiceLocator get() = ServiceLocatorImpl.getInstance()
    private val studentLiveData = MutableLiveData<Result<ArrayList<StudentItem.StudentInfo>>>()

    fun getStudentLiveData(): MutableLiveData<Result<ArrayList<StudentItem.StudentInfo>>> {
        return studentLiveData
    }

    fun getStudentSearchData(query: String, pointId: Int, actualTripId: Int) {
        // Each call launches its own coroutine and none cancels earlier ones, so when searches
        // overlap, the last response to arrive sets the value.
        viewModelScope.launch {
            try {
                val apiService = studentRepository.getApiService()
                val driverId = "${studentRepository.getPrefsStore().getIntOrZero("driverid")}"
                val response = apiService.getStudentInformationByNameOrId(query, pointId.toString(), null, null, actualTripId, driverId)
                // A successful response with null data, a failed response and a thrown exception
                // all end as Failure, so the observer always gets a value and hides the dialog.
                if (response.isSuccess()){
                    val data = response.data
                    if (data != null)
                        studentLiveData.value = Result.Success(data)
                    else
                        studentLiveData.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }else {
                    studentLiveData.value = Result.Failure(IllegalStateException(response.msg), response.msg)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                studentLiveData.value = Result.Failure(e, e.localizedMessage)
            }
        }
    }
}
