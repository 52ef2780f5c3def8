package app.camera;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.hardware.camera2.*;
import android.hardware.camera2.params.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import static android.provider.MediaStore.MediaColumns.*;
import android.util.Size;
import android.view.*;
import android.widget.*;

import com.lanvaza.loupe.Host;
import com.lanvaza.loupe.MainActivity;
import com.lanvaza.loupe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraFragmentTest.Device.class, CameraFragmentTest.Session.class})
public class CameraFragmentTest {
	/** Robolectric's camera service keeps nothing of what it is sent: these record it, as a device's log would. */
	@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
	public static class Device extends ShadowCameraDeviceImpl {
		/**
		 * Replaced on each new capture session; the permission test expects two outputs here.
		 */
		static List<OutputConfiguration> outputs;

		/**
		 * Records the outputs first, then lets the shadow carry on so the session is still
		 * created.
		 */
		@Implementation protected void createCaptureSession(SessionConfiguration config) throws CameraAccessException {
			outputs = config.getOutputConfigurations();
			super.createCaptureSession(config);
		}
	}

	@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
	public static class Session extends ShadowCameraCaptureSessionImpl {
		/**
		 * Static so that tests can read them without a handle on the session; setUp nulls both.
		 */
		static CaptureRequest repeating, last; // repeating: null while stopped; last: the last one sent

		/**
		 * Returns a fixed sequence id of 1 and calls no capture callback.
		 */
		@Implementation protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
			repeating = last = request;
			return 1;
		}

		/**
		 * Clears only repeating, so last keeps the final request and sent() still works while
		 * paused.
		 */
		@Implementation protected void stopRepeating() {
			repeating = null;
		}
	}

	/** The device's media store (Robolectric has none): rows with their files under external storage. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * One entry per insert; the id in a row's Uri is its index plus one.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }

		/**
		 * Copies the values and adds a DATA path under external storage built from RELATIVE_PATH
		 * and DISPLAY_NAME, such as DCIM/loupe/<name>.jpg, which the save test reads back.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			row.put(DATA, new File(Environment.getExternalStorageDirectory(),
					values.getAsString(RELATIVE_PATH) + "/" + values.getAsString(DISPLAY_NAME)).getPath());
			rows.add(row);
			// Ids start at 1: the first insert returns id 1, which row() maps to index 0.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * Creates any missing parent folders so the DATA path can be opened for writing.
		 */
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			File file = new File(row(uri).getAsString(DATA));
			file.getParentFile().mkdirs();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		/**
		 * Merges the new values into the row, so a later IS_PENDING replaces the one given on
		 * insert; it always reports one row changed.
		 */
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) {
			row(uri).putAll(values);
			return 1;
		}

		/**
		 * Answers any projection with the single DATA column of the row the Uri names.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] {DATA});
			cursor.addRow(new Object[] {row(uri).getAsString(DATA)});
			return cursor;
		}

		/**
		 * An id that was never inserted is out of range for rows.get and throws.
		 */
		ContentValues row(Uri uri) { return rows.get((int) ContentUris.parseId(uri) - 1); }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private CameraFragment f;

	@Before public void setUp() {
		// A device's activity context has a display (Activity.getDisplay); Robolectric gives one only with this.
		System.setProperty("robolectric.createActivityContexts", "true");
		Host.reset();
		// Every test starts with the camera that Host.backCamera sets up; anOpenThatFails removes
		// camera 0 and calls this again to bring it back.
		Host.backCamera(app);
		// These statics outlive a single test, so each one is nulled before the camera opens
		// again.
		Device.outputs = null;
		Session.repeating = Session.last = null;
		CameraFragment.capturedBitmap = CameraFragment.displayBitmap = null;
	}

	@After public void tearDown() {
		// Cleared so the property set in setUp does not outlast this class's tests.
		System.clearProperty("robolectric.createActivityContexts");
	}

	// The preferences the app reads, where tests read and write MAG_RATIO and the date stamps.
	private android.content.SharedPreferences prefs() {
		return b.s.a_2.a(app);
	}

	// Local time moved back by days, in the 14-digit yyyyMMddHHmmss form; the first 8 characters
	// are the date, which subscriptionPrompt compares.
	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(c.getTime());
	}

	/** MainActivity with the start sequence kept waiting at step 1, then the camera screen put into its container. */
	private void openCamera(boolean waitForPreview) throws Exception {
		c.d.b.c.a.a.r.setAnswering(false);
		// setup() takes the activity through create, start and resume, so the fragment is added to
		// a resumed activity.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		new b.m.b.a_2(activity.v()).e(R.id.container, f = new CameraFragment()).c();
		Host.idle(0);
		// Surfaces are offered only after the fragment's views have been attached by the idle
		// above.
		surfaces();
		if (waitForPreview) assertTrue(Host.idleUntil(() -> Session.repeating != null));
	}

	// Moves the main looper's clock forward by ms and runs whatever falls due, such as delayed
	// dimming or the end of the back-press window.
	private static void later(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	// Looks views up through the current activity, so after recreate it finds the new instance's
	// views rather than the old f's.
	private <T extends View> T v(int id) {
		return activity.findViewById(id);
	}

	private void surfaces() throws Exception {
		Host.makeSurfacesAvailable(activity.getWindow().getDecorView());
		Host.idle(0);
	}

	private static final CaptureRequest.Key<Integer> EV = CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, FLASH = CaptureRequest.FLASH_MODE;

	// Reads the last request sent, repeating or not; unboxing throws if the key was never set.
	private int sent(CaptureRequest.Key<Integer> key) {
		return Session.last.get(key);
	}

	// Reads the TextureView's layer paint by reflection and returns null when there is no paint or
	// the paint has no colour filter.
	private static float[] filterOf(TextureView view) {
		Paint paint = ReflectionHelpers.getField(view, "mLayerPaint");
		return paint == null || paint.getColorFilter() == null ? null : matrixOf(paint.getColorFilter());
	}

	// Copies the 4x5 matrix out as 20 floats so filters can be compared element by element; null
	// passes through.
	private static float[] matrixOf(Object filter) {
		if (filter == null) return null;
		ColorMatrix m = new ColorMatrix();
		((ColorMatrixColorFilter) filter).getColorMatrix(m);
		return m.getArray();
	}

	// Feeds the event straight to the fragment's touch listener, skipping view dispatch; down is
	// the gesture's start time and at is this event's time.
	private void touch(int action, long down, long at, float x, float y) {
		f.touchListener.onTouch(f.getView(), MotionEvent.obtain(down, at, action, x, y, 0));
	}

	// A 50 ms tap at (500, 400); double taps pass start times 150 ms apart.
	private void tap(long down) {
		touch(ACTION_DOWN, down, down, 500, 400);
		touch(ACTION_UP, down, down + 50, 500, 400);
	}

	// Moves 20 px first along each non-zero axis, then to the full offset, and lifts there;
	// Math.signum(0) is 0, so an axis with no offset never moves.
	private void drag(float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(ACTION_DOWN, t, t, 200, 300);
		touch(ACTION_MOVE, t, t + 10, 200 + Math.signum(dx) * 20, 300 + Math.signum(dy) * 20);
		touch(ACTION_MOVE, t, t + 20, 200 + dx, 300 + dy);
		touch(ACTION_UP, t, t + 30, 200 + dx, 300 + dy);
	}

	/** Opens the filter dialog and picks item i (not yet confirmed). */
	private AlertDialog pick(int i) throws Exception {
		f.filterButton.performClick();
		AlertDialog d = dialog("Filter");
		// Clicks row i without confirming, so the dialog stays open for the caller to press a
		// button.
		d.getListView().performItemClick(null, i, i);
		return d;
	}

	// Idles first so that a dialog posted to the main looper is showing before it is looked up by
	// tag; the tag is the assert's message when it is missing.
	private AlertDialog dialog(String tag) throws Exception {
		Host.idle(0);
		b.m.b.c_2 d = (b.m.b.c_2) activity.v().H(tag);
		assertNotNull(tag, d);
		return (AlertDialog) d.d0;
	}

	/** The platform's answer to a permission request (null: the request was cancelled). */
	private void answer(int code, Integer result) {
		// A null result gives RESULT_CANCELED with no data; otherwise the intent carries the
		// CAMERA name and its result in the extras used for permission results.
		Intent data = result == null ? null : new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CAMERA})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
	}

	@Test
	public void permission() throws Exception {
		// Without CAMERA: the request shows, and the rationale dialog once the platform asks for one; a denial exits.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		openCamera(false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		answer(request.requestCode, null); // a cancelled request leaves it running
		assertFalse(activity.isFinishing());
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		// Pausing and resuming runs the permission check again, this time with the rationale flag
		// set.
		controller.pause().resume();
		AlertDialog rationale = dialog("CameraPermission");
		assertEquals(app.getString(R.string.request_camera_permission), shadowOf(rationale).getMessage());
		rationale.getButton(BUTTON_POSITIVE).performClick();
		// The code comes from the new request that the rationale's positive button made.
		answer(shadowOf(activity).getLastRequestedPermission().requestCode, PackageManager.PERMISSION_DENIED);
		assertTrue(activity.isFinishing());
		// No preview was ever started.
		assertNull(Session.repeating);
		controller.destroy();

		// With it, as the app reaches the camera screen: camera open, both surfaces, repeating request, exposure bar.
		Host.reset();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		prefs().edit().putInt("privacypolicy", -1).putString("update_check", daysAgo(0)).putString("notice_date", daysAgo(0)).commit();
		Host.servePages(app);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Surfaces are offered again on each check, because the camera screen's views only appear
		// once the start sequence gets there.
		assertTrue(Host.idleUntil(() -> {
			Host.makeSurfacesAvailable(activity.getWindow().getDecorView());
			return Session.repeating != null;
		}));
		assertEquals(2, Device.outputs.size());
		// 24 steps: exposure progress runs from 0 to 24 around a midpoint of 12.
		assertEquals(24, this.<SeekBar>v(R.id.seekBarExposure).getMax());
	}

	@Test
	public void magnification() throws Exception {
		openCamera(true);
		f.magSeekBar.setProgress(45);
		// progressToMag(45) is both the value in the label and the overlay's magnification.
		assertEquals(String.format(app.getString(R.string.mag_format), f.progressToMag(45)), f.magLabel.getText().toString());
		assertEquals(f.progressToMag(45), f.navOverlay.getMag(), 0);
		drag(0, -250); // 250 dp up (density 1): +50
		// 45 + 50 = 95.
		assertEquals(95, f.magSeekBar.getProgress());
		f.magSeekBar.setProgress(10);
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN carries one pointer, and POINTER_DOWN with index 1 shifted in adds the
		// second. The fingers start 200 apart, then move to 400 apart and then 600 apart.
		pinch(t, ACTION_DOWN, 400, 600);
		pinch(t, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 400, 600);
		pinch(t, ACTION_MOVE, 300, 700);
		pinch(t, ACTION_MOVE, 200, 800); // spread 200 dp more: +66
		// 10 + 66 = 76, and the overlay follows the new progress.
		assertEquals(76, f.magSeekBar.getProgress());
		assertEquals(f.progressToMag(76), f.navOverlay.getMag(), 0);
	}

	private void pinch(long down, int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 400;
		}
		// ACTION_DOWN reports only the first pointer; every other action reports both.
		int count = action == ACTION_DOWN ? 1 : 2;
		// Both pointers share y 400, so only their x distance changes between events.
		f.touchListener.onTouch(f.getView(), MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void exposure() throws Exception {
		openCamera(true);
		// A new screen starts at the midpoint of 12, meaning no compensation.
		assertEquals(12, f.exposureSeekBar.getProgress());
		drag(100, 0); // 100 dp right: a fifth of the bar's 24 steps, +4
		// 24 / 5 = 4.8 becomes 4, so the step is cut rather than rounded; the sent value is
		// progress minus 12, so 16 gives 4.
		assertEquals(16, f.exposureSeekBar.getProgress());
		assertEquals(4, sent(EV));
		f.exposureSeekBar.setProgress(9);
		// 9 - 12 = -3, and the label shows half a unit per step: -3 x 0.5 = -1.5.
		assertEquals(-3, sent(EV));
		assertEquals(String.format(app.getString(R.string.exposure_format), -1.5f), f.exposureLabel.getText().toString());
	}

	@Test
	public void anOpenThatFailsOrACameraThatDisconnectsLeavesTheNextOpenFree() throws Exception {
		CameraManager manager = app.getSystemService(CameraManager.class);
		shadowOf(manager).removeCamera("0"); // no back camera: the open fails and says so
		openCamera(false);
		assertNotNull(dialog("Error"));
		assertNull(Session.repeating);
		Host.backCamera(app);
		// Pausing and resuming opens the camera again now that camera 0 exists.
		controller.pause().resume();
		assertTrue(Host.idleUntil(() -> Session.repeating != null));
		// After the disconnect the single permit must be free again, or a later open would wait.
		shadowOf(manager).triggerDisconnect();
		Host.idle(0);
		assertEquals(1, f.cameraHelper.openLock.availablePermits()); // one open at a time, as before
	}

	@Test
	public void torch() throws Exception {
		openCamera(true);
		// Each click toggles between FLASH_MODE_TORCH and FLASH_MODE_OFF.
		f.lightToggle.performClick();
		assertEquals(CaptureRequest.FLASH_MODE_TORCH, sent(FLASH));
		f.lightToggle.performClick();
		assertEquals(CaptureRequest.FLASH_MODE_OFF, sent(FLASH));
		// A down with no up: after 1000 ms of looper time it counts as a long press, which turns
		// the torch on.
		touch(ACTION_DOWN, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 500, 400); // long press
		later(1000);
		assertEquals(CaptureRequest.FLASH_MODE_TORCH, sent(FLASH));
		// Pausing sends FLASH_MODE_OFF; sent() still sees it because stopRepeating keeps last.
		f.pauseButton.performClick();
		Host.idle(0);
		assertEquals(CaptureRequest.FLASH_MODE_OFF, sent(FLASH));
	}

	@Test
	public void ratio() throws Exception {
		openCamera(true);
		assertEquals("×1", f.ratioButton.getText().toString());
		// Seven clicks step through 2, 3, 4 and 5, wrap to 1, then go on to 3; each ratio is
		// stored under MAG_RATIO as its digit.
		for (String r : new String[] {"2", "3", "4", "5", "1", "2", "3"}) {
			f.ratioButton.performClick();
			assertEquals("×" + r, f.ratioButton.getText().toString());
			assertEquals(r, prefs().getString("MAG_RATIO", ""));
		}
		assertEquals(String.format(app.getString(R.string.mag_format), 1f), f.magLabel.getText().toString());
		// After a full teardown, the fresh screen reads the stored ratio back as ×3.
		controller.pause().stop().destroy();
		openCamera(true);
		assertEquals("×3", f.ratioButton.getText().toString());
	}

	@Test
	public void filter() throws Exception {
		openCamera(true);
		TextureView preview = f.cameraView.getPreview();
		AlertDialog d = pick(1);
		// Five entries, indexes 0 to 4 as in ColorFilters.forIndex; entry 4 is the binary one.
		assertEquals(5, d.getListView().getAdapter().getCount());
		assertEquals(app.getString(R.string.color_filter_binary), d.getListView().getAdapter().getItem(4));
		d.getButton(BUTTON_POSITIVE).performClick();
		// Confirming 1 puts the negative matrix on the preview and shows the blue filter icon.
		assertArrayEquals(matrixOf(ColorFilters.forIndex(1)), filterOf(preview), 0);
		assertEquals(R.drawable.ic_filter_b_and_w_blue_32dp, shadowOf(f.filterButton.getDrawable()).getCreatedFromResId());
		d = pick(2);
		assertArrayEquals(matrixOf(ColorFilters.forIndex(2)), filterOf(preview), 0); // the pick shows at once
		d.getButton(BUTTON_NEGATIVE).performClick();
		assertArrayEquals(matrixOf(ColorFilters.forIndex(1)), filterOf(preview), 0); // cancel puts the last one back
		// The frozen frame: Robolectric's camera frames have no pixels, so the test colours the captured one.
		f.pauseButton.performClick();
		Host.idle(0);
		// eraseColor fills the whole captured frame with one colour, so any pixel shows the
		// result.
		CameraFragment.capturedBitmap.eraseColor(0xFF204080);
		pick(0).getButton(BUTTON_POSITIVE).performClick();
		// Filter 0 leaves the colour as it was and brings back the black icon.
		assertEquals(0xFF204080, CameraFragment.displayBitmap.getPixel(10, 10));
		assertEquals(R.drawable.ic_filter_b_and_w_black_32dp, shadowOf(f.filterButton.getDrawable()).getCreatedFromResId());
		pick(1).getButton(BUTTON_POSITIVE).performClick();
		// Negative: each channel becomes 255 minus itself, so 0x20 becomes 0xDF, 0x40 becomes 0xBF
		// and 0x80 becomes 0x7F, with alpha kept.
		assertEquals(0xFFDFBF7F, CameraFragment.displayBitmap.getPixel(10, 10)); // negative
	}

	@Test
	public void tapDimsAndDoubleTapPauses() throws Exception {
		openCamera(true);
		tap(SystemClock.uptimeMillis());
		// One tap dims the controls only after a delay that 400 ms of looper time covers; dimmed
		// controls have alpha 0.05.
		later(400);
		assertEquals(0.05f, f.menuButton.getAlpha(), 0);
		assertEquals(0.05f, f.exposureSeekBar.getAlpha(), 0);
		// A second single tap brings alpha back to 1.
		tap(SystemClock.uptimeMillis());
		later(400);
		assertEquals(1f, f.menuButton.getAlpha(), 0);
		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart count as a double tap and pause; the next double tap plays again.
		tap(t);
		tap(t + 150);
		Host.idle(0);
		assertTrue(f.previewPaused);
		assertEquals(View.VISIBLE, f.playButton.getVisibility());
		t = SystemClock.uptimeMillis();
		tap(t);
		tap(t + 150);
		Host.idle(0);
		assertFalse(f.previewPaused);
		// Playing restarts the repeating request.
		assertNotNull(Session.repeating);
	}

	@Test
	public void pauseAndPlay() throws Exception {
		openCamera(true);
		// A non-zero zoom, so the frozen frame is drawn at that zoom.
		f.magSeekBar.setProgress(30);
		f.pauseButton.performClick();
		Host.idle(0);
		// Pause stops the repeating request and keeps the captured frame in a static field.
		assertNull(Session.repeating);
		assertNotNull(CameraFragment.capturedBitmap);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) f.pauseImage.getDrawable()).getBitmap(); // the frame at the zoom
		assertSame(CameraFragment.displayBitmap, shown);
		// The frame shown is as wide as the camera view.
		assertEquals(f.cameraView.getWidth(), shown.getWidth());
		// Pause swaps the controls: the frozen image, play, save and share show, while pause, the
		// live view and the torch hide.
		for (View v : new View[] {f.pauseImage, f.playButton, f.saveButton, f.shareButton}) assertEquals(View.VISIBLE, v.getVisibility());
		for (View v : new View[] {f.pauseButton, f.cameraView, f.lightToggle}) assertEquals(View.INVISIBLE, v.getVisibility());
		// Play restarts the repeating request and hides save again.
		f.playButton.performClick();
		assertNotNull(Session.repeating);
		assertEquals(View.VISIBLE, f.pauseButton.getVisibility());
		assertEquals(View.INVISIBLE, f.saveButton.getVisibility());
	}

	@Test
	public void save() throws Exception {
		MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		openCamera(true);
		f.pauseButton.performClick();
		Host.idle(0);
		f.saveButton.performClick();
		ContentValues row = media.rows.get(0);
		assertEquals("DCIM/loupe", row.getAsString(RELATIVE_PATH));
		// IS_PENDING ends at 0, and the name is a 14-digit time stamp plus .jpg.
		assertEquals(0, (int) row.getAsInteger(IS_PENDING));
		assertTrue(row.getAsString(DISPLAY_NAME).matches("\\d{14}\\.jpg"));
		byte[] jpeg = Files.readAllBytes(new File(row.getAsString(DATA)).toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the file was written as JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// The toast names the DATA path of the saved file.
		assertEquals(app.getString(R.string.save_image_complete, row.getAsString(DATA)), ShadowToast.getTextOfLatestToast());
		// A long press on pause captures and saves in one go, then plays on.
		f.playButton.performClick();
		f.pauseButton.performLongClick();
		Host.idle(0);
		// A second row, so the long press saved its own capture.
		assertEquals(2, media.rows.size());
		assertFalse(f.previewPaused);
		// No capture is left pending afterwards.
		assertFalse(f.pendingCapture);
	}

	@Test
	public void shareAndGallery() throws Exception {
		openCamera(true);
		f.pauseButton.performClick();
		Host.idle(0);
		f.shareButton.performClick();
		// The frame is written to Share.jpg in the cache folder before sharing.
		assertTrue(new File(app.getCacheDir(), "Share.jpg").length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The stream is a content Uri under the app's provider for that cache file.
		assertEquals(Uri.parse("content://com.lanvaza.loupe.provider/cache/Share.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		f.galleryButton.performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, gallery.getAction());
		// The gallery opens as a VIEW of any image type.
		assertEquals("image/*", gallery.getType());
	}

	@Test
	public void cameraSwitch() throws Exception {
		String other = app.getString(R.string.camera_switch_package_name);
		// With activity checks on, an intent that resolves to nothing fails to start, so the store
		// component gets an https VIEW filter for the listing to resolve.
		shadowOf(app).checkActivities(true);
		ComponentName store = new ComponentName("com.android.vending", "Store"); // a device's Play Store
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addActivityIfNotPresent(store);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("https");
		packages.addIntentFilterForActivity(store, view);
		openCamera(true);
		f.cameraSwitchButton.performClick(); // not installed
		AlertDialog d = dialog("CameraSwitch");
		d.getButton(BUTTON_POSITIVE).performClick();
		Intent listing = shadowOf(activity).getNextStartedActivity();
		// The listing Uri carries the package name from R.string.camera_switch_package_name.
		assertEquals("https://play.google.com/store/apps/details?id=" + other, listing.getDataString());
		// Once that package's MainActivity exists, the button launches it directly.
		packages.addActivityIfNotPresent(new ComponentName(other, other + ".MainActivity"));
		Host.idle(0);
		f.cameraSwitchButton.performClick();
		assertEquals(other + ".MainActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnceThenTwice() throws Exception {
		openCamera(true);
		// The first press shows the press-again toast and opens the exit window.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		later(2100); // the window closes
		// With the window closed, this press only opens a new window.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// Inside the window the second press finishes the activity and starts the home screen.
		assertTrue(activity.isFinishing());
		assertEquals(Intent.CATEGORY_HOME, shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());
	}

	@Test
	public void subscriptionPrompt() throws Exception {
		Host.playStore(app);
		// The last subscription check lies 61 days back.
		prefs().edit().putString("subscription_check", daysAgo(61)).commit();
		openCamera(true);
		later(61_000);
		assertNull(activity.v().H("Subscription")); // no review_date yet
		prefs().edit().putString("review_date", daysAgo(1)).commit();
		// With review_date now set, 600 s more of looper time brings up the prompt.
		later(600_000);
		AlertDialog d = dialog("Subscription");
		assertEquals(app.getString(R.string.subscription_conf_title), shadowOf(d).getTitle());
		d.getButton(BUTTON_POSITIVE).performClick();
		// Only the date part is compared, so seconds passing between the write and the check do
		// not matter.
		assertTrue(prefs().getString("subscription_check", "").startsWith(daysAgo(0).substring(0, 8)));
		// The positive answer goes on to the SKU dialog.
		assertTrue(Host.idleUntil(() -> activity.v().H("BillingSku") != null));
		// Any other answer stores it too.
		prefs().edit().putString("subscription_check", daysAgo(61)).commit();
		// Called directly, so the test does not wait for the timer a second time.
		f.showSubscriptionPrompt();
		dialog("Subscription").getButton(BUTTON_NEGATIVE).performClick();
		assertTrue(prefs().getString("subscription_check", "").startsWith(daysAgo(0).substring(0, 8)));
	}

	@Test
	public void recreateKeepsState() throws Exception {
		openCamera(true);
		// Ratio goes from 1 to 2.
		f.ratioButton.performClick();
		// Filter 2 is confirmed without showing a dialog.
		f.onPositiveClick(null, "Filter", 2);
		tap(SystemClock.uptimeMillis());
		later(400);
		prefs().edit().putString("MAG_RATIO", "1").commit(); // the saved state, not the stored ratio, comes back
		controller.recreate();
		// The old activity and fragment are gone; v() reads the new ones.
		activity = controller.get();
		surfaces();
		assertEquals("×2", this.<Button>v(R.id.buttonRatio).getText().toString());
		assertEquals(0.05f, v(R.id.buttonMenu).getAlpha(), 0);
		// Filter 2 keeps the blue icon.
		assertEquals(R.drawable.ic_filter_b_and_w_blue_32dp, shadowOf(this.<ImageButton>v(R.id.buttonFilter).getDrawable()).getCreatedFromResId());
		// Paused (pausing shows the controls again, so that state comes back undimmed).
		v(R.id.buttonPause).performClick();
		Host.idle(0);
		controller.recreate();
		activity = controller.get();
		surfaces();
		assertEquals(View.VISIBLE, v(R.id.buttonPlay).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.imageViewPause).getVisibility());
		assertNotNull(this.<ImageView>v(R.id.imageViewPause).getDrawable()); // the frozen frame again
		assertEquals("×2", this.<Button>v(R.id.buttonRatio).getText().toString());
	}

	@Test
	public void rules() throws Exception {
		CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
		shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(new Size(1920, 1440)).addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(640, 360)).build());
		// Camera 1 faces front, next to the back camera, and offers three output sizes.
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
		openCamera(true);
		// progressToMag: 0 -> 1.0, 90 -> 10 x ratio
		assertEquals(1f, f.progressToMag(0), 1e-5);
		assertEquals(10f, f.progressToMag(90), 1e-4);
		// setRatio/readRatio: values, offsets, wrap above 5, an unreadable label falls back to 1
		assertEquals(2, f.setRatio(2));
		// At ratio 2 the same progress doubles to 20.
		assertEquals(20f, f.progressToMag(90), 1e-4);
		assertEquals(2, f.setRatio(0));
		assertEquals(5, f.setRatio(-3));
		assertEquals(1, f.setRatio(-1));
		assertEquals(1, f.setRatio(7));
		f.ratioButton.setText("x");
		// An unreadable label reads as 1 and is rewritten as ×1.
		assertEquals(1, f.readRatio());
		assertEquals("×1", f.ratioButton.getText().toString());
		// chooseCaptureSize (front camera 1920x1440, 1920x1080, 640x360; portrait, sides swapped)
		int facing = CameraCharacteristics.LENS_FACING_FRONT;
		assertEquals(new Size(1920, 1080), f.chooseCaptureSize(facing, 540, 960)); // wide enough and larger than the view
		// 1920x1080 equals the swapped view, and equal does not count as larger.
		assertEquals(new Size(1920, 1440), f.chooseCaptureSize(facing, 1080, 1920)); // none larger: the largest area
		assertEquals(new Size(1920, 1440), f.chooseCaptureSize(facing, 1080, 2400)); // none wide enough
		// computeTransform: portrait 1080x1920 view on 1920x1080 -> identity at 1x, then each rotation
		Size size = new Size(1920, 1080);
		assertTrue(f.computeTransform(size, 1080, 1920, 1f).isIdentity());
		// (1,0) maps to (2,0) at rotation 0, (0,-2·1920/1080) at 1, (-2,0) at 2 and
		// (0,2·1920/1080) at 3. That is a 2x zoom turned a quarter per rotation, stretched by
		// 1920/1080 on the turned axis.
		float[][] expected = {{2, 0}, {0, -2 * 1920f / 1080}, {-2, 0}, {0, 2 * 1920f / 1080}};
		for (int rotation = 0; rotation < 4; rotation++) {
			shadowOf(activity.getDisplay()).setRotation(rotation);
			Matrix m = f.computeTransform(size, 1080, 1920, 2f);
			float[] v = {1, 0}, c = {540, 960};
			m.mapVectors(v);
			m.mapPoints(c);
			assertArrayEquals("rotation " + rotation, expected[rotation], v, 1e-3f);
			// The view's centre (540, 960) stays put at every rotation, so zoom and turn are about
			// the centre.
			assertArrayEquals(new float[] {540, 960}, c, 1e-3f);
		}
		// Reset so that later calls see rotation 0 again.
		shadowOf(activity.getDisplay()).setRotation(Surface.ROTATION_0);
		// applyExposure clamps to the range
		f.applyExposure(40);
		// 40 - 12 = 28, clamped to 12.
		assertEquals(12, sent(EV));
		f.applyExposure(-5);
		// -5 - 12 = -17, clamped to -12.
		assertEquals(-12, sent(EV));
		f.exposureInitialized = false; // before the bar is set up nothing is sent
		f.applyExposure(20);
		// Still -12, because nothing new was sent.
		assertEquals(-12, sent(EV));
	}
}
