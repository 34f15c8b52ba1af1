/*
 * Carries a texture entry (id, name, image path, numeric type code) across Android Parcels and
 * maps its type code onto a TextureTypeFragment texture type. The Parcel constructor and
 * writeToParcel must use the same field order.
 */
package ua.of.markiza.visualization3d.models;

import android.os.Parcel;
import android.os.Parcelable;

import ua.of.markiza.visualization3d.fragments.TextureTypeFragment;
import ua.of.markiza.visualization3d.interfaces.IDrawable;

public class Cloth implements Parcelable, IDrawable {
    public int Id;
    public String Name;
    public String Image;
    public int TypeCode;

    /**
     * Reads in the exact order writeToParcel writes: int, string, string, int; any mismatch would
     * assign values to the wrong fields.
     */
    public Cloth(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        Image = in.readString();
        TypeCode = in.readInt();
    }

    public static final Creator<Cloth> CREATOR = new Creator<Cloth>() {
        @Override
        public Cloth createFromParcel(Parcel in) {
            return new Cloth(in);
        }

        @Override
        public Cloth[] newArray(int size) {
            return new Cloth[size];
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
        dest.writeInt(this.TypeCode);
    }

    @Override
    public String GetImage() {
        return Image;
    }

    /**
     * Codes 0 and 3 give Monochroma, 1 gives Dichroma, and 2 and 4 give Polichroma; any other
     * code, for example 7 or -1, falls through to Polichroma.
     */
    public TextureTypeFragment.TextureType GetType(){
        switch (TypeCode){
            case 0:
                return TextureTypeFragment.TextureType.Monochroma;
            case 1:
                return TextureTypeFragment.TextureType.Dichroma;
            case 2:
                return TextureTypeFragment.TextureType.Polichroma;
            case 3:
                return TextureTypeFragment.TextureType.Monochroma;
            case 4:
                return TextureTypeFragment.TextureType.Polichroma;
        }
        return TextureTypeFragment.TextureType.Polichroma;
    }
}
