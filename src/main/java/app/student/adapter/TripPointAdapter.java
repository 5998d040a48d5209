/*
 * Shows a trip's points in a RecyclerView list: each row gets the point name with its type,
 * address, students and a coloured status from the status map. The list and the status map are
 * replaced whole by their setters, and each replacement redraws every row. Rows named start or end
 * get flag icons at the first and last positions. Other rows get a stop number counted from the
 * list order up to that row. Clicks report the row's position to an optional listener.
 */
package app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.PointStatusItem;
import com.welratec.btrackdriver.model.TripDetailItem;

import java.util.ArrayList;
import java.util.Hashtable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class TripPointAdapter extends RecyclerView.Adapter<TripPointAdapter.PointViewHolder> {
  // number of the intermediate stop bound last, counted in list order
  private int stopNumber;
  @NotNull
  private final Context context;
  /**
   * The caller's list is held as given, and bind writes the localized status back into its items.
   */
  @NotNull
  private ArrayList<TripDetailItem.PointDetail> pointList;
  private final TripPointAdapter.OnPointClickListener listener;
  @NotNull
  private  Hashtable<Integer, PointStatusItem> statusMap;

  static {
    new Companion(null);
  }

  public TripPointAdapter(@NotNull Context mContext, TripPointAdapter.OnPointClickListener listener) {
    Intrinsics.checkParameterIsNotNull(mContext, "mContext");
    this.context = mContext;
    this.pointList = new ArrayList<>();
    this.listener = listener;
    this.statusMap = new Hashtable<>();
  }

  @Override
  public int getItemCount() {
    return pointList.size();
  }

  @Override
  public void onBindViewHolder(PointViewHolder holder, final int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    // bind reads the holder's own adapter position, not the position passed in.
    holder.bind();
  }

  public final void setPointList(@NotNull ArrayList<TripDetailItem.PointDetail> item) {
    Intrinsics.checkParameterIsNotNull(item, "item");
    // bind recounts stopNumber for each row, so this reset only clears the last value.
    this.stopNumber = 0;
    this.pointList = item;
    this.notifyDataSetChanged();
  }

  public final void setStatusMap(@NotNull Hashtable<Integer, PointStatusItem> htStatusData) {
    Intrinsics.checkParameterIsNotNull(htStatusData, "htStatusData");
    this.stopNumber = 0;
    this.statusMap = htStatusData;
    this.notifyDataSetChanged();
  }

  @Override
  public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    View view = LayoutInflater.from(this.context).inflate(R.layout.lay_trip_point, parent, false);
    return this.new PointViewHolder(view);
  }

  @NotNull
  public final Object getItem(int position) {
    // Returns the raw point object; a position outside the list throws from ArrayList.
    return this.pointList.get(position);
  }

  public interface OnPointClickListener {
    void onPointClick(int position);
  }

  public final class PointViewHolder extends RecyclerView.ViewHolder {

    public PointViewHolder(View itemView) {
      super(itemView);
      Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }

    /**
     * Matches the raw English status names; any other value, or a point with no map entry, falls
     * through to light grey.
     */
    private final int getStatusColor(TripDetailItem.PointDetail pointItem) {
      Context context;
      // The raw status from the map: pointItem holds the localized text after bind.
      PointStatusItem statusItem = TripPointAdapter.this.statusMap.get(pointItem.getStudentPointId());
      String pointStatus = statusItem != null ? statusItem.getPointStatus() : null;
      if (pointStatus != null) {
        // Each hash case is still confirmed by equals, so a different string with the same hash
        // falls through to the default.
        switch(pointStatus.hashCode()) {
          case -1990013253:
            if (pointStatus.equals("Missed")) {
              context = TripPointAdapter.this.context;
              return ContextCompat.getColor(context, R.color.colorAbsent);
            }
            break;
          case 1371335996:
            if (pointStatus.equals("Upcoming")) {
              context = TripPointAdapter.this.context;
              return ContextCompat.getColor(context, R.color.colorEnable);
            }
            break;
          case 2131413770:
            if (pointStatus.equals("Visited")) {
              context = TripPointAdapter.this.context;
              return ContextCompat.getColor(context, R.color.colorVisitedMarker);
            }
        }
      }

      context = TripPointAdapter.this.context;
      return ContextCompat.getColor(context, R.color.colorLightGrey);
    }

    public final void bind() {
      // The item at the holder's current adapter position supplies every field shown in this row.
      TripDetailItem.PointDetail pointItem = TripPointAdapter.this.pointList.get(this.getAdapterPosition());
      String students = "";
      String pointType;
      if (TripPointAdapter.this.statusMap.containsKey(pointItem.getStudentPointId())) {
        PointStatusItem statusItem = TripPointAdapter.this.statusMap.get(pointItem.getStudentPointId());
        students = null;
        String localizedStatus = null;
        if (statusItem != null) {
          Context context = TripPointAdapter.this.context;
          PointStatusItem currentStatus = TripPointAdapter.this.statusMap.get(pointItem.getStudentPointId());
          // The raw status from the map is passed in and turned into display text using the
          // adapter's context.
          localizedStatus = statusItem.getPointStatusLocalize(context, currentStatus != null ? currentStatus.getPointStatus() : null);
        }

        // Overwrites the item's status with the localized text, changing the object held in
        // pointList.
        pointItem.setPointStatus(localizedStatus);
        PointStatusItem typeItem = TripPointAdapter.this.statusMap.get(pointItem.getStudentPointId());
        pointType = typeItem != null ? typeItem.getType() : null;
        PointStatusItem studentsItem = TripPointAdapter.this.statusMap.get(pointItem.getStudentPointId());
        if (studentsItem != null) {
          students = studentsItem.getStudents();
        }
      } else {
        // "--" marks a point with no status entry, and the type suffix is left empty.
        pointItem.setPointStatus("--");
        pointType = "";
      }

      // The type is appended straight after the name with no separator.
      String pointName = Intrinsics.stringPlus(pointItem.getPointName(), pointType);
      TextView textView = (TextView)this.itemView.findViewById(ResourceIds.tvPointName);
      Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tvPointName");
      textView.setText(pointName);
      textView = (TextView)this.itemView.findViewById(ResourceIds.tvPointAddress);
      Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tvPointAddress");
      textView.setText(pointItem.getLocation());
      textView = (TextView)this.itemView.findViewById(ResourceIds.tvTotalStudents);
      Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tvTotalStudents");
      textView.setText(students);
      TextView statusView = (TextView)this.itemView.findViewById(ResourceIds.tvPointStatus);
      // The colour is taken from the raw map status, because the item now holds localized text
      // that the English names would not match.
      statusView.setTextColor(this.getStatusColor(pointItem));
      statusView = (TextView)this.itemView.findViewById(ResourceIds.tvPointStatus);
      Intrinsics.checkExpressionValueIsNotNull(statusView, "itemView.tvPointStatus");
      String status = pointItem.getPointStatus();
      // Guards against a null status from the localized lookup.
      if (status == null) {
        status = "--";
      }

      statusView.setText(status);
      // The start flag and hidden number apply only at position 0, and the end flag only at the
      // last position. A start or end point anywhere else leaves the number and icon as they were.
      if (StringsKt.equals(pointItem.getPointName(), "start", true)) {
        if (this.getAdapterPosition() == 0) {
          textView = (TextView)this.itemView.findViewById(ResourceIds.tvPointNumber);
          Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tvPointNumber");
          textView.setVisibility(View.GONE);
          ((AppCompatImageView)this.itemView.findViewById(ResourceIds.ivTripStopIcon)).setImageDrawable(ContextCompat.getDrawable(TripPointAdapter.this.context, R.drawable.ic_start_flag));
        }
      } else if (StringsKt.equals(pointItem.getPointName(), "end", true)) {
        if (this.getAdapterPosition() == TripPointAdapter.this.pointList.size() - 1) {
          textView = (TextView)this.itemView.findViewById(ResourceIds.tvPointNumber);
          Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tvPointNumber");
          textView.setVisibility(View.GONE);
          ((AppCompatImageView)this.itemView.findViewById(ResourceIds.ivTripStopIcon)).setImageDrawable(ContextCompat.getDrawable(TripPointAdapter.this.context, R.drawable.ic_end_flag));
        }
      } else {
        // Counts the points up to and including this row that are neither start nor end, ignoring
        // case. For the list Start, A, B, End, the row at position 2 counts A and B and shows 2.
        // The count is recomputed for each bind, so it stays right whatever order rows are bound
        // in.
        TripPointAdapter adapter = TripPointAdapter.this;
        adapter.stopNumber = 0;
        for (int i = 0; i <= this.getAdapterPosition(); i++) {
          String name = adapter.pointList.get(i).getPointName();
          if (!StringsKt.equals(name, "start", true) && !StringsKt.equals(name, "end", true)) adapter.stopNumber++;
        }
        textView = (TextView)this.itemView.findViewById(ResourceIds.tvPointNumber);
        Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tvPointNumber");
        textView.setVisibility(View.VISIBLE);
        textView.setText(String.valueOf(TripPointAdapter.this.stopNumber));
        ((AppCompatImageView)this.itemView.findViewById(ResourceIds.ivTripStopIcon)).setImageDrawable(ContextCompat.getDrawable(TripPointAdapter.this.context, R.drawable.ic_stoppage));
      }

      // A new click listener is set on each bind, replacing the one from the row's previous use.
      this.itemView.setOnClickListener(new View.OnClickListener() {
        public final void onClick(View view) {
          OnPointClickListener clickListener = TripPointAdapter.this.listener;
          if (clickListener != null) {
            // The position is read when the click happens, so it reflects any move since the row
            // was bound.
            clickListener.onPointClick(PointViewHolder.this.getAdapterPosition());
          }

        }
      });
    }
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
