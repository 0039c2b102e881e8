/*
 * Shows a name and a round image passed in through the launching intent's "name" and "imageUrl"
 * extras. The image is loaded asynchronously with Picasso at 80 by 80 pixels, and falls back to
 * the default profile drawable if the load fails.
 */
package com.ixridex.a4f3client;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class AcharImageFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achar_image_full_screen);

        TextView textView = (TextView) findViewById(R.id.achar_name);
        CircleImageView circleImageView = (CircleImageView) findViewById(R.id.image);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String url = intent.getStringExtra("imageUrl");

        textView.setText(name);

        // When the URL extra is missing or empty, no load starts and the image view keeps whatever
        // the layout gives it.
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).resize(80, 80).noFade().error(R.drawable.profile_default).into(circleImageView);
        }

    }
}
