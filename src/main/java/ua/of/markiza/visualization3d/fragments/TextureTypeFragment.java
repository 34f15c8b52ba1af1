/*
 * Shows four buttons, one per TextureType, and passes the tapped type to the host activity through
 * OnSelectedClothTypeListener; onCreateView wires each button through bind.
 */
package ua.of.markiza.visualization3d.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.of.markiza.visualization3d.R;

/**
 * Панель выбора типа ткани; выбранный тип уходит активити-хозяину
 **/
public class TextureTypeFragment extends Fragment {

    public enum TextureType {
        All,
        Monochroma,
        Dichroma,
        Polichroma
    }

    public interface OnSelectedClothTypeListener {
        public void onClothTypeSelected(TextureType type);
    }

    public static TextureTypeFragment NewInstance() {
        return new TextureTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_texture_type, container, false);
        bind(view, R.id.btnTypeAll, TextureType.All);
        bind(view, R.id.btnTypeMonochroma, TextureType.Monochroma);
        bind(view, R.id.btnTypeDichroma, TextureType.Dichroma);
        bind(view, R.id.btnTypePolichroma, TextureType.Polichroma);
        return view;
    }

    /**
     * The listener captures its own final type, so each button reports its own value. The host
     * must implement OnSelectedClothTypeListener, or the cast fails when a button is tapped.
     */
    private void bind(View view, int id, final TextureType type) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnSelectedClothTypeListener) getActivity()).onClothTypeSelected(type);
            }
        });
    }
}
