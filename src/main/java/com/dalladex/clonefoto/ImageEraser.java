/*
 * Copies the decoded picture into a mutable bitmap shown in an ImageView, with a round-capped
 * CLEAR-mode paint. Each touch event is mapped into bitmap coordinates and drawn as a segment from
 * the previous touch point, so the finger leaves a transparent trail. save hands the same bitmap
 * to ImageCropActivity.savePng.
 */
package com.dalladex.clonefoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Erases a sticker's picture ("StringPath") with a round brush where the finger drags. Save
 * returns result code 2 with the erased PNG's path in "erase_image".
 */
public class ImageEraser extends AppCompatActivity implements View.OnTouchListener {
    Bitmap erasedBitmap;
    Canvas eraseCanvas;
    Paint erasePaint;
    ImageView eraseView;
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_eraser);
        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("StringPath"));
        if (source == null) {
            Toast.makeText(this, "This picture can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The copy is mutable so eraseCanvas can draw on it. It is ARGB_8888 so erased pixels can
        // hold zero alpha.
        erasedBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(erasedBitmap);
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets every covered pixel to fully transparent, whatever the paint's colour.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 20 density-independent pixels, for example 60 on a 3.0-density device. It
        // applies in bitmap pixels, because the canvas draws on the bitmap, so the band on screen
        // follows the view's scaling.
        erasePaint.setStrokeWidth(20 * getResources().getDisplayMetrics().density);
        eraseView = findViewById(R.id.erase_view);
        eraseView.setImageBitmap(erasedBitmap);
        eraseView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The touch is mapped from the view back onto the bitmap, which the view shows scaled.
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        // If the image matrix cannot be inverted, invert returns false and leaves inverse as the
        // identity. Raw view coordinates are then used.
        eraseView.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        // ACTION_DOWN restarts from the touch itself, so a new stroke is not joined to the end of
        // the previous one.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        eraseCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
        // The point, with its round cap, marks the spot even when the segment has zero length. A
        // single tap therefore erases a dot.
        eraseCanvas.drawPoint(point[0], point[1], erasePaint);
        lastX = point[0];
        lastY = point[1];
        eraseView.invalidate();
        // Returning true keeps this listener receiving the MOVE and UP events of the gesture.
        return true;
    }

    public void save(View view) {
        try {
            String path = ImageCropActivity.savePng(this, erasedBitmap, "erased").getAbsolutePath();
            // The result carries the absolute file path, not a Uri, under "erase_image".
            setResult(2, new Intent().putExtra("erase_image", path));
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "The picture can't be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
