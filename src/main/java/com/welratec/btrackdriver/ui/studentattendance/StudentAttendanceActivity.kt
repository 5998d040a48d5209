/*
 * Shows and changes the attendance of students at one stop of a trip, using a QR scanner in a
 * bottom sheet and a search screen as extra ways to pick a student. onResume reads the trip,
 * point, point type, trip type and edit flag from the intent. When the point has changed, it asks
 * the view model for either this point's list or the whole trip's list, and observers registered
 * in onCreate render the answer. Scans and search results go through scanAttendance to a student
 * lookup, and handleLoadedStudents then decides whether to confirm, mark or add the student.
 * submitAttendance sends the change and, on success, updates the shared students list, the adapter
 * and the scanned-tag list, while attendance changes are also announced by a broadcast carrying
 * the trip id and student ids.
 */
package com.welratec.btrackdriver.ui.studentattendance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.student.adapter.StudentAttendanceAdapter
import ui.feedback.UiHelpersKt.makeToast
import ui.feedback.UiHelpersKt.showNoInternetDialog
import ui.feedback.ServerExceptionToastKt.showServerErrorToast
import app.driver.core.listener.StudentActionListener
import network.api.ApiResponse
import app.util.Result
import app.util.TripConstants
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonParseException
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import com.welratec.btrackdriver.model.StudentItem
import com.welratec.btrackdriver.model.StudentItem.StudentInfo
import com.welratec.btrackdriver.ui.dashboard.DashboardActivity
import com.welratec.btrackdriver.ui.searchstudent.SearchStudentActivity
import io.reactivex.disposables.Disposable
import me.dm7.barcodescanner.zxing.ZXingScannerView
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Serves as the click listener for its own views, as the adapter's StudentActionListener and as
 * the scanner's result handler, so taps, row actions and scans all land in methods of this one
 * activity.
 */
class StudentAttendanceActivity : BaseActivity(), View.OnClickListener,
    StudentActionListener, ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate; each request's outcome comes back through one of its LiveData fields,
     * which the observe methods below listen to.
     */
    private lateinit var viewModel: StudentAttendanceViewModel
    /**
     * Read again from the intent extras on every onResume; it becomes 0 when the extra is missing.
     */
    private var pointId = 0
    private var tripId = 0
    /**
     * The list the adapter shows. It is replaced by renderStudentList, by onStudentRemoveClick
     * with the adapter's own list, and by attendedStudents after a successful submit.
     */
    private var students: ArrayList<StudentInfo>? = null
    private var pendingTripId: String? = null
    /**
     * Holds the id returned by the search screen, as text, just before it is looked up.
     */
    private var pendingStudentId: String? = null
    private lateinit var adapter: StudentAttendanceAdapter
    /**
     * The point loaded most recently. Because it starts at 0, a first onResume with point 0 loads
     * nothing, while any other point triggers a load.
     */
    private var lastPointId = 0
    /**
     * Null until a lookup. Then it is a copy of students plus any newly added row, until a submit
     * is answered or the point changes.
     */
    private var attendedStudents: ArrayList<StudentInfo>? = null
    /**
     * Created in initViews and used only to request the camera permission.
     */
    private lateinit var rxPermission: RxPermissions
    /**
     * Each view below is found on first use, which must come after setContentView in onCreate.
     */
    private val cbAllStudents by lazy { findViewById<CheckBox>(R.id.cbAllStudents) }
    private val viewQrScanner by lazy { findViewById<ZXingScannerView>(R.id.viewQrScanner) }
    private val fabAddStudent by lazy { findViewById<FloatingActionButton>(R.id.fabAddStudent) }
    private val panelAllStudents by lazy { findViewById<View>(R.id.panelAllStudents) }
    private val tvTitleStopName by lazy { findViewById<TextView>(R.id.tvTitleStopName) }
    private val tvTitleAddress by lazy { findViewById<TextView>(R.id.tvTitleAddress) }
    private val tvTitleTotalStudentLabel by lazy { findViewById<TextView>(R.id.tvTitleTotalStudentLabel) }
    private val tvNoData by lazy { findViewById<TextView>(R.id.tvNoData) }
    private val rvStudentList by lazy { findViewById<RecyclerView>(R.id.rvStudentList) }
    private val bottomScanner by lazy { findViewById<ViewGroup>(R.id.bottomScanner) }
    private val ivQrCode by lazy { findViewById<View>(R.id.ivQrCode) }
    private val ivBack by lazy { findViewById<View>(R.id.ivBack) }
    private val btnSubmit by lazy { findViewById<View>(R.id.btnSubmit) }
    private val toolbarScanner by lazy { findViewById<Toolbar>(R.id.toolbarScanner) }

    //Scanner related variables
    private var bottomSheet: BottomSheetBehavior<ViewGroup>? = null
    /**
     * Tags whose submit succeeded. handleResult rejects a repeat scan of one of these tags, and
     * both select-all paths skip students whose tag is in it. It is cleared when the point
     * changes.
     */
    private var scannedTags: ArrayList<String>? = null
    /**
     * Kept so that a new "already scanned" toast cancels the one still showing instead of queueing
     * behind it.
     */
    private var toast: Toast? = null
    /**
     * The arguments of the last lookup, reused by observeScanResult and by the retry button of the
     * server-error dialog.
     */
    private var scanStudentId: String? = null
    private var scanTag: String? = null

    /**
     * Filled from the POINT_NAME extra and compared, ignoring case, with "start" and "end".
     */
    private var pointType: String = ""

    /**
     * Falls back to TRIP_TYPE_RUNNING when the extra is missing, and that value matches neither
     * pickup nor drop.
     */
    private var tripType: String = ""

    /**
     * Re-read on each onResume. renderStudentList uses it once and then sets it to false.
     */
    private var isEdit = false

    /**
     * The view model and views are set up before the observers. No request starts until onResume,
     * so every observer is registered before any result can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_detail)
        viewModel = ViewModelProviders.of(this).get(StudentAttendanceViewModel::class.java)
        initViews()
        observeScanResult()
        observeCheckAll()
        observeStudentDetail()
        observeUpdate()
    }


    /**
     * Storing the new intent lets the next onResume read its extras; a different point then
     * triggers a reload.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        tripId = intent.getIntExtra(ACTUAL_TRIP_ID, 0)
        pointId = intent.getIntExtra(POINT_ID, 0)
        pointType = intent.getStringExtra(POINT_NAME) ?: ""
        tripType = intent.getStringExtra(TRIP_TYPE) ?: TRIP_TYPE_RUNNING
        isEdit = intent.getBooleanExtra(EXTRA_IS_EDIT, false)

        // Reloads only when the point changed, so returning from the search screen to the same
        // point keeps the list and the scanned tags.
        if (lastPointId != pointId) {
            scannedTags?.clear()
            // Drops any lookup copy that belongs to the old point, so a late submit cannot bring
            // its rows back.
            attendedStudents = null
            cbAllStudents.isChecked = false
            // Every combination but the whole-trip ones reads the list for this point only.
            if (readsWholeTrip()) {
                viewModel.getStartPointEndPointAttendanceList(tripId)
            } else {
                viewModel.getStudentInfoOnPoint(pointId, tripId)
            }
            // The progress dialog stays up until one of the observers hides it.
            setDialogVisible(true)
            lastPointId = pointId
        }
        // onPause stops the camera, so it is restarted here only when the scanner sheet was left
        // open.
        bottomSheet?.let {
            if (it.state == BottomSheetBehavior.STATE_EXPANDED) {
                viewQrScanner.setResultHandler(this)
                viewQrScanner.startCamera()
                viewQrScanner.setAutoFocus(true)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBack -> onBackPressed()
            R.id.ivQrCode -> requestCameraPermission()
            R.id.fabAddStudent -> {
                val intent = Intent(this, SearchStudentActivity::class.java)
                intent.putExtra(POINT_ID, pointId)
                intent.putExtra(ACTUAL_TRIP_ID, tripId)
                startActivityForResult(intent, REQUEST_SEARCH_STUDENT)
            }
            // Sends the opposite of the box's current state. The box itself is set only when the
            // server answers, in observeCheckAll, or from the adapter when nothing is sent.
            R.id.panelAllStudents -> markAllAttendance(!cbAllStudents.isChecked)
        }
    }

    /*
     * Mark or unmark the attendance of a particular student
     * * */
    override fun onStudentAttendanceClick(studentInfo: StudentInfo, status: Boolean) {
        // Position 0 and a null student are passed because the ATTENDANCE_CLICK path uses neither.
        // Pickup is decided from the student's own action, not the trip type.
        submitAttendance(
            0, null, studentInfo.studentId.toString(), status,
            studentInfo.action.equals(TRIP_TYPE_PICKUP, true),
            ATTENDANCE_CLICK,
            null
        )
    }

    /*
     * Remove student from attended student's recyclerView
     * * */
    override fun onStudentRemoveClick(
        position: Int,
        studentsInfo: ArrayList<StudentInfo>,
        studentInfo: StudentInfo
    ) {
        // Makes the adapter's list the shown one, so the success path removes studentInfo from the
        // same list the adapter handed over.
        this.students = studentsInfo
        submitAttendance(
            position, studentInfo, studentInfo.studentId.toString(), false,
            studentInfo.action.equals(TRIP_TYPE_PICKUP, true),
            REMOVE_CLICK,
            null
        )
    }


    /*
     * Mark the start and end point attendance of all listed students
     * that were neither scanned nor added by search
     * * */
    private fun markAllAttendance(status: Boolean) {
        // Builds a comma-separated id string. For example, with students 4, 7 and 9 where 7's tag
        // was already scanned, it becomes "4,9".
        val studentIds = StringBuilder()
        val attendList = arrayListOf<Int>()
        students?.let { students ->
            for (student: StudentInfo in students) {
                // The whole body sits inside scannedTags?.let, so nothing is collected when there
                // is no tag list.
                scannedTags?.let {
                    if (!it.contains(student.tag) && student.tagSort != 1) {
                        studentIds.append(
                            if (studentIds.isNotEmpty()) ",${student.studentId}"
                            else student.studentId.toString()
                        )
                    }
                    // Every listed student's id is collected here, skipped ones included, and
                    // joined with '#' for the broadcast, as in "4#7#9".
                    attendList.add(student.studentId)
                }

            }
        }
        // With nothing to send, no request is made and the box is re-synced from the adapter's
        // rows.
        if (studentIds.isNotEmpty()) {
            viewModel.addStartEndPointAttendance(
                tripId, studentIds.toString().trim(), status
            )
            setDialogVisible(true)
        } else cbAllStudents.isChecked = adapter.isAllChecked()

        // The broadcast goes out at once, before the server answers and even when no request was
        // made.
        sendPickupDropBroadcast("$tripId", TextUtils.join("#", attendList))
    }


    /*
     * Dialog to confirm if the person want to drop the already attended student
     * */
    private fun confirmDropAttended(
        scanInfo: StudentInfo, listInfo: StudentInfo,
        tag: String?
    ) {
        // Both buttons end the paused scan: confirming submits it, and cancelling resumes the
        // camera preview.
        val builder =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.drop)
        ) { _, _ ->
            if (tag != null)
                // viewType 1 is set on the listed row only when the confirmation came from a QR
                // scan.
                listInfo.viewType = 1
            // The listed row takes the scanned student's action, so the row matches what is being
            // submitted.
            listInfo.action = scanInfo.action
            submitAttendance(
                0, scanInfo, scanInfo.studentId.toString(), true,
                scanInfo.action.equals(TRIP_TYPE_PICKUP, true),
                ATTENDANCE_CLICK,
                tag
            )
        }
        // The scanner pauses after each result, so cancelling has to resume the preview to allow
        // the next scan.
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { _, _ -> viewQrScanner.resumeCameraPreview(this) }
        builder.setMessage(
            getString(R.string.student_is_already_attended_are_you_sure_want_to_drop)
        )
        builder.create().show()
    }

    /*
     * Dialog to confirm adding an already attended student who is not in the list yet
     * */
    private fun confirmAddAttended(scanInfo: StudentInfo, tag: String?) {
        // Used for a student found by lookup who is already attended but not yet in the list.
        val builder =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.drop)
        ) { _, _ ->
            if (tag != null) scanInfo.viewType = 1
            // The row is added to the lookup copy before the request; it becomes visible only when
            // the submit succeeds and the copy replaces students.
            attendedStudents?.add(scanInfo)
            submitAttendance(
                0, scanInfo, scanInfo.studentId.toString(), true,
                scanInfo.action.equals(TRIP_TYPE_PICKUP, true),
                ATTENDANCE_CLICK,
                tag
            )
        }
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { _, _ -> viewQrScanner.resumeCameraPreview(this) }
        builder.setMessage(
            getString(R.string.student_is_already_attended_are_you_sure_want_to_drop)
        )
        builder.create().show()
    }

    /**
     * Sets the visibility of the select-all panel and the add button from the server's trip type
     * and the intent's point type, then fills the header and the list.
     */
    private fun renderStudentList(response: ApiResponse<StudentItem>) {
        if (response.data != null) {
            // Pickup at the end point hides the add button. The select-all panel is shown there,
            // as it is for drop at the start point, unless the screen is in edit mode.
            if (response.data!!.pointInfo?.tripType.equals(TRIP_TYPE_PICKUP, true)
                && pointType.equals(POINT_TYPE_END, true)
            ) {
                fabAddStudent.hide()
                if (!isEdit) {
                    panelAllStudents.visibility = View.VISIBLE
                }
            } else if (response.data!!.pointInfo?.tripType.equals(TRIP_TYPE_DROP, true)
                && pointType.equals(POINT_TYPE_START, true)
            ) {
                // Drop at the start point leaves the add button as it is. Any other combination
                // hides the panel.
                if (!isEdit) {
                    panelAllStudents.visibility = View.VISIBLE
                }
            } else panelAllStudents.visibility = View.GONE

            val title = "${getString(R.string.reached)} ${response.data!!.pointInfo?.pointName}"
            val label =
                getString(R.string.total_pickup_drop_students) + " : ${response.data!!.studentInfo.size}"

            tvTitleStopName.text = title
            tvTitleAddress.text = response.data!!.pointInfo?.pointAddress
            tvTitleTotalStudentLabel.text = label

            // Both branches set students and hand the list to the adapter; only the empty branch
            // shows the no-data text.
            if (response.data!!.studentInfo.size > 0) {
                tvNoData.visibility = View.INVISIBLE
                students = response.data!!.studentInfo
                students?.let {
                    // In edit mode the checked state and icon follow the stored attendance
                    if (isEdit) {
                        it.forEach { stu ->
                            stu.isChecked = stu.isAttend
                            stu.viewType =
                                if (stu.isAttend) 1
                                else 0
                        }
                        // The box is checked only when every row has stored attendance. This
                        // branch runs only for a non-empty list.
                        cbAllStudents.isChecked = it.all { student -> student.isAttend }
                        // Clearing the flag means a later render before the next onResume keeps
                        // the checked flags set by the adapter and by submits.
                        isEdit = false
                    }
                    adapter.setStudents(it)
                }
            } else {
                tvNoData.visibility = View.VISIBLE
                students = response.data!!.studentInfo
                adapter.setStudents(response.data!!.studentInfo)
            }
        } else {
            // A response without data offers a retry instead of rendering.
            showRetryDialog()
            tvNoData.visibility = View.VISIBLE
        }
    }

    /**
     * @param studentId Accepts studentId for searching the particular student's information
     * @param tag Accepts tag  for searching the particular student's information
     * */
    private fun scanAttendance(studentId: String?, tag: String?) {
        // Stored so the scan observer knows whether this was a search or a scan, and so a retry
        // can repeat it.
        scanStudentId = studentId
        scanTag = tag
        this.viewModel.getStudentSearchData(studentId, pointId, tag, tripId)
        setDialogVisible(true)
    }

    /**
     * pos and studentInfo are used only by REMOVE_CLICK. tag, when set, is recorded as scanned
     * once the submit succeeds.
     */
    private fun submitAttendance(
        pos: Int, studentInfo: StudentInfo?,
        studentId: String, status: Boolean,
        isPickup: Boolean,
        action: String?,
        tag: String?
    ) {
        // Earlier requests' observers and result are dropped, so only this request's answer is handled.
        viewModel.addStudentStatus.removeObservers(this)
        // Clearing the stored result stops the new observer from receiving the previous request's
        // result as soon as it attaches.
        viewModel.addStudentStatus.value = null
        viewModel.addStudentAttendance(pointId, tripId, studentId, tag, isPickup, status)
        viewModel.addStudentStatus.observe(this, Observer { result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    // This broadcast carries the single submitted student id.
                    sendPickupDropBroadcast(
                        tripId.toString(),
                        studentId
                    )
                    // The tag is recorded only on success, so a failed scan of the same code can
                    // be tried again.
                    tag?.let { scannedTags?.add(it) }
                    // After a lookup, the next successful submit makes its list the displayed one,
                    // including the rows added to it before the request, once.
                    attendedStudents?.let {
                        this.students = it
                        attendedStudents = null
                    }
                    when (action) {
                        REMOVE_CLICK -> {
                            // Collects the viewType of rows added through a lookup (tagSort 1);
                            // only the number of such rows is used.
                            val numAdd = ArrayList<Int>()
                            students?.let { existingStudents ->
                                for (stud in existingStudents) {
                                    if (stud.tagSort == 1) {
                                        numAdd.add(stud.viewType)
                                    }
                                }
                                // Passes viewType 2 on when its holder is removed. For example, if
                                // added rows at positions 3 (viewType 2) and 4 (viewType 1) exist
                                // and row 3 is removed, row 4 becomes viewType 2.
                                if (studentInfo?.viewType == 2 && numAdd.size > 1) {
                                    existingStudents[pos + 1].viewType = 2
                                }
                                // The row is removed by equality with the passed object, not by
                                // position.
                                studentInfo?.let { existingStudents.remove(it) }
                            }
                        }
                        ATTENDANCE_CLICK -> {
                            students?.let { existingStudents ->
                                for (cStud in existingStudents) {
                                    // studentId is parsed back to Int, and every row with that id
                                    // gets the new state.
                                    if (studentId.toInt() == cStud.studentId)
                                        cStud.isChecked = status
                                }
                            }
                        }
                    }
                    // The header count and the adapter are refreshed from whichever list is now
                    // current, including one just swapped in from the lookup copy.
                    students?.let { studData ->
                        if (studData.size > 0) {
                            tvNoData.visibility = View.INVISIBLE
                        }
                        adapter.setStudents(studData)
                        // Lets the adapter re-evaluate the select-all state after rows changed.
                        adapter.updateSelectAllState()
                        val label =
                            getString(R.string.total_pickup_drop_students) + " : ${studData.size}"
                        tvTitleTotalStudentLabel.text = label
                    }
                    // While the scanner is open, each success asks whether to scan the next code
                    // or close the sheet.
                    if (bottomSheet?.state == BottomSheetBehavior.STATE_EXPANDED) {
                        val builder =
                            AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        builder.setCancelable(false)
                        builder.setPositiveButton(
                            getString(R.string.next_code)
                        ) { _, _ -> viewQrScanner.resumeCameraPreview(this) }
                        builder.setNegativeButton(
                            getString(R.string.cancel)
                        ) { _, _ ->
                            bottomSheet?.setState(BottomSheetBehavior.STATE_COLLAPSED)
                        }
                        builder.setMessage(getString(R.string.scan_completed))
                        builder.create().show()
                    }
                }
                is Result.Failure -> {
                    showServerErrorToast(result, this, false)
                    // Discards the lookup copy so that rows added before the failed request never
                    // appear.
                    attendedStudents = null
                    // Resumes scanning so the same code can be scanned again.
                    viewQrScanner.resumeCameraPreview(this)
                }
            }
        })
    }

    /*
     * Observe the scan result
     * */
    private fun observeScanResult() {
        // Handles the result of scanAttendance's lookup. Only the first returned student is used
        // further on.
        viewModel.studentList.observe(this, Observer { result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    // An empty result only resumes the preview, without any message.
                    if (result.data.size > 0)
                        handleLoadedStudents(result.data, scanStudentId, scanTag)
                    else {
                        viewQrScanner.resumeCameraPreview(this)
                    }
                }
                is Result.Failure -> {
                    val e = result.exception
                    when {
                        // Except for a missing connection, every failure opens the server-error
                        // dialog, whose retry repeats the same lookup.
                        e is ConnectException || e is UnknownHostException -> {
                            showNoInternetDialog(this)
                        }
                        e is JsonParseException -> {
                            showServerErrorDialog()
                            makeToast(
                                this, getString(R.string.oops_something_wrong_with_server), Toast.LENGTH_SHORT
                            )
                        }
                        // The server's own message is shown only when it is not blank; otherwise
                        // the generic one is used.
                        e is IllegalStateException && !result.message.isBlank() -> {
                            showServerErrorDialog()
                            makeToast(this, result.message, Toast.LENGTH_SHORT)
                        }
                        else -> {
                            showServerErrorDialog()
                            makeToast(
                                this, getString(R.string.oops_something_wrong_with_server), Toast.LENGTH_SHORT
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * Check if the found student is present already or needs to be added to present
     *
     * @param scanInfo Accepts the found student's information
     * if the student is present in the list and already attended, ask for the drop
     * else mark the student's attendance
     * @param studentId Accepts the studentId picked from the student search
     * @param tag Accepts the tag from the qr code scanner
     *
     **/
    private fun handleLoadedStudents(
        scanInfo: ArrayList<StudentInfo>, studentId: String?,
        tag: String?
    ) {
        // studentIds and numAdd describe the rows shown before this lookup.
        val studentIds = ArrayList<Int>()
        val numAdd = ArrayList<Int>()
        students?.let { existingStudents ->
            attendedStudents = ArrayList(existingStudents)
            attendedStudents?.let {
                for (stud in it) {
                    studentIds.add(stud.studentId)
                    numAdd.add(stud.viewType)
                }
            }
        }
        // A non-null studentId means the call came from the search screen, while a null one means
        // a QR scan.
        if (studentId != null) {
            // When the searched student is already listed, no branch runs and nothing is shown.
            if (!studentIds.contains(studentId.toInt())) {
                val lastElement = scanInfo[0]
                // Only the first added row gets viewType 2. For example, rows with viewTypes [0,0]
                // give the new row 2, then [0,0,2] give the next one 1.
                lastElement.viewType =
                    if (numAdd.contains(2)) 1
                    else 2
                // tagSort 1 marks rows added through a lookup, and both select-all paths skip
                // these rows.
                lastElement.tagSort = 1
                // An attended student goes through confirmation with a null tag; otherwise the row
                // is added and submitted directly.
                if (lastElement.isAttend) confirmAddAttended(lastElement, null)
                else {
                    attendedStudents?.add(lastElement)
                    submitAttendance(
                        0, lastElement, lastElement.studentId.toString(), true,
                        lastElement.action.equals(TRIP_TYPE_PICKUP, true),
                        ATTENDANCE_CLICK,
                        null
                    )
                }
            }
        } else if (studentIds.contains(scanInfo[0].studentId) || !canAddStudent()) {
            //Handle student mark attend
            if (tag != null) {
                // Stays true when no listed row matches, which happens when adding is not allowed
                // and the student is not listed; the user then sees match not found.
                var isNotAdded = true
                students?.let { existingStudents ->
                    for (listedStudent in existingStudents) {
                        if (listedStudent.studentId == scanInfo[0].studentId) {
                            val lastElement = scanInfo[0]
                            // Only pickup trips ask before re-marking an attended student. The
                            // return leaves both the loop and the method.
                            if (lastElement.isAttend && tripType.equals(TRIP_TYPE_PICKUP, true)) {
                                confirmDropAttended(lastElement, listedStudent, tag)
                                return
                            }
                            // The listed row gets viewType 1 before the request, and the submit
                            // carries the scanned tag.
                            listedStudent.viewType = 1
                            submitAttendance(
                                0, scanInfo[0], scanInfo[0].studentId.toString(), true,
                                scanInfo[0].action.equals(TRIP_TYPE_PICKUP, true),
                                ATTENDANCE_CLICK, tag
                            )
                            isNotAdded = false
                        }
                    }
                }
                if (isNotAdded) showMatchNotFound()
            } else {
                // Without a tag, the found student is treated as already added.
                viewQrScanner.resumeCameraPreview(this)
                makeToast(this, getString(R.string.already_added), Toast.LENGTH_SHORT)
            }

        } else {
            // A scanned student who is not listed, and may be added, always gets viewType 1.
            val lastElement = scanInfo[0]
            lastElement.viewType = 1
            if (lastElement.isAttend) confirmAddAttended(lastElement, tag)
            else {
                attendedStudents?.add(lastElement)
                submitAttendance(
                    0, lastElement, lastElement.studentId.toString(), true,
                    lastElement.action.equals(TRIP_TYPE_PICKUP, true),
                    ATTENDANCE_CLICK,
                    tag
                )
            }
        }
    }


    /**
     * Adding is refused for pickup at the end point and for drop at any point other than start.
     * For example, drop at "start" allows it, drop at "stop" does not, and trip type "0" always
     * allows it.
     */
    private fun canAddStudent(): Boolean {
        return !(tripType.equals(TRIP_TYPE_PICKUP, true)
                && pointType.equals(POINT_TYPE_END, true))
                && !(tripType.equals(TRIP_TYPE_DROP, true)
                && !pointType.equals(POINT_TYPE_START, true))
    }

    /**
     * students and scannedTags start as empty, non-null lists, so the let blocks elsewhere run.
     */
    private fun initViews() {
        rxPermission = RxPermissions(this)
        students = ArrayList()
        scannedTags = ArrayList()
        adapter =
            StudentAttendanceAdapter(
                this
            )
        rvStudentList.layoutManager = LinearLayoutManager(this)
        rvStudentList.adapter = adapter
        adapter.setListener(this)

        // A peek height of 0 together with not hideable makes a collapsed sheet invisible but
        // still present, and back-press and submit logic compare against these states.
        bottomSheet = BottomSheetBehavior.from(bottomScanner)
        bottomSheet?.setPeekHeight(0)
        bottomSheet?.setHideable(false)
        bottomSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(
                bottomSheet: View,
                newState: Int
            ) {
                // The camera runs only while the sheet is expanded and stops as soon as it
                // collapses.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    viewQrScanner.stopCamera()
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    viewQrScanner.setResultHandler(this@StudentAttendanceActivity)
                    viewQrScanner.startCamera()
                    viewQrScanner.setAutoFocus(true)
                }
            }

            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float
            ) {

            }
        })


        ivQrCode.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        fabAddStudent.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        panelAllStudents.setOnClickListener(this)

        // The scanner toolbar's navigation button goes through the same back logic, which first
        // collapses the sheet.
        toolbarScanner.setNavigationOnClickListener { onBackPressed() }

    }

    /**
     * requestEach emits one Permission for the camera. Granting it expands the sheet, which starts
     * the camera through the sheet callback.
     */
    private fun requestCameraPermission() {
        rxPermission.requestEach(Manifest.permission.CAMERA)
            .subscribe(object : io.reactivex.Observer<Permission> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(permission: Permission) {
                    if (permission.granted) {
                        bottomSheet?.setState(BottomSheetBehavior.STATE_EXPANDED)
                    } else {
                        if (permission.shouldShowRequestPermissionRationale) {
                            // A rationale means the user denied without "don't ask again", so the
                            // dialog offers another request or leaving the screen.
                            showCameraDeniedDialog()
                        } else {
                            // Otherwise the permission is permanently denied, and only the app
                            // settings can grant it.
                            showCameraSettingsDialog()
                        }
                    }
                }

                override fun onComplete() {}

                override fun onError(e: Throwable) {}
            })
    }

    /**
     * Confirming resumes the scanner, which was paused on the result.
     */
    private fun showMatchNotFound() {
        val builder =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { _, _ -> viewQrScanner.resumeCameraPreview(this) }
        builder.setMessage(getString(R.string.match_not_found))
        builder.create().show()
    }

    /*
     * Check all student point attendance
     * * */
    private fun observeCheckAll() {
        // result.data is the new select-all state, applied to the box and to the rows.
        viewModel.startEndPointStatus.observe(this, Observer { result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    cbAllStudents.isChecked = result.data

                    students?.let { existingStudents ->
                        scannedTags?.let { tags ->
                            for (cStud in existingStudents) {
                                // Uses the same skip rule as markAllAttendance, so rows from scans
                                // or search keep their own state.
                                if (!tags.contains(cStud.tag) && cStud.tagSort != 1)
                                    cStud.isChecked = result.data
                            }
                            adapter.setStudents(existingStudents)
                        }
                    }
                }
                is Result.Failure -> {
                    showServerErrorToast(result, this, false)
                }
            }
        })
    }

    /*
     * Observe student's detail's based on the given point id and actual trip id
     * * */
    private fun observeStudentDetail() {
        // observeStudentDetail and observeUpdate handle their results the same way; they differ
        // only in which LiveData they watch.
        viewModel.studentInfoOnPoint.observe(this, Observer { result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    tvNoData.visibility = View.INVISIBLE
                    renderStudentList(result.data)
                }
                is Result.Failure -> {
                    tvNoData.visibility = View.VISIBLE
                    showServerErrorToast(result, this, false)
                }
            }
        })
    }

    /*
     * Observe the start and end point attendance of the trip
     * * */
    private fun observeUpdate() {
        viewModel.startEndPointAttendance.observe(this, Observer { result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    tvNoData.visibility = View.INVISIBLE
                    renderStudentList(result.data)
                }
                is Result.Failure -> {
                    tvNoData.visibility = View.VISIBLE
                    showServerErrorToast(result, this, false)
                }
            }
        })
    }


    /**
     * "Yes" leaves the screen, while retry asks for the camera permission again.
     */
    private fun showCameraDeniedDialog() {
        val builder =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(R.string.permission_denied)
        builder.setCancelable(false)
        builder.setMessage(R.string.camera_permission_denied_message)
        builder.setPositiveButton(
            getString(R.string.yes)
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.setNegativeButton(
            getString(R.string.re_try)
        ) { dialog, _ ->
            dialog.dismiss()
            requestCameraPermission()
        }
        builder.show()
    }


    /**
     * The user can go to the app settings or leave the screen; the dialog cannot be dismissed any
     * other way.
     */
    private fun showCameraSettingsDialog() {
        val builder =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(
            getString(R.string.unable_to_access_camera)
        )
        builder.setMessage(
            getString(R.string.denied_permission_for_camera)
                    + " " + getString(R.string.permission_allow_setting)
        )
        builder.setPositiveButton(
            R.string.go_to_setting
        ) { dialog, _ ->
            dialog.dismiss()
            openAppSettings()
        }
        builder.setNegativeButton(
            getString(R.string.cancel)
        ) { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Retry repeats the last lookup with the stored id and tag, and close finishes the screen.
     */
    private fun showServerErrorDialog() {
        val builder =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setMessage(
            getString(R.string.server_is_out_of_reach_please_try_again_later)
        ).setCancelable(false)
            .setPositiveButton(R.string.re_try) { dialog, _ ->
                scanAttendance(scanStudentId, scanTag)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.close) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        val dialog = builder.create()
        dialog.setTitle(getString(R.string.server_unreachable))
        dialog.show()

    }

    /** Pickup at the end point and drop at the start point read attendance for the whole trip. */
    private fun readsWholeTrip() =
        tripType.equals(TRIP_TYPE_PICKUP, true) && pointType.equals(POINT_TYPE_END, true)
            || tripType.equals(TRIP_TYPE_DROP, true) && pointType.equals(POINT_TYPE_START, true)

    /**
     * Retry repeats the list load with the same rule as onResume and also sets the add button's
     * visibility from that rule.
     */
    private fun showRetryDialog() {
        val builder =
            AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setMessage(
            getString(R.string.server_is_out_of_reach_please_try_again_later)
        ).setCancelable(false)
            .setPositiveButton(R.string.re_try) { dialog, _ ->
                if (readsWholeTrip()) {
                    fabAddStudent.hide()
                    viewModel.getStartPointEndPointAttendanceList(tripId)
                } else {
                    fabAddStudent.show()
                    viewModel.getStudentInfoOnPoint(pointId, tripId)
                }
                setDialogVisible(true)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.close) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        val dialog = builder.create()
        dialog.setTitle(getString(R.string.server_unreachable))
        dialog.show()
    }

    /**
     * Each decoded code either starts a lookup, or resumes the preview with a message.
     */
    override fun handleResult(rawResult: com.google.zxing.Result) {
        try {
            // Only the three listed casings of the prefix are accepted. The tag is the
            // '~'-separated field after the school one, so "x~School~T1" gives "T1".
            if (rawResult.text.contains("School~") || rawResult.text
                    .contains("school~") || rawResult.text.contains("SCHOOL~")) {

                val results = rawResult.text.split("~").toTypedArray()
                // The school field is matched ignoring case. For example, a trailing '~' as in
                // "x~School~" gives an empty tag, which still goes to the lookup.
                val tag = results.getOrElse(results.indexOfFirst { it.endsWith("school", true) } + 1) { "" }
                // A tag that has already succeeded at this point is rejected without any request.
                if (scannedTags?.contains(tag) == true) {
                    toast?.cancel()
                    toast =
                        Toast.makeText(this, getString(R.string.qr_code_already_scanned), Toast.LENGTH_SHORT)
                    toast?.show()
                    viewQrScanner.resumeCameraPreview(this)
                    return
                }
                // The preview stays paused here and resumes only after the lookup's outcome is
                // handled.
                scanAttendance(null, tag)
                return
            }
            viewQrScanner.resumeCameraPreview(this)
            makeToast(this, getString(R.string.match_not_found), Toast.LENGTH_SHORT)
        } catch (ex: Exception) {
            // Any exception is printed only; the preview is not resumed in that case.
            ex.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the search screen starts a lookup; the search id goes
        // through the same path as a scan.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SEARCH_STUDENT) {
            pendingTripId = null
            pendingStudentId = data?.getIntExtra(STUDENT_ID, 0).toString()
            scanAttendance(pendingStudentId, null)
        }
    }

    /**
     * Sends an implicit broadcast with both extras as strings; ids from the select-all path arrive
     * joined with '#'.
     */
    private fun sendPickupDropBroadcast(
        tripId: String,
        studentId: String
    ) {
        val pickupDropIntent = Intent()
        pickupDropIntent.action = ACTION_STUDENT_PICKUP_DROP
        pickupDropIntent.putExtra(ACTUAL_TRIP_ID, tripId)
        pickupDropIntent.putExtra(STUDENT_ID, studentId)
        sendBroadcast(pickupDropIntent)
    }

    /**
     * A first press collapses an open scanner, and a press with the sheet collapsed leaves the
     * screen.
     */
    override fun onBackPressed() {
        if (bottomSheet?.state == BottomSheetBehavior.STATE_COLLAPSED) {
            // When TripConstants.isActive() is false, the dashboard is brought back with CLEAR_TOP
            // before this screen finishes.
            if (!TripConstants.isActive()) {
                val intent = Intent(this, DashboardActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            finish()
        } else {
            bottomSheet?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    /**
     * The camera is released whenever the screen leaves the foreground; onResume restarts it if
     * the sheet is still open.
     */
    override fun onPause() {
        super.onPause()
        viewQrScanner.stopCamera()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewQrScanner.stopCamera()
    }

    /**
     * The adapter calls this whenever its rows become all checked or not, keeping the box in step.
     */
    override fun onAllStudentsChecked(isAttended: Boolean) {
        cbAllStudents.isChecked = isAttended
    }

    /**
     * The first four keys are public so callers can build the intent that onResume reads.
     */
    companion object {
        const val POINT_ID = "point_id"
        const val ACTUAL_TRIP_ID = "actualTripId"
        const val POINT_NAME = "pointName"
        const val TRIP_TYPE = "tripType"
        private const val REQUEST_SEARCH_STUDENT = 2
        private const val STUDENT_ID = "studentId"
        private const val ATTENDANCE_CLICK = "attendanceClick"
        private const val REMOVE_CLICK = "removeClick"
        private const val ACTION_STUDENT_PICKUP_DROP =
            "com.welratec.btrackdriver.ACTION_STUDENT_PICKUP_DROP"
        private const val TRIP_TYPE_PICKUP = "pickup"
        private const val TRIP_TYPE_DROP = "drop"
        private const val POINT_TYPE_END = "end"
        private const val POINT_TYPE_START = "start"
        /**
         * Default trip type when none is passed; it equals neither "pickup" nor "drop".
         */
        private const val TRIP_TYPE_RUNNING = "0"
        private const val EXTRA_IS_EDIT = "isEdit"
    }
}
