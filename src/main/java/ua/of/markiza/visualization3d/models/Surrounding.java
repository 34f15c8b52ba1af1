/*
 * Carries a surrounding entry (id, names, full and small image strings) between Android components
 * as a Parcelable; GetImage returns the full Image.
 */
package ua.of.markiza.visualization3d.models;

import android.os.Parcel;
import android.os.Parcelable;

import ua.of.markiza.visualization3d.interfaces.IDrawable;

public class Surrounding implements Parcelable, IDrawable {
    public int Id;
    /**
     * ShortName is neither written to nor read from the parcel, so an unparceled instance has it
     * null.
     */
    public String ShortName;
    public String Name;
    public String Image;
    public String SmallImage;

    /**
     * Field order must match writeToParcel: int Id, then Name, Image and SmallImage.
     */
    public Surrounding(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        Image = in.readString();
        SmallImage = in.readString();
    }

    public static final Creator<Surrounding> CREATOR = new Creator<Surrounding>() {
        @Override
        public Surrounding createFromParcel(Parcel in) {
            return new Surrounding(in);
        }

        @Override
        public Surrounding[] newArray(int size) {
            return new Surrounding[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Image);
        dest.writeString(this.SmallImage);
    }

    @Override
    public String GetImage() {
        return Image;
    }
}
