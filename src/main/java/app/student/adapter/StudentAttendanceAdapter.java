/*
 * Binds each StudentInfo of a list it shares with the screen to a lay_student_attendance row, and
 * turns the row's check box and close icon into listener calls. The screen passes the list
 * reference through setStudents. Each holder looks up its row by adapter position when it is
 * bound, and the tap handlers read that same list, so the adapter itself never copies or edits it.
 * setListener has to come before the first tap or select-all report, because every callback is
 * skipped while the listener is null.
 */
package app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.StudentItem;

import java.util.ArrayList;
import java.util.Iterator;

import app.driver.core.listener.StudentActionListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Students of the attendance screen. A row's check box shows isChecked, its verified icon shows
 * when viewType is not 0 (scanned or added), viewType 2 puts the additional-students header above
 * the row, and rows added by search (tagSort 1) can be removed. Taps only report to the listener;
 * the screen changes the rows and hands the list back through setStudents.
 */
public final class StudentAttendanceAdapter extends RecyclerView.Adapter<StudentAttendanceAdapter.StudentViewHolder> {
    /**
     * Used to inflate rows and to read the standard and division labels.
     */
    private final Context context;
    private StudentActionListener listener;
    /**
     * Starts empty, so counting and binding work before setStudents is called.
     */
    private ArrayList<StudentItem.StudentInfo> students;

    public StudentAttendanceAdapter(final Context context) {
        Intrinsics.checkParameterIsNotNull(context, "mContext");
        this.context = context;
        this.students = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.students.size();
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder studentViewHolder, final int position) {
        Intrinsics.checkParameterIsNotNull(studentViewHolder, "holder");
        // The holder reads its own row through getAdapterPosition, so the position argument is not
        // used.
        studentViewHolder.bind();
    }

    @Override
    public StudentViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the row itself and rejects a view the
        // inflater has already attached.
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.lay_student_attendance, viewGroup, false);
        return new StudentViewHolder(inflate);
    }

    public final void setListener(final StudentActionListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    /**
     * The list is kept by reference, so the remove callback hands the screen this same list.
     */
    public final void setStudents(final ArrayList<StudentItem.StudentInfo> students) {
        Intrinsics.checkParameterIsNotNull(students, "students");
        this.students = students;
        // Rebinds every visible row, so no per-row change notices are needed even when the new
        // list has a different size.
        this.notifyDataSetChanged();
    }

    /**
     * True when no row is unchecked, as Kotlin's all gives, so an empty list counts as all checked.
     */
    public final boolean isAllChecked() {
        // Stops at the first unchecked row: for rows [checked, unchecked, checked] it returns
        // false after two checks.
        final Iterator<StudentItem.StudentInfo> iterator = this.students.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isChecked()) {
                return false;
            }
        }
        return true;
    }

    public final void updateSelectAllState() {
        // Copied to a local so the null check and the call see the same listener.
        final StudentActionListener listener = this.listener;
        if (listener != null) {
            listener.onAllStudentsChecked(this.isAllChecked());
        }
    }

    public final class StudentViewHolder extends RecyclerView.ViewHolder {
        public StudentViewHolder(final View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
        }

        public final void bind() {
            // Read from the shared list at bind time, so the row shows whatever StudentInfo is at
            // its current position.
            final StudentItem.StudentInfo studentInfo = students.get(this.getAdapterPosition());
            // The trip status follows the last name with nothing between them: names A and B with
            // status S give "A BS", so any spacing must come from the status value.
            final String studentName = studentInfo.getFirstName() + " " + studentInfo.getLastName() + studentInfo.getStudentTripStatus();
            // Class and division each get their label after a space; for example class 5 gives "5
            // " followed by the standard string.
            final String className = studentInfo.getMClass() + " " + context.getString(R.string.standard);
            final String divisionName = studentInfo.getDivision() + " " + context.getString(R.string.division);
            ((TextView)itemView.findViewById(R.id.tvStudentName)).setText(studentName);
            ((TextView)itemView.findViewById(R.id.tvClassName)).setText(className);
            ((TextView)itemView.findViewById(R.id.tvDivName)).setText(divisionName);
            ((TextView)itemView.findViewById(R.id.tvAdditionalStudent)).setVisibility(studentInfo.getViewType() == 2 ? View.VISIBLE : View.GONE);
            ((ImageView)itemView.findViewById(R.id.ivAttendance)).setVisibility(studentInfo.getViewType() != 0 ? View.VISIBLE : View.INVISIBLE);
            final CheckBox checkBox = (CheckBox)itemView.findViewById(R.id.cbStudent);
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "itemView.cbStudent");
            // Set again on every bind, because a recycled holder still shows the previous
            // student's check mark.
            checkBox.setChecked(studentInfo.isChecked());
            // A click listener, not a checked-change one, so setting the state above reports nothing.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final StudentActionListener listener = StudentAttendanceAdapter.this.listener;
                    if (listener != null) {
                        // studentInfo is the object captured at this bind and is not changed here,
                        // so the box and the model differ until the screen passes back an updated
                        // list.
                        listener.onStudentAttendanceClick(studentInfo, checkBox.isChecked());
                    }
                }
            });
            final ImageView ivClose = (ImageView)itemView.findViewById(R.id.ivClose);
            Intrinsics.checkExpressionValueIsNotNull(ivClose, "itemView.ivClose");
            // Set on every bind, because a recycled row may come from a student with a different
            // tagSort.
            ivClose.setVisibility(studentInfo.getTagSort() == 1 ? View.VISIBLE : View.GONE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final StudentActionListener listener = StudentAttendanceAdapter.this.listener;
                    if (listener != null) {
                        // The position is read at click time rather than captured at bind, so it
                        // matches the row's current index in the list. It can be
                        // RecyclerView.NO_POSITION (-1) while a data change is still waiting for
                        // layout.
                        listener.onStudentRemoveClick(StudentViewHolder.this.getAdapterPosition(), students, studentInfo);
                    }
                }
            });
        }
    }
}
