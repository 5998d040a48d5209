/*
 * Fills a RecyclerView with one row per trip detail. Each row shows or hides its pickup and drop
 * panels from two availability flags, fills the time, vehicle, duration and student-count fields,
 * and draws lettered "P" and "D" badges. It then marks the scheduled weekdays by clearing all
 * seven day buttons and re-checking each listed day. The adapter owns the trip list and the
 * context. The inner holder reads both through its enclosing-instance reference, so rows always
 * reflect whatever list setItems stored last.
 */
package app.student.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Utility;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.TripOverviewItem;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Adapter whose rows are inflated from a single child layout, with no view types. Binding is
 * delegated entirely to TripViewHolder.bindTrip.
 */
public final class TripOverviewAdapter extends RecyclerView.Adapter<TripOverviewAdapter.TripViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setItems runs. setItems stores the caller's list
     * reference rather than a copy, so later changes the caller makes to that list are read on the
     * next bind.
     */
    private ArrayList<TripOverviewItem.TripDetail> trips;
    /**
     * Used only in bindTrip to build the pickup and drop badge drawables.
     */
    private final Context context;

    public TripOverviewAdapter(Context mContext) {
        // Throws immediately on a null context instead of failing later during a bind.
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.context = mContext;
        this.trips = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.trips.size();
    }

    @Override
    public void onBindViewHolder(@NotNull TripViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The row is taken from the holder's adapter position rather than the position argument,
        // and bindTrip indexes trips with that value.
        holder.bindTrip(holder.getAdapterPosition());
    }

    /**
     * Replaces the whole list at once. There is no per-item diffing, so every visible row is
     * rebound.
     */
    public final void setItems(@NotNull ArrayList<TripOverviewItem.TripDetail> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        this.trips = items;
        // Without this call RecyclerView would keep showing rows for the old list and could ask
        // for positions beyond the new list's size.
        this.notifyDataSetChanged();
    }

    @NotNull
    @Override
    public TripViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The view is inflated with the parent so that layout params from the parent apply, and
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_overview_child, parent, false);
        return new TripViewHolder(view);
    }

    /**
     * Non-static inner class, so bindTrip can read the adapter's trips and context directly. Views
     * are looked up by id on every bind, not cached in fields.
     */
    public final class TripViewHolder extends RecyclerView.ViewHolder {
        public TripViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }

        /**
         * Unchecks and disables all seven day buttons. Holders are recycled, so without this a row
         * would keep days checked from the trip it showed before. Each button is fetched twice by
         * the same id, and both lookups return the same view.
         */
        private void resetDayRadios() {
            AppCompatRadioButton rbMon = itemView.findViewById(R.id.rbMon);
            Intrinsics.checkNotNullExpressionValue(rbMon, "itemView.rbMon");
            rbMon.setChecked(false);
            AppCompatRadioButton rbMon2 = itemView.findViewById(R.id.rbMon);
            Intrinsics.checkNotNullExpressionValue(rbMon2, "itemView.rbMon");
            rbMon2.setEnabled(false);
            AppCompatRadioButton rbTue = itemView.findViewById(R.id.rbTue);
            Intrinsics.checkNotNullExpressionValue(rbTue, "itemView.rbTue");
            rbTue.setChecked(false);
            AppCompatRadioButton rbTue2 = itemView.findViewById(R.id.rbTue);
            Intrinsics.checkNotNullExpressionValue(rbTue2, "itemView.rbTue");
            rbTue2.setEnabled(false);
            AppCompatRadioButton rbWed = itemView.findViewById(R.id.rbWed);
            Intrinsics.checkNotNullExpressionValue(rbWed, "itemView.rbWed");
            rbWed.setChecked(false);
            AppCompatRadioButton rbWed2 = itemView.findViewById(R.id.rbWed);
            Intrinsics.checkNotNullExpressionValue(rbWed2, "itemView.rbWed");
            rbWed2.setEnabled(false);
            AppCompatRadioButton rbThu = itemView.findViewById(R.id.rbThu);
            Intrinsics.checkNotNullExpressionValue(rbThu, "itemView.rbThu");
            rbThu.setChecked(false);
            AppCompatRadioButton rbThu2 = itemView.findViewById(R.id.rbThu);
            Intrinsics.checkNotNullExpressionValue(rbThu2, "itemView.rbThu");
            rbThu2.setEnabled(false);
            AppCompatRadioButton rbFri = itemView.findViewById(R.id.rbFri);
            Intrinsics.checkNotNullExpressionValue(rbFri, "itemView.rbFri");
            rbFri.setChecked(false);
            AppCompatRadioButton rbFri2 = itemView.findViewById(R.id.rbFri);
            Intrinsics.checkNotNullExpressionValue(rbFri2, "itemView.rbFri");
            rbFri2.setEnabled(false);
            AppCompatRadioButton rbSat = itemView.findViewById(R.id.rbSat);
            Intrinsics.checkNotNullExpressionValue(rbSat, "itemView.rbSat");
            rbSat.setChecked(false);
            AppCompatRadioButton rbSat2 = itemView.findViewById(R.id.rbSat);
            Intrinsics.checkNotNullExpressionValue(rbSat2, "itemView.rbSat");
            rbSat2.setEnabled(false);
            AppCompatRadioButton rbSun = itemView.findViewById(R.id.rbSun);
            Intrinsics.checkNotNullExpressionValue(rbSun, "itemView.rbSun");
            rbSun.setChecked(false);
            AppCompatRadioButton rbSun2 = itemView.findViewById(R.id.rbSun);
            Intrinsics.checkNotNullExpressionValue(rbSun2, "itemView.rbSun");
            rbSun2.setEnabled(false);
        }

        // Schedule days run from 1 (Sunday) to 7 (Saturday)
        private void highlightDay(int day) {
            // Checks and enables only the one button that matches the day, so it depends on
            // resetDayRadios having cleared the row first. Example: day 4 reaches case 4 and turns
            // on rbWed. Any value outside 1..7 matches no case and changes nothing.
            switch (day) {
                case 1:
                    AppCompatRadioButton rbSun = itemView.findViewById(R.id.rbSun);
                    Intrinsics.checkNotNullExpressionValue(rbSun, "itemView.rbSun");
                    rbSun.setChecked(true);
                    AppCompatRadioButton rbSun2 = itemView.findViewById(R.id.rbSun);
                    Intrinsics.checkNotNullExpressionValue(rbSun2, "itemView.rbSun");
                    rbSun2.setEnabled(true);
                    break;
                case 2:
                    AppCompatRadioButton rbMon = itemView.findViewById(R.id.rbMon);
                    Intrinsics.checkNotNullExpressionValue(rbMon, "itemView.rbMon");
                    rbMon.setChecked(true);
                    AppCompatRadioButton rbMon2 = itemView.findViewById(R.id.rbMon);
                    Intrinsics.checkNotNullExpressionValue(rbMon2, "itemView.rbMon");
                    rbMon2.setEnabled(true);
                    break;
                case 3:
                    AppCompatRadioButton rbTue = itemView.findViewById(R.id.rbTue);
                    Intrinsics.checkNotNullExpressionValue(rbTue, "itemView.rbTue");
                    rbTue.setChecked(true);
                    AppCompatRadioButton rbTue2 = itemView.findViewById(R.id.rbTue);
                    Intrinsics.checkNotNullExpressionValue(rbTue2, "itemView.rbTue");
                    rbTue2.setEnabled(true);
                    break;
                case 4:
                    AppCompatRadioButton rbWed = itemView.findViewById(R.id.rbWed);
                    Intrinsics.checkNotNullExpressionValue(rbWed, "itemView.rbWed");
                    rbWed.setChecked(true);
                    AppCompatRadioButton rbWed2 = itemView.findViewById(R.id.rbWed);
                    Intrinsics.checkNotNullExpressionValue(rbWed2, "itemView.rbWed");
                    rbWed2.setEnabled(true);
                    break;
                case 5:
                    AppCompatRadioButton rbThu = itemView.findViewById(R.id.rbThu);
                    Intrinsics.checkNotNullExpressionValue(rbThu, "itemView.rbThu");
                    rbThu.setChecked(true);
                    AppCompatRadioButton rbThu2 = itemView.findViewById(R.id.rbThu);
                    Intrinsics.checkNotNullExpressionValue(rbThu2, "itemView.rbThu");
                    rbThu2.setEnabled(true);
                    break;
                case 6:
                    AppCompatRadioButton rbFri = itemView.findViewById(R.id.rbFri);
                    Intrinsics.checkNotNullExpressionValue(rbFri, "itemView.rbFri");
                    rbFri.setChecked(true);
                    AppCompatRadioButton rbFri2 = itemView.findViewById(R.id.rbFri);
                    Intrinsics.checkNotNullExpressionValue(rbFri2, "itemView.rbFri");
                    rbFri2.setEnabled(true);
                    break;
                case 7:
                    AppCompatRadioButton rbSat = itemView.findViewById(R.id.rbSat);
                    Intrinsics.checkNotNullExpressionValue(rbSat, "itemView.rbSat");
                    rbSat.setChecked(true);
                    AppCompatRadioButton rbSat2 = itemView.findViewById(R.id.rbSat);
                    Intrinsics.checkNotNullExpressionValue(rbSat2, "itemView.rbSat");
                    rbSat2.setEnabled(true);
                    break;
            }
        }

        /**
         * Everything is read from trips at the given index, so the position must be within the
         * current list. Each branch below sets both panels explicitly, which keeps recycled rows
         * from inheriting visibility from an earlier trip.
         */
        public final void bindTrip(int position) {
            // Visibility table: both flags true shows both panels. Drop only shows drop and hides
            // pickup. Pickup only shows pickup and hides drop. Neither flag hides both.
            if (trips.get(position).isDropAvailable() && trips.get(position).isPickupAvailable()) {
                LinearLayout panelPickup = itemView.findViewById(R.id.panelPickup);
                Intrinsics.checkNotNullExpressionValue(panelPickup, "itemView.panelPickup");
                panelPickup.setVisibility(View.VISIBLE);
                LinearLayout panelDrop = itemView.findViewById(R.id.panelDrop);
                Intrinsics.checkNotNullExpressionValue(panelDrop, "itemView.panelDrop");
                panelDrop.setVisibility(View.VISIBLE);
            } else if (trips.get(position).isDropAvailable()) {
                LinearLayout panelDrop2 = itemView.findViewById(R.id.panelDrop);
                Intrinsics.checkNotNullExpressionValue(panelDrop2, "itemView.panelDrop");
                panelDrop2.setVisibility(View.VISIBLE);
                LinearLayout panelPickup2 = itemView.findViewById(R.id.panelPickup);
                Intrinsics.checkNotNullExpressionValue(panelPickup2, "itemView.panelPickup");
                panelPickup2.setVisibility(View.GONE);
            } else {
                // Drop is false on this path, so only the pickup flag decides its panel, and the
                // drop panel is hidden after either branch.
                if (trips.get(position).isPickupAvailable()) {
                    LinearLayout panelPickup3 = itemView.findViewById(R.id.panelPickup);
                    Intrinsics.checkNotNullExpressionValue(panelPickup3, "itemView.panelPickup");
                    panelPickup3.setVisibility(View.VISIBLE);
                } else {
                    LinearLayout panelPickup4 = itemView.findViewById(R.id.panelPickup);
                    Intrinsics.checkNotNullExpressionValue(panelPickup4, "itemView.panelPickup");
                    panelPickup4.setVisibility(View.GONE);
                }
                LinearLayout panelDrop3 = itemView.findViewById(R.id.panelDrop);
                Intrinsics.checkNotNullExpressionValue(panelDrop3, "itemView.panelDrop");
                panelDrop3.setVisibility(View.GONE);
            }
            // All text fields are filled whatever the panel visibility, so a hidden panel still
            // holds this trip's values.
            TextView tvTripName = itemView.findViewById(R.id.tvTripName);
            Intrinsics.checkNotNullExpressionValue(tvTripName, "itemView.tvTripName");
            tvTripName.setText(trips.get(position).getTripName());
            TextView tvBusNo = itemView.findViewById(R.id.tvBusNo);
            Intrinsics.checkNotNullExpressionValue(tvBusNo, "itemView.tvBusNo");
            tvBusNo.setText(trips.get(position).getVehicleNo());
            TextView tvPickupDeparture = itemView.findViewById(R.id.tvPickupDeparture);
            Intrinsics.checkNotNullExpressionValue(tvPickupDeparture, "itemView.tvPickupDeparture");
            // The pickup times use the plain trip start and end getters, while the drop times
            // below use the drop-specific ones.
            tvPickupDeparture.setText(trips.get(position).getTripStartTime());
            TextView tvPickupArrival = itemView.findViewById(R.id.tvPickupArrival);
            Intrinsics.checkNotNullExpressionValue(tvPickupArrival, "itemView.tvPickupArrival");
            tvPickupArrival.setText(trips.get(position).getTripEndTime());
            TextView tvDropDeparture = itemView.findViewById(R.id.tvDropDeparture);
            Intrinsics.checkNotNullExpressionValue(tvDropDeparture, "itemView.tvDropDeparture");
            tvDropDeparture.setText(trips.get(position).getDropTripStartTime());
            TextView tvDropArrival = itemView.findViewById(R.id.tvDropArrival);
            Intrinsics.checkNotNullExpressionValue(tvDropArrival, "itemView.tvDropArrival");
            tvDropArrival.setText(trips.get(position).getDropTripEndTime());
            TextView tvPickupDuration = itemView.findViewById(R.id.tvPickupDuration);
            Intrinsics.checkNotNullExpressionValue(tvPickupDuration, "itemView.tvPickupDuration");
            tvPickupDuration.setText(trips.get(position).getTripDuration());
            TextView tvDropDuration = itemView.findViewById(R.id.tvDropDuration);
            Intrinsics.checkNotNullExpressionValue(tvDropDuration, "itemView.tvDropDuration");
            tvDropDuration.setText(trips.get(position).getTripDurationDrop());
            TextView tvTotalStudents = itemView.findViewById(R.id.tvTotalStudents);
            Intrinsics.checkNotNullExpressionValue(tvTotalStudents, "itemView.tvTotalStudents");
            // The count is converted to a String first, because passing an int to TextView.setText
            // would treat it as a string resource id.
            tvTotalStudents.setText(String.valueOf(trips.get(position).getNoOfStudents()));
            AppCompatImageView ivTripTypePickup = itemView.findViewById(R.id.ivTripTypePickup);
            // The badges are rebuilt on every bind from a fixed letter and a color resource, using
            // the constructor's context. Both image views get a badge even when their panel is
            // hidden.
            Drawable pickupDrawable = Utility.Companion.createTextDrawable("P", context, R.color.colorPickup);
            ivTripTypePickup.setImageDrawable(pickupDrawable);
            AppCompatImageView ivTripTypeDrop = itemView.findViewById(R.id.ivTripTypeDrop);
            Drawable dropDrawable = Utility.Companion.createTextDrawable("D", context, R.color.colorDrop);
            ivTripTypeDrop.setImageDrawable(dropDrawable);
            // Must run before the loop below, since highlightDay only turns buttons on. Reversing
            // the order would clear the days just marked.
            resetDayRadios();
            // An empty schedule list leaves every day button unchecked and disabled.
            int size = trips.get(position).getScheduleDays().size();
            for (int i = 0; i < size; i++) {
                // Days outside 1..7 are skipped, and repeated days just set the same button twice.
                highlightDay(trips.get(position).getScheduleDays().get(i));
            }
        }
    }
}
