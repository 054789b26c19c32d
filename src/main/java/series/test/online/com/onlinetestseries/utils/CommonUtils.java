/*
 * Static helpers shared by the app's screens: fragment navigation on the single
 * fragment_container, status and error dialogs, regex input checks, date and countdown formatting,
 * text spans, intents for mail, dialling, the store and sharing, SMS retrieval, and analytics
 * events. Navigation finds the current screen through getTopFragment and pushes or pops through
 * BaseMaterialFragment. showStatusMessageDialog routes its button clicks back into TakeUserToLogin
 * and addFragment. State that lasts between calls sits in static fields: the isBuilderShowing
 * flag, which gates the status dialog, and a process-wide JSONObject read and written through add
 * and getValue. The impression, cart, checkout and purchase methods turn EduStoreData items into
 * FirebaseAnalytics item Bundles.
 */
package series.test.online.com.onlinetestseries.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.api.ZopimChatApi;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.PreChatForm;
import com.zopim.android.sdk.prechat.ZopimChatActivity;
import com.zopim.android.sdk.store.Storage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.BaseMaterialFragment;
import series.test.online.com.onlinetestseries.DashboardFragment;
import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.TestAnalysisPagerFragment;
import series.test.online.com.onlinetestseries.TestInstructionsFragment;
import series.test.online.com.onlinetestseries.TestPackageObjectItem;
import series.test.online.com.onlinetestseries.loginsignup.LoginFragment;
import series.test.online.com.onlinetestseries.model.ProductPrice;
import series.test.online.com.onlinetestseries.model.QuestionData;
import series.test.online.com.onlinetestseries.model.SectionData;
import series.test.online.com.onlinetestseries.signup.SignUpFragment;
import series.test.online.com.onlinetestseries.smshandler.SmsListener;
import series.test.online.com.onlinetestseries.smshandler.SmsReceiver;
import series.test.online.com.onlinetestseries.store.EduStoreData;
import series.test.online.com.onlinetestseries.webservices.WebServiceConstants;

public class CommonUtils 
{
	public static final String TEST_SCREEN_CLICKED = "is_test_listing_clicked";
	public final static int MODE_TEST_PACKAGES = 0;
	public final static int MODE_MY_PACKAGES = 1;
	/**
	 * Request code that checkPermission passes with its camera and storage request, so the
	 * fragment's permission-result callback can tell which request is answering.
	 */
	public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123  ;
	/**
	 * Request code that checkCalPermission passes with its calendar request; it must differ from
	 * the storage code so the two results can be told apart.
	 */
	public final static int MY_PERMISSIONS_REQUEST_READ__WRITE_CALENDAR = 124  ;
	/**
	 * True while a status dialog from showStatusMessageDialog is on screen. While it is set, a new
	 * status dialog is built and wired but never shown. Its buttons clear the flag, and so do
	 * TakeUserToLogin and moveToDashboard.
	 */
	private static boolean isBuilderShowing = false;

	public enum BuildConfig {
		DEBUG, VERBOSE,  WARN
	};
	
	/**
	 * Process-wide static map. It is a plain HashMap, so callers on different threads must do
	 * their own locking.
	 */
	public static final HashMap<String, Integer> clickePosHashmap = new HashMap<String, Integer>();

	/**
	 * Stores value under key in the shared jsonObject. putOpt writes only when both key and value
	 * are non-null, so passing null leaves any earlier value in place rather than removing it.
	 */
	public static void add(String key, Object value) {
		try{

			// Recreates the store if it is ever null, so add always has an object to write into.
			if(jsonObject == null)
				jsonObject = new JSONObject();
			jsonObject.putOpt(key, value);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Resets navigation to the first back-stack entry, shows LoginFragment and clears the session.
	 * The whole reset is skipped when the top fragment's simple name already contains
	 * "LoginFragment", so repeated calls don't stack login screens or log out twice.
	 */
	public static void TakeUserToLogin( FragmentActivity activity) {
		// Clears the status-dialog flag, because this path runs after a dialog button and the next
		// status dialog must be able to show.
		isBuilderShowing = false;
		if(activity != null) {

			final Fragment fragment = getTopFragment(activity
					.getSupportFragmentManager());
			if (!fragment.getClass().getSimpleName().contains("LoginFragment")) {
				// Entry 0 is the oldest back-stack entry; popping to it through
				// BaseMaterialFragment.popBackStackTo drops every screen the user pushed before
				// login is added.
				FragmentManager.BackStackEntry fre = activity
						.getSupportFragmentManager().getBackStackEntryAt(0);
				BaseMaterialFragment.popBackStackTo(activity.getSupportFragmentManager(), fre);
				final LoginFragment fragmentLogin = new LoginFragment();

				addFragment(fragmentLogin, activity);
				// Logout runs after the login screen is queued, using the activity's base context
				// to wipe preferences and chat state.
				doLogout(activity.getBaseContext());
			}
		}

	}
	/**
	 * Like TakeUserToLogin, but lands on DashboardFragment and passes parm_first_time to it under
	 * "first_time". Nothing happens when the dashboard is already on top or the back stack is
	 * empty.
	 */
	public static void moveToDashboard(FragmentActivity activity, boolean parm_first_time) {
		isBuilderShowing = false;
		if(activity != null) {

			final Fragment fragment = getTopFragment(activity
					.getSupportFragmentManager());
			if (!fragment.getClass().getSimpleName().contains("DashboardFragment")) {

				FragmentManager fm = activity.getSupportFragmentManager();
				// With an empty back stack there is no entry 0 to pop to, so the dashboard is not
				// added at all.
				if(fm.getBackStackEntryCount() > 0) {

					FragmentManager.BackStackEntry fre = fm
							.getBackStackEntryAt(0);
					BaseMaterialFragment.popBackStackTo(activity.getSupportFragmentManager(), fre);
					final DashboardFragment fragmentNext = new DashboardFragment();
					Bundle b = new Bundle();
					b.putBoolean("first_time", parm_first_time);
					fragmentNext.setArguments(b);
					addFragment(fragmentNext, activity);
				}
			}
		}

	}

	/**
	 * Reads a value from the shared jsonObject; opt returns null for a missing key, and so does
	 * this method when the store is null or lookup throws.
	 */
	public static Object getValue(String key) {
		try{
			if(jsonObject != null) {
				return jsonObject.opt(key);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Key-value store shared by every caller in the process through add and getValue. It lives as
	 * long as the class is loaded and is never cleared here.
	 */
	private static JSONObject jsonObject = new JSONObject();

	/**
	 * Title-cases each run of ASCII letters and leaves other characters as they are. The pattern
	 * is case-insensitive, so "hELLO wORLD" becomes "Hello World" and "o'neil" becomes "O'Neil",
	 * because the apostrophe splits the run. Digits and letters outside A-Z are never matched.
	 */
	public static String capitalize(String str)
	{
		// capitalize the first letter of the words in str.
		final Pattern capsPattern = Pattern
				.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
		final Matcher m = capsPattern.matcher(str);
		final StringBuffer buf = new StringBuffer(str.length());
		while (m.find()) {
			// The replacement holds only letters, so appendReplacement never meets the $ or
			// backslash characters it would treat specially.
			m.appendReplacement(buf, m.group(1).toUpperCase() + m.group(2).toLowerCase());
		}
		return m.appendTail(buf).toString();
	}

	/**
	 * Builds visitor details from stored preferences and hands off to the four-argument overload.
	 * A preference that is empty or holds the literal text "null" is sent as an empty string
	 * instead.
	 */
	public static void supportChatStart(Context mActivity) {
		String name = "";
		String email = "";
		String mobileNo = "";

		// Treats the string "null" as absent, since a stored value can hold that text rather than
		// a real name.
		if(!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "name")) && 
				!OnlineTestPreferences.getString(mActivity, "name").equals("null")){
			name = OnlineTestPreferences.getString(mActivity, "name");
		}

		if(!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "email")) && 
				!OnlineTestPreferences.getString(mActivity, "email").equals("null")){
			email = OnlineTestPreferences.getString(mActivity, "email");
		}

		if(!TextUtils.isEmpty(OnlineTestPreferences.getString(mActivity, "mobile_number")) && 
				!OnlineTestPreferences.getString(mActivity, "mobile_number").equals("null")){
			mobileNo = OnlineTestPreferences.getString(mActivity, "mobile_number");
		}
		// Argument order is phone, email, name, matching the overload's parameters.
		supportChatStart(mActivity, mobileNo, email, name);
	}

	/**
	 * Sets the visitor details in the ZopimChat SDK before starting its chat activity, so the
	 * session opens with these values. A pre-chat form requires name, email, phone and message,
	 * all editable, so the user can correct anything passed in.
	 */
	public static void supportChatStart(final Context mActivity, final String phone, final String email, final String name){
		ZopimChat.setVisitorInfo(new VisitorInfo.Builder()
		.phoneNumber(phone)
		.email(email)
		.name(name)
		.build());

		PreChatForm form = new PreChatForm.Builder().name(PreChatForm.Field.REQUIRED_EDITABLE)
				.email(PreChatForm.Field.REQUIRED_EDITABLE)
				.phoneNumber(PreChatForm.Field.REQUIRED_EDITABLE)
				.message(PreChatForm.Field.REQUIRED_EDITABLE)
				.build();

		ZopimChat.SessionConfig config = new ZopimChat.SessionConfig()
		.preChatForm(form)
		.department("My memory");

		ZopimChatActivity.startActivity(mActivity,config);
	}


	/**
	 * Reports whether the active network is connected. A null context, or no active network at
	 * all, gives false.
	 */
	public static boolean isConnectionAvailable(Context mContext) {
		if (mContext != null) {

			NetworkInfo info = ((ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns whatever fragment the manager holds for resId, or null when that container is empty.
	 */
	public static Fragment getTopVisibleFragment(FragmentManager mFragmentManger, int resId) {
		final Fragment topFragment = mFragmentManger.findFragmentById(resId);
		return topFragment;

	}

	/**
	 * Every navigation helper here treats the fragment in R.id.fragment_container as the current
	 * screen.
	 */
	public static Fragment getTopFragment(FragmentManager mFragmentManger) {
		return CommonUtils.getTopVisibleFragment(mFragmentManger,
				R.id.fragment_container);

	}


	/**
	 * Input uses "HH" (0-23 hours), so a time like "13:05:00" is read as a 24-hour time.
	 * An unparseable string leaves dt null, and setTime then throws.
	 */
	public static CharSequence parseDate(String string,boolean bold) {

		final SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date dt = null;
		try {
			dt = input.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final Calendar c = Calendar.getInstance();
		c.setTime(dt);

		new DateFormat();
		// Hour 0 is taken to mean no time of day, so only the date is shown. Otherwise bold uses a
		// 12-hour clock with AM/PM, and 13:05 prints as 01:05 PM. The plain form uses kk, which
		// counts 1-24; hour 0 is handled above, so it never prints 24 and 13:05 stays 13:05.
		if(c.get(Calendar.HOUR_OF_DAY) == 0) {
			if(bold)
				return DateFormat.format("dd MMM yyyy", dt);
			else
				return DateFormat.format("dd-MM-yyyy", dt);
		}else {
			if(bold)
				return DateFormat.format("dd MMM yyyy hh:mm a", dt);
			else
				return DateFormat.format("dd-MM-yyyy kk:mm", dt);

		}

	}

	/**
	 * Reformats the input as day/month/year followed by the weekday name in parentheses, using the
	 * default locale. Unparseable input leaves dt null, and format then throws.
	 */
	public static String returnDayOfWeek(String datetoTran) {

		final SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date dt = null;
		try {
			dt = input.parse(datetoTran);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy (EEEE)");
		return sdf2.format(dt);
	}

	/**
	 * Converts a 24-hour input time into a 12-hour clock time with a marker, so "13:05:00" gives
	 * "01:05 PM" in an English locale. Unparseable input leaves dt null, and format then throws.
	 */
	public static String returnTimeFromDate(String datetoTran) {

		final SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = null;
		try {
			dt = input.parse(datetoTran);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		final SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm aa");

		String myTime = sdf2.format(dt);

		// Noon, shown as "12:00 PM" or its dotted locale form, is relabelled "Noon", e.g.
		// "12:00 PM" becomes "12:00 Noon". The replace calls cover the upper-case, lower-case and
		// dotted spellings.
		if (myTime.equalsIgnoreCase("12:00 PM") || myTime.equalsIgnoreCase("12:00 p.m.")) {
			myTime = myTime.replace("PM", "Noon");
			myTime = myTime.replace("pm", "Noon");
			myTime = myTime.replace("p.m.", "Noon");
		}

		return  myTime;
	}


	/**
	 * Any view attached to the window works, because only its window token is used. A null context
	 * or view makes the call a no-op.
	 */
	public static void hideKeypad(Context mContext,View vi) {
		if(mContext != null && vi != null) {
			final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(vi.getWindowToken(),0);
		}


	}

	/**
	 * Picks the network's country ISO code first and the device locale's country second. It falls
	 * back to "IN" when both are empty or when either lookup throws, for example when no telephony
	 * service is present.
	 */
	public static String getCountryCode(Context mContext){
		String countryCode = "IN";

		try {
			final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String networkCountryCode = tm.getNetworkCountryIso();
			// With no SIM or network the ISO string is empty, so the locale setting is used
			// instead.
			if(TextUtils.isEmpty(networkCountryCode)) {
				networkCountryCode = mContext.getResources().getConfiguration().locale.getCountry();
			}

			if(!TextUtils.isEmpty(networkCountryCode)) {
				countryCode = networkCountryCode;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryCode;
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, unlike the zero flag used
	 * by showKeypadWithDelay.
	 */
	public static void showKeypad(Context mContext, View vi) {

		if(mContext != null && vi != null) {

			final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(vi, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Shows the keyboard parm_delay_time milliseconds later, giving the view time to be laid out
	 * and focused before the input method is asked.
	 */
	public static void showKeypadWithDelay(final Context mContext, final View vi,int parm_delay_time) {

		if(mContext != null && vi != null) {
			// Focus is requested at once so the view is the focused editor when the delayed
			// showSoftInput runs.
			vi.requestFocus();
			vi.postDelayed(new Runnable() {

				public void run() {
					final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(vi, 0);

				}
			}, parm_delay_time);
		}
	}


	/**
	 * Clears the app's stored session, the Facebook login and the chat SDK's local data and
	 * visitor details. A null context does nothing.
	 */
	public static void doLogout(Context mContext) {
		if(mContext == null)
			return;
		OnlineTestPreferences.logout(mContext);
		LoginManager.getInstance().logOut();


		// Chat cleanup is last and wrapped on its own, so if it throws, the preference and
		// Facebook logout have already run.
		try {
			ZopimChatApi.getDataSource().clear();
			ZopimChatApi.clearPushToken();
			ZopimChatApi.setVisitorInfo(null);
			Storage.INSTANCE.clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean isValidEmail(String email) {

		final Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		final Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	/**
	 * matches() tests the whole string, so only letters, dots and spaces are accepted, and an
	 * empty string fails because of the +.
	 */
	public static boolean isValidName(String name) {

		final Pattern pattern = Pattern.compile("[A-Za-z. ]+$");
		final Matcher matcher = pattern.matcher(name);

		return matcher.matches();
	}

	/**
	 * Single-line text of ASCII letters, digits, space and the listed punctuation. Inside the
	 * class, ",-_" is a range from comma to underscore, so every character in that span passes
	 * too, including [, ] and \. Newlines and non-ASCII letters fail.
	 */
	public static boolean isValidAddress(String name) {

		final Pattern pattern = Pattern.compile("^[0-9a-zA-Z,-_~!@#$%^&*()+{}|:\"<>?`=\\;',./ ]+$");
		final Matcher matcher = pattern.matcher(name);

		return matcher.matches();
	}


	/**
	 * Letters and spaces only: two words separated by a space pass, while a hyphen, digit or dot
	 * fails, as does an empty string.
	 */
	public static boolean isValidCity(String name) {

		final Pattern pattern = Pattern.compile("^[A-Za-z ]+$");
		final Matcher matcher = pattern.matcher(name);

		return matcher.matches();
	}


	/**
	 * Compiles regEx on every call and needs it to match the whole of name. A malformed pattern
	 * throws PatternSyntaxException.
	 */
	public static boolean isValidData(String regEx,String name) {

		final Pattern pattern = Pattern.compile(regEx);
		final Matcher matcher = pattern.matcher(name);

		return matcher.matches();
	}

	/**
	 * One or more digits 0-9 with nothing else, so "007" passes while "-5", "1.5" and "" fail.
	 */
	public static boolean isValidNumeric(String name) {

		final Pattern pattern = Pattern.compile("^(\\d)+$");
		final Matcher matcher = pattern.matcher(name);

		return matcher.matches();
	}

	/**
	 * Exactly ten digits; a leading + or country prefix, spaces or dashes all make it fail.
	 */
	public static boolean isValidMobile(String mobile) {

		final Pattern pattern = Pattern.compile("^[0-9]{10}$");
		final Matcher matcher = pattern.matcher(mobile);

		return matcher.matches();
	}


	/**
	 * Accepts the same characters as isValidName; with matches() both return the same result for
	 * every input.
	 */
	public static boolean isValidText(String name) {

		final Pattern pattern = Pattern.compile("^[A-Za-z. ]+$");
		final Matcher matcher = pattern.matcher(name);

		return matcher.matches();
	}

	/**
	 * Formats a second count as HH:MM:SS. For 3725, hours = 1, minutes = (3725 % 3600) / 60 = 2
	 * and seconds = 5, giving "01:02:05". Hours are not capped, so 360000 seconds prints
	 * "100:00:00".
	 */
	public static String getCountDownStringInMinutes(int timeInSeconds)
	{
		String stopWatch = "";
		final int hours = timeInSeconds/3600;
		final int mins = (timeInSeconds % 3600) / 60;
		final int secs = timeInSeconds % 60;

		stopWatch = CommonUtils.twoDigitString(hours)+":"+CommonUtils.twoDigitString(mins)+
				":"+CommonUtils.twoDigitString(secs);
		return stopWatch;


	}

	/**
	 * Pads 0-9 to two digits ("7" becomes "07"); 10 and above print unchanged.
	 */
	private static String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	/**
	 * Shows a single status dialog whose message and buttons depend on status. "error",
	 * "not-exist", "disable", "failure" and "success" each have their own branch, and any other
	 * value shows the logged-out message and can't be cancelled. status must be non-null, and the
	 * button handlers cast mActivity to FragmentActivity, so it must be one.
	 */
	public static void showStatusMessageDialog(final String status,  String parm_Message,final Context mActivity,final boolean isInnerScreen) {

		if(mActivity == null) {
			return;
		}else if (mActivity instanceof Activity) {
			if (((Activity) mActivity).isFinishing()) {
				// Do nothing!
				return;
			}
		}

		// Inflated without a parent; the dialog becomes its parent when setContentView runs.
		final LinearLayout contentView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.layout_error_dialog, 
				null, 
				false);

		final TextView content = (TextView) contentView.findViewById(R.id.content);

		final TextView txtPositive = (TextView) contentView.findViewById(R.id.action_ok);
		final TextView txtNegative = (TextView) contentView.findViewById(R.id.action_cancel);
		FontUtils.applyFont(txtPositive, 1002);
		FontUtils.applyFont(txtNegative, 1002);

		final Dialog builder = new Dialog(mActivity);
		final WindowManager.LayoutParams winLayoutParams = builder.getWindow().getAttributes();
		builder.getWindow();
		// requestWindowFeature must come before setContentView, or the window rejects it once
		// content has been added.
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		winLayoutParams.gravity = Gravity.CENTER;
		builder.getWindow().setAttributes(winLayoutParams);
		builder.setContentView(contentView);

		// The dialog is shown before its text and buttons are set; the later changes still appear
		// because they update live views.
		if(!isBuilderShowing) {
			builder.show();
			isBuilderShowing =  true ;	 
		}

		txtNegative.setText("OK");

		 
		// Only "not-exist" and "disable" make the positive button visible, so that button is only
		// ever clicked in those two cases. In both, the negative button reads CANCEL.
		if (status.equalsIgnoreCase("error")) {
			parm_Message = mActivity.getResources().getString(R.string.error_msg);
			txtPositive.setVisibility(View.GONE);
		} else if (status.equalsIgnoreCase("not-exist")) {
			txtPositive.setVisibility(View.VISIBLE);
			txtNegative.setText("CANCEL");
			parm_Message = mActivity.getResources().getString(R.string.not_exist_msg);
		} else if (status.equalsIgnoreCase("disable")) {
			txtNegative.setText("CANCEL");
			txtPositive.setVisibility(View.VISIBLE);
			parm_Message = mActivity.getResources().getString(R.string.disable_msg);
		} else if (status.equalsIgnoreCase("failure")) {
			// On an inner screen the caller's message is replaced and the dialog can't be
			// dismissed by back or outside touch. Elsewhere an empty message gets the generic
			// failure text and a non-empty one is kept; a null message would throw at length().
			if(isInnerScreen) {
				parm_Message = mActivity.getResources().getString(R.string.failure_logged_out_msg);
				builder.setCancelable(false);
				builder.setCanceledOnTouchOutside(false);
			}else if(parm_Message.length()==0) {	 
				parm_Message = mActivity.getResources().getString(R.string.failure_msg);
			}
			txtPositive.setVisibility(View.GONE);
		} else if (status.equalsIgnoreCase("success")) {
			txtPositive.setVisibility(View.GONE);
		} else {

			txtPositive.setVisibility(View.GONE);
			parm_Message = mActivity.getResources().getString(R.string.failure_logged_out_msg);
			builder.setCancelable(false);
			builder.setCanceledOnTouchOutside(false);

		}
		// parm_Message is reassigned above, so it isn't effectively final; this copy is what the
		// click handlers can capture.
		final String tempString = parm_Message;
		content.setText(tempString);
		// Dismisses, clears the flag, then opens the matching web page in a browser.
		txtPositive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.dismiss();
				isBuilderShowing = false;
				String url = "";
				if (status.equalsIgnoreCase("disable")) {
					url = "https://www.examportal.example/institute/login";
				}else if (status.equalsIgnoreCase("not-exist")) {
					url = "https://www.examportal.example/institute/login?lr=register&pc=0";
				}
				final Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
				intentBrowser.setData(Uri.parse(url));
				mActivity.startActivity(intentBrowser);
				// On an inner screen the user is also sent back to login after the browser opens.
				if(isInnerScreen) {
					TakeUserToLogin((FragmentActivity) mActivity);
				}
			}
		});

		// For "failure" the next step depends on the message text and the screen. Any other status
		// sends the user back to login.
		txtNegative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				builder.dismiss();
				isBuilderShowing = false;
				if(status.equalsIgnoreCase("failure")) {
					// A message containing "SignUp" opens SignUpFragment instead of login; a
					// non-inner failure without it just closes the dialog.
					if (tempString.contains("SignUp")) {
						CommonUtils.addFragment(new SignUpFragment(), (FragmentActivity) mActivity);	
					} else if(isInnerScreen) {
						TakeUserToLogin((FragmentActivity) mActivity);	
					}
				}else {
					TakeUserToLogin((FragmentActivity) mActivity);	
				}
			}
		});



	}

	/**
	 * Builds a dialog with one radio button per language key, each labelled "key : package name".
	 * Every button carries the key as its plain tag and the package item under R.id.itemObj, so
	 * the shared onclickListener can read both. The dialog is returned so the caller can dismiss
	 * it after a choice.
	 */
	public static Dialog showMultiLanguageAlert(final LayoutInflater inflater
			, final LinkedHashMap<String, String> mHasMapToshow, final ArrayList<String> sortedList, final TestPackageObjectItem parm_test_package_object_item, final Context mActivity, final View.OnClickListener onclickListener) {

		final LayoutInflater l = LayoutInflater.from(mActivity);

		final LinearLayout mainView = (LinearLayout) l.inflate(R.layout.dialog_test_multilangauge, null, false);

		final int mSize = mHasMapToshow.size();
		final RadioButton[] rb = new RadioButton[mSize];
		// Clears whatever the layout inflated with, so the dialog shows only the buttons added
		// below.
		mainView.removeAllViews();

		if(mainView.getChildCount() ==0) {
			for (int i = 0; i < mSize; i++) {
				// sortedList decides the display order and must hold at least as many keys as the
				// map has entries.
				final String key_value = sortedList.get(i);
				rb[i]  = new RadioButton(mActivity);
				rb[i].setOnClickListener(onclickListener);

				rb[i].setTag(key_value);
				rb[i].setPadding(30,20,30,20);
				rb[i].setButtonDrawable(mActivity.getResources().getDrawable(R.drawable.material_checkbox_bg));
				rb[i].setText(key_value+" : "+parm_test_package_object_item.getName());
				rb[i].setTag(R.id.itemObj, parm_test_package_object_item);
				mainView.addView(rb[i]);
			}
		}
		final Dialog builder = new Dialog(mActivity, R.style.customDialogStyle);
		builder.setContentView(mainView);
		builder.setTitle("Choose your language");
		builder.show();
		return builder;
	}


	/**
	 * Routes a test item by status: "Attempt" and "Resume" open TestInstructionsFragment, and any
	 * other status opens TestAnalysisPagerFragment. Each route logs its own analytics event, and
	 * the item's details go to the screen as arguments.
	 */
	public static void moveToNextScreen(final TestPackageObjectItem cur_object_item_to_process , final String parm_test_id, final Context activity) {
		BaseMaterialFragment screen_temp = null;

		if(cur_object_item_to_process.getTestStatus().equalsIgnoreCase("Attempt")) {
			screen_temp = new TestInstructionsFragment();
			pushCustomEvent(activity, "test_attempt_start", "Test Attempt Start");
		}else if(cur_object_item_to_process.getTestStatus().equalsIgnoreCase("Resume")) {
			screen_temp = new TestInstructionsFragment();
			pushCustomEvent(activity, "test_start_resume", "Test Start Resume");
		}else
		{
			screen_temp = new TestAnalysisPagerFragment();
			pushCustomEvent(activity, "test_analysis_start", "Test Analysis Start");
		}

		// These argument keys are what the target fragments read; the item's description travels
		// under "type".
		final Bundle b = new Bundle();
		b.putString("selected_test_name", cur_object_item_to_process.getName());
		b.putString("test_id", parm_test_id);
		b.putString("package_id", cur_object_item_to_process.getPackageId());
		b.putString("type", cur_object_item_to_process.getDescription());
		b.putString("resume_id", cur_object_item_to_process.getResumeId());
		b.putString("package_name", cur_object_item_to_process.getPackageName());
		screen_temp.setArguments(b);
		if (activity != null) {
			BaseMaterialFragment.addToBackStack((FragmentActivity) activity, screen_temp);
		}

	}



	/**
	 * Returns the entries reordered by value, using String's case-sensitive order, so "Zebra"
	 * sorts before "apple". Collections.sort is stable, so equal values keep the input map's
	 * order. A null value throws.
	 */
	public static LinkedHashMap<String, String> sortByComparatorForString(Map<String, String> unsortedMap) {
		// Convert Map to List
		List<Map.Entry<String, String>> list =new LinkedList<Map.Entry<String, String>>(unsortedMap.entrySet());
		// Sort list with comparator, to compare the Map values
		Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
			public int compare(Map.Entry<String, String> obj1,
					Map.Entry<String, String> obj2) {
				return (obj1.getValue()).compareTo(obj2.getValue());
			}
		});
		// Convert sorted map back to a Map
		Map<String, String> sortedMap = new LinkedHashMap<String, String>();
		// A LinkedHashMap keeps insertion order, which is what carries the sorted order to the
		// caller.
		for (Iterator<Map.Entry<String, String>> it = list.iterator(); it.hasNext();) {
			final Map.Entry<String, String> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return (LinkedHashMap<String, String>) sortedMap;
	}


	/**
	 * From API 23 on, camera and storage read access are checked at run time. If both are granted
	 * it returns true; otherwise it asks for both through the fragment and returns false, and the
	 * answer arrives in that fragment's permission-result callback with request code 123. Below 23
	 * these are granted at install, so it returns true.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean checkPermission(Context activity, Fragment fragment) {

		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(activity,
					android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(activity,
					android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED            
					) 
			{

				return true;
			} else {

				fragment.requestPermissions(
						new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
			}

		} else {

			return true;
		}
		return false;
	}

	/**
	 * Same flow as checkPermission for calendar read and write, using request code 124.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean checkCalPermission(Context activity, Fragment fragment) {

		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(activity,
					android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(activity,
					android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED            
					) 
			{

				return true;
			} else {

				fragment.requestPermissions(
						new String[]{android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR},
						MY_PERMISSIONS_REQUEST_READ__WRITE_CALENDAR);
			}

		} else {

			return true;
		}
		return false;
	}

	/**
	 * Orders questions by sequence id as integers, so 9 comes before 10, which plain text order
	 * would reverse. Ties keep their input order, and the result is a LinkedHashMap in that order.
	 */
	public static LinkedHashMap<String, QuestionData> sortByComparator(Map<String, QuestionData> unsortMap) {

		// Convert Map to List
		List<Map.Entry<String, QuestionData>> list = 
				new LinkedList<Map.Entry<String, QuestionData>>(unsortMap.entrySet());

		// Sort list with comparator, to compare the Map values
		Collections.sort(list, new Comparator<Map.Entry<String, QuestionData>>() {
			public int compare(Map.Entry<String, QuestionData> o1,
					Map.Entry<String, QuestionData> o2) {
				return (Integer.valueOf(o1.getValue().getSequenceId()).
						compareTo(Integer.valueOf(o2.getValue().getSequenceId())));
			}
		});

		// Convert sorted map back to a Map
		Map<String, QuestionData> sortedMap = new LinkedHashMap<String, QuestionData>();
		for (Iterator<Map.Entry<String, QuestionData>> it = list.iterator(); it.hasNext();) {
			final Map.Entry<String, QuestionData> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return (LinkedHashMap<String, QuestionData>) sortedMap;
	}


	/**
	 * Same ordering as sortByComparator, applied to sections by their sequence id.
	 */
	public static LinkedHashMap<String, SectionData> sortBySection(Map<String, SectionData> unsortMap) {

		// Convert Map to List
		List<Map.Entry<String, SectionData>> list = 
				new LinkedList<Map.Entry<String, SectionData>>(unsortMap.entrySet());

		// Sort list with comparator, to compare the Map values
		Collections.sort(list, new Comparator<Map.Entry<String, SectionData>>() {
			public int compare(Map.Entry<String, SectionData> o1,
					Map.Entry<String, SectionData> o2) {
				return (Integer.valueOf(o1.getValue().getSequenceId()).
						compareTo(Integer.valueOf(o2.getValue().getSequenceId())));
			}
		});

		// Convert sorted map back to a Map
		Map<String, SectionData> sortedMap = new LinkedHashMap<String, SectionData>();
		for (Iterator<Map.Entry<String, SectionData>> it = list.iterator(); it.hasNext();) {
			final Map.Entry<String, SectionData> entry = it.next();
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return (LinkedHashMap<String, SectionData>) sortedMap;
	}


	/**
	 * Pushes fragmentNext unless the top screen is already of a class with the same simple name,
	 * so tapping into the current screen twice doesn't stack a duplicate. The container must hold
	 * a fragment, since its class is read directly.
	 */
	public static void addFragment(final BaseMaterialFragment fragmentNext, FragmentActivity act) {
		Fragment curFrag = CommonUtils.getTopFragment(act.getSupportFragmentManager());

		if(!fragmentNext.getClass().getSimpleName().equals(curFrag.getClass().getSimpleName())) {
			BaseMaterialFragment.addToBackStack(act, fragmentNext);
		}
	}

	/**
	 * Sets the text to prefix, a space, then content, with prefix in color1 and content in color2.
	 * The two values are ARGB colors, not resource ids. A missing or finishing activity leaves the
	 * view untouched.
	 */
	public static void setDifferentColoredSizedSpan(Context mActivity, String prefix,
													String content, int color1, int color2, 
													final TextView txtOfferLabelPrefix) {
		if (mActivity == null) {
			return;
		} else if (mActivity instanceof Activity) {
			if (((Activity) mActivity).isFinishing()) {
				// Do nothing!
				return;
			}
		}

		final Spannable spanPrefix = new SpannableString(prefix);
		spanPrefix.setSpan(new ForegroundColorSpan(color1), 0,
				prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		final Spannable spanContent = new SpannableString(content);
		spanContent.setSpan(new ForegroundColorSpan(color2), 0,
				content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		// TextUtils.concat keeps each part's spans, so the two colors survive the join.
		txtOfferLabelPrefix.setText(TextUtils.concat(spanPrefix," ", spanContent));
	}


	/**
	 * Like setDifferentColoredSizedSpan, but gives prefix and content different text sizes instead
	 * of colors.
	 */
	public static void setDifferentSizedSpan(Context mActivity, String prefix,
			String content, int size1, int size2, 
			final TextView txtOfferLabelPrefix) {
		if (mActivity == null) {
			return;
		} else if (mActivity instanceof Activity) {
			if (((Activity) mActivity).isFinishing()) {
				// Do nothing!
				return;
			}
		}

		final Spannable spanPrefix = new SpannableString(prefix);
		// The one-argument AbsoluteSizeSpan reads the size as pixels, so callers wanting dp must
		// convert first, for example with dpToPx.
		spanPrefix.setSpan(new AbsoluteSizeSpan(size1), 0, 
				prefix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


		final Spannable spanContent = new SpannableString(content);
		spanContent.setSpan(new AbsoluteSizeSpan(size2), 0, 
				content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


		txtOfferLabelPrefix.setText(TextUtils.concat(spanPrefix," ", spanContent));
	}


	/**
	 * Shows word1 followed by a space and an asterisk in the negative_marks_color resource,
	 * marking a field as mandatory.
	 */
	public static void setMandateFieldsTextProfilePreText(String word1, Context mActivity, 
			final TextView txtOfferLabelPrefix) {
		if (mActivity == null) {
			return;
		} else if (mActivity instanceof Activity) {
			if (((Activity) mActivity).isFinishing()) {
				// Do nothing!
				return;
			}
		}
		final SpannableStringBuilder text = new SpannableStringBuilder();
		text.append(word1+" ");
		text.append(getKeyword("*",mActivity.getResources().getColor(R.color.negative_marks_color)));
		txtOfferLabelPrefix.setText(text);

	}


	/**
	 * Serializes with a new default Gson each call; a null argument gives the string "null".
	 */
	public static String objectToJsonString(Object responseMap) {
		final Gson gson = new Gson();
		return  gson.toJson(responseMap); 
	}


	/**
	 * Wraps content in one foreground-color span covering all of it.
	 */
	private static SpannableString getKeyword(String content, int color) {
		final SpannableString ss = new SpannableString(content);
		ss.setSpan(new ForegroundColorSpan(color), 0,
				content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}


	/**
	 * Divides by the system display density and truncates, so 45 px at density 2.0 is 22 dp, not
	 * 22.5.
	 */
	public static int pxToDp(float px) {
		final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		final float dp = px / (displayMetrics.density);
		return (int) dp;
	}


	/**
	 * Multiplies by the system density and truncates, so 3 dp at density 1.5 gives 4 px, not 4.5.
	 */
	public static int dpToPx(float dp) {
		final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
		final float px = dp * (displayMetrics.density);
		return (int) px;
	}

	/**
	 * Shows the fixed no-connection message. The context is cast to Activity inside the try, so a
	 * non-Activity context throws there, is caught, and no dialog appears.
	 */
	public static void createErrorMessageAlertDialog(Context mContext) {

		if(mContext == null)
			return;

		try {
			// A finishing activity can't host a new window, so the dialog is skipped.
			if (((Activity) mContext).isFinishing()) {
				// Do nothing!
				return;
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);
			builder.setMessage(
					"No internet connection available please connect and try again.")
					.setCancelable(true)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the error message alert dialog.
	 * 
	 * @param mContext
	 *            the context to show the dialog in
	 * @param message
	 *            the message to show
	 */
	public static void createErrorMessageAlertDialog(Context mContext,
			String message) {

		if(mContext == null) {
			return;
		}else if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				// Do nothing!
				return;
			}
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message)
		.setCancelable(true)
		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Lists two contact options. Tapping the first opens an email draft through shareToGMail, and
	 * tapping the second opens the dialler with the support number.
	 */
	public static void showContactDialog(final Context mContext,
			final Fragment mBaseMaterialFragment) {

		if(mContext == null) {
			return;
		}else if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				// Do nothing!
				return;
			}
		}

		final CharSequence[] sequence = { "Email: support@examportal.example","Phone: +91-100-5550100 (8 AM - 8 PM)" };

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle("For all your queries, suggestions or issues, get in touch through:");
		dialogBuilder.setItems(sequence, new Dialog.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					final String[] TO = { "support@examportal.example" };

					String subject = "Support";

					CommonUtils.shareToGMail(mContext,TO,subject);


				}else if (which == 1) {
					final Uri number = Uri.parse("tel:+91-100-5550100");
					// ACTION_DIAL only fills in the dialler and needs no call permission. A device
					// with no dialler raises an exception, which is turned into a toast.
					final Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
					try {
						mContext.startActivity(callIntent);
					} catch (Exception e) {
						Toast.makeText(mContext, "There is no calling supported activity available.", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		dialogBuilder.setCancelable(true).setNegativeButton(
				"OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * ACTION_CALL places the call straight away, so the caller must already hold the CALL_PHONE
	 * permission. No activity handles a failure here.
	 */
	public static void intentToCall(Context mContext) {
		final Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:+91-100-5550100"));
		mContext.startActivity(callIntent);
	}


	/**
	 * Turns the "values" array of {"key","value"} objects into a map in array order. A missing key
	 * or value reads as an empty string. A repeated key keeps its first position but takes the
	 * later value. A missing or empty array gives an empty map.
	 */
	public static LinkedHashMap<String,String> getDynamicValueArrayList(JSONObject json_object) {
		final LinkedHashMap<String,String> mhasmap_value = new LinkedHashMap<String, String>();
		JSONObject jo_inside = null;
		final JSONArray jarray = json_object.optJSONArray("values");
		if(jarray != null && jarray.length() > 0) {
			for(int i = 0 ; i < jarray.length(); i++) {
				jo_inside = jarray.optJSONObject(i);
				mhasmap_value.put(jo_inside.optString("key"), jo_inside.optString("value"));
			}
		}
		return mhasmap_value;
	}


	/**
	 * Wraps text in an HTML page that loads a font from the app's assets and sets grey 14px body
	 * text. text is inserted as is, so any markup in it is rendered.
	 */
	public static String getFormattedHtmlText(String text) {
		return  "<html><head>" + "<style>" + "@font-face {font-family: 'HelveticaNeueLTCom_MdCn';"+
				"src: url('file:///android_asset/HelveticaNeueLTCom_MdCn.ttf');}"+ "body {font-family: 'HelveticaNeueLTCom_MdCn';" +
				" color:#666666; " + "font-size: 14px;}"+ "</style></head>" + "<body>" + text + "</body></html>";

	}

	/**
	 * Returns the installed version name, cut at the first hyphen so any suffix is dropped. It
	 * returns "" if the package can't be found.
	 */
	public static String getVersionName(Context context){
		String version ="";

		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0 );
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(version.contains("-")){
			version = version.split("-")[0];
		}
		return version;
	}

	/**
	 * Opens this app's page in an installed store app through the market: scheme.
	 */
	public static void openPlayStore(Context context){
		String storename = context.getPackageName();
		try {
			final Intent i = new Intent();
			context.getPackageManager().getLaunchIntentForPackage(storename);
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + storename)));
		} catch (ActivityNotFoundException e) {

			// If no app handles market: links, the same page opens through an http link in a
			// browser.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://play.google.com/store/apps/details?id=" + storename)));
		}
	}


	/**
	 * Starts a plain-text email to the given addresses with the subject set. When an installed
	 * activity's package ends in ".gm" or its class name contains "gmail", the intent is pinned to
	 * it; otherwise the system picks a handler.
	 */
	public static void shareToGMail(Context context,String[] to,String subject) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		emailIntent.setType("text/plain");

		// See if I can find google mail...
		final List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(emailIntent, 0);

		ResolveInfo best = null;
		// Every match is checked without stopping, so when several qualify, the last one wins.
		for(final ResolveInfo info : matches)
			if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
				best = info;
		if (best != null)
			emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		// With no mail handler at all, startActivity throws ActivityNotFoundException.
		context.startActivity(emailIntent);
	}


	/**
	 * Opens a share chooser with the stored "share_text", a blank line and the app-open link, then
	 * logs the share event. Any exception skips the event and is swallowed silently.
	 */
	public static void shareApp(Context context) {
		try {
			final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getPackageName());
			String shareBody = OnlineTestPreferences.getString(context,"share_text");
			shareBody += "\n\n";
			shareBody += WebServiceConstants.BASE_URL_ONLINETEST+"/institute/index/open-app?source=MobileAndroidApp\n\n";
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			context.startActivity(Intent.createChooser(sharingIntent, "Choose one"));
			pushCustomEvent(context,"student_share_app","Student Share App");
		} catch (Exception e) {

		}
	}

	/**
	 * Attaches smsListener to smsReceiver, registers the receiver for SMS Retriever broadcasts,
	 * then starts the retriever, which delivers a matching SMS to that receiver. The registration
	 * is not undone by stopSMSListner, and calling this twice registers the receiver again.
	 */
	public static void startSMSListener(Context context, final SmsListener smsListener, SmsReceiver smsReceiver) {
		try {
			smsReceiver.setOTPListener(smsListener);

			// Listen for the SMS Retriever broadcast and start the retriever client
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
			// Registering before startSmsRetriever ensures no broadcast is missed once retrieval
			// begins.
			context.registerReceiver(smsReceiver, intentFilter);

			Task<Void> task = SmsRetriever.getClient(context).startSmsRetriever();
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					// Successfully started retriever, expect broadcast intent
				}
			});
			// A failed start shows the exception text as a toast; the receiver stays registered
			// either way.
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					// Failed to start retriever
					Toast toast =  Toast.makeText(context,String.valueOf(e),Toast.LENGTH_SHORT);
					toast.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Detaches the OTP listener from the receiver. It acts only when both arguments are non-null,
	 * and it does not unregister the receiver.
	 */
	public static void stopSMSListner(SmsListener smsListener, SmsReceiver smsReceiver){
		if(smsListener != null){
			if(smsListener != null){
				if(smsReceiver != null)
					smsReceiver.removeOTPListener();
			}
		}
	}


	/**
	 * Fills the metrics from the default display of the context's WindowManager.
	 */
	public static DisplayMetrics getDeviceMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}



	/**
	 * Logs one impression event listing every EduStoreData in the list. Other objects are skipped,
	 * and nothing is logged when none are found.
	 */
	public static void pushProductImpressionEvent(Context mContext, List<Object> frag_obj_list) {
		ArrayList<Bundle> bundleList = new ArrayList<>();

		for (int indx = 0; indx < frag_obj_list.size();indx++) {
			Object frag_obj = frag_obj_list.get(indx);
			if (frag_obj instanceof EduStoreData) {
				final EduStoreData edustoredata = (EduStoreData) frag_obj;

				final Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID,edustoredata.getLeafProductId());
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,  edustoredata.getTestName());
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, edustoredata.getTestExamName());
				bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT,edustoredata.getTestEligibity());
				if (edustoredata.getProductPrices() != null && edustoredata.getProductPrices().size() > 0) {
					bundle.putString(FirebaseAnalytics.Param.PRICE, ((ProductPrice) edustoredata.getProductPrices().get(0)).getProductMrp());
					bundle.putString(FirebaseAnalytics.Param.CURRENCY, ((ProductPrice) edustoredata.getProductPrices().get(0)).getType());
				}
				// index is the position in the full list, skipped entries included: with [other,
				// store, store] the items get 1 and 2.
				bundle.putLong("index", indx);
				bundleList.add(bundle);
			}
		}

		if(bundleList.size() > 0){

			final Bundle bundle2 = new Bundle();
			bundle2.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS,bundleList);
			bundle2.putString(FirebaseAnalytics.Param.ITEM_LIST, "Search List");
			FirebaseAnalytics.getInstance(mContext).logEvent("eec_purchase_product_impressions", bundle2);
		}
	}

	/**
	 * Logs add-to-cart for one product, using productId as the item id and the first ProductPrice
	 * for price and currency. Quantity is fixed at 1. An empty productId or null data logs
	 * nothing.
	 */
	public static void pushAddToCartEvent(Context mContext, String productId,EduStoreData edustoredata) {
		if(!TextUtils.isEmpty(productId)){
			if(edustoredata != null){
				Bundle product = new Bundle();
				product.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
				product.putString(FirebaseAnalytics.Param.ITEM_NAME, edustoredata.getTestName());
				product.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,edustoredata.getTestExamName());
				product.putString(FirebaseAnalytics.Param.ITEM_VARIANT,edustoredata.getTestEligibity());
				if (edustoredata.getProductPrices() != null && edustoredata.getProductPrices().size() > 0) {
					product.putString(FirebaseAnalytics.Param.PRICE, ((ProductPrice) edustoredata.getProductPrices().get(0)).getProductMrp());
					product.putString(FirebaseAnalytics.Param.CURRENCY, ((ProductPrice) edustoredata.getProductPrices().get(0)).getType());
				}
				product.putLong(FirebaseAnalytics.Param.QUANTITY, 1);

				Bundle b = new Bundle();
				// The product is stored as one nested Bundle under ITEMS, unlike the impression
				// and checkout events, which use a list.
				b.putBundle(FirebaseAnalytics.Param.ITEMS, product);
				FirebaseAnalytics.getInstance(mContext).logEvent("eec_purchase_product_add_to_cart", b);
			}

		}
	}


	/**
	 * Mirrors pushAddToCartEvent under the remove-from-cart event name.
	 */
	public static void pushRmoveFromCartEvent(Context mContext, String productId,EduStoreData edustoredata) {
		if(!TextUtils.isEmpty(productId)){
			if(edustoredata != null){
				Bundle product = new Bundle();
				product.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
				product.putString(FirebaseAnalytics.Param.ITEM_NAME, edustoredata.getTestName());
				product.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,edustoredata.getTestExamName());
				product.putString(FirebaseAnalytics.Param.ITEM_VARIANT,edustoredata.getTestEligibity());
				if (edustoredata.getProductPrices() != null && edustoredata.getProductPrices().size() > 0) {
					product.putString(FirebaseAnalytics.Param.PRICE, ((ProductPrice) edustoredata.getProductPrices().get(0)).getProductMrp());
					product.putString(FirebaseAnalytics.Param.CURRENCY, ((ProductPrice) edustoredata.getProductPrices().get(0)).getType());
				}
				product.putLong(FirebaseAnalytics.Param.QUANTITY, 1l);
				Bundle b = new Bundle();
				b.putBundle(FirebaseAnalytics.Param.ITEMS, product);
				FirebaseAnalytics.getInstance(mContext).logEvent("eec_purchase_product_remove_from_cart", b);
			}

		}
	}


	/**
	 * Logs checkout step 1 with every item in the list and the given checkout option. An empty
	 * list logs nothing.
	 */
	public static void pushCheckoutEvent(Context mContext, List<EduStoreData> frag_obj_list, String checkout_option) {
		ArrayList<Bundle> bundleList = new ArrayList<>();

		for (int indx = 0; indx < frag_obj_list.size(); indx++) {
			EduStoreData edustoredata = frag_obj_list.get(indx);
			final Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, edustoredata.getLeafProductId());
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, edustoredata.getTestName());
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, edustoredata.getTestExamName());
			bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, edustoredata.getTestEligibity());
			if (edustoredata.getProductPrices() != null && edustoredata.getProductPrices().size() > 0) {
				bundle.putString(FirebaseAnalytics.Param.PRICE, ((ProductPrice) edustoredata.getProductPrices().get(0)).getProductMrp());
				bundle.putString(FirebaseAnalytics.Param.CURRENCY, ((ProductPrice) edustoredata.getProductPrices().get(0)).getType());
			}
			bundle.putLong("index", indx);
			bundleList.add(bundle);
		}

		if(bundleList.size() > 0){

			Bundle bundle2 = new Bundle();
			bundle2.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 1);
			bundle2.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION,checkout_option);
			bundle2.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS,bundleList);
			FirebaseAnalytics.getInstance(mContext).logEvent("eec_purchase_product_checkout", bundle2);
		}
	}


	/**
	 * Logs a checkout_progress event at step 2 with one fixed item and fixed option; only the
	 * context comes from the caller.
	 */
	public static void pushCheckoutProgressEvent(Context context){
		Bundle product = new Bundle();
		product.putString(FirebaseAnalytics.Param.ITEM_ID, "sku1234");
		product.putString(FirebaseAnalytics.Param.ITEM_NAME, "Donut Friday Scented T-Shirt");
		product.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"Apparel/Men/Shirts");
		product.putString(FirebaseAnalytics.Param.ITEM_VARIANT,"Blue");
		product.putString(FirebaseAnalytics.Param.ITEM_BRAND, "Google");
		product.putDouble(FirebaseAnalytics.Param.PRICE, 29.99);
		product.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
		product.putLong(FirebaseAnalytics.Param.QUANTITY, 1);

		final ArrayList<Bundle> pro_list = new ArrayList<Bundle>();
		pro_list.add(product);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS,pro_list);
		bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 2);
		bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "Visa");
		FirebaseAnalytics.getInstance(context).logEvent("checkout_progress", bundle);
	}

	/**
	 * Logs step 2's checkout option with a fixed value.
	 */
	public static void pushCheckoutOptionEvent(Context context){
		Bundle bundle = new Bundle();
		bundle.putLong(FirebaseAnalytics.Param.CHECKOUT_STEP, 2);
		bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "Mastercard");
		FirebaseAnalytics.getInstance(context).logEvent("set_checkout_option", bundle);
	}



	/**
	 * Logs one purchase event for the list, with VALUE set to the summed MRPs of each item's first
	 * price and CURRENCY taken from the last item that had one. It defaults to "INR" when none
	 * does. A null or empty list logs nothing.
	 */
	public static void pushPurchaseEvent(Context mContext, List<EduStoreData> frag_obj_list) {
		if(frag_obj_list != null){
			if(frag_obj_list.size() > 0){
				ArrayList<Bundle> bundleList = new ArrayList<>();
				String currency = "INR";
				double totalPrice = 0;
				for (int indx = 0; indx < frag_obj_list.size();indx++) {
					EduStoreData edustoredata = frag_obj_list.get(indx);
					final Bundle bundle = new Bundle();
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID,edustoredata.getLeafProductId());
					bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,  edustoredata.getTestName());
					bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, edustoredata.getTestExamName());
					bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT,edustoredata.getTestEligibity());
					if (edustoredata.getProductPrices() != null && edustoredata.getProductPrices().size() > 0) {
						bundle.putString(FirebaseAnalytics.Param.PRICE, ((ProductPrice) edustoredata.getProductPrices().get(0)).getProductMrp());
						bundle.putString(FirebaseAnalytics.Param.CURRENCY, ((ProductPrice) edustoredata.getProductPrices().get(0)).getType());
						// Each priced item overwrites currency, so a list with mixed currencies
						// reports the last one seen.
						currency = ((ProductPrice) edustoredata.getProductPrices().get(0)).getType();
						try{
							// An unparseable MRP is skipped from the total but still sent on its
							// item: prices "100" and "abc" give VALUE 100.0.
							totalPrice += Double.parseDouble(((ProductPrice) edustoredata.getProductPrices().get(0)).getProductMrp());
						}catch (Exception e){
							e.printStackTrace();
						}
					}
					bundle.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
					bundleList.add(bundle);
				}

				if(bundleList.size() > 0){
					Bundle bundle=new Bundle();
					bundle.putParcelableArrayList(FirebaseAnalytics.Param.ITEMS,bundleList);
					bundle.putDouble(FirebaseAnalytics.Param.VALUE, totalPrice);
					bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
					FirebaseAnalytics.getInstance(mContext).logEvent("ecommerce_purchase", bundle);
				}
			}
		}
	}


	/**
	 * Logs event_name with itm_name as the item name. tr_id is attached as item id only when it
	 * contains "OL"; otherwise it is dropped. Nothing is logged if either name is empty.
	 */
	public static  void pushCustomEventWithId(Context mContext, String event_name, String itm_name, String tr_id){
		if(!TextUtils.isEmpty(event_name) && !TextUtils.isEmpty(itm_name)){
			final Bundle bundle = new Bundle();
			if(!TextUtils.isEmpty(tr_id)){
				if(tr_id.contains("OL"))
					bundle.putString(FirebaseAnalytics.Param.ITEM_ID,tr_id);
			}
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,  itm_name);
			FirebaseAnalytics.getInstance(mContext).logEvent(event_name, bundle);
		}
	}

	/**
	 * Logs event_name with itm_name as the item name; the event is skipped when either is null or
	 * empty.
	 */
	public static void pushCustomEvent(Context mContext, String event_name, String itm_name) {
		if(!TextUtils.isEmpty(event_name) && !TextUtils.isEmpty(itm_name)){
			final Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,  itm_name);
			FirebaseAnalytics.getInstance(mContext).logEvent(event_name, bundle);
		}
	}
}
