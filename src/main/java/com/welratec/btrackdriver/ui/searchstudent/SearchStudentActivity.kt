/*
 * Lets the user search students by typed text and hands the chosen student's id back to the
 * calling activity. Text from the SearchView is pushed into a subject, debounced and
 * length-filtered, and each query that gets through clears the list, asks SearchStudentViewModel
 * for results and shows the loading dialog. Results come back through the view model's LiveData,
 * whose observer hides the dialog and either fills the adapter or shows the no-data label. pointId
 * and actualTripId, read from the launching intent, are sent with every query, and tapping a row
 * finishes with RESULT_OK and a studentId extra.
 */
package com.welratec.btrackdriver.ui.searchstudent

import android.annotation.SuppressLint
import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.student.adapter.StudentSearchAdapter
import ui.feedback.ServerExceptionToastKt.showServerErrorToast
import app.util.Result
import com.welratec.btrackdriver.R
import com.welratec.btrackdriver.base.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

class SearchStudentActivity : BaseActivity(), View.OnClickListener,
    StudentSearchAdapter.OnItemClickListener {

    private lateinit var mSearchStudentViewModel: SearchStudentViewModel
    private var adapter: StudentSearchAdapter? = null
    /**
     * Both stay 0 when the intent lacks the extra, and they are read each time a search runs, not
     * when the subscription is made.
     */
    private var pointId = 0
    private var actualTripId = 0

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_student)

        mSearchStudentViewModel = ViewModelProviders.of(this).get(SearchStudentViewModel::class.java)
        // Subscribing before the adapter and the extras are set works because accept only runs
        // after the 300 ms debounce, when onCreate has already finished.
        subscribeToSearch(findViewById(ResourceIds.searchView))
        adapter = StudentSearchAdapter(this)

        findViewById<RecyclerView>(ResourceIds.rvStudent).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ResourceIds.rvStudent).adapter = adapter

        pointId = intent.getIntExtra("point_id", 0)
        actualTripId = intent.getIntExtra("actualTripId", 0)

        adapter?.setListener(this)

        findViewById<AppCompatImageView>(ResourceIds.ivBack).setOnClickListener(this)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        findViewById<SearchView>(ResourceIds.searchView)?.setSearchableInfo(
            searchManager.getSearchableInfo(
                componentName
            )
        )

        val searchText = findViewById<SearchView>(ResourceIds.searchView)?.findViewById<AutoCompleteTextView>(R.id.search_src_text)

        // Swap the search field's cursor drawable through TextView's hidden field
        try {
            val mCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            mCursorDrawableRes.isAccessible = true
            mCursorDrawableRes.set(searchText, R.drawable.bg_cursor)
        }catch (e: Exception){
            e.printStackTrace()
        }

        mSearchStudentViewModel.getStudentLiveData().observe(this, Observer { result ->
            setDialogVisible(false)
            when (result) {
                is Result.Success -> {
                    val list = result.data
                    // An empty result leaves the adapter untouched, and it is already empty
                    // because each query clears it before the request.
                    if (list.size > 0) {
                        adapter?.setStudents(list)
                        findViewById<TextView>(ResourceIds.tvNoData).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ResourceIds.tvNoData).visibility = View.VISIBLE
                    }
                }
                is Result.Failure -> {
                    findViewById<TextView>(ResourceIds.tvNoData).visibility = View.VISIBLE

                    showServerErrorToast(result, this, false)
                }
            }
        })
    }

    private fun queryChanges(searchView: SearchView?) : Observable<String> {
        val subject = io.reactivex.subjects.PublishSubject.create<String>()

        searchView?.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // The submitted query goes through the same debounce as typed text, and the stream
                // stays open for later changes.
                subject.onNext(query)
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the field hides the no-data label, and QueryLengthFilter then drops the
                // empty string, so no request is made and the last rows stay listed.
                if (newText.isEmpty()) {
                    findViewById<TextView>(ResourceIds.tvNoData).visibility =
                        View.GONE
                }
                subject.onNext(newText)
                return true
            }
        })

        return subject
    }

    @SuppressLint("CheckResult")
    private fun subscribeToSearch(view: SearchView?) {
        // debounce emits only after 300 ms with no newer text, so typing a name quickly yields one
        // query. It emits on a background scheduler, hence observeOn main before the adapter and
        // dialog are touched. Nothing removes repeats, so submitting text that was already
        // searched more than 300 ms earlier searches it again.
        queryChanges(view)
            .debounce(300, TimeUnit.MILLISECONDS)
            .filter(QueryLengthFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                override fun accept(query: String) {
                    adapter?.clearStudents()
                    mSearchStudentViewModel.getStudentSearchData(query, pointId, actualTripId)
                    setDialogVisible(true)
                }
            })
    }

    private object QueryLengthFilter : Predicate<String> {
        override fun test(query: String): Boolean {
            // Only queries of three or more characters pass: "ab" is dropped and "abc" is
            // searched.
            return query.length > 2
        }
    }

    override fun onItemClick(position: Int) {
        findViewById<SearchView>(ResourceIds.searchView)?.clearFocus()
        val student = adapter?.getStudent(position)
        // The caller reads the chosen id from the "studentId" extra of the result intent.
        setResult(Activity.RESULT_OK, Intent().putExtra("studentId", student?.studentId))
        finish()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.ivBack) {
            findViewById<SearchView>(ResourceIds.searchView)?.clearFocus()
            finish()
        }
    }


}
