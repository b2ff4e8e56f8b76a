/*
 * Shows a title and a body from the intent's "title" and "body" string extras, above a back button
 * that finishes the activity when released. Subclasses such as AboutNationNewsActivity and
 * ContactUsActivity call this onCreate first and then set both texts again from string resources.
 */
package com.veltabex.nation;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the "title" and "body" extras of its intent, with a back button.
 */
public class TextViewActivity extends NationNewsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here, before any findViewById, because subclasses look up
        // text_view_title and text_view_body right after super.onCreate returns.
        setContentView(R.layout.activity_text_view);

        ((TextView) findViewById(R.id.text_view_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.text_view_body)).setText(getIntent().getStringExtra("body"));

        ImageButton backButton = findViewById(R.id.text_view_back_button);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP. The listener returns true, so the button never handles
                // the event and shows no pressed state.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    finish();
                }
                return true;
            }
        });
    }
}
