package ua.of.markiza.visualization3d.fragments;

import android.app.Fragment;

import ua.of.markiza.visualization3d.models.MarkizaModel;

/**
 * Панель моделей; активити-хозяин получает выбранную модель через слушатель
 **/
public class ModelFragment extends Fragment {

    public interface OnSelectedModelListener {
        public void onModelSelected(MarkizaModel item);
    }
}
