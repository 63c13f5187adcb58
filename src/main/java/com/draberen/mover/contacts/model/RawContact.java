/*
 * Models one contact as name strings, typed lists (phones, emails, messaging accounts, addresses,
 * dates, relations), group titles and custom-label objects, and turns it into a JSON object for
 * syncing. Instances come from the long constructor or from create, which supplies fixed defaults
 * for some arguments; both store the objects they are given by reference. toJson writes each
 * non-empty field under a fixed key and adds a format marker of 2. equals and hashCode use the
 * sync id held in the inherited value, with the row id in the inherited key, and copyAsNew clears
 * both for reinsertion.
 */
package com.draberen.mover.contacts.model;

import android.text.TextUtils;
import android.util.Log;

import com.draberen.mover.sync.ChangeType;
import com.draberen.mover.sync.SyncChange;
import com.draberen.mover.util.CloudSyncCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * toJson treats a null list and an empty list the same way: neither produces a key.
 */
public class RawContact extends SyncChange implements Cloneable {
    private String fullName;
    private String firstName;
    private String lastName;
    private String middleName;
    private ArrayList<String> cellPhones;
    private ArrayList<String> officePhones;
    private ArrayList<String> homePhones;
    private ArrayList<String> otherPhones;
    private ArrayList<String> centerPhones;
    private ArrayList<String> homeFaxes;
    private ArrayList<String> workFaxes;
    private ArrayList<String> pagers;
    private ArrayList<String> homeEmails;
    private ArrayList<String> officeEmails;
    private ArrayList<String> phoneEmails;
    private ArrayList<String> otherEmails;
    private ArrayList<String> aimAccounts;
    private ArrayList<String> qqAccounts;
    private ArrayList<String> yahooAccounts;
    private ArrayList<String> skypeAccounts;
    private ArrayList<String> googleAccounts;
    private ArrayList<String> icqAccounts;
    private ArrayList<String> windowsLiveAccounts;
    private ArrayList<String> jabberAccounts;
    private ArrayList<String> homeAddresses;
    private ArrayList<String> workAddresses;
    private ArrayList<String> otherAddresses;
    private ArrayList<String> websites;
    private String sipAddress;
    private String headerIcon;

    private String nickname;

    private String organization;

    private String incomingTag;
    private byte[] photo;
    private String accountType;
    private String accountName;
    /**
     * Public, unlike the other fields. toJson writes it only when true, so false and unset look
     * the same in the JSON.
     */
    public boolean deleted;
    private String sourceKey;
    private ArrayList<String> groups;
    private ArrayList<Integer> groupRowIds;
    /**
     * create always passes -1 here.
     */
    private long modifiedTime;
    /**
     * create always passes true, so every contact built there is marked as needing sync.
     */
    private boolean needsSync;
    /**
     * Maps a group row id to its title. Of the three group fields, only this map reaches toJson,
     * under "group".
     */
    private HashMap<Integer, String> groupTitles;

    /**
     * Each custom object goes into toJson's all_custom object, and only when it has at least one
     * key.
     */
    private JSONObject datesCustom;
    private JSONObject emailsCustom;
    private JSONObject phonesCustom;
    private JSONObject relationsCustom;
    private JSONObject addressCustom;
    private JSONObject imsCustom;

    /**
     * Birthday is a single string, while the other date kinds are lists.
     */
    private String birthday;
    private ArrayList<String> anniversaries;
    private ArrayList<String> otherDates;

    private ArrayList<String> assistants;
    private ArrayList<String> children;
    private ArrayList<String> mothers;
    private ArrayList<String> fathers;
    private ArrayList<String> partners;
    private ArrayList<String> introducers;
    private ArrayList<String> sisters;
    private ArrayList<String> spouses;
    private ArrayList<String> domesticPartners;
    private ArrayList<String> managers;
    private ArrayList<String> relatives;
    private ArrayList<String> parents;
    private ArrayList<String> friends;
    private ArrayList<String> brothers;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Returns the inherited value, which both construction paths set from their syncId argument.
     */
    public String getSyncId() {
        return value;
    }


    /**
     * Collects the non-empty fields into a new object: single strings as strings, each list as an
     * array in list order, group titles as a nested object, and the custom objects under
     * all_custom. Only the fields tested below reach the JSON, so photo, the account fields, the
     * group lists, the modified time and the sync flag are not in it. For example, a contact with
     * firstName "Ann" and cellPhones ["1", "2"] gives first_name "Ann" and cell_phone ["1","2"],
     * plus v 2.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {

            // Name parts go out as plain strings, and a null or empty part is left out.
            if (!TextUtils.isEmpty(this.fullName)) {
                json.put("full_name", this.fullName);
            }
            if (!TextUtils.isEmpty(this.firstName)) {
                json.put("first_name", this.firstName);
            }
            if (!TextUtils.isEmpty(this.lastName)) {
                json.put("last_name", this.lastName);
            }
            if (!TextUtils.isEmpty(this.middleName)) {
                json.put("middle_name", this.middleName);
            }
            // One array variable is reused for every list. Each block assigns a new JSONArray
            // before filling it, so entries never carry over from one key to the next.
            JSONArray jsonArray;
            if (centerPhones != null && centerPhones.size() > 0) {
                jsonArray = new JSONArray();
                for (String centerPhone : centerPhones) {
                    jsonArray.put(centerPhone);
                }
                json.put("center_phone", jsonArray);
            }
            if (cellPhones != null && cellPhones.size() > 0) {
                jsonArray = new JSONArray();
                for (String cellPhone : cellPhones) {
                    jsonArray.put(cellPhone);
                }
                json.put("cell_phone", jsonArray);
            }

            if (officePhones != null && officePhones.size() > 0) {
                jsonArray = new JSONArray();
                for (String officePhone : officePhones) {
                    jsonArray.put(officePhone);
                }
                json.put("office_phone", jsonArray);
            }

            if (homePhones != null && homePhones.size() > 0) {
                jsonArray = new JSONArray();
                for (String homePhone : homePhones) {
                    jsonArray.put(homePhone);
                }
                json.put("home_phone", jsonArray);
            }

            if (otherPhones != null && otherPhones.size() > 0) {
                jsonArray = new JSONArray();
                for (String otherPhone : otherPhones) {
                    jsonArray.put(otherPhone);
                }
                json.put("other_phone", jsonArray);
            }

            if (homeFaxes != null && homeFaxes.size() > 0) {
                jsonArray = new JSONArray();
                for (String homeFax : homeFaxes) {
                    jsonArray.put(homeFax);
                }
                json.put("home_fax", jsonArray);
            }

            if (workFaxes != null && workFaxes.size() > 0) {
                jsonArray = new JSONArray();
                for (String workFax : workFaxes) {
                    jsonArray.put(workFax);
                }
                json.put("work_fax", jsonArray);
            }

            if (pagers != null && pagers.size() > 0) {
                jsonArray = new JSONArray();
                for (String pager : pagers) {
                    jsonArray.put(pager);
                }
                json.put("pager", jsonArray);
            }

            if (this.homeEmails != null && this.homeEmails.size() > 0) {
                jsonArray = new JSONArray();
                for (String homeEmail : this.homeEmails) {
                    jsonArray.put(homeEmail);
                }
                json.put("home_email", jsonArray);
            }

            if (officeEmails != null && officeEmails.size() > 0) {
                jsonArray = new JSONArray();
                for (String officeEmail : officeEmails) {
                    jsonArray.put(officeEmail);
                }
                json.put("office_email", jsonArray);
            }

            if (phoneEmails != null && phoneEmails.size() > 0) {
                jsonArray = new JSONArray();
                for (String phoneEmail : phoneEmails) {
                    jsonArray.put(phoneEmail);
                }
                json.put("phone_email", jsonArray);
            }

            if (otherEmails != null && otherEmails.size() > 0) {
                jsonArray = new JSONArray();
                for (String otherEmail : otherEmails) {
                    jsonArray.put(otherEmail);
                }
                json.put("other_email", jsonArray);
            }

            // Only true is written, as the boolean true rather than a number.
            if (deleted) {
                json.put("deleted", deleted);
            }
            if (!TextUtils.isEmpty(headerIcon)) {
                json.put("header_icon", headerIcon);
            }

            // The messaging accounts follow the same pattern: one array per non-empty list, keyed
            // by account kind.
            if (aimAccounts != null && aimAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String aimAccount : aimAccounts) {
                    jsonArray.put(aimAccount);
                }
                json.put("aim_account", jsonArray);
            }
            if (qqAccounts != null && qqAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String qqAccount : qqAccounts) {
                    jsonArray.put(qqAccount);
                }
                json.put("qq_account", jsonArray);
            }
            if (windowsLiveAccounts != null && windowsLiveAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String windowsLiveAccount : windowsLiveAccounts) {
                    jsonArray.put(windowsLiveAccount);
                }
                // The key names are part of the output format and are written exactly as spelled,
                // including windowsLive_account and incomingTag. Renaming any of them changes what
                // readers of this JSON receive.
                json.put("windowsLive_account", jsonArray);
            }

            if (skypeAccounts != null && skypeAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String skypeAccount : skypeAccounts) {
                    jsonArray.put(skypeAccount);
                }
                json.put("skype_account", jsonArray);
            }
            if (yahooAccounts != null && yahooAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String yahooAccount : yahooAccounts) {
                    jsonArray.put(yahooAccount);
                }
                json.put("yahoo_account", jsonArray);
            }
            if (icqAccounts != null && icqAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String icqAccount : icqAccounts) {
                    jsonArray.put(icqAccount);
                }
                json.put("icq_account", jsonArray);
            }
            if (jabberAccounts != null && jabberAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String jabberAccount : jabberAccounts) {
                    jsonArray.put(jabberAccount);
                }
                json.put("jabber_account", jsonArray);
            }
            if (googleAccounts != null && googleAccounts.size() > 0) {
                jsonArray = new JSONArray();
                for (String googleAccount : googleAccounts) {
                    jsonArray.put(googleAccount);
                }
                json.put("google_account", jsonArray);
            }
            if (!TextUtils.isEmpty(nickname)) {
                json.put("nickname", nickname);
            }
            // sync_id carries the inherited value; a contact without one has no sync_id key.
            if (!TextUtils.isEmpty(value)) {
                json.put("sync_id", value);
            }
            if (!TextUtils.isEmpty(key)) {
                // _id is written as a string here, unlike the numeric _id in ContactGroup. When
                // the contact is built by a constructor, key is String.valueOf(rowId), so rowId 42
                // gives "42". After copyAsNew, key is null and _id is left out.
                json.put("_id", key);

            }
            if (!TextUtils.isEmpty(organization)) {
                json.put("organization", organization);
            }
            if (!TextUtils.isEmpty(incomingTag)) {
                json.put("incomingTag", incomingTag);
            }
            // The three address kinds are separate lists, each under its own key, with every
            // address kept as one string.
            if (homeAddresses != null && homeAddresses.size() > 0) {
                jsonArray = new JSONArray();
                for (String address : homeAddresses) {
                    jsonArray.put(address);
                }
                json.put("home_address", jsonArray);
            }

            if (workAddresses != null && workAddresses.size() > 0) {
                jsonArray = new JSONArray();
                for (String address : workAddresses) {
                    jsonArray.put(address);
                }
                json.put("work_address", jsonArray);
            }

            if (otherAddresses != null && otherAddresses.size() > 0) {
                jsonArray = new JSONArray();
                for (String address : otherAddresses) {
                    jsonArray.put(address);
                }
                json.put("other_address", jsonArray);
            }
            if (websites != null && websites.size() > 0) {
                jsonArray = new JSONArray();
                for (String site : websites) {
                    jsonArray.put(site);
                }
                json.put("website", jsonArray);
            }
            // The SIP address is a single string, not a list.
            if (!TextUtils.isEmpty(sipAddress)) {
                json.put("sip_address", this.sipAddress);
            }
            if (!TextUtils.isEmpty(birthday)) {
                json.put("birthday", birthday);
            }
            // Anniversaries and other dates are lists of strings, copied without any parsing or
            // format check.
            if (anniversaries != null && anniversaries.size() > 0) {
                jsonArray = new JSONArray();
                for (String date : anniversaries) {
                    jsonArray.put(date);
                }
                json.put("anniversary", jsonArray);
            }
            if (otherDates != null && otherDates.size() > 0) {
                jsonArray = new JSONArray();
                for (String date : otherDates) {
                    jsonArray.put(date);
                }
                json.put("other_dates", jsonArray);
            }
            // The relation lists each map to one fixed key. Some keys are singular, such as
            // mother, and some are plural, such as sisters or parents, so readers must use these
            // exact names.
            if (assistants != null && assistants.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : assistants) {
                    jsonArray.put(data);
                }
                json.put("assistant", jsonArray);
            }
            if (children != null && children.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : children) {
                    jsonArray.put(data);
                }
                json.put("children", jsonArray);
            }
            if (mothers != null && mothers.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : mothers) {
                    jsonArray.put(data);
                }
                json.put("mother", jsonArray);
            }
            if (fathers != null && fathers.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : fathers) {
                    jsonArray.put(data);
                }
                json.put("father", jsonArray);
            }
            if (partners != null && partners.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : partners) {
                    jsonArray.put(data);
                }
                // Written as partener, as is domesticPartener below; these spellings belong to the
                // output format.
                json.put("partener", jsonArray);
            }
            if (introducers != null && introducers.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : introducers) {
                    jsonArray.put(data);
                }
                json.put("introducer", jsonArray);
            }
            if (sisters != null && sisters.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : sisters) {
                    jsonArray.put(data);
                }
                json.put("sisters", jsonArray);
            }
            if (spouses != null && spouses.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : spouses) {
                    jsonArray.put(data);
                }
                json.put("spouse", jsonArray);
            }
            if (domesticPartners != null && domesticPartners.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : domesticPartners) {
                    jsonArray.put(data);
                }
                json.put("domesticPartener", jsonArray);
            }
            if (managers != null && managers.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : managers) {
                    jsonArray.put(data);
                }
                json.put("manager", jsonArray);
            }

            if (relatives != null && relatives.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : relatives) {
                    jsonArray.put(data);
                }
                json.put("relatives", jsonArray);
            }

            if (parents != null && parents.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : parents) {
                    jsonArray.put(data);
                }
                json.put("parents", jsonArray);
            }

            if (friends != null && friends.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : friends) {
                    jsonArray.put(data);
                }
                json.put("friend", jsonArray);
            }

            if (brothers != null && brothers.size() > 0) {
                jsonArray = new JSONArray();
                for (String data : brothers) {
                    jsonArray.put(data);
                }
                json.put("brothers", jsonArray);
            }

            // JSON object names are strings, so each integer group id is turned into text: an
            // entry with key 3 and title "Family" becomes "3": "Family". Entries come out in the
            // HashMap's iteration order.
            if (groupTitles != null && !groupTitles.isEmpty()) {
                JSONObject groupJson = new JSONObject();
                for (int gId : groupTitles.keySet()) {
                    groupJson.put(String.valueOf(gId), groupTitles.get(gId));
                }
                json.put("group", groupJson);
            }

            // Built on every call but attached only when at least one custom object was non-empty,
            // so a contact with no custom labels has no all_custom key.
            JSONObject jsonCustomFields = new JSONObject();
            // length() counts the object's keys, so an empty custom object is skipped just like a
            // null one.
            if (imsCustom != null && imsCustom.length() > 0) {
                jsonCustomFields.put("ims_custom", imsCustom);
            }
            if (phonesCustom != null && phonesCustom.length() > 0) {
                jsonCustomFields.put("phones_custom", phonesCustom);
            }
            if (emailsCustom != null && emailsCustom.length() > 0) {
                jsonCustomFields.put("emails_custom", emailsCustom);
            }
            if (datesCustom != null && datesCustom.length() > 0) {
                jsonCustomFields.put("dates_custom", datesCustom);
            }
            if (addressCustom != null && addressCustom.length() > 0) {
                jsonCustomFields.put("address_custom", addressCustom);
            }
            if (relationsCustom != null && relationsCustom.length() > 0) {
                jsonCustomFields.put("relations_custom", relationsCustom);
            }

            if (jsonCustomFields.length() > 0) {
                json.put("all_custom", jsonCustomFields);
            }

            // Written last. If any earlier step throws, the catch below runs before this line, and
            // the returned object has no v key.
            json.put("v", 2);

        } catch (Exception e) {
            // Any exception is logged at info level, and the partly built object is still returned
            // instead of being discarded.
            e.fillInStackTrace();
            Log.i("RawContact", "Error converting RawContact to JSONObject" + e.toString());
        }

        return json;
    }

    /**
     * Leaves every field of this class at its default: null strings, lists and maps, deleted false
     * and modifiedTime 0.
     */
    public RawContact() {
        super(1);
    }

    public RawContact(ChangeType change_type, String fullname, String fName,
            String mName, String lName, ArrayList<String> cellPhones,
            ArrayList<String> officePhones, ArrayList<String> homePhones,
            ArrayList<String> centerPhones, ArrayList<String> otherPhones,
            ArrayList<String> homeFaxes, ArrayList<String> workFaxes,
            ArrayList<String> pagers, ArrayList<String> homeEmails,
            ArrayList<String> officeEmails, ArrayList<String> phoneEmails,
            ArrayList<String> otherEmails, ArrayList<String> aimAccounts,
            ArrayList<String> qqAccounts, ArrayList<String> yahooAccounts,
            ArrayList<String> skypeAccounts,
            ArrayList<String> windowsLiveAccounts,
            ArrayList<String> icqAccounts, ArrayList<String> googleAccounts,
            ArrayList<String> jabberAccounts,
            ArrayList<String> homeAddresses, ArrayList<String> workAddresses,
            ArrayList<String> otherAddresses, ArrayList<String> websites,
            String sipAdress, String incomingTag, String accountType, String accountName,
            boolean deleted,String syncId, long rowId, long modifiedTime,
            boolean needsSync, String nickname, String organization, String headerIcon,
            byte[] photo, String sourceId, String version, String birthday, ArrayList<String> anniversaries,
            ArrayList<String> otherDates, ArrayList<String> assistants, ArrayList<String> children,
            ArrayList<String> mothers, ArrayList<String> fathers, ArrayList<String> partners,
            ArrayList<String> introducers, ArrayList<String> sisters, ArrayList<String> spouses,
            ArrayList<String> domesticPartners, ArrayList<String> managers, ArrayList<String> relatives,
            ArrayList<String> parents, ArrayList<String> friends, ArrayList<String> brothers,
            HashMap<Integer, String> groupTitles, ArrayList<String> groups, ArrayList<Integer> groupRowIds,
            String sourceKey, JSONObject imsCustom, JSONObject phonesCustom,
            JSONObject emailsCustom, JSONObject datesCustom, JSONObject relationsCustom, JSONObject addressCustom) {
        // Each argument is stored as given, without copying. The lists, the map, the JSON objects
        // and the photo array stay shared with the caller, so later changes to them show up in
        // toJson. The name arguments come in the order full, first, middle, last, and are assigned
        // to match.
        super(1);
        this.changeType = change_type;
        this.fullName = fullname;
        this.firstName = fName;
        this.lastName = lName;
        this.middleName = mName;
        this.cellPhones = cellPhones;
        this.officePhones = officePhones;
        this.homePhones = homePhones;
        this.otherPhones = otherPhones;
        this.centerPhones = centerPhones;
        this.homeFaxes = homeFaxes;
        this.workFaxes = workFaxes;
        this.pagers = pagers;
        this.homeEmails = homeEmails;
        this.officeEmails = officeEmails;
        this.phoneEmails = phoneEmails;
        this.otherEmails = otherEmails;
        this.aimAccounts = aimAccounts;
        this.qqAccounts = qqAccounts;
        this.yahooAccounts = yahooAccounts;
        this.skypeAccounts = skypeAccounts;
        this.windowsLiveAccounts = windowsLiveAccounts;
        this.icqAccounts = icqAccounts;
        this.googleAccounts = googleAccounts;
        this.jabberAccounts = jabberAccounts;
        this.homeAddresses = homeAddresses;
        this.workAddresses = workAddresses;
        this.otherAddresses = otherAddresses;
        this.headerIcon = headerIcon;
        this.photo = photo;
        this.sipAddress = sipAdress;
        this.nickname = nickname;
        this.organization = organization;
        this.incomingTag = incomingTag;
        this.websites = websites;

        this.birthday = birthday;
        this.anniversaries = anniversaries;
        this.otherDates = otherDates;
        this.assistants = assistants;
        this.children = children;
        this.mothers = mothers;
        this.fathers = fathers;
        this.partners = partners;
        this.introducers = introducers;
        this.sisters = sisters;
        this.spouses = spouses;
        this.domesticPartners = domesticPartners;
        this.managers = managers;
        this.relatives = relatives;
        this.parents = parents;
        this.friends = friends;
        this.brothers = brothers;

        this.accountType = accountType;
        this.accountName = accountName;
        this.deleted = deleted;
        this.value = syncId;
        // Even a rowId of 0 or -1 gives a non-empty key here, so toJson always writes _id for
        // objects built this way.
        this.key = String.valueOf(rowId);
        this.modifiedTime = modifiedTime;
        this.needsSync = needsSync;
        this.groupTitles = groupTitles;
        this.groups = groups;
        this.groupRowIds = groupRowIds;
        this.sourceKey = sourceKey;

        // The custom objects are kept by reference, so toJson reads their contents as they are at
        // the time it is called.
        this.addressCustom = addressCustom;
        this.datesCustom = datesCustom;
        this.emailsCustom = emailsCustom;
        this.imsCustom = imsCustom;
        this.phonesCustom = phonesCustom;
        this.relationsCustom = relationsCustom;


    }

    public static RawContact create(ChangeType change_type, String fullname, String fName,
            String mName, String lName, ArrayList<String> cellPhones,
            ArrayList<String> officePhones, ArrayList<String> homePhones,
            ArrayList<String> centerPhones, ArrayList<String> otherPhones,
            ArrayList<String> homeFaxes, ArrayList<String> workFaxes,
            ArrayList<String> pagers, ArrayList<String> homeEmails,
            ArrayList<String> officeEmails, ArrayList<String> phoneEmails,
            ArrayList<String> otherEmails, ArrayList<String> aimAccounts,
            ArrayList<String> qqAccounts, ArrayList<String> yahooAccounts,
            ArrayList<String> skypeAccounts,
            ArrayList<String> windowsLiveAccounts,
            ArrayList<String> icqAccounts, ArrayList<String> googleAccounts,
            ArrayList<String> jabberAccounts,
            ArrayList<String> homeAddresses, ArrayList<String> workAddresses,
            ArrayList<String> otherAddresses, ArrayList<String> websites,
            String sipAdress, String incomingTag, String accountType,
            boolean deleted,long rowId, String syncId,
            String nickname, String organization, String headerIcon,
            byte[] photo, String birthday, ArrayList<String> anniversaries,
            ArrayList<String> otherDates, ArrayList<String> assistants, ArrayList<String> children,
            ArrayList<String> mothers, ArrayList<String> fathers, ArrayList<String> partners,
            ArrayList<String> introducers, ArrayList<String> sisters, ArrayList<String> spouses,
            ArrayList<String> domesticPartners, ArrayList<String> managers, ArrayList<String> relatives,
            ArrayList<String> parents, ArrayList<String> friends, ArrayList<String> brothers,
            HashMap<Integer, String> groupTitles, ArrayList<String> groups, ArrayList<Integer> groupRowIds,
            String sourceKey, JSONObject imsCustom, JSONObject phonesCustom,
            JSONObject emailsCustom, JSONObject datesCustom, JSONObject relationsCustom, JSONObject addressCustom) {
        // Takes rowId before syncId, unlike the constructor, and this call passes them in the
        // constructor's order. It passes null for the account name, source id and version, -1 for
        // the modified time, and true for needsSync.
        return new RawContact(change_type, fullname, fName,
                mName, lName, cellPhones, officePhones, homePhones, centerPhones, otherPhones,
                homeFaxes, workFaxes, pagers, homeEmails, officeEmails, phoneEmails, otherEmails,
                aimAccounts, qqAccounts, yahooAccounts, skypeAccounts, windowsLiveAccounts,
                icqAccounts, googleAccounts, jabberAccounts, homeAddresses, workAddresses,
                otherAddresses, websites, sipAdress, incomingTag, accountType, null,
                deleted,syncId, rowId, -1L, true, nickname, organization, headerIcon,
                photo, null, null, birthday, anniversaries, otherDates, assistants, children,
                mothers, fathers, partners, introducers, sisters, spouses, domesticPartners,
                managers, relatives, parents, friends, brothers, groupTitles, groups, groupRowIds,
                sourceKey,imsCustom ,phonesCustom ,emailsCustom ,datesCustom , relationsCustom , addressCustom );
    }

    /**
     * A contact equals itself, and another contact only when both carry the same non-null sync id.
     * Null and other types are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RawContact)) return false;
        RawContact other = (RawContact) obj;
        // getSyncId on the other side reads the same value field, so the check is symmetric. Two
        // separate contacts that both lack a sync id are unequal, which agrees with hashCode
        // falling back to SyncChange's hash.
        return this.value != null && other.getSyncId() != null && other.getSyncId().equals(this.value);
    }

    /**
     * The sync id's hash, as equals compares sync ids; without one, SyncChange's. Writes a debug
     * log line on every call, including every hash set or hash map lookup.
     */
    @Override
    public int hashCode() {
        CloudSyncCommonUtil.logDebug("RawContact", "hashCode is...........");
        return this.value != null ? this.value.hashCode() : super.hashCode();
    }

    public RawContact copy() throws CloneNotSupportedException {
        // Relies on SyncChange's clone and declares its checked exception, so copy, clone and
        // copyAsNew all pass it on to their callers.
        return (RawContact) super.clone();
    }

    /**
     * Clears the row id, sync id, full name, source key and header icon so the copy can be stored
     * as a new contact. The first, middle and last names, every list and the deleted flag stay.
     * With value null, the copy equals only itself, and toJson leaves out both _id and sync_id.
     */
    public RawContact copyAsNew() throws CloneNotSupportedException {
        RawContact rc = copy();
        rc.key = null;
        rc.fullName = null;
        rc.sourceKey = null;
        rc.headerIcon = null;
        rc.value = null;
        return rc;
    }



}
