/*
 * Shows the language names from the string array resources in a vertical list, hands the adapter
 * the stored language setting so it can mark the current one, and stores the tapped position as
 * the new setting.
 */
package com.cydelor.justshot.language;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.justshot.BaseActivity;
import com.cydelor.justshot.R;

import java.util.Arrays;

/**
 * Lists the app's languages, checks the one stored in the settings and stores the one tapped.
 */
public class LanguageActivity extends BaseActivity implements LanguageAdapter.LanguageSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_language);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The order of R.array.language_names defines the positions, so a stored setting is an
        // index into this array.
        LanguageAdapter adapter = new LanguageAdapter(this,
                Arrays.asList(getResources().getStringArray(R.array.language_names)),
                AppStorageUtils.getLanguageSetting(this));
        adapter.setOnLanguageSelectListener(this);
        list.setAdapter(adapter);
    }

    @Override
    public void onLanguageSelected(int position) {
        // Only the position is stored; changing the array's order changes which language an
        // existing stored value points at.
        AppStorageUtils.setLanguageSetting(this, position);
    }
}
