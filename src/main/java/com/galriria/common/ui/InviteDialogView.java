package com.galriria.common.ui;

import android.app.Dialog;
import android.content.Context;

import hk.com.misalin.R;

public class InviteDialogView extends Dialog{

	/**
	 * The layout is set in the constructor, so it is in place before show.
	 */
	public InviteDialogView(Context context) {
		super(context);
		setContentView(R.layout.dialog_general_cantact_invite);
	}
	
}
