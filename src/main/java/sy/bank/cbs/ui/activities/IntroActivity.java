/*
 * Shows the intro screen, where Next records that the first visit is over and replaces this screen
 * with LoginActivity. It extends AppCompatActivity rather than ParentActivity, so the stored
 * language is not applied here.
 */
package sy.bank.cbs.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import sy.bank.cbs.R;
import sy.bank.cbs.data.SharedPreferencesManager;

public class IntroActivity extends AppCompatActivity {

    SharedPreferencesManager mPreferencesManager;
    Button mBtnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        init();
    }

    private void init() {
        mPreferencesManager = new SharedPreferencesManager(IntroActivity.this);
        mBtnNext = findViewById(R.id.btn_next);


        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved before navigating, so the flag stays false even if the login screen is
                // then left without signing in.
                mPreferencesManager.setIsFirstVisit(false);
                startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
