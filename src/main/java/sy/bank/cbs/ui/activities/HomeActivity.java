/*
 * Hosts the navigation graph in host_fragment and binds it to the bottom navigation bar. When
 * launched with the "login" marker it opens the accounts tab, and Up navigation is handed to the
 * NavController.
 */
package sy.bank.cbs.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import sy.bank.cbs.R;

public class HomeActivity extends ParentActivity {

    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        NavController navController = Navigation.findNavController(this, R.id.host_fragment);
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);

        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        fromActivity = getIntent().getStringExtra("from_activity");

        // Selecting the item makes NavigationUI navigate to that destination, so this must come
        // after setupWithNavController.
        if (null != fromActivity)
            if (fromActivity.equals("login"))
                bottomNavigationView.setSelectedItemId(R.id.myAccountsFragment);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.host_fragment);
        // Returns true whether or not navigateUp found a destination.
        navController.navigateUp();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs each touch event before normal dispatch.
        Log.d("touch_debug", "dispatchTouchEvent: ");
        return super.dispatchTouchEvent(ev);
    }
}
