/*
 * Shows the help layout under the shared title bar, with its title taken from help_title_text. The
 * left title button gets the back icon, is made visible and closes the screen.
 */
package org.zendanex.xuanziti.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.zendanex.xuanziti.R;

/**
 * 名  称：HelpActivity <br>
 * 描  述：帮助<br>
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.help_title_text);
        ImageButton title_left_imagebutton = (ImageButton) findViewById(R.id.title_left_imagebutton);
        title_left_imagebutton.setImageResource(R.drawable.icon_reback);
        title_left_imagebutton.setVisibility(View.VISIBLE);
        title_left_imagebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only finish() is called and no result is set, so a caller that asked for one
                // gets RESULT_CANCELED.
                finish();
            }
        });
    }
}
