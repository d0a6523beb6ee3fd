/*
 * Lets the user either introduce a referring connection or send a flier to a recipient, entered by
 * name plus an email address or phone number. Background threads build the share URL, shorten it,
 * and then clear the shouldWait flag. A sending thread waits for that flag and then hands a
 * composed message to a mail or SMS app. A share post is recorded on the server, and once it
 * returns, IntroductionDone is opened and then the Success screen. Picking a Flier contact from
 * the address book sends the message in-app through NewMessage instead.
 */
package io.flier.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import io.flier.activities.popup.OnBehalf;
import io.flier.activities.popup.Success;
import io.flier.div.Anims;
import io.flier.div.Connected;
import io.flier.div.GsonHelper;
import io.flier.flierapp.R;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.layout.CircleTransform;
import io.flier.model.callers.Posts;
import io.flier.model.callers.UrlShortener;
import io.flier.model.domains.ContactHolder;
import io.flier.model.domains.Flier;
import io.flier.model.domains.Post.Receiver;
import io.flier.model.domains.User;
import io.flier.model.domains.pojo.Connection;
import io.flier.model.domains.pojo.SharedOrganization;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.local.LocalOperations;
import io.flier.model.stores.StoreConnections;
import io.flier.model.stores.StoreUser;
import io.flier.tracking.MixpanelIntegrated;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Introduce extends Activity {
	
	private EditText etName;
	private EditText etInput;
	private ContactHolder ch;
	/**
	 * Set to true when a connection extra is present, but a flier extra resets it to false, so a
	 * flier share wins if both extras are given.
	 */
	private boolean introductionIsReferral = false;
	/**
	 * Both URL fields start empty, meaning "not built yet"; the text watcher only starts a build
	 * while both are empty, and clears both when the input drops below 2 characters so the next
	 * typing builds them again.
	 */
	private String recievedShortSMS = "";
	private String recievedShortEmail = "";
	/**
	 * Overwritten by whichever URL build or contact pick runs last, then sent with the share post.
	 */
	private String urlId = null;
	/**
	 * Volatile because background threads clear it while another thread spins on it; nothing here
	 * sets it back to true, so once cleared, later sends skip the wait.
	 */
	private volatile boolean shouldWait = true;
	private final MyHandler mHandler = new MyHandler(this);
	/**
	 * Holds the activity only weakly, so the delayed waiter does not keep a closed activity alive;
	 * it is built during activity construction and so posts to the main thread's looper.
	 */
	private static class MyHandler extends Handler {
	    @NonNull
		private final WeakReference<Introduce> mActivity;

	    public MyHandler(Introduce activity) {
	        mActivity = new WeakReference<>(activity);
	    }

	    @NonNull
	    public WeakReference<Introduce> getActivity() {
	        return mActivity;
	    }
	}
	@Nullable
	private final Runnable waiter = new Runnable(){

		@Override
		public void run() {
			Introduce intro = mHandler.getActivity().get();
			if(intro!=null) {
				intro.shouldWait = false;
			}
		}
		
	};

	@NonNull
	private View.OnClickListener OCLSend = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			boolean startSharing = true;
			if(etName.getText().toString().length()==0){
				Anims.addShakeAnimation(etName);
				startSharing = false;
			}
			if(etInput.getText().toString().length()==0){
				Anims.addShakeAnimation(etInput);
				startSharing = false;
			}
			if(startSharing){
				if(shouldSelectGroup()){
					selectGroup();
				}else{
					fireIntroduction();
				}
			}
		}
	};

	/**
	 * Extra keys this screen reads; the connection arrives as a JSON string, the flier as a
	 * Parcelable.
	 */
	public static final String TAG_BUNDLE_FLIER = "io.flier.flier";
	public static final String TAG_BUNDLE_CONNECTION = "io.flier.referring.connection";
	public static final String TAG_BUNDLE_GROUP_POSTION = "io.flier.gr.position";
	/**
	 * Request codes that onActivityResult uses to tell the child screens apart.
	 */
	private static final int TAG_RESULT_SELECT_CONTACT 	= 13;
	private static final int TAG_RESULT_SEND_MESSAGE 	= 93;
	private static final int TAG_SEND_WITH_SMS = 43;
	private static final int TAG_SEND_WITH_EMAIL = 45;
	private static final int TAG_RESULT_INTRODUCE_DONE = 97;
	private static final int TAG_SELECT_GROUP = 23;
	private Button btnSend;
	private Connection referringConnection;
    @NonNull
	private Flier flierBeingShared;
	private SharedOrganization selectedConnectionGroup;
	private ProgressBar pgbLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bun = getIntent().getExtras();
		if(bun.containsKey(TAG_BUNDLE_CONNECTION)){
			String strJsonConnection = bun.getString(TAG_BUNDLE_CONNECTION);
			introductionIsReferral = true;
			referringConnection = GsonHelper.generateProperGson().create().fromJson(strJsonConnection, Connection.class);
		}
		// The position indexes referringConnection's shared organizations, so it needs the
		// connection extra; -1 or a missing key leaves no group selected.
		if(bun.containsKey(TAG_BUNDLE_GROUP_POSTION)){
			int position = bun.getInt(TAG_BUNDLE_GROUP_POSTION,-1);
			if(position>-1){
				selectedConnectionGroup = referringConnection.getSharedOrganizations().get(position);
			}
		}
		if(bun.containsKey(TAG_BUNDLE_FLIER)){
			introductionIsReferral = false;
			flierBeingShared = bun.getParcelable(TAG_BUNDLE_FLIER);
		}
		// Pins the window to the top, and the -1, -1 layout (MATCH_PARENT) fills the screen after
		// the content is set.
		WindowManager.LayoutParams WMLP=	getWindow().getAttributes();
		  WMLP.gravity=Gravity.TOP;
		getWindow().setAttributes(WMLP);
		setContentView(R.layout.act_introduce);
		getWindow().setLayout(-1, -1);
		ButterKnife.bind(this);
		
		ImageView ivClose = (ImageView) findViewById(R.id.a_intro_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		ImageView ivTopImage = (ImageView) findViewById(R.id.a_intro_topimage);
		
			TextView tvText = (TextView) findViewById(R.id.a_intro_tv_text);
		etName = (EditText) findViewById(R.id.a_intro_et_name);getWindow().setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		etInput = (EditText) findViewById(R.id.a_intro_et_input);
		// Starts a URL build once the input has 2 characters and no URL is cached; e.g. typing
		// "+4" strips to "4", matches digits and builds the SMS URL.
		etInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = etInput.getText().toString();
				if(text.length()>=2&&recievedShortEmail.length()==0&&recievedShortSMS.length()==0){
					contactCheck(etInput.getText().toString());
				}else if(text.length()<2&&(recievedShortEmail.length()>0||recievedShortSMS.length()>0)){
					recievedShortEmail = "";
					recievedShortSMS = "";
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        btnSend = (Button)findViewById(R.id.a_intro_btn_send);
		btnSend.setOnClickListener(OCLSend);
		pgbLoader = (ProgressBar)findViewById(R.id.a_intro_loader);
				
		// The header text and picture follow the mode: the connection's picture for a referral,
		// otherwise the flier's thumbnail with a group or person placeholder.
		if(introductionIsReferral){
			tvText.setText("Introduce "+referringConnection.getName()+" to");
			if(!referringConnection.getPictureUrl(this,50).isEmpty()){
				Picasso.with(this).load(referringConnection.getPictureUrl(this,50)).transform(new CircleTransform()).placeholder(R.drawable.ic_silhuette).into(ivTopImage);
				Picasso.with(this).load(referringConnection.getPictureUrl(this,50)).transform(new CircleTransform()).into(ivTopImage);
			}else{
				Picasso.with(this).load(R.drawable.ic_silhuette).into(ivTopImage);
			}
		}else if(flierBeingShared!=null){
			tvText.setText("Send "+ (flierBeingShared.isGroupFlier()?flierBeingShared.getName():"your flier")+" to");
			if(flierBeingShared.getImage()!=null&&!flierBeingShared.getImage().getThumbnailWithFallback(this,50).isEmpty()){
				Picasso.with(this).load(flierBeingShared.getImage().getThumbnailWithFallback(this,50)).transform(new CircleTransform()).placeholder(flierBeingShared.isGroupFlier()?R.drawable.ic_group_placeholder:R.drawable.ic_silhuette).into(ivTopImage);
			}
		}
	}
	

	@OnClick(R.id.a_intro_iv_addressbook)
	public void openAddressbook(){
		createShortURLSMS();
		createShortURLEmail();
		Intent intent = new Intent(this, SelectContact.class);
		if(introductionIsReferral){
			intent.putExtra("io.flier.exclude.connection", referringConnection);
		}
		startActivityForResult(intent, TAG_RESULT_SELECT_CONTACT);
	}
	
	/**
	 * Input that is only digits once every '+' is removed, and has no '@', counts as a phone
	 * number; e.g. "+4712345" goes to SMS, while "12a" or "ann@x" goes to email.
	 */
	public void contactCheck(@NonNull String text){
		if(text.replace("+", "").matches("[0-9]+")&&!text.contains("@")){
			createShortURLSMS();
		}else{
			createShortURLEmail();
		}
	}
	
	/**
	 * Builds the SMS share URL on a new thread from either the referral's shared flier or the
	 * flier being shared, then asks the shortener (tag 100) for a short form. A non-empty short
	 * URL replaces the long one. Both the callback and the offline branch clear shouldWait, and a
	 * 15-second waiter is scheduled as a backstop.
	 */
	public void createShortURLSMS(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				 WeakReference<Introduce> mActivity = new WeakReference<>(Introduce.this);
				if(mActivity.get() != null){
					if(introductionIsReferral){
						if(referringConnection.getSharedFlier()!=null)recievedShortSMS = referringConnection.getSharedFlier().getFlierURL(mActivity.get(), Flier.ShareType.SMS);
					}else{
						recievedShortSMS = flierBeingShared.getFlierURL(mActivity.get(), Flier.ShareType.SMS);
					}
					// urlId is read from the full URL, before a short URL replaces it.
					urlId = extractUrlId(recievedShortSMS);
					if(Connected.isNetworkConnected(mActivity.get())){
						new UrlShortener(new OnAsyncRequestDone() {
							
							@Override
							public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
								if(status.isOk()){
									String shortUrl = GsonHelper.getStringPropertyInJsonString(returnedData, "url");
									if(!shortUrl.isEmpty())recievedShortSMS = shortUrl;
								}
								shouldWait = false;
							}
						},mActivity.get()).shortenURL(recievedShortSMS,100);
					}else{
						shouldWait = false;		
					}
				}
			}
		});
		
		thread.start();		
		mHandler.postDelayed(waiter, 15000);
	}

	/**
	 * Same flow as the SMS version, but for the email URL, with shortener tag 110 and a 10-second
	 * fallback.
	 */
	public void createShortURLEmail(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(introductionIsReferral){
					if(referringConnection.getSharedFlier()!=null)recievedShortEmail = referringConnection.getSharedFlier().getFlierURL(Introduce.this, Flier.ShareType.EMAIL);
				}else{
					recievedShortEmail = flierBeingShared.getFlierURL(Introduce.this, Flier.ShareType.EMAIL);
				}
				urlId = extractUrlId(recievedShortEmail);
				if(Connected.isNetworkConnected(Introduce.this)){
					new UrlShortener(new OnAsyncRequestDone() {
					@Override
					public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
						if(status.isOk()){
							String shortUrl = GsonHelper.getStringPropertyInJsonString(returnedData, "url");
							if(!shortUrl.isEmpty())recievedShortEmail = shortUrl; 
						}
						shouldWait = false;
                    }		
				},Introduce.this).shortenURL(recievedShortEmail,110);
				}else{
					shouldWait = false;
				}
			}
		});
		thread.start();		
		mHandler.postDelayed(waiter, 10000);
	}
	
	@Nullable
	public String extractUrlId(String flierUrl){
		if(flierUrl.contains("&mac=")){
			return flierUrl.substring(flierUrl.lastIndexOf("&")+1).replace("mac=","");
		}	
		return null;
		
	}
	
	/**
	 * Shows the loader in place of the button text, then waits off the main thread for the URL and
	 * routes back to the main thread to send. Input shorter than 2 characters never triggered the
	 * watcher, so a URL build is started here.
	 */
	public void fireIntroduction(){
		pgbLoader.setVisibility(View.VISIBLE);
		btnSend.setText("");
		final  String input = etInput.getText().toString();
		if(input.length()<2){
			contactCheck(input);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(shouldWait);
				Introduce.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Routing matches contactCheck only partly: any '@' means email, and
						// everything else goes to SMS.
						if(input.contains("@")){
							sendEmail();
						}else{
							sendSMS();
						}
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Asks for a group only in a referral with no group yet and more than one shared organization.
	 * Exactly one is selected silently as a side effect, and zero leaves none selected.
	 */
	public boolean shouldSelectGroup(){
		if(introductionIsReferral && selectedConnectionGroup == null){
			if(referringConnection.getSharedOrganizations().size()>1){
				return true;
			}else if(referringConnection.getSharedOrganizations().size()==1){
				selectedConnectionGroup = referringConnection.getSharedOrganizations().get(0);
			}
		}
		
		return false;
	}
	
	/**
	 * Hides this screen's content while OnBehalf shows, passing the connection as JSON under the
	 * same key this screen reads; onActivityResult makes the content visible again.
	 */
	public void selectGroup(){
		findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
		Intent intent = new Intent(this, OnBehalf.class);
		intent.putExtra("io.flier.referring.connection", GsonHelper.get().toJson(referringConnection, Connection.class));
		startActivityForResult(intent, TAG_SELECT_GROUP);
	}
	
	/**
	 * Subject and body follow the mode: referral, group flier or personal flier. The share post is
	 * sent right after the mail app is launched, without waiting for its result.
	 */
	public void sendEmail(){		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		String toName = etName.getText().toString();
		String email = etInput.getText().toString();
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		User currentUser = StoreUser.getInstance().getUser(this);


		if(introductionIsReferral){	
			intent.putExtra(Intent.EXTRA_SUBJECT, LocalOperations.getReferralSubject(this).replace(LocalOperations.getReplaceTagReferral(this),referringConnection.getName() ));
			intent.putExtra(Intent.EXTRA_TEXT, getReferring(recievedShortEmail, toName, currentUser));
		} else if(flierBeingShared.isGroupFlier()){		
            intent.putExtra(Intent.EXTRA_SUBJECT, flierBeingShared.getName());
            intent.putExtra(Intent.EXTRA_TEXT, getGroupText(recievedShortEmail, flierBeingShared.getName(), toName, currentUser));
        }else{
			intent.putExtra(Intent.EXTRA_SUBJECT, LocalOperations.getPersonalSubject(this));
			intent.putExtra(Intent.EXTRA_TEXT, getPersonal(recievedShortEmail, toName, currentUser));
		}
	    startActivityForResult(intent, TAG_SEND_WITH_EMAIL);

	    makePost(toName, email, urlId);
		pgbLoader.setVisibility(View.GONE);
		btnSend.setText("Send");
	}
	
	/**
	 * Inputs of 4 characters or fewer are rejected with a shake, so "1234" fails and "12345" opens
	 * the SMS app with the composed body as "sms_body".
	 */
	public void sendSMS(){
		String number = etInput.getText().toString();	
		if(number.length()>4){
			String msg= "";
			User currentUser = StoreUser.getInstance().getUser(this);
			String toName = etName.getText().toString();
			if(introductionIsReferral){		
				msg = getReferring(recievedShortSMS, toName, currentUser);
			} else if(flierBeingShared.isGroupFlier()){		
				msg = getGroupText(recievedShortSMS, flierBeingShared.getName(), toName, currentUser);
	        }else{
				msg = getPersonal(recievedShortSMS, toName, currentUser);
			}
			Intent smsIntent2 = new Intent(Intent.ACTION_VIEW);
			smsIntent2.setData(Uri.parse("sms:"+Uri.parse(number)));
			smsIntent2.putExtra("sms_body", msg);
			startActivityForResult(smsIntent2, TAG_SEND_WITH_SMS);
			makePost(toName, number, urlId);
		}else{
			Anims.addShakeAnimation(etInput);
		}
		pgbLoader.setVisibility(View.GONE);
		btnSend.setText("Send");
	}
	
	/**
	 * Fills the link, the sender's name and the receiver. When the name is empty, the space before
	 * the receiver tag is removed too, so a template "Hi R," with tag R becomes "Hi," rather than
	 * "Hi ,".
	 */
	public String getPersonal(@NonNull String flierUrl, String toName, @NonNull User currentUser){
		String message = LocalOperations.getPersonalMessage(this).replace(LocalOperations.getReplaceTagLink(this), flierUrl);
		message = message.replace(LocalOperations.getReplaceTagUsersname(this), currentUser.getDetails().getName());
		if(toName.length()==0&&message.contains(" "+LocalOperations.getReplaceTagReceiver(this))){
			message = message.replace(" "+LocalOperations.getReplaceTagReceiver(this), toName);
		}else{
			message = message.replace(LocalOperations.getReplaceTagReceiver(this), toName);
		}
		return message;
	}
	
	@NonNull
	public String getReferring(@NonNull String flierUrl, @NonNull String toName, @NonNull User currentUser){
		String message = LocalOperations.getReferralMessage(this).replace(LocalOperations.getReplaceTagReceiver(this),toName );
		message = message.replace(LocalOperations.getReplaceTagLink(this), flierUrl);
		message = message.replace(LocalOperations.getReplaceTagUsersname(this), currentUser.getDetails().getName());
		message = message.replace(LocalOperations.getReplaceTagReferral(this), referringConnection.getName());
		message+= selectedConnectionGroup!=null?("\n\n________\nThis introduction was made using Flier.io supplied by " + selectedConnectionGroup.getName()):"";
		return message;
	}

	/**
	 * Uses the referral template, with the flier's name in place of the referral tag, so group
	 * fliers read like an introduction.
	 */
	public String getGroupText(@NonNull String flierUrl, @NonNull String flierName, @NonNull String toName, @NonNull User currentUser){
		String message = LocalOperations.getReferralMessage(this).replace(LocalOperations.getReplaceTagReceiver(this),toName );
		message = message.replace(LocalOperations.getReplaceTagLink(this), flierUrl);
		message = message.replace(LocalOperations.getReplaceTagUsersname(this), currentUser.getDetails().getName());
		message = message.replace(LocalOperations.getReplaceTagReferral(this), flierName);
		message+= selectedConnectionGroup!=null?("\n\n________\nThis introduction was made using Flier.io supplied by " + selectedConnectionGroup.getName()):"";
		return message;
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==TAG_RESULT_SELECT_CONTACT){
			if(resultCode==RESULT_OK&&data!=null&&data.hasExtra("io.flier.return.result.contact.holder")){
				ch = (ContactHolder)data.getSerializableExtra("io.flier.return.result.contact.holder");
				// For a Flier contact, the contact's own URL is shortened into the contact holder,
				// while NewMessage opens at the same time. Its starting message is built from
				// recievedShortSMS, and the contact's name goes into the message.
				if(ch.isFlierContact()){
					final String contactFlierUrl = ch.getFlierUrl();
					urlId = extractUrlId(contactFlierUrl);
					new UrlShortener(new OnAsyncRequestDone() {
						
						@Override
						public void AsyncRequestDone(@NonNull String returnedData, @NonNull ApiResponseStatus status, int returnTag) {
							if(status.isOk()){
								String shortUrl = new JsonParser().parse(returnedData).getAsJsonObject().get("url").getAsString();
								if(shortUrl.length()>0)ch.setFlierUrl(shortUrl);
							}
						}

					},this).shortenURL(contactFlierUrl, 100);
					
					final Connection connection = StoreConnections.getInstance().getConnectionById(ch.getFlierConnectionId());
					if(connection!=null){
						Intent intent = new Intent(this,NewMessage.class);
						Bundle bun = new Bundle();
						bun.putParcelable("io.flier.specific.connection.242", connection);
						bun.putBoolean("io.flier.conversation.close.after.sending", true);
						if(introductionIsReferral){
							bun.putString("io.flier.conversation.starting.message", getReferring(recievedShortSMS,ch.getName(),LocalOperations.getUserFromJSON(this)));
						}else if(flierBeingShared.isGroupFlier()){
							bun.putString("io.flier.conversation.starting.message", getGroupText(recievedShortSMS,flierBeingShared.getName(),ch.getName(),LocalOperations.getUserFromJSON(this)));
						}else{
							bun.putString("io.flier.conversation.starting.message", getPersonal(recievedShortSMS,ch.getName(),LocalOperations.getUserFromJSON(this)));
						}
						intent.putExtras(bun);
						etName.setText(connection.getName());
						startActivityForResult(intent, TAG_RESULT_SEND_MESSAGE);
					}
				}else{
					// For any other contact, emails come before phone numbers: several values open
					// a picker under the input, one is filled in directly, and none shows a toast.
					final List<String> values = new ArrayList<String>();			
					if(ch.getEmails()!=null)values.addAll(ch.getEmails());
					if(ch.getPhoneNumbers()!=null)values.addAll(ch.getPhoneNumbers());	
					if(values.size()>1){
						etName.setText(ch.getName());
						final ListPopupWindow lpw = new ListPopupWindow(this);
						ArrayAdapter<String> adp = new ArrayAdapter<>(this,R.layout.view_window_list, values);
						lpw.setAdapter(adp);
						lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								etInput.setText(values.get(position));
								lpw.dismiss();
							}
						});
						etInput.requestFocus();
						lpw.setAnchorView(etInput);
						lpw.show();
					}else if(values.size()==1){
						etInput.setText(values.get(0));
						etName.setText(ch.getName());
					}else{
						Toast.makeText(this, "No valid values found for this contact.", Toast.LENGTH_SHORT).show();
					}
				}			
			}
		}else if(requestCode==TAG_RESULT_SEND_MESSAGE){ 
			// Records the post only when the conversation reports a sent message and a contact was
			// picked. Delivery info is empty, so the receiver is identified by the contact's user
			// id in makePost.
			if(data!=null&&data.hasExtra("io.flier.conversation.did.send.msg.44")
					&&data.getBooleanExtra("io.flier.conversation.did.send.msg.44", false)){
				if(resultCode == RESULT_OK&&ch!=null){							
					makePost(etName.getText().toString(), "", urlId);
					startIntroductionDone();
				}
			}
		}else if(requestCode == TAG_SELECT_GROUP){		
			// A chosen group sends at once; cancelling only shows the content again.
			if(resultCode == RESULT_OK&& data!=null) {
				selectedConnectionGroup = (SharedOrganization)data.getParcelableExtra("io.flier.selected.shared.group");
				fireIntroduction();
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}else{		
				findViewById(android.R.id.content).setVisibility(View.VISIBLE);
			}
		}else if(requestCode == TAG_SEND_WITH_EMAIL||requestCode==TAG_SEND_WITH_SMS){
			startIntroductionDone();
		} else if(requestCode == TAG_RESULT_INTRODUCE_DONE){
			makeSuccess(etName.getText().toString(), etInput.getText().toString());
		}
	}
	
	/**
	 * Tracks the share with the same '@' split as the send, then opens Success and leaves this
	 * screen through onBackPressed.
	 */
	public void makeSuccess(String recipientName, String deliveryInfo){
		MixpanelIntegrated mixpanel = new MixpanelIntegrated(this);
		Flier.ShareType type;
		// The share type follows the same routing as the send: '@' in the delivery info counts as
		// email, anything else as SMS.
		if(deliveryInfo.contains("@")){
			type = Flier.ShareType.EMAIL;
		}else{
			type = Flier.ShareType.SMS;
		}
		if(introductionIsReferral){
			mixpanel.trackReferralSent(referringConnection, selectedConnectionGroup, type, deliveryInfo, recipientName);
		}else{
			mixpanel.trackSentFlier(flierBeingShared, type, deliveryInfo, recipientName);
		}
		Intent successIntent = new Intent(this,Success.class);
		startActivity(successIntent);
		onBackPressed();
	}
	/**
	 * Volatile because the post callback writes it and the waiting task reads it from another
	 * thread; null means the post has not returned.
	 */
	private volatile String postAsString=null;
	/**
	 * Picks the flier to record: a bare Flier carrying only the referral's shared flier id, or the
	 * flier being shared. A Flier contact replaces it with the last matching connection's shared
	 * flier. Delivery info with '@' becomes an email, non-empty text a mobile number, and empty
	 * text neither. No flier means no post; a failed post closes the activity.
	 */
	public void makePost(String name, String deliveryInfo, String urlId){
		Flier flier = null;
		if(introductionIsReferral){
			if(referringConnection.getSharedFlier()!=null){
				flier = new Flier();
				flier.setId(referringConnection.getSharedFlier().getId());
			}
		}else{
			flier = flierBeingShared;
		}
		Receiver receiver = new Receiver();
		receiver.setName(name);
		if(deliveryInfo.contains("@")){
			receiver.setEmail(deliveryInfo);
		}else if(deliveryInfo.length()>0){
			receiver.getPhones().setMobile(deliveryInfo);
		}
		if(ch!=null&&ch.isFlierContact()){
			receiver.setUserId(ch.getFlierConnectionId());
			for(Connection connection : StoreConnections.getInstance().getConnections()){
				if(connection.getId().equals(ch.getFlierConnectionId())&&connection.getSharedFlier()!=null){
					flier = new Flier();
					flier.setId(connection.getSharedFlier().getId());
				}
			}
		}
		if(flier!=null){
			new Posts(getApplicationContext()).createShareFlier(flier,receiver, urlId).setCallback(new OnAsyncRequestDone() {
				@Override
				public void AsyncRequestDone(String returnedData, ApiResponseStatus status, int returnTag) {
					if(status.isOk()){
						postAsString = returnedData;
					}else{
						finish();
					}
				}
			}).execute();
		}
	}
	
	/**
	 * If the post has not returned yet, a single task waits for postAsString. invokeAll, run on a
	 * background thread, waits until that task ends or 5 seconds pass.
	 */
	public void startIntroductionDone(){
		if(postAsString!=null){
			startIntroActivity();
		}else{
			final ExecutorService executorService = Executors.newSingleThreadExecutor();
			new Thread(new Runnable() {
				@Override
				public void run() {
			try {
				executorService.invokeAll(Arrays.asList(new Callable<String>() {
					@Override
					public String call() throws Exception {
						while(postAsString==null&&!Thread.currentThread().isInterrupted());
						if(postAsString==null)return "done";
						Introduce.this.runOnUiThread(new Runnable() {	
							@Override
							public void run() {
								startIntroActivity();
							}
						});						
						return "done";
					}
				}), 5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {	
				finish();
			} finally {
				// Shuts the executor down after each wait, so its thread does not outlive the
				// call.
				executorService.shutdown();
			}
				}
			}).start();
		
		}
	}
	
	/**
	 * Passes the post response on to IntroductionDone; its result triggers makeSuccess.
	 */
	private void startIntroActivity(){
		Intent intent = new Intent(Introduce.this, IntroductionDone.class);
		intent.putExtra("io.flier.introduction.done.post", postAsString);
		startActivityForResult(intent, TAG_RESULT_INTRODUCE_DONE);
	}
	
}
