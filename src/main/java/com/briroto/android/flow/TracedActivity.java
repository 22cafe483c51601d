/*
 * Wraps FragmentActivity so that lifecycle, menu, input and window callbacks, plus outgoing calls
 * such as starting activities, binding services and sending broadcasts, are each reported to
 * FlowLogger.logMethod before the inherited behaviour runs. Every override follows the same two
 * steps: log the runtime class with the call's arguments, then delegate to super with the same
 * arguments and return its result unchanged. No state is kept, so subclasses see the same
 * behaviour as FragmentActivity with a log record added ahead of each call. Logging always comes
 * first, so the records list calls in the order they were made.
 */
package com.briroto.android.flow;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

/**
 * Activity base that reports each framework callback and call to FlowLogger before passing it on.
 */
public class TracedActivity extends FragmentActivity
{
	/**
	 * Calling getClass() during construction already yields the concrete subclass being built, so
	 * the first record names the real activity type rather than TracedActivity.
	 */
	public TracedActivity()
	{
		// Casting null to Object[] passes a null argument array rather than a one-element array
		// holding null; methods without parameters use this to report that no arguments exist.
		FlowLogger.logMethod(getClass(), (Object[])null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Primitive arguments are autoboxed into the argument array, so onActivityResult(1, -1,
		// data) is logged as Integer 1, Integer -1 and the intent reference in declared order.
		FlowLogger.logMethod(getClass(), requestCode, resultCode, data);
		// Delegation comes after logging, so a record exists even if super throws; an exception
		// thrown by logMethod would instead prevent the superclass call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onApplyThemeResource(Theme theme, int resid, boolean first)
	{
		FlowLogger.logMethod(getClass(), theme, resid, first);
		super.onApplyThemeResource(theme, resid, first);
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		FlowLogger.logMethod(getClass(), fragment);
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onBackPressed();
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title)
	{
		FlowLogger.logMethod(getClass(), childActivity, title);
		super.onChildTitleChanged(childActivity, title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		FlowLogger.logMethod(getClass(), newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onContentChanged()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onContentChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		FlowLogger.logMethod(getClass(), item);
		// The boolean from super is returned untouched, so whether the item counts as consumed is
		// decided only by the inherited code.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu)
	{
		FlowLogger.logMethod(getClass(), menu);
		super.onContextMenuClosed(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// On a fresh start the framework passes null here, and that null is logged as is; a
		// non-null bundle marks a re-creation.
		FlowLogger.logMethod(getClass(), savedInstanceState);
		// super.onCreate must still run, since the framework requires it and FragmentActivity
		// restores fragment state there.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		FlowLogger.logMethod(getClass(), menu, v, menuInfo);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public CharSequence onCreateDescription()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		return super.onCreateDescription();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		FlowLogger.logMethod(getClass(), id);
		// Whatever dialog super builds for this id, including null, is handed back unchanged.
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		FlowLogger.logMethod(getClass(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu)
	{
		FlowLogger.logMethod(getClass(), featureId, menu);
		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelView(int featureId)
	{
		FlowLogger.logMethod(getClass(), featureId);
		return super.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas)
	{
		FlowLogger.logMethod(getClass(), outBitmap, canvas);
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	protected void onDestroy()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		// Marks the last lifecycle record for this instance before super tears down its fragments.
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		FlowLogger.logMethod(getClass(), keyCode, event);
		// Key codes are logged as boxed integers beside the event object; the return value still
		// decides whether the key is consumed.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		FlowLogger.logMethod(getClass(), keyCode, repeatCount, event);
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		FlowLogger.logMethod(getClass(), keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLowMemory()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		// Even under memory pressure a log record is produced before super runs, so logging adds
		// its own allocation here.
		super.onLowMemory();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		FlowLogger.logMethod(getClass(), featureId, item);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		FlowLogger.logMethod(getClass(), featureId, menu);
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		FlowLogger.logMethod(getClass(), intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		FlowLogger.logMethod(getClass(), item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		FlowLogger.logMethod(getClass(), menu);
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu)
	{
		FlowLogger.logMethod(getClass(), featureId, menu);
		super.onPanelClosed(featureId, menu);
	}

	@Override
	protected void onPause()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		FlowLogger.logMethod(getClass(), savedInstanceState);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onPostResume();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		FlowLogger.logMethod(getClass(), id, dialog);
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		FlowLogger.logMethod(getClass(), menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View v, Menu menu)
	{
		FlowLogger.logMethod(getClass(), featureId, v, menu);
		return super.onPreparePanel(featureId, v, menu);
	}

	@Override
	protected void onRestart()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		FlowLogger.logMethod(getClass(), savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		// The record appears before super resumes, so it is written ahead of any fragment resume
		// work started by super.
		super.onResume();
	}

	@Override
	protected void onResumeFragments()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onResumeFragments();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		// The retained object from super, possibly null, is passed through so configuration-change
		// retention is unaffected.
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The bundle is logged before super writes fragment and view state into it, so at the
		// moment of logging it holds only what callers added earlier.
		FlowLogger.logMethod(getClass(), outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onSearchRequested()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		return super.onSearchRequested();
	}

	@Override
	protected void onStart()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color)
	{
		FlowLogger.logMethod(getClass(), title, color);
		super.onTitleChanged(title, color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		FlowLogger.logMethod(getClass(), event);
		// The consumed flag from super is returned so touch dispatch is unchanged.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		FlowLogger.logMethod(getClass(), event);
		return super.onTrackballEvent(event);
	}

	@Override
	public void onUserInteraction()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		// The framework calls this for each key, touch and trackball event it dispatches, so it
		// can produce many records during ordinary use.
		super.onUserInteraction();
	}

	@Override
	protected void onUserLeaveHint()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams params)
	{
		FlowLogger.logMethod(getClass(), params);
		super.onWindowAttributesChanged(params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		FlowLogger.logMethod(getClass(), hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags)
	{
		// The integer flags are boxed and logged alongside the intent and connection objects.
		FlowLogger.logMethod(getClass(), service, conn, flags);
		// The bind result from super is returned as is, so callers can still detect a failed bind.
		return super.bindService(service, conn, flags);
	}

	@Override
	public void finish()
	{
		// Logged before super starts finishing, so it precedes the pause, stop and destroy records
		// that follow.
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.finish();
	}

	@Override
	public void finishActivity(int requestCode)
	{
		FlowLogger.logMethod(getClass(), requestCode);
		super.finishActivity(requestCode);
	}

	@Override
	public void finishActivityFromChild(Activity child, int requestCode)
	{
		FlowLogger.logMethod(getClass(), child, requestCode);
		super.finishActivityFromChild(child, requestCode);
	}

	@Override
	public void finishFromChild(Activity child)
	{
		FlowLogger.logMethod(getClass(), child);
		super.finishFromChild(child);
	}

	@Override
	public boolean moveTaskToBack(boolean nonRoot)
	{
		FlowLogger.logMethod(getClass(), nonRoot);
		return super.moveTaskToBack(nonRoot);
	}

	@Override
	public void openContextMenu(View view)
	{
		FlowLogger.logMethod(getClass(), view);
		super.openContextMenu(view);
	}

	@Override
	public void openOptionsMenu()
	{
		FlowLogger.logMethod(getClass(), (Object[])null);
		super.openOptionsMenu();
	}

	@Override
	public void sendBroadcast(Intent intent)
	{
		FlowLogger.logMethod(getClass(), intent);
		super.sendBroadcast(intent);
	}

	@Override
	public void sendBroadcast(Intent intent, String receiverPermission)
	{
		FlowLogger.logMethod(getClass(), intent, receiverPermission);
		super.sendBroadcast(intent, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission)
	{
		FlowLogger.logMethod(getClass(), intent, receiverPermission);
		super.sendOrderedBroadcast(intent, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver,
	        Handler scheduler, int initialCode, String initialData, Bundle initialExtras)
	{
		// All seven arguments are logged in declared order, with initialCode boxed; null optional
		// values such as resultReceiver or scheduler appear as nulls.
		FlowLogger.logMethod(getClass(), intent, receiverPermission, resultReceiver, scheduler, initialCode,
		        initialData, initialExtras);
		// The arguments go to super exactly as logged, so the recorded call matches the broadcast
		// sent.
		super.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData,
		        initialExtras);
	}

	@Override
	public void sendStickyBroadcast(Intent intent)
	{
		FlowLogger.logMethod(getClass(), intent);
		super.sendStickyBroadcast(intent);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Each of the three setContentView overloads logs separately; this one records only the
		// raw layout resource id.
		FlowLogger.logMethod(getClass(), layoutResID);
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view)
	{
		FlowLogger.logMethod(getClass(), view);
		super.setContentView(view);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
	{
		// Logs the view and its layout parameters as two separate arguments.
		FlowLogger.logMethod(getClass(), view, params);
		super.setContentView(view, params);
	}

	@Override
	public void setIntent(Intent newIntent)
	{
		FlowLogger.logMethod(getClass(), newIntent);
		super.setIntent(newIntent);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation)
	{
		FlowLogger.logMethod(getClass(), requestedOrientation);
		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	public void setTheme(int resid)
	{
		FlowLogger.logMethod(getClass(), resid);
		super.setTheme(resid);
	}

	@Override
	public void setVisible(boolean visible)
	{
		FlowLogger.logMethod(getClass(), visible);
		super.setVisible(visible);
	}

	@Override
	public void startActivity(Intent intent)
	{
		FlowLogger.logMethod(getClass(), intent);
		// The intent is logged before super launches anything, so a failing launch still leaves a
		// record.
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		FlowLogger.logMethod(getClass(), intent, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode)
	{
		FlowLogger.logMethod(getClass(), child, intent, requestCode);
		super.startActivityFromChild(child, intent, requestCode);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode)
	{
		FlowLogger.logMethod(getClass(), fragment, intent, requestCode);
		// The fragment, intent and requestCode are logged as received from the caller.
		super.startActivityFromFragment(fragment, intent, requestCode);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode)
	{
		FlowLogger.logMethod(getClass(), intent, requestCode);
		// The result from super tells the caller whether a new activity was started and is
		// returned unchanged.
		return super.startActivityIfNeeded(intent, requestCode);
	}

	@Override
	public boolean startNextMatchingActivity(Intent intent)
	{
		FlowLogger.logMethod(getClass(), intent);
		return super.startNextMatchingActivity(intent);
	}

	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch)
	{
		FlowLogger.logMethod(getClass(), initialQuery, selectInitialQuery, appSearchData, globalSearch);
		super.startSearch(initialQuery, selectInitialQuery, appSearchData, globalSearch);
	}

	@Override
	public ComponentName startService(Intent service)
	{
		FlowLogger.logMethod(getClass(), service);
		// The ComponentName from super, which may be null, is passed back unchanged to the caller.
		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent name)
	{
		FlowLogger.logMethod(getClass(), name);
		return super.stopService(name);
	}

	@Override
	public void unbindService(ServiceConnection conn)
	{
		// The connection is logged by reference, so it can be matched against the one logged when
		// bindService was called.
		FlowLogger.logMethod(getClass(), conn);
		super.unbindService(conn);
	}
}
