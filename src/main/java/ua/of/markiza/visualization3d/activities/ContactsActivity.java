/*
 * Shows the contacts layout under a toolbar whose back arrow acts like the Back button. OpenMaps
 * asks a map app to show a fixed point, and shows a toast if no app can handle the request.
 */
package ua.of.markiza.visualization3d.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ua.of.markiza.visualization3d.R;

/**
 * Активити с контактами компании
 **/
public class ContactsActivity extends BaseAppActivity {

    private TextView tvContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);

        // The toolbar is looked up in the layout, so this must run after setContentView.
        setupToolbar("Наши контакты", (Toolbar) findViewById(R.id.tool_bar));
    }

    /**
     * getSupportActionBar returns the toolbar only after setSupportActionBar, so the two display
     * flags must be set after that call.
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
     * Takes a View and is public, the shape Android needs for a click handler named in a layout.
     */
    public void OpenMaps(View view){
        // A geo URI at 0,0 with a q= query of coordinates and a label in parentheses asks the map
        // app to drop a pin with that label at the given point.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=50.000000,30.000000 (Наш офис)");
        Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        try{
            startActivity(intent);
        } catch(ActivityNotFoundException ex){
            // If no activity handles the geo URI, one more attempt is made with a new intent for
            // the same URI. A toast is shown if that also fails.
            try{
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                startActivity(unrestrictedIntent);
            } catch(ActivityNotFoundException innerEx){
                Toast.makeText(this, "Пожалуйста, установите приложение для просмотра карт", Toast.LENGTH_LONG).show();
            }
        }
    }
}
