/*
 * Shows the error log. The text comes from the CustomError entries stored through Settings, or,
 * when there are none, from the private file log.txt. The clear button empties both sources and
 * the text view.
 */
package ua.of.markiza.visualization3d.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import ua.of.markiza.visualization3d.R;
import ua.of.markiza.visualization3d.models.CustomError;

/**
 * Активити, обеспечивающее просмотр сохраненного лога
 **/
public class LogActivity extends BaseAppActivity {
    private TextView tvErrors;
    private Button btnClearLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errors);

        tvErrors = (TextView) findViewById(R.id.tvErrors);

        ArrayList<CustomError> errors = GetErrors();
        String text = "";
        for (CustomError er : errors) {
            // Each error becomes a line "Date: Message" followed by its stack trace on the next
            // line.
            text += er.Date + ": " + er.Message + "\n" + er.StackTrace + "\n";
        }
        File f = new File(Environment.getDataDirectory(), "log.txt");
        if (text != "") {
            tvErrors.setText(text);
        } else {
            // Если в настройках ошибок нет, показываем содержимое файла лога
            // Reads from the app's private files directory, not the File built from
            // getDataDirectory above.
            try (InputStreamReader isr = new InputStreamReader(openFileInput("log.txt"))) {
                // Read in 1024-character pieces until the end of the file.
                char[] inputBuffer = new char[1024];
                String readString = "";
                int count;
                // read returns -1 at end of file, which ends the loop. Any IOException, including
                // a missing file, skips setText and leaves the view as laid out.
                while ((count = isr.read(inputBuffer)) > 0) {
                    readString += new String(inputBuffer, 0, count);
                }
                tvErrors.setText(readString);
            } catch (IOException ex) {

            }
        }

        // Must come after setContentView, since the toolbar is found in the layout.
        setupToolbar("Error's log", (Toolbar) findViewById(R.id.tool_bar));

        btnClearLog = (Button) findViewById(R.id.btnClearLog);
        btnClearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the stored errors with an empty list, so the list read back next is
                // empty.
                ClearErrors();
                ArrayList<CustomError> er = GetErrors();
                String txt = "";
                for (CustomError error : er) {
                    txt += error.Date + ": " + error.Message + "\n" + error.StackTrace + "\n";
                }
                try {
                    // Opening with MODE_PRIVATE truncates the file, so after the empty write
                    // log.txt holds no text.
                    FileOutputStream fOut = openFileOutput("log.txt", Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(fOut);
                    osw.write("");
                    osw.flush();
                    osw.close();
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
                // The view is cleared even if the file could not be opened or written, because
                // those exceptions are caught and ignored.
                tvErrors.setText("");
            }
        });
    }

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
}
