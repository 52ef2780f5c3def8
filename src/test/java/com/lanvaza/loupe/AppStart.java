/*
 * Runs MainActivity under Robolectric with native graphics as a device start would, prints the
 * visible screen and any open dialog, and renders both to a PNG. Host first sets up the store,
 * back camera and served pages, and the activity is then launched. Each of up to 100 rounds makes
 * surfaces available on the current view tree and idles the looper, stopping early if the activity
 * finishes. When the system property start.agree is true, each round presses the positive button
 * of a showing AlertDialog, so the run can step through consent-style prompts.
 */
package com.lanvaza.loupe;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity under Robolectric as a device would, prints what the screen
 * shows and writes target/start.png. Not a test: the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Host has to be reset and configured before the activity is built, because the launch
		// reads the store, camera and pages while it starts.
		Host.reset();
		Host.playStore(app);
		Host.backCamera(app);
		Host.servePages(app);
		// A device gives an activity its display; the camera screen asks for it.
		System.setProperty("robolectric.createActivityContexts", "true");
		// Boolean.getBoolean reads a system property and is false when the property is unset, so
		// by default dialogs are left unanswered.
		boolean agree = Boolean.getBoolean("start.agree");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// There are at most 100 rounds of idle(50). The loop stops sooner if the activity
		// finishes, so a screen that never settles still ends the run.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			// Surfaces are made available again in each round, so views that appear after earlier
			// rounds also get theirs.
			Host.makeSurfacesAvailable(activity.getWindow().getDecorView());
			Host.idle(50);
			Dialog shown = ShadowDialog.getLatestDialog();
			if (agree && shown instanceof AlertDialog && shown.isShowing()) {
				System.out.println("(answering \"" + shadowOf((AlertDialog) shown).getTitle() + "\" with its positive button)");
				((AlertDialog) shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}
		System.out.println("=== screen ===");
		print(activity.getWindow().getDecorView(), "");
		// Only the latest dialog is reported, and only when it is still showing. Earlier or
		// dismissed dialogs are ignored.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("=== dialog ===");
			if (dialog instanceof AlertDialog) {
				System.out.println("title: " + shadowOf((AlertDialog) dialog).getTitle());
				System.out.println("message: " + shadowOf((AlertDialog) dialog).getMessage());
			}
			print(dialog.getWindow().getDecorView(), "");
		}
		// A dismissed or absent dialog is passed as null, so the PNG then shows the screen alone.
		writePng(activity.getWindow().getDecorView(), dialog != null && dialog.isShowing() ? dialog : null);
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped along with its whole subtree, because the return
		// comes before the recursion.
		if (view.getVisibility() != View.VISIBLE) return;
		// Views with no id (View.NO_ID is -1) get an empty name instead of a resource lookup,
		// which would throw.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		// Buttons and check-style widgets print as [text] name. Text views print only when they
		// have text, seek bars print as progress/max, and other views print only if they are
		// clickable and named.
		if (view instanceof Button || view instanceof CompoundButton) {
			System.out.println(indent + "[" + ((TextView) view).getText() + "] " + name);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText() + (name.isEmpty() ? "" : "  (" + name + ")"));
		} else if (view instanceof SeekBar) {
			System.out.println(indent + "<" + name + " " + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax() + ">");
		} else if (view.isClickable() && !name.isEmpty()) {
			System.out.println(indent + "<" + name + ">");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The same indent is passed to each child, so the printed tree is flat and does not
			// show nesting.
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
		}
	}

	private static void writePng(View decor, Dialog dialog) throws Exception {
		// Each side is at least 1 pixel, because createBitmap rejects a zero width or height from
		// an unlaid-out decor.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			// The ARGB colour has alpha 0x99 over black, which darkens the screen behind the
			// dialog like a dialog's dim.
			canvas.drawColor(0x99000000);
			View d = dialog.getWindow().getDecorView();
			// The translation centres the dialog's decor within the screen's decor before it is
			// drawn.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		// The path is relative to the working directory. FileOutputStream throws if target does
		// not exist.
		File out = new File("target/start.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("=== wrote " + out.getAbsolutePath() + " ===");
	}
}
