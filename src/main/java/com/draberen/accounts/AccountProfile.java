/*
 * Holds one user's account details in memory. It is filled either from a server JSON object by
 * fromJson or from stored account user data by LocalAccountManager, and is turned into the
 * platform Account by toAccount. Setters for phone, email, nickname, both verify flags, photo md5
 * and ticket push each change to registered AccountProfileListeners, passing the field index that
 * keyName maps to a user-data key; the other setters only store. Sign-in state is derived from
 * ticket and session key rather than stored.
 */
package com.draberen.accounts;

import android.accounts.Account;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import com.draberen.mover.util.CloudSyncCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountProfile {
    private String email = "";// 邮箱地址
    private String phone = ""; // 手机号
    private String id;
    private String nickname = "";
    private boolean emailVerify = false;
    private boolean phoneVerify = false;
    private boolean agree = false;
    private String photoUri;
    /**
     * photoMd5, not photoUri, is what is notified under index 5 and stored under the "photo_uri"
     * key.
     */
    private String photoMd5 = "";
    /**
     * Empty until the server issues one; isSignedIn depends only on this being non-empty.
     */
    private String ticket = "";
    private String code = "";
    private String photoUrl;
    private String token;
    private String password;
    private int registerType;
    /**
     * Listeners are called synchronously, in the order added, on whatever thread runs the setter;
     * a fresh profile has none, so setters called on it notify nobody.
     */
    private ArrayList<AccountProfileListener> listeners = new ArrayList<AccountProfileListener>();
    private String sessionKey;

    public AccountProfile() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        // Listeners are told after the field is written, so a listener reading getEmail already
        // sees the new value.
        notifyListeners(1, email);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyListeners(0, phone);
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        notifyListeners(2, nickname);
    }

    public boolean getEmailVerify() {
        return emailVerify;
    }

    public void setEmailVerify(boolean emailVerify) {
        this.emailVerify = emailVerify;
        // Booleans reach listeners as "true" or "false", the same text LocalAccountManager stores
        // and compares.
        notifyListeners(3, String.valueOf(emailVerify));
    }

    public boolean getPhoneVerify() {
        return phoneVerify;
    }

    public void setPhoneVerify(boolean phoneVerify) {
        this.phoneVerify = phoneVerify;
        notifyListeners(4, String.valueOf(phoneVerify));
    }

    public String getPhotoMd5() {
        return photoMd5;
    }

    public void setPhotoMd5(String photo) {
        this.photoMd5 = photo;
        notifyListeners(5, photo);
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
        notifyListeners(6, ticket);
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        // Unlike the notifying setters, this only stores; the photo URL has no keyName index and
        // is not part of the stored user data.
        this.photoUrl = photoUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setPhotoUri(String uri) {
        photoUri = uri;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setRegisterType(int type) {
        registerType = type;
    }

    // Maps a field index to its key in the account's user data.
    public static String keyName(int type) {
        // Any index outside 0 to 7 falls through and returns the empty string: keyName(5) gives
        // "photo_uri", under which the photo md5 is kept, while keyName(9) gives "".
        String name = "";
        switch (type) {
            case 0:
                name = "phone_num";
                break;
            case 1:
                name = "email_addr";
                break;
            case 2:
                name = "nickname";
                break;
            case 3:
                name = "email_verify";
                break;
            case 4:
                name = "phone_verify";
                break;
            case 5:
                name = "photo_uri";
                break;
            case 6:
                name = "ticket";
                break;
            case 7:
                name = "agree";
                break;
        }
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public boolean getAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        // Index 7 exists in keyName, but changing agree here does not notify listeners.
        this.agree = agree;
    }

    public void addListener(AccountProfileListener listener) {
        // Null and an already registered listener are ignored, so each listener is called at most
        // once per change.
        if ((listener != null) && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountProfileListener listener) {
        if ((listener != null) && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Signed in once the server has issued a ticket; signing in while only a session key is held.
     */
    public boolean isSignedIn() {
        return !TextUtils.isEmpty(ticket);
    }

    public boolean isSigningIn() {
        return !isSignedIn() && !TextUtils.isEmpty(sessionKey);
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    private void notifyListeners(int key, String value) {
        // Iterates the live list, so a listener must not add or remove listeners from within
        // onFieldChanged.
        for (AccountProfileListener p : listeners) {
            p.onFieldChanged(key, value);
        }
    }

    /**
     * Walks every key of the object, maps the known ones onto the profile and ignores the rest;
     * because the profile is new, none of its setters reach any listener.
     */
    public static AccountProfile fromJson(JSONObject jsInfo) {
        AccountProfile user = new AccountProfile();
        Iterator<String> itor = jsInfo.keys();
        while (itor.hasNext()) {
            String key = itor.next();
            try {
                String value = jsInfo.getString(key);
                if (key.equals("cellphone")) {
                    user.setPhone(value);
                } else if (key.equals("email")) {
                    user.setEmail(value);
                } else if (key.equals("uid")) {
                    user.setId(value);
                } else if (key.equals("nickname")) {
                    user.setNickname(value);
                } else if (key.equals("active")) {
                    // active is a bit set: 1 marks the phone verified, 2 the email, 3 both, and
                    // any other number leaves both flags false. For {"uid":"42","active":"3"} the
                    // result has id "42" and both flags true.
                    switch (Integer.valueOf(value)) {
                        case 1:
                            user.setPhoneVerify(true);
                            break;
                        case 2:
                            user.setEmailVerify(true);
                            break;
                        case 3:
                            user.setPhoneVerify(true);
                            user.setEmailVerify(true);
                            break;
                    }
                } else if (key.equals("avatar_url")) {
                    user.setPhotoUrl(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                user = null;
                break;
            }
        }
        return user;
    }

    public Account toAccount() {
        // Every profile maps to the same fixed account name under type "com.draberen.mover", the
        // type LocalAccountManager looks up.
        return new Account("\u6b22\u559c\u4e91\u540c\u6b65\u5de5\u5177", "com.draberen.mover");
    }

    public void dumpToLog() {
        CloudSyncCommonUtil.logDebug("SmartisanAccount", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mEmail = " + email);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mPhone = " + phone);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mId = " + id);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mNickname = " + nickname);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mEmailVerify = " + emailVerify);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mPhoneVerify = " + phoneVerify);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mAgree = " + agree);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mPhotoMd5 = " + photoMd5);
        // Ticket, password and token are masked; the other fields, including the code, are written
        // as they are.
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mTicket = ******");
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mCode = " + code);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mRegisterType = " + registerType);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mPassword = ******");
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mPhotoURL = " + photoUrl);
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "mToken = ******");
        CloudSyncCommonUtil.logDebug("SmartisanAccount", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }
}
