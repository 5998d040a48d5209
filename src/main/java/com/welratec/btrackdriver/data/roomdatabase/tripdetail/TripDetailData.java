package com.welratec.btrackdriver.data.roomdatabase.tripdetail;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Entity(tableName = "trip_detail")
public final class TripDetailData {
    /**
     * 0 means not yet stored. Insert does not write the assigned key back into this final field,
     * so only rows read back through getAll carry the real id.
     */
    @PrimaryKey(autoGenerate = true)
    private final int id;
    @ColumnInfo(name = "trip_id")
    private int tripId;

    @ColumnInfo(name = "trip_start_time")
    private long tripStartTime;

    @ColumnInfo(name = "trip_end_time")
    private long tripEndTime;

    public TripDetailData() {
        // Mask 15 is 1|2|4|8, so all four fields take their default of zero.
        this(0, 0, 0L, 0L, 15, null);
    }

    public TripDetailData(int id, int tripId, long tripStartTime, long tripEndTime) {
        this.id = id;
        this.tripId = tripId;
        this.tripStartTime = tripStartTime;
        this.tripEndTime = tripEndTime;
    }

    // Each set bit in defaultMask replaces the matching argument with its default value
    public TripDetailData(int id, int tripId, long tripStartTime, long tripEndTime, int defaultMask, DefaultConstructorMarker marker) {
        // Example: mask 5 (1|4) zeroes id and tripStartTime and keeps the given tripId and
        // tripEndTime. The marker argument is ignored.
        this((defaultMask & 1) != 0 ? 0 : id,
                (defaultMask & 2) != 0 ? 0 : tripId,
                (defaultMask & 4) != 0 ? 0L : tripStartTime,
                (defaultMask & 8) != 0 ? 0L : tripEndTime);
    }

    public final int getId() {
        return this.id;
    }

    public final void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public final void setTripEndTime(long tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public final long getTripEndTime() {
        return this.tripEndTime;
    }

    public final void setTripStartTime(long tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    public final int getTripId() {
        return this.tripId;
    }

    public final long getTripStartTime() {
        return this.tripStartTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof TripDetailData) {
                TripDetailData other = (TripDetailData)o;
                // Because id is compared, a row read back with its assigned id does not equal the
                // unsaved object (id 0) that produced it.
                if (this.id == other.id && this.tripId == other.tripId && this.tripStartTime == other.tripStartTime && this.tripEndTime == other.tripEndTime) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Setters change the hash, so an instance should not be mutated while it is held in a
        // hash-based set or map key.
        return ((Integer.hashCode(this.id) * 31 + Integer.hashCode(this.tripId)) * 31 + Long.hashCode(this.tripStartTime)) * 31 + Long.hashCode(this.tripEndTime);
    }

    @Override
    public String toString() {
        return "TripDetailData(id=" + this.id + ", tripId=" + this.tripId + ", tripStartTime=" + this.tripStartTime + ", tripEndTime=" + this.tripEndTime + ")";
    }
}
