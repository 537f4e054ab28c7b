/*
 * Carries one record of nine fields (five ints and four strings) and moves it between Android
 * components as a Parcelable. writeToParcel writes the fields in declaration order. The protected
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * stay in step. Getters and setters expose each field with no checking.
 */
package com.calrevex.checkfood.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BeanReqed implements Parcelable {
    private int uid;
    private String begin_time;
    private String end_time;
    private String name;
    private int count;
    private int transportation_fee;
    private int school_id;
    private String school_name;
    private int audit;

    /**
     * Arguments follow the field order, as the parcel layout does.
     */
    public BeanReqed(int uid, String begin_time, String end_time, String name, int count, int transportation_fee, int school_id, String school_name,int audit) {
        this.uid = uid;
        this.begin_time = begin_time;
        this.end_time = end_time;
        this.name = name;
        this.count = count;
        this.transportation_fee = transportation_fee;
        this.school_id = school_id;
        this.school_name = school_name;
        this.audit=audit;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTransportation_fee() {
        return transportation_fee;
    }

    public void setTransportation_fee(int transportation_fee) {
        this.transportation_fee = transportation_fee;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    /**
     * Returns 0 because the object holds only ints and strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is int, string, string, string, int, int, int, string, int. A new field must
     * be written and read at the same position in both methods, or every later value is read from
     * the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeString(this.name);
        dest.writeInt(this.count);
        dest.writeInt(this.transportation_fee);
        dest.writeInt(this.school_id);
        dest.writeString(this.school_name);
        dest.writeInt(this.audit);
    }

    /**
     * Reads in exactly the write order. Strings written as null come back as null, so any of the
     * four string fields may be null.
     */
    protected BeanReqed(Parcel in) {
        this.uid = in.readInt();
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.name = in.readString();
        this.count = in.readInt();
        this.transportation_fee = in.readInt();
        this.school_id = in.readInt();
        this.school_name = in.readString();
        this.audit=in.readInt();
    }

    /**
     * Android looks this public static field up by the name CREATOR when unparcelling, so it must
     * keep that name. newArray only allocates an empty array of the given size.
     */
    public static final Creator<BeanReqed> CREATOR = new Creator<BeanReqed>() {
        @Override
        public BeanReqed createFromParcel(Parcel source) {
            return new BeanReqed(source);
        }

        @Override
        public BeanReqed[] newArray(int size) {
            return new BeanReqed[size];
        }
    };
}
