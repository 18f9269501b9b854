/*
 * Displays two totals handed over by the launching Intent: the word count under the extra
 * "vocabulary" and the level count under "Through", with a capital T. Each is drawn as a grey
 * label followed by an orange value, built with Html.fromHtml. A missing extra reaches the
 * concatenation as null, so the text "null" appears.
 */
package com.telrilio.vocabulary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.telrilio.vocabulary.R;

public class SharePhotoActivity extends BaseActivity {
    private TextView mVocabulary;
    private TextView mThrough;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo_layout);
        mVocabulary = (TextView) findViewById(R.id.vocabulary_text);
        mThrough = (TextView) findViewById(R.id.through_text);
        Intent intent = getIntent();
        String vocabulary = intent.getStringExtra("vocabulary");
        String through = intent.getStringExtra("Through");
        mVocabulary.setText(Html.fromHtml("<font color='#7b7c7a'>记词总量  </font>"
                + "<font color='#ff8b04'>" + vocabulary + "</font>"));
        mThrough.setText(Html.fromHtml("<font color='#7b7c7a'>闯关总数    </font>"
                + "<font color='#ff8b04'>" + through + "</font>"));
    }
    
}
