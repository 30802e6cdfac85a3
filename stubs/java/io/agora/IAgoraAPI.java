/*
 * Only the callback interface is declared in this stub; the Agora SDK's IAgoraAPI also declares
 * the client calls, such as login2 and channelJoin.
 */
package io.agora;

/** Stand-in for the Agora signalling SDK's interface: the callback set the app implements. */
public interface IAgoraAPI {

    interface ICallBack {
        void onReconnecting(int nretry);
        void onReconnected(int fd);
        void onLoginSuccess(int uid, int fd);
        void onLogout(int ecode);
        void onLoginFailed(int ecode);
        void onChannelJoined(String channelID);
        void onChannelJoinFailed(String channelID, int ecode);
        void onChannelLeaved(String channelID, int ecode);
        void onChannelUserJoined(String account, int uid);
        void onChannelUserLeaved(String account, int uid);
        void onChannelUserList(String[] accounts, int[] uids);
        void onChannelQueryUserNumResult(String channelID, int ecode, int num);
        void onChannelAttrUpdated(String channelID, String name, String value, String type);
        void onInviteReceived(String channelID, String account, int uid);
        void onInviteReceivedByPeer(String channelID, String account, int uid);
        void onInviteAcceptedByPeer(String channelID, String account, int uid);
        void onInviteRefusedByPeer(String channelID, String account, int uid);
        void onInviteFailed(String channelID, String account, int uid, int ecode);
        void onInviteEndByPeer(String channelID, String account, int uid);
        void onInviteEndByMyself(String channelID, String account, int uid);
        void onMessageSendError(String messageID, int ecode);
        void onMessageSendSuccess(String messageID);
        void onMessageAppReceived(String msg);
        void onMessageInstantReceive(String account, int uid, String msg);
        void onMessageChannelReceive(String channelID, String account, int uid, String msg);
        void onLog(String txt);
        void onUserAttrResult(String account, String name, String value);
        void onUserAttrAllResult(String account, String value);
        void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra);
        void onInvokeRet(String callID, int err, String reason, String resp);
        void onMsg(String from, String t, String msg);
        void onError(String name, int ecode, String desc);
    }
}
