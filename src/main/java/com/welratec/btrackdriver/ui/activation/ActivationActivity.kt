/*
 * Lets the driver activate the app against a server name before login. On creation the view model
 * first checks for a stored activation. This screen then observes activationResult: success opens
 * LoginActivity and finishes, and failure is turned into a toast or a no-internet dialog by
 * exception type. The Connect button sends the trimmed entry from etSchoolId and shows the busy
 * dialog, which the observer hides on any result.
 */
package com.welratec.btrackdriver.ui.activation

import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProviders
import app.util.Result
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import com.welratec.btrackdriver.ui.login.LoginActivity
import com.welratec.btrackdriver.widget.PasswordEditText
import android.widget.Toast
import com.google.gson.JsonParseException
import ui.feedback.UiHelpersKt.makeToast
import ui.feedback.UiHelpersKt.openNewActivity
import ui.feedback.UiHelpersKt.showNoInternetDialog
import java.net.ConnectException
import java.net.UnknownHostException

class ActivationActivity : BaseActivity() {
    private lateinit var mActivationViewModel: ActivationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation)
        mActivationViewModel = ViewModelProviders.of(this).get(ActivationViewModel::class.java)
        // The check can set activationResult at once, before the observer below is added; LiveData
        // keeps its latest value and hands it to an observer when it becomes active, so that
        // result is not lost.
        mActivationViewModel.checkActivation()
        mActivationViewModel.activationResult.observe(this, {
            setDialogVisible(false)
            when (it) {
                is Result.Success -> {
                    openNewActivity(this, LoginActivity::class.java)
                    finish()
                }
                is Result.Failure -> {
                    // Branches on the exception the view model wrapped: a connection or host
                    // lookup error, a JSON parse error, a server-reported failure carried as
                    // IllegalStateException, or anything else.
                    when (it.exception) {
                        is ConnectException, is UnknownHostException -> showNoInternetDialog(this)
                        is JsonParseException -> {
                            makeToast(this, getString(R.string.oops_something_wrong_with_server), Toast.LENGTH_SHORT)
                        }
                        is IllegalStateException -> {
                            if (it.message.isNotBlank()) {
                                // "FAIL" marks an unknown server name
                                if (it.message == "FAIL") {
                                    makeToast(this, getString(R.string.invalid_server_name), Toast.LENGTH_SHORT)
                                } else {
                                    // Any other non-blank server message is shown exactly as the
                                    // server sent it.
                                    makeToast(this, it.message, Toast.LENGTH_SHORT)
                                }
                            } else {
                                makeToast(this, getString(R.string.oops_something_wrong_with_server), Toast.LENGTH_SHORT)
                            }
                        }
                        else -> {
                            makeToast(this, getString(R.string.oops_something_wrong_with_server), Toast.LENGTH_SHORT)
                        }
                    }
                }
            }
        })
        findViewById<AppCompatButton>(R.id.btnConnect).setOnClickListener {
            // Trimming first means input of only spaces counts as empty and sends no request.
            if (findViewById<PasswordEditText>(R.id.etSchoolId).text.toString().trim().isEmpty()) {
                makeToast(this, getString(R.string.enter_server_name), Toast.LENGTH_SHORT)
            } else {
                mActivationViewModel.getActivationInfo(
                    findViewById<PasswordEditText>(
                        R.id.etSchoolId
                    ).text.toString().trim()
                )
                // The request runs asynchronously, so the dialog is shown right after it starts
                // and is hidden by the observer when a result arrives.
                setDialogVisible(true)
            }
        }
    }

}
