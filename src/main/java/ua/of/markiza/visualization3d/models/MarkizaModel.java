/*
 * Parcelable shape entry with description, state count, technical info and load state; it flattens
 * its TechDto into two parcel entries and rebuilds it on read. GetImage rewrites the stored image
 * string into an upload path.
 */
package ua.of.markiza.visualization3d.models;

import android.os.Parcel;
import android.os.Parcelable;

import ua.of.markiza.visualization3d.interfaces.IDrawable;

public class MarkizaModel implements Parcelable, IDrawable {
    public int Id;
    public String Name;
    public String Image;
    public String Description;
    public int StateCount;
    public TechDto TechInfo;
    public String PhotoPath;
    public int LoadState = 0;

    /**
     * Reads in writeToParcel's order; TechInfo is always recreated here, so it is non-null after
     * unparceling.
     */
    public MarkizaModel(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        Image = in.readString();
        Description = in.readString();
        StateCount = in.readInt();
        TechInfo = new TechDto();
        TechInfo.TechDescription = in.readString();
        TechInfo.TechPhotos = in.createStringArrayList();
        PhotoPath = in.readString();
        LoadState = in.readInt();
    }

    public static final Creator<MarkizaModel> CREATOR = new Creator<MarkizaModel>() {
        @Override
        public MarkizaModel createFromParcel(Parcel in) {
            return new MarkizaModel(in);
        }

        @Override
        public MarkizaModel[] newArray(int size) {
            return new MarkizaModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * TechInfo must be non-null before this is called, because both of its fields are read
     * directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Image);
        dest.writeString(this.Description);
        dest.writeInt(this.StateCount);
        dest.writeString(this.TechInfo.TechDescription);
        dest.writeStringList(this.TechInfo.TechPhotos);
        dest.writeString(this.PhotoPath);
        dest.writeInt(this.LoadState);
    }

    @Override
    public String GetImage() {
        // Removes every occurrence of the prefix and prepends the upload folder, so
        // "/img/pages/tryOn/a.png" becomes "/.upload/3d/a.png"; a null Image throws.
        return "/.upload/3d/" + Image.replace("/img/pages/tryOn/", "");
    }
}
