package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Agora signalling SDK: a relay inside this process. Clients log in under an
 * account; invites, channel and instant messages reach the client logged in under the addressed
 * account. Callbacks run on the main looper.
 */
public class AgoraAPIOnlySignal implements IAgoraAPI {

    // error codes of the stand-in
    public static final int ECODE_LOGOUT_BY_USER = 101;
    public static final int ECODE_LOGOUT_KICKED = 103;
    public static final int ECODE_LOGIN_INVALID_ACCOUNT = 201;
    public static final int ECODE_NOT_LOGGED_IN = 301;
    public static final int ECODE_PEER_OFFLINE = 302;

    private static final Map<String, AgoraAPIOnlySignal> sOnline = new HashMap<>();
    private static final Map<String, Set<AgoraAPIOnlySignal>> sChannels = new HashMap<>();

    private ICallBack mCallBack;
    private String mAccount;
    private int mUid;
    private final Map<String, String> mAttrs = new HashMap<>();
    private final Set<String> mChannels = new HashSet<>();

    private interface Call {
        void on(ICallBack cb);
    }

    /** A new client per call, so a second party can live in the same process. */
    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        return new AgoraAPIOnlySignal();
    }

    public void callbackSet(ICallBack callBack) {
        mCallBack = callBack;
    }

    /** Logs in under account; a client already logged in under it is logged out (kicked). */
    public void login2(String appId, final String account, String token, int uid, String deviceID, int retryTimeInS, int retryCount) {
        synchronized (sOnline) {
            if (account == null || account.isEmpty()) {
                post(this, cb -> cb.onLoginFailed(ECODE_LOGIN_INVALID_ACCOUNT));
                return;
            }
            if (mAccount != null)
                signOut();
            AgoraAPIOnlySignal previous = sOnline.get(account);
            if (previous != null) {
                previous.signOut();
                post(previous, cb -> cb.onLogout(ECODE_LOGOUT_KICKED));
            }

            mAccount = account;
            // Token, deviceID and the retry settings are ignored in this stub, so no
            // onReconnecting or onReconnected callback ever comes; the Agora service checks the
            // token and retries a lost connection.
            mUid = uid != 0 ? uid : Math.max(1, account.hashCode() & 0x7fffffff);
            sOnline.put(account, this);
            final int loginUid = mUid;
            post(this, cb -> cb.onLoginSuccess(loginUid, 0));
        }
    }

    public void logout() {
        synchronized (sOnline) {
            if (mAccount == null)
                return;
            signOut();
            post(this, cb -> cb.onLogout(ECODE_LOGOUT_BY_USER));
        }
    }

    public int isOnline() {
        synchronized (sOnline) {
            return mAccount != null ? 1 : 0;
        }
    }

    public void setAttr(String name, String value) {
        synchronized (sOnline) {
            mAttrs.put(name, value);
        }
    }

    /** Answers through onUserAttrResult; "" when the account is offline or has no such value. */
    public void getUserAttr(final String account, final String name) {
        synchronized (sOnline) {
            AgoraAPIOnlySignal peer = sOnline.get(account);
            String value = peer == null ? null : peer.mAttrs.get(name);
            final String result = value == null ? "" : value;
            post(this, cb -> cb.onUserAttrResult(account, name, result));
        }
    }

    public void channelInviteUser(String channelID, String account, int uid) {
        invite(channelID, account);
    }

    public void channelInviteUser2(String channelID, String account, String extra) {
        invite(channelID, account);
    }

    private void invite(final String channelID, final String account) {
        synchronized (sOnline) {
            final AgoraAPIOnlySignal peer = sOnline.get(account);
            if (mAccount == null || peer == null) {
                final int ecode = mAccount == null ? ECODE_NOT_LOGGED_IN : ECODE_PEER_OFFLINE;
                post(this, cb -> cb.onInviteFailed(channelID, account, 0, ecode));
                return;
            }
            final String from = mAccount;
            final int fromUid = mUid;
            final int peerUid = peer.mUid;
            post(peer, cb -> cb.onInviteReceived(channelID, from, fromUid));
            post(this, cb -> cb.onInviteReceivedByPeer(channelID, account, peerUid));
        }
    }

    public void channelInviteAccept(final String channelID, String account, int uid) {
        toPeer(account, (cb, from, fromUid) -> cb.onInviteAcceptedByPeer(channelID, from, fromUid));
    }

    public void channelInviteRefuse(final String channelID, String account, int uid) {
        toPeer(account, (cb, from, fromUid) -> cb.onInviteRefusedByPeer(channelID, from, fromUid));
    }

    public void channelInviteEnd(final String channelID, final String account, final int uid) {
        toPeer(account, (cb, from, fromUid) -> cb.onInviteEndByPeer(channelID, from, fromUid));
        post(this, cb -> cb.onInviteEndByMyself(channelID, account, uid));
    }

    private interface PeerCall {
        void on(ICallBack cb, String from, int fromUid);
    }

    // Hands an invite answer to the client logged in under account, naming this client as sender.
    private void toPeer(String account, final PeerCall call) {
        synchronized (sOnline) {
            AgoraAPIOnlySignal peer = sOnline.get(account);
            if (mAccount == null || peer == null)
                return;
            final String from = mAccount;
            final int fromUid = mUid;
            post(peer, cb -> call.on(cb, from, fromUid));
        }
    }

    public void channelJoin(final String channelID) {
        synchronized (sOnline) {
            if (mAccount == null) {
                post(this, cb -> cb.onChannelJoinFailed(channelID, ECODE_NOT_LOGGED_IN));
                return;
            }
            Set<AgoraAPIOnlySignal> members = sChannels.get(channelID);
            if (members == null) {
                members = new HashSet<>();
                sChannels.put(channelID, members);
            }
            if (!members.add(this))
                return;
            mChannels.add(channelID);

            final String account = mAccount;
            final int uid = mUid;
            final List<String> names = new ArrayList<>();
            final List<Integer> uids = new ArrayList<>();
            for (AgoraAPIOnlySignal member : members) {
                names.add(member.mAccount);
                uids.add(member.mUid);
                if (member != this)
                    post(member, cb -> cb.onChannelUserJoined(account, uid));
            }
            final int[] uidArray = new int[uids.size()];
            for (int i = 0; i < uidArray.length; i++)
                uidArray[i] = uids.get(i);
            post(this, cb -> cb.onChannelJoined(channelID));
            post(this, cb -> cb.onChannelUserList(names.toArray(new String[0]), uidArray));
        }
    }

    public void channelLeave(final String channelID) {
        synchronized (sOnline) {
            if (leave(channelID))
                post(this, cb -> cb.onChannelLeaved(channelID, 0));
        }
    }

    public void messageChannelSend(final String channelID, final String msg, final String msgID) {
        synchronized (sOnline) {
            if (mAccount == null) {
                post(this, cb -> cb.onMessageSendError(msgID, ECODE_NOT_LOGGED_IN));
                return;
            }
            Set<AgoraAPIOnlySignal> members = sChannels.get(channelID);
            final String account = mAccount;
            final int uid = mUid;
            if (members != null) {
                for (AgoraAPIOnlySignal member : members) {
                    if (member != this)
                        post(member, cb -> cb.onMessageChannelReceive(channelID, account, uid, msg));
                }
            }
            post(this, cb -> cb.onMessageSendSuccess(msgID));
        }
    }

    public void messageChannelSendFast(String channelID, String msg, String msgID) {
        messageChannelSend(channelID, msg, msgID);
    }

    public void messageInstantSend(String peerAccount, int peerUid, final String msg, final String msgID) {
        synchronized (sOnline) {
            AgoraAPIOnlySignal peer = sOnline.get(peerAccount);
            if (mAccount == null || peer == null) {
                final int ecode = mAccount == null ? ECODE_NOT_LOGGED_IN : ECODE_PEER_OFFLINE;
                post(this, cb -> cb.onMessageSendError(msgID, ecode));
                return;
            }
            final String account = mAccount;
            final int uid = mUid;
            post(peer, cb -> cb.onMessageInstantReceive(account, uid, msg));
            post(this, cb -> cb.onMessageSendSuccess(msgID));
        }
    }

    // Leaves a channel; the other members hear of it. False when not in it.
    private boolean leave(String channelID) {
        Set<AgoraAPIOnlySignal> members = sChannels.get(channelID);
        if (members == null || !members.remove(this))
            return false;
        if (members.isEmpty())
            sChannels.remove(channelID);
        mChannels.remove(channelID);

        final String account = mAccount;
        final int uid = mUid;
        for (AgoraAPIOnlySignal member : members)
            post(member, cb -> cb.onChannelUserLeaved(account, uid));
        return true;
    }

    // Drops this client from the relay: its channels, then its account.
    private void signOut() {
        for (String channelID : new ArrayList<>(mChannels))
            leave(channelID);
        sOnline.remove(mAccount);
        mAccount = null;
    }

    private static void post(final AgoraAPIOnlySignal client, final Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ICallBack cb = client.mCallBack;
            if (cb != null)
                call.on(cb);
        });
    }
}
