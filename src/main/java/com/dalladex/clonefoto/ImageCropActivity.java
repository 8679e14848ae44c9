/*
 * Decodes the picture, scales it to fit the display and hands the scaled bitmap to a CropPathView
 * sized to match it. The outline is held in CropPathView's static points list, so reset and cut
 * both act on that shared list. cut builds a Path from those points, masks the scaled picture with
 * it and trims the result to the outline's bounds. It then saves the cut-out through savePng,
 * which ImageEraser also uses to write its PNGs.
 */
package com.dalladex.clonefoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lasso cut: the picture from "image_Uri" is shown in a CropPathView, and Cut keeps what lies
 * inside the drawn outline. From the editor ("CommingFromImageSelection") the cut-out goes back as
 * result code 3; otherwise it opens the editor and closes, so back from the editor leads to the
 * photo choice.
 */
public class ImageCropActivity extends AppCompatActivity {
    Bitmap sourceBitmap;
    CropPathView cropPathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_crop);
        // A failure to open or decode leaves sourceBitmap null, so the screen closes with a toast
        // below. The Uri is parsed inside the resource expression, so an exception from it is
        // caught here too.
        try (InputStream imageStream = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("image_Uri")))) {
            sourceBitmap = BitmapFactory.decodeStream(imageStream);
        } catch (Exception e) {
            sourceBitmap = null;
        }
        if (sourceBitmap == null) {
            Toast.makeText(this, "This picture can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The ratio fits the whole picture on the display. For example, a 1080x1920 display and a
        // 4000x3000 photo give min(0.27, 0.64) = 0.27, which yields 1080x810. Pictures smaller
        // than the display are scaled up.
        float ratio = Math.min((float) dm.widthPixels / sourceBitmap.getWidth(), (float) dm.heightPixels / sourceBitmap.getHeight());
        // The scaled bitmap replaces the decoded one. The outline points and every coordinate in
        // cut are therefore in scaled pixels.
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() * ratio), (int) (sourceBitmap.getHeight() * ratio), true);
        cropPathView = new CropPathView(this, sourceBitmap, findViewById(R.id.preview_image), findViewById(R.id.preview_layout));
        RelativeLayout cropLayout = findViewById(R.id.crop_it);
        // Sizing the view to the scaled bitmap keeps its coordinates in the same range as the
        // bitmap's pixels. cut relies on this when it masks with the points.
        cropLayout.addView(cropPathView, new RelativeLayout.LayoutParams(sourceBitmap.getWidth(), sourceBitmap.getHeight()));
    }

    public void reset(View view) {
        cropPathView.resetView();
    }

    public void cut(View view) {
        Path outline = new Path();
        RectF bounds = new RectF();
        try {
            // The points are read from CropPathView's static list, which every CropPathView
            // shares.
            cropPathView.fillinPartofPath();
            // With no outline drawn, get(0) throws IndexOutOfBoundsException. The catch below
            // treats that as an empty outline.
            Point start = CropPathView.points.get(0);
            outline.moveTo(start.x, start.y);
            // The first point is visited again by lineTo as a zero-length segment. Filling the
            // path closes it implicitly.
            for (Point point : CropPathView.points) {
                outline.lineTo(point.x, point.y);
            }
            outline.computeBounds(bounds, true);
        } catch (IndexOutOfBoundsException e) {
            bounds.setEmpty();
        }
        Rect area = new Rect();
        // roundOut widens fractional bounds outwards to whole pixels, so no edge of the outline is
        // trimmed.
        bounds.roundOut(area);
        // An empty area comes from no points or from an outline with no width or height. intersect
        // clips the area to the bitmap and returns false when they do not overlap. For example, a
        // diamond centred at (120,100) with half size 80 gives (40,20)-(200,180), a 160x160 area
        // inside a 320x200 picture.
        if (area.isEmpty() || !area.intersect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight())) {
            Toast.makeText(this, "Draw round the part to cut first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The outline is painted opaque on a transparent bitmap the size of the picture. SRC_IN
        // then draws the picture only where that mask has alpha, so pixels outside the outline
        // stay transparent.
        Bitmap cutOut = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutOut);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(outline, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        // Cropping to area keeps the cut-out to the outline's bounds. area was clipped to the
        // picture above, so this sub-bitmap stays inside cutOut.
        cutOut = Bitmap.createBitmap(cutOut, area.left, area.top, area.width(), area.height());
        String uri;
        try {
            uri = Uri.fromFile(savePng(this, cutOut, "cut")).toString();
        } catch (IOException e) {
            Toast.makeText(this, "The cut-out can't be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        if (getIntent().getBooleanExtra("CommingFromImageSelection", false)) {
            // The saved file's Uri string goes under "erase_image" with result code 3. ImageEraser
            // uses the same key with code 2.
            setResult(3, new Intent().putExtra("erase_image", uri));
            finish();
        } else {
            Intent intent = new Intent(this, CloneEditorActivity.class);
            intent.putExtra("image_Uri", uri);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Writes the bitmap as a new PNG file in the app's storage and returns that file.
     */
    static File savePng(Context context, Bitmap bitmap, String prefix) throws IOException {
        // System.nanoTime() in the name gives repeated saves distinct file names. getDir creates
        // the private directory when it is missing.
        File file = new File(context.getDir("Clone Foto Cuts", Context.MODE_PRIVATE), prefix + "_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
