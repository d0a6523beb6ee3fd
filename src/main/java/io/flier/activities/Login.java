/*
 * Entry screen that sends a user with a valid stored caller token straight on to MainHolder, and
 * otherwise offers email/password, Facebook and LinkedIn sign-in plus a signup screen. Each
 * sign-in path ends in AsyncRequestDone with TAG_LOGIN, which stores the returned tokens and
 * starts three parallel requests for the user, groups and connections. goToMainHolder waits for
 * two flags, userLoaded and connectionsLoaded, so it does not wait for groups. An invite key
 * parsed from an incoming link URI is passed on to MainHolder, and notification extras for
 * messages or events skip loading entirely when already signed in.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.div.KeyboardHelper;
import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;
import io.flier.fragmentholders.MainHolder;
import io.flier.gcm.FlierGcmRegistration;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.Marsbar;
import io.flier.model.callers.Caller;
import io.flier.model.callers.Connections;
import io.flier.model.callers.Groups;
import io.flier.model.callers.Users;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.external.ETags;
import io.flier.model.external.social.LinkedInHelper;
import io.flier.model.local.LocalOperations;
import io.flier.model.local.UpdateCheck;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreGroups;
import io.flier.model.stores.StoreUser;
import io.flier.wrapper.JSONToObjects;

import java.util.List;

/**
 * This is the premise activity for the app. If we can find a valid caller token, we redirect to
 * MainHolder, if we can't, the login is presented for the user.
 */
public class Login extends Activity implements OnAsyncRequestDone {

	/**
	 * Request code given to startActivityForResult for Signup; onActivityResult compares against
	 * it to tell a signup result apart from Facebook or LinkedIn results.
	 */
	public static final int RESULT_SIGNUP = 73;
	/**
	 * Used with ButterKnife.apply to switch clickability of every button in signInButtons in one
	 * call.
	 */
	static final ButterKnife.Setter<Button, Boolean> CLICKABLE = new ButterKnife.Setter<Button, Boolean>() {
		@Override public void set(Button view, Boolean value, int index) {
			view.setClickable(value);
		}
	};
	/**
	 * Tag for login responses; the Facebook and LinkedIn callbacks reuse it so their successful
	 * responses go down the same path as email login.
	 */
	private final int TAG_LOGIN = 131;
	@Nullable
	private String inviteKey = null;
	/**
	 * connectionsLoaded and userLoaded are the two gates goToMainHolder checks;
	 * PARSE_INTENT_TO_MAINHOLDER marks that onCreate got a messages or events extra which must be
	 * forwarded.
	 */
	private boolean connectionsLoaded = false, userLoaded = false, PARSE_INTENT_TO_MAINHOLDER = false;
	@Nullable
	private Intent parsingIntent = null;
	@NonNull
	private Boolean keyboardIsPresent = false;
	@NonNull
	private View.OnClickListener OCLRecover = new View.OnClickListener() {
		@Override public void onClick(View view) {
			Intent recoverIntent = new Intent(io.flier.activities.Login.this, RecoverPass.class);
			startActivity(recoverIntent);
		}
	};
	/**
	 * Time of the last accepted login click on the elapsedRealtime clock, which keeps counting
	 * regardless of wall-clock changes.
	 */
	private long mLastClickTime = 0;
	@NonNull
	private View.OnClickListener OCLLogin = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// Preventing multiple clicks, using threshold of 1 second
			if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
				// Example: a click at 5000 ms is accepted, one at 5600 ms is ignored, one at 6000
				// ms is accepted again.
				mLastClickTime = SystemClock.elapsedRealtime();
				closeKeyboard();
				// From here the form is locked; every branch that does not send a request must
				// call setLoading(false), or the fields stay disabled.
				setLoading(true);
				if (Connected.isNetworkConnected(io.flier.activities.Login.this)) {
					String email = etMail.getText().toString();
					if (email.length() > 4 && etPassword.getText().length() >= 6) {
						// TODO warn about mail length before sending it off?
						setLoading(true);
						// The response comes back to this activity's AsyncRequestDone carrying
						// TAG_LOGIN.
						new Users(io.flier.activities.Login.this, io.flier.activities.Login.this)
								.login(email, etPassword.getText().toString(), TAG_LOGIN);
					} else {
						setLoading(false);
					}
				} else {
					setLoading(false);
					Toast.makeText(io.flier.activities.Login.this, "No network connection.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	@NonNull
	private View.OnFocusChangeListener OFCLKeyboardListener = new View.OnFocusChangeListener() {
		@Override public void onFocusChange(View v, boolean hasFocus) {
			// Checks both fields rather than the hasFocus argument, so moving focus from email to
			// password keeps the flag true.
			if (etMail.hasFocus() || etPassword.hasFocus()) {
				if (!keyboardIsPresent)
					keyboardIsPresent = true;
			} else {
				if (keyboardIsPresent)
					keyboardIsPresent = false;
			}
		}

	};
	@BindView(R.id.act_login_btn_facebook)
	LoginButton btnFacebook;
	@BindView(R.id.act_login_btn_have_account)
	Button btnHaveAccount;
	@BindView(R.id.act_login_btn_login)
	Button btnLogin;
	@BindView(R.id.act_login_btn_signup)
	Button btnSignUp;
	@BindView(R.id.act_login_fl_email)
	TextInputEditText etMail;
	@BindView(R.id.act_login_fl_password)
	TextInputEditText etPassword;
	@BindView(R.id.act_login_loader)
	ProgressBar pgbLoader;
	@BindView(R.id.act_login_rl_bottom_bar)
	RelativeLayout rlBottomBar;
	@BindView(R.id.act_login_rl_container_facebook)
	RelativeLayout rlFacebookContainer;
	@BindView(R.id.act_login_rl_container_have_account)
	RelativeLayout rlHaveAccContainer;
	@BindView(R.id.act_login_rl_container_linkedin)
	RelativeLayout rlLinkedinContainer;
	@BindView(R.id.act_login_login_container)
	RelativeLayout rlLoginContainer;
	/**
	 * The buttons turned off while the email form is shown and turned back on by backClicked.
	 */
	@BindViews({ R.id.act_login_btn_facebook, R.id.act_login_btn_linkedin, R.id.act_login_btn_have_account, R.id.act_login_btn_signup })
	List<Button> signInButtons;
	@BindView(R.id.act_login_textview_info)
	TextView tvInfo;
	@BindView(R.id.act_login_tv_recover)
	TextView tvRecoverPass;
	private CallbackManager callbackManager;
	private MaterialDialog dialog;

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		lookForInviteKey(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		ButterKnife.bind(this);

		// The activity was opened with a messages or events extra; the intent is kept so
		// performUserCheck can forward it to MainHolder when the user is already signed in.
		if (getIntent() != null && getIntent().getExtras() != null &&
				(getIntent().hasExtra("io.flier.flierapp.open.messages") ||
						getIntent().hasExtra("io.flier.flierapp.open.events"))) {
			PARSE_INTENT_TO_MAINHOLDER = true;
			parsingIntent = getIntent();
		}

		// onNewIntent repeats this, so a link opened while the activity is running replaces the
		// stored key.
		lookForInviteKey(getIntent());

		tvRecoverPass.setOnClickListener(OCLRecover);
		etMail.setOnFocusChangeListener(OFCLKeyboardListener);
		etPassword.setOnFocusChangeListener(OFCLKeyboardListener);
		etPassword.setTypeface(etMail.getTypeface());
		btnLogin.setOnClickListener(OCLLogin);
		btnHaveAccount.setAllCaps(false);

		// This manager only sees the Facebook result if onActivityResult passes non-signup results
		// to it, as it does below.
		callbackManager = CallbackManager.Factory.create();
		btnFacebook.setReadPermissions("email", "public_profile");
		// Returning false lets the touch still reach the LoginButton's own click handling; this
		// only adds a notice when the finger lifts.
		btnFacebook.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, android.view.MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Marsbar.showInfo(io.flier.activities.Login.this, "Facebook login detected - This can take a while.");
				}
				return false;
			}
		});
		btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override public void onSuccess(LoginResult loginResult) {
				if (Connected.isNetworkConnected(io.flier.activities.Login.this)) {
					dialog = new MaterialDialog.Builder(io.flier.activities.Login.this)
							.title("Facebook sign in")
							.content("Please wait..")
							.progress(true, 0)
							.show();
					// On success the response is handed to AsyncRequestDone as TAG_LOGIN whatever
					// tag it came back with; the progress dialog stays open until goToMainHolder
					// dismisses it.
					new Users(io.flier.activities.Login.this).loginWithFacebbok(loginResult.getAccessToken().getToken())
							.setCallback(new OnAsyncRequestDone() {
								@Override public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
									if (status.isOk()) {
										io.flier.activities.Login.this.AsyncRequestDone(returnedData, status, TAG_LOGIN);
									} else {
										dialog.dismiss();
										Marsbar.showError(io.flier.activities.Login.this, "Couldn't login with Facebook.\nPlease check your network connection.");
									}
								}
							}).execute();
				} else {
					Marsbar.showError(io.flier.activities.Login.this, "No network connection.");
				}
			}

			@Override public void onCancel() {

			}

			@Override public void onError(FacebookException e) {
				Marsbar.showError(io.flier.activities.Login.this, "An error occurred.\nPlease try again, use another option or go to site.example");
			}
		});

		// The gray span covers 0 to 24 (the length of firstPart, trailing space included) and the
		// white span 24 to 38, the 14 characters of secondPart.
		String firstPart = "Do not have an account? ";
		String secondPart = "Create account";
		SpannableString spannableString = new SpannableString(firstPart + secondPart);
		spannableString.setSpan(new ForegroundColorSpan(
				ContextCompat.getColor(io.flier.activities.Login.this, R.color.flier_label_gray)), 0,
				firstPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), firstPart.length(),
				firstPart.length() + secondPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		btnSignUp.setText(spannableString);

		LocalOperations.shouldForceReset(this);
		performUserCheck();
	}

	/**
	 * With a valid token, the notification route forwards the saved extras; otherwise both gates
	 * are set true so goToMainHolder proceeds without fetching anything. Without a valid token
	 * nothing happens and the login screen stays. Also called after a plain signup result.
	 */
	public void performUserCheck() {
		if (Caller.isCallerValid(getBaseContext())) {
			if (PARSE_INTENT_TO_MAINHOLDER) {
				// Cleared so a later call, such as after signup, takes the normal route.
				PARSE_INTENT_TO_MAINHOLDER = false;
				goToMainHolderWithExtras(parsingIntent);
			} else {
				connectionsLoaded = true;
				userLoaded = true;
				goToMainHolder();
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the invite notice reappears each time the user returns here
		// while still signed out.
		if (!Caller.isCallerValid(this) && inviteKey != null) {
			detectedInvitePopup();
		}
		KeyboardHelper.hideKeyboardInActivity(this);
	}

	/**
	 * Keeps the text after the last slash, e.g. ".../app/invite/abc123" gives "abc123". A URI
	 * without either invite path leaves any earlier key unchanged.
	 */
	public void lookForInviteKey(@Nullable Intent intent) {
		if (intent != null && intent.getData() != null) {
			String uri = intent.getData().toString();
			if (uri.contains("/app/#/invite/") || uri.contains("/app/invite/")) {
				inviteKey = uri.substring(uri.lastIndexOf("/")).replace("/", "");
			}
		}
	}

	/**
	 * Only the login button, loader and two fields are touched; the social and signup buttons keep
	 * their clickability.
	 */
	public void setLoading(boolean state) {
		if (state) {
			btnLogin.setClickable(false);
			pgbLoader.setVisibility(View.VISIBLE);
			etMail.setEnabled(false);
			etPassword.setEnabled(false);
		} else {
			btnLogin.setClickable(true);
			pgbLoader.setVisibility(View.INVISIBLE);
			etMail.setEnabled(true);
			etPassword.setEnabled(true);
		}
	}

	/**
	 * Also called from onActivityResult when the signup screen reports that LinkedIn was chosen
	 * there.
	 */
	@OnClick(R.id.act_login_btn_linkedin) public void linkedClicked() {
		if (Connected.isNetworkConnected(io.flier.activities.Login.this)) {
			LinkedInHelper.authorize(io.flier.activities.Login.this, new LinkedInHelper.LinkedInAuthListener() {
				@Override public void finished(Boolean success, @Nullable String token) {
					if (success && token != null) {
						dialog = new MaterialDialog.Builder(io.flier.activities.Login.this)
								.title("LinkedIn sign in")
								.content("Please wait..")
								.progress(true, 0)
								.show();
						// Success is routed to AsyncRequestDone as TAG_LOGIN; the dialog created
						// above is dismissed there on navigation or here on failure.
						new Users(getApplicationContext()).loginWithLinkedIn(token)
								.setCallback(new OnAsyncRequestDone() {
									@Override public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
										if (status.isOk()) {
											io.flier.activities.Login.this.AsyncRequestDone(returnedData, status, TAG_LOGIN);
										} else {
											dialog.dismiss();
											Marsbar.showError(io.flier.activities.Login.this, "Couldn't login with LinkedIn.\nPlease check your network connection or log out on LinkedIn.");
										}
									}
								}).execute();
					} else {
						Marsbar.showError(io.flier.activities.Login.this, "Your session with LinkedIn seems invalid. Please try again or choose another option.");
					}
				}
			});
		} else {
			Marsbar.showError(io.flier.activities.Login.this, "No network connection.");
		}
	}

	/**
	 * Fades the email form in and the other sign-in options out; faded views stay in the layout
	 * and can still receive clicks, so clickability is switched off separately below.
	 */
	@OnClick(R.id.act_login_btn_have_account) public void haveAccountClicked() {
		rlLoginContainer.setAlpha(0f);
		rlLoginContainer.setVisibility(View.VISIBLE);
		ViewPropertyObjectAnimator.animate(rlLoginContainer)
				.alpha(1f)
				.start();
		ViewPropertyObjectAnimator.animate(rlBottomBar)
				.bottomMargin(0)
				.start();
		ViewPropertyObjectAnimator.animate(tvInfo)
				.alpha(0f)
				.start();
		ViewPropertyObjectAnimator.animate(btnSignUp)
				.alpha(0f)
				.start();

		ViewPropertyObjectAnimator.animate(rlFacebookContainer)
				.alpha(0f)
				.start();
		ViewPropertyObjectAnimator.animate(rlHaveAccContainer)
				.alpha(0f)
				.start();
		ViewPropertyObjectAnimator.animate(rlLinkedinContainer)
				.alpha(0f)
				.start();

		// signInButtons does not include btnLogin, so it is enabled on its own after the group is
		// disabled.
		ButterKnife.apply(signInButtons, CLICKABLE, false);
		btnLogin.setClickable(true);
		closeKeyboard();
	}

	@OnClick(R.id.act_login_btn_signup) public void signUpClicked() {
		Intent signupIntent = new Intent(io.flier.activities.Login.this, Signup.class);
		startActivityForResult(signupIntent, RESULT_SIGNUP);
	}

	/**
	 * Undoes haveAccountClicked, pushing the bottom bar down by ScreenHelper.intToDp(50, this) and
	 * fading the sign-in options back in.
	 */
	@OnClick(R.id.act_login_tv_back) public void backClicked() {
		ViewPropertyObjectAnimator.animate(rlLoginContainer)
				.alpha(0f)
				.start();
		ViewPropertyObjectAnimator.animate(rlBottomBar)
				.bottomMargin(-ScreenHelper.intToDp(50, this))
				.start();
		ViewPropertyObjectAnimator.animate(tvInfo)
				.alpha(1f)
				.start();
		ViewPropertyObjectAnimator.animate(btnSignUp)
				.alpha(1f)
				.start();

		ViewPropertyObjectAnimator.animate(rlFacebookContainer)
				.alpha(1f)
				.start();
		ViewPropertyObjectAnimator.animate(rlHaveAccContainer)
				.alpha(1f)
				.start();
		ViewPropertyObjectAnimator.animate(rlLinkedinContainer)
				.alpha(1f)
				.start();

		ButterKnife.apply(signInButtons, CLICKABLE, true);
		// The login button stays unclickable while the email form is hidden, so the faded form
		// cannot submit.
		btnLogin.setClickable(false);
		closeKeyboard();
	}

	public void closeKeyboard() {
		KeyboardHelper.hideKeyboardInActivity(this);
	}

	/**
	 * A signup result may carry an extra saying which social button the user picked on the signup
	 * screen, and that choice is replayed here; with neither extra the token check runs again. All
	 * other results go to the Facebook manager and the LinkedIn helper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == RESULT_SIGNUP) {
			if (data != null && data.hasExtra("io.flier.btn.facebook.was.clicked")) {
				btnFacebook.performClick();
			} else if (data != null && data.hasExtra("io.flier.btn.linkedin.was.clicked")) {
				linkedClicked();
			} else {
				performUserCheck();
			}
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
			LinkedInHelper.handleOnActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Single callback for all four request kinds, told apart by returnTag; failures of any kind
	 * take the else branch.
	 */
	@Override
	public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
		if (status.isOk()) {
			Gson gson = GsonHelper.generateProperGson().create();
			// Parsed before the tag dispatch, so each successful response must be a JSON object;
			// anything else makes the cast throw ClassCastException.
			JsonObject jOb = (JsonObject) new JsonParser().parse(returnedData);

			// Local tags differ from TAG_LOGIN (131), so one callback can tell the four responses
			// apart.
			final int TAG_GET_ME = 134,
					TAG_CONNECTIONS = 136,
					TAG_GROUPS = 137;

			if (returnTag == TAG_LOGIN) {
				Caller.storeAccessToken(jOb.get("access_token").getAsString(), io.flier.activities.Login.this);
				Caller.storeMacToken(jOb.get("mac_key").getAsString(), io.flier.activities.Login.this);
				// Update flags, both load gates and stored ETags are reset before the three
				// ETag-enabled requests, so data is fetched afresh for the account that just
				// logged in.
				UpdateCheck.resetAll(this);
				connectionsLoaded = false;
				userLoaded = false;
				ETags.getInstance().clearAll(this);
				// The three requests run side by side and their responses can arrive in any order.
				new Users(this)
						.getMe()
						.setTag(TAG_GET_ME)
						.setUseEtag(true)
						.setCallback(this)
						.execute();
				new Groups(this)
						.getGroups()
						.setUseEtag(true)
						.setTag(TAG_GROUPS)
						.setCallback(this)
						.execute();
				new Connections(this)
						.getConnections()
						.setUseEtag(true)
						.setTag(TAG_CONNECTIONS)
						.setCallback(this)
						.execute();
			} else if (returnTag == TAG_GET_ME) {
				User userObj = gson.fromJson(jOb, User.class);
				StoreUser.getInstance().setUser(userObj);
				StoreUser.getInstance().persist(this);
				UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_USER, this);
				userLoaded = true;
				// Both the user and connections branches call goToMainHolder; whichever response
				// arrives second passes the gate. The groups branch does not, so navigation can
				// happen before groups are stored.
				goToMainHolder();
			} else if (returnTag == TAG_CONNECTIONS) {
				// Connections are read from the "contacts" array of the response.
				List<Connection> connectionList = new JSONToObjects<Connection>().toListOfObjects(returnedData, "contacts", Connection[].class);
				StoreConnections.getInstance().setConnections(connectionList);
				StoreConnections.getInstance().persist(this);
				UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_CONNECTIONS, this);
				connectionsLoaded = true;
				goToMainHolder();
			} else if (returnTag == TAG_GROUPS) {
				StoreGroups.getInstance().setGroups(new JSONToObjects<Group>().toListOfObjects(returnedData, "groups", Group[].class));
				StoreGroups.getInstance().persist(this);
				UpdateCheck.setAreaAsUpdated(UpdateCheck.UpdateCheckArea.KEY_GROUPS, this);
			}
		} else {
			// Request failed
			if (returnTag == TAG_LOGIN) {
				Toast.makeText(this, "Please ensure that your email and password is correctly entered.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Couldn't perform action. Please check your connection.", Toast.LENGTH_SHORT).show();
			}
			// Any failure clears both gates, so a later success from one of the other requests
			// sets only one flag and cannot by itself navigate away.
			connectionsLoaded = false;
			userLoaded = false;
			setLoading(false);
		}
	}

	/**
	 * Proceeds only when both gates are true and does nothing otherwise, so callers may invoke it
	 * after each partial load.
	 */
	public void goToMainHolder() {
		if (connectionsLoaded && userLoaded) {

			// Try to register for GCM-messages
			Intent intent = new Intent(this, FlierGcmRegistration.class);
			// GCM registration is started as a service before leaving the screen.
			startService(intent);

			this.setLoading(false);
			Intent goToMain = new Intent(io.flier.activities.Login.this, MainHolder.class);
			if (inviteKey != null) {
				Bundle bundle = new Bundle();
				bundle.putString("io.flier.group.invite.key", inviteKey);
				goToMain.putExtras(bundle);
			}
			// The dialog exists only for Facebook or LinkedIn sign-in; it stays null on the email
			// path.
			if (dialog != null)
				dialog.dismiss();
			startActivity(goToMain);
			// Finishing removes this screen so back from MainHolder does not return to login.
			finish();
		}
	}

	/**
	 * Copies every extra of the notification intent; onCreate only saves an intent whose extras
	 * are non-null. The invite key is not forwarded on this path.
	 */
	public void goToMainHolderWithExtras(@NonNull Intent intent) {
		Intent goToMessages = new Intent(io.flier.activities.Login.this, MainHolder.class);
		goToMessages.putExtras(intent.getExtras());
		startActivity(goToMessages);
		finish();
	}

	/**
	 * Informational only: the button's handler does nothing, and the stored invite key is used
	 * later by goToMainHolder.
	 */
	public void detectedInvitePopup() {
		new AlertDialog.Builder(io.flier.activities.Login.this)
				.setTitle("Invitation detected.")
				.setMessage("You need to log in or sign up to use the invitation.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Nothing
					}
				})
				.show();
	}

}
