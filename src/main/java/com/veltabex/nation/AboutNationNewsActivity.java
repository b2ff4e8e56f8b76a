package com.veltabex.nation;

import android.os.Bundle;
import android.widget.TextView;

/**
 * About the application, on the text page with its back button.
 */
public class AboutNationNewsActivity extends TextViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.text_view_title)).setText(R.string.about_nation_news_app_text);
        ((TextView) findViewById(R.id.text_view_body)).setText(R.string.about_nation_news_app_content_text);
    }
}
