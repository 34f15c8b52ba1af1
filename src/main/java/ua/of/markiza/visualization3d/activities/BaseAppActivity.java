/*
 * Base activity that creates a Settings in onCreate and gives subclasses access to read or clear
 * the stored error log.
 */
package ua.of.markiza.visualization3d.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import ua.of.markiza.visualization3d.Settings;
import ua.of.markiza.visualization3d.models.CustomError;

/**
 * Базовый класс активити приложения
 **/
public class BaseAppActivity extends AppCompatActivity {

    private Settings _settings;

    public ArrayList<CustomError> GetErrors() {
        return _settings.getErrors();
    }

    public void ClearErrors() {
        // Clearing stores an empty JSON array rather than removing the key, and getErrors then
        // returns an empty list.
        _settings.setErrors(new ArrayList<CustomError>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // _settings stays null until this runs, so subclasses may call GetErrors or ClearErrors
        // only after super.onCreate.
        _settings = new Settings(this);
    }
}
