package com.dalladex.clonefoto;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.droidsonroids.gif.GifImageView;

public class MANBOC extends AppCompatActivity {
    /**
     * Request code for the write permission; onRequestPermissionsResult has a case only for this
     * code, so only a write denial brings up the settings snackbar.
     */
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;

    /**
     * App id handed to MobileAds.initialize in AdmobNativeAddLoad.
     */
    private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * Ad unit that the AdLoader built in AdmobNativeAddLoad requests.
     */
    private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * Request code for the read permission; no case in onRequestPermissionsResult matches it, so
     * its result is ignored.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    RelativeLayout exitLayout;
    RelativeLayout gifLayout;
    RelativeLayout exitMoreAppsLayout;
    Button noButton, yesButton, exitButton;
    ImageView logoImage;
    Button appCancelButton, appExitButton;
    TextView moreAppsText, appNameText;
    GridView gridView;
    UnifiedNativeAd unifiedNativeAd;
    /**
     * Set to true by GetImageClass.onPostExecute after any slot image returns; onResume re-runs
     * the slot download chain when it is true, and onBackPressed runs the chain when it is still
     * false.
     */
    boolean imagesLoaded;
    /**
     * Holds the front_screen drawable scaled to the display; it is shown again when an ad fails to
     * load and is recycled in onDestroy.
     */
    Bitmap backgroundBitmap;
    ImageView frontScreenImage;
    private GifImageView load_gif;
    private GifImageView start_gif;
    // The promo server's address; the system property "clonefoto.server" points it elsewhere.
    String serverAddress = System.getProperty("clonefoto.server", "http://203.0.113.10");
    /**
     * Built once when the field is initialised from serverAddress, so later changes to
     * serverAddress don't reach it; its content is saved as Demo_apps.xml.
     */
    String mainScreenAppsUrl = serverAddress + "/maneditor/firstscreen_Smarty.xml";
    /**
     * Parallel to appPackages and appImageUrls, all indexed by grid position and replaced together
     * in ReadUrlTask.onPostExecute.
     */
    String appNames[]=null;
    /**
     * Its content is saved as exitadd.xml by DownloadurlTask and parsed by ReadUrlTask for the
     * exit grid.
     */
    String exitAdUrl=serverAddress + "/exitads/exitad_new.xml";
    String selectedPackage;
    /**
     * A new timer is made in each onResume and cancelled in onPause.
     */
    Timer orientationTimer;
    String appPackages[]=null;
    String appImageUrls[]=null;
    /**
     * Becomes true once the grid binds its first cell; onBackPressed then skips reparsing the exit
     * list.
     */
    boolean gridLoaded;
    Context context=this;
    //variable defination of buttons
    ImageButton blendMeButton, movieEffectsButton, echoMirrorMagicButton, manPhotoMontageButton,
            echoMovieEffectsButton,photoOnTShirtButton, dittoMirrorButton;

    private ViewFlipper mViewFlipper;

    /**
     * Entry i belongs to slot app_id(i+1), for i from 0 to 14; while it is null, openStore opens a
     * publisher search instead of an app page.
     */
    String demoAppPackages[]=null;
    /**
     * Cleared when the user leaves through the exit buttons, the back press offline or the start
     * button, so a late ad callback stops before drawing into the views.
     */
    boolean active=true;
    Snackbar snackbar;
    int screenWidth, screenHeight;
    Typeface customTypeface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cobnam);
        gifLayout = findViewById(R.id.gif);
        load_gif = findViewById(R.id.gifimage);
        load_gif.setImageResource(R.drawable.gif_image);
        start_gif = findViewById(R.id.start);
        start_gif.setImageResource(R.drawable.clone_gif);
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.heartpulseanimation);
        start_gif.startAnimation(myAnim);
        // Both requests go out together; their answers arrive later in onRequestPermissionsResult.
        checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
        checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        blendMeButton =  findViewById(R.id.blend_me);
        movieEffectsButton =  findViewById(R.id.movie_effects);
        echoMirrorMagicButton =  findViewById(R.id.echo_mirror_magic);
        manPhotoMontageButton =  findViewById(R.id.man_photo_montage);
        echoMovieEffectsButton =  findViewById(R.id.echo_movie_effects);
        photoOnTShirtButton =  findViewById(R.id.photo_on_t_shirt);
        dittoMirrorButton =  findViewById(R.id.ditto_mirror);

        // One Animation instance is shared by every button, so they all pulse in step with the
        // start gif.
        blendMeButton.startAnimation(myAnim);
        movieEffectsButton.startAnimation(myAnim);
        echoMirrorMagicButton.startAnimation(myAnim);
        manPhotoMontageButton.startAnimation(myAnim);
        echoMovieEffectsButton.startAnimation(myAnim);
        photoOnTShirtButton.startAnimation(myAnim);
        dittoMirrorButton.startAnimation(myAnim);



        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight =dm.heightPixels;
        logoImage=findViewById(R.id.logo);
        moreAppsText=findViewById(R.id.text_moreapps);
        // Loaded once here and reused by updateAd for every slot's name.
        customTypeface= Typeface.createFromAsset(getAssets(),"fonts/proxima.OTF");
        appNameText=findViewById(R.id.appname);
        appNameText.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/MAIAN.TTF"));
        mViewFlipper = findViewById(R.id.view_flipper);
        mViewFlipper.setInAnimation(this, R.anim.fade_in);
        mViewFlipper.setOutAnimation(this, R.anim.fade_out);
        mViewFlipper.setAutoStart(true);
        // Shows the next child every 2000 ms, using the fade animations set above.
        mViewFlipper.setFlipInterval(2000);
        mViewFlipper.startFlipping();
        frontScreenImage = findViewById(R.id.front_screen);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.front_screen);
        // The bitmap is fit inside the screen with its aspect ratio kept; for example, a 1000x1000
        // image on a 720x1280 screen gets ratios 0.72 and 1.28, takes 0.72 and becomes 720x720.
        backgroundBitmap = resizeImageToNewSize(backgroundBitmap, screenWidth, screenHeight);
        frontScreenImage.setImageBitmap(backgroundBitmap);
        exitMoreAppsLayout= findViewById(R.id.exit_layout_more_apps);
        // Both exit overlays start hidden; onBackPressed shows the first one and the yes button
        // swaps to the second.
        exitMoreAppsLayout.setVisibility(View.INVISIBLE);
        appCancelButton= findViewById(R.id.app_cancel);
        appExitButton= findViewById(R.id.app_exit);
        appCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitMoreAppsLayout.setVisibility(View.INVISIBLE);
                // Cancel only hides the overlay and builds a FacebookNativeAd with this activity;
                // the activity keeps running.
                new FacebookNativeAd(MANBOC.this);
            }
        });
        appExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitMoreAppsLayout.setVisibility(View.INVISIBLE);
                active=false;
                finish();

            }
        });
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);
        exitButton = findViewById(R.id.exit);
        exitLayout = findViewById(R.id.exit_layout);
        exitLayout.setVisibility(View.INVISIBLE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitLayout.setVisibility(View.INVISIBLE);
                new FacebookNativeAd(MANBOC.this);
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh download-and-parse of the exit list so the grid in the next
                // overlay is current, then swaps the overlays.
                parseUrl();
                exitLayout.setVisibility(View.INVISIBLE);
                exitMoreAppsLayout.setVisibility(View.VISIBLE);

            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLayout.setVisibility(View.INVISIBLE);
                active=false;
                finish();


            }
        });
        // All network work is gated here; offline, the slots keep their layout defaults and
        // demoAppPackages stays null.
        if(isConnectingToInternet()){
            AdmobNativeAddLoad();
            LoadAdAndImagesFromInternet task = new LoadAdAndImagesFromInternet();
            task.execute();
            // Starts the exit-list download alongside the slot chain, so the exit grid may already
            // be filled before the first back press.
            parseUrl();
            moreAppsText.setVisibility(View.INVISIBLE);
        }

        gridView=findViewById(R.id.gridView1);
        // The position indexes appPackages, the same array that sized the grid through
        // ImageAdapter.getCount.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The store opens only when this app's activity is on top, so a tap that lands
                // after the app has gone to the background starts nothing.
                if (!isApplicationSentToBackground(getApplicationContext())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackages[position])));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackages[position])));
                    }
                }
            }
        });
        findViewById(R.id.more_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isConnectingToInternet()){

                    if (!isApplicationSentToBackground(getApplicationContext())) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Dalladex+Technologies&hl=en")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Dalladex+Technologies&hl=en")));
                        }
                    }
                }
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isApplicationSentToBackground(getApplicationContext())) {
                    try {
                        // A missing browser only ends up in the empty catch, so the tap does
                        // nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serverAddress + "/privacypolicynew.php")));
                    } catch (ActivityNotFoundException anfe) {
                    }
                }
            }
        });
    }

    /**
     * Returns true below API 23 or when the permission is already held; otherwise it fires the
     * request and returns false, so false means "asked", not "denied", and the real answer comes
     * later.
     */
    private boolean checkPermissionReadExtStorage(int RequestCode) {
        boolean isPermissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},RequestCode);


        } else {
            isPermissionGranted = true;
        }
        return isPermissionGranted;
    }
    /**
     * Same contract as the read check, for the write permission and its request code.
     */
    private boolean checkPermissionWriteExtStorage(int RequestCode) {
        boolean isPermissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},RequestCode);


        } else {
            isPermissionGranted = true;
        }
        return isPermissionGranted;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Environment.getExternalStorageDirectory().canWrite();

                } else {

                    // LENGTH_INDEFINITE keeps the message up until it is dismissed; onBackPressed
                    // dismisses it before showing the exit overlay.
                    snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "App Requires Storage Permissions Please Enable it", Snackbar.LENGTH_INDEFINITE)
                            .setAction("ENABLE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens this app's details page in system settings, where the
                                    // permission can be granted; the flags keep that page out of
                                    // the back stack and the recents list.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            });

                    snackbar.setActionTextColor(Color.RED);
                    View sbView = snackbar.getView();
                    // snackbar_text is the Material library's message view; it is looked up so the
                    // text can be recoloured white.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();

                }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if(!mViewFlipper.isFlipping()) {
            mViewFlipper.startFlipping();
        }
        // does nothing if the "mViewFlipper" is already flipping
    }
    /**
     * Each of these calls only asks the VM to finalise and collect; none of them is bound to free
     * anything.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
    /**
     * Clears the app's cache directory; any exception is swallowed, so the caller learns nothing
     * of a failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }
    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; for cache/a/b.txt
     * it deletes b.txt, then a, then cache. The first child that fails stops the walk and returns
     * false, leaving the rest in place, and a null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }

            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
    @Override
    protected void onDestroy() {

        // Destroys the last ad held by AdmobNativeAddLoad; earlier ones were destroyed as they
        // were replaced.
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
        if(backgroundBitmap!=null){
            backgroundBitmap.recycle();
            // Nulled after recycle so nothing later picks up a recycled bitmap from this field.
            backgroundBitmap=null;
        }
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        // Only getCacheDir is cleared; the downloaded XML files live in the "Clone Foto" directory
        // and remain for the next launch.
        deleteCache(this);
        freeMemory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        if(!mViewFlipper.isFlipping()) {
            mViewFlipper.startFlipping();
        }
        // API 27 and up only; the task below re-requests sensor portrait every 300 ms starting at
        // once, until onPause cancels the timer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Sensor portrait is requested again every 300 ms, until onPause
            orientationTimer = new Timer();
            orientationTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    MANBOC.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }, 0, 300);
            System.out.println("%%%%%%%%%%% RESUME portrait");
        }
        // The first load comes from onCreate; after a load has succeeded once, every return to the
        // screen downloads and redraws the slots again.
        if(imagesLoaded){
            LoadAdAndImagesFromInternet task = new LoadAdAndImagesFromInternet();
            task.execute();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // The timer is null below API 27; each onResume makes a new one, so cancelling here keeps
        // two from running at once.
        if (orientationTimer != null) {
            orientationTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if(isConnectingToInternet()){
            if(snackbar!=null){
                snackbar.dismiss();
            }
            exitLayout.setVisibility(View.VISIBLE);
            AdmobNativeAddLoad2();
            if(!gridLoaded){
                parseUrl();
            }
            if(!imagesLoaded){
                AdmobNativeAddLoad();
                LoadAdAndImagesFromInternet task = new LoadAdAndImagesFromInternet();
                task.execute();
            }

        } else{
            active=false;
            finish();
        }
    }
    /**
     * Returns true as soon as any network reports CONNECTED; a null manager or a null network list
     * gives false.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {

            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i <info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }
    /**
     * The read runs first on whatever exitadd.xml is already saved, so the last list can show
     * right away; execute() runs tasks one at a time in order on the default serial executor, so
     * the download starts only after that read, and its onPostExecute reads the new file again.
     */
    public void parseUrl() {
        System.out.println("^^^^^^^^^^^^^ parse url ");
        ReadUrlTask read_task = new ReadUrlTask();
        read_task.execute();
        DownloadurlTask task = new DownloadurlTask();
        task.execute();
    }


    /**
     * Its only background work is to start AsyncTask_ServerMainScreenApps; its parameters and
     * result go unused.
     */
    public class LoadAdAndImagesFromInternet extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            AsyncTask_ServerMainScreenApps task = new AsyncTask_ServerMainScreenApps();
            task.execute();
            return null;
        }

    }

    /**
     * Layout click handler: each promo button sets a fixed package for AppPathAtPlayStore, while
     * the start button moves on only if both permission checks return true and otherwise just
     * re-requests them. Any other id returns with no action.
     */
    public void openApps(View v) {
        switch (v.getId()) {
            case R.id.blend_me:
                selectedPackage = "com.dalladex.blendme";
                break;
            case R.id.movie_effects:
                selectedPackage = "com.dalladex.movieeffects";
                break;
            case R.id.echo_mirror_magic:
                selectedPackage = "com.dalladex.echomirrormagic";
                break;
            case R.id.man_photo_montage:
                selectedPackage = "com.dalladex.manphotosuits";
                break;
            case R.id.echo_movie_effects:
                selectedPackage = "com.dalladex.echomovieeffects";
                break;
            case R.id.photo_on_t_shirt:
                selectedPackage = "com.dalladex.photo_on_t_shirt";
                break;
            case R.id.ditto_mirror:
                selectedPackage = "com.dalladex.ditto";
                break;

            case R.id.start:
                if (checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE) && checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) {

                    Intent intent = new Intent(MANBOC.this, ChooseOption.class);
                    // REORDER_TO_FRONT brings a running ChooseOption forward instead of stacking a
                    // new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    active=false;
                }
                return;

            default:
                return;
        }

        AppPathAtPlayStore(selectedPackage);
    }

    /**
     * Fills promo slot i (0 to 14) with a name at once and an image later through GetImageClass;
     * for indexes above 14 no case matches and both ids stay 0. The packagename parameter is not
     * read here, since openStore takes packages from demoAppPackages.
     */
    public void updateAd(int i, final String packagename, final String imageurl, final String appname) {
        int appId=0;
        int appName=0;
        switch (i) {
            case 0:
                appId=R.id.app_id1;
                appName=R.id.app_name1;
                break;
            case 1:
                appId=R.id.app_id2;
                appName=R.id.app_name2;
                break;
            case 2:
                appId=R.id.app_id3;
                appName=R.id.app_name3;
                break;
            case 3:
                appId=R.id.app_id4;
                appName=R.id.app_name4;
                break;
            case 4:
                appId=R.id.app_id5;
                appName=R.id.app_name5;
                break;
            case 5:
                appId=R.id.app_id6;
                appName=R.id.app_name6;
                break;
            case 6:
                appId=R.id.app_id7;
                appName=R.id.app_name7;
                break;
            case 7:
                appId=R.id.app_id8;
                appName=R.id.app_name8;
                break;
            case 8:
                appId=R.id.app_id9;
                appName=R.id.app_name9;
                break;
            case 9:
                appId=R.id.app_id10;
                appName=R.id.app_name10;
                break;
            case 10:
                appId=R.id.app_id11;
                appName=R.id.app_name11;
                break;
            case 11:
                appId=R.id.app_id12;
                appName=R.id.app_name12;
                break;
            case 12:
                appId=R.id.app_id13;
                appName=R.id.app_name13;
                break;
            case 13:
                appId=R.id.app_id14;
                appName=R.id.app_name14;
                break;
            case 14:
                appId=R.id.app_id15;
                appName=R.id.app_name15;
                break;
        }
        ImageButton id = findViewById(appId);
        TextView name=findViewById(appName);
        name.setText(appname);
        name.setTypeface(customTypeface);
        // Only a filled slot's parent gets the rounded background, so slots with no entry keep
        // their layout look.
        RelativeLayout relativeLayout=(RelativeLayout)id.getParent();
        relativeLayout.setBackgroundResource(R.drawable.apps_bg_shape);
        GetImageClass task = new GetImageClass(imageurl, id);
        task.execute();

    }

    /**
     * Before any list is parsed it opens a publisher search; afterwards slot app_id(n) opens
     * demoAppPackages[n-1], and any other view opens the fixed fallback package.
     */
    public void openStore(View v) {
        String mainScreenPackages=null;
        if (demoAppPackages == null) {
            try {
                // Market search first; any exception falls back to the http search page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Dalladex Technologies")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Dalladex Technologies")));
            }
        } else {
            switch (v.getId()) {
                case R.id.app_id1:
                    mainScreenPackages = demoAppPackages[0];
                    break;
                case R.id.app_id2:
                    mainScreenPackages = demoAppPackages[1];
                    break;
                case R.id.app_id3:
                    mainScreenPackages = demoAppPackages[2];
                    break;
                case R.id.app_id4:
                    mainScreenPackages = demoAppPackages[3];
                    break;
                case R.id.app_id5:
                    mainScreenPackages = demoAppPackages[4];
                    break;
                case R.id.app_id6:
                    mainScreenPackages = demoAppPackages[5];
                    break;
                case R.id.app_id7:
                    mainScreenPackages = demoAppPackages[6];
                    break;
                case R.id.app_id8:
                    mainScreenPackages = demoAppPackages[7];
                    break;
                case R.id.app_id9:
                    mainScreenPackages = demoAppPackages[8];
                    break;
                case R.id.app_id10:
                    mainScreenPackages = demoAppPackages[9];
                    break;
                case R.id.app_id11:
                    mainScreenPackages = demoAppPackages[10];
                    break;
                case R.id.app_id12:
                    mainScreenPackages = demoAppPackages[11];
                    break;
                case R.id.app_id13:
                    mainScreenPackages = demoAppPackages[12];
                    break;
                case R.id.app_id14:
                    mainScreenPackages = demoAppPackages[13];
                    break;
                case R.id.app_id15:
                    mainScreenPackages = demoAppPackages[14];
                    break;
                default:
                    mainScreenPackages = "com.dalladex.echonatureeditor";
                    break;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mainScreenPackages)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mainScreenPackages)));
            }

        }
    }


    /**
     * Reads Demo_apps.xml, saved by AsyncTask_ServerMainScreenApps, and fills the fifteen slots
     * from it.
     */
    public class AsyncTaskRunnerNewImages extends AsyncTask<String, Void, NodeList> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected NodeList doInBackground(String... params) {

            try {
                    /*======reading xml file======*/
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                // getDir creates the private directory if needed and is the same call the download
                // task uses, so both resolve to one file.
                File directory = cw.getDir("Clone Foto", Context.MODE_PRIVATE);
                File mypath = new File(directory, "Demo_apps.xml");
                FileInputStream xmlStream = new FileInputStream(mypath.getPath());
                DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                // External entities are left as references instead of being expanded into the
                // parsed text.
                documentFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
                Document document;
                try {
                    document = documentBuilder.parse(new InputSource(xmlStream));
                } finally {
                    xmlStream.close();
                }
                // Normalising merges adjacent text nodes, so item(0) below holds each tag's whole
                // value.
                document.getDocumentElement().normalize();

                NodeList nodeList = document.getElementsByTagName("application");
                System.out.println("Node" + nodeList.getLength());

                return nodeList;
            } catch (Exception e) {
                System.out.println("XML Parsing Exception = " + e);

            }
            // A missing file or a parse error returns null; onPostExecute then throws on getLength
            // before assigning, the catch swallows it, and demoAppPackages keeps its old value.
            return null;
        }

        @Override
        protected void onPostExecute(NodeList result) {

            try {
                // Renewed here on the main thread, so the slots never read a half-filled array.
                demoAppPackages = new String[result.getLength()];

                // Each application element needs apkid, appname and imageurl children; a missing
                // one throws, ending the loop with earlier slots filled and later array entries
                // null.
                for (int i = 0; i < result.getLength(); i++) {
                    Element e = (Element) result.item(i);
                    org.w3c.dom.Node item = ((Element) e.getElementsByTagName("apkid").item(0)).getChildNodes().item(0);

                    String value = item.getNodeValue();
                    System.out.println("value" + value);
                    demoAppPackages[i] = value;
                    item = ((Element) e.getElementsByTagName("appname").item(0)).getChildNodes().item(0);
                    String appname = item.getNodeValue();
                    System.out.println("value" + appname);
                    item = ((Element) e.getElementsByTagName("imageurl").item(0)).getChildNodes().item(0);
                    String imageurl = item.getNodeValue();
                    System.out.println("value" + imageurl);
                    // Slot order follows document order: the first application element fills
                    // app_id1.
                    updateAd(i, value, imageurl, appname);
                }
            } catch (Exception e) {

            }
        }

    }


    /**
     * Downloads mainScreenAppsUrl into Demo_apps.xml and then starts the slot reader.
     */
    public class AsyncTask_ServerMainScreenApps extends AsyncTask<String, Void, URLConnection> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected URLConnection doInBackground(String... param) {

            try {
                URL url = new URL(mainScreenAppsUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Clone Foto", Context.MODE_PRIVATE);
                File mypath = new File(directory, "Demo_apps.xml");
                // Any previous copy is deleted before rewriting, so a download that fails after
                // this point leaves an empty or partial file for the reader.
                if (mypath.exists()) {
                    if (mypath.delete()) {
                        System.out.println("******* file Deleted :");
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                mypath.createNewFile();

                // Both streams close through try-with-resources, and the finally disconnects even
                // when copying throws.
                try (FileOutputStream fos = new FileOutputStream(mypath);
                     InputStream xmlStream = c.getInputStream()) {
                    int len;
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of stream, which ends the loop; a 0 return would end
                    // it as well.
                    while (0 < (len = xmlStream.read(buffer))) {

                        fos.write(buffer, 0, len);
                    }
                } finally {
                    c.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every path returns null, so onPostExecute runs the reader whether or not the
            // download worked; when the connection fails before the delete, the previous file is
            // parsed.
            return null;
        }

        @Override
        protected void onPostExecute(URLConnection result) {
            AsyncTaskRunnerNewImages runner = new AsyncTaskRunnerNewImages();
            runner.execute();
        }
    }

    /**
     * Shows the ad held in MyApplicationClass's static fields in the exit overlay's placeholder;
     * when either field is null it hands off to a FacebookNativeAd built with this activity.
     * Exceptions while inflating or attaching are swallowed.
     */
    public void AdmobNativeAddLoad2() {
        System.out.println("!!!!!!!!!!! ------------------------ ");
        if (MyApplicationClass.builder2 != null && MyApplicationClass.unifiedNativeAd!=null) {

            try{
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder2);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                UnifiedNativeAd nativeAd=MyApplicationClass.unifiedNativeAd;
                if(nativeAd==null){
                    return;
                }
                new PopulateUnifiedNativeAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }catch (Exception e){}
        } else {


            FacebookNativeAd facebookNativeAd = new FacebookNativeAd(this);
            facebookNativeAd.AdmobNativeAddLoad(MANBOC.this);


        }

    }
    /**
     * Initialises the ads SDK and requests one unified native ad; a loaded ad fills
     * fl_adplaceholder and clears the background image, while a failure puts backgroundBitmap
     * back.
     */
    public void AdmobNativeAddLoad() {

        MobileAds.initialize(MANBOC.this, ADMOB_APP_ID);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        AdLoader.Builder builder = new AdLoader.Builder(this, ADMOB_AD_UNIT_ID);

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                // The previous ad is destroyed before the new one is kept, so at most one is held
                // and onDestroy can release it.
                if (unifiedNativeAd != null) {
                    unifiedNativeAd.destroy();
                }
                unifiedNativeAd = nativeAd;
                // The new ad is stored even when the activity is no longer active, so onDestroy
                // can still destroy it.
                if(!active){
                    return;
                }
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_layout, null);
                if (unifiedNativeAd != null) {
                    new PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                    frontScreenImage.setImageBitmap(null);

                }

            }
        });


        // Video creatives start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is not looked at; any failure restores the scaled background.
                frontScreenImage.setImageBitmap(backgroundBitmap);
            }


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

        }).build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Downloads one promo image and sets it on the slot button it was built for.
     */
    public class GetImageClass extends AsyncTask<String, Void, Bitmap> {

        private String imageUrl;
        private ImageButton button;

        private GetImageClass(String imageUrl, ImageButton button) {
            this.imageUrl = imageUrl;
            this.button = button;
        }

        @Override
        protected Bitmap doInBackground(String... params) {


            Bitmap bitmap = null;
            try {
                // Download Image from URL
                URLConnection ucon = new URL(imageUrl).openConnection();
                InputStream imageStream = ucon.getInputStream();


                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();

            } catch (Exception e) {
                return  null;
            }

            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Zeroing the layout height collapses the loading gif area once any slot image comes
            // back.
            gifLayout.getLayoutParams().height=0;
            try {
                // Fits the image in a third of the screen; on 720x1280 the box is 240x426, and a
                // 512x512 icon gets ratios 0.469 and 0.832, takes 0.469 and becomes 240x240. A
                // null result fails inside the resize, is returned as null and clears the button,
                // yet imagesLoaded still becomes true.
                result = resizeImageToNewSize(result, screenWidth / 3, screenHeight / 3);
                button.setImageBitmap(result);
                imagesLoaded=true;
            }catch (Exception e){}



        }

    }

    /**
     * Picks the smaller of the two ratios so both sides fit inside the box with the aspect ratio
     * kept; sizes are truncated to int. A bitmap already at the exact size is scaled at its own
     * size, and any exception, such as a null bitmap, returns the input unchanged.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap,int width, int height) {
        try{
            int widthImage = bitmap.getWidth();
            int heightImage = bitmap .getHeight();

            if (( heightImage != height || widthImage != width)) {
                float ratio;
                float widthRatio = (float) width / (float) widthImage;
                float heightRatio = (float) height / (float) heightImage;

                if (widthRatio < heightRatio)
                    ratio = widthRatio;
                else {
                    ratio = heightRatio;
                }

                heightImage = (int) (heightImage * ratio);
                widthImage = (int) (widthImage * ratio);
            }
            bitmap=Bitmap.createScaledBitmap(
                    bitmap, widthImage, heightImage, true);
        }catch(Exception e){}
        return bitmap;
    }

    /**
     * Downloads exitAdUrl into exitadd.xml the same way as the slot download, then starts a
     * ReadUrlTask.
     */
    public class DownloadurlTask extends AsyncTask<String, Void, URLConnection> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected URLConnection doInBackground(String... param) {
            System.out.println("^^^^^^^^^^^^^ dobackground ");
            try {
                URL url = new URL(exitAdUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Clone Foto", Context.MODE_PRIVATE);
                File mypath = new File(directory, "exitadd.xml");
                if (mypath.exists()) {
                    if (mypath.delete()) {
                        System.out.println("******* file Deleted :");
                    } else {
                        System.out.println("******* file not Deleted :");
                    }
                }
                mypath.createNewFile();

                try (FileOutputStream fos = new FileOutputStream(mypath);
                     InputStream xmlStream = c.getInputStream()) {
                    int len;
                    byte[] buffer = new byte[1024];
                    while (0 < (len = xmlStream.read(buffer))) {

                        fos.write(buffer, 0, len);
                    }
                } finally {
                    c.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Starts the reader whether or not the download worked, so a failed download still
         * reparses whatever file is present.
         */
        @Override
        protected void onPostExecute(URLConnection result) {
            System.out.println("^^^^^^^^^^^^^ onPost ");
            ReadUrlTask read_task = new ReadUrlTask();
            read_task.execute();
        }


    }

    /**
     * Parses exitadd.xml into the three parallel arrays and gives the grid a new ImageAdapter over
     * them.
     */
    public class ReadUrlTask extends AsyncTask<String, Void, NodeList> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected NodeList doInBackground(String... params) {
            System.out.println("^^^^^^^^^^^^^ dobackground nodelist ");
            try {
            /*======reading xml file======*/
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Clone Foto", Context.MODE_PRIVATE);
                File mypath = new File(directory, "exitadd.xml");
                FileInputStream xmlStream = new FileInputStream(mypath.getPath());
                DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
                documentFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
                Document document;
                try {
                    document = documentBuilder.parse(new InputSource(xmlStream));
                } finally {
                    xmlStream.close();
                }
                document.getDocumentElement().normalize();

                NodeList nodeList = document.getElementsByTagName("application");
                System.out.println("Node" + nodeList.getLength());

                return nodeList;
            } catch (Exception e) {
                System.out.println("XML Parsing Exception = " + e);

            }
            return null;
        }

        @Override
        protected void onPostExecute(NodeList result) {
            System.out.println("^^^^^^^^^^^^^ onPost node ");
            try {
                // Renewed here on the main thread, so the grid never reads half-filled arrays.
                appPackages = new String[result.getLength()];
                appNames = new String[result.getLength()];
                appImageUrls = new String[result.getLength()];

                // Each application element needs apkid, appname and imageurl children with text;
                // the same index i is written to all three arrays so they stay aligned.
                for (int i = 0; i < result.getLength(); i++) {
                    Element e = (Element) result.item(i);
                    org.w3c.dom.Node item = ((Element) e.getElementsByTagName("apkid").item(0)).getChildNodes().item(0);

                    String value = item.getNodeValue();
                    appPackages[i] = value;
                    System.out.println("+++++value1" + appPackages.length);
                    NodeList childNodes = ((Element) e.getElementsByTagName("appname").item(0)).getChildNodes();
                    value = childNodes.item(0).getNodeValue();
                    appNames[i] = value;
                    System.out.println("++++++value2" + appNames.length);
                    childNodes = ((Element) e.getElementsByTagName("imageurl").item(0)).getChildNodes();
                    value = childNodes.item(0).getNodeValue();
                    appImageUrls[i] = value;
                    System.out.println("+++++++++++value3" + appImageUrls.length);
                }
                // An entry that throws skips this step, so no new adapter is set, yet the fields
                // already point at the new arrays that the current adapter reads.
                if( appPackages !=null && appImageUrls!=null && appNames!=null ) {
                    gridView.setAdapter(new ImageAdapter(MANBOC.this));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads the activity's arrays on every call rather than a copy, so a later ReadUrlTask changes
     * what the existing adapter shows; the count is appPackages.length.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context con;
        LayoutInflater inflater = null;

        public ImageAdapter(Context c) {
            System.out.println("^^^^^^^^^^^^^ grid view ");
            con = c;
        }

        public int getCount() {
            return appPackages.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }


        public class Holder {
            ImageView image;
            TextView title;
        }

        /**
         * Reuses convertView when given one, but still builds a new Holder on each call. Binding
         * any cell hides the logo and the more-apps text and sets gridLoaded.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid = convertView;
            if (convertView == null) {
                inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                grid = inflater.inflate(R.layout.gridimagelist1, null);
            }
            logoImage.setVisibility(View.INVISIBLE);
            moreAppsText.setVisibility(View.INVISIBLE);

            Holder holder = new Holder();


            holder.image = grid.findViewById(R.id.imageView1);
            holder.title = grid.findViewById(R.id.textView1);

            holder.title.setText(appNames[position]);
            // The typeface is created from assets again on each bind.
            Typeface myTypeface2=Typeface.createFromAsset(getAssets(), "fonts/MyriadPro-Cond.otf");
            holder.title.setTypeface(myTypeface2);
            gridLoaded=true;

            // Picasso shows ad_logo until the image arrives and fits it inside the view; loading
            // into a recycled ImageView replaces that view's earlier request.
            Picasso.with(con).load(appImageUrls[position]).placeholder(R.drawable.ad_logo).fit().centerInside().into(holder.image);
            return grid;
        }
    }
    public void AppPathAtPlayStore(String selectedPackage) {
        if (!isApplicationSentToBackground(getApplicationContext())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + selectedPackage)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedPackage)));
            }
        }
    }
    /**
     * Checks the top activity of the most recent task and returns true when it belongs to another
     * package; an empty list or any exception gives false. On newer Android versions
     * getRunningTasks reports only the caller's own tasks, so the result is then mostly false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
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

}
