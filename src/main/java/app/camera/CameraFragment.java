/*
 * Runs a magnifier screen on the device's back camera. A single repeating capture request feeds
 * two TextureView previews: the full-screen view is zoomed by a matrix, and a small navigation
 * view shows the unzoomed frame. Pausing grabs the current frame into the static capturedBitmap,
 * and renderFrame crops it into displayBitmap for saving or sharing. Touch gestures only move the
 * magnification and exposure seek bars, whose listeners do the real work. The required start order
 * is: onResume waits for both previews, checks permission, loads the exposure range, picks a size
 * and opens the camera; then onOpened builds the session, and onConfigured starts streaming and
 * applies exposure. Alongside this, ad refresh and subscription prompts run on handler timers, and
 * dialog answers are routed by tag.
 */
package app.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.billing.CameraHelper;
import app.billing.ConsentHelper;

import com.lanvaza.common.Camera2SourceView;
import com.lanvaza.common.ConfOkCancelDialog;
import com.lanvaza.common.RectOverlay;
import com.lanvaza.common.SingleChoiceDialog;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.MyApp;
import com.lanvaza.loupe.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CameraFragment extends Fragment
        implements ConfOkCancelDialog.OkCancelListener,
        SingleChoiceDialog.SingleChoiceListener
{

    /**
     * Orders camera output sizes by pixel area. chooseCaptureSize uses it with Collections.max
     * when no size fits the view.
     */
    public static class SizeComparator implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Both products are computed as long so large sensor sizes cannot overflow an int.
            // signum then turns the difference into -1, 0 or 1; for example, 1920x1080 (2073600)
            // against 1280x720 (921600) gives 1.
            return Long.signum((long)lhs.getWidth() * lhs.getHeight() - (long)rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Holds the paused frame as drawn at the main view's size, and it is what saveImage writes.
     * Being static, it outlives a recreated fragment, so onViewCreated can show it again after a
     * rotation.
     */
    public static Bitmap displayBitmap = null;
    /**
     * Holds the raw frame grabbed from the preview at pause time. renderFrame draws it at any
     * magnification or filter, and captureFrame recycles it before grabbing the next one.
     */
    public static Bitmap capturedBitmap = null;

    public Activity activity;
    public MyApp app;
    /**
     * Stays true for two seconds after a first back press. A second press inside that window exits
     * the app.
     */
    public boolean backPressed = false;
    public Toast toast;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    /**
     * Runs subscriptionCheckTask, first one minute after resume and then at ten-minute intervals.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts the checks made while I() returns true. subscriptionCheckTask resets it to 0, and
     * only the call that brings it to exactly 1 tries to show the prompt.
     */
    public int resumeCount = 0;
    /**
     * Runs adRefreshTask, which reposts itself every 30 seconds until onDestroy removes it.
     */
    public final Handler adRefreshHandler = new Handler(Looper.getMainLooper());

    public AdView adView;
    /**
     * Set by adListener when a load fails, so the next refresh tick requests an ad again even
     * though the visibility has not changed.
     */
    public boolean adFailed = false;
    /**
     * Chosen by chooseCaptureSize once camera permission is held. While it is null,
     * updateMagnification and captureFrame skip their matrix and bitmap work.
     */
    public Size previewSize;
    /**
     * The camera's exposure compensation range, counted in steps. A 0..0 range disables the
     * exposure bar.
     */
    public Range<Integer> exposureRange;
    /**
     * The EV value of one compensation step, used only to format the exposure label.
     */
    public Rational exposureStep;
    /**
     * Stays false until the first configured session has seeded the exposure bar from the request.
     * Until then applyExposure ignores bar changes, and afterwards the user's bar position is kept
     * across sessions.
     */
    public Boolean exposureInitialized = false;
    /**
     * True while the frozen frame is shown instead of the live preview. setPreviewPaused swaps the
     * visible views from it, and it is saved in the instance state.
     */
    public Boolean previewPaused = false;
    /**
     * Set by a long press on pause so that pause, save and play run as one chain. Every failure
     * path and the final play clear it.
     */
    public Boolean pendingCapture = false;
    /**
     * True when a single tap has faded the controls to 0.05 alpha.
     */
    public Boolean controlsDimmed = false;
    /**
     * Records the configuration orientation at the time displayBitmap was drawn. getRotatedBitmap
     * compares it with the current orientation to decide whether to rotate.
     */
    public int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Index passed to ColorFilters.forIndex. 0 is the first dialog entry: renderFrame then draws
     * without a filter, and the filter icon stays black.
     */
    public int colorFilter = 0;

    public Camera2SourceView cameraView;
    public ImageView pauseImage;
    public ConstraintLayout navLayout;
    public Camera2SourceView navCameraView;
    public ImageView navImageView;
    public RectOverlay navOverlay;
    public ImageButton menuButton;
    public SeekBar magSeekBar;
    public TextView magLabel;
    public SeekBar exposureSeekBar;
    public TextView exposureLabel;
    public ImageButton pauseButton;
    public ImageButton playButton;
    public ImageButton saveButton;
    public ImageButton shareButton;
    public ImageButton galleryButton;
    public ImageButton cameraSwitchButton;
    public Button ratioButton;
    public ImageButton filterButton;
    public ToggleButton lightToggle;

    /**
     * Owns the camera device, capture session and request builder that every camera method here
     * reads and changes.
     */
    public CameraHelper cameraHelper;

    public CameraFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flags are stored as ints, -1 for true and 0 for false, and any nonzero value
        // restores as true. The ratio is not restored here because it lives in ratioButton's text,
        // which exists only after onViewCreated.
        super.onCreate(savedInstanceState);

        // Registering with this fragment as lifecycle owner removes the callback when the fragment
        // is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);

        activity = getActivity();
        // Stays null when the fragment is not yet attached, and later code checks app for null
        // before using the consent helper.
        app = (MyApp)(activity != null ? activity.getApplication() : null);
        cameraHelper = new CameraHelper(activity);

        if (savedInstanceState != null) {
            exposureInitialized = (savedInstanceState.getInt("mInitExposure") != 0);
            previewPaused = (savedInstanceState.getInt("mPreviewPause") != 0);
            controlsDimmed = (savedInstanceState.getInt("mAlpha") != 0);
            lastOrientation = savedInstanceState.getInt("mOrientationPause");
            colorFilter = savedInstanceState.getInt("mColorFilter");
        }
    }

    /**
     * Implements press-back-twice-to-exit: the first press shows a toast and arms backPressed, and
     * a second press within two seconds calls exitApp.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            try
            {
                if (toast != null && backPressed)
                {
                    toast.cancel();
                    exitApp();
                }
                else
                {
                    // Any earlier toast is cancelled so repeated presses do not queue several
                    // toasts.
                    if (toast != null)
                        toast.cancel();

                    toast = Toast.makeText(activity, getString(R.string.press_again_exit), Toast.LENGTH_SHORT);
                    toast.show();

                    backPressed = true;

                    // After 2000 ms the flag drops, so a later press starts over with a new toast
                    // instead of exiting.
                    new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                backPressed = false;
                            }
                        },
                        2000
                    );
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the home screen to the front, then finishAffinity closes this activity and those below
     * it in the task with the same affinity. It does nothing when the fragment has no activity.
     */
    public final void exitApp() {
        try {
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);

                activity.finishAffinity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragmentで使用されるビューを作成します。
     * @param inflater LayoutInflater: フラグメントのUIを構成するLayoutInflaterオブジェクト.
     * @param container ViewGroup: フラグメントのUIがアタッチされる親のViewGroup(親Activityのビューなど)
     * @param savedInstanceState Bundle: 保存されたインスタンスの状態
     * @return View: フラグメントで使用されるビュー
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // The listeners are field initializers, so they already exist when the detectors are built
        // here.
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        scaleDetector = new ScaleGestureDetector(getActivity(), scaleListener);

        // All touches on the root view go to touchListener, which feeds both detectors.
        view.setOnTouchListener(touchListener);

        return view;
    }

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector sees each event first, so isInProgress is already current when
            // the gesture callbacks read it for the same event. Returning true keeps the whole
            // gesture coming to this view.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            v.performClick();
            return true;
        }
    };

    /**
     * Maps one-finger gestures onto controls: a single tap toggles dimming, a double tap presses
     * whichever of pause or play is showing, a long press toggles the light, a vertical drag moves
     * magnification and a horizontal drag moves exposure. Once a pinch is seen, tapPending turns
     * false and the rest of that gesture is ignored.
     */
    public final GestureDetector.SimpleOnGestureListener gestureListener =
        new GestureDetector.SimpleOnGestureListener()
    {
        public boolean tapPending = false;
        // Hold the seek bar progress at the moment a drag picks its axis. -1 means no axis has
        // been chosen yet.
        public int magStart = -1;
        public int exposureStart = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            Log.v("GestureDetector", "onDown");

            tapPending = true;
            // A second finger or a running pinch means the gesture is not treated as a tap or drag
            // at all.
            if (scaleDetector.isInProgress() || e.getPointerCount() != 1) {
                tapPending = false;
                return super.onDown(e);
            }

            // Each new gesture starts with no axis chosen.
            magStart = -1;
            exposureStart = -1;

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.v("GestureDetector", "onFling");

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.v("GestureDetector", "onSingleTapConfirmed");

            // A pinch may begin after the first down, so each callback checks again before acting.
            if (tapPending && scaleDetector.isInProgress()) {
                tapPending = false;
            }

            if (tapPending) {
                setControlsDimmed(!controlsDimmed);
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.v("GestureDetector", "onDoubleTap");

            if (tapPending && scaleDetector.isInProgress()) {
                tapPending = false;
            }

            // pauseButton when live and playButton when paused, so a double tap toggles the pause
            // state through the same code as the buttons.
            if (tapPending) {
                (!previewPaused ? pauseButton : playButton).performClick();
            }

            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.v("GestureDetector", "onLongPress");

            if (tapPending && scaleDetector.isInProgress()) {
                tapPending = false;
            }

            // The light is toggled only while live. Long press is also disabled by scaleListener
            // during a pinch.
            if (!previewPaused && tapPending && gestureDetector.isLongpressEnabled()) {
                lightToggle.performClick();
            }

            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (tapPending && scaleDetector.isInProgress()) {
                tapPending = false;
            }

            if (tapPending) {
                // The differences are taken from the gesture's first down point, not from the last
                // event. Progress is therefore recomputed from the start value each time and does
                // not accumulate rounding.
                float difX = e1.getRawX() - e2.getRawX();
                float difY = e1.getRawY() - e2.getRawY();

                // For a vertical drag, moving up makes difY positive. A 500 dp drag covers the
                // whole bar; with a bar max of 100, dragging up 250 dp adds 50, and the result is
                // clamped to 0..max.
                if (magStart >= 0) {
                    float rangeDp = 500;
                    float length = toDp(difY);
                    int progress = magStart +
                            (int)(length / rangeDp * magSeekBar.getMax());
                    progress = Math.max(Math.min(progress, magSeekBar.getMax()), 0);
                    magSeekBar.setProgress(progress);
                } else if (exposureStart >= 0) {
                    float rangeDp = 500;
                    // The sign is flipped so a drag to the right raises exposure. The same 500 dp
                    // covers the full exposure range.
                    float length = toDp(-difX);
                    int progress = exposureStart +
                            (int)(length / rangeDp * exposureSeekBar.getMax());
                    progress = Math.max(Math.min(progress, exposureSeekBar.getMax()), 0);
                    exposureSeekBar.setProgress(progress);
                } else {
                    if (!previewPaused && Math.abs(difX) > Math.abs(difY)) {
                        exposureStart = exposureSeekBar.getProgress();
                    } else {
                        magStart = magSeekBar.getProgress();
                    }
                }

                Log.v(
                    "GestureDetector",
                    String.format("onScroll(%f, %f : %f, %f, %f, %f)",
                        distanceX, distanceY,
                        e1.getRawX(), e1.getRawY(),
                        e2.getRawX(), e2.getRawY()
                    )
                );
            }

            // Logging happens only while tapPending holds, so pinches produce no scroll log lines.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }
    };

    /**
     * Divides by the display density; for example, 300 px at density 3.0 gives 100 dp.
     */
    public final float toDp(float px) {
        return px / getResources().getDisplayMetrics().density;
    }

    /**
     * Turns the change in pinch span into magnification progress: a 300 dp change in span covers
     * the whole bar.
     */
    public final ScaleGestureDetector.OnScaleGestureListener scaleListener =
            new ScaleGestureDetector.OnScaleGestureListener()
    {
        public int startProgress;
        public float startSpan;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Long press is switched off so a slow pinch cannot toggle the light, and onScaleEnd
            // switches it back on.
            gestureDetector.setIsLongpressEnabled(false);
            // The progress and span at the start are the baseline every later onScale measures
            // from.
            startProgress = magSeekBar.getProgress();
            startSpan = detector.getCurrentSpan();

            Log.v(
                "ScaleGestureDetector",
                String.format("onScaleBegin(%d, %f)",
                    startProgress,
                    startSpan
                )
            );

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float rangeDp = 300;
            // Example: with a bar max of 100, spreading the fingers 150 dp wider than at the start
            // gives startProgress + 50, clamped to 0..100. Pinching closer gives a negative length
            // and lowers the progress.
            float length = toDp(detector.getCurrentSpan() - startSpan);
            int progress = startProgress +
                    (int)(length / rangeDp * magSeekBar.getMax());
            progress = Math.max(Math.min(progress, magSeekBar.getMax()), 0);
            magSeekBar.setProgress(progress);

            Log.v(
                "ScaleGestureDetector",
                String.format("onScale(%f/%f, %d)",
                    detector.getCurrentSpan(),
                    detector.getPreviousSpan(),
                    progress
                )
            );

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            gestureDetector.setIsLongpressEnabled(true);

            Log.v("ScaleGestureDetector", "onScaleEnd");
        }
    };

    /**
     * ビューが作成された後に呼ばれ、各ビューを初期化します。
     * @param view View: このフラグメントで使用されるView本体
     * @param savedInstanceState Bundle: 保存されたインスタンスの状態
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Finds every view, wires its listener and restores the filter icon, pause state and
        // ratio. Then, after layout, it moves buttons that would collide.
        adView = view.findViewById(R.id.adView);

        // Load failures reach adListener, which marks adFailed for the next refresh tick.
        adView.setAdListener(adListener);

        try {
            // computeAdSize returns null when there is no activity or it fails, and then the
            // layout's own ad size is kept.
            c.d.b.a.a.g adSize = computeAdSize();
            if (adSize != null) {
                adView.setAdSize(adSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cameraView = view.findViewById(R.id.camera2SourceView);

        pauseImage = view.findViewById(R.id.imageViewPause);
        // Shows the static displayBitmap rotated to the current orientation, so a frame paused
        // before recreation reappears. It is null when nothing has been paused yet.
        pauseImage.setImageBitmap(getRotatedBitmap());

        navLayout = view.findViewById(R.id.constraintLayoutNav);
        navLayout.setOnClickListener(navClickListener);
        navCameraView = view.findViewById(R.id.camera2SourceViewNav);
        navImageView = view.findViewById(R.id.imageViewNav);
        navOverlay = view.findViewById(R.id.rectOverlayNav);

        menuButton = view.findViewById(R.id.buttonMenu);
        menuButton.setOnClickListener(menuClickListener);
        magSeekBar = view.findViewById(R.id.seekBarMag);
        magSeekBar.setOnSeekBarChangeListener(magSeekListener);
        magLabel = view.findViewById(R.id.textViewMag);
        exposureSeekBar = view.findViewById(R.id.seekBarExposure);
        exposureSeekBar.setOnSeekBarChangeListener(exposureSeekListener);
        exposureLabel = view.findViewById(R.id.textViewExposure);
        pauseButton = view.findViewById(R.id.buttonPause);
        pauseButton.setOnClickListener(pauseClickListener);
        pauseButton.setOnLongClickListener(pauseLongClickListener);
        playButton = view.findViewById(R.id.buttonPlay);
        playButton.setOnClickListener(playClickListener);
        saveButton = view.findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(saveClickListener);
        shareButton = view.findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(shareClickListener);
        galleryButton = view.findViewById(R.id.buttonGallery);
        galleryButton.setOnClickListener(galleryClickListener);
        cameraSwitchButton = view.findViewById(R.id.buttonCameraSwitch);
        cameraSwitchButton.setOnClickListener(cameraSwitchClickListener);
        ratioButton = view.findViewById(R.id.buttonRatio);
        ratioButton.setOnClickListener(ratioClickListener);
        filterButton = view.findViewById(R.id.buttonFilter);
        filterButton.setOnClickListener(filterClickListener);
        // The blue icon marks any filter other than index 0.
        filterButton.setImageResource(
            colorFilter > 0 ?
                R.drawable.ic_filter_b_and_w_blue_32dp :
            R.drawable.ic_filter_b_and_w_black_32dp
        );
        lightToggle = view.findViewById(R.id.toggleButtonLight);
        lightToggle.setOnCheckedChangeListener(lightCheckListener);

        // Applies the restored pause state to visibility, flash and the screen flag before any
        // camera work starts.
        setPreviewPaused(previewPaused);

        // On a fresh start the ratio comes from the string saved under MAG_RATIO, which
        // ratioClickListener writes through saveString. A missing helper skips this step, and a
        // value that will not parse falls back to 1.
        if (savedInstanceState == null) {
            MyApp app = this.app;
            ConsentHelper util = app != null ? app.consentHelper : null;
            if (util != null) {
                int ratio = 1;
                try {
                    ratio = Integer.parseInt(
                        b.s.a_2.a(util.context).getString("MAG_RATIO", "1")
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setRatio(ratio);
            }
        } else {
            // After recreation the ratio comes from the bundle, where onSaveInstanceState stored
            // readRatio().
            int ratio = savedInstanceState.getInt("mRatio");
            setRatio(ratio);
        }

        // 比率のボタンとかの配置
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = getView();
                    if (view == null || CameraFragment.this.activity == null) {
                        return;
                    }

                    int cameraSwitchButtonLeft = cameraSwitchButton.getLeft();
                    // Despite its name, this is the horizontal spacing between the left edges of
                    // the gallery and camera-switch buttons. It measures how far the light toggle
                    // may sit before they collide.
                    int galleryButtonWidth = cameraSwitchButton.getLeft() - galleryButton.getLeft();
                    int lightToggleLeft = lightToggle.getLeft();

                    DisplayMetrics metrics = CameraFragment.this.activity.getResources().getDisplayMetrics();

                    ConstraintLayout constraintLayout = view.findViewById(R.id.constraintLayout);
                    ConstraintSet constraintSet = new ConstraintSet();

                    // When the light toggle starts left of the camera-switch button, the gallery
                    // button is stacked under the toggle, 16 dp below it (48 px at density 3).
                    if (lightToggleLeft < cameraSwitchButtonLeft) {   // 重なるなら縦に配置
                        constraintSet.clone(constraintLayout);
                        constraintSet.connect(
                            R.id.buttonGallery, ConstraintSet.TOP,
                            R.id.toggleButtonLight, ConstraintSet.BOTTOM,
                            (int) (16 * metrics.density)
                        );

                        constraintSet.applyTo(constraintLayout);
                    } else if (lightToggleLeft < cameraSwitchButtonLeft + galleryButtonWidth) { // ずらす
                        constraintSet.clone(constraintLayout);
                        constraintSet.connect(
                            R.id.buttonCameraSwitch, ConstraintSet.TOP,
                            R.id.buttonGallery, ConstraintSet.BOTTOM,
                            (int) (16 * metrics.density)
                        );
                        constraintSet.connect(
                            R.id.buttonCameraSwitch, ConstraintSet.START,
                            R.id.buttonGallery, ConstraintSet.START,
                            0
                        );
                        constraintSet.applyTo(constraintLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Un-dims the controls and opens the host's drawer from the end side. It does nothing unless
     * the host is MainActivity.
     */
    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ロック解除
                setControlsDimmed(false);

                Activity activity = CameraFragment.this.activity;
                if (activity == null || !(activity instanceof MainActivity)) {
                    return;
                }

                final MainActivity mainActivity = (MainActivity) activity;
                DrawerLayout drawerLayout = mainActivity.drawerLayout;
                drawerLayout.openDrawer(GravityCompat.END, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * fadeNavLayer(true) shows the navigation view at full opacity, then fades it after five
     * seconds.
     */
    public final View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // フェードイン
                fadeNavLayer(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Freezes the preview: it stops the repeating request, then in a posted task grabs the frame,
     * draws it at the current magnification and filter, and switches the UI to paused. When
     * pendingCapture is set, the posted task continues by pressing save.
     */
    public final View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                CameraCaptureSession captureSession =
                    cameraHelper != null ? cameraHelper.captureSession : null;

                // 再生中、なら
                if (!previewPaused) {
                    try {
                        FirebaseAnalytics.getInstance(activity)
                            .logEvent("appline_pause", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (captureSession != null) {
                        // Stopping the repeating request freezes the preview surface on its last
                        // frame before captureFrame reads it.
                        captureSession.stopRepeating();

                        // 先にフィルター外しておく
                        try {
                            TextureView textureView = cameraView.getPreview();
                            // The layer paint is cleared before the frame is grabbed and set back
                            // from colorFilter afterwards.
                            textureView.setLayerPaint(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The grab runs in a later message, after this click handler has returned.
                        // previewPaused is still false until that task runs.
                        cameraView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    captureFrame();
                                    renderFrame(progressToMag(magSeekBar.getProgress()), colorFilter);

                                    try {
                                        TextureView textureView = cameraView.getPreview();
                                        Paint layerPaint = new Paint();
                                        layerPaint.setColorFilter(ColorFilters.forIndex(colorFilter));
                                        textureView.setLayerPaint(layerPaint);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    setControlsDimmed(false);
                                    setPreviewPaused(true);
                                    if (pendingCapture) {
                                        saveButton.performClick();
                                    }
                                } catch (Exception e) {
                                    if (pendingCapture) {
                                        pendingCapture = false;
                                    }
                                    e.printStackTrace();
                                }
                            }
                        });

                        // loadInterstitial gets a different code per action: 1 for gallery, 2 for
                        // pause and 3 for share.
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).loadInterstitial(2);
                        }
                    }
                }

                // The chain is cancelled when no pause will follow, either because the preview was
                // already paused or because there is no session. When a pause was posted,
                // previewPaused is still false here, so the flag survives for the posted task.
                if (pendingCapture && (previewPaused || captureSession == null)) {
                    pendingCapture = false;
                }
            } catch (Exception e) {
                if (pendingCapture) {
                    pendingCapture = false;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * A long press saves straight from the live preview. It sets pendingCapture and presses pause,
     * which then presses save, which presses play.
     */
    public final View.OnLongClickListener pauseLongClickListener =
            new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v) {
            try {
                FirebaseAnalytics.getInstance(activity)
                    .logEvent("appline_save_image_direct", new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                pendingCapture = true;
                pauseButton.performClick();
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            } catch (Exception e) {
                if (pendingCapture) {
                    pendingCapture = false;
                }
                e.printStackTrace();
            }

            return false;
        }
    };

    /**
     * Switches the UI back to live before restarting the repeating request with the same builder,
     * so flash, exposure and targets carry over. The final step clears pendingCapture, which ends
     * a long-press chain.
     */
    public final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (previewPaused) {
                    // ロック解除
                    setControlsDimmed(false);
                    setPreviewPaused(false);

                    try {
                        FirebaseAnalytics.getInstance(activity)
                            .logEvent("appline_play", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (cameraHelper != null) {
                        CaptureRequest.Builder requestBuilder =
                            cameraHelper.requestBuilder;
                        CameraCaptureSession captureSession =
                            cameraHelper.captureSession;

                        if (requestBuilder != null && captureSession != null) {
                            captureSession.setRepeatingRequest(
                                requestBuilder.build(), null, null
                            );
                        }
                    }

                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).showPendingInterstitial();
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            if (pendingCapture) {
                pendingCapture = false;
            }
        }
    };

    /**
     * Before Android 10, saving to public storage needs WRITE_EXTERNAL_STORAGE. If it is missing,
     * request code 2 is sent, and onRequestPermissionsResult saves once it is granted. Otherwise
     * the save happens now, followed by play when a chain is running.
     */
    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ロック解除
                setControlsDimmed(false);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    try {
                        CameraFragment.this.requestPermissions(
                            new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            2
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        FirebaseAnalytics.getInstance(activity)
                            .logEvent("appline_save_image", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    saveImage(null);
                    if (pendingCapture) {
                        playButton.performClick();
                    }
                }
            } catch (Exception e) {
                if (pendingCapture) {
                    pendingCapture = false;
                }
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes the frame to a cache file and opens a share chooser, then loads an interstitial with
     * code 3.
     */
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ロック解除
                setControlsDimmed(false);

                try {
                    FirebaseAnalytics.getInstance(activity)
                        .logEvent("appline_share_image", new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                shareImage();

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).loadInterstitial(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ロック解除
                setControlsDimmed(false);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("image/*");
                startActivity(intent);

                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).loadInterstitial(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Launches another app by an explicit component made from the camera_switch_package_name
     * string plus ".MainActivity". If that app is not installed, it shows a "CameraSwitch" dialog,
     * whose OK opens that app's listing through openStoreListing.
     */
    public final View.OnClickListener cameraSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ロック解除
                setControlsDimmed(false);

                try {
                    FirebaseAnalytics.getInstance(activity)
                        .logEvent("appline_camera_switch", new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String packageName = getString(R.string.camera_switch_package_name);
                try {
                    Intent intent = new Intent();
                    intent.setClassName(
                        packageName,
                        packageName + ".MainActivity"
                    );

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    FragmentManager manager = CameraFragment.this.y();
                    new ConfOkCancelDialog(
                        "CameraSwitch",
                        getString(R.string.camera_switch_title),
                        getString(R.string.camera_switch_message),
                        getString(android.R.string.ok),
                        true,
                        getString(android.R.string.cancel),
                        true,
                        null,
                        false,
                        CameraFragment.this
                    ).H0(manager, "CameraSwitch");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Steps the ratio 1 to 5 and back to 1, saves it as a string under MAG_RATIO, reapplies the
     * transform at the new scale and redraws a paused frame.
     */
    public final View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ロック解除
                setControlsDimmed(false);

                // setRatio(-1) adds 1 to the current ratio, and a value above 5 wraps to 1.
                int ratio = setRatio(-1);
                MyApp app = CameraFragment.this.app;
                ConsentHelper util =
                    app != null ? app.consentHelper : null;
                if (util != null) {
                    util.saveString(
                        "MAG_RATIO",
                        Integer.toString(ratio)
                    );
                }

                // The bar position is unchanged, but progressToMag now returns a different
                // magnification for it.
                updateMagnification(progressToMag(magSeekBar.getProgress()), colorFilter);

                if (previewPaused) {
                    renderFrame(progressToMag(magSeekBar.getProgress()), colorFilter);
                }

                try {
                    FirebaseAnalytics instance = FirebaseAnalytics
                        .getInstance(activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("mag_ratio", Integer.toString(ratio));
                    instance.logEvent("appline_ratio", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the filter dialog. Its callbacks preview a choice (onItemSelected), commit it
     * (onPositiveClick) or revert (onNegativeClick, onCancelled).
     */
    public final View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // ロック解除
                setControlsDimmed(false);

                try {
                    FirebaseAnalytics.getInstance(activity)
                        .logEvent("appline_filter", new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showFilterDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The checked state is the torch request. setPreviewPaused turns the torch off while paused
     * and restores it from this toggle when live.
     */
    public final CompoundButton.OnCheckedChangeListener lightCheckListener =
            new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                // ロック解除
                setControlsDimmed(false);

                try {
                    FirebaseAnalytics.getInstance(activity)
                        .logEvent("appline_light", new Bundle());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setFlash(isChecked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the counter so the next scheduleSubscriptionCheck can reach 1 and try the prompt
     * again.
     */
    public final Runnable subscriptionCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                resumeCount = 0;
                scheduleSubscriptionCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows or hides the banner and requests an ad only when needed, then always reposts itself
     * for 30 seconds later, even after an exception.
     */
    public final Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The current state is read from the view's visibility, so no separate flag has to
                // be kept in step with it.
                boolean hidden = adView.getVisibility() != View.VISIBLE;

                MyApp app = CameraFragment.this.app;
                if (app != null) {
                    // When shouldSkipAds(true) is true the ad view is GONE and no ad is requested.
                    // A new request goes out only when that state changes or the last load failed.
                    boolean newHidden = app.shouldSkipAds(true);
                    if (newHidden != hidden || adFailed) {
                        adFailed = false;
                        if (!newHidden) {
                            // リクエスト
                            adView.loadAd(CameraFragment.this.app.consentHelper.createAdRequest());
                        }
                        adView.setVisibility(newHidden ? View.GONE : View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onDestroy removes this callback, which ends the loop.
            adRefreshHandler.postDelayed(this, 30000);
        }
    };

    /**
     * Added to MainActivity.stateListeners in onResume, and on each state change it forces an ad
     * check ahead of the 30-second timer.
     */
    public final MainActivity.StateListener resumeListener = new MainActivity.StateListener() {
        @Override
        public void onStateChanged() {
            adRefreshHandler.post(adRefreshTask);
        }
    };

    /**
     * Only marks the failure. The retry happens on the next adRefreshTask tick.
     */
    public final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            Log.d("onAdFailedToLoad", String.valueOf(adError.getCode()));
            adFailed = true;
        }
    };

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Booleans are stored as -1 or 0, and onCreate reads any nonzero value as true. The ratio
        // is taken from ratioButton's text through readRatio.
        outState.putInt("mInitExposure", exposureInitialized ? -1 : 0);
        outState.putInt("mPreviewPause", previewPaused ? -1 : 0);
        outState.putInt("mAlpha", controlsDimmed ? -1 : 0);
        outState.putInt("mOrientationPause", lastOrientation);
        outState.putInt("mColorFilter", colorFilter);
        outState.putInt("mRatio", readRatio());
    }

    /**
     * Restores the committed colorFilter after a previewed choice is cancelled.
     */
    public final void reapplyFilter()
    {
        applyFilter(colorFilter);
    }

    /**
     * Sets every control to 0.05 alpha when dimmed or 1.0 otherwise. The exposure bar and label
     * stay at 0.05 while the bar is disabled, so a camera without compensation shows them faded.
     */
    public final void setControlsDimmed(Boolean dimmed) {
        controlsDimmed = dimmed;

        float opacity = dimmed ? 0.05f : 1.0f;
        menuButton.setAlpha(opacity);
        pauseButton.setAlpha(opacity);
        playButton.setAlpha(opacity);
        saveButton.setAlpha(opacity);
        shareButton.setAlpha(opacity);
        magSeekBar.setAlpha(opacity);
        magLabel.setAlpha(opacity);
        galleryButton.setAlpha(opacity);
        cameraSwitchButton.setAlpha(opacity);
        ratioButton.setAlpha(opacity);
        filterButton.setAlpha(opacity);
        lightToggle.setAlpha(opacity);
        opacity = exposureSeekBar.isEnabled() ? opacity : 0.05f;
        exposureSeekBar.setAlpha(opacity);
        exposureLabel.setAlpha(opacity);

        // Passing false means the navigation view is not reset to full opacity. It only animates
        // to the new target.
        fadeNavLayer(false);
    }

    /**
     * The target alpha is 0.05 when dimmed and 0.5 otherwise. With immediate true, the view jumps
     * to 1.0, waits five seconds and then fades over two seconds; with false, it fades at once and
     * does nothing if already at the target.
     */
    public final void fadeNavLayer(boolean immediate) {
        // フェードアウト
        try {
            if (immediate) {
                navLayout.setAlpha(1.0f);
            }

            float opacity = navLayout.getAlpha();
            float newOpacity = controlsDimmed ? 0.05f : 0.5f;
            // After an immediate reset the alpha is 1.0 and the target is at most 0.5, so the
            // animation always starts in that case.
            if (opacity != newOpacity) {
                navLayout.animate()
                    .alpha(newOpacity)
                    .setDuration(2000)
                    .setStartDelay(immediate ? 5000 : 0)
                    .start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress maps linearly to magnification, with a slope that grows with the ratio. At ratio 1
     * the factor (10−1)/9 is 1, so progress 20 gives 3.0. At ratio 5 the factor is 49/9, so
     * progress 20 gives about 11.89. Progress 0 always gives 1.0, and a ratio of 0 or less counts
     * as 1.
     */
    public final float progressToMag(int progress) {
        int ratio = readRatio();
        if (ratio <= 0) {
            ratio = 1;
        }

        return progress * 0.1f * ((ratio * 10.0f - 1.0f) / 9.0f) + 1.0f;
    }

    // 購読の確認を表示
    public final void showSubscriptionPrompt() {
        try {
            MyApp app = this.app;
            ConsentHelper util =
                app != null ? app.consentHelper : null;
            // The prompt appears only when the consent helper and activity exist,
            // shouldSkipAds(true) is false, a "review_date" string has been saved, and isExpired
            // holds for "subscription_check" with the interval argument 60.
            if (util != null && activity != null && !app.shouldSkipAds(true)
                && !b.s.a_2.a(util.context).getString(
                    "review_date",
                    ""
                ).isEmpty()
                && util.isExpired(
                    "subscription_check",
                    "",
                    60,
                    false
                )) {
                FragmentManager manager = y();
                // An existing "Subscription" dialog is not shown twice. Either way the method
                // returns without rescheduling, because each answer handler calls
                // scheduleSubscriptionCheck.
                if (manager.findFragmentByTag("Subscription") == null) {
                    ConfOkCancelDialog.OkCancelListener listener = this;
                    new ConfOkCancelDialog(
                        "Subscription",
                        getString(R.string.subscription_conf_title),
                        getString(R.string.subscription_conf_message),
                        getString(android.R.string.ok),
                        true,
                        getString(android.R.string.cancel),
                        true,
                        null,
                        false,
                        listener
                    ).H0(manager, "Subscription");

                    try {
                        FirebaseAnalytics.getInstance(activity)
                            .logEvent("appline_subs_conf", new Bundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the conditions fail or an exception occurs, so the check is tried again
        // later.
        scheduleSubscriptionCheck();
    }

    /**
     * Adds one to resumeCount while I() holds. At exactly 1 it tries the prompt, and otherwise it
     * posts the next check in ten minutes. Example: the task resets the count to 0, this call
     * makes it 1 and tries the prompt, and if the prompt declines it calls back here. The count
     * then becomes 2, so a ten-minute post is made instead of recursing again.
     */
    public final void scheduleSubscriptionCheck() {
        boolean scheduled = false;

        try {
            if (I()) {
                resumeCount++;

                if (resumeCount == 1) {
                    showSubscriptionPrompt();
                    scheduled = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!scheduled) {
            // 10 × 60 × 1000 = 600000 ms.
            mainHandler.postDelayed(subscriptionCheckTask, 10 * 60 * 1000);
        }
    }

    /**
     * The label and overlay are updated even before a preview size is known. The main preview is
     * scaled by mag and the navigation preview by 1.0, and both get the filter as a layer paint.
     */
    public final void updateMagnification(float mag, int colorFilter) {
        if (magLabel != null) {
            magLabel.setText(String.format(getString(R.string.mag_format), mag));
        }

        try {
            if (navOverlay != null) {
                navOverlay.setMag(mag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Size previewSize = this.previewSize;
        // Without a preview size there is nothing to compute the matrix from, so the previews keep
        // their current transform.
        if (previewSize == null || activity == null) {
            return;
        }

        if (cameraView != null) {
            try {
                TextureView textureView = cameraView.getPreview();
                int width = textureView.getWidth();
                int height = textureView.getHeight();
                Matrix matrix = computeTransform(previewSize, width, height, mag);
                textureView.setTransform(matrix);

                Paint layerPaint = new Paint();
                layerPaint.setColorFilter(ColorFilters.forIndex(colorFilter));

                textureView.setLayerPaint(layerPaint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (navCameraView != null) {
            try {
                TextureView textureView = navCameraView.getPreview();
                int width = textureView.getWidth();
                int height = textureView.getHeight();
                // The navigation view always shows the whole frame, and navOverlay marks the
                // zoomed part within it.
                Matrix matrix = computeTransform(previewSize, width, height, 1.0f);
                textureView.setTransform(matrix);

                Paint layerPaint = new Paint();
                layerPaint.setColorFilter(ColorFilters.forIndex(colorFilter));

                textureView.setLayerPaint(layerPaint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grabs the current preview frame at the preview's resolution with the long side matched to
     * the screen. For a 1920x1080 preview in portrait this calls getBitmap(1080, 1920), giving a
     * tall bitmap; in landscape it becomes getBitmap(1920, 1080).
     */
    public final void captureFrame() {
        try {
            // The previous frame is recycled first, so at most one captured bitmap is held at a
            // time.
            if (capturedBitmap != null) {
                capturedBitmap.recycle();
                capturedBitmap = null;
            }

            if (activity == null || this.cameraView == null) {
                return;
            }

            Size previewSize = this.previewSize;
            if (previewSize != null) {
                int height = previewSize.getHeight();
                int width = previewSize.getWidth();

                if (CameraHelper.isLandscape(activity)) {
                    height = this.previewSize.getWidth();
                    width = this.previewSize.getHeight();
                }

                capturedBitmap = this.cameraView.getPreview().getBitmap(height, width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the raw frame centred on a view of the given size, scales it to cover the view at mag
     * and rotates it for the display rotation. It returns null when there is no activity, no
     * captured frame, or an exception occurs.
     */
    public final Matrix computeCropMatrix(
            int width, int height,
            int rawWidth, int rawHeight,
            float mag)
    {
        if (activity == null || capturedBitmap == null) {
            return null;
        }

        try {
            Display display = ConsentHelper.getDisplay(activity);
            int rotation = display.getRotation();

            // 横向きなら縦横を入れ替えて比較
            int scaleWidth = rawWidth;
            int scaleHeight = rawHeight;
            // When not in portrait, the view's width is compared against the frame's height and
            // the reverse.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                scaleWidth = rawHeight;
                scaleHeight = rawWidth;
            }

            // The larger factor is taken so the frame covers the whole view and the excess is
            // cropped. Example: a 1080x2000 view and a 1080x1920 frame in portrait give max(1.0,
            // 1.0417) = 1.0417 at mag 1, and 2.083 at mag 2.
            float scale = Math.max(width * mag / scaleWidth, height * mag / scaleHeight);

            Matrix matrix = new Matrix();

            float focusX = width / 2.0f;
            float focusY = height / 2.0f;

            matrix.postTranslate(
                focusX - rawWidth / 2.0f,
                focusY - rawHeight / 2.0f
            );
            matrix.postScale(scale, scale, focusX, focusY);

            // The rotations match those in computeTransform, so the frozen frame lines up with the
            // live preview it replaced.
            switch (rotation) {
                case Surface.ROTATION_0:
                    break;

                case Surface.ROTATION_90:
                    matrix.postRotate(-90, focusX, focusY);
                    break;

                case Surface.ROTATION_180:
                    matrix.postRotate(180, focusX, focusY);
                    break;

                case Surface.ROTATION_270:
                    matrix.postRotate(90, focusX, focusY);
                    break;
            }

            return matrix;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Draws the captured frame into a new view-sized bitmap for the main image, which becomes
     * displayBitmap. The navigation copy is drawn unzoomed in a posted task. Nothing is drawn
     * without an activity or a captured frame.
     */
    public final void renderFrame(float mag, int colorFilter) {
        try {
            if (activity == null || capturedBitmap == null) {
                return;
            }

            if (cameraView != null) {
                try {
                    int width = cameraView.getWidth();
                    int height = cameraView.getHeight();
                    Matrix matrix = computeCropMatrix(
                        width, height,
                        capturedBitmap.getWidth(), capturedBitmap.getHeight(),
                        mag
                    );

                    if (matrix != null) {
                        Bitmap graphicImage = Bitmap.createBitmap(
                                width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(graphicImage);
                        Paint paint = new Paint();
                        // Index 0 draws with a plain paint, so the frame keeps its colours.
                        if (colorFilter > 0) {
                            paint.setColorFilter(ColorFilters.forIndex(colorFilter));
                        }

                        canvas.drawBitmap(capturedBitmap, matrix, paint);
                        pauseImage.setImageBitmap(graphicImage);

                        // The old display bitmap is recycled when it is a different bitmap, so
                        // only the latest rendered frame is kept.
                        if (displayBitmap != null && !displayBitmap.equals(graphicImage)) {
                            displayBitmap.recycle();
                            displayBitmap = null;
                        }

                        displayBitmap = graphicImage;
                        // Recorded with the bitmap so getRotatedBitmap knows which orientation the
                        // pixels were drawn in.
                        lastOrientation = getResources().getConfiguration().orientation;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (navImageView != null) {
                // Posting lets the navigation image view finish layout, so its width and height
                // are real when the matrix is built.
                navImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int width = navImageView.getWidth();
                            int height = navImageView.getHeight();
                            Matrix matrix = computeCropMatrix(
                                width, height,
                                capturedBitmap.getWidth(), capturedBitmap.getHeight(),
                                1.0f
                            );

                            if (matrix != null) {
                                Bitmap graphicImage = Bitmap.createBitmap(
                                    width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(graphicImage);
                                Paint paint = new Paint();
                                if (colorFilter > 0) {
                                    paint.setColorFilter(ColorFilters.forIndex(colorFilter));
                                }

                                canvas.drawBitmap(capturedBitmap, matrix, paint);
                                navImageView.setImageBitmap(graphicImage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the camera opens, the transforms are set first (previewSize is known by then) and a
     * session is built starting at step 0. Disconnect and error are ignored.
     */
    public final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            try {
                updateMagnification(progressToMag(magSeekBar.getProgress()), colorFilter);
                createPreviewSession(cameraDevice, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
        }
    };

    // プレビュー起動
    public final void createPreviewSession(CameraDevice cameraDevice, int previewStep) {
        try {
            TextureView textureView = cameraView.getPreview();
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();

            TextureView navTextureView = navCameraView.getPreview();
            SurfaceTexture navSurfaceTexture = navTextureView.getSurfaceTexture();

            switch (previewStep) {
                case 0:
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                    {
                        double ratio = 1.1;
                        // The square side is 1.1 times the longer preview side; for 1920x1080 that
                        // is (int)(1920 × 1.1) = 2112.
                        int sz = (int)(Math.max(previewSize.getWidth(), previewSize.getHeight()) * ratio);

                        surfaceTexture.setDefaultBufferSize(sz, sz);
                        navSurfaceTexture.setDefaultBufferSize(sz, sz);
                    }
                    else
                    {
                        // Other versions skip straight to step 1.
                        createPreviewSession(cameraDevice, previewStep + 1);
                        return;
                    }
                    break;

                case 1: // プレビューサイズそのまま
                    surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                    navSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                    break;

                default: // エラー
                    FragmentManager manager = y();
                    if (manager.findFragmentByTag("Error") == null) {
                        new ConfOkCancelDialog(
                            "Error",
                            null,
                            String.format(getString(R.string.camera_error), "createCameraPreviewSession"),
                            getString(android.R.string.ok),
                            true,
                            null,
                            false,
                            null,
                            false,
                            this
                        ).H0(manager, "Error");
                    }

                    return;
            }

            // Both textures become targets of one request and one session, so a single repeating
            // request feeds the main and navigation previews together.
            final Surface previewSurface = new Surface(surfaceTexture);

            final Surface navSurface = new Surface(navSurfaceTexture);

            CameraHelper cameraHelper = this.cameraHelper;
            CaptureRequest.Builder requestBuilder = cameraHelper.requestBuilder;

            // それぞれをセッションに付加
            requestBuilder.addTarget(previewSurface);
            requestBuilder.addTarget(navSurface);

            cameraHelper.createSession(
                cameraDevice, Arrays.asList(previewSurface, navSurface),
                new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession captureSession) {
                        try {
                            // Streaming starts first. applyExposureSettings then resets AE and
                            // reissues the request, and if the fragment was paused, streaming
                            // stops again so the frozen frame stays. setPreviewPaused reapplies
                            // visibility and the flash state last.
                            captureSession.setRepeatingRequest(
                                CameraFragment.this.cameraHelper.requestBuilder.build(), null, null
                            );

                            applyExposureSettings();

                            if (previewPaused) {
                                captureSession.stopRepeating();
                            }

                            setPreviewPaused(previewPaused);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession captureSession) {
                        createPreviewSession(cameraDevice, previewStep + 1);
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the TextureView transform: it maps the view onto the preview buffer centred on the
     * view, scales uniformly to cover the view at mag, and rotates for the display rotation. It
     * returns null without an activity or on an exception.
     */
    public final Matrix computeTransform(
            Size previewSize,
            int width, int height,
            float mag)
    {
        if (activity == null) {
            return null;
        }

        try {
            // Outside landscape the buffer's width and height are swapped, to match the sensor
            // image turned upright.
            int previewWidth = previewSize.getHeight();
            int previewHeight = previewSize.getWidth();

            if (CameraHelper.isLandscape(activity)) {
                previewWidth = previewSize.getWidth();
                previewHeight = previewSize.getHeight();
            }

            // 拡大率計算用のサイズ
            int scaleWidth = previewSize.getWidth();
            int scaleHeight = previewSize.getHeight();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                scaleWidth = previewSize.getHeight();
                scaleHeight = previewSize.getWidth();
            }

            Matrix matrix = new Matrix();

            RectF viewRect = new RectF(0, 0, width, height);
            RectF bufferRect = new RectF(0, 0, previewWidth, previewHeight);

            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();

            // Centring the buffer rectangle on the view makes the mapping, scale and rotation all
            // pivot on the same point.
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            // FILL maps the view rectangle onto the buffer rectangle axis by axis, cancelling the
            // stretch TextureView applies when it fits the buffer into the view. The uniform scale
            // after it then sets the aspect and zoom.
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

            // Scale to fill the preview.
            float scale = Math.max(
                (float)height * mag / scaleHeight,
                (float)width * mag / scaleWidth
            );

            matrix.postScale(scale, scale, centerX, centerY);

            Display display = ConsentHelper.getDisplay(activity);
            int rotation = display.getRotation();

            switch (rotation) {
                case Surface.ROTATION_0:
                    break;

                case Surface.ROTATION_90:
                    matrix.postRotate(-90, centerX, centerY);
                    break;

                case Surface.ROTATION_180:
                    matrix.postRotate(180, centerX, centerY);
                    break;

                case Surface.ROTATION_270:
                    matrix.postRotate(90, centerX, centerY);
                    break;
            }

            return matrix;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * フラグメントがアクティブになったときに呼び出されます。
     */
    @Override
    public void onResume() {
        // Keeps the screen on and starts the camera once both previews report ready. It then
        // redraws a paused frame, registers the state listener, and starts the ad and subscription
        // timers.
        super.onResume();

        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Camera setup waits for the main view and then the navigation view, because the session
        // needs both surface textures.
        cameraView.whenReady(new Camera2SourceView.PreviewReadyListener() {
            @Override
            public void onReady() {
                CameraFragment.this.navCameraView.whenReady(new Camera2SourceView.PreviewReadyListener() {
                    @Override
                    public void onReady() {
                        // Always uses the back-facing camera.
                        int lensFacing = CameraCharacteristics.LENS_FACING_BACK;
                        int width = CameraFragment.this.cameraView.getWidth();
                        int height = CameraFragment.this.cameraView.getHeight();

                        // Without CAMERA permission, a "CameraPermission" dialog is shown when a
                        // rationale is due (OK asks again, Cancel exits). Otherwise request code 1
                        // is sent directly.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            try {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                    FragmentManager manager = y();
                                    String cameraPermissionTag = "CameraPermission";
                                    if (manager.findFragmentByTag(cameraPermissionTag) == null) {
                                        new ConfOkCancelDialog(
                                            cameraPermissionTag,
                                            null,
                                            CameraFragment.this.getString(R.string.request_camera_permission),
                                            CameraFragment.this.getString(android.R.string.ok),
                                            true,
                                            CameraFragment.this.getString(android.R.string.cancel),
                                            true,
                                            null,
                                            false,
                                            CameraFragment.this
                                        ).H0(manager, cameraPermissionTag);
                                    }
                                } else {
                                    CameraFragment.this.requestPermissions(
                                        new String[]{Manifest.permission.CAMERA},
                                        1
                                    );
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // The exposure range is loaded before the camera opens, so it is
                                // ready when onConfigured calls applyExposureSettings.
                                loadExposureRange(lensFacing);

                                // 適切なサイズを探す
                                previewSize = chooseCaptureSize(
                                    lensFacing,
                                    width,
                                    height
                                );

                                // The navigation view is sized to 20% of the main view; for
                                // 1080x2000 that is 216x400.
                                resizeNavLayout(width, height);

                                cameraView.setPreviewSize(previewSize);
                                navCameraView.setPreviewSize(previewSize);

                                // カメラオープン
                                cameraHelper.openCamera(lensFacing, cameraStateCallback);
                            } catch (Exception e) {
                                // A failure anywhere in setup shows an "Error" dialog with the
                                // exception's message, or its toString when the message is empty.
                                // OK on that dialog exits the app.
                                FragmentManager manager = y();
                                String name = "Error";
                                if (manager.findFragmentByTag(name) == null) {
                                    String message = e.getMessage();
                                    if (message == null || message.isEmpty()) {
                                        message = e.toString();
                                    }

                                    new ConfOkCancelDialog(
                                        name,
                                        null,
                                        String.format(getString(R.string.camera_error), message),
                                        getString(android.R.string.ok),
                                        true,
                                        null,
                                        false,
                                        null,
                                        false,
                                        CameraFragment.this
                                    ).H0(manager, name);
                                }
                            }
                        }
                    }
                });
            }
        });

        // While paused no live frame is shown, so the static captured frame is redrawn after
        // layout at the current sizes, magnification and filter.
        if (previewPaused) {
            navImageView.post(new Runnable() {
                @Override
                public void run() {
                    resizeNavLayout(cameraView.getWidth(), cameraView.getHeight());
                    updateMagnification(progressToMag(magSeekBar.getProgress()), colorFilter);

                    renderFrame(progressToMag(magSeekBar.getProgress()), colorFilter);
                }
            });
        }

        // This runs after the keep-screen-on flag was added above, so a paused fragment clears it
        // again.
        setPreviewPaused(previewPaused);
        fadeNavLayer(true);

        if (activity instanceof MainActivity) {
            // リスナー追加
            MainActivity mainActivity = (MainActivity) activity;
            if (resumeListener != null) {
                try {
                    // The indexOf check keeps repeated resumes from adding the listener more than
                    // once.
                    if (mainActivity.stateListeners.indexOf(resumeListener) < 0) {
                        mainActivity.stateListeners.add(resumeListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        adRefreshHandler.post(adRefreshTask);

        // The first subscription check comes 60000 ms after resume, and later checks follow the
        // ten-minute schedule.
        mainHandler.postDelayed(subscriptionCheckTask, 1 * 60 * 1000);
    }

    /**
     * Code 1 (camera) exits only when exactly one result came back and it was denied. An empty
     * result array, such as from an interrupted request, leaves the app running. Code 2 (storage)
     * saves and continues a pending chain when granted, and cancels the chain otherwise.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        switch (requestCode) {
            case 1:
                try {
                    if (!(grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    )
                        && activity != null
                        && grantResults.length == 1
                    ) {
                        exitApp();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        saveImage(null);
                        if (pendingCapture) {
                            playButton.performClick();
                        }
                    } else {
                        if (pendingCapture) {
                            pendingCapture = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    /**
     * フラグメントが破棄されるときに呼び出されます。
     */
    @Override
    public void onDestroy() {
        // Releases openLock, drops the request builder so later listeners skip camera work, and
        // closes the session before the device. It then clears the screen flag, stops both timers
        // and unregisters the state listener.
        try {
            CameraHelper cameraHelper = this.cameraHelper;
            try {
                cameraHelper.openLock.release();

                cameraHelper.requestBuilder = null;

                if (cameraHelper.captureSession != null) {
                    cameraHelper.captureSession.close();
                    cameraHelper.captureSession = null;
                }
                if (cameraHelper.cameraDevice != null) {
                    cameraHelper.cameraDevice.close();
                    cameraHelper.cameraDevice = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mainHandler.removeCallbacks(subscriptionCheckTask);
        adRefreshHandler.removeCallbacks(adRefreshTask);

        if (activity instanceof MainActivity) {
            // リスナー削除
            MainActivity mainActivity = (MainActivity) activity;
            if (resumeListener != null) {
                try {
                    int index = mainActivity.stateListeners.indexOf(resumeListener);
                    if (index >= 0) {
                        mainActivity.stateListeners.remove(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onDestroy();
    }

    /**
     * Turns bar progress into a compensation value: progress plus the range's lower bound, clamped
     * to the range. For a range of −12..12, progress 15 gives 3. The value is sent with a new
     * repeating request when a session exists.
     */
    public final void applyExposure(int progress)
    {
        // Ignored until applyExposureSettings has seeded the bar, so bar changes made during setup
        // do not reach the camera.
        if (!exposureInitialized) {
            return;
        }

        Range<Integer> exposureRange = this.exposureRange;
        CameraHelper cameraHelper = this.cameraHelper;

        if (exposureRange == null || cameraHelper == null) {
            return;
        }

        try {
            int exposure = progress + exposureRange.getLower();

            if (exposure < exposureRange.getLower()) {
                exposure = exposureRange.getLower();
            }
            if (exposure > exposureRange.getUpper()) {
                exposure = exposureRange.getUpper();
            }

            CaptureRequest.Builder requestBuilder =
                cameraHelper.requestBuilder;
            // Without a builder the label is still updated, so the bar and label stay in step.
            if (requestBuilder != null) {
                requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposure);

                try {
                    if (cameraHelper.captureSession != null) {
                        cameraHelper.captureSession.setRepeatingRequest(
                            requestBuilder.build(), null, null
                        );
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }

            if (exposureLabel != null) {
                // The label shows compensation × the device's step in EV, so −2 with a step of
                // 1/2 reads as −1.0.
                exposureLabel.setText(String.format(
                    getString(R.string.exposure_format),
                    exposure * exposureStep.floatValue()
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares exposure for each new session: it turns auto-exposure on and unlocked so
     * compensation takes effect, sizes the bar to the range, seeds the bar on the first run, and
     * then applies the value. It does nothing without a range or a builder.
     */
    public final void applyExposureSettings() {
        CameraHelper cameraHelper = this.cameraHelper;
        CaptureRequest.Builder requestBuilder =
            cameraHelper != null ? cameraHelper.requestBuilder : null;
        Range<Integer> exposureRange = this.exposureRange;

        if (exposureRange == null || requestBuilder == null) {
            return;
        }


        // カメラの自動露出オン、ロック解除
        Integer exposureMode = requestBuilder.get(
            CaptureRequest.CONTROL_AE_MODE
        );
        if (exposureMode == null || exposureMode == CaptureRequest.CONTROL_AE_MODE_OFF)
        {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        }
        Boolean locked = requestBuilder.get(
            CaptureRequest.CONTROL_AE_LOCK
        );
        if (locked == null || locked)
        {
            requestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        }

        // シークバー初期化
        // The bar spans the whole range. For −12..12 the max is 24.
        exposureSeekBar.setMax(exposureRange.getUpper() - exposureRange.getLower());
        int progress = exposureSeekBar.getProgress();

        // First run only: the bar starts at the request's current compensation, or 0 if none is
        // set. With a range of −12..12, 0 becomes progress 12, the middle. The setProgress here
        // arrives while exposureInitialized is still false, so applyExposure is called explicitly
        // below.
        if (!exposureInitialized) {
            Integer exposureCompensation = requestBuilder.get(
                CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION
            );
            if (exposureCompensation == null) {
                exposureCompensation = 0;
            }
            progress = exposureCompensation - exposureRange.getLower();

            exposureSeekBar.setProgress(progress);
            exposureInitialized = true;
        }

        applyExposure(progress);
    }

    // 拡張子付きファイル名
    public final void saveImage(@Nullable String persistPath) {
        File saveFile = null;

        // 画像を保存
        String successPath = null;

        if (persistPath != null && !persistPath.isEmpty()) {
            saveFile = new File(persistPath);
            if (saveFile.exists()) {
                // A file that cannot be deleted ends the save.
                if (!saveFile.delete()) {
                    return;
                }
            }
        } else {
            String packageName =
                activity.getComponentName().getPackageName();
            // Keeps only the last segment, so "a.b.c" names the folder "c".
            int idx = packageName.lastIndexOf(".");
            if (idx >= 0) {
                packageName = packageName.substring(idx + 1);
            }
            // The toast shows this folder name unless a full file path is found later.
            successPath = packageName;

            // ファイル名を決定
            Date date = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // The quoted 'jpg' is literal, so names are fourteen digits from year down to second
            // followed by ".jpg".
            SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddHHmmss.'jpg'",
                Locale.JAPAN
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10(Q) 以上は MediaStore を使用する
                ContentResolver resolver;

                String relativePath = Environment.DIRECTORY_DCIM + "/" + packageName;
                Uri uri = null;
                ParcelFileDescriptor pfd = null;
                boolean pending = true;

                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, sdf.format(calendar.getTime()));
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                    // The entry stays hidden from other apps while IS_PENDING is 1, until the
                    // bytes are written and it is set to 0.
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

                    resolver = activity.getContentResolver();
                    uri = resolver.insert(MediaStore.Images.Media.getContentUri(
                        MediaStore.VOLUME_EXTERNAL_PRIMARY),
                        contentValues
                    );

                    // ファイル内容保存
                    pfd = resolver.openFileDescriptor(
                        Objects.requireNonNull(uri),
                        "w"
                    );

                    FileDescriptor fd = Objects.requireNonNull(pfd).getFileDescriptor();
                    FileOutputStream fos = new FileOutputStream(fd);

                    // getRotatedBitmap returns displayBitmap itself or a rotated copy. Only a copy
                    // is recycled after writing.
                    Bitmap bitmap = getRotatedBitmap();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    // 必要なら開放
                    if (!displayBitmap.equals(bitmap)) {
                        bitmap.recycle();
                    }

                    contentValues.clear();
                    contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, contentValues, null, null);
                    pending = false;

                    // 保存先パスを取得
                    String path = null;
                    {
                        // The DATA column may be absent, giving an index below 0. The folder name
                        // is then kept for the toast.
                        Cursor cursor = resolver.query(uri, null, null, null);

                        if (cursor != null) {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                            if (columnIndex >= 0) {
                                path = cursor.getString(columnIndex);
                            }

                            cursor.close();
                            cursor = null;
                        }
                    }

                    if (path != null) {
                        successPath = path;
                    }
                } catch (Exception e) {
                    // Any failure here ends the save with no toast. The file is closed, and an
                    // entry still pending is removed.
                    e.printStackTrace();
                    try {
                        if (pfd != null) pfd.close();
                        if (uri != null && pending) activity.getContentResolver().delete(uri, null, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                }
            } else {
                // Before Android 10, the DCIM/<folder> directory is created if needed. The file is
                // written by the shared block below.
                try {
                    File dcimDir =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    if (dcimDir == null) {
                        return;
                    }

                    File dir = new File(dcimDir, packageName);
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            return;
                        }
                    }

                    // Each taken name moves the timestamp on by one second until an unused name is
                    // found.
                    while (true) {
                        saveFile = new File(dir, sdf.format(calendar.getTime()));
                        if (!saveFile.exists()) {
                            break;
                        }

                        // 間をずらす
                        calendar.add(Calendar.SECOND, 1);
                    }

                    successPath = saveFile.getPath();
                } catch (Exception e) {
                    // Any failure while picking the file ends the save without a toast.
                    return;
                }
            }
        }

        // Runs only when a File was chosen, which means a given path or the pre-Android 10 branch.
        // The MediaStore branch has already written its bytes and reaches only the toast.
        try {
            if (saveFile != null) {
                FileOutputStream fileOutputStream =
                    new FileOutputStream(saveFile);

                // 画像を保存
                Bitmap bitmap = getRotatedBitmap();
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } finally {
                    // The stream is closed even when compress throws.
                    fileOutputStream.close();
                }

                // 必要なら開放
                if (!displayBitmap.equals(bitmap)) {
                    bitmap.recycle();
                }

                // メディアスキャン
                MediaScannerConnection.scanFile(
                    activity,
                    new String[]{saveFile.getAbsolutePath()},
                    null,
                    null
                );
            }

            if (successPath != null) {
                Toast.makeText(
                        getContext(),
                        getResources().getString(R.string.save_image_complete, successPath),
                        Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 必要なら向きを直す
    public final Bitmap getRotatedBitmap()
    {
        int orientation = getResources().getConfiguration().orientation;
        Bitmap bitmap = displayBitmap;

        if (bitmap != null && lastOrientation != orientation) {
            Matrix matrix = new Matrix();

            switch (lastOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    matrix.setRotate(-90, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    matrix.setRotate(90, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    break;
            }

            // The copy is sized to the rotated bounds, so a 1080x2000 frame becomes 2000x1080.
            bitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    public final void shareImage() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }

            // Every share overwrites the same cache file, Share.jpg.
            File imagePath = new File(context.getCacheDir(), "Share.jpg");
            saveImage(imagePath.getPath());

            // The authority is the package name plus ".provider", which must match the
            // FileProvider declared for this app.
            Uri fileUri = FileProvider.getUriForFile(
                context, context.getPackageName() + ".provider", imagePath
            );

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("image/jpeg");
            startActivity(Intent.createChooser(intent, getString(R.string.share_image_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelled(@NonNull DialogInterface dialog, String tag) {
        MyApp app = this.app;
        ConsentHelper util =
            app != null ? app.consentHelper : null;
        switch (tag) {
            case "Subscription":
                try {
                    if (util != null) {
                        Calendar next = Calendar.getInstance();
                        // Every answer to the subscription prompt stores today under
                        // "subscription_check". That is the key isExpired reads, so the
                        // prompt waits out its interval again.
                        util.saveDate("subscription_check", next);
                    }
                    scheduleSubscriptionCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "Filter":
                reapplyFilter();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPositive(@NonNull DialogInterface dialog, String tag) {
        MyApp app = this.app;
        ConsentHelper util =
            app != null ? app.consentHelper : null;
        switch (tag) {
            case "Error":
                try {
                    if (activity != null) {
                        exitApp();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "CameraPermission":
                try {
                    CameraFragment.this.requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        1
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "Subscription":
                try {
                    if (util != null) {
                        Calendar next = Calendar.getInstance();
                        util.saveDate("subscription_check", next);

                        Activity activity = CameraFragment.this.activity;
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).showBillingChoices();
                        }
                    }

                    // Checks are rescheduled even when the consent helper is missing.
                    scheduleSubscriptionCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "CameraSwitch":
                if (util != null) {
                    try {
                        if (activity != null) {
                            util.openStoreListing(
                                activity,
                                getString(R.string.camera_switch_package_name)
                            );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNegative(@NonNull DialogInterface dialog, String tag) {
        MyApp app = this.app;
        ConsentHelper util =
            app != null ? app.consentHelper : null;
        switch (tag) {
            case "Subscription":
                try {
                    if (util != null) {
                        Calendar next = Calendar.getInstance();
                        util.saveDate("subscription_check", next);
                    }
                    scheduleSubscriptionCheck();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "CameraPermission":
                try {
                    if (activity != null) {
                        exitApp();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNeutral(@NonNull DialogInterface dialog, String tag) {
    }

    @Override
    public void onItemSelected(@NonNull DialogInterface dialog, String tag, int which) {
        switch (tag) {
            case "Filter":
                applyFilter(which);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(@NonNull DialogInterface dialog, String tag, int which) {
        switch (tag) {
            case "Filter":
                reapplyFilter();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPositiveClick(@NonNull DialogInterface dialog, String tag, int which) {
        switch (tag) {
            case "Filter":
                // Only OK stores the index, which onSaveInstanceState then saves.
                colorFilter = which;
                applyFilter(which);

                filterButton.setImageResource(
                    colorFilter > 0 ?
                        R.drawable.ic_filter_b_and_w_blue_32dp :
                    R.drawable.ic_filter_b_and_w_black_32dp
                );
                break;

            default:
                break;
        }
    }

    @Override
    public void onNeutralClick(@NonNull DialogInterface dialog, String tag, int which) {
    }

    /**
     * Uses the index it is given rather than the field, so a dialog can preview a filter without
     * committing it. The live transform is refreshed, and a paused frame is redrawn.
     */
    public final void applyFilter(int colorFilter) {
        float mag = progressToMag(magSeekBar.getProgress());
        updateMagnification(mag, colorFilter);

        if (previewPaused) {
            renderFrame(mag, colorFilter);
        }
    }

    public final void showFilterDialog() {
        try {
            Context context = activity;
            ArrayList<String> itemsList = new ArrayList<>();

            // The switch lists entries 0 to 4, and the null at index 5 ends the loop, giving five
            // items. Each list position is the filter index passed back through which.
            for (int i = 0; ; i++)
            {
                String item = null;
                switch (i)
                {
                    case 0:
                        item = context.getString(R.string.color_filter_original);
                        break;

                    case 1:
                        item = context.getString(R.string.color_filter_negative);
                        break;

                    case 2:
                        item = context.getString(R.string.color_filter_grayscale);
                        break;

                    case 3:
                        item = context.getString(R.string.color_filter_sepia);
                        break;

                    case 4:
                        item = context.getString(R.string.color_filter_binary);
                        break;
                }

                if (item == null)
                {
                    break;
                }

                itemsList.add(item);
            }

            String[] items = null;
            if (!itemsList.isEmpty()) {
                items = itemsList.toArray(new String[0]);
            }

            if (items != null && items.length > 0) {
                // The dialog opens with the current colorFilter checked.
                new SingleChoiceDialog(
                    "Filter",
                    getString(R.string.color_filter_title),
                    items,
                    colorFilter,
                    getString(android.R.string.ok),
                    true,
                    getString(android.R.string.cancel),
                    true,
                    null,
                    false,
                    CameraFragment.this
                ).H0(y(), "Filter");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the window width from pixels to dp using densityDpi / 160 and passes the whole dp
     * value to c.d.b.a.a.g.a. Example: 1080 px at 420 dpi gives a factor of 2.625, so 411 dp. It
     * returns null without an activity or on an exception.
     */
    public final c.d.b.a.a.g computeAdSize() {
        try {
            if (activity == null) {
                return null;
            }

            Display display;
            Rect bounds;

            // From API 30 the current window bounds are used. Older versions read the display's
            // metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics =
                    activity.getWindowManager().getCurrentWindowMetrics();
                bounds = windowMetrics.getBounds();
            } else {
                display = ConsentHelper.getDisplay(activity);

                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                bounds = new Rect(0, 0, outMetrics.widthPixels, outMetrics.heightPixels);
            }

            float dpToPx = activity.getResources().getConfiguration().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
            int adWidthPixels = bounds.width();

            float widthDp = adWidthPixels / dpToPx;
            return c.d.b.a.a.g.a(requireContext(), (int) widthDp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chooses the preview output size. It takes the largest size whose width-to-height ratio is at
     * least the view's, measured with the view's long side as width. That size is dropped unless
     * it is strictly larger than the view on both sides, and then the overall largest by area is
     * used. It returns null on an exception.
     */
    @Nullable
    public final Size chooseCaptureSize(Integer lensFacing, int width, int height) {
        try {
            if (cameraHelper != null) {
                // A portrait view is swapped so it compares with camera sizes in the same
                // orientation.
                if (cameraView.isPortrait()) {
                    int work = width;
                    width = height;
                    height = work;
                }

                // preview
                Size largest;
                String cameraIdStr = cameraHelper.findCameraId(lensFacing);
                CameraManager manager = (CameraManager) cameraHelper.activity.getSystemService(Context.CAMERA_SERVICE);
                StreamConfigurationMap map = null;
                Size[] sizes;

                if (manager != null) {
                    map = manager.getCameraCharacteristics(cameraIdStr)
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                }

                if (map != null) {
                    // surfaceで使えるかを確認
                    sizes = map.getOutputSizes(SurfaceTexture.class);
                } else {
                    sizes = null;
                }

                largest = null;
                float threshold = (float)width / height;

                // 大きい
                for (Size item : sizes) {
                    float ratio = (float)item.getWidth() / item.getHeight();

                    // 一番大きいサイズを探す。
                    if (ratio >= threshold) {
                        if (largest == null ||
                            item.getWidth() * item.getHeight() >
                                largest.getWidth() * largest.getHeight()) {
                            largest = item;
                        }
                    }
                }

                if (largest != null) {
                    // 画面より小さい場合は使わない
                    if (width >= largest.getWidth() || height >= largest.getHeight()) {
                        largest = null;
                    }
                }

                if (largest == null) {
                    // 数値が大きい方を返す
                    largest = Collections.max(
                        Arrays.asList(sizes),
                        new SizeComparator()
                    );
                }

                Log.d(
                    "getPreviewOutput",
                    String.format(
                        "sz : %d, %d : %f",
                        largest.getWidth(),
                        largest.getHeight(),
                        (float)largest.getWidth() / largest.getHeight()
                    )
                );

                return largest;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressLint("DefaultLocale")
    public final int setRatio(int ratio) {
        try {
            if (ratioButton != null) {
                if (ratio <= 0) {
                    int current = readRatio();
                    ratio = Math.abs(ratio) + current;
                }

                int maxRatio = 5;
                if (ratio > maxRatio) {
                    ratio = 1;
                }

                // readRatio reads only the single character after "×", so the ratio must stay one
                // digit, and the cap of 5 keeps it there.
                ratioButton.setText(String.format("×%d", ratio));
                return ratio;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Parses the digit from ratioButton's text. A value of 0 or less becomes 1. A missing button
     * or unreadable text also gives 1, and then setRatio(1) rewrites the text.
     */
    public final int readRatio()
    {
        boolean success = true;
        int ratio = 1;

        try {
            String text = ratioButton.getText().toString();
            ratio =
                Integer.parseInt(text.substring(1, 2));
            if (ratio <= 0) {
                ratio = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        if (!success) {
            setRatio(ratio);
        }

        return ratio;
    }

    /**
     * Sizes the navigation view to 20% of the given width and height. Fractions are truncated, so
     * 1079 × 0.2 gives 215.
     */
    public final void resizeNavLayout(int width, int height) {
        try {
            ViewGroup.LayoutParams params =
                    navLayout.getLayoutParams();
            params.width = (int) (width * 0.2f);
            params.height = (int) (height * 0.2f);
            navLayout.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the back camera's compensation range and step. The exposure bar is enabled only when a
     * range exists and is not 0..0. setControlsDimmed then reapplies alpha, so a disabled bar
     * shows at 0.05.
     */
    public final void loadExposureRange(Integer lensFacing) {
        try {
            CameraHelper cameraHelper = this.cameraHelper;
            if (cameraHelper == null) {
                return;
            }

            String cameraIdStr =
                    cameraHelper.findCameraId(lensFacing);

            CameraManager manager = (CameraManager) cameraHelper.activity.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = null;

            if (manager != null) {
                characteristics = manager.getCameraCharacteristics(cameraIdStr);
            }

            if (characteristics != null) {
                exposureRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                exposureStep = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
                boolean enabled = exposureRange != null &&
                    !exposureRange.equals(new Range<>(0, 0));

                exposureSeekBar.setEnabled(enabled);
                setControlsDimmed(controlsDimmed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the screen awake only while live, and swaps the live previews and camera controls for
     * the frozen image with play, save and share. Pausing always un-dims the controls.
     */
    public final void setPreviewPaused(Boolean paused) {
        previewPaused = paused;

        if (activity != null) {
            if (paused) {
                activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
            } else {
                activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
            }
        }

        // 一度キャプチャー画像に
        int visible = paused ? View.INVISIBLE : View.VISIBLE;
        int inVisible = paused ? View.VISIBLE : View.INVISIBLE;

        cameraView.setVisibility(visible);
        navCameraView.setVisibility(visible);
        menuButton.setVisibility(visible);
        exposureSeekBar.setVisibility(visible);
        pauseButton.setVisibility(visible);
        exposureLabel.setVisibility(visible);
        cameraSwitchButton.setVisibility(visible);
        lightToggle.setVisibility(visible);

        pauseImage.setVisibility(inVisible);
        navImageView.setVisibility(inVisible);
        playButton.setVisibility(inVisible);
        saveButton.setVisibility(inVisible);
        shareButton.setVisibility(inVisible);

        if (paused) {
            // ロック解除
            setControlsDimmed(false);
        }

        // ライトオンオフ
        boolean lightOn = previewPaused ? false : lightToggle.isChecked();
        setFlash(lightOn);
    }

    /**
     * Changes the builder and reissues the repeating request only when the flash mode actually
     * differs. Without a session the mode is only stored in the builder, and the session's first
     * repeating request picks it up.
     */
    public final void setFlash(Boolean on) {
        try {
            CameraHelper cameraHelper = this.cameraHelper;
            if (cameraHelper != null) {
                CaptureRequest.Builder requestBuilder =
                    cameraHelper.requestBuilder;
                if (requestBuilder != null) {
                    Integer mode = on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF;
                    Integer flash = requestBuilder.get(CaptureRequest.FLASH_MODE);
                    if (flash == null || !flash.equals(mode)) {
                        requestBuilder.set(CaptureRequest.FLASH_MODE, mode);

                        CameraCaptureSession captureSession =
                                cameraHelper.captureSession;
                        if (captureSession != null) {
                            captureSession.setRepeatingRequest(
                                requestBuilder.build(), null, null
                            );
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gestures change this bar through setProgress, so drags, pinches and direct touches all take
     * the same path. Each change wakes the navigation view, updates the live transform and redraws
     * a paused frame.
     */
    public final SeekBar.OnSeekBarChangeListener magSeekListener =
            new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            fadeNavLayer(true);

            updateMagnification(progressToMag(progress), colorFilter);

            if (previewPaused) {
                renderFrame(progressToMag(progress), colorFilter);
            }

            float mag = progressToMag(progress);
            try {
                if (navOverlay != null) {
                    navOverlay.setMag(mag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Touching either bar un-dims the controls so the user can see the value.
            setControlsDimmed(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public final SeekBar.OnSeekBarChangeListener exposureSeekListener =
            new SeekBar.OnSeekBarChangeListener()
    {
        // Changes made before the session has seeded exposureInitialized are ignored by
        // applyExposure.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            applyExposure(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setControlsDimmed(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
