/*
 * Builds a composite picture in which cropped images become StickerView layers over a background
 * ImageView, and saves a capture of the result. onCreate decodes the image URI passed in the
 * intent, and ConvertBitmap copies it as a PNG into the crop folder. ArrayButtons then turns every
 * file in that folder into a thumbnail, and 700 ms later the decoded bitmap becomes the first
 * sticker. Tapping a thumbnail adds another sticker. A gallery pick goes through ImageCropActivity
 * and comes back with result code 3 to add a sticker; ImageEraser comes back with code 2 to
 * replace the current sticker's bitmap. The fields tempImagePath, originalBitmap, mCurrentView and
 * the paired lists cachedImagePaths and thumbnailIds are shared across these steps, and each
 * rebuild of the thumbnails clears both lists first.
 */
package com.dalladex.clonefoto;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CloneEditorActivity extends AppCompatActivity {
    /**
     * Request codes for ImageEraser and ImageCropActivity; onActivityResult tells results apart by
     * comparing against these and the two gallery codes below, so all four values must stay
     * distinct.
     */
    public static int Request_erase = 200;
    public static int Request_crop = 100;
    /**
     * Gallery code 20 routes the picked image to the background; 22 sends it through the crop flow
     * and then into a new sticker.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    private static final int IMAGE_GALLERY_REQUEST_NEW_CROP = 22;
    /**
     * originalBitmap holds the most recently decoded picture, from the intent, a gallery pick, a
     * crop or an erase. stickerSourceBitmap is reused for each thumbnail or sticker decode, and
     * onDestroy recycles both.
     */
    Bitmap originalBitmap, stickerSourceBitmap;
    TextView saveTextView, backgroundTextView, appNameTextView;
    /**
     * Indexed from 1 to the thumbnail count; slot 0 is allocated but never filled, so positions
     * match the view IDs.
     */
    ImageButton[] thumbnailButtons;
    ImageButton saveButton, backgroundToggleButton;
    HorizontalScrollView backgroundScrollView;
    /**
     * savedImageUri is written by both CloneCropImages and FinalsaveBitmap. tempImageUri is
     * written by saveBitmap and read when the crop activity is launched.
     */
    Uri savedImageUri, shareImageUri, tempImageUri;
    RelativeLayout rootLayout;
    ImageView bottomImageView;
    LinearLayout imageScrollLayout;
    /**
     * saveCounter numbers the crop files save_N.png and starts again at 0 with each new activity
     * instance, so an existing file with the same number is replaced. saveBitmap also increments
     * it.
     */
    int screenWidth, screenHeight, saveCounter = 0;
    ScrollView editedImageScrollView;
    ProgressDialog progressDialog;
    /**
     * The one sticker currently in edit mode; setCurrentEdit and the onEdit callback switch it,
     * and the erase result writes into it.
     */
    private StickerView mCurrentView;
    ImageButton selectedBackgroundButton;
    /**
     * Only assigned from the saved-instance bundle under the key "picUri".
     */
    private Uri selectedImageUri = null;
    /**
     * Thumbnail edge in pixels, 46 dp times the density; for example, at density 2.0 it is 92 px.
     */
    float thumbnailSize;
    File[] cachedImageFiles;
    float screenDensity;
    String imagePath = null;
    /**
     * Holds the values 1..N, used as the thumbnail buttons' view IDs; the click handler maps ID k
     * back to cachedImagePaths entry k-1.
     */
    ArrayList<Integer> thumbnailIds = new ArrayList<>();
    ArrayList<String> cachedImagePaths = new ArrayList<>();
    String tempImagePath = null;
    /**
     * Stickers in stacking order, with the last entry treated as the top by onTop.
     */
    private ArrayList<View> mViews;
    /**
     * Created in onResume and cancelled in onPause; a cancelled Timer can't be scheduled again, so
     * each resume makes a new one.
     */
    Timer orientationTimer;


    /**
     * Applies the EXIF rotation recorded in the file at imagePath, not in the bitmap, so imagePath
     * must point to the same picture. Only the 90, 180 and 270 degree tags rotate the bitmap.
     * Mirrored or transposed tags, and a failure to read the file, return it unchanged.
     */
    private Bitmap adjustImageOrientation(Bitmap bitmap) {
        try {
            // The orientation tag is read from imagePath, which getPath filled from the picked
            // URI, and not from the bitmap passed in.
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                return bitmap;
            }
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }
            if (rotationAngle != 0) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.preRotate(rotationAngle);
                // The rotation matrix swaps the dimensions for 90 and 270 degrees; for example, a
                // 4000x3000 bitmap tagged ROTATE_90 comes back as 3000x4000.
                return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }
        } catch (IOException e) {
            return bitmap;
        }
        return bitmap;
    }


    /**
     * Empties the app cache directory and also removes the directory itself; any exception is
     * swallowed, so the call never fails visibly. onDestroy calls it.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false and leaving the
     * remaining entries in place. Null or non-existent input returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // File.list() returns null on an I/O error; the exception that follows reaches
            // deleteCache's catch.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Queries one column, _data, and returns it from the first row. It returns null when the
     * cursor is null or empty, and it throws if the provider lacks that column. The finally block
     * closes the cursor on every path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Turns a picked URI into a filesystem path in three ways: media document URIs, other content
     * URIs, and file URIs. Any other scheme gives null.
     */
    public static String getPath(final Context context, final Uri uri) {

        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        Log.i("URI", uri + "");
        String result = uri + "";
        // DocumentProvider
        if (isKitKat && (result.contains("media.documents"))) {
            String[] segments = result.split("/");
            String lastSegment = segments[segments.length - 1];
            final String[] typeAndId = lastSegment.split("%3A");
            // A segment without "%3A" yields a one-element array, and index 1 throws; in
            // onActivityResult that lands in the outer catch and shows the toast.
            final String docId = typeAndId[1];
            String type = typeAndId[0];
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {

            } else if ("audio".equals(type)) {

            }
            final String selection = "_id=?";
            final String[] selectionArgs = new String[]{
                    docId
            };
            return getDataColumn(context, contentUri, selection, selectionArgs);

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Writes a lossless PNG named temp_img.png into an app-private directory, replacing the
     * previous one each time. The returned string is the directory's path, not the file's.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Clone Foto Editor",
                Context.MODE_PRIVATE);
        File mypath = new File(directory, "temp_img" + ".png");
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(mypath);

            bitmapImage.compress(
                    Bitmap.CompressFormat.PNG,
                    100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        return directory.getAbsolutePath();
    }

    /**
     * Keeps at most one sticker in edit mode by turning off the previous one first; newEdit must
     * not be null.
     */
    private void setCurrentEdit(StickerView newEdit) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        mCurrentView = newEdit;
        mCurrentView.setInEdit(true);

    }

    /**
     * Rebuilds the vertical thumbnail column inside editedImageScrollView from the files in the
     * crop folder. A thumbnail's position, its view ID and its index in cachedImagePaths all
     * agree.
     */
    public void ArrayButtons() {

        // getFromSdcard appends to cachedImagePaths and returns the list's total size, so the list
        // must be empty beforehand for the count and the indexes to match the folder.
        int ButtonsNumber = getFromSdcard();
        System.out.println("###########%@@@@@@@&" + ButtonsNumber);
        // More than 35 files shows a non-cancelable notice and caps the count at 35; only the
        // first 35 entries, in File.listFiles order, get thumbnails.
        if (ButtonsNumber > 35) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CloneEditorActivity.this);
            builder.setCancelable(false);
            builder.setMessage("Maximum selected list reached. Sorry we can't add more images.");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            ButtonsNumber = 35;
        }
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttonLayout;
        // For example, with 3 files thumbnailIds becomes [1, 2, 3], and button k gets ID
        // thumbnailIds.get(k-1), which is k.
        for (int i = 1; i <= ButtonsNumber; i++) {
            thumbnailIds.add(i);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (this.thumbnailSize), (int) (this.thumbnailSize));
        params.setMargins(0, 0, 0, 0);
        // One extra slot, so the loop can index from 1 to ButtonsNumber.
        thumbnailButtons = new ImageButton[ButtonsNumber + 1];
        for (int buttonCounter = 1; buttonCounter <= ButtonsNumber; buttonCounter++) {
            buttonLayout = new LinearLayout(this);
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            buttonLayout.setTag(buttonCounter);
            thumbnailButtons[buttonCounter] = new ImageButton(getApplicationContext());
            thumbnailButtons[buttonCounter].setLayoutParams(new LinearLayout.LayoutParams((int) (this.thumbnailSize), (int) (this.thumbnailSize)));
            // The shared params object replaces the layout params set just above; both are
            // thumbnailSize squares.
            thumbnailButtons[buttonCounter].setLayoutParams(params);
            thumbnailButtons[buttonCounter].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbnailButtons[buttonCounter].setBackgroundColor(Color.parseColor("#30ffffff"));
            thumbnailButtons[buttonCounter].setTag(buttonCounter);
            thumbnailButtons[buttonCounter].setId(thumbnailIds.get(buttonCounter - 1));
            // Each file is decoded at full size. A file that fails to decode gives null,
            // resizeImageToNewSize swallows the resulting exception and returns null, and the
            // button is left without an image.
            stickerSourceBitmap = BitmapFactory.decodeFile(cachedImagePaths.get(buttonCounter - 1));
            System.out.println("#########@@@!!!" + stickerSourceBitmap);
            // Fits into a box 108 dp wide and 192 dp high, keeping the aspect ratio. At density
            // 2.0 the box is 216x384, so a 1000x500 image scales by min(0.216, 0.768) to 216x108,
            // and CENTER_INSIDE then shrinks it into the button.
            stickerSourceBitmap = resizeImageToNewSize(stickerSourceBitmap, (int) (screenDensity * 108.0f), (int) (192.0f * screenDensity));
            thumbnailButtons[buttonCounter].setImageBitmap(stickerSourceBitmap);
            buttonLayout.addView(thumbnailButtons[buttonCounter]);
            thumbnailButtons[buttonCounter].setOnClickListener(thumbnailClickListener);
            verticalLayout.addView(buttonLayout);
        }
        // A ScrollView accepts only one direct child, which is why onActivityResult calls
        // removeAllViews before running this again.
        editedImageScrollView.addView(verticalLayout);
    }

    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // The view ID is the 1-based thumbnail position that ArrayButtons assigned.
            final int position = v.getId();

            // Set before the sticker is created, because the StickerView constructor takes
            // tempImagePath as the sticker's file, which the erase flow uses later.
            tempImagePath = cachedImagePaths.get(position - 1);
            System.out.print("######## String Path " + tempImagePath);
            stickerSourceBitmap = BitmapFactory.decodeFile(cachedImagePaths.get(position - 1));
            // The sticker bitmap is fitted into half the screen in each direction.
            CreateNewStickerView(resizeImageToNewSize(stickerSourceBitmap, screenWidth / 2, screenHeight / 2));
        }

    };

    /**
     * Writes the bitmap as a lossless PNG named save_N.png into the crop folder that getFromSdcard
     * lists, so every saved crop becomes a thumbnail. It returns the absolute path, or the string
     * "null" when the bitmap is null or recycled, because String.valueOf is given a null File.
     */
    public String CloneCropImages(Bitmap finalBitmap) {

        File croppedImages = null;
        if (finalBitmap == null || finalBitmap.isRecycled()) {
        } else {

            File myDir;
            // From Q on, the folder sits under the app-specific external files directory; before Q
            // it sits under the external storage root. getFromSdcard builds the same two paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                myDir = new File(this.getExternalFilesDir(null) + "/Clone Foto Editor/CloneCropImages");
            } else {
                File path = Environment.getExternalStorageDirectory();
                myDir = new File(path + "/Clone Foto Editor/CloneCropImages");
            }
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            saveCounter++;
            croppedImages = new File(myDir, String.format("%s_%d.png", "save", saveCounter));

            if (croppedImages.exists()) {
                if (croppedImages.delete()) {
                    try {
                        croppedImages.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(croppedImages);
                // PNG is lossless, so the quality argument 100 has no effect. Write errors are
                // swallowed and the path is still returned.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
            } finally {
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "Clone Photos");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.DATA, croppedImages.getAbsolutePath());
            // Replaces any earlier value of savedImageUri with this file URI, including one set by
            // FinalsaveBitmap.
            savedImageUri = Uri.fromFile(croppedImages.getAbsoluteFile());
            // From Q on the file is in app-specific storage, which MediaStore refuses to index
            // by its _data path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("imageFile " + croppedImages);

        }
        return String.valueOf(croppedImages);
    }

    public void CloseView(View view) {
        // Only hides the view; it stays in the layout.
        findViewById(R.id.closeView).setVisibility(View.INVISIBLE);
    }

    public String ConvertBitmap(String startString) {
        InputStream imageStream = null;
        try {
            imageStream = getContentResolver().openInputStream(Uri.parse(startString));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Original full size bitmap
        originalBitmap = BitmapFactory.decodeStream(imageStream);
        try {
            if (imageStream != null) imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // finish() only schedules the close, and the method keeps going; with a null bitmap
        // CloneCropImages writes nothing and the path returned is "null".
        if (originalBitmap == null) {
            finish();
        }
        // Also sets tempImagePath as a side effect; callers assign the returned value to it again.
        tempImagePath = CloneCropImages(originalBitmap);

        System.out.println("############ tempImagePath tempImagePath " + tempImagePath + " OriginalImages " + originalBitmap);


        return tempImagePath;
    }

    public void GalleryOpen(View view) {
        // ACTION_PICK, with the public Pictures directory as data; the result arrives under
        // IMAGE_GALLERY_REQUEST_NEW_CROP and goes into the crop flow.
        Intent photoPicking = new Intent(Intent.ACTION_PICK);
        photoPicking.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(photoPicking, IMAGE_GALLERY_REQUEST_NEW_CROP);
    }

    public void CreateNewStickerView(Bitmap stickerBitmap) {
        // The loop returns once an index above 7 exists, meaning when rootLayout already has 9 or
        // more children. Those children include the layout's own non-sticker views, so the number
        // of stickers allowed depends on how many views rootLayout starts with.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            if (i > 7) {
                Toast.makeText(this, "Select max 7 stickers only ", Toast.LENGTH_LONG).show();
                return;
            }

        }

        // The sticker keeps tempImagePath from this moment, so callers must set that field to this
        // image's file before calling.
        final StickerView stickerView = new StickerView(getApplicationContext(), tempImagePath);
        stickerView.setOperationListener(new StickerView.OperationListener() {
            public void onDeleteClick() {
                // Removes the sticker from both the list and the layout, keeping the two in step.
                mViews.remove(stickerView);
                rootLayout.removeView(stickerView);
            }

            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here because each sticker is made current by
                // setCurrentEdit when it is added. bringToFront then moves it last in rootLayout's
                // draw order.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
                mCurrentView.bringToFront();
            }

            public void onTop(StickerView stickerView) {
                // Only reorders mViews. For example, [a, b, c] with onTop(a) becomes [b, c, a]; a
                // sticker already at the end is left alone.
                int position = mViews.indexOf(stickerView);
                if (position != mViews.size() - 1) {
                    StickerView stickerView2 = (StickerView) mViews.remove(position);
                    mViews.add(mViews.size(), stickerView2);
                }

            }

            @Override
            public void onErase() {
                // A sticker's own path, which setPath updates after an erase, takes precedence;
                // tempImagePath is the fallback.
                String filePathOfImage = stickerView.filePath;
                System.out.println("$$$$$$$$$$$$$$$$$ filePathOfImage " + filePathOfImage);
                if (filePathOfImage == null) {
                    filePathOfImage = tempImagePath;
                }
                String image_Uri = filePathOfImage;
                if (!image_Uri.contains("file://")) {
                    image_Uri = "file://" + image_Uri;
                }


                // The eraser is started only while this app's task is in front.
                if (!isApplicationSentToBackground(getApplicationContext())) {
                    Intent intent = new Intent(CloneEditorActivity.this, ImageEraser.class);
                    intent.putExtra("StringPath", filePathOfImage);
                    intent.putExtra("image_Uri", image_Uri);
                    startActivityForResult(intent, Request_erase);
                }
            }
        });
        // The sticker view fills the whole root layout and draws its bitmap inside that area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(stickerView, params);
        mViews.add(stickerView);
        // The sticker is made current before its bitmap is set. The bitmap is fitted to half the
        // screen again; for example, 1000x500 on a 1080x2220 screen uses the box 540x1110, with
        // ratio min(0.54, 2.22) = 0.54, giving 540x270.
        setCurrentEdit(stickerView);
        stickerView.setBitmap(resizeImageToNewSize(stickerBitmap, screenWidth / 2, screenHeight / 2));

    }

    /**
     * Saves the final picture as a PNG. From Q on it becomes a MediaStore entry under Pictures
     * with a random 0 to 999 suffix in its display name, and the content URI is returned. Before Q
     * it becomes a file in a folder at the storage root, registered through _data, and its file
     * URI is returned.
     */
    public Uri FinalsaveBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = this.getContentResolver();
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "Clone Foto Editor" + new Random().nextInt(1000) + ".png");
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Clone Foto Editor");
            // The URI is stored before the write, so savedImageUri points to the new entry even if
            // the write then fails with an IOException.
            final Uri fileUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            savedImageUri = fileUri;
            try {
                FileOutputStream fos = (FileOutputStream) resolver.openOutputStream(Objects.requireNonNull(fileUri));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Objects.requireNonNull(fos).close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("#### savedImageUri >Q " + savedImageUri);
            return savedImageUri;

        } else {

            // With a null or recycled bitmap before Q nothing is written, and the previous
            // savedImageUri is returned, which may be the last crop file.
            if (bitmap == null || bitmap.isRecycled()) {
            } else {
                File myDir;
                File path = Environment.getExternalStorageDirectory();
                myDir = new File(path + "/Clone Foto Editor");
                if (!myDir.exists()) {
                    myDir.mkdirs();

                }
                // File names carry the save time in milliseconds, so a save keeps the earlier ones.
                long n = System.currentTimeMillis();

                File croppedImages = new File(myDir, String.format("%s_%d.png", "Clone Foto Editor", n));
                // Timestamp names make a collision unlikely; if one happens, the existing file is
                // deleted and recreated before writing.
                if (croppedImages.exists()) {
                    if (croppedImages.delete()) {
                        try {
                            croppedImages.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(croppedImages);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                } finally {

                }
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "Clone Foto Editor");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.ImageColumns.DATA, croppedImages.getAbsolutePath());
                savedImageUri = Uri.fromFile(croppedImages.getAbsoluteFile());

                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                System.out.println("imageFile" + croppedImages);

            }
        }
        return savedImageUri;
    }

    public void OnClick(View button) {
        // Only one background button is highlighted at a time: the previous one is cleared before
        // the tapped one turns cyan.
        if (selectedBackgroundButton != null) {
            selectedBackgroundButton.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedBackgroundButton = (ImageButton) button;
        selectedBackgroundButton.setBackgroundColor(Color.CYAN);
        // Each button from background1 to background27 maps to the drawable with the same number;
        // an unmatched ID still gets the highlight but leaves the background unchanged.
        switch (button.getId()) {
            case R.id.background1:
                bottomImageView.setImageResource((R.drawable.img_1));
                break;

            case R.id.background2:
                bottomImageView.setImageResource((R.drawable.img_2));
                break;

            case R.id.background3:
                bottomImageView.setImageResource((R.drawable.img_3));
                break;

            case R.id.background4:
                bottomImageView.setImageResource((R.drawable.img_4));
                break;
            case R.id.background5:
                bottomImageView.setImageResource((R.drawable.img_5));
                break;
            case R.id.background6:
                bottomImageView.setImageResource((R.drawable.img_6));
                break;
            case R.id.background7:
                bottomImageView.setImageResource((R.drawable.img_7));
                break;
            case R.id.background8:
                bottomImageView.setImageResource((R.drawable.img_8));
                break;
            case R.id.background9:
                bottomImageView.setImageResource((R.drawable.img_9));
                break;

            case R.id.background10:
                bottomImageView.setImageResource((R.drawable.img_10));
                break;

            case R.id.background11:
                bottomImageView.setImageResource((R.drawable.img_11));
                break;

            case R.id.background12:
                bottomImageView.setImageResource((R.drawable.img_12));
                break;

            case R.id.background13:
                bottomImageView.setImageResource((R.drawable.img_13));
                break;

            case R.id.background14:
                bottomImageView.setImageResource((R.drawable.img_14));
                break;
            case R.id.background15:
                bottomImageView.setImageResource((R.drawable.img_15));
                break;
            case R.id.background16:
                bottomImageView.setImageResource((R.drawable.img_16));
                break;
            case R.id.background17:
                bottomImageView.setImageResource((R.drawable.img_17));
                break;
            case R.id.background18:
                bottomImageView.setImageResource((R.drawable.img_18));
                break;
            case R.id.background19:
                bottomImageView.setImageResource((R.drawable.img_19));
                break;
            case R.id.background20:
                bottomImageView.setImageResource((R.drawable.img_20));
                break;

            case R.id.background21:
                bottomImageView.setImageResource((R.drawable.img_21));
                break;

            case R.id.background22:
                bottomImageView.setImageResource((R.drawable.img_22));
                break;

            case R.id.background23:
                bottomImageView.setImageResource((R.drawable.img_23));
                break;

            case R.id.background24:
                bottomImageView.setImageResource((R.drawable.img_24));
                break;

            case R.id.background25:
                bottomImageView.setImageResource((R.drawable.img_25));
                break;
            case R.id.background26:
                bottomImageView.setImageResource((R.drawable.img_26));
                break;
            case R.id.background27:
                bottomImageView.setImageResource((R.drawable.img_27));
                break;


        }
    }

    public void OnTouchListenerImageView(View view) {

        // Tapping the background takes the current sticker out of edit mode but keeps it as
        // mCurrentView.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    public void VisibilityScrollView(View view) {
        // Only GONE counts as hidden, so a view that is INVISIBLE is treated as shown and becomes
        // GONE. Cyan marks the list as shown, white as hidden.
        if (backgroundScrollView.getVisibility() == View.GONE) {
            backgroundScrollView.setVisibility(View.VISIBLE);
            backgroundToggleButton.setColorFilter(Color.CYAN);
            backgroundTextView.setTextColor(Color.CYAN);
        } else {
            backgroundScrollView.setVisibility(View.GONE);
            backgroundToggleButton.setColorFilter(Color.WHITE);
            backgroundTextView.setTextColor(Color.WHITE);
        }

    }

    /**
     * Lists the crop folder written by CloneCropImages, appends each entry's absolute path to
     * cachedImagePaths, and returns the list's total size, which includes entries that were
     * already there. A missing folder adds nothing.
     */
    public int getFromSdcard() {
        File files;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            files = new File(this.getExternalFilesDir(null) + "/Clone Foto Editor/CloneCropImages");
        } else {
            File path = Environment.getExternalStorageDirectory();
            files = new File(path + "/Clone Foto Editor/CloneCropImages");
        }
        if (files.isDirectory()) {
            cachedImageFiles = files.listFiles();

            for (int i = 0; i < cachedImageFiles.length; i++) {
                cachedImagePaths.add(cachedImageFiles[i].getAbsolutePath());
            }
        }
        return cachedImagePaths.size();
    }

    /**
     * Captures rootRelative, meaning the background and stickers. The drawing-cache copy only
     * supplies the width and height, and the view is then drawn into a new ARGB_8888 bitmap of
     * that size. saveImageBitmap turns edit mode off before calling this.
     */
    public Bitmap getScreenShot() {
        View view = findViewById(R.id.rootRelative);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        Bitmap bitmapR = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapR);
        view.draw(canvas);
        return bitmapR;
    }

    /**
     * Returns true only when the top task's top activity belongs to another package. An empty task
     * list, or any exception, returns false, so the app is then treated as being in front.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // The erase result is handled first; only result code 2 continues, and every other code
        // returns without rebuilding the thumbnails.
        if (requestCode == Request_erase) {
            switch (resultCode) {
                case 2: {
                    final String startString = imageReturnedIntent.getStringExtra("erase_image");
                    final Bitmap selectedImage = BitmapFactory.decodeFile(startString);
                    originalBitmap = selectedImage;
                    System.out.print("######## String Path " + startString);
                    // The file from the eraser replaces the current sticker's bitmap and path;
                    // mCurrentView must be non-null here.
                    mCurrentView.setBitmap(resizeImageToNewSize(selectedImage, screenWidth / 2, screenHeight / 2));
                    mCurrentView.setPath(startString);
                }
                break;
                default:
                    return;
            }
        } else {
            switch (requestCode) {
                // The background pick: the image is rotated, fitted to the screen and shown only
                // if it ends up wider than it is tall. This case returns without rebuilding the
                // thumbnails.
                case IMAGE_GALLERY_REQUEST:
                    if (resultCode == RESULT_OK) {
                        try {
                            Uri imageUri = imageReturnedIntent.getData();
                            if (imageUri == null) {
                                return;
                            } else {
                                imagePath = getPath(this, imageUri);
                                InputStream imageStream = null;
                                try {
                                    imageStream = getContentResolver().openInputStream(imageUri);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                                if (imageStream != null) imageStream.close();
                                // Original full size bitmap
                                originalBitmap = selectedImage;
                                // The && means only images under 10 px in both directions are
                                // rejected; an 8x500 image passes this check.
                                if (selectedImage == null || (selectedImage.getWidth() < 10 && selectedImage.getHeight() < 10)) {
                                    Toast.makeText(this, "Incompatible Image !!! Width should be greater than height.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                try {
                                    originalBitmap = adjustImageOrientation(selectedImage);
                                } catch (Exception e) {
                                }
                                DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
                                // These locals shadow the fields with the same display metrics.
                                int screenWidth = displayMetrics.widthPixels;
                                int screenHeight = displayMetrics.heightPixels;
                                originalBitmap = resizeImageToNewSize(originalBitmap, screenWidth, screenHeight);
                                // For example, on a 1080x2220 display a 4000x3000 photo scales by
                                // min(0.27, 0.74) to 1080x810, which is wider than tall and is
                                // shown; a square image gets the toast instead.
                                if (originalBitmap.getWidth() > originalBitmap.getHeight()) {
                                    bottomImageView.setImageBitmap(originalBitmap);
                                } else {
                                    Toast.makeText(this, "Incompatible Image !!! Width should be greater than height.", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            Toast.makeText(this, "Incompatible Image !!! Width should be greater than height.", Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                case IMAGE_GALLERY_REQUEST_NEW_CROP:
                    if (resultCode == RESULT_OK) {
                        try {
                            Uri imageUri = imageReturnedIntent.getData();
                            if (imageUri == null) {
                                return;
                            } else {
                                imagePath = getPath(this, imageUri);
                                InputStream imageStream = null;
                                try {
                                    imageStream = getContentResolver().openInputStream(imageUri);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                                if (imageStream != null) imageStream.close();
                                // Original full size bitmap
                                originalBitmap = selectedImage;
                                if (selectedImage == null || (selectedImage.getWidth() < 10 && selectedImage.getHeight() < 10)) {
                                    Toast.makeText(this, "Incompatible Image !!! Width should be greater than height.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                try {
                                    System.out.println("::::::::::: width " + screenWidth + " height " + screenHeight);
                                    // The width limit is screenHeight and the height limit is
                                    // screenWidth; with 2220x1080 fields the box is 1080 wide and
                                    // 2220 high.
                                    originalBitmap = resizeImageToNewSize(selectedImage, screenHeight, screenWidth);
                                    // saveBitmap must run before tempImageUri is read, because it
                                    // sets that field to the temp copy handed to
                                    // ImageCropActivity. If the bitmap is null or recycled, the
                                    // previous tempImageUri is sent.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            saveBitmap(originalBitmap);
                                            Intent intent = new Intent(CloneEditorActivity.this, ImageCropActivity.class);
                                            intent.putExtra("image_Uri", tempImageUri.toString());
                                            intent.putExtra("CommingFromImageSelection", true);
                                            startActivityForResult(intent, Request_crop);
                                        }
                                    }, 700);
                                } catch (Exception e) {
                                    Toast.makeText(this, "Incompatible Image !!! Width should be greater than height.", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (Exception e) {
                            Toast.makeText(this, "Incompatible Image !!! Width should be greater than height.", Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
            }
            // Any request code not handled above, other than Request_crop, returns here.
            if (requestCode != Request_crop) {
                return;
            }
            switch (resultCode) {
                // The crop result carries the image URI in "erase_image". ConvertBitmap copies it
                // into the crop folder and loads originalBitmap, which becomes a new sticker tied
                // to the copy's path.
                case 3: {
                    final String startString = imageReturnedIntent.getStringExtra("erase_image");
                    tempImagePath = ConvertBitmap(startString);
                    System.out.print("######## String Path " + tempImagePath);
                    CreateNewStickerView(originalBitmap);
                }
                break;
                default:
                    return;
            }
        }
        // Rebuild the thumbnail list from the saved crop images
        editedImageScrollView.removeAllViews();
        // Both lists are cleared because getFromSdcard appends to cachedImagePaths and the
        // thumbnail IDs must line up with the new list.
        thumbnailIds.clear();
        cachedImagePaths.clear();
        ArrayButtons();
    }

    @Override
    protected void onResume() {
        // On O_MR1 and later, landscape is requested again every 300 ms from a timer thread, so
        // the screen stays in sensor landscape. onPause stops the timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            orientationTimer = new Timer();
            orientationTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }, 0, 300);
            System.out.println("%%%%%%%%%%% RESUME landscape");
        }
        // The superclass call comes after the timer is scheduled.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // On versions before O_MR1 no timer is created here, so the field can be null.
        if (orientationTimer != null) {
            orientationTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The dialog can't be dismissed by tapping outside it; Ok finishes the activity and Cancel
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(CloneEditorActivity.this);
        builder.setCancelable(false);
        builder.setMessage("Do you want to exit ?? You will loose all your edited images . Click \u201cCancel\u201d to continue editing and \u201cOk\u201d to exit .");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void openGallery(View view) {
        // ACTION_GET_CONTENT is wrapped in a chooser; the result comes back under
        // IMAGE_GALLERY_REQUEST and sets the background.
        Intent photoPicking = new Intent(Intent.ACTION_GET_CONTENT);
        photoPicking.setDataAndType(Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()), "image/*");
        startActivityForResult(Intent.createChooser(photoPicking, "Select Picture"), IMAGE_GALLERY_REQUEST);
    }

    /**
     * Scales the bitmap to fit inside maxWidth by maxHeight, keeping the aspect ratio, and it
     * enlarges as well as shrinks. A null bitmap, or any other exception, returns the input
     * unchanged.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int maxWidth, int maxHeight) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float newWidth = maxWidth;
            float newHeight = maxHeight;
            // An exact size match skips the ratio but still goes through createScaledBitmap at the
            // same size.
            if (!(height == maxHeight && width == maxWidth)) {
                float widthRatio = newWidth / width;
                float ratio = newHeight / height;
                // The smaller ratio wins. For example, 800x600 into 540x1110 gives 0.675 and 1.85,
                // so 540x405; 200x100 into the same box gives 2.7, so 540x270. The results are cut
                // to whole pixels.
                if (widthRatio < ratio) {
                    ratio = widthRatio;
                }
                newHeight = height * ratio;
                newWidth = width * ratio;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) newWidth, (int) newHeight, true);
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only passes the change on to the superclass; no view is rebuilt here.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Writes a temp PNG named Temp_n.png, with n random from 0 to 999, so a later save can reuse a
     * name and replace an older file. It sets tempImageUri to the file URI and returns it, or
     * returns the previous value when the bitmap is null or recycled.
     */
    public Uri saveBitmap(Bitmap finalBitmap) {

        if (finalBitmap == null || finalBitmap.isRecycled()) {
        } else {

            File myDir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                myDir = new File(this.getExternalFilesDir(null) + "/Clone Foto Editor/Temp");
            } else {
                File path = Environment.getExternalStorageDirectory();
                myDir = new File(path + "/Clone Foto Editor/Temp");
            }

            if (!myDir.exists()) {

                myDir.mkdirs();
            }
            // Shares the counter with CloneCropImages; for example, after save_1.png and one temp
            // save, the next crop file is save_3.png.
            saveCounter++;
            Random generator = new Random();
            int n = 1000;
            n = generator.nextInt(n);
            File croppedImages = new File(myDir, String.format("%s_%d.png", "Temp", n));

            if (croppedImages.exists()) {
                if (croppedImages.delete()) {
                    try {
                        croppedImages.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(croppedImages);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
            } finally {

            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "Temp");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.DATA, croppedImages.getAbsolutePath());
            tempImageUri = Uri.fromFile(croppedImages.getAbsoluteFile());

            // From Q on the file is in app-specific storage, which MediaStore refuses to index
            // by its _data path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return tempImageUri;
    }

    public void saveImageBitmap(View view) {
        // Edit mode is turned off before the capture is taken.
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        appNameTextView.bringToFront();
        saveButton.setColorFilter(Color.CYAN);
        saveTextView.setTextColor(Color.CYAN);
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");
        // The 500 ms delay lets the edit-mode change and the highlight be drawn before
        // getScreenShot captures the view.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                shareImageUri = FinalsaveBitmap(getScreenShot());
                // In front, the saved URI is passed as a string to ShareImageActivity. Otherwise,
                // a background task deletes what was just saved.
                if (!isApplicationSentToBackground(getApplicationContext())) {

                    Intent intent = new Intent(CloneEditorActivity.this, ShareImageActivity.class);
                    intent.putExtra("imageToShare-uri", shareImageUri.toString());
                    startActivity(intent);
                } else {
                    final File a = new File(shareImageUri.getPath());
                    AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // From Q the URI has the content scheme, and its getPath result is a
                            // provider path and not a file, so the MediaStore row is deleted by
                            // URI; before Q the file itself is deleted.
                            String path = shareImageUri.getPath();
                            // From Q on the saved picture is a MediaStore entry, not a file path.
                            if (ContentResolver.SCHEME_CONTENT.equals(shareImageUri.getScheme()))
                                getContentResolver().delete(shareImageUri, null, null);
                            a.delete();
                            if (a.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                a.delete();
                            }
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{path}, null, null);
                            return null;
                        }
                    };
                    asyncTask.execute();
                }
                // Both branches restore the white icons and close the progress dialog.
                saveButton.setColorFilter(Color.WHITE);
                saveTextView.setTextColor(Color.WHITE);
                progressDialog.dismiss();
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.uktjsi);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String startString = getIntent().getStringExtra("image_Uri");
        // Decoding runs before any view lookup. If it fails, finish() is scheduled, but the rest
        // of onCreate still runs.
        tempImagePath = ConvertBitmap(startString);
        System.out.print("######## String Path " + tempImagePath);
        // mViews must exist before the delayed CreateNewStickerView below.
        mViews = new ArrayList<>();
        editedImageScrollView = findViewById(R.id.edited_image_scroll);
        rootLayout = findViewById(R.id.rootRelative);
        bottomImageView = findViewById(R.id.bottom_image);
        backgroundToggleButton = findViewById(R.id.background_image);
        saveButton = findViewById(R.id.save);
        backgroundScrollView = findViewById(R.id.scrool_background);
        imageScrollLayout = findViewById(R.id.image_scroll);
        saveTextView = findViewById(R.id.save_text);
        backgroundTextView = findViewById(R.id.background_text);
        appNameTextView = findViewById(R.id.app_name);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        this.screenDensity = this.getResources().getDisplayMetrics().density;
        // The thumbnails are 46 dp inside a 50 dp column; at density 2.0 that is 92 px buttons in
        // a 100 px column.
        this.thumbnailSize = 46.0f * this.screenDensity;
        imageScrollLayout.getLayoutParams().width = (int) (50.0f * this.screenDensity);
        // This runs only after thumbnailSize and screenDensity are set, because ArrayButtons reads
        // both.
        ArrayButtons();
        // The first sticker is added 700 ms later from originalBitmap, and tempImagePath still
        // holds the crop copy's path from ConvertBitmap.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CreateNewStickerView(originalBitmap);
            }
        }, 700);

        appNameTextView.setText("Clone Foto");
        appNameTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MAIAN.TTF"));
        backgroundToggleButton.setColorFilter(Color.CYAN);
        backgroundTextView.setTextColor(Color.CYAN);
        // Starts with background1 marked as the selected background button.
        selectedBackgroundButton = findViewById(R.id.background1);
        selectedBackgroundButton.setBackgroundColor(Color.CYAN);
    }

    @Override
    protected void onDestroy() {
        if (originalBitmap != null) {
            // The two bitmap fields are recycled and set to null.
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (stickerSourceBitmap != null) {
            stickerSourceBitmap.recycle();
            stickerSourceBitmap = null;
        }
        if (thumbnailIds.size() != 0) {
            thumbnailIds.clear();

        }
        if (mViews.size() != 0) {
            mViews.clear();
        }
        if (cachedImagePaths.size() != 0) {
            cachedImagePaths.clear();

        }
        // Only the cache directory is cleared; the crop and temp folders stay, so their files are
        // listed again on the next launch.
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value is stored under "picUri", the key onRestoreInstanceState reads.
        outState.putParcelable("picUri", selectedImageUri);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedImageUri = savedInstanceState.getParcelable("picUri");
    }

}
