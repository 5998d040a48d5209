/*
 * Holds the login state for the login screen. It reads the stored server name once, sends the
 * driver registration request, saves the returned credentials and publishes the outcome through
 * loginResult. getLoginInfo runs in viewModelScope and ends by setting a Success or Failure value,
 * which the activity observes. clearSession removes stored activation data and resets ApiClient
 * before the activity switches to activation. Every store and API access goes through the
 * ServiceLocatorImpl singleton.
 */
package com.welratec.btrackdriver.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import network.api.ApiClient
import app.util.Result
import com.welratec.btrackdriver.model.LoginItem
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    /**
     * Read once when the view model is built, so a change to the stored name shows only in a new
     * instance.
     */
    val serverName: String = obtainRepository().getPrefsStore().getString("serverName", null)

    /**
     * Carries Success("SUCCESS") or a Failure holding an exception and message; it is set from
     * viewModelScope, which runs on the main thread as setValue requires.
     */
    val loginResult = MutableLiveData<Result<Any>>()

    fun getLoginInfo(mobileNumber: String, imeiNumber: String) {
        viewModelScope.launch {

            try {
                obtainRepository().getApiService().doDriverRegister(
                    mobileNumber,
                    imeiNumber
                ).also {
                    // A successful reply without data is treated as a failure with the server
                    // message, the same as an unsuccessful reply.
                    if (it.isSuccess()) {
                        if (it.data != null) {
                            val response: LoginItem = it.data!!
                            // Credentials are saved before Success is published, so they are
                            // stored by the time the observer reacts.
                            obtainRepository().getPrefsStore()
                                .saveLogin(
                                    response.driverId,
                                    response.password,
                                    response.otp,
                                    mobileNumber,
                                    imeiNumber,
                                    response.vehicleId,
                                    response.deviceImeiNo,
                                    response.schoolId,
                                    response.isPassword
                                )
                            loginResult.value = Result.Success("SUCCESS")
                        } else {
                            loginResult.value = Result.Failure(IllegalStateException(it.msg), it.msg)
                        }
                    } else {
                        loginResult.value = Result.Failure(IllegalStateException(it.msg), it.msg)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from the call or the save ends here as a Failure with the
                // exception's localized message.
                loginResult.value = Result.Failure(e, e.localizedMessage)
            }


        }
    }

    fun clearSession() {
        obtainRepository().getPrefsStore().remove("isUserActivated")
        obtainRepository().getPrefsStore().remove("baseurl")
        ApiClient.reset()
    }

    /**
     * Fetched from the singleton on each use rather than kept in a field.
     */
    private fun obtainRepository(): ServiceLocator =
        ServiceLocatorImpl.getInstance()
}
