/*
 * Tracks an avatar change for the session's own member as a (state, source) pair and broadcasts
 * each change to registered Notifiers. start attaches a SelfImageListener to the self member's
 * avatar. setImage moves the state to UPLOADING_AVATAR and hands the image to that member, and the
 * listener then sets SUCCESS or FAILED from the avatar's event. stop detaches the listener and
 * resets both values to 0. Listener registration and keyed values are all delegated to one
 * CommonSink.
 */
package com.briroto.android.kit.send.events;

import com.briroto.android.api.GroupSet;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Member;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.CommonSink;
import com.briroto.android.net.DiagLog;

import java.util.Enumeration;

public class AvatarProgress implements AvatarProgressApi {

	private Member self;
	private Session briroto;
	int state = 0;
	int source = 0;
	private SelfImageListener selfListener;
	private CommonSink listeners = new CommonSink(Helpers.staticName("AvatarProgress"));
	
	public AvatarProgress(Session briroto) {
		this.briroto = briroto;
	}

	@Override
	public void start() {
		// A second call while a listener is attached does nothing. If the group set or the self
		// member is null, nothing is attached and a later start can try again.
		if (null == selfListener) {
			GroupSet group = briroto.getGroupSet();
			if (null != group) {
				self = group.getSelf();
				if (null != self) {
					selfListener = new SelfImageListener(this);
					self.getAvatar().addListener(selfListener);
				}
			}
		}
	}

	@Override
	public void stop() {
		// Both fields go back to 0, meaning STATE_IDLE and SOURCE_UNDEFINED, without calling
		// setState, so no state-changed event is sent for this reset.
		if (null != self && null != selfListener) {
			self.getAvatar().removeListener(selfListener);
		}
		self = null;
		selfListener = null;
		state = 0;
		source = 0;
	}

	@Override
	public void setImage(GDrawable image, int source) {
		// The state changes before setAvatar runs. SelfImageListener only acts while the state is
		// UPLOADING_AVATAR, so an avatar event that arrived before this change would be ignored.
		setState(AvatarConstants.STATE_UPLOADING_AVATAR, source);
		if (null != image && null != self) {
			self.setAvatar(image);
		}
	}
	
	@Override
	public void setState(int state, int source) {
		// An event goes out only when state or source actually changes. From (4, 2), calling
		// setState(6, 2) dispatches once with the new state boxed as the event object; repeating
		// the same call dispatches nothing.
		if(this.state != state || this.source != source) {
			this.state = state;
			this.source = source;
			dispatchEvent(briroto, ListenerConstants.LISTENER_AVATAR, ListenerConstants.AVATAR_STATE_CHANGED, this.state);
		}
	}
	
	@Override
	public int getState() {
		return state;
	}
	
	@Override
	public int getSource() {
		return source;
	}
	
	@Override
	public boolean isBusy() {
		// Any value outside these four counts as busy, including states 2 to 5 and numbers not
		// defined in AvatarConstants.
		if (AvatarConstants.STATE_IDLE == state
		 || AvatarConstants.STATE_LOGGING_IN == state
		 || AvatarConstants.STATE_SUCCESS == state
		 || AvatarConstants.STATE_FAILED  == state) {
			return false;
		}
		return true;
	}
	
	@Override
	public boolean addListener(Notifier listener) {
		return listeners.addListener(listener);
	}

	@Override
	public boolean removeListener(Notifier listener) {
		return listeners.removeListener(listener);
	}

	@Override
	public GArray<Notifier> getListeners() {
		return listeners.getListeners();
	}

	@Override
	public boolean hasValue(long key) {
		return listeners.hasValue(key);
	}

	@Override
	public void setValue(long key, Object value) {
		listeners.setValue(key, value);
	}

	@Override
	public Object getValue(long key) {
		return listeners.getValue(key);
	}

	@Override
	public void removeValue(long key) {
		listeners.removeValue(key);
	}

	@Override
	public Enumeration<Long> getKeys() {
		return listeners.getKeys();
	}

	@Override
	public void copyValuesFrom(Listenable parent) {
		listeners.copyValuesFrom(parent);
	}

	@Override
	public void dispatchEvent(Session briroto, int type0, int type1, Object object) {
		// The event is logged at level 3 together with this tracker's current source and state,
		// then passed to every registered listener through the sink, with this object wrapped as
		// sender.
		DiagLog.log(3, "AvatarProgress.eventsOccurred - " + EventDescriber.describe(briroto, type0, type1, object) + " - " + toString());
		listeners.dispatchEvent(Helpers.wrap(this), briroto, type0, type1, object);
	}
	
	@Override
	public String toString() {
		String sourceStr = null;
		String stateStr = null;
		switch (source) {
			case AvatarConstants.SOURCE_UNDEFINED:          sourceStr = "UNDEFINED";          break;
			case AvatarConstants.SOURCE_MANUAL:             sourceStr = "MANUAL";             break;
			case AvatarConstants.SOURCE_CAMERA:             sourceStr = "CAMERA";             break;
			case AvatarConstants.SOURCE_GALLERY:            sourceStr = "GALLERY";            break;
			case AvatarConstants.SOURCE_CANNED:             sourceStr = "CANNED";             break;
			case AvatarConstants.SOURCE_FACEBOOK:           sourceStr = "FACEBOOK";           break;
			case AvatarConstants.SOURCE_TWITTER:            sourceStr = "TWITTER";            break;
			default :                                       sourceStr = String.valueOf(source);
		}
		switch (state) {
			case AvatarConstants.STATE_IDLE:                stateStr = "IDLE";                 break;
			case AvatarConstants.STATE_LOGGING_IN:          stateStr = "LOGGING_IN";           break;
			case AvatarConstants.STATE_DOWNLOADING_URL:     stateStr = "DOWNLOADING_URL";      break;
			case AvatarConstants.STATE_DOWNLOADING_IMAGE:   stateStr = "DOWNLOADING_IMAGE";    break;
			case AvatarConstants.STATE_UPLOADING_AVATAR:    stateStr = "UPLOADING_AVATAR";     break;
			case AvatarConstants.STATE_DOWNLOADING_AVATAR:  stateStr = "DOWNLOADING_AVATAR";   break;
			case AvatarConstants.STATE_SUCCESS:             stateStr = "SUCCESS";              break;
			case AvatarConstants.STATE_FAILED:              stateStr = "FAILED";               break;
			default :                                       stateStr = String.valueOf(state);
		}
		// Example: source 2 and state 4 give "Source: CAMERA,  State: UPLOADING_AVATAR".
		return String.format("Source: %s,  State: %s", sourceStr, stateStr );
	}
}
