// The start command's host: runs the app under Robolectric, which stands in for an Android device,
// against the stub backend, and prints what the screen that opens shows. Run it with
// `mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false`.
package stubs.launcher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talmero.notifiCAtion.MyInstanceIDListenerService;
import com.talmero.notifiCAtion.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.backend.StubBackend;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StubBackend backend = StubBackend.start(0);
		System.setProperty("notification.server", backend.url());
		System.out.println("Stub backend on " + backend.url());
		// Background work runs at once, so each screen is complete when it is printed.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			// Firebase's part: the install's token is issued once.
			Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();

			Application app = RuntimeEnvironment.getApplication();
			// The device's e-mail account, as a phone has.
			shadowOf(AccountManager.get(app)).addAccount(new Account("owner@example.com", "com.google"));
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = null;
			// Follow each screen that starts the next one, from the launcher activity on.
			while (intent != null) {
				Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				activity = Robolectric.buildActivity(screen, intent).setup().get();
				shadowOf(android.os.Looper.getMainLooper()).idle();
				// The next screen this one opened; a system request such as a permission prompt has no
				// component and is passed over.
				do {
					intent = shadowOf(activity).getNextStartedActivity();
				} while (intent != null && intent.getComponent() == null);
			}
			printScreen(activity);
		} finally {
			backend.stop();
		}
	}

	private static void printScreen(Activity activity) {
		TextView title = activity.findViewById(R.id.tv_screenTitle);
		System.out.println("=== " + activity.getClass().getSimpleName()
				+ (title != null ? ": " + title.getText() : "") + " ===");
		printView(activity.getWindow().getDecorView());
	}

	private static void printView(View view) {
		if (view.getVisibility() != View.VISIBLE || (title(view))) {
			return;
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.print("  row " + (i + 1) + ":");
				printRow(adapter.getView(i, null, (ViewGroup) view));
				System.out.println();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printView(group.getChildAt(i));
			}
		} else if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("[field: " + field.getHint() + "] " + field.getText());
		} else if (view instanceof CheckBox) {
			CheckBox box = (CheckBox) view;
			System.out.println((box.isChecked() ? "[x] " : "[ ] ") + box.getText());
		} else if (view instanceof Button) {
			System.out.println("[button: " + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
	}

	private static boolean title(View view) {
		return view.getId() == R.id.tv_screenTitle;
	}

	private static void printRow(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printRow(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.print(" " + ((TextView) view).getText());
		}
	}
}
