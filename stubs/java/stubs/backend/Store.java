/*
 * Stand-in for the app's backend server: the users, contacts, reports and pushes it keeps, in
 * memory. One method per endpoint; each takes the form parameters and returns the JSON answer.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.prineto.dataproviders.Lookup.AccountStatus;
import com.prineto.dataproviders.Lookup.ContactType;
import com.prineto.dataproviders.Lookup.LoginType;
import com.prineto.dataproviders.Lookup.PresenceStatus;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

	private static final String GENDER_NONE = "genderTypeNone";
	private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	/* Sections named and shaped as the app's dataproviders classes read them. */
	static class Account {
		long userID;
		String email, uuid, pushNotificationToken, subscriptionType, subscriptionExpiryDateTimeInSeconds,
				accountStatusType, videoApiData, appVersion;
		long mediaValidityDateTimeInSeconds;
	}

	static class Profile {
		long userID;
		String email, firstName, lastName, dateOfBirth, genderType, mediaUrlPhoto, mediaUrlVideo, mediaCaption,
				mediaType, onlineStatusType, appType, pushNotificationToken, videoApiData, updatedOnDateTime;
	}

	static class Preferences {
		long userID;
		String martialStatusType, lookingForGenderType, lookingWhereType, moodType;
		int ageMin, ageMax;
	}

	static class Activity {
		long userID;
		String onlineStatusType, accountStatusType;
		double latitude, longitude;
		long callTimeInSeconds;
	}

	static class User {
		final Account account = new Account();
		final Profile profile = new Profile();
		final Activity activity = new Activity();
		Preferences preferences;
		String password, appType;
		boolean profileSaved;
		/* contacts.get(id) = how user id stands in this user's lists (ADMIRER: id admires this user). */
		final Map<Long, String> contacts = new LinkedHashMap<>();
	}

	private final Gson gson = new Gson();
	private final Map<Long, User> users = new LinkedHashMap<>();
	final List<String[]> abuseReports = new ArrayList<>();
	private final List<Map<String, String>> logs = new ArrayList<>();
	final Map<Long, List<Map<String, String>>> pushes = new HashMap<>();
	final Map<Long, Integer> voipPushes = new HashMap<>();
	private long nextUserId = 1;

	synchronized void clear() {
		users.clear();
		abuseReports.clear();
		logs.clear();
		pushes.clear();
		voipPushes.clear();
		nextUserId = 1;
	}

	/* ---------------- endpoints ---------------- */

	Map<String, Object> authenticateUser(Map<String, String> p) {
		User u = byEmail(p.get("paramEmail"));
		String password = p.get("paramPassword");
		Map<String, Object> r = answer(u != null, u == null ? "User not found" : "User found");
		r.put("auth", u != null && (LoginType.FACEBOOK.getValue().equals(p.get("paramLoginType"))
				|| (password != null && password.equals(u.password))));
		return r;
	}

	/* Creates the account on first use (UNVERIFIED, no preferences), otherwise checks it. */
	Map<String, Object> login3(Map<String, String> p) {
		String email = p.get("paramEmail"), uuid = p.get("paramUuid");
		if (email == null || uuid == null)
			return answer(false, "Email and UUID are required");
		boolean facebook = LoginType.FACEBOOK.getValue().equals(p.get("paramLoginType"));
		User u = byEmail(email);
		if (u == null) {
			u = new User();
			u.account.userID = nextUserId++;
			u.account.email = email;
			u.password = facebook ? null : p.get("paramPassword");
			setStatus(u, AccountStatus.UNVERIFIED.getValue());
			u.profile.updatedOnDateTime = now();
			users.put(u.account.userID, u);
		} else if (!facebook && (u.password == null || !u.password.equals(p.get("paramPassword")))) {
			return answer(false, "Authentication failed");
		} else if (u.account.uuid != null && !u.account.uuid.equals(uuid)) {
			// Bound to another device: the app logs out (switch device) and signs in again.
			Map<String, Object> r = sections(u);
			Account mismatched = gson.fromJson(gson.toJson(u.account), Account.class);
			mismatched.accountStatusType = AccountStatus.UUID_MISMATCHED.getValue();
			r.put("userAccount", list(mismatched));
			return r;
		}
		u.account.uuid = uuid;
		u.account.appVersion = p.get("paramAppVersion");
		u.appType = p.get("paramAppType");
		u.activity.onlineStatusType = PresenceStatus.ONLINE.getValue();
		return sections(u);
	}

	/* The profile wizard's answers and the profile's media; also serves setUserProfile. */
	Map<String, Object> updateUser(Map<String, String> p) {
		User u = user(p, "paramUserID");
		if (u == null)
			return answer(false, "User not found");
		Profile pr = u.profile;
		u.profileSaved = true;
		pr.firstName = or(p.get("paramFirstName"), pr.firstName);
		pr.lastName = or(p.get("paramLastName"), pr.lastName);
		pr.dateOfBirth = or(p.get("paramDateOfBirth"), pr.dateOfBirth);
		pr.genderType = or(p.get("paramGenderType"), pr.genderType);
		if (p.containsKey("paramMediaUrlVideo") || p.containsKey("paramMediaUrlPhoto")) {
			pr.mediaUrlPhoto = or(p.get("paramMediaUrlPhoto"), pr.mediaUrlPhoto);
			pr.mediaUrlVideo = or(p.get("paramMediaUrlVideo"), pr.mediaUrlVideo);
			pr.mediaCaption = or(p.get("paramMediaCaption"), pr.mediaCaption);
			pr.mediaType = or(p.get("paramMediaType"), pr.mediaType);
			pr.updatedOnDateTime = now();
		}
		if (p.containsKey("paramLookingForGenderType") || p.containsKey("paramLookingWhereType")
				|| p.containsKey("paramAgeMin") || p.containsKey("paramAgeMax")) {
			if (u.preferences == null) {
				u.preferences = new Preferences();
				u.preferences.userID = u.account.userID;
			}
			Preferences pf = u.preferences;
			pf.lookingForGenderType = or(p.get("paramLookingForGenderType"), pf.lookingForGenderType);
			pf.lookingWhereType = or(p.get("paramLookingWhereType"), pf.lookingWhereType);
			pf.ageMin = p.containsKey("paramAgeMin") ? Integer.parseInt(p.get("paramAgeMin")) : pf.ageMin;
			pf.ageMax = p.containsKey("paramAgeMax") ? Integer.parseInt(p.get("paramAgeMax")) : pf.ageMax;
		}
		if (p.containsKey("paramAccountStatusType"))
			setStatus(u, p.get("paramAccountStatusType"));
		return sections(u);
	}

	Map<String, Object> updateUserAccount(Map<String, String> p) {
		User u = user(p, "paramUserID");
		if (u == null)
			return answer(false, "User not found");
		Account a = u.account;
		a.pushNotificationToken = or(p.get("paramPushNotificationsToken"), a.pushNotificationToken);
		a.subscriptionType = or(p.get("paramSubscriptionType"), a.subscriptionType);
		a.videoApiData = or(p.get("paramVideoApiData"), a.videoApiData);
		if (p.containsKey("paramMediaValidityDateTime"))
			a.mediaValidityDateTimeInSeconds = Long.parseLong(p.get("paramMediaValidityDateTime"));
		if (p.containsKey("paramAccountStatusType"))
			setStatus(u, p.get("paramAccountStatusType"));
		Map<String, Object> r = answer(true, "Account updated");
		r.put("userAccount", list(a));
		return r;
	}

	/* Presence, location and call time; a UUID that is sent must be the one of the device the account is on. */
	Map<String, Object> updateUserActivity(Map<String, String> p) {
		User u = user(p, "paramUserID");
		if (u == null)
			return answer(false, "User not found");
		if (p.containsKey("paramUuid") && u.account.uuid != null && !p.get("paramUuid").equals(u.account.uuid))
			return answer(false, "UUID mismatched");
		Activity a = u.activity;
		a.onlineStatusType = or(p.get("paramOnlineStatusType"), a.onlineStatusType);
		if (p.containsKey("paramLatitude") && p.containsKey("paramLongitude")) {
			a.latitude = Double.parseDouble(p.get("paramLatitude"));
			a.longitude = Double.parseDouble(p.get("paramLongitude"));
		}
		if (p.containsKey("paramCallDurationTimeInSeconds"))
			a.callTimeInSeconds += Long.parseLong(p.get("paramCallDurationTimeInSeconds"));
		Map<String, Object> r = answer(true, "Activity updated");
		r.put("userActivity", list(a));
		return r;
	}

	/* Other users matching the caller's looking-for gender and age range, not yet in touch with
	 * the caller; those who admire the caller first, and the caller's own profile on top when
	 * paramFetchCallerOnTop is "yes". */
	Map<String, Object> findUsers(Map<String, String> p) {
		User u = user(p, "paramUserID");
		if (u == null)
			return answer(false, "User not found");
		List<Profile> admirers = new ArrayList<>(), others = new ArrayList<>();
		for (User c : users.values()) {
			if (c == u || !active(c) || !matches(u, c) || c.contacts.containsKey(u.account.userID))
				continue;
			String type = u.contacts.get(c.account.userID);
			if (type == null)
				others.add(profile(c));
			else if (ContactType.ADMIRER.getValue().equals(type))
				admirers.add(profile(c));
		}
		admirers.addAll(others);
		if ("yes".equals(p.get("paramFetchCallerOnTop")))
			admirers.add(0, profile(u));
		Map<String, Object> r = answer(true, admirers.size() + " users found");
		r.put("userProfiles", admirers);
		return r;
	}

	Map<String, Object> findUserContacts(Map<String, String> p) {
		User u = user(p, "paramUserID");
		if (u == null)
			return answer(false, "User not found");
		Map<String, Object> r = answer(true, "Contacts found");
		r.put("userContactsInfo", contactsOf(u, p.get("paramContactType")));
		return r;
	}

	/* paramUserID's lists get paramContactID as the type; FRIEND is set on both sides. */
	Map<String, Object> setUserContact(Map<String, String> p) {
		User u = user(p, "paramUserID"), c = user(p, "paramContactID");
		String type = p.get("paramContactType");
		if (u == null || c == null || u == c || type == null)
			return answer(false, "User or contact not found");
		long uid = u.account.userID, cid = c.account.userID;
		if (ContactType.FRIEND.getValue().equals(type)) {
			u.contacts.put(cid, type);
			c.contacts.put(uid, type);
		} else if (!ContactType.ADMIRER.getValue().equals(type) || !ContactType.FRIEND.getValue().equals(u.contacts.get(cid))) {
			u.contacts.put(cid, type);
		}
		return answer(true, "Contact set");
	}

	/* Marks the contact as removed (UNFRIEND for a friend or admirer, else the type sent), on both
	 * sides when paramUpdateBoth is true; answers the caller's remaining contacts of that type. */
	Map<String, Object> removeContact(Map<String, String> p) {
		User u = user(p, "paramUserID"), c = user(p, "paramContactID");
		String type = p.get("paramContactType");
		if (u == null || c == null || type == null)
			return answer(false, "User or contact not found");
		String mark = ContactType.FRIEND.getValue().equals(type) || ContactType.ADMIRER.getValue().equals(type)
				? ContactType.UNFRIEND.getValue() : type;
		u.contacts.put(c.account.userID, mark);
		if ("true".equals(p.get("paramUpdateBoth")))
			c.contacts.put(u.account.userID, mark);
		Map<String, Object> r = answer(true, "Contact removed");
		r.put("userContactsInfo", contactsOf(u, type));
		return r;
	}

	Map<String, Object> fetchUserContactsCount(Map<String, String> p) {
		User u = user(p, "paramUserID");
		if (u == null)
			return answer(false, "User not found");
		int abusers = 0;
		for (String[] report : abuseReports)
			if (report[0].equals("" + u.account.userID))
				abusers++;
		Map<String, String> counts = new LinkedHashMap<>();
		counts.put("admirersCount", "" + contactsOf(u, ContactType.ADMIRER.getValue()).size());
		counts.put("friendsCount", "" + contactsOf(u, ContactType.FRIEND.getValue()).size());
		counts.put("unfriendsCount", "" + contactsOf(u, ContactType.UNFRIEND.getValue()).size());
		counts.put("abusersCount", "" + abusers);
		Map<String, Object> r = answer(true, "Counts found");
		r.put("userContactsCount", list(counts));
		return r;
	}

	Map<String, Object> findUserByID(Map<String, String> p) {
		User c = user(p, "paramSearchUserID");
		if (c == null || !active(c))
			return answer(false, "User not found");
		Map<String, Object> r = answer(true, "User found");
		r.put("userProfile", list(profile(c)));
		return r;
	}

	/* Switch device frees the account for another device; deactivate retires it, so the email
	 * signs up anew. */
	Map<String, Object> logout(Map<String, String> p) {
		User u = user(p, "paramUserID");
		if (u == null)
			return answer(false, "User not found");
		u.account.uuid = null;
		u.activity.onlineStatusType = PresenceStatus.OFFLINE.getValue();
		if ("Yes".equals(p.get("paramLogoutDeactivateAccount")))
			setStatus(u, AccountStatus.INACTIVE.getValue());
		return answer(true, "Logged out");
	}

	Map<String, Object> reportAbuse(Map<String, String> p) {
		if (user(p, "paramUserID") == null || user(p, "paramAbuserID") == null)
			return answer(false, "User not found");
		abuseReports.add(new String[]{p.get("paramUserID"), p.get("paramAbuserID"), p.get("paramDescription")});
		return answer(true, "Reported");
	}

	/* Kept per receiver under the keys the app's NotificationController reads. */
	Map<String, Object> sendPushNotification(Map<String, String> p) {
		User receiver = user(p, "paramReceiverID");
		if (receiver == null || !active(receiver))
			return answer(false, "Receiver not found");
		Map<String, String> data = new LinkedHashMap<>();
		data.put("notificationType", p.get("paramNotificationType"));
		data.put("notificationTitle", p.get("paramNotificationTitle"));
		data.put("notificationContent", p.get("paramNotificationContent"));
		data.put("sourceUserId", p.get("paramSenderID"));
		data.put("destinationUserId", p.get("paramReceiverID"));
		pushes.computeIfAbsent(receiver.account.userID, k -> new ArrayList<>()).add(data);
		return answer(true, "Notification sent");
	}

	/* The device token is the receiver's videoApiData. */
	Map<String, Object> sendVoipPushNotification(Map<String, String> p) {
		String token = p.get("paramDeviceToken");
		for (User u : users.values()) {
			if (token != null && token.equals(u.account.videoApiData) && active(u)) {
				voipPushes.merge(u.account.userID, 1, Integer::sum);
				return answer(true, "VoIP notification sent");
			}
		}
		return answer(false, "Device token not found");
	}

	Map<String, Object> logMessage(Map<String, String> p) {
		logs.add(p);
		return answer(true, "Logged");
	}

	/* ---------------- helpers ---------------- */

	private Map<String, Object> answer(boolean status, String description) {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("status", status);
		r.put("description", description);
		return r;
	}

	/* The four sections of a user; userProfile is empty until the profile is first saved, and
	 * userPreferences until the wizard has saved them. */
	private Map<String, Object> sections(User u) {
		Map<String, Object> r = answer(true, "OK");
		r.put("userAccount", list(u.account));
		r.put("userProfile", u.profileSaved ? list(profile(u)) : list());
		r.put("userPreferences", u.preferences == null ? list() : list(u.preferences));
		r.put("userActivity", list(u.activity));
		return r;
	}

	private Profile profile(User u) {
		Profile pr = u.profile;
		pr.userID = u.account.userID;
		pr.email = u.account.email;
		pr.onlineStatusType = u.activity.onlineStatusType;
		pr.appType = u.appType;
		pr.pushNotificationToken = u.account.pushNotificationToken;
		pr.videoApiData = u.account.videoApiData;
		return pr;
	}

	private List<Profile> contactsOf(User u, String type) {
		List<Profile> list = new ArrayList<>();
		for (Map.Entry<Long, String> e : u.contacts.entrySet()) {
			User c = users.get(e.getKey());
			if (e.getValue().equals(type) && active(c))
				list.add(profile(c));
		}
		return list;
	}

	private boolean matches(User u, User c) {
		Preferences pf = u.preferences;
		if (pf == null)
			return true;
		String gender = pf.lookingForGenderType;
		if (gender != null && !GENDER_NONE.equals(gender) && !gender.equals(c.profile.genderType))
			return false;
		int age = age(c.profile.dateOfBirth);
		return age >= 0 && age >= pf.ageMin && (pf.ageMax <= 0 || age <= pf.ageMax);
	}

	/* The app sends dates unpadded, e.g. 1990-3-7. */
	private static int age(String dateOfBirth) {
		try {
			return Period.between(LocalDate.parse(dateOfBirth, DateTimeFormatter.ofPattern("y-M-d")), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private void setStatus(User u, String status) {
		u.account.accountStatusType = status;
		u.activity.accountStatusType = status;
		u.activity.userID = u.account.userID;
	}

	private boolean active(User u) {
		return u != null && !AccountStatus.INACTIVE.getValue().equals(u.account.accountStatusType);
	}

	private User byEmail(String email) {
		for (User u : users.values())
			if (active(u) && u.account.email.equalsIgnoreCase(String.valueOf(email)))
				return u;
		return null;
	}

	private User user(Map<String, String> p, String key) {
		try {
			return users.get(Long.parseLong(p.get(key)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/* Gson 2.8.5 cannot build the JDK's immutable lists, so answers use ArrayLists. */
	@SafeVarargs
	private static <T> List<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	private static String or(String value, String old) {
		return value != null ? value : old;
	}

	private static String now() {
		return ZonedDateTime.now(ZoneOffset.UTC).format(UTC);
	}

}
