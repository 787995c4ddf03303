/*
 * Carries an error's title, message, numeric code, CrashLog type and cause, and can cross process
 * or component boundaries as a Parcelable. The parcel constructor and writeToParcel must agree on
 * field order.
 */
package app.error;

import android.os.Parcel;
import android.os.Parcelable;

import crash.CrashLog;

public class ErrorInfo implements Parcelable {

    private String title;
    private String message;
    /**
     * -1 marks a code that was never set, and it survives a parcel round trip.
     */
    private int code = -1;
    private CrashLog type;
    private Throwable cause;

    public ErrorInfo() {
        super();
    }

    protected ErrorInfo(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes: cause, type, code, title, message.
        // Reordering either side shifts every later value.
        this.cause = (Throwable) parcel.readSerializable();
        this.type = (CrashLog) parcel.readSerializable();
        this.code = parcel.readInt();
        this.title = parcel.readString();
        this.message = parcel.readString();
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the value stored by setType.
     */
    public CrashLog getLog() {
        return this.type;
    }

    public void setCause(Throwable th) {
        this.cause = th;
    }

    public void setCode(int i) { this.code = i; }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(CrashLog property) {
        this.type = property;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Throwable is Serializable, so the cause is written through Java serialization together
        // with its stack trace.
        parcel.writeSerializable(this.cause);
        parcel.writeSerializable(this.type);
        parcel.writeInt(this.code);
        parcel.writeString(this.title);
        parcel.writeString(this.message);
    }

    public static final Creator<ErrorInfo> CREATOR = new Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel parcel) {
            return new ErrorInfo(parcel);
        }

        @Override
        public ErrorInfo[] newArray(int i) {
            // Used by Parcel when reading arrays; slots start null.
            return new ErrorInfo[i];
        }
    };

}
