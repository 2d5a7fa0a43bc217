/*
 * Looks up resources by name at runtime through getIdentifier, so SDK code finds its layouts and
 * views in the host app's package. Named lookups that find nothing throw NotFoundException. A
 * lazily created singleton also supplies the app's display label.
 */
package mail139.umcsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ResourceUtils {
	private Context context;
	/**
	 * Created from the first context passed in; later getInstance calls ignore their argument and
	 * keep that first context.
	 */
	private static ResourceUtils instance;

	private ResourceUtils(Context context)
	{
		this.context = context;
	}
	
	public static ResourceUtils getInstance(Context context)
	{
		if(instance == null)
			instance = new ResourceUtils(context);
		return instance;
	}
	
	/**
	 * Returns the application label of the stored context's own package, cast to String.
	 */
	public String getAppName() {
		ApplicationInfo appinfo = null;
		PackageManager packageManager = null;
		try {
			packageManager = context.getPackageManager();
			appinfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager.getApplicationLabel(appinfo);
	}

	public static int getResourceId(final Context context, final String resourceName, final String resourceTypeName) {
		// getIdentifier returns 0 when no resource of that name and type exists in the context's
		// package.
		return context.getResources().getIdentifier(resourceName, resourceTypeName, context.getPackageName());
	}

	public static int getIdResource(final Context context, final String resourceIdName) {
		int id = getResourceId(context, resourceIdName, "id");
		// 0 is never a valid resource id, so it becomes an exception that names the missing
		// resource instead of reaching findViewById.
		if (id == 0) {
			throw new Resources.NotFoundException(resourceIdName);
		}
		return id;
	}

	public static int getLayoutResource(final Context context, final String resourceIdName) {
		int id = getResourceId(context, resourceIdName, "layout");
		if (id == 0) {
			throw new Resources.NotFoundException(resourceIdName);
		}
		return id;
	}
	
	public static int getDrawableResource(final Context context, final String resourceIdName) {
		int id = getResourceId(context, resourceIdName, "drawable");
		if (id == 0) {
			throw new Resources.NotFoundException(resourceIdName);
		}
		return id;
	}
}
