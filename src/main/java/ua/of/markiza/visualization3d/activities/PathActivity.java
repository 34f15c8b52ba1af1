/*
 * Diagnostic screen for storage directories. Four click handlers each pick a directory: two from
 * DeviceHelper, the primary external storage root, and the app's directory on each storage volume.
 * Each shows the path and the megabytes DeviceHelper reports as available there.
 */
package ua.of.markiza.visualization3d.activities;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.helpers.DeviceHelper;

/**
 * Вспомогательное активити, показывающее пути хранилищ и свободную память в них
 **/
public class PathActivity extends BaseAppActivity {

    private TextView tvPath;
    private TextView tvMemory;
    private Button btn1;
    private Button btn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.path);

        tvPath = (TextView) findViewById(R.id.tvPath);
        tvMemory = (TextView) findViewById(R.id.tvMemory);
        setupToolbar("Storage paths", (Toolbar) findViewById(R.id.tool_bar));
    }

    /**
     * The toolbar back arrow calls onBackPressed, so it behaves like the Back button.
     */
    void setupToolbar(String title, Toolbar toolbar) {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the path returned by DeviceHelper.GetExt and the free space DeviceHelper reports for
     * it; with the variable unset, no path and -1.
     */
    public void Press1(View view){
        File f = DeviceHelper.GetExt();
        tvPath.setText(f == null ? "" : f.getAbsolutePath());
        float ff = (DeviceHelper.megabytesAvailable(f));
        tvMemory.setText("Memory: " + ff);
    }

    public void Press2(View view){
        File f = DeviceHelper.GetExtSec();
        // A null directory shows an empty path, and megabytesAvailable is still called with the
        // null.
        tvPath.setText(f == null ? "" : f.getAbsolutePath());
        float ff = (DeviceHelper.megabytesAvailable(f));
        tvMemory.setText("Memory: " + ff);
    }

    public void Press3(View view){
        File f = Environment.getExternalStorageDirectory();
        // The primary shared external storage root; unlike Press1 and Press2, this path has no
        // null check.
        tvPath.setText(f.getAbsolutePath());
        float ff = (DeviceHelper.megabytesAvailable(f));
        tvMemory.setText("Memory: " + ff);
    }

    public void Press4(View view){
        // Returns one directory per storage volume, primary first; null for a volume that isn't
        // mounted.
        File[] files = getExternalFilesDirs(null);
        String path = "";
        String mem = "";
        for (File f: files) {
            if (f == null) continue;
            // Paths are joined with no separator, while each memory value is followed by " - ".
            // Two volumes with 100.5 and 20.0 MB show "Memory: 100.5 - 20.0 - ".
            path += f.getAbsolutePath();
            float ff = (DeviceHelper.megabytesAvailable(f));
            mem += ff + " - ";
        }
        tvPath.setText(path);
        tvMemory.setText("Memory: " + mem);
    }
}
