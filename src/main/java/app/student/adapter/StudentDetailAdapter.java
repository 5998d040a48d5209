/*
 * Renders the students at one stop. Each row shows name, class, division, address, photo and
 * attendance, plus a note when the student boarded another trip or stepped in or out at another
 * stop. The fields status, tripType and pointName describe the stop as a whole. updateData sets
 * all of them together with the list, and setStatus changes the status alone. The holder's bind
 * reads these fields together with the student at its adapter position and applies the icon, text,
 * color and visibility that the private helpers derive. Status is matched against the literals
 * "Visited", "Missed" and "Upcoming"; any other value falls to the default branches.
 */
package app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.StudentItem;
import com.welratec.btrackdriver.widget.CircleImageView;

import java.util.ArrayList;

import app.resources.ResourceIds;
import app.util.MarkerIconFactory;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StudentDetailAdapter extends RecyclerView.Adapter<StudentDetailAdapter.StudentDetailViewHolder> {
    private final Context context;
    private String pointName;
    private ArrayList<StudentItem.StudentInfo> students;
    /**
     * Stop status, which may be null because neither updateData nor setStatus checks it.
     * getAttendanceIcon tests for null, and the Kotlin StringsKt.equals calls in bind treat null
     * as unequal.
     */
    private String status;
    private String tripType;

    public StudentDetailAdapter(final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "mContext");
        this.context = context;
        this.students = new ArrayList<>();
        this.tripType = "";
        this.pointName = "";
    }

    // Attendance icon only applies to visited or missed stops
    private int getAttendanceIcon(final StudentItem.StudentInfo info) {
        final String status = this.status;
        // This comparison is case-sensitive, unlike the "Upcoming" checks in bind. For example,
        // "Visited" with an attending student gives the blue verified icon, while "visited",
        // "Upcoming" or null gives the not-attend icon whatever the attendance.
        if (status != null && (status.equals("Visited") || status.equals("Missed"))) {
            return info.isAttend() ? R.drawable.ic_verified_blue : R.drawable.ic_absent;
        }
        return R.drawable.ic_not_attend;
    }

    private String getStatusText(final StudentItem.StudentInfo info) {
        // The wrong-trip flag wins over the wrong-point flag, so a student flagged as both gets
        // only the wrong-bus text. getStatusColor uses the same priority.
        if (info.isOtherTripStudent()) {
            return this.context.getString(R.string.student_enter_in_wrong_bus);
        }
        if (info.isOtherPointStudent()) {
            // action is compared ignoring case: "DROP" selects the step-out message, and any other
            // value, including null, selects step-in.
            return this.context.getString(StringsKt.equals(info.getAction(), "drop", true)
                    ? R.string.student_step_out_at_another_location
                    : R.string.student_step_in_at_another_location);
        }
        // Students with neither flag get empty text, and getStatusVisibility hides their status
        // view anyway.
        return "";
    }

    private int getStatusColor(final StudentItem.StudentInfo info) {
        final int color;
        if (info.isOtherTripStudent()) {
            color = R.color.colorAbsent;
        }
        else if (info.isOtherPointStudent()) {
            color = R.color.colorEnable;
        }
        else {
            color = R.color.colorBlack;
        }
        return ContextCompat.getColor(this.context, color);
    }

    private int getStatusVisibility(final StudentItem.StudentInfo info) {
        // The view is visible only when the student has the wrong-trip or the wrong-point flag.
        return !info.isOtherTripStudent() && !info.isOtherPointStudent() ? View.GONE : View.VISIBLE;
    }

    @Override
    public int getItemCount() {
        return this.students.size();
    }

    @Override
    public void onBindViewHolder(final StudentDetailViewHolder studentDetailViewHolder, final int position) {
        Intrinsics.checkParameterIsNotNull(studentDetailViewHolder, "holder");
        // bind does not use the position argument; it reads the holder's own adapter position,
        // which matches it during a bind.
        studentDetailViewHolder.bind();
    }

    @Override
    public StudentDetailViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.lay_student_detail_overview, viewGroup, false);
        return new StudentDetailViewHolder(inflate);
    }

    public final void setStatus(final String status) {
        this.status = status;
        this.notifyDataSetChanged();
    }

    /**
     * status may be null, but the other three arguments are null-checked. The list is kept by
     * reference, so later changes the caller makes to it appear after the next refresh.
     */
    public final void updateData(final ArrayList<StudentItem.StudentInfo> students, final String status, final String tripType, final String pointName) {
        Intrinsics.checkParameterIsNotNull(students, "students");
        Intrinsics.checkParameterIsNotNull(tripType, "tripType");
        Intrinsics.checkParameterIsNotNull(pointName, "pointName");
        this.status = status;
        this.pointName = pointName;
        this.tripType = tripType;
        this.students = students;
        this.notifyDataSetChanged();
    }

    public final class StudentDetailViewHolder extends RecyclerView.ViewHolder {
        public StudentDetailViewHolder(final View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
        }

        public final void bind() {
            final StudentItem.StudentInfo studentInfo = students.get(this.getAdapterPosition());
            Intrinsics.checkExpressionValueIsNotNull(studentInfo, "alStudent[adapterPosition]");
            // The trip status is appended directly after the last name with no separator. For
            // example, first "A", last "B" and status "(X)" give "A B(X)".
            final String studentName = studentInfo.getFirstName() + " " + studentInfo.getLastName() + studentInfo.getStudentTripStatus();
            final String className = studentInfo.getMClass() + " " + context.getString(R.string.standard);
            final String divisionName = studentInfo.getDivision() + " " + context.getString(R.string.division);
            final TextView textView = (TextView)itemView.findViewById(ResourceIds.tvStudentName);
            Intrinsics.checkExpressionValueIsNotNull(textView, "itemView.tvStudentName");
            textView.setText(studentName);
            final TextView textView2 = (TextView)itemView.findViewById(ResourceIds.tvClassName);
            Intrinsics.checkExpressionValueIsNotNull(textView2, "itemView.tvClassName");
            textView2.setText(className);
            final TextView textView3 = (TextView)itemView.findViewById(ResourceIds.tvDivName);
            Intrinsics.checkExpressionValueIsNotNull(textView3, "itemView.tvDivName");
            textView3.setText(divisionName);
            final TextView textView4 = (TextView)itemView.findViewById(ResourceIds.tvAddress);
            Intrinsics.checkExpressionValueIsNotNull(textView4, "itemView.tvAddress");
            textView4.setText(studentInfo.getAddress());
            final MarkerIconFactory.MarkerIconFactoryCompanion companion = MarkerIconFactory.Companion;
            final Context adapterContext = StudentDetailAdapter.this.context;
            final String firstName = studentInfo.getFirstName();
            final String imageId = String.valueOf(studentInfo.getImageId());
            final CircleImageView circleImageView = (CircleImageView)itemView.findViewById(ResourceIds.ivStudent);
            Intrinsics.checkExpressionValueIsNotNull(circleImageView, "itemView.ivStudent");
            // The photo is loaded from the first name and the image id turned into a string. The
            // border and status text below are then tinted with the same status color.
            companion.loadMarkerImage(adapterContext, circleImageView, firstName, imageId);
            ((CircleImageView)itemView.findViewById(ResourceIds.ivStudent)).setBorderColor(getStatusColor(studentInfo));
            ((TextView)itemView.findViewById(ResourceIds.tvStudentStatus)).setTextColor(getStatusColor(studentInfo));
            final TextView textView5 = (TextView)itemView.findViewById(ResourceIds.tvStudentStatus);
            Intrinsics.checkExpressionValueIsNotNull(textView5, "itemView.tvStudentStatus");
            textView5.setText(getStatusText(studentInfo));
            final CardView cardView = (CardView)itemView.findViewById(ResourceIds.layStartTrip);
            Intrinsics.checkExpressionValueIsNotNull(cardView, "itemView.layStartTrip");
            // Elevation is reset to zero on every bind, so recycled rows are always shown flat.
            cardView.setCardElevation(0.0f);
            ((TextView)itemView.findViewById(ResourceIds.tvAttendance)).setTextColor(ContextCompat.getColor(StudentDetailAdapter.this.context, StringsKt.equals(status, "Upcoming", true) ? R.color.colorLightGrey : (studentInfo.isAttend() ? R.color.colorEnable : R.color.colorAbsent)));
            final TextView textView6 = (TextView)itemView.findViewById(ResourceIds.tvAttendance);
            Intrinsics.checkExpressionValueIsNotNull(textView6, "itemView.tvAttendance");
            Context context;
            int text;
            if (StringsKt.equals(status, "Upcoming", true)) {
                context = StudentDetailAdapter.this.context;
                text = R.string.not_attend;
            }
            else if (studentInfo.isAttend()) {
                context = StudentDetailAdapter.this.context;
                text = R.string.present;
            }
            else {
                context = StudentDetailAdapter.this.context;
                text = R.string.absent;
            }
            textView6.setText(context.getString(text));
            ((AppCompatImageView)itemView.findViewById(ResourceIds.ivAttendance)).setImageResource(getAttendanceIcon(studentInfo));
            // The status line is hidden at the start point of a drop trip
            int hideStatus;
            if (StringsKt.equals(tripType, "drop", true) && StringsKt.equals(pointName, "start", true)) {
                // hideStatus is an int used as a flag. For example, tripType "Drop" with pointName
                // "START" gives 1, and the status line is GONE even for wrong-trip or wrong-point
                // students.
                hideStatus = 1;
            }
            else {
                hideStatus = 0;
            }
            final TextView textView7 = (TextView)itemView.findViewById(ResourceIds.tvStudentStatus);
            Intrinsics.checkExpressionValueIsNotNull(textView7, "itemView.tvStudentStatus");
            int visibility;
            if (hideStatus != 0) {
                visibility = View.GONE;
            }
            else {
                visibility = getStatusVisibility(studentInfo);
            }
            textView7.setVisibility(visibility);
            ((CircleImageView)itemView.findViewById(ResourceIds.ivStudent)).setBorderColor(getStatusColor(studentInfo));
            ((CircleImageView)itemView.findViewById(ResourceIds.ivStudent)).setBorderOverlay(true);
            ((CircleImageView)itemView.findViewById(ResourceIds.ivStudent)).setBorderWidth(5);
        }
    }
}
