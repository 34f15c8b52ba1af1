/*
 * Shows the clothes given to NewInstance as rows of picture and name, and reports a tapped cloth
 * to the host activity through OnSelectedClothListener. The list travels as Parcelables in the
 * argument bundle and is read back in onCreateView. That same list backs both the adapter and the
 * click handler, so a row's position indexes it directly.
 */
package ua.of.markiza.visualization3d.fragments;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.activities.MainActivity;
import ua.of.markiza.visualization3d.models.Cloth;

/**
 * Список тканей (картинка и название); выбранная ткань уходит активити-хозяину
 **/
public class TextureFragment extends Fragment {

    public static final String CLOTHES_KEY = "clothes";

    public interface OnSelectedClothListener {
        public void onClothSelected(Cloth item);
    }

    /**
     * The fragment sees the clothes only through these arguments, which Android keeps when it
     * recreates the fragment.
     */
    public static TextureFragment NewInstance(ArrayList<Cloth> clothes) {
        TextureFragment fragment = new TextureFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(CLOTHES_KEY, clothes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<Cloth> clothes = getArguments().getParcelableArrayList(CLOTHES_KEY);
        ListView list = (ListView) inflater.inflate(R.layout.fragment_texture, container, false);
        // The layout resource 0 is never used, because getView inflates item_texture itself.
        list.setAdapter(new ArrayAdapter<Cloth>(getActivity(), 0, clothes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and only its picture and name are rewritten.
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.item_texture, parent, false);
                Cloth cloth = getItem(position);
                // The picture path is relative to MainActivity.PathToInitData and is decoded from
                // disk on every getView call; a missing file makes decodeFile return null, which
                // leaves the ImageView empty.
                File image = new File(MainActivity.PathToInitData, cloth.GetImage());
                ((ImageView) item.findViewById(R.id.imgCloth)).setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
                ((TextView) item.findViewById(R.id.tvClothName)).setText(cloth.Name);
                return item;
            }
        });
        // The host must implement OnSelectedClothListener, or the cast throws on the first tap.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OnSelectedClothListener) getActivity()).onClothSelected(clothes.get(position));
            }
        });
        return list;
    }
}
