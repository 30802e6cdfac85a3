// Stand-in for the AWS transfer state. The order is the SDK's: the app stores ordinals
// (COMPLETED is 4, its default).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, RESUMED_WAITING, COMPLETED, CANCELED, FAILED, WAITING_FOR_NETWORK,
    PART_COMPLETED, PENDING_CANCEL, PENDING_PAUSE, PENDING_NETWORK_DISCONNECT, UNKNOWN
}
