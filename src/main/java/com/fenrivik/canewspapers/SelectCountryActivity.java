/*
 * Builds one Country per entry of the name and code arrays, each with a flag URL under the backend
 * base. It preselects the country whose code matches the stored choice. Typing clears the
 * adapter's selection and then filters it. onClickNext passes the chosen code to
 * SelectNewspapersActivity, or shows a toast when nothing is chosen.
 */
package com.fenrivik.canewspapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.Model.Country;
import com.fenrivik.canewspapers.util.LocaleHelper;
import com.fenrivik.canewspapers.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries of the country_names / country_codes arrays with their flags, filters them
 * by the typed text, and opens SelectNewspapersActivity for the chosen one.
 */
public class SelectCountryActivity extends AppCompatActivity {
    CountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        String[] names = getResources().getStringArray(R.array.country_names);
        // Names and codes are paired by index, so the two arrays must list countries in the same
        // order. A names array longer than codes throws at codes[i].
        String[] codes = getResources().getStringArray(R.array.country_codes);
        String storedCode = new Settings(this).getCountryCodeSelected();
        List<Country> countries = new ArrayList<>();
        // Stays -1 when no code matches the stored one, so no row is preselected.
        int selected = -1;
        for (int i = 0; i < names.length; i++) {
            Country country = new Country();
            country.setCountryName(names[i]);
            country.setCountryCode(codes[i]);
            // For a code XX this gives base_url followed by Resources/CountryList/XX/flag.png. It
            // forms a path only if base_url ends with a slash.
            country.setUrl(String.format("%1$s%2$s%3$s%4$s", getResources().getString(R.string.base_url), "Resources/CountryList/", codes[i], "/flag.png"));
            countries.add(country);
            // If a code appears twice, the later index wins.
            if (codes[i].equals(storedCode)) {
                selected = i;
            }
        }
        adapter = new CountryAdapter(this, countries);
        adapter.setSelectedPosition(selected);
        ((ListView) findViewById(R.id.listCountry)).setAdapter(adapter);

        ((EditText) findViewById(R.id.edtSearchCountry)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter's selection is a position in the filtered list, so it is cleared
                // before the list changes.
                adapter.setSelectedPosition(-1);
                adapter.filter(s.toString());
            }
        });
    }

    public void onClickNext(View view) {
        // Null when no row is selected, and that includes right after any text change, because the
        // watcher clears the selection.
        Country country = adapter.getSelectedCountry();
        if (country == null) {
            Toast.makeText(this, R.string.country_none_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SelectNewspapersActivity.class);
        intent.putExtra(Constanst.COUNTRY_CODE_KEY, country.getCountryCode());
        // If no activity handles the intent, the failure is logged and nothing is thrown.
        Utils.CustomStartActivity(this, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
