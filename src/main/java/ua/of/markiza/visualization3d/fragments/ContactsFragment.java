/*
 * Shows the contacts panel by inflating its layout; the fragment keeps no state and sets no
 * listeners of its own.
 */
package ua.of.markiza.visualization3d.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.of.markiza.visualization3d.R;

/**
 * Панель контактов: адрес открывает карту (OpenMaps), ссылка - сайт (goToSite) активити
 **/
public class ContactsFragment extends Fragment {

    public static ContactsFragment NewInstance() {
        return new ContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }
}
