/*
 * Groups the string codes shared with the server into five enums; each constant carries its code,
 * and getValue returns it. A received string must be compared with getValue, because the enum
 * names differ from the codes: name() of ACTIVE is "ACTIVE", not "accountStatusTypeActive".
 */
package com.prineto.dataproviders;

import com.prineto.utils.Constants;

/**
 * Codes shared with the server: each value is sent and compared as a string.
 */
public class Lookup {

	public enum LoginType {
		PRINETO("loginTypePrineto"), FACEBOOK("loginTypeFacebook");

		private final String value;

		LoginType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum AccountStatus {
		ACTIVE("accountStatusTypeActive"), INACTIVE("accountStatusTypeInactive"), SPECTATOR("accountStatusTypeSpectator"),
		UNVERIFIED("accountStatusTypeUnverified"), UUID_MISMATCHED("accountStatusTypeUuidMismatched");

		private final String value;

		AccountStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum ContactType {
		FRIEND("contactTypeFriend"), ADMIRER("contactTypeAdmirer"), UNFRIEND("contactTypeUnfriend"),
		UNSEEN("contactTypeUnseen"), NO_MATCH("contactTypeNoMatch");

		private final String value;

		ContactType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum PresenceStatus {
		ONLINE("onlineStatusTypeOnline"), OFFLINE("onlineStatusTypeOffline"), BUSY("onlineStatusTypeBusy");

		private final String value;

		PresenceStatus(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Unlike the other enums, these codes come from Constants.App rather than literals here, so
	 * the two platform strings are defined in that class.
	 */
	public enum AppType {
		ANDROID(Constants.App.APP_TYPE_ANDROID), IOS(Constants.App.APP_TYPE_IOS);

		private final String value;

		AppType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

}
