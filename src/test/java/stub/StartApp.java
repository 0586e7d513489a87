package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.ContentServer;
import stub.server.RecognitionServer;

/**
 * The start command (not a test): brings up the content stand-in on loopback, routes the app's
 * http:// requests to it, and plays the device's part: the launcher starts the MAIN/LAUNCHER
 * activity, the system starts the activities the app asks for, the user taps "allow" on
 * permission requests and the positive button of the splash screen's download dialog. When the
 * foreground activity has settled it prints its name and saves target/screenshot.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	@Test
	public void start() throws Exception {
		ContentServer server = ContentServer.start(new File("target/content"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// voice search: what the user says to the microphone is the setting "spoken"
		RecognitionServer recognition = RecognitionServer.start(new File("target/content"), 0);
		RecognitionServer.spoken = System.getProperty("spoken", "감사합니다");
		System.setProperty("speech.server.port", String.valueOf(recognition.port()));
		try {
			// the device is on Wi-Fi (a device's NetworkInfo names its type "WIFI"; Robolectric's names none)
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
			launch.setPackage(null).setClassName(info.packageName, info.name)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			open(launch);
			Activity launcher = stack.peek().get();

			ShadowActivity.PermissionsRequest answered = null;
			AlertDialog tapped = null;
			Activity last = null;
			long since = System.currentTimeMillis();
			long end = since + 90_000;
			while (System.currentTimeMillis() < end && !stack.isEmpty()) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Activity top = stack.peek().get();
				ShadowActivity.PermissionsRequest req = shadowOf(top).getLastRequestedPermission();
				if (req != null && req != answered) {
					answered = req;
					shadowOf(app).grantPermissions(req.requestedPermissions);
					int[] grants = new int[req.requestedPermissions.length];
					Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
					System.out.println("permission allowed: " + Arrays.toString(req.requestedPermissions));
					top.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
				}
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (top == launcher && dialog != null && dialog != tapped && dialog.isShowing()) {
					tapped = dialog;
					System.out.println("dialog: " + shadowOf(dialog).getMessage() + " -> "
							+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && next.getComponent() != null
						&& next.getComponent().getPackageName().equals(app.getPackageName())) {
					open(next);
				}
				ActivityController<? extends Activity> before = stack.peek();
				stack.removeIf(c -> {
					if (!c.get().isFinishing()) {
						return false;
					}
					c.close();
					return true;
				});
				if (!stack.isEmpty() && stack.peek() != before) {
					showTop();
					stack.peek().restart().resume();
				}
				if (stack.isEmpty() || stack.peek().get() != last) {
					last = stack.isEmpty() ? null : stack.peek().get();
					since = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - since > 20_000) {
					break;
				}
			}
			if (last == null) {
				System.out.println("no activity shows: the app finished");
				return;
			}
			System.out.println("activity showing: " + last.getClass().getName());
			View root = last.getWindow().getDecorView().getRootView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/screenshot.png");
		} finally {
			server.stop();
		}
	}

	/** Starts an activity the way the system does: the current one pauses, the new one comes up, the old one stops. */
	private void open(Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> previous = stack.peek();
		stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
		showTop();
		if (previous != null) {
			previous.pause();
		}
		stack.peek().setup();
		if (previous != null) {
			previous.stop();
		}
	}

	/** What ActivityManager.getRunningTasks reports: the task with the activity on top. */
	private void showTop() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, stack.peek().get().getClass());
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}
}
