package hk.com.misalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app the way its host does: starts an activity, then follows what the app itself does —
 * the activities and services it starts, the ones it finishes or stops — while the main looper and
 * its delayed messages run and background work (AsyncTasks, threads, the server stand-in) goes on
 * in real time. Intents that leave the app (a browser, the dialer) are kept in {@link #external}.
 */
public class AppDriver {
	public static final long TIMEOUT_MS = 20000;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	public final List<Intent> external = new ArrayList<>();
	public final List<Activity> started = new ArrayList<>();

	public static AppDriver launch(Class<? extends Activity> activity) {
		Device.install();
		// Frames come at 60 Hz of the looper's clock, so an endless animation doesn't keep idle() busy.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		AppDriver driver = new AppDriver();
		driver.startActivity(new Intent(RuntimeEnvironment.getApplication(), activity));
		return driver;
	}

	/**
	 * A new user as the app makes one: from Launcher through StartMode and the registration form,
	 * confirmed, to MainActivity signed in.
	 */
	public static AppDriver register(String mobile, String password) {
		AppDriver app = launch(Launcher.class);
		app.waitFor(StartMode.class);
		app.click("btn_regist").waitFor(UserRegistActivity.class);
		app.type("input_mobile_number", mobile).type("input_password", password).click("register_immediately");
		app.click("btn_choose_right").waitFor(MainActivity.class);
		return app;
	}

	/** Hands the app an intent from outside, as another app or the system starts one of its screens. */
	public AppDriver open(Intent intent) {
		startActivity(intent);
		step();
		return this;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app until the screen in front is an activity of that class. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(final Class<T> activity) {
		waitUntil(() -> activity.isInstance(current()), "screen " + activity.getSimpleName());
		return (T) current();
	}

	public void waitUntil(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; now on " + screen());
			}
			sleep(20);
		}
	}

	/** Runs the app for a while in real time (for background work that shows nothing to wait on). */
	public void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			sleep(20);
		}
	}

	/** One round: due messages run, then the activities and services the app started or ended. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		Intent intent;
		// Stopped first: a service stopped and started again (a restart) ends up running.
		while ((intent = shadowApp.getNextStoppedService()) != null) {
			Class<?> cls = resolve(intent, false);
			ServiceController<? extends Service> service = cls == null ? null : services.remove(cls.getName());
			if (service != null) {
				service.destroy();
			}
		}
		while ((intent = shadowApp.getNextStartedService()) != null) {
			startService(intent);
		}
		while ((intent = shadowApp.getNextStartedActivity()) != null) {
			startActivity(intent);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				controller.pause().stop().destroy();
				if (i == stack.size() && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: new screens are laid out
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		Class<?> cls = resolve(intent, true);
		if (cls == null) {
			external.add(intent);
			return;
		}
		if (!stack.isEmpty() && !current().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity((Class<? extends Activity>) cls, intent);
		stack.add(controller);
		controller.setup();
		started.add(controller.get());
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		Class<?> cls = resolve(intent, false);
		if (cls == null) {
			external.add(intent);
			return;
		}
		ServiceController<? extends Service> service = services.get(cls.getName());
		if (service == null) {
			Intent bindIntent = new Intent(intent); // buildService sets the component on intent
			service = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
			services.put(cls.getName(), service);
			// Binding with the intent it was started with hands over its binder, as Android does.
			IBinder binder = service.get().onBind(bindIntent);
			if (binder != null) {
				shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
						bindIntent, new ComponentName(RuntimeEnvironment.getApplication(), cls), binder);
			}
		}
		service.withIntent(intent).startCommand(0, 0);
	}

	/** The app's own class an intent names or resolves to, null for one that leaves the app. */
	private static Class<?> resolve(Intent intent, boolean activity) {
		String name = className(intent);
		if (name == null) {
			Application app = RuntimeEnvironment.getApplication();
			ResolveInfo info = activity ? app.getPackageManager().resolveActivity(intent, 0)
					: app.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				return null;
			}
			name = activity ? info.activityInfo.name : info.serviceInfo.name;
		}
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static String className(Intent intent) {
		ComponentName component = intent.getComponent();
		return component == null ? null : component.getClassName();
	}

	// ------------------------------------------------------------ what a user sees and does

	/** A view of the pop-up menu or dialog in front, else of the screen. */
	public View view(String idName) {
		Activity activity = current();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = id == 0 || popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(id);
		if (view == null && id != 0 && dialog != null && dialog.isShowing()) {
			view = dialog.findViewById(id);
		}
		if (view == null && id != 0) {
			view = activity.findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("no view " + idName + " on " + screen());
		}
		return view;
	}

	public AppDriver click(String idName) {
		View view = view(idName);
		// A check box or radio button reacts by being checked, with or without a click listener.
		if (!view.performClick() && !(view instanceof Checkable)) {
			throw new AssertionError(idName + " does not react to a click on " + screen());
		}
		step();
		return this;
	}

	public AppDriver type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		step();
		return this;
	}

	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	/** The screen in front: its class and the texts it shows, in layout order, a dialog over it. */
	public String screen() {
		Activity activity = current();
		if (activity == null) {
			return "(no screen)";
		}
		StringBuilder sb = new StringBuilder(activity.getClass().getName());
		texts(activity.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("\n (dialog)");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** The text of the last toast the app showed, null if none. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
				sb.append("\n  [").append(id).append("] ").append(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The running instance of one of the app's services, null when it is not running. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> service = services.get(cls.getName());
		return service == null ? null : (T) service.get();
	}

	/** Taps the row at position (header rows counted) of a list, as the list hands a tap on. */
	public AppDriver clickItem(String idName, int position) {
		AbsListView list = list(view(idName));
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		step();
		return this;
	}

	/** Long-presses the row at position of a list. */
	public AppDriver longClickItem(String idName, int position) {
		AbsListView list = list(view(idName));
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
				list.getAdapter().getItemId(position));
		step();
		return this;
	}

	/** The list itself, or the first list inside a view that holds one. */
	public static AbsListView list(View view) {
		if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AbsListView list = list(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return view instanceof AbsListView ? (AbsListView) view : null;
	}

	private static View row(AbsListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}
}
