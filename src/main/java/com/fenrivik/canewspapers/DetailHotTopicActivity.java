package com.fenrivik.canewspapers;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.util.LocaleHelper;

/**
 * Hosts DetailHotTopicFragment for the topic in the HOT_TOPIC_KEY extra, which HotTopicFragment
 * puts as a CharSequence (the chip's text).
 */
public class DetailHotTopicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_hot_topic);
        CharSequence topic = getIntent().getCharSequenceExtra(Constanst.HOT_TOPIC_KEY);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(topic);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, DetailHotTopicFragment.newInstance(topic.toString()))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
