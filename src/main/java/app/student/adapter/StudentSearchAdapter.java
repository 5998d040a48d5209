/*
 * Lists student search results as rows showing name, class and division. A tap on a row reports
 * its position through an optional OnItemClickListener, and the caller fetches that student with
 * getStudent. setStudents replaces the list, and clearStudents empties the current list in place;
 * each is followed by a full refresh.
 */
package app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.model.StudentItem;

import java.util.ArrayList;

import app.resources.ResourceIds;
import kotlin.jvm.internal.Intrinsics;

public final class StudentSearchAdapter extends RecyclerView.Adapter<StudentSearchAdapter.StudentViewHolder> {
    private final Context context;
    /**
     * Stays null until setListener is called, and taps are ignored while it is null. Setting it to
     * null again turns click reporting off.
     */
    private StudentSearchAdapter.OnItemClickListener listener;
    private ArrayList<StudentItem.StudentInfo> students;

    public StudentSearchAdapter(final Context context) {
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
        studentViewHolder.bind();
    }

    @Override
    public StudentViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.item_search, viewGroup, false);
        return new StudentViewHolder(inflate);
    }

    /**
     * The position must lie within the current list; ArrayList.get throws for any other index,
     * including one left over after clearStudents.
     */
    public final StudentItem.StudentInfo getStudent(final int position) {
        final StudentItem.StudentInfo student = this.students.get(position);
        Intrinsics.checkExpressionValueIsNotNull(student, "alStudentInfo[position]");
        return student;
    }

    public final void setListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The caller's list is kept by reference rather than copied.
     */
    public final void setStudents(final ArrayList<StudentItem.StudentInfo> students) {
        Intrinsics.checkParameterIsNotNull(students, "items");
        this.students = students;
        this.notifyDataSetChanged();
    }

    public final void clearStudents() {
        // clear() empties the list object itself. Because setStudents keeps the caller's
        // reference, this also empties the caller's list.
        this.students.clear();
        this.notifyDataSetChanged();
    }

    public final class StudentViewHolder extends RecyclerView.ViewHolder {
        public StudentViewHolder(final View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
        }

        public final void bind() {
            // Reads the holder's current adapter position instead of a passed position, as the
            // detail adapter does.
            final StudentItem.StudentInfo studentInfo = students.get(this.getAdapterPosition());
            Intrinsics.checkExpressionValueIsNotNull(studentInfo, "alStudentInfo[adapterPosition]");
            // Unlike the detail rows, no trip status is appended to the name.
            final String studentName = studentInfo.getFirstName() + " " + studentInfo.getLastName();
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
            // A new click listener is set on every bind and replaces the one left on a recycled
            // row.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Both the listener and the position are read at click time. A setListener
                    // call made after binding still takes effect, and the position reflects any
                    // row moves since the bind.
                    final OnItemClickListener listener = StudentSearchAdapter.this.listener;
                    if (listener != null) {
                        listener.onItemClick(StudentViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped row's adapter position; pass it to getStudent to get the student.
     */
    public interface OnItemClickListener
    {
        void onItemClick(final int position);
    }
}
