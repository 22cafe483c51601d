/*
 * Holds the state of one send session. A static registry maps session keys to controllers:
 * fromIntent creates a controller and destroy removes it. The constructor looks up the app
 * context, callback and ticket for its key, starts an image loader and a tracker, and listens to
 * the app context. A dialog queue shows its head whenever an activity is attached. A ticket
 * builder collects the user's choices, submit applies them, and destroy reports the outcome
 * through the callback. Helpers for keyboard, location, density and typefaces read the same app
 * context.
 */
package com.briroto.android.kit.send;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.briroto.android.api.CoreSession;
import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.controls.GTimerView;
import com.briroto.android.controls.OnUserActionCompleteListener;
import com.briroto.android.controls.TimePickerFragment;
import com.briroto.android.controls.TimeProvider;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PackageFeatureHelper;
import com.briroto.android.hal.TaskCallback;
import com.briroto.android.kit.send.events.AvatarProgress;
import com.briroto.android.kit.send.events.AvatarProgressApi;
import com.briroto.android.kit.send.events.EventDescriber;
import com.briroto.android.net.AppContext;
import com.briroto.android.net.DiagLog;
import com.briroto.android.net.MessageChannel;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.PlaceStore;
import com.briroto.android.net.TicketInternal;
import com.briroto.android.net.TrackPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SendController implements Notifier
{
    /**
     * Holds the live controllers by session key. The constructor adds each instance and destroy()
     * removes it, and this map is how other screens find the controller for their session.
     */
    private static HashMap<String, SendController> instances = new HashMap<String, SendController>();

    private float density = 1.0f;

    public static final int MODE_NEW = 0;
    public static final int MODE_SHARE = 1;
    public static final int MODE_MODIFY = 2;
    public static final int REQUEST_TAKE_PHOTO = 556;
    public static final int REQUEST_PICK_PHOTO = 557;

    private String sessionKey;
    
    private boolean succeeded;
    private boolean created;
    private AppContext appContext;
    private MessageChannel tracker;
    private TaskCallback callback;
    
    private TicketInternal ticket;              //  the ticket being modified(EDIT)
    private ShareRequest ticketBuilder;           //  used to modify the ticket
    private int mode;
    private int flags;
    private LinkedList<BaseDialog> dialogQueue;
    ActivityBase activity;
    AvatarProgressApi imageLoader;
    Fragment fragment;
    DownloadImage pendingImage;       //  pending image download, if any
    
    
    /**
     * Returns the controller registered for the key, or null. With a null key it takes whichever
     * key the HashMap yields first, so when several sessions are live the choice is unspecified.
     */
    public static SendController getInstance(String sessionKey)
    {
        //  Falls back to any registered controller in the absence of sessionKey
        if(null == sessionKey && instances.size() > 0) {
            sessionKey = (String)(instances.keySet().toArray()[0]);
        }
        SendController controller = instances.get(sessionKey);
        return controller;
    }

    
    /**
     * Finds or creates the controller named by the intent's "key" extra; a null intent or an empty
     * key gives null. A new controller takes its mode and flags from the intent, with defaults
     * MODE_NEW and 0. An existing controller keeps the mode and flags it was built with.
     */
    public static SendController fromIntent(Intent intent)
    {
        SendController controller = null;
        if(null != intent) {
            String sessionKey = intent.getStringExtra("key");
            if(!Helpers.isEmpty(sessionKey)) {
                //  Lookup controller by session key.
                controller = instances.get(sessionKey);
                if(null == controller) {
                    //  Unknown session key, create new controller instance
                    int mode = intent.getIntExtra("mode", SendController.MODE_NEW);
                    int flags = intent.getIntExtra("flags", 0);
                    controller = new SendController(sessionKey, mode, flags);
                }
            }
        }
        return controller;
    }

    
    /**
     * MODE_SHARE counts as not updating, so it builds its ticket builder and submits exactly as
     * MODE_NEW does.
     */
    public boolean isUpdateMode()
    {
        return (MODE_MODIFY == mode);
    }
    
    
    private SendController(String sessionKey, int mode, int flags)
    {
        // The controller is registered before any other setup step runs.
        instances.put(sessionKey, this);

        dialogQueue = new LinkedList<BaseDialog>();
        imageLoader = null;
        ticketBuilder = new ShareRequest();
        
        this.sessionKey = sessionKey;
        this.mode = mode;
        this.flags = flags;

        // The app context is looked up by session key and is used at once without a null check,
        // through getContext and getBriroto.
        appContext = (AppContext)(KeyedRegistry.getInstance().getObject(this.sessionKey));
        callback = KeyedRegistry.getInstance().getHandle(this.sessionKey);

        //  Get our density value
        density = getContext().getResources().getDisplayMetrics().density;

        // imageLoader was set to null just above, so this branch always runs. The loader is
        // created with this controller as its listener and started, and destroy() stops it.
        if(null == imageLoader) {
            imageLoader = new AvatarProgress(getBriroto());
            imageLoader.addListener(this);
            imageLoader.start();
        }

        // tracker is still null here, so each controller builds its own holder, attaches a
        // listener provider for this app context and starts it. destroy() stops it again.
        if(null == tracker) {
            tracker = ObjectFactory.createArrayHolder();
            tracker.addProvider(ObjectFactory.attachHalListener(appContext, getContext()));
            tracker.start(appContext);
            ContactIndex.ensureInstance();
        }

        //  Listen for events from the app context
        AppContext appContext = getBriroto();
        appContext.addListener(this);

        // With no ticket registered for the key, the builder starts empty. Otherwise it wraps the
        // ticket as a Modify request in MODE_MODIFY and as a New request in any other mode.
        ticket = (TicketInternal)KeyedRegistry.getInstance().getTicket(this.sessionKey);
        setTicketBuilder(null != ticket ? (new ShareRequest(ticket, isUpdateMode() ? SendType.Modify : SendType.New, "api")) : null);
        created = true;
    }

    
    /**
     * Tears down once per construction: created is cleared first, so a second call does nothing
     * and the callback hears only one result. The controller leaves the registry first.
     * pendingImage is cleared so a late DownloadImage event is ignored. The tracker and the loader
     * are stopped before the app-context listener is removed.
     */
    void destroy()
    {
        if(created)
        {
            created = false;
            instances.remove(sessionKey);

            pendingImage = null;

            if(null != tracker) {
                tracker.stop();
                tracker = null;
            }
            
            if(null != imageLoader) {
                imageLoader.stop();
                imageLoader = null;
            }

            AppContext appContext = getBriroto();
            appContext.removeListener(this);

            if(null != callback) {
                // Reports completion only if the last submit succeeded; otherwise the caller
                // is told the task was cancelled.
                if(succeeded) {
                    callback.onComplete();
                } else {
                    callback.onCancelled();
                }
            }
        }
    }

    
    public int getFlags()
    {
        return flags;
    }

    
    public TaskCallback getCallback()
    {
        return callback;
    }

    
    public Context getContext()
    {
        return getBriroto().getContext().getContext();
    }
    
    
    /**
     * Switches the app context and the tracker together. dispatchEvent also copies the app
     * context's active state to the tracker whenever that state changes.
     */
    void setActive(boolean value)
    {
        getBriroto().setActive(value);
        tracker.setActive(value);
    }


    /**
     * Applies the builder to the ticket and stores the outcome, which destroy() later reports;
     * each submit overwrites the earlier result. In MODE_MODIFY the ticket is modified, and in the
     * other modes the invite is updated.
     */
    public void submit()
    {
        if(isUpdateMode()) {
            succeeded = ticketBuilder.modifyTicket(ticket);
        } else {
            succeeded = ticketBuilder.updateInvite(ticket);
        }
    }

    
    /**
     * Uses the dialog's content view if there is one and falls back to the activity's. Without a
     * window token, as for a view not attached to a window, nothing is hidden. Any exception is
     * logged and swallowed, so a keyboard call cannot fail the caller.
     */
    public void hideKeyboard(ActivityBase activity, BaseDialog dialog)
    {
        try
        {
            View view = null;
            if(null != dialog) {
                view = dialog.getView().findViewById(android.R.id.content);
            }
            if(null == view && null != activity) {
                view = activity.findViewById(android.R.id.content);
            }
            if(null != view) {
                IBinder token = view.getWindowToken();
                if(null != token) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(null != imm) {
                        imm.hideSoftInputFromWindow(token, 0);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            DiagLog.logThrowable(ex, false);
        }
    }

    
    public void hideKeyboard(ActivityBase activity) {
        hideKeyboard(activity, null);
    }

    
    /**
     * The search key in a filtered list: the list already follows the typed text, so the key only
     * puts the keyboard away.
     */
    public void onSearchKey(ActivityBase activity) {
        hideKeyboard(activity, null);
    }

    
    public void hideDialogKeyboard(BaseDialog dialog) {
        hideKeyboard(null, dialog);
    }

    
    /**
     * getVisibleDialog gives null unless the head of the queue is visible; in that case the
     * activity's window is used.
     */
    public void hideKeyboardForDialog() {
        hideKeyboard(activity, getVisibleDialog());
    }

    
    public boolean canHandleIntent(Intent intent)
    {
        try {
            PackageManager pm = getContext().getPackageManager();
            // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
            // are the ones an implicit startActivity could launch. Any failure reports false.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return (activities.size() > 0);
        }
        catch(Exception ex) {
            DiagLog.logThrowable(ex, false);
            return false;
        }
    }

    
    /**
     * A null nickname or a missing group set leaves the name unchanged. Otherwise the new name is
     * set on the group set's own member.
     */
    public void setNickname(String nickname, int type) {
        if(null != nickname) {
            AppContext appContext = getBriroto();
            GroupSet groupSet = appContext.getGroupSet();
            if(null != groupSet) {
                Member user = groupSet.getSelf();
                user.setNickname(nickname);
            }
        }
    }

    
    public AppContext getBriroto() {
        return appContext;
    }    
    
    
    public boolean hasAppContext() {
        return null != getBriroto();
    }

    
    /**
     * Returns null while the app context has no group set, so callers such as SettingsFragment
     * check the result before using it.
     */
    public Member getUser() {
        AppContext app = getBriroto();
        GroupSet groupSet = app.getGroupSet();
        return (null == groupSet) ? null : groupSet.getSelf();
    }

    
    public MessageChannel getTracker() {
        return tracker;
    }
    
    
    public AvatarProgressApi getImageLoader() {
        return imageLoader;
    }

    
    public int googleTvState = 0;   //  0 = unchecked, -1 = false, 1 = true
    /**
     * Asks the package manager only on the first call. After that the answer stays cached as 1 or
     * -1 for the life of this controller.
     */
    public boolean isGoogleTv() {
        if(0 == googleTvState) {
            //  Check to see if running on Google TV
            PackageManager pm = getContext().getPackageManager();
            googleTvState = PackageFeatureHelper.hasSystemFeature(pm, "com.google.android.tv") ? 1 : -1;
        }
        return (googleTvState > 0);
    }

    
    /**
     * When an array is given, updated[0] ends true for a real fix and false for the fixed default.
     * The session location wins if it has a fix. Otherwise the younger of the last GPS and network
     * fixes is used.
     */
    public GLocation getBestLocation(boolean[] updated) {
        if(null != updated && updated.length > 0) {
            updated[0] = true;
        }

        //  Check if there is a recent location on the canvas.
        CoreSession session = getBriroto().getLocationManager();
        if(null != session) {
            GLocation location = session.getLocation();
            if(null != location && location.hasLocation()) {
                return location;
            }
        }

        //  Now compute based directly on default android location provider.
        long now = System.currentTimeMillis();

        try
        {
            LocationManager manager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);

            Location bestLocation = null;
            Location gpsLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Math.max(0, ...) keeps a fix stamped in the future at age 0.
            long gpsAge = (null == gpsLocation) ? Long.MAX_VALUE : Math.max(0, now - gpsLocation.getTime());
            long networkAge = (null == networkLocation) ? Long.MAX_VALUE : Math.max(0, now - networkLocation.getTime());

            // The comparison is strict, so equal ages pick GPS. When both fixes are missing, both
            // ages are Long.MAX_VALUE and neither branch picks one. Example: GPS 30 s old and
            // network 10 s old gives the network fix; with no network fix, GPS is used whenever it
            // exists.
            if(networkAge < gpsAge) {
                bestLocation = networkLocation;
            } else if(gpsAge < Long.MAX_VALUE) {
                bestLocation = gpsLocation;
            }
                
            if(null != bestLocation) {
                // Any field the fix lacks becomes NaN. Altitude is a double and is narrowed to
                // float, and the last field is always NaN.
                return new TrackPoint(
                    bestLocation.getTime(),
                    bestLocation.getLatitude(),
                    bestLocation.getLongitude(),
                    (bestLocation.hasSpeed() ? bestLocation.getSpeed() : Float.NaN),
                    (bestLocation.hasBearing() ? bestLocation.getBearing() : Float.NaN),
                    (float)(bestLocation.hasAltitude() ? bestLocation.getAltitude() : Float.NaN),
                    (bestLocation.hasAccuracy() ? bestLocation.getAccuracy() : Float.NaN),
                    Float.NaN
                );
            }
        }
        catch(Exception ex)
        {
            // Failures here are logged and lead to the default point. One example is the
            // SecurityException that getLastKnownLocation throws without location permission.
            DiagLog.logThrowable(ex, false);
        }

        //  Fall back to a fixed default location
        if(null != updated && updated.length > 0) {
            updated[0] = false;
        }
        // The default point carries the current time and NaN for every optional field.
        return new TrackPoint(now, 43.993173, -102.241371, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
    }

    
    public Typeface getTypeface(int style) {
        // Any bold or italic bit gives the default bold face. Example: Typeface.ITALIC is 2 and
        // BOLD_ITALIC is 3, so 2 & 3 = 2 and italic text comes out bold. NORMAL (0) gives
        // Typeface.DEFAULT.
        return (0 != (Typeface.BOLD_ITALIC & style)) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }
    
    
    public void setTypeface(TextView textView, int style) {
        if(null != textView) {
            textView.setTypeface(getTypeface(style));
        }
    }

    
    public static String normalizeAddress(Invite2 invite)
    {
        // Case 3 returns the cleaned address and case 2 the lowercased one; other types give an
        // empty string.
        switch(invite.getType())
        {
            case 3:
            {
                String address = Helpers.safeString(invite.getAddress());
                return Helpers.cleanAddress(address);
            }

            case 2:
            {
                String address = Helpers.safeString(invite.getAddress());
                // toLowerCase() here uses the device's default locale.
                return address.toLowerCase();
            }
        }
        
        return "";
    }
    
    
    public int dpToPx(float p_dp)
    {
        // Rounds half up by adding 0.5 and truncating, then raises anything below 1 to 1. Example:
        // 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, so 5 px. 0.2 dp at density 1.0 is 0.7, which
        // truncates to 0 and is returned as 1. Negative sizes also give 1.
        int px = (int)((p_dp * density) + 0.5f);
        return (0 < px) ? px : 1;
    }

    
    public float dpToPixelsFloat(float dp)
    {
        // Unlike dpToPx, this keeps the fraction and applies no minimum.
        return (dp * density);
    }

    
    //  Notifier
    @Override
    public void dispatchEvent(Session session, int type1, int type2, Object object) {
        if((65538 == type1) && (0 != (type2 & 0x800))) {
            // The tracker follows the app context's active state when it changes.
            tracker.setActive(getBriroto().isActive());
        }
        // Location events (type 1, bit 0x400) are not logged.
        if(1 != type1 || (0 == (0x400 & type2))) {
            DiagLog.log(1, "G.eventsOccurred - " + EventDescriber.describe(session, type1, type2, object));
        }
    }
    
    
    /**
     * Computed on first use and cached in this static field for the rest of the process.
     */
    private static String sanitizedOsVersion;
    public static String getSanitizedOsVersion()
    {
        if(null == sanitizedOsVersion) {
            String origRelease = Helpers.safeString(Build.VERSION.RELEASE);
            
            StringBuilder builder = new StringBuilder(origRelease.length());
            for(int i = 0; i < origRelease.length(); i++) {
                char ch = origRelease.charAt(i);
                // Keeps only ASCII letters and digits, the space and the listed punctuation.
                // Everything else is dropped, including non-ASCII letters. Example: "7.0 β"
                // becomes "7.0 ".
                if((ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z')
                    || (ch >= '0' && ch <= '9')
                    || '.'  == ch
                    || '-'  == ch
                    || '_'  == ch
                    || '('  == ch
                    || ')'  == ch
                    || '|'  == ch
                    || ' '  == ch)
                {
                    builder.append(ch);
                }
            }

            sanitizedOsVersion = builder.toString();
        }

        return sanitizedOsVersion;
    }

    
    /**
     * Attaching an activity shows the head of the queue if it is not already showing.
     */
    public void setActivity(ActivityBase activity) {
        this.activity = activity;
        showNextDialog();
    }
    
    
    /**
     * Clears the field only when the same activity detaches. An older activity finishing after a
     * newer one attached therefore leaves the newer reference in place.
     */
    public void clearActivity(ActivityBase activity)
    {
        if(this.activity == activity) {
            this.activity = null;
        }
    }

    
    /**
     * Only the head of the queue is shown from here, and only while an activity is attached. A
     * head that is already active is left alone.
     */
    private void showNextDialog() {
        if(null != activity && dialogQueue.size() > 0) {
            BaseDialog dialog = dialogQueue.getFirst();
            if(!dialog.isActive()) {
                dialog.show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    
    /**
     * Puts the dialog ahead of everything queued. It is shown at once if an activity is attached,
     * or else on the next setActivity.
     */
    public void pushDialog(BaseDialog dialog) {
        dialog.setRetainInstance(true);
        dialogQueue.addFirst(dialog);
        if(null != activity) {
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    
    /**
     * The dialog waits behind the current head. It is shown now only if it became the head, and
     * otherwise once the dialogs ahead of it are removed.
     */
    public void queueDialog(BaseDialog dialog) {
        dialog.setRetainInstance(true);
        dialogQueue.addLast(dialog);
        showNextDialog();
    }

    
    public boolean hasDialogs()
    {
        int sz = dialogQueue.size();
        return (sz > 0);
    }

    
    /**
     * Only the head dialog is checked; a visible dialog further back does not count.
     */
    public boolean isDialogVisible() {
        int sz = dialogQueue.size();
        return (sz > 0) ? dialogQueue.getFirst().isVisible() : false;
    }
    
    
    public BaseDialog getVisibleDialog() {
        int sz = dialogQueue.size();
        BaseDialog visible = null;
        if(sz > 0) {
            BaseDialog dialog = dialogQueue.getFirst();
            if(dialog.isVisible()) {
                visible = dialog;
            }
        }
        return visible;
    }
    
    
    /**
     * Removing a dialog also advances the queue, and the new head, if any, is shown. A dialog that
     * is not queued leaves the queue unchanged, but the head is still checked.
     */
    public void removeDialog(BaseDialog dialog) {
        this.dialogQueue.remove(dialog);
        showNextDialog();
    }
    
    
    public void onConfigurationChanged(Configuration newConfig) {
        // Every queued dialog is told about the change, not only the head.
        Iterator iter = Helpers.copyOf(dialogQueue).iterator();
        while(iter.hasNext()) {
            BaseDialog dialog = (BaseDialog)iter.next();
            dialog.onConfigurationChanged(newConfig);
        }
    }

    
    /**
     * A null request is replaced by an empty one, so after construction getTicketBuilder never
     * returns null.
     */
    public void setTicketBuilder(ShareRequest request) {
        if(null == request) {
            request = new ShareRequest();
        }
        ticketBuilder = request;
    }

    
    public ShareRequest getTicketBuilder() {
        return ticketBuilder;
    }

    
    public void clearLatestExpireTime() {
        //  Clear the latest_expire_time_v2
        try {
            DiagLog.log(1, "G.clearLatestExpireTime(): clearing latest_expire_time_v2");
            AppContext appContext = getBriroto();
            // The app context serves as the session here. Any failure, including a history manager
            // that is not a PlaceStore, is wrapped and logged with the flag set instead of being
            // thrown.
            Session session = appContext;
            if(null != session) {
                PlaceStore placeStore = (PlaceStore)(session.getHistoryManager());
                placeStore.resetExpireTime();
            }
        } catch(Exception ex) {
            DiagLog.logThrowable(new WrappedException(ex), true);
        }
    }

    
    public TimePickerFragment createDurationFragment()
    {
        final TimePickerFragment timer = new TimePickerFragment();
        // The provider reads the app context's time on every call, so the picker follows that
        // clock.
        timer.setTimeProvider(
            new TimeProvider() {
                public long getTime() {
                    return getBriroto().getTime();
                }
            }
        );

        final ShareRequest controller = getTicketBuilder();
        // In MODE_MODIFY, a duration of -1 starts the picker from the invite's current expire
        // time. In every other case it starts from the stored duration, and values of 0 or below
        // show as 0. Example: a new share whose duration is still -1 opens at 0.
        if(isUpdateMode() && -1 == controller.duration) {
            //  Initialize based on the current expire time
            long expires = controller.getInvite().getExpireTime();
            timer.setModifyMode(expires);
        } else {
            //  User is initiating a new share. Initialize with the last requested duration
            timer.setDurationMode(controller.duration > 0 ? controller.duration : 0);
        }

        timer.setOnUserActionCompleteListener(
            new OnUserActionCompleteListener() {
                @Override
                public void onUserActionComplete(GTimerView timerSource) {
                    //  User adjusted the duration. Update our spec
                    ShareRequest controller = getTicketBuilder();
                    // The builder is fetched again at callback time, so if it was replaced after
                    // the picker opened, the new builder still receives the chosen duration.
                    controller.duration = timerSource.getDuration();
                    
                    //  exit the picker activity if we're running as a dialog.
                    if(null != activity) {
                        // Closes the picker through back navigation. With no attached activity,
                        // the duration is still stored but nothing closes.
                        activity.onBackPressed();
                    }
                }
            }
        );
        return timer;
    }
}
