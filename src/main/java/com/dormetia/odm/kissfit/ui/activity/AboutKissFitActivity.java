/*
 * Shows an About screen: the app name with its version, and contact texts that the presenter
 * delivers through the AboutKissFitView callback. setupViews binds the views, fills the title bar
 * and version line, then registers one shared click listener, in that order, since the later steps
 * read fields the first one sets. showAboutKissFitInfo stores the link target in websiteUrl, which
 * the click listener reads when the link text is tapped. The version helpers are static and read
 * package info through the application context, so they work without an activity instance.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.logic.bean.ContactInfoBean;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.main.AboutPresenter;
import com.dormetia.odm.kissfit.ui.view.AboutKissFitView;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;

public class AboutKissFitActivity extends BasicActivity implements AboutKissFitView {
	private final static String TAG = "TrueLies" + AboutKissFitActivity.class.getName();

	private TopNavigation topNavigation = null;
	private TextView versionView = null;
	private AboutPresenter presenter = null;
	private TextView corporationView = null;
	private TextView feedbackView = null;
	private TextView websiteView = null;
	/**
	 * Link target for the website text; stays null until showAboutKissFitInfo runs, and the click
	 * handler ignores taps while it is null or empty.
	 */
	private String websiteUrl = null;
	private TextView serviceProvisionView;

	private void bindViews() {
		topNavigation = (TopNavigation) findViewById(R.id.id_top_title_bar);
		versionView = (TextView) findViewById(R.id.id_version_tv);
		corporationView = (TextView) findViewById(R.id.id_corporation_tv);
		feedbackView = (TextView) findViewById(R.id.id_feedback_tv);
		websiteView = (TextView) findViewById(R.id.id_web_tv);
		serviceProvisionView = (TextView) findViewById(R.id.aboutus_service_provision);
	}

	private void setupTitleBar() {
		topNavigation.onTitleShowMode(1);
		topNavigation.setBackground(getResources().getColor(R.color.ym_main_color_bg));
		topNavigation.onShowBackWord(getResources().getString(R.string.ym_setting_about_title));
		topNavigation.onShowBac(true);

		String name = getResources().getString(R.string.app_name);
		String version = getVersionName();
		versionView.setText(name + " " + version);
	}

	private void bindClickListeners() {
		topNavigation.setOnClickListener(clickListener);
		websiteView.setOnClickListener(clickListener);
		serviceProvisionView.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
			// Either back control of the title bar closes the screen.
			case R.id.id_back_iv:
			case R.id.id_back_word_tv:
				finish();
				break;
			case R.id.id_web_tv:
				// Opens the link with an ACTION_VIEW intent so the system picks a viewer.
				if (websiteUrl != null && !"".equals(websiteUrl)){
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(websiteUrl);
					intent.setData(content_url);
					startActivity(intent);
				}
				break;
				case R.id.aboutus_service_provision:
					// The terms text opens the in-app WebActivity with a fixed page, passed under
					// the extra key webUrl.
					Intent intent = new Intent(AboutKissFitActivity.this,WebActivity.class);
					intent.putExtra("webUrl","http://www.company.example/app/privacy.html");
					startActivity(intent);

					break;
			default:break;
			}
		}
	};

	/**
	 * 获取应用的包信息
	 */

	private static PackageInfo loadPackageInfo() {
		PackageInfo pi = null;
		// Returns null when the lookup throws; the stack trace is printed and nothing else is
		// reported.
		try {
			pi = MainApplication.mContext.getPackageManager().getPackageInfo(
					MainApplication.mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}


    /**
     * 获取应用的版本号(versionCode)
     */
    public static int getVersionCode() {
        return loadPackageInfo().versionCode;
    }

    /**
     * 获取应用的版本名(versionName)
     */
    public static String getVersionName() {
        return loadPackageInfo().versionName;
    }


	/**
	 * Records the c_set_about click event, then launches this screen with an explicit intent from
	 * the caller's context.
	 */
	public static void startActivity(Context context) {
		UmengReporter.umengClickReport(MainApplication.mContext, "c_set_about");
		Intent in = new Intent();
		in.setClass(context, AboutKissFitActivity.class);
		context.startActivity(in);
	}

	@Override
	public int getRootViewId() {
		return R.layout.activity_about_kissfit;
	}

	@Override
	public BasePresenter setupPresenter() {
		// The presenter is kept in a field as well as returned to the base class.
		presenter = new AboutPresenter(this, this);
		return presenter;
	}

	@Override
	public void setupViews() {
		bindViews();
		setupTitleBar();
		bindClickListeners();
	}

	@Override
	public void showAboutKissFitInfo(ContactInfoBean info) {
		// Each line is a localized label followed by a field of the bean, joined with no
		// separator.
		corporationView.setText(getResources().getString(R.string.ym_about_cooperation) + info.getDescription());
		feedbackView.setText(getResources().getString(R.string.ym_about_feedback) + info.getName());
		String websiteTxt = getResources().getString(R.string.ym_about_website) + info.getTelNo();

		// The span covers the first occurrence of the link text in the joined string; e.g. a
		// 9-character label and a 12-character link give index 9 and a span from 9 to 21, drawn in
		// the main theme color.
		int index = websiteTxt.indexOf(info.getTelNo());
		int lenth = info.getTelNo().length();

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.ym_main_color_bg));
		SpannableStringBuilder builder = new SpannableStringBuilder(websiteTxt);
		builder.setSpan(foregroundColorSpan, index, index + lenth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		websiteView.setText(builder);
		// Stored last, so a tap opens exactly the text shown.
		websiteUrl = info.getTelNo();
	}
}
