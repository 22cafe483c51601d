package com.briroto.android.kit.send;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.briroto.android.api.CoreSession;
import com.briroto.android.api.Group;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.Member;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Route;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.TicketManager;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.DiagLog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A utility class with common routines needed in the Send app.
 * <p>
 * This is an abstract class and cannot be instantiated.
 */
public abstract class SendUtils
{

	/**
	 * Convenience method for changing the visibility on the specified view.
	 * <p>
	 * This only changes the visibility if it is different than the
	 * current reported value.
	 * @param view The view to change.
	 * @param visibility The new visibility.
	 */
	public static void setViewVisibility(View view, int visibility)
	{
		if (null != view) {
			// Comparing first avoids a needless visibility change, and its relayout, when the
			// value already matches.
			if (view.getVisibility() != visibility) {
				view.setVisibility(visibility);
			}
		}
	}


	/**
	 * Safely sets the text for the specified text view.
	 * <p>
	 * This only changes the text if it is different than the
	 * current reported value.
	 * @param view The view to change.
	 * @param text The new text.
	 */
	public static void setTextIfChanged(TextView view, String text) {
		if (null != view) {
			String temp = view.getText().toString();
			// safeString lets a null text compare against the view's current text; a null request
			// then matches an empty view and leaves it unchanged.
			if (!temp.equals(Helpers.safeString(text))) {
				view.setText(text);
			}
		}
	}


	/**
	 * Safely sets the text for the specified text view.
	 * <p>
	 * This only changes the text if it is different than the current reported value.
	 * @param view The view to change.
	 * @param text The new text resource ID.
	 */
	public static void setTextResIfChanged(TextView view, int text) {
		if (null != view) {
			String temp = view.getText().toString();
			// The resource is resolved here only for comparison; setText(int) below resolves it
			// again.
			String resourceText = view.getResources().getString(text);
			if (!temp.equals(Helpers.safeString(resourceText))) {
				view.setText(text);
			}
		}
	}


	/**
	 * Sets the text to the styled text from an HtmlTextBuilder instance.
	 * @param view The view to change.
	 * @param builder The new text.
	 */
	public static void setStyledText(TextView view, HtmlTextBuilder builder) {
		if (null != view && null != builder) {
			view.setText(builder.toSpanned(), TextView.BufferType.SPANNABLE);
		}
	}


	/**
	 * Returns a string associated with a key in a JSONObject or null if not found.
	 * @param obj A JSONObject
	 * @param key A key
	 * @return The String value or null
	 */
	public static String getStringOrNull(JSONObject obj, String key) {
		try {
			// Any failure, including a missing key or a null obj, is swallowed and reported as
			// null.
			return obj.getString(key);
		} catch (Exception e) {
		}
		return null;
	}


	/**
	 * Convenience method for logging a JSONObject.
	 * This is a particularly expensive operation, so use it sparingly.
	 * @param tag A label describing the JSON string
	 * @param obj The JSON object to be logged
	 */
	public static void logJson(String tag, JSONObject obj) {
		try {
			// An indent of 4 spreads the JSON over many lines; any failure while serializing is
			// silently dropped.
			DiagLog.log(2, "{" + tag + "}\n" + obj.toString(4));
		} catch (Exception e) {
		}
	}


	/**
	 * Converts an elapsed time in milliseconds to a string representation.
	 * @param ms The elapsed time
	 * @return A string representing the elapsed time.
	 * <p>The string form is an elapsed number of seconds, minutes, hours
	 * or days, as appropriate.</p>
	 * <p>Elapsed times in the first minute of less will be rounded up to
	 * the next whole number of seconds.</p>
	 * <p>Elapsed times in the first hour or less will be rounded up to
	 * the next whole number of minutes.</p>
	 * <p>Elapsed times in the first day or less will be rounded up to
	 * the next whole number of hours.</p>
	 * <p>Elapsed times longer than one day will be rounded up to
	 * the next whole number of days.</p>
	 */
	public static String formatDuration(long ms) {
		String duration;
		int value;

		int one_second = 1000;
		// All units fit in int: one day is 86,400,000 ms.
		int one_minute = 60 * one_second;
		int one_hour = 60 * one_minute;
		int one_day = 24 * one_hour;

		if (ms < one_minute) {
			// Ceiling division. For example 1,001 ms gives (1,001 + 999) / 1,000 = 2 seconds, 0 ms
			// gives "0 seconds", and a negative value can yield a zero or negative count.
			value = (int) ((ms + one_second - 1) / one_second);
			duration = value + " second" + ((1 == value) ? "" : "s");
		} else if (ms < one_hour) {
			// The boundaries are exclusive, so exactly 60,000 ms falls here and shows "1 minute",
			// and 61,000 ms rounds up to "2 minutes".
			value = (int) ((ms + one_minute - 1) / one_minute);
			duration = value + " minute" + ((1 == value) ? "" : "s");
		} else if (ms < one_day) {
			value = (int) ((ms + one_hour - 1) / one_hour);
			duration = value + " hour" + ((1 == value) ? "" : "s");
		} else {
			value = (int) ((ms + one_day - 1) / one_day);
			// The cast to int overflows only beyond about two billion days.
			duration = value + " day" + ((1 == value) ? "" : "s");
		}

		return duration;
	}


	/**
	 * Converts the specified speed (meters per second) into a string appropriate for the device's
	 * unit system (metric or US).
	 * @param speed A speed value in meters per second.
	 * @param biggerUnits Set to <code>true</code> to append the unit (km/h or mph);
	 *        <code>false</code> to return the number only
	 * @return A formatted string containing the provided speed.
	 */
	public static String formatSpeed(float speed, boolean biggerUnits) {
		boolean metric = SendUtils.usesMetricUnits();
		// 3.6 converts m/s to km/h and 2.23693629 converts m/s to mph; 5 m/s gives 18 km/h or
		// about 11.2 mph.
		double value = speed * (metric ? 3.6 : 2.23693629);
		// A negative speed shows "--"; values under 10 keep one decimal, for example "9.5", and
		// larger ones are rounded to whole numbers, for example "18".
		String speedStr = 0.0 > value ? "--" : (10.0 > value ? String.format("%.1f", value) : String.format("%.0f", value));
		if (biggerUnits) {
			// No space is inserted, so the result looks like "18km/h".
			speedStr += metric ? "km/h" : "mph";
		}
		return speedStr;
	}


	/**
	 * Calculates the remaining time on a ticket with a future ending time.
	 * @param ticket The ticket to check
	 * @param current The time to be used as the current time.  If zero or less, the current time is used from
	 * the SendController's GBriroto object.
	 * @return The remaining time, in milliseconds, or zero if the ending time is in the past,
	 * the ticket is null or its state is 64.
	 */
	public static long getRemainingTime(Ticket ticket, long current) {
		// If invalid ticket passed...
		if (null == ticket || 64 == ticket.getState()) {
			// A state of 64 counts as no time left no matter what the expire time is.
			return 0;
		}

		// If unknown current time, use time from SendController's GBriroto object.
		if (0 >= current) {
			// Any zero or negative time is replaced, so a real time of 0 cannot be passed in.
			current = SendController.getInstance(null).getBriroto().getTime();
		}

		// Return diff between ticket's time left and current time.
		long timeLeft = ticket.getExpireTime();
		if (timeLeft > current) {
			return timeLeft - current;
		}

		// Must be after end time, so no time remaining.
		return 0;
	}


	/**
	 * Normalizes text to make the data easier to consume for algorithmic purposes.
	 * <p> Ensures that a non-null string exists and trims leading and trailing whitespace.
	 * @param text A string to normalize
	 * @return The normalized string
	 */
	public static String normalizeText(String text) {
		if (null != text) {
			text = text.trim();
		}
		return Helpers.safeString(text);
	}


	/**
	 * Formats the timestamp, generating a string with a day name (Today, Yesterday, Tomorrow,
	 * day-of-week, or the date) and a time string in the user's time format.
	 * @param context	Context (used for obtaining the date and time formats, which
	 * depend on the user's preference settings).
	 * @param time      The timestamp to be converted.
	 * @param now 		The time to be treated as the current time; if zero, the SendController's
	 * GBriroto time is used.
	 * @return A human-readable representation of the timestamp.
	 */
	public static String formatTimestamp(Context context, long time, long now) {
		// If unknown current time, use time from SendController's GBriroto object.
		if (0 == now) {
			// Unlike getRemainingTime, only exactly 0 triggers the fallback; a negative now is
			// used as given.
			now = SendController.getInstance(null).getBriroto().getTime();
		}

        // Calculate offset (DST etc)
        long timeOffset = time + TimeZone.getDefault().getOffset(time);
        // Adding the zone offset turns UTC millis into local wall-clock millis, so dividing by a
        // day splits at local midnight. The offset is taken separately for each instant, so a DST
        // change between them is accounted for.
        long nowOffset = now + TimeZone.getDefault().getOffset(now);

		// Compare the days
        int timeDay = (int) (timeOffset / 86400000L);
        // 86,400,000 ms is one day. Integer division truncates toward zero, so times before 1970
        // in local time share day 0 with the first day after it.
        int toDay = (int) (nowOffset / 86400000L);

		// See if time was tomorrow, today or yesterday
		String date = null;
		Date localTime = new Date(time);
		if (timeDay == toDay + 1) {
			date = "Tomorrow";
		} else if (timeDay == toDay) {
			date = "Today";
		} else if (timeDay == toDay - 1) {
			date = "Yesterday";
		} else if (timeDay > toDay - 7 && timeDay < toDay - 1) {
			// SimpleDateFormat without a Locale uses the default locale, so day names are
			// localized while "Today" and the other labels stay English.
			date = new SimpleDateFormat("EEEE").format(localTime);
		} else if (timeDay < toDay + 7 && timeDay > toDay + 1) {
			date = new SimpleDateFormat("EEEE").format(localTime);
		} else {
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
			date = dateFormat.format(localTime);
		}

		// Format the time with the user's time format
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		String time12h = timeFormat.format(localTime);

		// And make up the string
		return date + " - " + time12h;
	}


	// Unit system cache for default JVM locale
	private static int unitSystemCache = 0;

	/**
	 * Checks if the user's locale uses metric units.
	 *
	 * @return <code>true</code> for metric, <code>false</code> otherwise (US-style measurements)
	 */
	public static boolean usesMetricUnits() {
		// 0 means not yet checked, 1 means US-style units and 2 means metric. The result is never
		// refreshed, so a later change of default locale is ignored.
		if (0 == unitSystemCache) {
			// Check the locale only once and keep the result at the static level.
			String country = null;
			Locale locale = Locale.getDefault();
			if (null != locale) {
				country = locale.getCountry();
			}
			// An empty or missing country is treated as US-style; US, MM and LR are the non-metric
			// countries.
			if (Helpers.isEmpty(country) || country.equalsIgnoreCase("US") || country.equalsIgnoreCase("MM") || country.equalsIgnoreCase("LR")) {
				unitSystemCache = 1;
			} else {
				unitSystemCache = 2;
			}
		}
		return (2 == unitSystemCache);
	}


	/**
	 * Formats the specified time into a clock-style string.
	 * @param elapsed The elapsed time, in milliseconds
	 * @param color The color used for the leading zero digits
	 * @return An HtmlTextBuilder containing the string in the form "HH:mm",
	 * "0H:mm", "00:mm", "00:0m" or "--:--", as appropriate.
	 */
	public static HtmlTextBuilder formatClock(long elapsed, int color) {
		// hours is not capped at 24; elapsed times of a day or more show hours such as 30.
		int hours = (int) (elapsed / 3600000);
		// Minutes within the hour; 5,400,000 ms (90 minutes) gives 1 hour and 30 minutes, shown as
		// "01:30" with the leading 0 colored.
		int minutes = (int) (elapsed / 60000) % 60;

		HtmlTextBuilder builder = null;
		if (hours >= 10) {
			builder = new HtmlTextBuilder()
				.beginBold().appendInt(hours).append(':')
				.appendEscaped(String.format("%02d", minutes))
				.endBold();
		} else if (hours >= 1) {
			builder = new HtmlTextBuilder()
				.beginBold()
				.appendColor(color)
				.append('0').endColor().appendInt(hours).append(':')
				.appendEscaped(String.format("%02d", minutes))
				.endBold();
		} else if (minutes >= 10) {
			builder = new HtmlTextBuilder()
				.beginBold()
				.appendColor(color)
				.appendEscaped("00").endColor()
				.append(':')
				.appendInt(minutes)
				.endBold();
		} else if (minutes >= 1) {
			// A single-digit minute shows "00:0" colored then the digit, for example "00:05".
			builder = new HtmlTextBuilder()
				.beginBold()
				.appendColor(color)
				.appendEscaped("00:0").endColor()
				.appendInt(minutes)
				.endBold();
		} else {
			// Under one minute, including zero and negative values, shows a colored "--:--".
			builder = new HtmlTextBuilder()
				.appendColor(color)
				.appendEscaped("--:--").endColor();
		}

		return builder;
	}


	/**
	 * Animate view to be hidden or shown using height.
	 * The view's class must declare its own onMeasure method, which is
	 * invoked reflectively to obtain the measured height.
	 * @param view The view
	 * @param expand If true, expand the view from zero to the measured height.
	 * Otherwise, animate from the measured height to zero, and then hide the view.
	 * @param duration The animation duration in milliseconds
	 * @return The started animation
	 */
	public static Animation animateHeight(final View view, boolean expand, int duration) {
		try {
			Class<?> clazz = view.getClass();
			// getDeclaredMethod looks only at the view's own class, not its superclasses. If the
			// class does not declare onMeasure, the lookup fails, the error is logged, and the
			// measured height from the last layout pass is used instead.
			Method method = clazz.getDeclaredMethod("onMeasure", new Class<?>[] {int.class, int.class});
			method.setAccessible(true);
			method.invoke(view,
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getMeasuredWidth(), View.MeasureSpec.AT_MOST));
		} catch (Exception e) {
			DiagLog.logThrowable(e, false);
		}

		// Set initial height and animate it
		final int targetHeight = view.getMeasuredHeight();
		final boolean showView = expand;
		// The start height is set before the view is made visible, so expanding does not flash at
		// full height.
		view.getLayoutParams().height = expand ? 0 : targetHeight;
		SendUtils.setViewVisibility(view, View.VISIBLE);

		Animation animation = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				int newHeight = (showView)
					? (int) (targetHeight * interpolatedTime)
					: (int) (targetHeight * (1 - interpolatedTime));
				view.getLayoutParams().height = newHeight;
				// The layout params are changed in place, so a layout request is needed each frame
				// for the new height to take effect.
				view.requestLayout();

				// If done and hiding view, set to gone.
				if ((interpolatedTime >= 1) && !showView) {
					SendUtils.setViewVisibility(view, View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the framework the animation changes the view's size, so the parent re-lays
				// out during it.
				return true;
			}
		};

		animation.setDuration(duration);
		view.startAnimation(animation);
		return animation;
	}


	/**
	 * Logs the specified string to the DiagLog, with the calling code's
	 * filename and line number prepended to the string.
	 * @param str The string to be logged.
	 */
	public static void logWithCaller(String str) {
		StackTraceElement[] thread =  Thread.currentThread().getStackTrace();
		// Index 3 skips the frames for getStackTrace, currentThread handling and this method,
		// leaving the direct caller; the exact depth depends on the runtime.
		if ((null != thread) && (thread.length > 3)) {
			str = "at " + thread[3].getClassName() + "." + thread[3].getMethodName()
					+ "(" + thread[3].getFileName() + ":" + thread[3].getLineNumber() + ") " + str;
		}
		DiagLog.log(5, str);
	}


	/**
	 * Appends a stack trace to the specified string, and logs it.
	 * @param fullTrace		True to include the full trace, false to
	 * stop at the first class outside com.briroto.
	 * @param str	The string to be logged.
	 */
	public static void logStackTrace(boolean fullTrace, String str) {
		StackTraceElement[] thread =  Thread.currentThread().getStackTrace();
		if ((null != thread) && (thread.length > 3)) {
			for (int i = 3; i < thread.length; i++) {
				// In the short form, the trace stops at the first frame outside com.briroto, so
				// framework frames below app code are left out.
				if (!fullTrace && !thread[i].getClassName().startsWith("com.briroto")) {
					break;
				}
				str += "\n   at " + thread[i].getClassName() + "." + thread[i].getMethodName()
					+ "(" + thread[i].getFileName() + ":" + thread[i].getLineNumber() + ") ";
			}
		}
		DiagLog.log(5, str);
	}


	/**
	 * Remove leading bangs from a string and add a single bang.
	 *
	 * @param text String
	 * @return Transformed string
	 */
	public static String addBangPrefix(String text) {
		if (!Helpers.isEmpty(text)) {
			text = text.trim();
			// Whitespace is trimmed after each bang, so "  ! !x" becomes "!x", and a null or empty
			// input becomes "!".
			while (text.startsWith("!")) {
				text = text.substring(1).trim();
			}
		}
		return '!' + Helpers.safeString(text);
	}


	/**
	 * Get the participant's last known position.
	 * @param participant The participant
	 * @return The location
	 */
	public static GLocation getLastLocation(Participant participant) {
		return (null != participant) ? getPreferredLocation(participant.getMember(), participant.getTicket()) : null;
	}


	/**
	 * Get a member's preferred location: the core session's location for members
	 * that use it, otherwise the ticket's latest location.
	 * @param member The member
	 * @param ticket The ticket
	 * @return The location
	 */
	public static GLocation getPreferredLocation(Member member, Ticket ticket) {
		if (null != member && member.usesOwnLocation()) {
			// A member that uses its own location reads the device's current core session
			// location, ignoring the ticket's route; if there is no core session, the ticket is
			// used instead.
			CoreSession coreSes = SendController.getInstance(null).getBriroto().getLocationManager();
			if (null != coreSes) {
				return coreSes.getLocation();
			}
		}
		return getLatestLocation(ticket);
	}


	/**
	 * Get the ticket's last known position.
	 * @param ticket The ticket
	 * @return The location
	 */
	public static GLocation getLatestLocation(Ticket ticket) {
		if (null != ticket) {
			Route route = ticket.getRoute();
			if (null != route) {
				GList locations = route.getPoints();
				if ((null != locations) && (0 < locations.length())) {
					// The last entry in the route is treated as the newest position.
					return (GLocation) locations.getLast();
				}
			}
		}
		return null;
	}


	/**
	 * Checks to see if tickets for the named group exist, and if so, return the matching tickets.
	 * @param group The group to be checked
	 * @return A list of existing tickets for the named group, or null if there are none.
	 */
	public static LinkedList<Ticket> findTicketsByName(Group group) {
		String groupName = (null != group) ? group.getName() : null;
		LinkedList<Ticket> linkedList = null;
		if (!Helpers.isEmpty(groupName)) {
			TicketManager tickets = SendController.getInstance(null).getBriroto().getHistoryManager();
			if (null != tickets) {
				long time = SendController.getInstance(null).getBriroto().getTime();
				for (Ticket ticket : Helpers.iterable(tickets.getTickets())) {
					// If ticket is expired, no need to check others.
					if (ticket.getExpireTime() < time) {
						// break, not continue: this assumes tickets are ordered so that once one
						// has expired, all later ones have too.
						break;
					}

					// See if group name matches ticket's group invite name.
					for (Invite2 invite : Helpers.iterable(ticket.getInvites())) {
						// Only type 7 invites are matched against the group name, compared without
						// regard to case.
						if (7 == invite.getType()) {
							if (groupName.equalsIgnoreCase(Helpers.safeString(invite.getAddress()))) {
								if (null == linkedList) {
									linkedList = new LinkedList<Ticket>();
								}
								linkedList.add(ticket);
								// Stops after the first matching invite, so each ticket is added
								// at most once.
								break;
							}
						}
					}
				}
			}
		}
		return linkedList;
	}


	/**
	 * Create an intent that opens the system location settings.
	 */
	public static Intent createLocationSettingsIntent() {
		return new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}


	/**
	 * Check to see if this device's version of Android identifies itself as being a Honeycomb version.
	 * @return true: API level is honeycomb or later; false: API level is less than honeycomb
	 */
	public static boolean isHoneycombOrLater() {
		return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB);
	}


	/**
	 * Calling setBackground on a view will reset its padding to zero.
	 * This wrapper for setBackground resource sets the padding to
	 * what it was before calling setBackground.
	 * @param view The view
	 * @param resourceId The resource for the background
	 */
	public static void setBackgroundKeepPadding(View view, int resourceId) {
		// The padding is read before the background is set, because setBackgroundResource can
		// replace the padding with the drawable's own padding.
		int paddingBottom = view.getPaddingBottom();
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingLeft = view.getPaddingLeft();
		view.setBackgroundResource(resourceId);
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}


	/**
	 * Retrieves the state of the location providers on the current device.
	 *
	 * @param context The app context
	 * @return A representation of the current provider state
	 */
	public static ProviderState getProviderState(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		ProviderState state = new ProviderState();
		try {
			state.gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// An enabled provider is also counted as available; only a disabled one needs the
			// getProvider lookup.
			state.gpsAvailable = state.gpsEnabled;
			if (!state.gpsAvailable) {
				LocationProvider provider = lm.getProvider(LocationManager.GPS_PROVIDER);
				state.gpsAvailable = (null != provider);
			}
		} catch (Exception e) {
			DiagLog.logThrowable(e, false);
		}
		try {
			state.networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			state.networkAvailable = state.networkEnabled;
			if (!state.networkAvailable) {
				LocationProvider provider = lm.getProvider(LocationManager.NETWORK_PROVIDER);
				state.networkAvailable = (null != provider);
			}
		} catch (Exception e) {
			DiagLog.logThrowable(e, false);
		}

		// Check for Google TV support
		if (state.networkAvailable && SendController.getInstance(null).isGoogleTv()) {
			// On Google TV the network provider counts as available only when it is enabled.
			state.networkAvailable = state.networkEnabled;
		}

		return state;
	}
}
