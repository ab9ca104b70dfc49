/*
 * Base activity that applies the saved app language to resources in onCreate, so subclasses that
 * call super.onCreate before setContentView inflate localized layouts.
 */
package sy.bank.cbs.ui.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import sy.bank.cbs.data.SharedPreferencesManager;

public class ParentActivity extends AppCompatActivity {

    SharedPreferencesManager mPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferencesManager = new SharedPreferencesManager(ParentActivity.this);

        changeLang(mPreferencesManager.getLanguage());

    }


    public void changeLang(String lang) {

        Configuration configuration = getResources().getConfiguration();
        // Read from the system resources, so an override applied earlier in the app does not
        // affect it.
        String systemLang = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        // An empty stored language adopts and saves the device language, which then needs no
        // change.
        if (lang.equals("")) {
            mPreferencesManager.setLanguage(systemLang);
            lang = systemLang;
        }
        // Only a language that differs from the device's is applied; for example, stored "ar" on
        // an "en" device sets an Arabic locale and a right-to-left layout direction.
        if (!systemLang.equals(lang)) {

            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            configuration.setLayoutDirection(locale);
            configuration.setLocale(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }
}
