/*
 * Shows the driver's next scheduled trip in a panel and on a map, keeps it current by polling, and
 * reports the driver's position while a trip runs. onResume starts two RxJava timers. The
 * one-minute timer checks the licence and device and requests the trip overview when no trip is
 * running. The view model answers through LiveData observers: the overview observer fills the
 * panel and requests trip points when the trip definition changes, the detail observer draws
 * markers and sends a first location report, and the running-trip observer marks visited points
 * and refetches the overview once the trip ends. The observers share actualTripId,
 * tripDefinitionId and tripPoints, and both timers live in mCompositeDisposable, which onPause
 * clears.
 */
package com.welratec.btrackdriver.ui.dashboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.base.BaseActivity;
import com.welratec.btrackdriver.model.LanguageItem;
import com.welratec.btrackdriver.model.TripDetailItem;
import com.welratec.btrackdriver.model.TripOverviewItem;
import com.welratec.btrackdriver.model.TripRunningItem;
import com.welratec.btrackdriver.service.LocationService;
import com.welratec.btrackdriver.ui.activation.ActivationActivity;
import com.welratec.btrackdriver.ui.login.LoginActivity;
import com.welratec.btrackdriver.ui.newtrip.NewTripActivity;
import com.welratec.btrackdriver.ui.trippointnavigation.TripPointNavigationActivity;
import com.welratec.btrackdriver.ui.triptimetable.TripTimetableActivity;

import app.student.adapter.LanguageAdapter;
import network.api.ApiClient;
import ui.feedback.ServerExceptionToastKt;
import ui.feedback.UiHelpersKt;
import app.util.LocaleUpdater;
import app.util.MarkerIconFactory;
import app.util.Result;
import app.util.SocketClient;
import app.util.TripConstants;
import app.util.Utility;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DashboardActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
		GoogleMap.OnMarkerClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Null until onMapReady, and drawTripPoints draws nothing while it is null.
	 */
	private GoogleMap googleMap;
	private DashboardViewModel mDashboardViewModel;
	/**
	 * Id of the running trip from the latest overview, where 0 means none. While it is 0 the
	 * one-minute poll refetches the overview and the ten-second poll sends no reports.
	 */
	private int actualTripId;
	/**
	 * Trip definition whose points were last requested. It is reset to 0 in onResume and when a
	 * trip ends, so the next overview requests points again.
	 */
	private int tripDefinitionId;
	/**
	 * True until the first successful overview, so the progress dialog appears only for loads
	 * before that.
	 */
	private boolean refreshEnabled;
	private TripOverviewItem.TripDetail nextTrip;
	private String tripType;
	private String currentLocation;
	private String driverKey;
	/**
	 * Planned start of the next trip in epoch milliseconds, sent with each location report.
	 */
	private long tripStartMillis;
	private CompositeDisposable mCompositeDisposable;
	/**
	 * Points of the current trip definition. observeTripRunning sets visited flags on these
	 * objects and redraws them.
	 */
	private ArrayList<TripDetailItem.PointDetail> tripPoints;
	private boolean tripRunning;
	/**
	 * Set by the first back press and cleared again 2 seconds later.
	 */
	private boolean exitPending;
	/**
	 * Set by the dialog that started the logout: true for logout, false for change school. It is
	 * read when the logout result arrives.
	 */
	private boolean logoutRequested;
	/**
	 * Whether a new trip may be created, recomputed by updateTripStatusMessage.
	 */
	private boolean tripStartAllowed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		// The composite must exist before any timer starts, because each onSubscribe registers its
		// timer with it.
		mCompositeDisposable = new CompositeDisposable();
		refreshEnabled = true;
		tripStartAllowed = true;
		tripPoints = new ArrayList<>();
		((SwipeRefreshLayout) findViewById(R.id.swipeRefresh)).setOnRefreshListener(this);

		mDashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);

		// The map is only requested when Play services are available; otherwise googleMap stays
		// null and no markers are drawn.
		if (Utility.Companion.checkPlayServices(this)) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer);
			if (mapFragment != null) {
				mapFragment.getMapAsync(this);
			}
		}
		TextView tvCurrentDate = findViewById(R.id.tvCurrentDate);
		if (tvCurrentDate != null) {
			tvCurrentDate.setText(Utility.Companion.formatDate("MMM dd, yyyy", Calendar.getInstance().getTimeInMillis(), new Locale(mDashboardViewModel.getUserLanguage())));
		}
		findViewById(R.id.ivTripPreview).setOnClickListener(this);
		findViewById(R.id.fabCreateTrip).setOnClickListener(this);
		findViewById(R.id.fabTimeTable).setOnClickListener(this);
		findViewById(R.id.icMenu).setOnClickListener(this);
		// Observers are registered once here, while the polling that feeds them starts in
		// onResume.
		observeTripOverview();
		observeTripDetail();
		observeTripRunning();
		observeLogout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCompositeDisposable != null) {
			// dispose ends the composite for good, unlike clear in onPause.
			mCompositeDisposable.dispose();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCompositeDisposable != null) {
			// clear disposes both timers but keeps the composite usable, so onResume can add new
			// ones; polling stops while the screen is paused.
			mCompositeDisposable.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		TextView tvCurrentDate = findViewById(R.id.tvCurrentDate);
		if (tvCurrentDate != null) {
			tvCurrentDate.setText(Utility.Companion.formatDate("MMM dd, yyyy", Calendar.getInstance().getTimeInMillis(), new Locale(mDashboardViewModel.getUserLanguage())));
		}
		// Resetting both ids makes the first tick of the trip poll, which fires at once, fetch the
		// overview. That overview then requests trip points again even if the definition has not
		// changed.
		actualTripId = 0;
		tripDefinitionId = 0;
		startTripPolling();
		startLocationPolling();
	}

	private void observeTripOverview() {
		// Starts the location service on success, syncs today's trips, sets the running label, and
		// shows either the trip panel or the no-data panel.
		mDashboardViewModel.getTripOverviewLiveData().observe(this, result -> {
			setDialogVisible(false);
			if (result instanceof Result.Success) {
				// After the first success, background refreshes no longer show the loading dialog.
				refreshEnabled = false;
				startLocationService();
				TripOverviewItem tripOverviewItem = ((Result.Success<TripOverviewItem>) result).getData();
				ArrayList<TripOverviewItem.TripDetail> todayTrips = tripOverviewItem.getTodayTrips();
				if (todayTrips != null) {
					Utility.Companion.performTripDataInsertionAndDeletion(this, todayTrips);
					actualTripId = tripOverviewItem.getActualTripId();
					// A nonzero id means a trip is under way, so the start label and the running
					// badge switch.
					if (actualTripId != 0) {
						((TextView) findViewById(R.id.tvEstStartTrip)).setText(getString(R.string.act_start));
						findViewById(R.id.tvRunning).setVisibility(View.VISIBLE);
					} else {
						((TextView) findViewById(R.id.tvEstStartTrip)).setText(getString(R.string.start));
						findViewById(R.id.tvRunning).setVisibility(View.GONE);
					}
					TripOverviewItem.TripDetail nextTripInfo = tripOverviewItem.getNextTripInfo();
					if (nextTripInfo != null) {
						nextTrip = nextTripInfo;
						// Called after nextTrip is set, so the status message and tripStartAllowed
						// use the new trip.
						updateTripStatusMessage();
						tripType = nextTripInfo.getTripType();

						if (StringsKt.equals(tripType, TripConstants.getPickupLabel(), true)) {
							((ImageView) findViewById(R.id.ivTripType)).setImageDrawable(Utility.Companion.createTextDrawable("P",
									this, R.color.colorPickup));
						} else if (StringsKt.equals(tripType, TripConstants.getDropLabel(), true)) {
							((ImageView) findViewById(R.id.ivTripType)).setImageDrawable(Utility.Companion.createTextDrawable("D",
									this, R.color.colorDrop));
						}
						tripStartMillis = nextTripInfo.getTripStartTimeMillies();
						((TextView) findViewById(R.id.tvBusNumber)).setText(nextTrip != null ? nextTrip.getVehicleNo() : null);
						ArrayList<Integer> scheduleDays = nextTripInfo.getScheduleDays();
						// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and
						// schedule days are matched against it. With days [2, 4] the trip panel
						// appears only on Monday and Wednesday.
						if (scheduleDays.size() > 0) {
							boolean isOtherDay = true;
							for (Integer value : scheduleDays) {
								if (value != null && value.intValue() == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
									isOtherDay = false;
									break;
								}
							}
							if (!isOtherDay) {
								findViewById(R.id.panelNoData).setVisibility(View.GONE);
								findViewById(R.id.panelTripDetail).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.tvTripName)).setText(nextTripInfo.getTripName());
								((TextView) findViewById(R.id.tvDeparture)).setText(nextTripInfo.getTripStartTime());
								((TextView) findViewById(R.id.tvArrival)).setText(nextTripInfo.getTripEndTime());
								((TextView) findViewById(R.id.tvDuration)).setText(nextTripInfo.getTripDuration());
								((TextView) findViewById(R.id.tvTotalStudents)).setText(String.valueOf(nextTripInfo.getNoOfStudents()));
								// Points are only requested when the definition changes, so the
								// minute poll does not reload the markers each time.
								if (tripDefinitionId != nextTripInfo.getTripDefinitionId()) {
									mDashboardViewModel.getTripPointInfo(nextTripInfo.getTripDefinitionId(), actualTripId, tripType);
									if (refreshEnabled) {
										setDialogVisible(true);
									}
								}
								tripDefinitionId = nextTripInfo.getTripDefinitionId();
								// Returning here keeps the trip panel visible; the code below
								// would hide it.
								return;
							}
						}
						// Reached when the schedule days are empty or none of them is today.
						findViewById(R.id.panelTripDetail).setVisibility(View.GONE);
						findViewById(R.id.panelNoData).setVisibility(View.VISIBLE);
						tripDefinitionId = nextTripInfo.getTripDefinitionId();
						return;
					}
				}
				// Reached when there are no trips for today or no next trip.
				findViewById(R.id.panelTripDetail).setVisibility(View.GONE);
				findViewById(R.id.panelNoData).setVisibility(View.VISIBLE);
			} else if (result instanceof Result.Failure) {
				ServerExceptionToastKt.showServerErrorToast((Result.Failure) result, this, true);
			}
		});
	}

	private void observeTripDetail() {
		// Handles the point list requested by the overview observer. An empty list keeps the old
		// markers and only shows a toast.
		mDashboardViewModel.getTripDetailLiveData().observe(this, result -> {
			setDialogVisible(false);
			if (result instanceof Result.Success) {
				TripDetailItem tripDetailItem = ((Result.Success<TripDetailItem>) result).getData();
				ArrayList<TripDetailItem.PointDetail> pointDetail = tripDetailItem.getPointDetail();
				if (pointDetail != null && pointDetail.size() > 0) {
					updateTripStatusMessage();
					tripPoints = pointDetail;
					// the last point of the trip is sent along with the location reports
					driverKey = String.valueOf(pointDetail.get(pointDetail.size() - 1).getLatitude()) + "," + pointDetail.get(pointDetail.size() - 1).getLongitude();
					drawTripPoints(pointDetail);
					// Sends a report at once, so the server gets a position without waiting for
					// the ten-second tick.
					reportLocation();
				} else {
					UiHelpersKt.makeToast(this, getString(R.string.no_pickup_drop_point_found), Toast.LENGTH_SHORT);
				}
			} else if (result instanceof Result.Failure) {
				ServerExceptionToastKt.showServerErrorToast((Result.Failure) result, this, true);
			}
		});
	}

	private void observeTripRunning() {
		// Receives the result of each location report and uses it to detect the end of the trip
		// and to update visited points.
		mDashboardViewModel.getTripRunningLiveData().observe(this, result -> {
			if (result instanceof Result.Success) {
				TripRunningItem tripRunningItem = ((Result.Success<TripRunningItem>) result).getData();
				tripRunning = tripRunningItem.getTripRunning();
				// When the trip this screen tracks has ended, both ids are reset and the overview
				// is fetched again to pick up the next trip.
				if (actualTripId != 0 && !tripRunning) {
					actualTripId = 0;
					tripDefinitionId = 0;
					mDashboardViewModel.getLatestTripData();
					if (refreshEnabled) {
						setDialogVisible(true);
					}
				}
				ArrayList<TripDetailItem.PointDetail> points = tripPoints;
				if (points != null) {
					ArrayList<Integer> visitedPoints = tripRunningItem.getVisitedPoints();
					if (visitedPoints != null) {
						// Each visited id is compared with every point's student point id. With 3
						// visited ids and 10 points that is 30 comparisons; ids that match no
						// point are ignored.
						for (Integer visitedPointId : visitedPoints) {
							Iterator<TripDetailItem.PointDetail> tripPointsIterator = points.iterator();
							while (tripPointsIterator.hasNext()) {
								TripDetailItem.PointDetail pointDetail = tripPointsIterator.next();
								if (visitedPointId != null && visitedPointId.intValue() == pointDetail.getStudentPointId()) {
									pointDetail.setVisited(true);
								}
							}
						}
					}
					// Redrawn on every result, so the markers follow the current visited flags.
					drawTripPoints(points);
				}
			} else if (result instanceof Result.Failure) {
				ServerExceptionToastKt.showServerErrorToast((Result.Failure) result, this, true);
			}
		});
	}

	private void observeLogout() {
		mDashboardViewModel.getLogoutLiveData().observe(this, result -> {
			setDialogVisible(false);
			if (result instanceof Result.Success) {
				mDashboardViewModel.clearSession();
				stopService(new Intent(this, LocationService.class));
				// For a logout the user goes to login. For a school change the activation, the
				// socket connection and the API client are also reset before the activation screen
				// opens.
				if (logoutRequested) {
					UiHelpersKt.openNewActivity(this, LoginActivity.class);
				} else {
					mDashboardViewModel.clearActivation();
					SocketClient.Companion.disconnect();
					ApiClient.reset();
					UiHelpersKt.openNewActivity(this, ActivationActivity.class);
				}
				// Finishing after the next screen starts means back does not return to the
				// dashboard.
				finish();
			} else if (result instanceof Result.Failure) {
				ServerExceptionToastKt.showServerErrorToast((Result.Failure) result, this, false);
			}
		});
	}

	private void startLocationService() {
		// From Android 8.0 a service started from the app has to go through
		// startForegroundService.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(new Intent(this, LocationService.class));
		} else {
			startService(new Intent(this, LocationService.class));
		}
	}

	@SuppressLint("DefaultLocale")
	private String formatDuration(long time) {
		if (time != 0) {
			long seconds = time / 1000;
			long displaySeconds = seconds % 60;
			int minutes = (int) (seconds / 60 % 60);
			int hours = (int) (seconds / (60 * 60) % 24);
			int days = (int) (seconds / (24 * 60 * 60));
			if (days == 0) {
				if (hours == 0) {
					return String.format("%1d min", minutes);
				} else {
					return String.format("%1d hr %1d min", hours, minutes);
				}
			} else {
				return String.format("%d day %1d hr %1d min", days, hours, minutes);
			}
		} else {
			return "";
		}
	}

	/**
	 * Sets the status text and tripStartAllowed from actualTripId and nextTrip. Exceptions are
	 * printed and swallowed, which leaves the earlier values in place.
	 */
	private void updateTripStatusMessage() {
		try {
			if (actualTripId != 0) {
				((TextView) findViewById(R.id.tvTripStatusMessage)).setText(getString(R.string.trip_started));
				// A running trip always blocks trip creation.
				tripStartAllowed = false;
				return;
			}
			if (nextTrip == null) {
				return;
			}
			long delay = nextTrip.getTripStartTimeMillies() - System.currentTimeMillis();
			// toMinutes truncates, so the value is already whole minutes, and abs treats late
			// trips the same as early ones. With a 30-minute threshold, a trip 45 minutes away is
			// allowed (45 > 30), while one 20 minutes away or 20 minutes late is blocked.
			double differenceMinutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(delay));
			// a new trip may only be created when the next trip is further away than the threshold
			tripStartAllowed = Math.ceil(differenceMinutes) > TimeUnit.MILLISECONDS.toMinutes(mDashboardViewModel.getStartTripThreshold());
			if (delay > 0) {
				((TextView) findViewById(R.id.tvTripStatusMessage)).setText(String.format(getString(R.string.trip_start_message), formatDuration(delay)));
			} else {
				String durationString = formatDuration(Math.abs(delay));
				// A trip less than a minute late formats as "0 min", and the previous message is
				// left as it is.
				if (!StringsKt.equals(durationString, "0 min", true)) {
					((TextView) findViewById(R.id.tvTripStatusMessage)).setText(String.format(getString(R.string.trip_delay_message), durationString));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startLocationPolling() {
		// Fires at once and then every 10 seconds, delivered on the main thread. Ticks send
		// reports only while a trip is running, and errors are ignored.
		Observable.interval(0L, 10000L, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.Observer<Long>() {

					@Override
					public void onSubscribe(Disposable d) {
						// Registering the subscription is what lets onPause stop this timer.
						if (mCompositeDisposable != null) {
							mCompositeDisposable.add(d);
						}
					}

					@Override
					public void onNext(Long aLong) {
						if (actualTripId != 0) {
							reportLocation();
						}
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onComplete() {
					}
				});
	}

	private void startTripPolling() {
		// Fires at once and then every 60 seconds. Each tick checks the licence and the device
		// registration. It fetches the overview only when no trip is running; during a trip the
		// location reports produce the updates.
		Observable.interval(0L, 60000L, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.Observer<Long>() {

					@Override
					public void onSubscribe(Disposable d) {
						if (mCompositeDisposable != null) {
							mCompositeDisposable.add(d);
						}
					}

					@Override
					public void onNext(Long aLong) {
						checkLicence();
						handleDeviceNotRegistered();
						if (actualTripId == 0) {
							mDashboardViewModel.getLatestTripData();
							if (refreshEnabled) {
								setDialogVisible(true);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onComplete() {
					}
				});
	}

	private void reportLocation() {
		// Does nothing until LocationService has a position. The position is sent as "lat,lng"
		// text together with the trip id, driverKey and the trip start time.
		Location lastLocation = LocationService.Companion.getCurrentLocation();
		if (lastLocation != null) {
			currentLocation = String.valueOf(lastLocation.getLatitude()) + "," + lastLocation.getLongitude();
			mDashboardViewModel.getCurrentRunningTripPointInfo(actualTripId, currentLocation, driverKey, tripStartMillis);
		}
	}

	private void showChangeLanguageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		View view = LayoutInflater.from(this).inflate(R.layout.lay_dialog_languages, findViewById(R.id.panelMain), false);
		ArrayList<LanguageItem> languages = LanguageItem.Companion.getLanguages(this);
		RecyclerView rvLanguages = view.findViewById(R.id.rvLanguages);

		// The adapter starts on the saved language, and its getLanguageCode supplies the choice
		// when OK is pressed.
		LanguageAdapter languageAdapter = new LanguageAdapter(this, languages, mDashboardViewModel.getUserLanguage());
		languageAdapter.setLanguageItems(languages);
		rvLanguages.setLayoutManager(new LinearLayoutManager(this));
		rvLanguages.setAdapter(languageAdapter);
		builder.setView(view)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
					mDashboardViewModel.setUserLanguage(languageAdapter.getLanguageCode());
					// The code is saved and applied, then this activity finishes and a new one
					// opens, so its text loads in the new locale.
					new LocaleUpdater().updateLocale(this, languageAdapter.getLanguageCode());
					finish();
					dialogInterface.dismiss();
					UiHelpersKt.openNewActivity(this, DashboardActivity.class);
				})
				.setNegativeButton(R.string.cancel, new LanguageCancelListener());
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.change_language));
		dialog.show();
	}

	private void showChangeSchoolDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		String message = String.format(
				getResources().getString(R.string.are_you_sure_change_school),
				mDashboardViewModel.getServerName());
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
					// Marks the coming logout result as a school change.
					logoutRequested = false;
					if (Utility.Companion.isNetworkConnected(this)) {
						mDashboardViewModel.doLogout();
						setDialogVisible(true);
					} else {
						UiHelpersKt.showNoInternetDialog(this);
					}
					dialogInterface.dismiss();
				})
				.setNegativeButton(R.string.no, new SchoolCancelListener());
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.change_school));
		// Forces the dialog window to left-to-right layout, where the platform supports layout
		// direction.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Window window = dialog.getWindow();
			if (window != null) {
				View decorView = window.getDecorView();
				if (decorView != null) {
					decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
			}
		}
		dialog.show();
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_logout))
				.setCancelable(false)
				.setPositiveButton(R.string.yes, (dialogInterface, which) -> {
					// Marks the coming logout result as a plain logout that returns to login.
					logoutRequested = true;
					if (Utility.Companion.isNetworkConnected(this)) {
						mDashboardViewModel.doLogout();
						setDialogVisible(true);
					} else {
						UiHelpersKt.showNoInternetDialog(this);
					}
					dialogInterface.dismiss();
				})
				.setNegativeButton(R.string.no, new LogoutCancelListener());
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.logout));
		dialog.show();
	}

	private void showLicenceExpiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(getString(R.string.licence_message))
				.setCancelable(false)
				.setPositiveButton(R.string.close, (dialogInterface, which) -> {
					dialogInterface.dismiss();
					finish();
				});
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.licence_expired));
		dialog.show();
	}

	private void showTripCreationNotAllowedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		builder.setMessage(getString(R.string.trip_creation_not_allowed_message))
				.setCancelable(false)
				.setPositiveButton(R.string.close, new TripCreationCloseListener());
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.trip_creation_not_allowed));
		dialog.show();
	}

	private void checkLicence() {
		// Runs on every trip poll tick. Without a licence, tracking stops and a dialog appears
		// whose only button closes the activity.
		if (!mDashboardViewModel.isLicence()) {
			mDashboardViewModel.stopTracking();
			showLicenceExpiredDialog();
		}
	}

	private void handleDeviceNotRegistered() {
		// A device reported as inactive ends the session and the location service, then returns to
		// login.
		if (!mDashboardViewModel.isDeviceActive()) {
			stopService(new Intent(this, LocationService.class));
			mDashboardViewModel.clearSession();
			UiHelpersKt.makeToast(this, getString(R.string.device_not_registered), Toast.LENGTH_SHORT);
			finish();
			UiHelpersKt.openNewActivity(this, LoginActivity.class);
		}
	}

	private void openTripNavigation() {
		Intent intent = new Intent(this, TripPointNavigationActivity.class);
		intent.putExtra("tripId", tripDefinitionId);
		// Passes whether the start-trip button is enabled, alongside the ids, trip type and the
		// next trip object.
		intent.putExtra("tripNavigation", findViewById(R.id.fabStartTrip).isEnabled());
		intent.putExtra("actualTripId", actualTripId);
		intent.putExtra("tripType", tripType);
		intent.putExtra("tripData", nextTrip);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		((SwipeRefreshLayout) findViewById(R.id.swipeRefresh)).setRefreshing(false);
		mDashboardViewModel.getLatestTripData();
		if (refreshEnabled) {
			setDialogVisible(true);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// Refreshes the status text here as well, since the map can become ready after the
		// overview has arrived.
		updateTripStatusMessage();
		if (this.googleMap != null) {
			UiSettings uiSettings = this.googleMap.getUiSettings();
			if (uiSettings != null) {
				uiSettings.setMyLocationButtonEnabled(false);
			}
			this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.custom_map_style));
			this.googleMap.setOnMapClickListener(this);
			this.googleMap.setOnMarkerClickListener(this);
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (Utility.Companion.isNetworkConnected(this)) {
			openTripNavigation();
		} else {
			UiHelpersKt.showNoInternetDialog(this);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		onMapClick(marker.getPosition());
		// Returning false lets the map also apply its default marker handling after navigation is
		// opened.
		return false;
	}

	private void drawTripPoints(ArrayList<TripDetailItem.PointDetail> pointDetails) {
		// Redraws every point and fits the camera to them. It does nothing before the map is ready
		// or for an empty list.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (googleMap != null) {
			if (pointDetails.size() > 0) {
				// Clearing first keeps redraws from stacking markers on the old ones.
				googleMap.clear();
				// Only intermediate points are numbered, starting at 1: the list start, A, B, end
				// gives A number 1 and B number 2.
				int index = 0;
				for (int i = 0; i < pointDetails.size(); i++) {
					LatLng latLng;
					// Start and end are recognised by point name, ignoring case. The start marker
					// gets no tag; the others are tagged with their student point id.
					if (StringsKt.equals(pointDetails.get(i).getPointName(), "start", true)) {
						latLng = new LatLng(pointDetails.get(i).getLatitude(), pointDetails.get(i).getLongitude());
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
								MarkerIconFactory.Companion.createMarkerIcon(this, R.drawable.ic_start_flag_small)
						));
						googleMap.addMarker(markerOptions);
					} else if (StringsKt.equals(pointDetails.get(i).getPointName(), "end", true)) {
						latLng = new LatLng(pointDetails.get(i).getLatitude(), pointDetails.get(i).getLongitude());
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
								MarkerIconFactory.Companion.createMarkerIcon(this, R.drawable.ic_end_flag_small)
						));
						Marker marker = googleMap.addMarker(markerOptions);
						marker.setTag(pointDetails.get(i).getStudentPointId());
					} else {
						index++;
						if (pointDetails.get(i).isVisited()) {
							latLng = new LatLng(pointDetails.get(i).getLatitude(), pointDetails.get(i).getLongitude());
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(latLng);
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
									MarkerIconFactory.Companion.createIndexedMarkerIcon(this, R.drawable.ic_visited_flag, index)
							));
							Marker marker = googleMap.addMarker(markerOptions);
							marker.setTag(pointDetails.get(i).getStudentPointId());
						} else {
							latLng = new LatLng(pointDetails.get(i).getLatitude(), pointDetails.get(i).getLongitude());
							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions.position(latLng);
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
									MarkerIconFactory.Companion.createIndexedMarkerIcon(this, R.drawable.ic_upcoming_flag, index)
							));
							Marker marker = googleMap.addMarker(markerOptions);
							marker.setTag(pointDetails.get(i).getStudentPointId());
						}
					}
					builder.include(latLng);
				}
				// 50 px of top map padding plus 100 px of bounds padding keep markers away from
				// the edges.
				googleMap.setPadding(0, 50, 0, 0);
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
				CameraPosition cameraPosition = googleMap.getCameraPosition();
				if (cameraPosition != null) {
					// zoom out slightly from the fitted bounds
					float currentZoom = cameraPosition.zoom;
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), currentZoom - 0.7f));
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A second press within 2 seconds of the first exits. Otherwise a toast appears and a
		// timer clears the flag.
		if (exitPending) {
			super.onBackPressed();
		} else {
			exitPending = true;
			UiHelpersKt.makeToast(this, getString(R.string.back_again_exit), Toast.LENGTH_SHORT);
			Handler handler = new Handler();
			handler.postDelayed(() -> exitPending = false, 2000L);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.ivTripPreview) {
			if (Utility.Companion.isNetworkConnected(this)) {
				openTripNavigation();
			} else {
				UiHelpersKt.showNoInternetDialog(this);
			}
		} else if (id == R.id.fabCreateTrip) {
			// Recomputed at click time because whether creation is allowed changes with the clock.
			updateTripStatusMessage();
			if (Utility.Companion.isNetworkConnected(this)) {
				if (tripStartAllowed) {
					Intent intent = new Intent(this, NewTripActivity.class);
					startActivity(intent);
				} else {
					showTripCreationNotAllowedDialog();
				}
			} else {
				UiHelpersKt.showNoInternetDialog(this);
			}
		} else if (id == R.id.fabTimeTable) {
			if (Utility.Companion.isNetworkConnected(this)) {
				Intent intent = new Intent(this, TripTimetableActivity.class);
				startActivity(intent);
			} else {
				UiHelpersKt.showNoInternetDialog(this);
			}
		} else if (id == R.id.icMenu) {
			ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.MyPopupMenu);
			PopupMenu popupMenu = new PopupMenu(wrapper, v, Gravity.CENTER);
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.setting_menu, popupMenu.getMenu());

			MenuItem menuItem = popupMenu.getMenu().findItem(R.id.version);
			menuItem.setTitle(getString(R.string.version) + " 2.9");

			popupMenu.setOnMenuItemClickListener(item -> {
				int itemId = item.getItemId();
				// Changing the language needs the network before the dialog opens. School change
				// and logout check the network only after the user confirms.
				if (itemId == R.id.change_language) {
					if (Utility.Companion.isNetworkConnected(this)) {
						showChangeLanguageDialog();
					} else {
						UiHelpersKt.showNoInternetDialog(this);
					}
				} else if (itemId == R.id.change_server) {
					showChangeSchoolDialog();
				} else if (itemId == R.id.logout) {
					showLogoutDialog();
				}
				return true;
			});
			popupMenu.show();
		}
	}
}
