/*
 * Shows a fixed maintenance layout; as an AppCompatActivity rather than a ParentActivity, it does
 * not apply the stored language.
 */
package sy.bank.cbs.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sy.bank.cbs.R;

public class MaintenanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }
}
