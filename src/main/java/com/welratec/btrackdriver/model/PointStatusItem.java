/*
 * Holds a point's state as bound from JSON by Gson: point id, status, students and type. The
 * getters turn missing values into text that can be displayed. Because every field is marked
 * @Expose, they are still bound when Gson is set to skip fields without that annotation.
 */
package com.welratec.btrackdriver.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welratec.btrackdriver.R;

public final class PointStatusItem {
    @SerializedName("point_id")
    @Expose
    private int pointId;
    @SerializedName("point_status")
    @Expose
    private String pointStatus;
    @SerializedName("students")
    @Expose
    private String students;
    @SerializedName("type")
    @Expose
    private String type;

    public final int getPointId() {
        return this.pointId;
    }

    public final String getPointStatus() {
        return this.pointStatus;
    }

    /**
     * Works on the status passed in rather than the pointStatus field. Matching is case-sensitive:
     * "Completed" maps to the complete string, but "completed", null or any other value falls
     * through to the upcoming string.
     */
    public final String getPointStatusLocalize(Context c, String pointStatus) {
        String localized;
        if (pointStatus != null) {
            // The switch narrows the choice by hash code, and each case confirms with equals. A
            // value that shares a hash but differs in text breaks out to the upcoming default
            // below.
            switch(pointStatus.hashCode()) {
                case -1990013253:
                    if (pointStatus.equals("Missed")) {
                        localized = c.getResources().getString(R.string.missed);
                        return localized;
                    }
                    break;
                case 601036331:
                    if (pointStatus.equals("Completed")) {
                        localized = c.getResources().getString(R.string.complete);
                        return localized;
                    }
                    break;
                case 2131413770:
                    if (pointStatus.equals("Visited")) {
                        localized = c.getResources().getString(R.string.visited);
                        return localized;
                    }
            }
            localized = c.getResources().getString(R.string.upcoming);
        } else {
            localized = c.getResources().getString(R.string.upcoming);
        }

        return localized;
    }

    public final String getStudents() {
        String result = this.students;
        // A null count becomes "0". Any other string, numeric or not, is returned unchanged.
        if (this.students == null) {
            result = "0";
        }

        return result;
    }

    public final String getType() {
        String result;
        // A null type yields an empty string; otherwise a type of "Bus" becomes " (Bus)", with a
        // leading space, and an empty type gives " ()".
        if (this.type == null) {
            result = "";
        } else {
            result = " (" + this.type + ")";
        }

        return result;
    }

    public final void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public final void setPointStatus(String pointStatus) {
        this.pointStatus = pointStatus;
    }

    public final void setStudents(String students) {
        this.students = students;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
