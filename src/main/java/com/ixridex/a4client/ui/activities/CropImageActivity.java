/*
 * Shows a bitmap in a CropImageView, wiring crop and rotate buttons to their listeners. The image
 * comes from the "bitmap" parcelable extra. If that extra is missing on a fresh start, the system
 * content picker is opened instead, and onActivityResult decodes the picked image into the same
 * view. A failed or cancelled pick ends the activity with RESULT_CANCELED.
 */
package com.ixridex.a4client.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import clickhandlers.CropClickListener;

import com.ixridex.a4client.R;

import cropcallbacks.CropImageCompleteListener;

import ir.ixridex.android.image_cropper.CropImageView;

import viewactions.RotateClickListener;

public class CropImageActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Request code for the picker launch, matched in onActivityResult to recognise its result.
     */
    private static final int PICK_IMAGE = 200;
    public CropImageView cropImageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropImageView = findViewById(R.id.cropImageView);

        Bitmap bitmap = getIntent().getParcelableExtra("bitmap");


        cropImageView.setImageBitmap(bitmap);
        // A caller that hands no picture (a null CROP_IMAGE_EXTRA_SOURCE) has the user pick one first.
        if (bitmap == null && savedInstanceState == null) {
            // The savedInstanceState check keeps a recreated activity, for example after rotation,
            // from opening the picker a second time.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), PICK_IMAGE);
        }

        cropImageView.setOnCropImageCompleteListener(new CropImageCompleteListener());

        findViewById(R.id.crop).setOnClickListener(new CropClickListener(1, this));
        findViewById(R.id.rotate).setOnClickListener(new RotateClickListener());


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are left to the superclass.
        if (requestCode != PICK_IMAGE) return;
        Bitmap picked = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Try-with-resources closes the stream. An IOException, including a missing file,
            // leaves picked null, and so does data BitmapFactory cannot decode.
            try (java.io.InputStream in = getContentResolver().openInputStream(data.getData())) {
                picked = BitmapFactory.decodeStream(in);
            } catch (java.io.IOException ignored) {
            }
        }
        if (picked == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            cropImageView.setImageBitmap(picked);
        }
    }
}
