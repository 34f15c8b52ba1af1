/*
 * Fills the panel container with an empty layout and keeps no state.
 */
package ua.of.markiza.visualization3d.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.of.markiza.visualization3d.R;

/**
 * Пустая панель: ставится в контейнер, когда панель закрыта
 **/
public class EmptyFragment extends Fragment {

    public static EmptyFragment NewInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager places it in the container.
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}
