/*
 * Decides whether the app is already activated and, if not, asks the server to activate it with a
 * key, saving the returned server details on success. Every outcome is posted to activationResult
 * as Success or Failure for the screen to observe. A stored isUserActivated flag skips the network
 * call entirely.
 */
package com.welratec.btrackdriver.ui.activation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.service.locator.ServiceLocator
import app.service.locator.ServiceLocatorImpl
import app.util.Result
import app.util.Utility
import kotlinx.coroutines.launch
import network.api.ApiClient

class ActivationViewModel : ViewModel() {

    val activationResult = MutableLiveData<app.util.Result<Any>>()

    fun checkActivation() {
        // An activated app gets Success(true) posted synchronously, with no network call.
        if (preferences.prefsStore.getBoolean("isUserActivated")) {
            activationResult.value = app.util.Result.Success(true)
        } else {
            ApiClient.getRetrofit()
            // Any stored base URL is dropped before a new activation is attempted.
            preferences.prefsStore.remove("baseurl")
            // Activation starts on its own with the fixed key "premium" only when this check
            // passes; otherwise nothing is posted until the user presses Connect.
            if (Utility.isSchoolBusDriverApp("com.welratec.btrackdriver")) {
                getActivationInfo("premium")
            }
        }
    }

    fun getActivationInfo(activationKey: String) {
        viewModelScope.launch {
            try {
                val activationResponse = preferences.apiService.getToConnectStatus(activationKey)
                if(activationResponse.isSuccess()) {
                    // Only the first list item is read; an empty list throws, and the catch below
                    // turns that into a Failure the screen shows as a generic server error.
                    activationResponse.data?.let { list ->
                        val activationItem = list[0]
                        // Fall back to the default sender id when the server sends none
                        val senderId = if (activationItem.senderId.isNotEmpty()) {
                            activationItem.senderId
                        } else {
                            "YOUR_FCM_SENDER_ID"
                        }
                        preferences.prefsStore.saveActivation(
                            activationKey,
                            activationItem.serverURL,
                            senderId,
                            activationItem.serverName,
                            activationItem.ipAddress
                        )
                        activationResult.value = app.util.Result.Success("SUCCESS")
                    } ?: kotlin.run {
                        activationResult.value =
                            app.util.Result.Failure(IllegalStateException(activationResponse.msg), activationResponse.msg)
                    }
                }else{
                    // The server's message is replaced with "FAIL" so the screen shows its
                    // invalid-server-name text for any unsuccessful reply.
                    activationResponse.msg = "FAIL"
                    activationResult.value =
                        app.util.Result.Failure(IllegalStateException(activationResponse.msg), activationResponse.msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The original exception is kept so the screen can tell a missing connection apart
                // from other errors.
                activationResult.value = app.util.Result.Failure(e, e.localizedMessage)
            }
        }
    }

    /**
     * The locator is looked up again on every access rather than held in a field.
     */
    private val preferences: ServiceLocator
        get() = ServiceLocatorImpl.getInstance()
}
