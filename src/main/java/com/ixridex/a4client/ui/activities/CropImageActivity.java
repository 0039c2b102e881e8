package com.ixridex.a4client.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import clickhandlers.CropClickListener;

import com.ixridex.a4f3client.R;

import cropcallbacks.CropImageCompleteListener;

import ir.ixridex.android.image_cropper.CropImageView;

import viewactions.RotateClickListener;

public class CropImageActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    public CropImageView cropImageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropImageView = findViewById(R.id.cropImageView);

        // The sender must put the bitmap under this exact key, or the view receives null.
        Bitmap bitmap = getIntent().getParcelableExtra("bitmap");


        cropImageView.setImageBitmap(bitmap);

        cropImageView.setOnCropImageCompleteListener(new CropImageCompleteListener());

        // The view is populated and its completion listener set before the buttons are wired, so a
        // click never reaches an empty view.
        findViewById(R.id.crop).setOnClickListener(new CropClickListener(1, this));
        findViewById(R.id.rotate).setOnClickListener(new RotateClickListener());


    }

}
