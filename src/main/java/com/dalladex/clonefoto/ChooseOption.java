/*
 * Shows the photo-source screen. openGallery launches an ACTION_PICK for images. A successful pick
 * is forwarded as a Uri string in the "image_Uri" extra to ImageCropActivity.
 */
package com.dalladex.clonefoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Chooses the photo to cut from: the gallery's pick goes on to the crop screen.
 */
public class ChooseOption extends AppCompatActivity {
    /**
     * The request code lets onActivityResult tell the gallery pick apart from any other result
     * this activity receives.
     */
    private static final int IMAGE_GALLERY_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_option);
    }

    public void openGallery(View view) {
        Intent photoPicking = new Intent(Intent.ACTION_PICK);
        photoPicking.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(photoPicking, IMAGE_GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a data Uri, starts nothing, so the user stays on
        // this screen.
        if (requestCode == IMAGE_GALLERY_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("image_Uri", data.getData().toString());
            startActivity(intent);
        }
    }
}
