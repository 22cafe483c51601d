package com.briroto.android.net;

import com.briroto.android.api.Listenable;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.hal.StringStore;
import com.briroto.android.json.JsonUtils;

import java.util.Enumeration;

/**
 * Helper class which wraps primary config file and separate
 * full accounts list repository/file
 */
class ConfigManager implements TicketSession {

    //  Device id storage
    private String deviceKey = Helpers.text("briroto_device_v2");
    //  All accounts storage
    private String KEY_ACCOUNTS = Helpers.text("briroto_accounts_v2");
    //  Keychain - previous tokens list storage
    private String tokensBaseKey = Helpers.text("briroto_tokens_v2");

    private PlatformContext platform;
    private AppContext session;
    private StorageUnit configFile = new StorageUnit();

    //  Key of the user's storage
    private String userKey;
    //  API base of the current account
    private String currentAccountKey;
    //  Client id stored with the current account
    private String clientId;
    //  Hash of the package name, used in the per-package storage keys
    private String configKey;

    //  Settings store part
    private GValue settings;
    //  Settings is only new if there is no file
    private boolean isNew = false;

    //  Tracking enabled flag access field
    private boolean trackingEnabled = true;
    //  Account Linking flag access field
    private boolean accountLinked = true;
    //  Privacy Granted flag access field
    private boolean privacyGranted = true;

    private String sharingLocationKey = Helpers.text("g.shareLoc");
    private String sharingSpeedKey = Helpers.text("g.shareSp");

    //  Device info, isolated from others
    private GValue deviceInfo;
    private String configStoreKey;

    //  List of every enrolled account
    private GValue accounts;
    private String accountsKey;

    //  User tokens history
    private GValue tokens;
    private String tokensKey;

    //  Key value store for private data
    private StringStore storage;

    //  Cached invite urls list
    private GVector<String> inviteUrlsCache = null;

    //  Pub/sub helper
    private CommonSink listeners = new CommonSink(Helpers.text("Config"));

    //  Internals
    //  ---------

    private void initDefaults() {
        //  Init defaults
        if (settings == null) {
            settings = new DataNode(2);
        }

        //  g.label. initialize empty label by default
        if (!settings.hasNull(Helpers.text("g.label"))) {
            settings.put(Helpers.text("g.label"), Helpers.text(""));
        }

        //  g.tkSt - Tracking State (on/off)
        trackingEnabled = getOrPutBoolean(Helpers.text("g.tkSt"), true);

        //  g.accLnkd - Account Link status (done/none)
        accountLinked = getOrPutBoolean(Helpers.text("g.accLnkd"), true);

        //  g.prGr - Privacy Policy status (done/none)
        privacyGranted = getOrPutBoolean(Helpers.text("g.prGr"), true);

        //  g.shareLoc - enable/disable location sharing
        if (!settings.hasNull(sharingLocationKey)) {
            settings.put(sharingLocationKey, true);
        }

        //  g.shareSp - enable/disable speed sharing
        if (!settings.hasNull(sharingSpeedKey)) {
            settings.put(sharingSpeedKey, true);
        }

        //  pGrAWa - Allow Directions Auto-Wait
        if (!settings.hasNull(Helpers.text("g.pGrAWa"))) {
            settings.put(Helpers.text("g.pGrAWa"), false);
        }

        //  g.tkTrmEn - Terminate Ticket on Arrival feature on/off
        if (!settings.hasNull(Helpers.text("g.tkTrmEn"))) {
            settings.put(Helpers.text("g.tkTrmEn"), true);
        }

        //  Expire on arrival
        if (!settings.hasNull(Helpers.text("g.expOnAr"))) {
            settings.put(Helpers.text("g.expOnAr"), 1L);
        }

        //  g.debug - App debug configuration
        if (!settings.hasNull(Helpers.text("g.debug"))) {
            settings.put(Helpers.text("g.debug"), false);
        }

        //  g.initProf - Initial profile export on login
        if (!settings.hasNull(Helpers.text("g.initProf"))) {
            settings.put(Helpers.text("g.initProf"), true);
        }

        //  g.dbgLog - Debug Log level
        if (!settings.hasNull(Helpers.text("g.dbgLog"))) {
            settings.put(Helpers.text("g.dbgLog"), 7L);
        }

        //  g.fileLog - platform file log level
        if (!settings.hasNull(Helpers.text("g.fileLog"))) {
            settings.put(Helpers.text("g.fileLog"), 7L);
        }

        //  g.logUrl - Logging URL
        if (!settings.hasNull(Helpers.text("g.logUrl"))) {
            settings.put(Helpers.text("g.logUrl"), AppConstants.getUploadUrl());
        }

        //  g.getRt - Get rate
        if (!settings.hasNull(Helpers.text("g.getRt"))) {
            settings.put(Helpers.text("g.getRt"), 5000L);
        }

        //  g.mxTktLen - Maximum ticket length
        if (!settings.hasNull(Helpers.text("g.mxTktLen"))) {
            // Four hours in milliseconds.
            settings.put(Helpers.text("g.mxTktLen"), 14400000L);
        }

        //  g.ptRtPrd - Post rate period
        if (!settings.hasNull(Helpers.text("g.ptRtPrd"))) {
            // Two minutes in milliseconds.
            settings.put(Helpers.text("g.ptRtPrd"), 120000L);
        }

        //  g.mxNmLen - Maximum length for names
        if (!settings.hasNull(Helpers.text("g.mxNmLen"))) {
            settings.put(Helpers.text("g.mxNmLen"), 64L);
        }

        //  init account entries holder
        if (accounts == null) {
            accounts = new DataNode(2);
        }

        //  init tokens list holder
        if (tokens == null) {
            tokens = new DataNode(2);
        }
    }

    /**
     * Reads the device record from the old user-wide key on first use, then writes it under the
     * package-specific key so each package keeps its own copy; afterwards fills in a random id and
     * an empty push map when absent.
     */
    private void loadDeviceInfo() {
        //  load device id
        if (deviceInfo == null) {
            String updatedKey = StorageUnit.buildKey(userKey, null, deviceKey);
            String json = storage.getStringValue(updatedKey, true);
            if (Helpers.isEmpty(json)) {
                //  the value is not found in the key store, start with empty device info
                deviceInfo = new DataNode(2);
            } else {
                // Reading with the remove flag clears the old entry, and the follow-up read below
                // repeats that removal before the record is written under configStoreKey.
                deviceInfo = JsonUtils.fromJsonString(json);
                //  remove the value previously stored in this key chain item
                storage.getBooleanValue(updatedKey, true);
                //  store the device info under the package specific key
                saveDeviceInfo();
            }
        }

        // Runs even when the record came from load, so a stored record with no id or push map is
        // still completed here.
        if (!deviceInfo.hasNull(Helpers.text("id"))) {
            deviceInfo.put(Helpers.text("id"), DeviceInfo.randomUuid());
        }
        if (!deviceInfo.hasNull(Helpers.text("push"))) {
            GValue pushes = new DataNode(2);
            deviceInfo.putValue(Helpers.text("push"), pushes);
        }
    }

    /**
     * A key already present is read back through hasKey as its stored flag; a missing key is
     * seeded with the default and that default is returned, so the cached field and the settings
     * stay in step.
     */
    private boolean getOrPutBoolean(String key, boolean value) {
        if (settings.hasNull(key)) {
            value = settings.hasKey(key);
        } else {
            settings.put(key, value);
        }
        return value;
    }

    //  Constructor
    //  -----------

    public ConfigManager() {
    }

    //  Settings get/set wrappers
    //  -------------------------

    public void setExpireOnArrival(int minutes) {
        // Compares as int and notifies only on a real change, so setting the same minutes twice
        // fires no event.
        if ((int)settings.getLong(Helpers.text("g.expOnAr")) != minutes) {
            settings.put(Helpers.text("g.expOnAr"), minutes);
            if(null != session)  {
                //  config changed: expire on arrival
                dispatchEvent(session, 11, 1, null);
            }
        }
    }

    public int getExpireOnArrival() {
        return (int)settings.getLong(Helpers.text("g.expOnAr"));
    }

    public void setSharingLocation(boolean sharingLocation) {
        settings.put(sharingLocationKey, sharingLocation);
        if (null != session) {
            //  config changed: location sharing
            dispatchEvent(session, 11, 2, null);
        }
    }

    public boolean isSharingLocation() {
        return settings.hasKey(sharingLocationKey);
    }

    public void allowSpeedSharing(boolean state) {
        settings.put(sharingSpeedKey, state);
    }

    public boolean isSharingSpeed() {
        return settings.hasKey(sharingSpeedKey);
    }

    public void setGrantAutoWait(boolean state) {
        settings.put(Helpers.text("g.pGrAWa"), state);
    }

    public boolean isGrantAutoWait() {
        return settings.hasKey(Helpers.text("g.pGrAWa"));
    }

    public void setTicketTerminateEnabled(boolean enabled) {
        settings.put(Helpers.text("g.tkTrmEn"), enabled);
    }

    public boolean isTicketTerminateEnabled() {
        return settings.hasKey(Helpers.text("g.tkTrmEn"));
    }

    public long getDefaultTicketLength() {
        // Ten minutes when terminate-on-arrival is on, otherwise one week (604800000 ms).
        return isTicketTerminateEnabled() ? 600000 : 604800000;
    }

    public long getExpiryPeriod() {
        // 48 hours in milliseconds.
        return 172800000;
    }

    public int getMaxTicketLength() {
        return (int)settings.getLong(Helpers.text("g.mxTktLen"));
    }

    public int getPostRatePeriod() {
        return (int)settings.getLong(Helpers.text("g.ptRtPrd"));
    }

    public int getMaxNameLength() {
        return (int)settings.getLong(Helpers.text("g.mxNmLen"));
    }

    public long getAccountCreated() {
        return settings.getLong(Helpers.text("g.accCrtd"));
    }

    public void setDebug(boolean value) {
        settings.put(Helpers.text("g.debug"), value);
    }

    public GValue getStore() {
        return settings;
    }

    public boolean isDebug() {
        return settings.hasKey(Helpers.text("g.debug"));
    }

    public String getDeviceId() {
        return deviceInfo.getString(Helpers.text("id"));
    }

    /**
     * On a first start the defaults exist only in memory until this save writes them out.
     */
    public void start(AppContext session) {
        this.session = session;
        if (isNew) {
            //  Flush default values if it is first start
            save();
        }
    }

    /**
     * Without a host the config was never attached, so nothing is saved or closed.
     */
    public void stop() {
        if (session == null) {
            return;
        }

        save();

        configFile.stop();
        session = null;
    }

    /**
     * Order matters: storage keys must be built and the keychain opened before any read, and
     * defaults and device info are filled only after stored values are loaded or cleared.
     */
    public void load(PlatformContext platform, String userKey, String url, String clientId) {
        this.platform = platform;
        this.userKey = userKey;
        this.currentAccountKey = InviteUrlParser.toApiBase(url);
        this.clientId = clientId;
        this.configKey = getPackageKey(platform);

        //  open config file, if exists
        configFile.openStore(this.platform, this.userKey, null, Helpers.text("config_v2"));
        // isNew holds only when no config file exists; start uses it to flush defaults on first
        // start.
        isNew = !configFile.exists();
        settings = configFile.getValue();

        //  build storage keys
        configStoreKey = StorageUnit.buildKey(userKey, configKey, deviceKey);
        accountsKey = StorageUnit.buildKey(userKey, null, KEY_ACCOUNTS);
        tokensKey = StorageUnit.buildKey(userKey, configKey, tokensBaseKey);

        //  load keychain for user!
        storage = HalFactory.createKeychain(this.platform.getContext(), userKey);

        // Device info and tokens are read with the package-specific flag while accounts are shared
        // across packages, so all accounts stay visible from every package of the same user.
        if (!isNew) {
            String json = storage.getStringValue(configStoreKey, true);
            deviceInfo = Helpers.isEmpty(json) ? null : JsonUtils.fromJsonString(json);
            json = storage.getStringValue(accountsKey, false);
            accounts = Helpers.isEmpty(json) ? null : JsonUtils.fromJsonString(json);
            json = storage.getStringValue(tokensKey, true);
            tokens = Helpers.isEmpty(json) ? null : JsonUtils.fromJsonString(json);

        } else {
            // clear stored data first
            clearAll();
        }

        // Fills any field left null by an empty or unparsable stored value, so later code can use
        // settings, accounts and tokens without null checks.
        initDefaults();
        loadDeviceInfo();
    }

    /**
     * Writes all four stores each time, so on-disk state always matches memory even if only one
     * part changed.
     */
    public void save() {
        //  This must overwrite the disk contents with the current state

        //  store settings
        saveSettings();

        //  store deviceInfo
        saveDeviceInfo();

        //  store accounts
        saveAccounts();

        //  store tokens
        saveTokens();
    }

    private void saveSettings() {
        configFile.save(settings);
    }

    private void saveDeviceInfo() {
        storage.writeString(configStoreKey, JsonUtils.toJsonString(deviceInfo), true);
    }

    private void saveAccounts() {
        storage.writeString(accountsKey, JsonUtils.toJsonString(accounts), false);
    }

    private void saveTokens() {
        storage.writeString(tokensKey, JsonUtils.toJsonString(tokens), true);
    }

    public static String getPackageKey(PlatformContext platform) {
        //  The package key is a hash of the package name.
        return DeviceInfo.sha1String(DeviceInfo.getPackageName(platform.getContext()));
    }

    public static void deleteConfig(FileStore store, String userKey) {
        //  Delete config file for this user
        store.deleteFile(StorageUnit.buildFileName(userKey, Helpers.text("config_v2")));
    }

    //  TicketSession implementation.
    //  -----------------------------

    //  Determines if this is brand new config
    public boolean isFirstStart() {
        return isNew;
    }

    //  Enables or disables background updates.
    public void setTrackingEnabled(boolean isEnabled) {
        // Unchanged values return early, so no save and no event happen.
        if (isEnabled == this.trackingEnabled) {
            //  Configuration had no effect
            return;
        }
        //  Apply
        this.trackingEnabled = isEnabled;
        settings.put(Helpers.text("g.tkSt"), this.trackingEnabled);
        saveSettings();

        if (null != session) {
            //  config changed: tracking enabled
            dispatchEvent(session, 11, 4, null);
        }
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    //  Sets flag of Account Linking.
    public void setAccountLinked(boolean status) {
        if (status == this.accountLinked) {
            //  Configuration had no effect
            return;
        }
        //  Apply
        this.accountLinked = status;
        settings.put(Helpers.text("g.accLnkd"), this.accountLinked);
        saveSettings();

        if (null != session) {
            //  config changed: account linked
            dispatchEvent(session, 11, 8, null);
        }
    }

    public boolean isAccountLinked() {
        return accountLinked;
    }

    public void setAccountCreated(long time) {
        settings.put(Helpers.text("g.accCrtd"), time);
    }

    //  Sets Privacy granted flag
    public void setPrivacyGranted(boolean status) {
        if (status == this.privacyGranted) {
            // configuration had no effect
            return;
        }
        // apply
        this.privacyGranted = status;
        settings.put(Helpers.text("g.prGr"), this.privacyGranted);
        saveSettings();
    }

    //  Returns Privacy state
    public boolean isPrivacyGranted() {
        return privacyGranted;
    }

    public void disableInstall() {
        GValue version = new DataNode(2);
        version.put(Helpers.text("ts"), session.getTime());
        version.put(Helpers.text("av"), DeviceInfo.getVersionName(session.getContext().getContext()));
        version.put(Helpers.text("pv"), session.getApiVersion());
        settings.putValue(Helpers.text("g.instDsbld"), version);
        saveSettings();
    }

    /**
     * A disabled install is tied to the app version; once the version changes the marker is
     * removed and saved, so installs are allowed again.
     */
    public boolean isInstallDisabled() {
        GValue version = settings.getObject(Helpers.text("g.instDsbld"));
        if( null == version ) {
            return(false);
        }

        if (!Helpers.equalsSafe(version.getString(Helpers.text("av")), DeviceInfo.getVersionName(session.getContext().getContext())))
        {
            settings.remove(Helpers.text("g.instDsbld"));
            saveSettings();
            return(false);
        }

        return true;
    }

    //  Session related methods - saved by manager
    //  maps host+key => email+password

    public void addAccountCredentials(String url, String id, String email, String password) {
        // URLs with no resolvable host are ignored, so no account is stored under a null key.
        String host = InviteUrlParser.toApiHost(url);
        if (host == null) {
            return;
        }
        String activeKey = InviteUrlParser.toApiBase(host);
        putAccountEntry(activeKey, id, email, password);
    }

    public GValue getAccount(String host) {
        host = InviteUrlParser.toApiHost(host);
        if( null == host ) {
            return(null);
        }
        return(getAccountRecord(InviteUrlParser.toApiBase(host)));
    }

    public void storeCredentials(String email, String password) {
        putAccountEntry(currentAccountKey, clientId, email, password);
    }

    public GValue getIdentity() {
        return(getAccountRecord(currentAccountKey));
    }

    /**
     * An empty id is ignored while device info exists, keeping the current id.
     */
    public void setDeviceId(String id) {
        if (Helpers.isEmpty(id) && null != deviceInfo) {
            return;
        }

        deviceInfo.put(Helpers.text("id"), id);
        saveDeviceInfo();
    }

    //  Private
    //  =======

    private void putAccountEntry(String url, String id, String email, String password) {
        GValue user = new DataNode(2);
        user.put(Helpers.text("key"), id);
        user.put(Helpers.text("un"), email);
        user.put(Helpers.text("psw"), password);
        accounts.putValue(url, user);
        saveAccounts();
    }

    public GValue getAccountRecord(String url) {
        if(null == accounts) {
            return(null);
        }
        return(accounts.getObject(url));
    }

    /**
     * Reads only the accounts list for a user without opening the full config; it replaces the
     * in-memory accounts as a side effect.
     */
    public GValue loadAccount(PlatformContext platform, String userKey, String url) {
        this.platform = platform;
        accountsKey = StorageUnit.buildKey(userKey, null, KEY_ACCOUNTS);
        String json = HalFactory.createKeychain(this.platform.getContext(), userKey).getStringValue(accountsKey, false);
        if (Helpers.isEmpty(json)) {
            return null;
        }

        accounts = JsonUtils.fromJsonString(json);
        if( accounts == null ) {
            return(null);
        }

        return(getAccount(url));
    }

    public GValue getAccounts() {
        return accounts;
    }

    /**
     * Reading with the remove flag clears each stored entry, then empty holders replace the
     * in-memory copies.
     */
    public void clearAll() {
        storage.getBooleanValue(configStoreKey, true);
        storage.getBooleanValue(accountsKey, false);
        storage.getBooleanValue(tokensKey, true);
        deviceInfo = new DataNode(2);
        accounts = new DataNode(2);
        tokens = new DataNode(2);
    }

    //  Set token for currently logged in account
    public void setToken(String token, long valid) {
        GValue data = new DataNode(2);
        data.put(Helpers.text("token"), token);
        data.put(Helpers.text("valid"), valid);
        tokens.putValue(currentAccountKey, data);
        saveTokens();
    }

    //  Extract last token, null if it is expired or nonvalid
    public String getToken() {
        GValue data = tokens.getObject(currentAccountKey);
        if (data == null) {
            return(null);
        }

        // An expired token is removed and saved before returning null, so it is not found again.
        if (data.getLong(Helpers.text("valid")) < session.getTime()) {
            removeToken();
            return(null);
        }

        return(data.getString(Helpers.text("token")));
    }

    //  Delete token that for currently logged in account
    public void removeToken() {
        tokens.remove(currentAccountKey);
        saveTokens();
    }

    public void addInviteUrls(GValue data) {
        //  Sets list of Invite Urls white-list
        GValue urls = settings.getObject(Helpers.text("g.iurls"));
        if (urls == null) {
            urls = new DataNode(2);
            settings.putValue(Helpers.text("g.iurls"), urls);
        }
        urls.putValue(currentAccountKey, data);
        // Drops the cached list so the next getUrlSettings rebuilds it from the new data.
        inviteUrlsCache = null;
    }

    /**
     * Result is cached until addInviteUrls changes the list; entries get a trailing slash, and the
     * scheme prefixes are always appended after them.
     */
    public GArray<String> getUrlSettings() {
        if(null != inviteUrlsCache) {
            return(inviteUrlsCache);
        }

        GVector<String> ret = new GVector<String>();
        GValue urls = settings.getObject(Helpers.text("g.iurls"));
        GValue url  = null == urls ? null : urls.getObject(currentAccountKey);
        if( null == url ) {
            ret.addElement(Helpers.text("share.example/"));
            ret.addElement(Helpers.text("share-link.example/"));
        } else {
            String slash = Helpers.text("/");
            for (Enumeration e = url.getKeys(); e.hasMoreElements();) {
                String entry = (String)e.nextElement();
                if (!entry.endsWith(slash)) {
                    entry += slash;
                }
                ret.addElement(entry);
            }
        }
        ret.addElement(Helpers.text("briroto:"));
        ret.addElement(Helpers.text("briroto2:"));
        ret.addElement(Helpers.text("briroto3:"));
        ret.addElement(Helpers.text("briroto4:"));
        inviteUrlsCache = ret;

        return(ret);
    }

    //  Determines if an Invite URL is allowed by the configuration.
    public boolean isUrlAllowed(String url) {
        // Any URL is allowed unless the current account has a non-empty saved list; then only
        // exact keys in that list pass.
        boolean allowed = true;
        if( !Helpers.isEmpty(url) && settings != null && currentAccountKey != null) {
            GValue urls = settings.getObject(Helpers.text("g.iurls"));
            if(null != urls) {
                // check saved values
                GValue subset = urls.getObject(currentAccountKey);
                if(null != subset && 0 != subset.size()) {
                    allowed = subset.hasNull(url);
                }
            }
        }
        return allowed;
    }

    //  Sets current user push key
    public void setPushId(String key) {
        GValue pushes = deviceInfo.getObject(Helpers.text("push"));
        if(null == pushes) {
            return;
        }

        GValue push = new DataNode(2);
        push.put(Helpers.text("ts"), Clock.getTime());
        push.put(Helpers.text("id"), key);
        push.put(Helpers.text("ver"), getVersionKey());
        pushes.putValue(currentAccountKey,push);
        saveDeviceInfo();
    }

    //  Gets current user push key
    public String getPushId() {
        GValue pushes = deviceInfo.getObject(Helpers.text("push"));
        GValue push = pushes.getObject(currentAccountKey);
        if(push == null) {
            return(null);
        }

        // Check platform version
        if (!Helpers.equalsSafe(getVersionKey(), push.getString(Helpers.text("ver")))) {
            pushes.remove(currentAccountKey);
            saveDeviceInfo();
            return(null);
        }

        // Check time
        if (push.getLong(Helpers.text("ts")) + 604800000L < Clock.getTime()) {
            pushes.remove(currentAccountKey);
            saveDeviceInfo();
            return(null);
        }

        return(push.getString(Helpers.text("id")));
    }

    private String getVersionKey() {
        return Helpers.toVersionKey(DeviceInfo.getVersionName(platform.getContext()));
    }

    //  Sets user label.
    public void setLabel(String label) {
        settings.put(Helpers.text("g.label"), label);
    }

    //  Gets user label.
    public String getLabel() {
        return(settings.getString(Helpers.text("g.label")));
    }

    public void setViewer(String viewer) {
        settings.put(Helpers.text("g.viewer"), viewer);
    }

    public String getViewer() {
        return(settings.getString(Helpers.text("g.viewer")));
    }

    /**
     * Matching ignores case; unknown names map to 7, the same as the default level.
     */
    private static long parseLogLevel(String value) {
        //  convert from level to priority
        if (value.equalsIgnoreCase("info")) {
            return(1L);
        }

        if (value.equalsIgnoreCase("dump")) {
            return(2L);
        }

        if (value.equalsIgnoreCase("notice")) {
            return(3L);
        }

        if (value.equalsIgnoreCase("warning")) {
            return(4L);
        }

        if (value.equalsIgnoreCase("error")) {
            return(5L);
        }

        if (value.equalsIgnoreCase("critical")) {
            return(6L);
        }

        return(7L);
    }

    public long getDebugLogLevel() {
        return settings.getLong(Helpers.text("g.dbgLog"));
    }

    //  Sets log priority.
    public void setDebugLogLevel(String level) {
        long priority = parseLogLevel(level);
        settings.put(Helpers.text("g.dbgLog"), priority);
    }

    public long getFileLogLevel() {
        return settings.getLong(Helpers.text("g.fileLog"));
    }

    public void setFileLogLevel(String level) {
        long priority = parseLogLevel(level);
        settings.put(Helpers.text("g.fileLog"), priority);
    }

    //  Sets logging URL
    public void setLogUrl(String url) {
        settings.put(Helpers.text("g.logUrl"), url);
    }

    //  Gets logging URL
    public String getLogUrl() {
        return(settings.getString(Helpers.text("g.logUrl")));
    }

    //  Gets get rate
    public long getUpdateInterval() {
        return(settings.getLong(Helpers.text("g.getRt")));
    }

    //  Sets max ticket length.
    public void setMaxTicketLength(int value) {
        settings.put(Helpers.text("g.mxTktLen"), value);
    }

    //  Sets post rate period.
    public void setPostRatePeriodValue(int value) {
        settings.put(Helpers.text("g.ptRtPrd"), value);
    }

    //  Sets max name length.
    public void setMaxNameLengthValue(int value) {
        settings.put(Helpers.text("g.mxNmLen"), value);
    }

    //  Groups flag: absent until the first groups sync, then whether the account has groups.
    public void markDirty(boolean hasGroups) {
        settings.put(Helpers.text("g.grps"), hasGroups);
        saveSettings();
    }

    //  Whether the account had active tickets when last known; history is fetched only then.
    public void setHasActiveTickets(boolean hasTickets) {
        settings.put(Helpers.text("g.hasTkts"), hasTickets);
    }

    public boolean isFetchAllowed() {
        return settings.hasKey(Helpers.text("g.hasTkts"));
    }

    //  The tickets flag is still unknown, so a fetch must find it out.
    public boolean isFetchForced() {
        return !settings.hasNull(Helpers.text("g.hasTkts"));
    }

    //  The trail kept locally is full when it covers the longest ticket the server allows.
    public boolean hasFullTrail() {
        return getExpiryPeriod() >= getMaxTicketLength();
    }

    //  Only the self user fetch stores the account creation time, so fetch self until it is known.
    public boolean shouldFetchSelf() {
        return 0 == getAccountCreated();
    }

    //  No groups sync has completed yet for this config.
    public boolean isSyncing() {
        return !settings.hasNull(Helpers.text("g.grps"));
    }

    public boolean hasPendingWork() {
        return settings.hasKey(Helpers.text("g.grps"));
    }

    //  Event forwarder
    //  ---------------

    public boolean addListener(Notifier listener) {
        return(listeners.addListener(listener));
    }

    public boolean removeListener(Notifier listener) {
        return(listeners.removeListener(listener));
    }

    public GArray<Notifier> getListeners() {
        return(listeners.getListeners());
    }

    public void dispatchEvent(Session session, int type, int code, Object obj) {
        listeners.dispatchEvent(Helpers.toListenable(this), session, type, code, obj);
    }

    //  Subscribers helpers.
    //  -------------------

    //  Support function. Determines whether a callback has been set to be
    //  associated with a given message identifier.
    public boolean hasValue(long id) {
        return listeners.hasValue(id);
    }

    //  Support function. Sets a callback to be associated with a given
    //  message identifier.
    public void setValue(long id, Object callback) {
        listeners.setValue(id, callback);
    }

    //  Support function. Returns a callback associated with the given
    //  message identifier.
    public Object getValue(long id) {
        return listeners.getValue(id);
    }

    //  Support function. Removes a callback associated with the given
    //  message identifier.
    public void removeValue(long id) {
        listeners.removeValue(id);
    }

    //  Support function. Gets keys for callbacks registered for this object.
    public Enumeration<Long> getKeys() {
        return listeners.getKeys();
    }

    //  Adapts this object to be a listener for another object.
    public void copyValuesFrom(Listenable listenable) {
        listeners.copyValuesFrom(listenable);
    }
}
