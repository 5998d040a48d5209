/*
 * One gps_data row: the id is fixed once built, and the two text fields can be changed. equals and
 * hashCode use all three fields, so two rows with the same values compare equal. The mask
 * constructor replaces chosen arguments with defaults (0 or an empty string), and the no-arg
 * constructor uses it with every bit set.
 */
package com.welratec.btrackdriver.data.roomdatabase.gpsdata;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One row of the gps_data table.
 */
public final class GPSData {

    private final int id;
    private String liveData;
    private String historyData;

    public final String getHistoryData() {
        return this.historyData;
    }

    public final void setHistoryData(String historyData) {
        this.historyData = historyData;
    }

    public final int getId() {
        return this.id;
    }

    public final void setLiveData(String liveData) {
        this.liveData = liveData;
    }

    public final String getLiveData() {
        return this.liveData;
    }

    public GPSData() {
        // Mask 7 sets bits 1, 2 and 4, so every argument is replaced, giving GPSData(0, "", "");
        // the DAO inserts id 0 as NULL, letting SQLite pick the id.
        this(0, "", "", 7, null);
    }

    public GPSData(int id, String liveData, String historyData) {
        this.id = id;
        this.liveData = liveData;
        this.historyData = historyData;
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public GPSData(int id, String liveData, String historyData, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : id,
                (mask & 2) != 0 ? "" : liveData,
                (mask & 4) != 0 ? "" : historyData);
    }

    @Override
    public boolean equals( Object other) {
        if (this != other) {
            if (other instanceof GPSData) {
                GPSData data = (GPSData)other;
                // Intrinsics.areEqual treats two nulls as equal and one null as unequal, so null
                // text fields compare without throwing.
                if (this.id == data.id && Intrinsics.areEqual(this.liveData, data.liveData) && Intrinsics.areEqual(this.historyData, data.historyData)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.id);
        int fieldHash;
        String field;
        if ((field = this.liveData) != null) {
            fieldHash = field.hashCode();
        } else {
            fieldHash = 0;
        }

        // The usual 31-multiplier hash: id 1 with both strings null gives (1*31 + 0)*31 + 0 = 961.
        result = (result * 31 + fieldHash) * 31;
        if ((field = this.historyData) != null) {
            fieldHash = field.hashCode();
        } else {
            fieldHash = 0;
        }

        return result + fieldHash;
    }

    @Override
    public String toString() {
        return "GPSData(id=" + this.id + ", liveData=" + this.liveData + ", historyData=" + this.historyData + ")";
    }
}
