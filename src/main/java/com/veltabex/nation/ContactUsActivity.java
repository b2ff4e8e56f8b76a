package com.veltabex.nation;

import android.os.Bundle;
import android.widget.TextView;

/**
 * How to contact the makers (support@newsapp.example), on the text page with its back button.
 */
public class ContactUsActivity extends TextViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.text_view_title)).setText(R.string.contact_us_text);
        ((TextView) findViewById(R.id.text_view_body)).setText(R.string.contact_us_content_text);
    }
}
