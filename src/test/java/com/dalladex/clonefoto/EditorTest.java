/*
 * Exercises CloneEditorActivity, ImageEraser and ShareImageActivity through real clicks, drags and
 * activity results under Robolectric. editor() builds the editor on a picture Uri and idles before
 * returning; the helpers read the sticker layer, which starts at rootLayout child 2, and the
 * thumbnail strip. Most assertions read pixels from TestSupport.render output or from saved files.
 * HANDLE's presence or absence in a render stands for whether a sticker's handles were drawn.
 */
package com.dalladex.clonefoto;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static com.dalladex.clonefoto.TestSupport.contains;
import static com.dalladex.clonefoto.TestSupport.drag;
import static com.dalladex.clonefoto.TestSupport.png;
import static com.dalladex.clonefoto.TestSupport.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * HANDLE is one of the three colours expected on a sticker's handles.
     */
    static final int HANDLE = Color.BLACK;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * CropTest also uses this helper. The 700 ms idle lets work posted or delayed during setup run
     * before tests inspect the editor.
     */
    static CloneEditorActivity editor(Uri picture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloneEditorActivity.class).putExtra("image_Uri", picture.toString());
        CloneEditorActivity editor = Robolectric.buildActivity(CloneEditorActivity.class, intent).setup().get();
        TestSupport.idleFor(700);
        return editor;
    }

    /** A 100x60 red picture becomes a 160x96 sticker centred in rootRelative. */
    private CloneEditorActivity redEditor() throws Exception {
        return editor(png(app.getFilesDir(), 100, 60, Color.RED));
    }

    static StickerView sticker(CloneEditorActivity editor, int index) {
        // Children 0 and 1 of rootLayout are not stickers. Stickers follow from index 2 in the
        // order they were added or raised.
        return (StickerView) editor.rootLayout.getChildAt(index);
    }

    private static int thumbnails(CloneEditorActivity editor) {
        // The thumbnail strip is the first child of editedImageScrollView, with one child per
        // thumbnail.
        return ((ViewGroup) editor.editedImageScrollView.getChildAt(0)).getChildCount();
    }

    private static boolean hits(View view, float x, float y) {
        // In obtain(downTime, eventTime, action, x, y, metaState), action 0 is ACTION_DOWN and 1
        // is ACTION_UP. Only the DOWN's return value counts, because a view claims a gesture by
        // returning true on DOWN. The UP ends the gesture so the next check starts fresh.
        boolean hit = view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1, 1, x, y, 0));
        return hit;
    }

    @Test
    public void editorOpensWithThePictureAsTheFirstStickerInEdit() throws Exception {
        CloneEditorActivity editor = redEditor();
        // A fresh editor has one thumbnail. rootLayout holds two fixed children plus the picture's
        // sticker.
        assertEquals(1, thumbnails(editor));
        assertEquals(3, editor.rootLayout.getChildCount());
        StickerView sticker = sticker(editor, 2);
        assertTrue(sticker.filePath.endsWith("CloneCropImages/save_1.png"));
        Bitmap shown = render(sticker);
        assertEquals(Color.RED, shown.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        // The first sticker opens in edit, so HANDLE and both greys appear in its render.
        for (int handle : new int[]{HANDLE, Color.rgb(90, 90, 90), Color.rgb(180, 180, 180)}) {
            assertTrue(contains(shown, handle));
        }
    }

    @Test
    public void moreThan35CutOutsShowTheDialogAndList35() throws Exception {
        // 36 PNGs already in the folder exceed the 35-item list, so the editor lists 35 and shows
        // the dialog.
        File folder = new File(app.getExternalFilesDir(null) + "/Clone Foto Editor/CloneCropImages");
        folder.mkdirs();
        for (int i = 0; i < 36; i++) {
            png(folder, 4, 4, Color.BLUE);
        }
        CloneEditorActivity editor = redEditor();
        assertEquals(35, thumbnails(editor));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Maximum selected list reached"));
    }

    @Test
    public void aPictureThatDoesNotDecodeFinishesTheEditor() throws Exception {
        // A text file does not decode, so the editor finishes during creation.
        File text = new File(app.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        assertTrue(editor(Uri.fromFile(text)).isFinishing());
    }

    @Test
    public void thumbnailsAddStickersUpToSeven() throws Exception {
        CloneEditorActivity editor = redEditor();
        // The first thumbnail has view id 1.
        View thumbnail = editor.editedImageScrollView.findViewById(1);
        // Six clicks add six stickers to the first, giving 2 + 7 children. One more click is
        // refused with a toast and adds nothing.
        for (int i = 0; i < 6; i++) {
            thumbnail.performClick();
        }
        assertEquals(9, editor.rootLayout.getChildCount());
        assertTrue(sticker(editor, 8).filePath.endsWith("save_1.png"));
        thumbnail.performClick();
        assertEquals(9, editor.rootLayout.getChildCount());
        assertEquals("Select max 7 stickers only ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickersAreSelectedMovedResizedAndDeleted() throws Exception {
        CloneEditorActivity editor = redEditor();
        editor.editedImageScrollView.findViewById(1).performClick();
        TestSupport.idleFor(10);
        // Both stickers show the same centred 160x96 bitmap. The idle lets layout give the new
        // sticker its size.
        StickerView first = sticker(editor, 2), second = sticker(editor, 3);
        float cx = first.getWidth() / 2f, cy = first.getHeight() / 2f;

        // The drag reaches the top sticker, the second one, and moves it down 100 pixels. Its span
        // changes from cy-48..cy+48 to cy+52..cy+148, so it misses cy-40 and covers cy+140.
        drag(editor.rootLayout, cx, cy, cx, cy + 50, cx, cy + 100);
        assertFalse(hits(second, cx, cy - 40));
        assertTrue(hits(second, cx, cy + 140));

        // cy-40 is now covered only by the first sticker. Tapping it selects it and raises it to
        // index 3, so only it shows handles.
        drag(editor.rootLayout, cx, cy - 40, cx, cy - 40);
        assertSame(first, editor.rootLayout.getChildAt(3));
        assertTrue(contains(render(first), HANDLE));
        assertFalse(contains(render(second), HANDLE));

        // The right edge is at cx+80 before resizing. Dragging the resize handle moves the finger
        // from about 93.3 to 116.6 and then 139.9 pixels from the centre. That scales by 1.25 and
        // then 1.2, so the width goes 160 to 200 to 240 and the right edge reaches cx+120.
        assertFalse(hits(first, cx + 100, cy));
        drag(first, cx + 80, cy + 48, cx + 100, cy + 60, cx + 120, cy + 72);
        assertTrue(hits(first, cx + 110, cy));

        // (cx-120, cy-72) is the resized sticker's top-left corner, where its delete handle sits.
        // Tapping it removes the first sticker and leaves the second at index 2.
        drag(editor.rootLayout, cx - 120, cy - 72, cx - 120, cy - 72);
        assertEquals(3, editor.rootLayout.getChildCount());
        assertSame(second, editor.rootLayout.getChildAt(2));
    }

    @Test
    public void backgroundListTogglesAndEachButtonSetsItsPicture() throws Exception {
        CloneEditorActivity editor = redEditor();
        View toggle = editor.findViewById(R.id.background_image);
        toggle.performClick();
        // The first click hides the list and turns the label white; the second shows the list
        // again with a cyan label.
        assertEquals(View.GONE, editor.backgroundScrollView.getVisibility());
        assertEquals(Color.WHITE, editor.backgroundTextView.getCurrentTextColor());
        toggle.performClick();
        assertEquals(View.VISIBLE, editor.backgroundScrollView.getVisibility());
        assertEquals(Color.CYAN, editor.backgroundTextView.getCurrentTextColor());

        // For each button, the background's top-left pixel must match the matching img_ drawable,
        // and the pressed button turns cyan. Choosing background27 afterwards returns background5
        // to transparent.
        for (int n : new int[]{5, 27}) {
            View button = editor.findViewById(app.getResources().getIdentifier("background" + n, "id", app.getPackageName()));
            button.performClick();
            int expected = BitmapFactory.decodeResource(app.getResources(), app.getResources().getIdentifier("img_" + n, "drawable", app.getPackageName())).getPixel(0, 0);
            assertEquals(expected, ((BitmapDrawable) editor.bottomImageView.getDrawable()).getBitmap().getPixel(0, 0));
            assertEquals(Color.CYAN, ((ColorDrawable) button.getBackground()).getColor());
        }
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) editor.findViewById(R.id.background5).getBackground()).getColor());
    }

    @Test
    public void galleryBackgroundTakesLandscapePicturesAfterExifRotation() throws Exception {
        CloneEditorActivity editor = redEditor();
        editor.findViewById(R.id.gallery_background).performClick();
        ShadowActivity shadow = shadowOf(editor);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Stored as 60x120, tagged as turned by 90 degrees: it is a landscape picture.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Bitmap portrait = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            portrait.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // -1 is Activity.RESULT_OK. Read with its EXIF rotation, the 60x120 file counts as 120x60,
        // which is wider than tall, so it is accepted.
        shadow.receiveResult(chooser, -1, new Intent().setData(Uri.fromFile(photo)));
        Bitmap background = ((BitmapDrawable) editor.bottomImageView.getDrawable()).getBitmap();
        assertTrue(background.getWidth() > background.getHeight());

        // A plain portrait and a 5x5 square are not wider than tall. Each is refused with the
        // toast, and the previous background bitmap stays in place.
        for (Uri refused : new Uri[]{png(app.getFilesDir(), 60, 120, Color.BLUE), png(app.getFilesDir(), 5, 5, Color.BLUE)}) {
            ShadowToast.reset();
            shadow.receiveResult(chooser, -1, new Intent().setData(refused));
            assertEquals("Incompatible Image !!! Width should be greater than height.", ShadowToast.getTextOfLatestToast());
            assertSame(background, ((BitmapDrawable) editor.bottomImageView.getDrawable()).getBitmap());
        }
    }

    @Test
    public void pictureTapCloseViewAndBack() throws Exception {
        CloneEditorActivity editor = redEditor();
        // Tapping the background picture takes the sticker out of edit, so its render loses the
        // handle colour.
        editor.bottomImageView.performClick();
        assertFalse(contains(render(sticker(editor, 2)), HANDLE));
        editor.findViewById(R.id.closeView).performClick();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.closeView).getVisibility());

        // Back asks for confirmation: the negative button keeps the editor open and the positive
        // one finishes it. The short idles let each click's handling run.
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Do you want to exit ??"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(10);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(10);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void eraseHandleErasesTheStickerInTheEraser() throws Exception {
        CloneEditorActivity editor = redEditor();
        StickerView sticker = sticker(editor, 2);
        String original = sticker.filePath;
        float cx = sticker.getWidth() / 2f, cy = sticker.getHeight() / 2f;
        // (cx+80, cy-48) is the sticker's top-right corner, where its erase handle sits. The tap
        // starts ImageEraser with request code 200, passing the sticker's path both as a path and
        // as a file Uri.
        drag(editor.rootLayout, cx + 80, cy - 48, cx + 80, cy - 48);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ImageEraser.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(200, started.requestCode);
        assertEquals(original, started.intent.getStringExtra("StringPath"));
        assertEquals("file://" + original, started.intent.getStringExtra("image_Uri"));

        ImageEraser eraser = Robolectric.buildActivity(ImageEraser.class, started.intent).setup().get();
        ImageView view = eraser.findViewById(R.id.erase_view);
        float middle = view.getHeight() / 2f;
        // The drag along the view's vertical middle is mapped through the image matrix onto a band
        // across the bitmap's middle. Pixel (50,30) on that band turns transparent, while (2,2)
        // near a corner stays red.
        drag(view, 0, middle, view.getWidth() / 2f, middle, view.getWidth(), middle);
        eraser.findViewById(R.id.erase_save).performClick();
        assertEquals(2, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        Bitmap erased = BitmapFactory.decodeFile(result.getStringExtra("erase_image"));
        assertEquals(0, Color.alpha(erased.getPixel(50, 30)));
        assertEquals(Color.RED, erased.getPixel(2, 2));

        // Back from the eraser leaves the sticker as it was; saving replaces its picture and path.
        shadowOf(editor).receiveResult(started.intent, 0, null);
        assertEquals(original, sticker.filePath);
        // The editor receives the same result Intent the eraser set, with the eraser's result code
        // 2.
        shadowOf(editor).receiveResult(started.intent, 2, result);
        assertEquals(result.getStringExtra("erase_image"), sticker.filePath);
        assertEquals(0, Color.alpha(render(sticker).getPixel((int) cx, (int) cy)));
    }

    @Test
    public void eraserFinishesOnAPathWithoutAPicture() {
        // The path has no decodable file, so the eraser finishes in onCreate.
        Intent intent = new Intent(app, ImageEraser.class).putExtra("StringPath", "/nowhere/none.png");
        assertTrue(Robolectric.buildActivity(ImageEraser.class, intent).setup().get().isFinishing());
    }

    @Test
    public void pausedAndDestroyedEditorLeavesNoOrientationTimer() throws Exception {
        // Repeated pause and resume cycles end in destroy. waitFor polls until the count of timer
        // threads is no higher than before, because threads may end after destroy returns.
        long before = TestSupport.timerThreads();
        Intent intent = new Intent(app, CloneEditorActivity.class).putExtra("image_Uri", png(app.getFilesDir(), 100, 60, Color.RED).toString());
        ActivityController<CloneEditorActivity> editor = Robolectric.buildActivity(CloneEditorActivity.class, intent).setup();
        TestSupport.idleFor(700);
        editor.pause().resume().pause().resume().pause().stop().destroy();
        TestSupport.waitFor(() -> TestSupport.timerThreads() <= before);
    }

    @Test
    public void saveWritesBackgroundAndStickersWithoutFramesAndOpensTheShareScreen() throws Exception {
        CloneEditorActivity editor = redEditor();
        editor.findViewById(R.id.background5).performClick();
        editor.editedImageScrollView.findViewById(1).performClick();
        TestSupport.idleFor(10);
        float cx = sticker(editor, 2).getWidth() / 2f, cy = sticker(editor, 2).getHeight() / 2f;
        // With background img_5 chosen and a second sticker added, the top sticker is dragged 100
        // pixels down before saving. The idle lets the save run and the share screen start.
        drag(editor.rootLayout, cx, cy, cx, cy + 100);
        editor.findViewById(R.id.save).performClick();
        TestSupport.idleFor(500);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        Bitmap saved;
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(share.getStringExtra("imageToShare-uri")))) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved image is as wide as the sticker layer. Its corner shows img_5, both sticker
        // positions are red, and no pixel has the handle colour.
        assertEquals(editor.rootLayout.getWidth(), saved.getWidth());
        int background = BitmapFactory.decodeResource(app.getResources(), R.drawable.img_5).getPixel(0, 0);
        assertEquals(background, saved.getPixel(2, 2));
        assertEquals(Color.RED, saved.getPixel((int) cx, (int) cy));
        assertEquals(Color.RED, saved.getPixel((int) cx, (int) cy + 100));
        assertFalse(contains(saved, HANDLE));
    }

    @Test
    public void shareScreenShowsThePictureAndSendsIt() throws Exception {
        Uri picture = png(app.getFilesDir(), 30, 20, Color.RED);
        ShareImageActivity screen = Robolectric.buildActivity(ShareImageActivity.class,
                new Intent(app, ShareImageActivity.class).putExtra("imageToShare-uri", picture.toString())).setup().get();
        // The 30x20 picture is shown at its own width.
        assertEquals(30, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.share_view)).getDrawable()).getBitmap().getWidth());
        screen.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // share wraps the ACTION_SEND in the chooser as EXTRA_INTENT, carrying the same Uri as its
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
