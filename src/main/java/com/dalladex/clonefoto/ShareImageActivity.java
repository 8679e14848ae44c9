/*
 * Parses the "imageToShare-uri" extra once into imageUri and decodes it into the share_view image.
 * share sends that same Uri as the EXTRA_STREAM of an image/png ACTION_SEND, wrapped in a chooser.
 */
package com.dalladex.clonefoto;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the saved picture ("imageToShare-uri") and shares it with other apps.
 */
public class ShareImageActivity extends AppCompatActivity {
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image);
        imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        // An open or close failure is only logged and leaves the view empty. Content that does not
        // decode gives a null bitmap, which also shows nothing.
        try (InputStream imageStream = getContentResolver().openInputStream(imageUri)) {
            ((ImageView) findViewById(R.id.share_view)).setImageBitmap(BitmapFactory.decodeStream(imageStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void share(View view) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The chooser asks for the target app each time, and the send intent travels inside it as
        // EXTRA_INTENT.
        startActivity(Intent.createChooser(send, "Share image"));
    }
}
