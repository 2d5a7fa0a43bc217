/*
 * Shows two official-website links. Each link comes from a string resource that holds HTML and is
 * shown as styled, clickable text.
 */
package hk.com.misalin;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutActivity
	extends CommonActivity
{
	private TextView tvComputer;
	private TextView tvMobile;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.about_savecall);
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView()
	{
		tvComputer = (TextView) findViewById(R.id.computer_official_website);
		tvMobile = (TextView) findViewById(R.id.mobile_official_website);

		res = getResources();
	}

	private void initData()
	{
		// Html.fromHtml turns the resource's markup into link spans. The LinkMovementMethod set on
		// the next line is what makes taps on those spans open the link; without it the text would
		// only look like a link.
		CharSequence htmlLinkText = res.getString(R.string.computer_website);
		tvComputer.setText(Html.fromHtml(htmlLinkText.toString()));
		tvComputer.setMovementMethod(LinkMovementMethod.getInstance());
		htmlLinkText = res.getString(R.string.mobile_website);
		tvMobile.setText(Html.fromHtml(htmlLinkText.toString()));
		tvMobile.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
