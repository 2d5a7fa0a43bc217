package com.galriria.app.wall.refreshview;

import android.view.View;

/**
 * Contract for setting a list's empty view, with public and internal entry points.
 */
public interface EmptyViewMethodAccessor {

	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
