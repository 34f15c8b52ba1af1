/*
 * Carries a wall entry (id, name, full and small image strings) between Android components as a
 * Parcelable; GetImage returns the full Image, not SmallImage.
 */
package ua.of.markiza.visualization3d.models;

import android.os.Parcel;
import android.os.Parcelable;

import ua.of.markiza.visualization3d.interfaces.IDrawable;

public class Wall implements Parcelable, IDrawable {
    public int Id;
    public String Name;
    public String Image;
    public String SmallImage;

    /**
     * Field order must match writeToParcel: int Id, then the Name, Image and SmallImage strings.
     */
    public Wall(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        Image = in.readString();
        SmallImage = in.readString();
    }

    public static final Creator<Wall> CREATOR = new Creator<Wall>() {
        @Override
        public Wall createFromParcel(Parcel in) {
            return new Wall(in);
        }

        @Override
        public Wall[] newArray(int size) {
            return new Wall[size];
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
