/*
 * Callbacks through which StudentAttendanceAdapter passes row taps and the select-all state to the
 * attendance screen, which makes every change to the rows.
 */
package app.driver.core.listener;

import com.welratec.btrackdriver.model.StudentItem;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Row actions of the attendance list, reported by StudentAttendanceAdapter.
 */
public interface StudentActionListener {
  /**
   * status is the state the row's check box was switched to.
   */
  void onStudentAttendanceClick(@NotNull StudentItem.StudentInfo studentInfo, boolean status);

  /**
   * studentsInfo is the adapter's own list, and position is the row's index in it.
   */
  void onStudentRemoveClick(int position, @NotNull ArrayList<StudentItem.StudentInfo> studentsInfo, @NotNull StudentItem.StudentInfo studentInfo);

  /**
   * isAttended is the adapter's isAllChecked result, sent from updateSelectAllState once a
   * listener is set.
   */
  void onAllStudentsChecked(boolean isAttended);
}
