/*
 * Exercises the pick-and-crop path under Robolectric, from the start screen through ChooseOption's
 * gallery pick into ImageCropActivity. It covers cutting into a new editor, returning a cut to an
 * existing editor, clearing an outline, and refusing an empty outline or an unreadable picture.
 * Pictures come from TestSupport.png, outlines are dragged across the crop view, and each cut-out
 * is decoded from the file whose Uri the next screen or result carries.
 */
package com.dalladex.clonefoto;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import com.dalladex.clonefoto.stubs.PromoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.dalladex.clonefoto.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ImageCropActivity crop(Intent intent) {
        return Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
    }

    /** The crop screen on a green 160x100 picture, shown as 320x200. */
    private ImageCropActivity greenCrop() throws Exception {
        return crop(new Intent(app, ImageCropActivity.class).putExtra("image_Uri", png(app.getFilesDir(), 160, 100, Color.GREEN).toString()));
    }

    /** Draws a diamond of the given centre and half size round and lifts the finger off it. */
    private static void drawDiamond(ImageCropActivity crop, int x, int y, int half) {
        // Seventeen points are drawn: four per side from each corner round the diamond, plus one
        // near the start.
        float[] points = new float[2 * 17];
        for (int i = 0; i < 16; i++) {
            int side = i / 4, step = i % 4;
            // The top corner is repeated at the end, so side 3 interpolates back to it.
            float[][] corners = {{x, y - half}, {x + half, y}, {x, y + half}, {x - half, y}, {x, y - half}};
            // Each step moves a quarter of a side. For centre (120,100) and half 80, the first
            // side gives (120,20), (140,40), (160,60) and (180,80).
            points[2 * i] = corners[side][0] + (corners[side + 1][0] - corners[side][0]) * step / 4;
            points[2 * i + 1] = corners[side][1] + (corners[side + 1][1] - corners[side][1]) * step / 4;
        }
        // The last point, (x+1, y-half+8), lies just inside the top corner and brings the finger
        // back near where the outline began.
        points[32] = x + 1;
        points[33] = y - half + 8;
        TestSupport.drag(crop.cropPathView, points);
    }

    private static Bitmap cutOut(Intent intent, String extra) {
        // The extra holds a file Uri string, so its path can be decoded directly.
        return BitmapFactory.decodeFile(Uri.parse(intent.getStringExtra(extra)).getPath());
    }

    @Test
    public void startButtonLeadsThroughTheGalleryToTheCropScreen() throws Exception {
        PromoServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The intent the start button fires is used to build ChooseOption, so the test follows the
        // real navigation.
        MANBOC start = Robolectric.buildActivity(MANBOC.class).setup().get();
        start.findViewById(R.id.start).performClick();
        ChooseOption choose = Robolectric.buildActivity(ChooseOption.class, shadowOf(start).getNextStartedActivity()).setup().get();
        choose.findViewById(R.id.gallery).performClick();
        ShadowActivity shadow = shadowOf(choose);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Earlier started activities are cleared, so the null check below sees only what the
        // cancelled result starts.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        Uri photo = png(app.getFilesDir(), 160, 100, Color.GREEN);
        // A successful pick must forward the picked Uri unchanged as "image_Uri".
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent cropIntent = shadow.getNextStartedActivity();
        assertEquals(photo.toString(), cropIntent.getStringExtra("image_Uri"));
        ImageCropActivity crop = crop(cropIntent);
        assertEquals(crop.cropPathView, ((ViewGroup) crop.findViewById(R.id.crop_it)).getChildAt(0));
        // The static sourceImage holds the picture at 320 pixels wide, twice the 160-pixel file on
        // this display.
        assertEquals(320, CropPathView.sourceImage.getWidth());
    }

    @Test
    public void cuttingAnOutlineOpensTheEditorWithTheCutOut() throws Exception {
        ImageCropActivity crop = greenCrop();
        // The bounds are (40,20)-(200,180), giving a cut-out about 160 wide. Cut-out pixel (80,80)
        // maps to the outline's centre (120,100) and is green. Pixel (5,5) maps to (45,25),
        // outside the diamond, and is transparent.
        drawDiamond(crop, 120, 100, 80);
        crop.findViewById(R.id.cut).performClick();
        Intent editorIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(CloneEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertTrue(crop.isFinishing());
        Bitmap cut = cutOut(editorIntent, "image_Uri");
        // A delta of 1 allows for roundOut and anti-aliasing at the edges.
        assertEquals(160, cut.getWidth(), 1);
        assertEquals(Color.GREEN, cut.getPixel(80, 80));
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));

        // The saved cut-out opens in a real editor, where it becomes the StickerView at child
        // index 2 of rootLayout.
        CloneEditorActivity editor = EditorTest.editor(Uri.parse(editorIntent.getStringExtra("image_Uri")));
        assertTrue(editor.rootLayout.getChildAt(2) instanceof StickerView);
    }

    @Test
    public void newCutOutFromTheEditorComesBackAsASticker() throws Exception {
        CloneEditorActivity editor = EditorTest.editor(png(app.getFilesDir(), 100, 60, Color.RED));
        editor.findViewById(R.id.gallery_cut).performClick();
        ShadowActivity shadow = shadowOf(editor);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(app.getFilesDir(), 200, 120, Color.BLUE)));
        // The crop screen for the blue picture is only started after idling, with request code 100
        // and the flag that makes it return a result.
        TestSupport.idleFor(700);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("CommingFromImageSelection", false));

        ImageCropActivity crop = crop(started.intent);
        // The bounds are (40,40)-(160,160), so cut-out pixel (60,60) maps back to the outline's
        // centre (100,100), inside the blue picture.
        drawDiamond(crop, 100, 100, 60);
        crop.findViewById(R.id.cut).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(3, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Color.BLUE, cutOut(result, "erase_image").getPixel(60, 60));

        // Passing the crop's result to the editor adds a sticker at child index 3 and a second
        // thumbnail.
        shadow.receiveResult(started.intent, 3, result);
        assertTrue(editor.rootLayout.getChildAt(3) instanceof StickerView);
        assertEquals(2, ((ViewGroup) editor.editedImageScrollView.getChildAt(0)).getChildCount());
    }

    @Test
    public void startOverClearsTheOutlineForANewOne() throws Exception {
        ImageCropActivity crop = greenCrop();
        // Reset clears the first diamond, so the cut uses only the second. Its half size of 40
        // centred at (240,120) gives bounds (200,80)-(280,160), an 80x80 cut-out.
        drawDiamond(crop, 80, 80, 60);
        crop.findViewById(R.id.reset).performClick();
        assertTrue(CropPathView.points.isEmpty());
        drawDiamond(crop, 240, 120, 40);
        crop.findViewById(R.id.cut).performClick();
        Bitmap cut = cutOut(shadowOf(crop).getNextStartedActivity(), "image_Uri");
        assertEquals(80, cut.getWidth(), 1);
        assertEquals(80, cut.getHeight(), 1);
    }

    @Test
    public void cutWithoutAnOutlineAndAnUnreadablePicture() throws Exception {
        ImageCropActivity crop = greenCrop();
        // With no points drawn, cut shows the toast, stays open and starts nothing.
        crop.findViewById(R.id.cut).performClick();
        assertEquals("Draw round the part to cut first", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());

        // The Uri names a file that is never written, so opening it fails and the crop screen
        // finishes during creation.
        Intent missing = new Intent(app, ImageCropActivity.class).putExtra("image_Uri", Uri.fromFile(app.getFileStreamPath("none.png")).toString());
        assertTrue(crop(missing).isFinishing());
    }
}
