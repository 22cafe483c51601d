/*
 * Gives callers static construction methods that return the package's concrete classes behind
 * interface or API types, so callers only ever handle the abstractions. Most methods pass their
 * arguments straight to one constructor or static method. The methods that take an Android Context
 * first build a PlatformContext through HalFactory from the application context. Platform services
 * such as HTTP connections, schedulers, image loaders and file stores are obtained through
 * HalFactory here rather than constructed directly.
 */
package com.briroto.android.net;

import android.content.Context;

import com.briroto.android.api.Filter2;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Member;
import com.briroto.android.api.RouteBuilder;
import com.briroto.android.api.Session;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Transition;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GGeofence;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocationRequest;
import com.briroto.android.core.GPendingValue;
import com.briroto.android.core.GScheduler;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.HttpConnection;
import com.briroto.android.hal.ImageLoader;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GTicketLite;

public class ObjectFactory
{
    public static Filter2 createCredential(String appId)
    {
        // Wraps the app id in a SessionOpener, which is returned as a Filter2.
        return new SessionOpener(appId);
    }

    /**
     * Creates a session using the application context of the given context.
     */
    public static Session createSessionFromContext(Context context, String appId, String userId, String culture)
    {
        // Uses the application context, which lives as long as the process, rather than the
        // context passed in, which may belong to a short-lived component.
        PlatformContext brirotoContext = HalFactory.createStore(context.getApplicationContext());
        return new BrirotoSession(brirotoContext, appId, userId, culture);
    }

    /**
     * Creates a session from an existing Briroto context.
     */
    public static Session createSession(PlatformContext baseContext, String appId, String userId, String culture)
    {
        // Takes an existing PlatformContext instead of building one, and then calls the same
        // BrirotoSession constructor as the Context variant.
        return new BrirotoSession(baseContext, appId, userId, culture);
    }

    /**
     * Creates a location with only the time and coordinates set.
     */
    public static LocationFix createLocation(long timestamp, double latitude, double longitude)
    {
		// Fills the five remaining float fields with NaN. NaN compares unequal to every value,
		// including itself, so readers must use Float.isNaN to tell that a field was not set.
		return new TrackPoint(timestamp, latitude, longitude,
							  Float.NaN,
							  Float.NaN,
							  Float.NaN,
							  Float.NaN,
							  Float.NaN);
	}

    /**
     * Creates an instance of a geofence object.
     */
    public static GGeofence createGeofence(double latitude, double longitude, double radius, String userData)
    {
        // The fourth constructor argument is always 0.0 here, and the radius is passed through
        // unchanged.
        return new Geofence(latitude, longitude, radius, 0.0, userData);
    }

    /**
     * Creates an instance of the tracking settings object.
     */
    public static GLocationRequest createTrackingSettings(int index, int mode, int source, int priority,
        double maxError, int minInterval)
    {
        // Sets each argument onto a new LocationProfile. maxError becomes the horizontal accuracy,
        // and minInterval becomes the interval.
        LocationProfile profile = new LocationProfile();

        profile.setIndex(index);
        profile.setMode(mode);
        profile.setSource(source);
        profile.setPriority(priority);
        profile.setHorizontalAccuracy(maxError);
        profile.setInterval(minInterval);

        return profile;
    }

    public static LocationTicket createCallbackRegistry()
    {
        return new LocationHistory();
    }

    public static ShareGroup createStateTracker()
    {
        return new PersonImpl();
    }

    public static TicketInternal createFlag(boolean flag)
    {
        return new Ticket2(flag);
    }

    public static TicketInvite createFlagWrapper(boolean flag)
    {
        return new Group(flag);
    }

    public static Invite2 createApiObject(int type, String address, String label)
    {
        // The extra variant below calls the four-argument ShareTarget.create overload.
        return ShareTarget.create(type, address, label);
    }

    public static Invite2 createApiObjectWithExtra(int type, String address, String label, String extra)
    {
        return ShareTarget.create(type, address, label, extra);
    }

    /**
     * Creates an instance of a place value.
     */
    public static GPlace createPlace(double latitude, double longitude, String name)
    {
        return new Place(latitude, longitude, name);
    }

    public static MessageSettings createGroupBinding(Member person, Ticket ticket)
    {
        return new GroupMember(person, ticket);
    }

    public static MessageChannel createArrayHolder()
    {
        return new ContactManager();
    }

    /**
     * Attaches a new image loader to the given session and returns it.
     */
    public static ImageLoader attachHalListener(Session session, Context context)
    {
        // session must be an AppContext, or the cast below throws ClassCastException. The same
        // loader that is registered in a PersonLoader with the request handler is returned to the
        // caller.
        ImageLoader halLoader = HalFactory.createImageLoader(context);
        ((AppContext) session).getRequestHandler().addHandler(new PersonLoader(halLoader));
        return halLoader;
    }

    public static ArrivalTracker createCounter()
    {
        return new CalendarMonitor();
    }

    public static ArrivalInfo createEntry(String id, boolean isAllDay, long timestamp, String subject, Invite2 address, GArray<Invite2> location)
    {
        return new CalendarEvent(id, isAllDay, timestamp, subject, address, location);
    }

    public static Contact createLabeledValue(String type, String address, int label)
    {
        // label is an int here, unlike address and type.
        return new ContactEntry3(type, address, label);
    }

    public static ObjectCache createRange(int min, int max)
    {
        // min and max are passed to LruCache in that order.
        return new LruCache(min, max);
    }

    public static ArrivalTracker2 createStorage(Context context, String path)
    {
        // Builds a PlatformContext from the application context, in the same way as
        // createSessionFromContext, and opens the channel at path.
        PlatformContext brirotoContext = HalFactory.createStore(context.getApplicationContext());
        return new NotificationChannel(brirotoContext, path);
    }

    public static PersistedChannel createIterator(GScheduler coreContext)
    {
        return new PersistedChannel(coreContext);
    }

    public static SessionManager createCache()
    {
        return new ExtensionManager();
    }

    public static PersonCopy createTimedRecord(long startTime, String destName, String destType, String destId, String ticketId)
    {
        return new PersonCopy(startTime, destName, destType, destId, ticketId);
    }

    public static TicketSession createEventQueue()
    {
        return new ConfigManager();
    }

    public static AccountTicket createIcon(GDrawable drawable)
    {
        // The same as createNamedIcon, but with a null name.
        return new ImageRequest(null, drawable);
    }

    public static AccountTicket createNamedIcon(String name, GDrawable drawable)
    {
        return new ImageRequest(name, drawable);
    }

    public static Listenable createBuilder(String name)
    {
        return new ListenerHub(name);
    }

    public static GPendingValue createPreferences(Context context, String key)
    {
        PlatformContext brirotoContext = HalFactory.createStore(context.getApplicationContext());

        StorageUnit fileSystem = new StorageUnit();
        // Opens the store without a prefix, using key as the store name, and returns the
        // StorageUnit itself as the pending value.
        fileSystem.openStore(brirotoContext, null, null, key);

        return fileSystem;
    }

    public static void clearCache(Context context, String folder)
    {
        FileStore storage = HalFactory.getFileStore(context, null, true);
        // When HalFactory returns no file store, nothing is deleted and no error is raised.
        if (null != storage)
        {
            UserManager.deleteUserFile(storage, folder);
        }
    }

    public static GBrirotoLite createBrirotoLite(Session session)
    {
        return new BrirotoLiteImpl(session);
    }

    public static GTicketLite createTicketLite(int mode, String inviteCode, GPlace place)
    {
        return new TicketWrapper(mode, inviteCode, place);
    }

    public static ParsedUri createHandler(String schemeString)
    {
        // Passes the scheme string to UriParser.parse and returns whatever it produces.
        return UriParser.parse(schemeString);
    }

    public static RouteBuilder createMessage()
    {
        return new LocationHistoryHolder();
    }

    public static TaskQueue createItemWrapper(GScheduler coreContext)
    {
        return new TaskRunner(coreContext);
    }

    public static String describeCode(int type)
    {
        // This method and the two that follow all delegate to ShareTarget. They turn a type into a
        // name, a name back into a type, and an address into a guessed type.
        return ShareTarget.getTypeName(type);
    }

    public static int parseCodeA(String name)
    {
        return ShareTarget.typeFromName(name);
    }

    public static int parseCodeB(String address)
    {
        return ShareTarget.guessType(address);
    }

    public static String buildMessage(Session session, String type, Ticket ticket, String msg, String idType)
    {
        // Passes all five arguments, in order, to InviteUrlBuilder.buildBrirotoUrl.
        return InviteUrlBuilder.buildBrirotoUrl(session, type, ticket, msg, idType);
    }

    public static Transition createLocationEntry(String personId, boolean obsolete, Ticket ticket, GLatLng coordinate, double accuracy, int at)
    {
        return new LocationTarget(personId, obsolete, ticket, coordinate, accuracy, at);
    }

    public static HttpConnection getPlatform()
    {
        // Returns whatever HalFactory.createHttpConnection gives back.
        return HalFactory.createHttpConnection();
    }

    public static TransferStats createSettings()
    {
        // Returns a new RetryBackoff as the TransferStats implementation.
        return new RetryBackoff();
    }

    public static GScheduler getCoreContext()
    {
        return HalFactory.createScheduler();
    }
}
