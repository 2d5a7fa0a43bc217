package hk.com.misalin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import java.lang.reflect.Method;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Robolectric, the app's host here, with the server stand-in running beside it: the stand-in
 * (package standin) stays outside the sandboxes, so one server with one state serves every test.
 * Each test runs in a fresh sandbox, like a newly started app process.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			StandInServer.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return ShutDown.class;
	}

	/** After each test the app ends as its process would: its screens and services are destroyed. */
	public static class ShutDown extends DefaultTestLifecycle {
		@Override
		public void afterTest(Method method) {
			AppDriver.shutDown();
			super.afterTest(method);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("standin")
				// A class name of its own gives each test its own sandbox: the app's static state
				// (its process) starts anew for every test, as on a device after a restart.
				.doNotAcquireClass("fresh." + method.getDeclaringClass().getName() + "." + method.getName())
				.build();
	}

	/** Activity.removeDialog as a phone has it: a dialog showing is dismissed, then forgotten (robolectric.properties names this shadow). */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@Implementation
		protected void removeDialog(int id) {
			Dialog dialog = getDialogById(id);
			if (dialog != null) {
				dialog.dismiss();
			}
			super.removeDialog(id);
		}
	}
}
