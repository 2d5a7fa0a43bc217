package hk.com.misalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.galriria.app.wall.refreshview.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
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
	private final Map<Activity, Integer> requestCodes = new HashMap<>();

	private static final List<AppDriver> LIVE = new ArrayList<>();

	public static AppDriver launch(Class<? extends Activity> activity) {
		Device.install();
		// Frames come at 60 Hz of the looper's clock, so an endless animation doesn't keep idle() busy.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// A device's WebView allows CookieSyncManager.getInstance (InnerWebActivity.onStop); Robolectric's doesn't.
		android.webkit.CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
		AppDriver driver = new AppDriver();
		LIVE.add(driver);
		driver.startActivity(new Intent(RuntimeEnvironment.getApplication(), activity));
		return driver;
	}

	/**
	 * A new user as the app makes one: from Launcher through StartMode's choice and the registration form,
	 * confirmed, to MainActivity signed in.
	 */
	public static AppDriver register(String mobile, String password) {
		AppDriver app = launch(Launcher.class);
		app.waitFor(StartMode.class);
		app.click("btn_regist").click("btn_choose_left").waitFor(UserRegistActivity.class);
		app.type("input_mobile_number", mobile).type("input_password", password).click("register_immediately");
		app.click("btn_choose_right").waitFor(MainActivity.class);
		return app;
	}

	/** Destroys every screen and service the drivers of this test started, as the app's process ending would. */
	static void shutDown() {
		for (AppDriver driver : LIVE) {
			try {
				for (int i = driver.stack.size() - 1; i >= 0; i--) {
					if (i == driver.stack.size() - 1) {
						driver.stack.get(i).pause().stop();
					}
					driver.stack.get(i).destroy();
				}
				for (ServiceController<? extends Service> service : driver.services.values()) {
					service.destroy();
				}
			} catch (RuntimeException e) {
				// the app failed while ending: the test has its result already
			}
		}
		LIVE.clear();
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
			ShadowActivity.IntentForResult forResult = current() == null ? null
					: shadowOf(current()).getNextStartedActivityForResult();
			startActivity(intent);
			if (forResult != null && forResult.intent == intent && forResult.requestCode >= 0) {
				requestCodes.put(current(), forResult.requestCode);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				controller.pause().stop().destroy();
				if (i == stack.size() && !stack.isEmpty()) {
					deliverResult(controller.get(), stack.get(stack.size() - 1).get());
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
		if (bringToFront(cls, intent)) {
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

	/** A view of the dialog in front, else of the screen, else of another window showing (a popup). */
	public View view(String idName) {
		Activity activity = current();
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		id = id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android"); // as printed: button1
		for (View window : id == 0 ? new ArrayList<View>() : windows()) {
			View view = shown(window, id); // a row's own view, not the same id hidden in another row
			view = view != null ? view : window.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		throw new AssertionError("no view " + idName + " on " + screen());
	}

	/** The windows a finger reaches, in the order they are searched: the dialog in front, the screen, then its popups. */
	private List<View> windows() {
		List<View> windows = new ArrayList<>();
		Dialog dialog = dialog();
		if (dialog != null) {
			windows.add(dialog.getWindow().getDecorView());
		}
		windows.add(current().getWindow().getDecorView());
		windows.addAll(popups());
		return windows;
	}

	/** The popups showing over the screen in front (windows whose token is the screen's window), the newest first. */
	private List<View> popups() {
		List<View> popups = new ArrayList<>();
		List<View> others = android.view.WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = others.size() - 1; i >= 0; i--) {
			if (others.get(i).isShown() && others.get(i).getLayoutParams() instanceof android.view.WindowManager.LayoutParams
					&& ((android.view.WindowManager.LayoutParams) others.get(i).getLayoutParams()).token == current()
							.getWindow().getDecorView().getWindowToken()) {
				popups.add(others.get(i));
			}
		}
		return popups;
	}

	/** The newest dialog showing over the screen in front (a screen behind keeps its own out of sight), null if none. */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Activity owner = activity(shown.get(i).getContext());
			if (shown.get(i).isShowing() && (owner == null || owner == current())) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The activity a context belongs to, null for none (the application's). */
	private static Activity activity(android.content.Context context) {
		while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	public AppDriver click(String idName) {
		View view = view(idName);
		if (!view.isShown()) {
			throw new AssertionError(idName + " is not shown on " + screen());
		}
		if (!view.isEnabled()) {
			throw new AssertionError(idName + " is disabled on " + screen());
		}
		// A check box or radio button reacts by being checked, with or without a click listener; a group
		// that takes no tap itself (a banner) hands it to what is under the finger, at its middle.
		if (view instanceof ViewGroup && !view.hasOnClickListeners() && !view.isClickable()) {
			drag(view, view.getWidth() / 2f, view.getHeight() / 2f);
		} else if (!view.performClick() && !(view instanceof Checkable)) {
			throw new AssertionError(idName + " does not react to a click on " + screen());
		}
		step();
		return this;
	}

	public AppDriver type(String idName, String text) {
		TextView view = (TextView) view(idName);
		view.setText(text);
		if (view instanceof EditText) {
			((EditText) view).setSelection(text.length());
		}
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
		Dialog dialog = dialog();
		if (dialog != null) {
			sb.append("\n (dialog)");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		for (View popup : popups()) {
			sb.append("\n (popup)");
			texts(popup, sb);
		}
		return sb.toString();
	}

	/** A progress dialog shows over the screen in front: the app is still at work there. */
	public boolean busy() {
		return dialog() instanceof android.app.ProgressDialog;
	}

	/** The text of the last toast the app showed, null if none. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String page = view instanceof android.webkit.WebView ? shadowOf((android.webkit.WebView) view).getLastLoadedUrl() : null;
		if (page != null) {
			sb.append("\n  [").append(idName(view)).append("] (page) ").append(page);
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append("\n  [").append(idName(view)).append("] ").append(text);
				sb.append(view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)" : "");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}

	/** A view's id as the app names it, "" for none. */
	private static String idName(View view) {
		return view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A finger on the screen: down at the first point, sliding through the others, up at the last;
	 * points are x, y pairs in the view's own pixels, delivered through its window.
	 */
	public static void drag(View view, float... xy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis(), time = down;
		touch(view, down, time, MotionEvent.ACTION_DOWN, at[0] + xy[0], at[1] + xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			for (int s = 1; s <= 10; s++) {
				touch(view, down, time += 10, MotionEvent.ACTION_MOVE, at[0] + xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10,
						at[1] + xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10);
			}
		}
		touch(view, down, time + 10, MotionEvent.ACTION_UP, at[0] + xy[xy.length - 2], at[1] + xy[xy.length - 1]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger held on the middle of a view while the app runs for two and a half seconds, then lifted. */
	public AppDriver hold(String idName) {
		View view = view(idName);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(view, down, down, MotionEvent.ACTION_DOWN, x, y);
		runFor(2500);
		touch(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
		step();
		return this;
	}

	/** A finger through the cells of a pattern pad, numbered 0 to 8 row by row (e.g. "01258"). */
	public AppDriver draw(String idName, String cells) {
		View pad = view(idName);
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		float left = (pad.getWidth() - 3 * cell) / 2, top = (pad.getHeight() - 3 * cell) / 2;
		float[] xy = new float[cells.length() * 2];
		for (int i = 0; i < cells.length(); i++) {
			int point = cells.charAt(i) - '0';
			xy[2 * i] = left + cell * (point % 3 + 0.5f);
			xy[2 * i + 1] = top + cell * (point / 3 + 0.5f);
		}
		drag(pad, xy);
		step();
		return this;
	}

	private static void touch(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps what shows this text (a tile, a button, a list's or a dialog's row): the nearest view that reacts, a row as its list hands a tap on. */
	public AppDriver clickText(String text) {
		return press(text, false);
	}

	/** Long-presses what shows this text, as {@link #clickText}. */
	public AppDriver longClickText(String text) {
		return press(text, true);
	}

	private AppDriver press(String text, boolean longPress) {
		View view = null;
		// First what a finger reaches (showing, not covered), then what scrolling reaches (not on a pager's other page), then any.
		for (int pass = 0; pass < 3 && view == null; pass++) {
			for (View window : windows()) {
				view = view != null ? view : find(window, text, pass);
			}
		}
		for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
			if (longPress ? view.isLongClickable() : view.hasOnClickListeners() || view.isClickable()) {
				if (!view.isEnabled()) {
					throw new AssertionError(text + " is disabled on " + screen());
				}
				if (longPress) {
					view.performLongClick();
				} else {
					view.performClick();
				}
				break;
			}
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				if (!longPress) {
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
				}
				break;
			}
		}
		if (view == null) {
			throw new AssertionError("nothing to " + (longPress ? "long-press" : "tap") + " showing " + text + " on " + screen());
		}
		step();
		return this;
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

	/** Answers the last intent that left the app for a result (a picker, the camera) as that app would. */
	public AppDriver reply(int resultCode, Intent data) {
		Intent request = external.remove(external.size() - 1);
		shadowOf(current()).receiveResult(request, resultCode, data);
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

	private static View find(View view, String text, int pass) {
		boolean shows = view.getGlobalVisibleRect(new android.graphics.Rect());
		if (view.getVisibility() != View.VISIBLE || pass < 2 && view instanceof ViewGroup && !shows) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& (pass > 0 || shows && onTop(view))) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text, pass);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The first view with this id that shows, null if none does. */
	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether a finger on the middle of a view lands on it: no sibling drawn later (over it) covers that point. */
	private static boolean onTop(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
		for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
			ViewGroup parent = (ViewGroup) v.getParent();
			for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
				View over = parent.getChildAt(i);
				over.getLocationOnScreen(at);
				if (over.getVisibility() == View.VISIBLE && x >= at[0] && x < at[0] + over.getWidth() && y >= at[1]
						&& y < at[1] + over.getHeight()) {
					return false;
				}
			}
		}
		return true;
	}

	/** What a screen started for a result set on finishing goes back to the one below it. */
	private void deliverResult(Activity finished, Activity caller) {
		Integer requestCode = requestCodes.remove(finished);
		if (requestCode != null) {
			shadowOf(caller).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		}
	}

	/** The back key, pressed and let go, on the dialog in front, else on the screen in front (its onKeyDown first, as on a phone). */
	public AppDriver back() {
		android.view.Window.Callback front = dialog() != null ? dialog() : current();
		for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP }) {
			front.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
		}
		step();
		return this;
	}

	/** Pulls a pull-to-refresh view from its end (up) or its start and lets go, its list first scrolled to that end. */
	public AppDriver pull(String idName, boolean up) {
		View view = view(idName);
		View inner = ((PullToRefreshBase<?>) view).getRefreshableView();
		if (inner instanceof AbsListView) {
			AbsListView list = (AbsListView) inner;
			list.setSelection(up ? list.getCount() - 1 : 0);
			step();
		}
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		drag(view, x, y, x, up ? 0 : 2 * y);
		step();
		return this;
	}

	/**
	 * A singleTask activity already running (singleTop: in front) gets the intent in onNewIntent,
	 * the ones above it finishing, as the host does; false for any other start.
	 */
	private boolean bringToFront(Class<?> cls, Intent intent) {
		int mode;
		try {
			mode = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			boolean top = i == stack.size() - 1;
			if (cls.isInstance(stack.get(i).get()) && !stack.get(i).get().isFinishing()
					&& (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && top)) {
				for (int j = stack.size() - 1; j > i; j--) {
					stack.get(j).get().finish();
				}
				stack.get(i).newIntent(intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * Mounts the external storage. Robolectric gives each test a new storage directory while the
	 * app keeps the paths it took at its first start, so the app's folder there is made again.
	 */
	public static void mountStorage() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		new java.io.File(com.galriria.helper.GlobalVariable.APP_WALL_DOWNLOAD_PATH).getParentFile().mkdirs();
	}

	/** The system installs a package (as the installer the app handed a file to would) and says so. */
	public static void install(String packageName) {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + packageName)));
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

	/** The home key, then the app brought back: the screen in front stops while the app is in the background, then starts again. */
	public AppDriver leaveAndReturn() {
		android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
		process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		top.pause().stop();
		process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(java.util.Collections.singletonList(process));
		top.restart().resume();
		step();
		return this;
	}

	/** The last intent that left the app. */
	public Intent lastExternal() {
		return external.get(external.size() - 1);
	}

	/** Does what the user does, then runs the app until it shows this toast anew. */
	public AppDriver toastAfter(Runnable action, String text) {
		int toasts = ShadowToast.shownToastCount();
		action.run();
		waitUntil(() -> ShadowToast.shownToastCount() > toasts && text.equals(toast()), "toast " + text);
		return this;
	}

	/** The last SMS the phone sent reaches the server from this number, as the network delivers it. */
	public static void smsReachesServer(String from) {
		standin.StandInServer.receiveSms(from,
				shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	/** The phone on the mobile network of this type (TelephonyManager.NETWORK_TYPE_...). */
	public static void mobileNetwork(int type) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, type,
				true, android.net.NetworkInfo.State.CONNECTED));
	}
}
