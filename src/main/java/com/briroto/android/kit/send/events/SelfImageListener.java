/*
 * Notifier that AvatarProgress.start attaches to the self member's avatar, turning its events into
 * the owner's final state. It acts only on type0 7 with bit 1 set while the owner is
 * UPLOADING_AVATAR. A non-null ImageSource whose state is not 3 gives SUCCESS, and anything else
 * gives FAILED, keeping the owner's source.
 */
package com.briroto.android.kit.send.events;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Notifier;
import com.briroto.android.api.Session;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.DiagLog;

class SelfImageListener implements Notifier {
	final AvatarProgress owner;
	
	SelfImageListener(AvatarProgress owner) {
		this.owner = owner;
	}
	
	public void dispatchEvent(Session briroto, int type0, int type1, Object object) {
		DiagLog.log(3, "AvatarProgress.SelfImageListener.eventsOccurred - " + EventDescriber.describe(briroto, type0, type1, object));
		// Outside an upload, or for other event kinds, events are only logged.
		if (7 == type0 && AvatarConstants.STATE_UPLOADING_AVATAR == owner.state) {
			if (0 != (type1 & 1)) {
				ImageSource imageSource = Helpers.cast(object, ImageSource.class);
				// Image state 3 marks a failed upload
				if (null != imageSource && 3 != imageSource.getState()) {
					owner.setState(AvatarConstants.STATE_SUCCESS, owner.source);
				} else {
					owner.setState(AvatarConstants.STATE_FAILED, owner.source);
				}
			}
		}
	}
}
