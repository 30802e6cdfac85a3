/*
 * Runs as a sticky Android service that owns one signaling client and one RTC media engine and
 * uses them for one-to-one video calls. onCreate publishes the instance for getInstance and
 * creates both clients; later wrapper calls recreate either client when its field is null. An
 * outgoing call stores the caller's JSON as a user attribute and sends an invite; an incoming
 * invite triggers a fetch of that attribute, and its result opens IncomingCallActivity. Callbacks
 * log, and call-relevant ones send broadcasts named in IntentFilter. Call state (mChannelId, mUid,
 * mPeerUid, mRemoteCallerData) is written by callbacks and read by joinChannel and leaveChannels.
 */
package com.prineto.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.prineto.activities.IncomingCallActivity;
import com.prineto.controllers.AppController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.CallJsonData;
import com.prineto.dataproviders.CallerData;
import com.prineto.utils.DynamicKey4;
import com.prineto.utils.VideoPreProcessing;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;
import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;

import static com.prineto.utils.Helpers.fromJsonToObject;
import static com.prineto.utils.Helpers.fromObjectToJson;
import static com.prineto.utils.Helpers.log;

/**
 * Background service wrapping the Agora signaling API and the RTC engine.
 * The running instance is available through {@link #getInstance()}.
 */

public class AgoraServiceWrapper extends Service implements IAgoraAPI.ICallBack {

	/**
	 * Stays null until getVersion runs; after that it holds the SDK version or "undefined".
	 */
	public String MEDIA_SDK_VERSION;

	public static final int DefaultVideoProfileIndex = 2;

	public static int[] VideoProfile = {0, 10, 20, 30, 40, 50};

	private final String TAG = AgoraServiceWrapper.class.getSimpleName();
	/**
	 * Created in initSignalingApi and recreated by the signaling wrappers below whenever it is
	 * null.
	 */
	private AgoraAPIOnlySignal mAgoraSignalAPI;
	/**
	 * Set by onInviteReceived, onInviteAcceptedByPeer or setChannelId; joinChannel uses it and
	 * onInviteRefusedByPeer matches refusals against it.
	 */
	private String mChannelId;
	/**
	 * Describes the other party; a fresh object replaces it on each accepted incoming invite or
	 * peer acceptance. leaveChannels reads its channel id, so it must be non-null before that
	 * call.
	 */
	private CallerData mRemoteCallerData;
	/**
	 * Uid assigned in onLoginSuccess; joinChannel reuses it as the media uid and in the channel
	 * key, so it stays 0 until a login succeeds.
	 */
	private int mUid;
	/**
	 * Remote uid from the latest invite or acceptance; onInviteRefusedByPeer accepts a refusal
	 * when it matches.
	 */
	private int mPeerUid;
	/**
	 * Overwritten by every broadcast from both signaling and RTC callbacks, so it only holds the
	 * last intent sent.
	 */
	private Intent mIntent;

	/**
	 * Assigned in onCreate, so getInstance returns null until the system has created the service.
	 */
	private static AgoraServiceWrapper mInstance = null;
	private RtcEngine mRtcEngine;
	/**
	 * Created with preprocessing off in initRTCEngine, or on demand in enablePreProcessing.
	 */
	private VideoPreProcessing mVideoPreProcessing;

	// for counting number of continuous bad call quality
	private int mPacketLossCounter = 0;

	/**
	 * Action names for broadcasts; every sendBroadcast in this class uses one of them, so
	 * receivers must register for these exact strings.
	 */
	public interface IntentFilter {
		String INCOMING_CALL = "com.prineto.Agora.INCOMING_CALL";
		String INCOMING_MESSAGE = "com.prineto.Agora.INCOMING_MESSAGE";
		String LOGIN_SUCCESS = "com.prineto.Agora.LOGIN_SUCCESS";
		String LOGOUT = "com.prineto.Agora.LOGOUT";
		String LOGIN_FAILED = "com.prineto.Agora.LOGIN_FAILED";
		String OUTGOING_CALL_FAILED = "com.prineto.Agora.OUTGOING_CALL_FAILED";
		String OUTGOING_CALL_SUCCESS = "com.prineto.Agora.OUTGOING_CALL_SUCCESS";
		String REJECT_CALL = "com.prineto.Agora.REJECT_CALL";
		String ACCEPT_CALL = "com.prineto.Agora.ACCEPT_CALL";
		String END_CALL = "com.prineto.Agora.END_CALL";
		String LOGIN_TIMEOUT = "com.prineto.Agora.LOGIN_TIMEOUT";
		String MESSAGE_SEND_ERROR = "com.prineto.Agora.MESSAGE_SEND_ERROR";
		String MESSAGE_SEND_SUCCESS = "com.prineto.Agora.MESSAGE_SEND_SUCCESS";
		String MESSAGE_CHANNEL_RECEIVED = "com.prineto.Agora.MESSAGE_CHANNEL_RECEIVED";
		String PEER_OFFLINE = "com.prineto.Agora.PEER_OFFLINE";
		String FIRST_LOCAL_VIDEO_FRAME = "com.prineto.Agora.FIRST_LOCAL_VIDEO_FRAME";
		String FIRST_REMOTE_VIDEO_FRAME_DECODED = "com.prineto.Agora.FIRST_REMOTE_VIDEO_FRAME_DECODED";
		String CONNECTION_LOSS = "com.prineto.Agora.CONNECTION_LOSS";
	}

	/**
	 * Role of the remote party stored in CallerData: a received invite marks the remote as Sender,
	 * an invite accepted by the peer marks it as Receiver.
	 */
	public interface CallerType {
		int Receiver = 0;
		int Sender = 1;
		int Nothing = -1;
	}

	/**
	 * REMOTE_USER_JSON keys the Intent extra given to IncomingCallActivity; SOURCE_USER_JSON names
	 * the signaling user attribute that carries the caller's JSON.
	 */
	public interface DataKey {
		String REMOTE_USER_JSON = "REMOTE_USER_JSON";
		String SOURCE_USER_JSON = "SOURCE_USER_JSON";
	}

	public interface CallType {
		int Admirer = 1;
		int Friend = 2;
	}

	/**
	 * APP_ID identifies the app to the RTC engine, the signaling client, login tokens and media
	 * keys; APP_CERTIFICATE only enters the token and key signatures.
	 */
	public interface Credential {
		String APP_CERTIFICATE = "YOUR_AGORA_APP_CERTIFICATE";
		String APP_ID = "YOUR_AGORA_APP_ID";
	}

	public static synchronized AgoraServiceWrapper getInstance() {
		return mInstance;
	}

	AppController app() {
		return AppController.getInstance();
	}

	/**
	 * The instance is published before init, so code reached from client startup can already
	 * obtain it through getInstance.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		log(Log.ERROR, TAG, "[onCreate]");
		mInstance = this;
		init();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding; other components reach the running service through
		// getInstance instead.
		log(Log.ERROR, TAG, "[onBind]");
		return null;
	}

	//start service from the background
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Records in settings that the service runs in the background; onTaskRemoved sets the same
		// flag back to false.
		super.onStartCommand(intent, flags, startId);

		log(Log.ERROR, TAG, "[onStartCommand|Started as background service]");

		SettingsController.getInstance(AgoraServiceWrapper.this).setValue("is_background_running", true);

		// return START_STICKY so if service is killed by the android system, it will be re-created
		return Service.START_STICKY;
	}

	/**
	 * Runs when the app's task is removed. The killed and background flags are written before the
	 * service is stopped through AppController, and a stored UUID mismatch then decides between
	 * stopSelf and a false state broadcast to the communication receivers.
	 */
	@Override
	public void onTaskRemoved (Intent rootIntent) {
		log(Log.ERROR, TAG, "[onTaskRemoved|Killed from background services]");

		//mark it is killed so it will not update the state of it
		SettingsController.getInstance(this).setValue("is_killed", true);
		//mark we are no more background
		SettingsController.getInstance(AgoraServiceWrapper.this).setValue("is_background_running", false);
		// stop (un-initialize) this (RTC) service
		app().stopService(AgoraServiceWrapper.class);

		// The cast unboxes the stored object, so the value under this key must be a Boolean; a
		// missing key yields false.
		boolean UuidMismatched = (boolean) SettingsController.getInstance(getApplicationContext()).getValue("is_uuid_mismatched", false);
		log(Log.ERROR, TAG, "UuidMismatched = " + UuidMismatched);
		if(UuidMismatched) {
			stopSelf(); // stop service permanently here
		}
		else {
			//Notify user that communication service has been destroyed
			app().triggerStateReceiver("com.prineto.COMMUNICATION_SERVICE_STATE_INTENT_ACTION", false);
		}
	}

	@Override
	public void onDestroy() {
		log(Log.ERROR, TAG, "[onDestroy]");
		super.onDestroy();
	}

	//this will initialize signaling and media engine
	private void init() {
		log(Log.ERROR, TAG, "[init]");

		initSignalingApi();
		// initRTCEngine already assigns mRtcEngine, so this assignment stores the same object
		// again.
		mRtcEngine = initRTCEngine();
	}

	public void getVersion() {
		String version = "undefined";
		try {
			// Any Throwable from this call, errors as well as exceptions, leaves the version as
			// "undefined".
			version = RtcEngine.getSdkVersion();
		} catch (Throwable e) {

		}
		MEDIA_SDK_VERSION = version;
	}

	/**
	 * Builds and configures the engine only when mRtcEngine is null, so every wrapper may call it
	 * freely; an existing engine is returned untouched and keeps the settings applied when it was
	 * created.
	 */
	private RtcEngine initRTCEngine() {
		// Create agora media API instance if it is null
		if (mRtcEngine == null) {
			// The handler field is initialized while the service object is constructed, before
			// onCreate, so it is already non-null here.
			mRtcEngine = RtcEngine.create(getApplicationContext(), Credential.APP_ID, mIRtcEngineEventHandler);
			// Sets the channel profile of the Agora RtcEngine.
			// Parameter: CHANNEL_PROFILE_COMMUNICATION
			//            (Communication): (Default)This mode is used for a one-to-one or group video call.
			// Parameter: CHANNEL_PROFILE_LIVE_BROADCASTING
			//            (Live Broadcast): Selective. In this profile, a host can send/receive streams
			//            whereas an audience can only receive stream.
			mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION); //or CHANNEL_PROFILE_LIVE_BROADCASTING

			mRtcEngine.enableVideo();

			// For package name p the log file is <external storage>/p/log/agora-rtc.log.
			mRtcEngine.setLogFile(Environment.getExternalStorageDirectory()
							+ File.separator + getApplicationContext().getPackageName()
							+ "/log/agora-rtc.log");

			mVideoPreProcessing = new VideoPreProcessing();
			mVideoPreProcessing.enablePreProcessing(false);
		}

		return mRtcEngine;
	}

	/**
	 * Destroys the SDK engine and clears the field, so the next wrapper call builds and configures
	 * a new engine from scratch.
	 */
	public void Destroy() {
		RtcEngine.destroy();
		mRtcEngine = null;
	}

	/**
	 * initRTCEngine stores the engine itself; the assignment only repeats that.
	 */
	public RtcEngine getRtcEngine(){
		if(mRtcEngine == null)
			mRtcEngine = initRTCEngine();

		return mRtcEngine;
	}

	/**
	 * Each media wrapper follows this shape: create the engine when missing, then forward the call
	 * and return the SDK's int result unchanged.
	 */
	private int setChannelProfile(int profile) {
		if (mRtcEngine == null) {
			initRTCEngine();
		}

		return mRtcEngine.setChannelProfile(profile);
	}

	public int enableAudio() {
		// No null test is needed before this call, because initRTCEngine returns the existing
		// engine without reconfiguring it.
		initRTCEngine();
		return mRtcEngine.enableAudio();
	}

	public int disableAudio(){
		initRTCEngine();
		return mRtcEngine.disableAudio();
	}

	/**
	 * The parameterless joinChannel overload calls this with a generated key, mChannelId and mUid;
	 * the key may be null when key generation failed.
	 */
	public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
		if (mRtcEngine == null) {
			initRTCEngine();
		}

		return mRtcEngine.joinChannel(channelKey, channelName, optionalInfo, optionalUid);
	}

	public int leaveChannel(){
		if (mRtcEngine == null) {
			initRTCEngine();
		}

		return mRtcEngine.leaveChannel();
	}

	public int enableVideo() {
		if (mRtcEngine == null) {
			initRTCEngine();
		}

		return mRtcEngine.enableVideo();
	}

	public int disableVideo() {
		if (mRtcEngine == null) {
			initRTCEngine();
		}

		return mRtcEngine.disableVideo();
	}

	public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
		if (mRtcEngine == null) {
			initRTCEngine();
		}

		return mRtcEngine.setVideoProfile(profile, swapWidthAndHeight);
	}

	/**
	 * Registering this service with callbackSet routes every signaling callback below to this
	 * object; a later call registers again on whatever instance the SDK's getInstance returns.
	 */
	private void initSignalingApi() {
		mAgoraSignalAPI = AgoraAPIOnlySignal.getInstance(this, Credential.APP_ID);
		mAgoraSignalAPI.callbackSet(this);
	}

	/**
	 * Skips the call when the client is missing or username is null; otherwise it builds a fresh
	 * token, so its expiry counts from this login. The outcome arrives in onLoginSuccess,
	 * onLoginFailed or onError.
	 */
	public void login(String username) {
		log(Log.ERROR, TAG, "username: "+ username);

		//username is the account not channel
		if (mAgoraSignalAPI != null && username != null) {
			mAgoraSignalAPI.login2(Credential.APP_ID, username, getToken(username), 0, "", 60, 5);
		}
	}

	public void logout() {
		if (mAgoraSignalAPI != null) {
			mAgoraSignalAPI.logout();
		}
	}

	public int isLoggedIn() {
		// Gives 0 when the signaling client was never created, otherwise whatever isOnline
		// reports.
		return mAgoraSignalAPI == null ? 0 : mAgoraSignalAPI.isOnline();
	}

	/**
	 * Signaling in General
	 */

	/**
	 * Send Instant Message
	 */
	private void messageInstantSend(String peerName, String message) {

		// Unlike login, the signaling wrappers create a missing client instead of skipping the
		// call.
		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		// The send time in milliseconds, as text, is the last argument, so two sends in the same
		// millisecond pass equal values.
		mAgoraSignalAPI.messageInstantSend(peerName,0,message ,""+System.currentTimeMillis());
	}

	/**
	 * Invite a user to a channel
	 */
	public void channelInviteUser(String channelID, String account, int uid) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.channelInviteUser(channelID, account, uid);
	}

	/**
	 * makeVideoCall uses this variant to attach the caller's JSON to the invite.
	 */
	private void channelInviteUser2(String channelID, String account, String extra) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.channelInviteUser2(channelID, account, extra);
	}

	public void channelJoin(String channelID) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.channelJoin(channelID);
	}

	public void channelLeave(String channelID) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.channelLeave(channelID);
	}

	public void channelInviteAccept(String channelID, String account, int uid) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.channelInviteAccept(channelID, account, uid);
	}

	public void channelInviteRefuse(String channelID, String account, int uid) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.channelInviteRefuse(channelID, account, uid);
	}

	public void channelInviteEnd(String channelID, String account, int uid) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.channelInviteEnd(channelID, account, uid);
	}

	public void messageChannelSend(String channelID, String message) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.messageChannelSend(channelID, message, "" + System.currentTimeMillis());

	}
	public void messageChannelSendFast(String channelID, String message) {

		if (mAgoraSignalAPI == null) {
			initSignalingApi();
		}

		mAgoraSignalAPI.messageChannelSendFast(channelID, message, "" + System.currentTimeMillis());
	}

	/**
	 * Signaling Callbacks
	 */

	@Override
	public void onReconnecting(int internalUse) {
		// The signaling callbacks below run because initSignalingApi registered this service; the
		// ones that only log change no state.
		log(Log.INFO, TAG, "[onReconnecting|currentReconnectingNumber = " + internalUse + "]");
	}

	@Override
	public void onReconnected(int internalUse) {
		log(Log.ERROR, TAG, "[onReconnected|internalUse = " + internalUse + "]");
	}

	@Override
	public void onLoginSuccess(int uid, int fd) {
		log(Log.ERROR, TAG, "[onLoginSuccess|Uid = " + uid + ", internallyUseCount = " + fd + "]");

		mUid = uid;

		mIntent = new Intent(IntentFilter.LOGIN_SUCCESS);
		sendBroadcast(mIntent);
	}

	@Override
	public void onLogout(int ecode) {
		log(Log.ERROR, TAG, "[onLogout|errorCode = " + ecode + "]");

		mIntent = new Intent(IntentFilter.LOGOUT);
		sendBroadcast(mIntent);
	}

	@Override
	public void onLoginFailed(int ecode) {
		log(Log.ERROR, TAG, "[onLoginFailed|errorCode = " + ecode + "]");

		mIntent = new Intent(IntentFilter.LOGIN_FAILED);
		sendBroadcast(mIntent);
	}

	@Override
	public void onChannelJoined(String channelID) {
		log(Log.ERROR, TAG, "[onChannelJoined|channelID = " + channelID + "]");
	}

	@Override
	public void onChannelJoinFailed(String channelID, int errorCode) {
		log(Log.ERROR, TAG, "[onChannelJoinFailed|channelID = " + channelID + ", errorCode = " + errorCode + "]");
	}

	@Override
	public void onChannelLeaved(String channelID, int errorCode) {
		log(Log.ERROR, TAG, "[onChannelLeaved|channelID = " + channelID + ", errorCode = " + errorCode + "]");
	}

	@Override
	public void onChannelUserJoined(String name, int uid) {
		log(Log.ERROR, TAG, "[onChannelUserJoined|username = " + name + ", uid = " + uid + "]");
	}

	@Override
	public void onChannelUserLeaved(String name, int uid) {
		log(Log.ERROR, TAG, "[onChannelUserLeaved|username = " + name + ", uid = " + uid + "]");
	}

	@Override
	public void onChannelUserList(String[] name, int[] uid) {
		log(Log.ERROR, TAG, "[onChannelUserList|username[].length = " + name.length + ", uid[].length = " + uid.length + "]");
	}

	@Override
	public void onChannelQueryUserNumResult(String channelID, int errorCode, int num) {
		log(Log.ERROR, TAG, "[onChannelQueryUserNumResult|channelID = " + channelID + ", errorCode = " + errorCode + ", number = " + num + "]");
	}

	@Override
	public void onChannelAttrUpdated(String channelID, String name, String value, String type) {
		log(Log.ERROR, TAG, "[onChannelAttrUpdated|channelID = " + channelID + ", name = " + name + ", value = " + value + ", type = " + type + "]");
	}

	@Override
	public void onInviteReceived(String channelID, String account, int uid) {
		// When a call is active according to settings, the invite is only logged and gets no reply
		// from this method. Otherwise the channel, peer uid and a new CallerData are stored and
		// the caller's attribute is requested; the call screen opens only when onUserAttrResult
		// delivers it.
		log(Log.ERROR, TAG, "[onInviteReceived|channelID = " + channelID + ", username = " + account + ", uid = " + uid + "]");

		if (mAgoraSignalAPI != null) {
			if(isInCall()) {
				log(Log.ERROR, TAG, "USER_BUSY");
			}
			else {
				mPeerUid = uid;
				mChannelId = channelID;
				mRemoteCallerData = new CallerData();
				mRemoteCallerData.setUid(uid);
				mRemoteCallerData.setEmail(account);
				mRemoteCallerData.setChannelId(channelID);
				mRemoteCallerData.setCallerType(CallerType.Sender);
				// This literal equals DataKey.SOURCE_USER_JSON, the attribute makeVideoCall sets
				// on the caller's device before inviting.
				mAgoraSignalAPI.getUserAttr(account, "SOURCE_USER_JSON");
			}
		}
	}

	@Override
	public void onInviteReceivedByPeer(String channelID, String account, int uid) {
		log(Log.ERROR, TAG, "[onInviteReceivedByPeer|channelID = " + channelID + ", username = " + account + ", uid = " + uid + "]");

		// Sent when the invite has reached the callee, before any accept or refusal.
		mIntent = new Intent(IntentFilter.OUTGOING_CALL_SUCCESS);
		sendBroadcast(mIntent);
	}

	@Override
	public void onInviteAcceptedByPeer(String channelID, String account, int uid) {
		log(Log.ERROR, TAG, "[onInviteAcceptedByPeer|channelID = " + channelID + ", username = " + account + ", uid = " + uid + "]");
		mPeerUid = uid; //remote peer uid
		mChannelId = channelID;

		// No attribute fetch follows on this path, so the new CallerData holds only uid, account,
		// channel and role.
		mRemoteCallerData = new CallerData();
		mRemoteCallerData.setUid(uid);
		mRemoteCallerData.setEmail(account);
		mRemoteCallerData.setChannelId(channelID);
		mRemoteCallerData.setCallerType(CallerType.Receiver);
		log(Log.ERROR, "onInviteAcceptedByPeer|UID = ", "" + mRemoteCallerData.getUid());

		mIntent = new Intent(IntentFilter.ACCEPT_CALL);
		sendBroadcast(mIntent);
	}

	@Override
	public void onInviteRefusedByPeer(String channelID, String account, int uid) {
		log(Log.ERROR, TAG, "[onInviteRefusedByPeer|channelID = " + channelID + ", username = " + account + ", uid = " + uid + "]");
		log(Log.ERROR, TAG, "ChannelId = " + mChannelId + ", Uid = " + mUid + ", PeerUid = " + mPeerUid);
		// A refusal counts only when both channel ids are non-null, and then either a matching
		// channel or a matching peer uid suffices. Example: stored "c1", refusal for "c2" from the
		// stored peer uid still sends REJECT_CALL; a null stored channel never does.
		if (mChannelId != null && channelID != null && (mChannelId.contentEquals(channelID) || mPeerUid == uid)) {
			mIntent = new Intent(IntentFilter.REJECT_CALL);
			sendBroadcast(mIntent);
		}
	}

	@Override
	public void onInviteFailed(String channelID, String account, int uid, int errorCode) {
		log(Log.ERROR, TAG, "[onInviteFailed|channelID = " + channelID + ", username = " + account + ", uid = " + uid + ", errorCode = " + errorCode + "]");

		mIntent = new Intent(IntentFilter.OUTGOING_CALL_FAILED);
		sendBroadcast(mIntent);
	}

	@Override
	public void onInviteEndByPeer(String channelID, String accountID, int uid) {
		log(Log.ERROR, TAG, "[onInviteEndByPeer|channelID = " + channelID + ", username = " + accountID + ", uid = " + uid + "]");

		// Sent for any channel; the channel and uid are not compared with the stored call.
		mIntent = new Intent(IntentFilter.END_CALL);
		sendBroadcast(mIntent);
	}

	@Override
	public void onInviteEndByMyself(String channelID, String accountID, int uid) {
		log(Log.ERROR, TAG, "[onInviteEndByMyself|channelID = " + channelID + ", username = " + accountID + ", uid = " + uid + "]");

		//end call here -- possible call rejection before calling too
		channelLeave(channelID);
	}

	@Override
	public void onMessageSendError(String messageID, int ecode) {
		log(Log.ERROR, TAG, "[onMessageSendError|messageID = " + messageID + ", errorCode = " + ecode + "]");

		mIntent = new Intent(IntentFilter.MESSAGE_SEND_ERROR);
		sendBroadcast(mIntent);
	}

	@Override
	public void onMessageSendSuccess(String messageID) {
		log(Log.ERROR, TAG, "[onMessageSendSuccess|messageID = " + messageID + "]");

		mIntent = new Intent(IntentFilter.MESSAGE_SEND_SUCCESS);
		sendBroadcast(mIntent);
	}

	@Override
	public void onMessageAppReceived(String msg) {
		log(Log.ERROR, TAG, "[onMessageAppReceived|message = " + msg + "]");
	}

	@Override
	public void onMessageInstantReceive(String account, int uid, String msg) {
		log(Log.ERROR, TAG, "[onMessageInstantReceive|username = " + account + ", uid = " + uid + ", message = " + msg + "]");
	}

	@Override
	public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
		log(Log.ERROR, TAG, "[onMessageChannelReceive|channelID = " + channelID + ", username = " + account + ", uid = " + uid + ", message = " + msg + "]");

		// Receivers read the channel, sender account, uid and text with these exact extra keys.
		mIntent = new Intent(IntentFilter.MESSAGE_CHANNEL_RECEIVED);
		mIntent.putExtra("CHANNEL_ID", channelID);
		mIntent.putExtra("USERNAME", account);
		mIntent.putExtra("UID", uid);
		mIntent.putExtra("MESSAGE", msg);
		sendBroadcast(mIntent);
	}

	@Override
	public void onLog(String txt) {
		log(Log.INFO, TAG, "[onLog|logText = " + txt + "]");
	}

	@Override
	public void onUserAttrResult(String accountName, String name, String value) {
		// Every attribute result is handled as an incoming call whatever its name;
		// onInviteReceived is the only place in this class that requests an attribute.
		log(Log.ERROR, TAG, "[onUserAttrResult|username = " + accountName + ", name = " + name + ", value = " + value + "]");
		onIncomingCallReceived(accountName, value);
	}

	@Override
	public void onUserAttrAllResult(String accountName, String value) {
		log(Log.ERROR, TAG, "[onUserAttrAllResult|username = " + accountName + ", value = " + value + "]");
	}

	@Override
	public void onInviteMsg(String channelID, String account, int uid, String type, String extra, String userAccount) {
		log(Log.ERROR, TAG, "[onInviteMsg|missing from documentation]");
	}

	@Override
	public void onInvokeRet(String s, int i, String s1, String s2) {
		log(Log.ERROR, TAG, "[onInvokeRet|missing from documentation]");
	}

	@Override
	public void onMsg(String msgId, String msgName, String msgAttr) {
		log(Log.ERROR, TAG, "[onMsg|missing from documentation]");
	}

	@Override
	public void onError(String source, int errorCode, String message) {
		// Only code 1002 leads to a broadcast; every other code is just logged.
		log(Log.ERROR, TAG, "[onError|missing from documentation : Source = " + source + ", errorCode = " + errorCode + ", Message = " + message + "]");

		// 1002: login timed out
		if (errorCode == 1002) {
			mIntent = new Intent(IntentFilter.LOGIN_TIMEOUT);
			sendBroadcast(mIntent);
		}
	}

	/**
	 * The code below is for Dynamic4Key
	 */
	public String getDynamic4Key(String appId, String appCertificate, String channelName, int uid)
	{
		// ts is whole seconds since the epoch cast to int, r a random salt, and expiredTs 0 is
		// passed unchanged. The int uid widens to long with its sign kept, so -5 becomes -5L. Any
		// exception is printed and null returned, which joinChannel then passes on as the key.
		int ts = (int) (new Date().getTime() / 1000);
		int r = new Random().nextInt();
		int expiredTs = 0;

		long longUid = uid;

		String key = null;
		try {
			key = DynamicKey4.generateMediaChannelKey(appId, appCertificate, channelName, ts, r, longUid, expiredTs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}

	/*
	 * The Method below is for generating channel key for login
	 * */
	public String getToken(String account){
		String appID = Credential.APP_ID;
		String appCert = Credential.APP_CERTIFICATE;

		// Expiry is one hour ahead in seconds: a clock reading 1000 s gives time 4600.
		long time = System.currentTimeMillis() / 1000 + 3600;
		// Parts are joined with no separators, so the signature covers account, app id,
		// certificate and expiry in this order.
		String token = account + appID + appCert + time;

		String sig = md5hex(token.getBytes());

		// Result has the form 1:<appID>:<time>:<hex signature>, e.g. 1:<appID>:4600:<32 hex
		// digits>.
		StringBuilder sb = new StringBuilder();
		sb.append("1");
		sb.append(":");
		sb.append(appID);
		sb.append(":");
		sb.append(time);
		sb.append(":");
		sb.append(sig);

		String t = sb.toString();

		return t;
	}

	/**
	 * Returns 32 lowercase hex digits for the 16-byte MD5 digest, or "" when the platform has no
	 * MD5 provider.
	 */
	private String md5hex(byte[] data) {
		try {
			String str = "";
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(data);
			str = hexlify(md5.digest());
			return str;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}

	private String hexlify(byte[] data) {
		char[] CHAR_DIGITS_LOWER =
				{'0', '1', '2', '3', '4', '5',
						'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		char[] CHAR_DIGIST_UPPER =
				{'0', '1', '2', '3', '4', '5',
						'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

		// Output always uses the lowercase table.
		char[] toDigits = CHAR_DIGITS_LOWER;

		int l = data.length;
		// Two hex characters per byte, so a 16-byte digest yields 32 characters.
		char[] out = new char[l << 1];// two hex chars per byte
		for (int i = 0, j = 0; i < l; i++) {
			// Masking before the unsigned shift keeps the index in 0..15 for negative bytes: byte
			// 0xA7 (-89) gives 0xA0 >>> 4 = 10, 'a', and 0x07 gives '7', so "a7".
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}
		return String.valueOf(out);
	}

	/**
	 * Invite the recipient to a video call
	 */
	public void makeVideoCall(String channelId, String recipientUserName, String jsonObject)
	{
		// An empty or null recipient makes the call do nothing. The attribute is set before the
		// invite is sent so it is already stored when the callee's onInviteReceived requests it.
		if (!TextUtils.isEmpty(recipientUserName)) {
			//We will use this SOURCE_USER_JSON key on the receiver's side to get inviter's json data
			mAgoraSignalAPI.setAttr(DataKey.SOURCE_USER_JSON, jsonObject);
			channelInviteUser2(channelId, recipientUserName, jsonObject);
		}
	}

	private void onIncomingCallReceived(String accountName, String jsonValue)
	{
		try {
			// Fills the remaining caller fields from the JSON onto the CallerData prepared in
			// onInviteReceived, then hands the whole object to the activity as JSON.
			CallJsonData callJsonData = fromJsonToObject(jsonValue, CallJsonData.class);
			mRemoteCallerData.setUserID(callJsonData.getUserId());
			mRemoteCallerData.setCallType(callJsonData.getCallType());
			mRemoteCallerData.setFirstName(callJsonData.getFirstName());
			mRemoteCallerData.setMediaUrlImage(callJsonData.getMediaUrlImage());

			Intent intent = new Intent(AgoraServiceWrapper.this, IncomingCallActivity.class);
			intent.putExtra(DataKey.REMOTE_USER_JSON, fromObjectToJson(mRemoteCallerData));
			// Needed because the activity is started from a service context, which has no task of
			// its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}catch(Exception ex) {
			log(Log.ERROR, TAG, "[onIncomingCallReceived|Exception] > " + ex.getMessage());
		}
	}

	/**
	 * Device wakeUp, for as long as an incoming call rings
	 */
	public void wakeDevice(){
		// Both the wake lock and the keyguard change last CALL_INITIATING_TIMEOUT_PEER
		// milliseconds; the locks are local, so each call creates a new pair.
		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may stay off.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// Acquiring with a timeout releases the lock automatically when the delay elapses.
		wakeLock.acquire(com.prineto.utils.Constants.App.CALL_INITIATING_TIMEOUT_PEER);
		KeyguardManager keyguardMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		final KeyguardManager.KeyguardLock keyguardLock = keyguardMgr.newKeyguardLock(TAG);
		keyguardLock.disableKeyguard();
		// Re-enabling runs on the main looper after the same delay, so the keyguard returns when
		// the wake lock expires.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				keyguardLock.reenableKeyguard();
			}
		}, com.prineto.utils.Constants.App.CALL_INITIATING_TIMEOUT_PEER);
	}

	/**
	 * Creates the preprocessing object when initRTCEngine has not run yet, so the flag can be set
	 * in any order.
	 */
	public void enablePreProcessing(boolean enable) {
		if (mVideoPreProcessing == null)
			mVideoPreProcessing = new VideoPreProcessing();

		mVideoPreProcessing.enablePreProcessing(enable);
	}

	public void setRemoteCallerData(CallerData callerData) {
		mRemoteCallerData = callerData;
	}

	public CallerData getRemoteCallerData() {
		return mRemoteCallerData;
	}

	public String getChannelId() {
		return mChannelId;
	}

	public void setChannelId(String channelId) {
		mChannelId = channelId;
	}

	public int getUid() {
		return mUid;
	}

	public int getPeerUid() {
		return mPeerUid;
	}

	/**
	 * Requires mChannelId and a successful login for mUid. The signaling join and the media join
	 * are issued back to back without waiting for onChannelJoined.
	 */
	public void joinChannel() {
		log(Log.ERROR, TAG, "joinChannel");

		channelJoin(getChannelId());

		//Media channel key for this channel and the user's uid
		String userDynamic4Key = getInstance().getDynamic4Key(Credential.APP_ID, Credential.APP_CERTIFICATE, getChannelId(), getUid());
		// getInstance() returns this object once onCreate has run, so the key and join act on this
		// service's own engine.
		getInstance().joinChannel(userDynamic4Key, getChannelId(), "", getUid());
	}

	/**
	 * Leaves the signaling channel stored in mRemoteCallerData, not mChannelId; the invite paths
	 * store the same value in both, while setChannelId and setRemoteCallerData can make them
	 * differ.
	 */
	public void leaveChannels() {
		log(Log.ERROR, TAG, "leaveChannels");

		//Leave signaling channel
		channelLeave(mRemoteCallerData.getChannelId());
		//Leave media channel
		leaveChannel();
	}

	public void leaveChannelsAndStopPreview() {
		log(Log.ERROR, TAG, "leaveChannelsAndStopPreview");

		// Channels are left before the preview stops, so the preview keeps running until both
		// leave requests have been issued.
		leaveChannels();
		stopPreview();
	}

	public void startPreview() {
		log(Log.ERROR, TAG, "startPreview");

		// getRtcEngine recreates the engine when Destroy has cleared it.
		getRtcEngine().startPreview();
	}

	public void stopPreview() {
		log(Log.ERROR, TAG, "stopPreview");

		getRtcEngine().stopPreview();
	}

	/**
	 * Media engine callbacks; each calls super, logs, and only peer loss, first local frame, first
	 * remote decode and connection loss send broadcasts.
	 */
	private final IRtcEngineEventHandler mIRtcEngineEventHandler = new IRtcEngineEventHandler() {

		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onJoinChannelSuccess(channel, uid, elapsed);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onJoinChannelSuccess|channel = " + channel + ", uid = " + uid + ", elapsed = " + elapsed + "]");

		}

		@Override
		public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
			super.onRejoinChannelSuccess(channel, uid, elapsed);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onRejoinChannelSuccess|channel = " + channel + ", uid = " + uid + ", elapsed = " + elapsed + "]");
		}

		@Override
		public void onWarning(int warn) {
			super.onWarning(warn);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onWarning|warningCode = " + warn + "]");
		}

		@Override
		public void onError(int err) {
			super.onError(err);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onError|errorCode = " + err + "]");
		}

		@Override
		public void onCameraReady() {
			super.onCameraReady();
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onCameraReady]");
		}

		@Override
		public void onVideoStopped() {
			super.onVideoStopped();
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onVideoStopped]");
		}

		@Override
		public void onLeaveChannel(RtcStats stats) {
			super.onLeaveChannel(stats);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onLeaveChannel|rtcStats = " +stats.toString() + "]");
		}

		@Override
		public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
			// Calls super only; network quality is neither logged nor stored.
			super.onNetworkQuality(uid, txQuality, rxQuality);
		}

		@Override
		public void onUserJoined(int uid, int elapsed) {
			super.onUserJoined(uid, elapsed);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onUserJoined|uid = " + uid + ", elapsed = " + elapsed + "]");
		}

		@Override
		public void onUserOffline(int uid, int reason) {
			super.onUserOffline(uid, reason);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onUserOffline|uid = " + uid + ", reason = " + reason + "]");

			//peer is offline
			mIntent = new Intent(IntentFilter.PEER_OFFLINE);
			sendBroadcast(mIntent);
		}

		@Override
		public void onFirstRemoteVideoFrame(int uid, final int width, final int height, int elapsed) {
			super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onFirstRemoteVideoFrame|uid = " + uid + ", width = " + width + ", height = " + height + ", elapsed = " + elapsed + "]");
		}

		@Override
		public void onFirstLocalVideoFrame(final int width, final int height, int elapsed) {
			super.onFirstLocalVideoFrame(width, height, elapsed);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onFirstLocalVideoFrame|width = " +width+ ", height = " + height + ", elapsed = " + elapsed + "]");

			mIntent = new Intent(IntentFilter.FIRST_LOCAL_VIDEO_FRAME);
			sendBroadcast(mIntent);
		}

		@Override
		public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
			super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onFirstRemoteVideoDecoded|uid = " + uid + ", width = " +width + ", height = " +height + ", elapsed = " +elapsed+ "]");

			mIntent = new Intent(IntentFilter.FIRST_REMOTE_VIDEO_FRAME_DECODED);
			sendBroadcast(mIntent);
		}

		@Override
		public void onConnectionLost() {
			super.onConnectionLost();
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onConnectionLost]");

			// Only a lost connection is broadcast; an interruption below is only logged.
			mIntent = new Intent(IntentFilter.CONNECTION_LOSS);
			sendBroadcast(mIntent);
		}

		@Override
		public void onConnectionInterrupted() {
			super.onConnectionInterrupted();
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onConnectionInterrupted]");
		}

		@Override
		public void onStreamMessage(int uid, int streamId, byte[] data) {
			super.onStreamMessage(uid, streamId, data);

			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onStreamMessage|uid = " +uid + ", streamId = " +streamId + ", data = " +data.toString() + "]");
		}

		@Override
		public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
			super.onStreamMessageError(uid, streamId, error, missed, cached);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onStreamMessageError|uid = " +uid+ ", streamId = " +streamId+ ", errorCode = " +error+ ", missed = " + missed+ ", cached = " +cached+ "]");
		}

		@Override
		public void onMediaEngineLoadSuccess() {
			super.onMediaEngineLoadSuccess();
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onMediaEngineLoadSuccess]");
		}

		@Override
		public void onMediaEngineStartCallSuccess() {
			super.onMediaEngineStartCallSuccess();
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onMediaEngineStartCallSuccess]");
		}

		@Override
		public void onAudioRouteChanged(int routing) {
			super.onAudioRouteChanged(routing);
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onAudioRouteChanged]");
		}

		@Override
		public void onAudioQuality(int uid, int quality , short delay, short lost) {
			super.onAudioQuality(uid, quality, delay, lost);
			log(Log.INFO, TAG, "[IRtcEngineEventHandler|onAudioQuality|uid = " +uid + ", quality = " +quality + ", delay = " + delay + ", lost = " + lost + "]");
		}

		@Override
		public void onRemoteVideoStats(RemoteVideoStats stats) {
			super.onRemoteVideoStats(stats);
			// The logged counter value is the one from before this report is counted.
			log(Log.ERROR, TAG, "[IRtcEngineEventHandler|onRemoteVideoStats|uid = " +stats.uid+ ", delay = " +stats.delay + ", receivedBitrate = " +stats.receivedBitrate + ", receivedFrameRate = " +stats.receivedFrameRate + ", rxStreamType = " +stats.rxStreamType + ", PacketLossCounter = " +mPacketLossCounter+ "]");

			//count consecutive stats reports with no video received
			if(stats.receivedBitrate == 0 && stats.receivedFrameRate == 0)
				mPacketLossCounter++;
			else
				mPacketLossCounter = 0;

			// Equality means the message is logged once, on the seventh consecutive empty report;
			// the eighth and later stay silent until a report with video resets the counter.
			if(mPacketLossCounter == 7){
				log(Log.ERROR, TAG, "Need to drop call");
			}
		}

	};

	public boolean isInCall() {
		// Reads the "is_in_call" flag from settings, false when unset; onInviteReceived uses it to
		// ignore new invites.
		return (boolean) SettingsController.getInstance(app().getContext().getApplicationContext()).getValue("is_in_call", false);
	}
}
