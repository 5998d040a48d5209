/*
 * Screen that lists trip schedule entries from TripTimeTableViewModel in a RecyclerView. onCreate
 * builds the list, requests data and shows a progress dialog. The LiveData observer hides the
 * dialog and then fills the adapter, shows a no-data label, or shows an error toast. A
 * pull-to-refresh sends the same request again, and views are looked up through a lazily built
 * id-to-View cache.
 */
package com.welratec.btrackdriver.ui.triptimetable;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.base.BaseActivity;
import com.welratec.btrackdriver.model.TripOverviewItem;

import app.resources.ResourceIds;
import app.student.adapter.TripOverviewAdapter;
import ui.feedback.ServerExceptionToastKt;
import app.util.Result;

import java.util.ArrayList;
import java.util.HashMap;

public final class TripTimetableActivity
        extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    private TripTimeTableViewModel viewModel;
    /**
     * Holds id-to-View entries; it is created on first use by findCachedView.
     */
    private HashMap viewCache;

    @Override
    public void onRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(ResourceIds.swipeRefresh);
        // The swipe spinner is stopped at once because the progress dialog shows loading until the
        // observer hides it.
        swipeRefreshLayout.setRefreshing(false);
        viewModel.getLatestTripTimeTableData();
        setDialogVisible(true);

    }

    private TripOverviewAdapter adapter;

    /**
     * Memoizes findViewById results by id, so each id is looked up once. A null lookup is also
     * stored, so a missing id is searched for again on every later call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_timetable);
        initToolbar();
        enableHomeUp();
        setTitle(getString(R.string.trip_schedule));

        // The ViewModel is scoped to this activity, so it outlives configuration changes.
        viewModel = ViewModelProviders.of(this).get(TripTimeTableViewModel.class);
        adapter = new TripOverviewAdapter(this);

        RecyclerView recyclerView = (RecyclerView) findCachedView(ResourceIds.rvOverview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        ((SwipeRefreshLayout) findCachedView(ResourceIds.swipeRefresh)).setOnRefreshListener(this);

        // The request is sent before the observer is attached; LiveData hands a newly active
        // observer its latest value, so an early result still arrives.
        viewModel.getLatestTripTimeTableData();
        setDialogVisible(true);

        viewModel.getTripDataLiveData().observe(this, new Observer<Result<? extends ArrayList<TripOverviewItem.TripDetail>>>() {
            @Override
            public final void onChanged(Result<? extends ArrayList<TripOverviewItem.TripDetail>> result) {
                setDialogVisible(false);
                if (result instanceof Result.Success) {
                    Result.Success<? extends ArrayList<TripOverviewItem.TripDetail>> success = (Result.Success) result;
                    // A non-empty list hides the label and replaces the adapter's items. An empty
                    // list only shows the label and leaves the adapter holding its current items.
                    if (success.getData().size() > 0) {
                        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(ResourceIds.tvNoData);
                        appCompatTextView.setVisibility(View.GONE);
                        adapter.setItems(success.getData());
                    } else {
                        AppCompatTextView appCompatTextView = (AppCompatTextView) findCachedView(ResourceIds.tvNoData);
                        appCompatTextView.setVisibility(View.VISIBLE);
                    }
                } else if (result instanceof Result.Failure) {
                    // On failure the progress dialog is already hidden and the list keeps its
                    // previous contents.
                    ServerExceptionToastKt.showServerErrorToast((Result.Failure) result, TripTimetableActivity.this, false);
                }
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts as back; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
