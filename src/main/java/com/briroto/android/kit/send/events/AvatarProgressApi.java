/*
 * Contract for avatar-change progress: start and stop, image submission, state and source access,
 * and a busy check, on top of Listenable.
 */
package com.briroto.android.kit.send.events;

import com.briroto.android.api.Listenable;
import com.briroto.android.core.GDrawable;

public interface AvatarProgressApi extends Listenable {
	public void start();
	public void stop();
	public void setImage(GDrawable image, int source);
	public void setState(int state, int source);
	public int getState();
	public int getSource();
	public boolean isBusy();
}
