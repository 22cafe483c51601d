package com.briroto.android.kit.send;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import com.briroto.android.controls.BrirotoProgressBar;
import com.briroto.android.controls.BusyImage;
import com.briroto.android.controls.ColorSet;
import com.briroto.android.controls.DisplayMode;
import com.briroto.android.controls.GButtonControl;
import com.briroto.android.flow.LoggingApplication;
import com.briroto.android.flow.LoggingDialogFragment;
import com.briroto.android.flow.LoggingFragment;
import com.briroto.android.kit.send.controls.Photo;
import com.briroto.android.ui.GLYAvatarView;
import org.robolectric.shadows.ShadowLog;
import android.location.LocationManager;
import org.robolectric.shadows.ShadowLocationManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import com.briroto.android.controls.ClearableEditText;
import com.briroto.android.controls.GTimerView;
import com.briroto.android.controls.TimePickerFragment;
import com.briroto.android.kit.send.controls.ContactPickerInline;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Config;
import android.view.View;
import com.briroto.android.StubServerTest;
import com.briroto.android.api.R;
import com.briroto.android.lite.GBrirotoLite;
import com.briroto.android.lite.GListenerLite;
import com.briroto.android.lite.GTicketLite;
import com.briroto.android.lite.LC;
import com.briroto.android.lite.LiteFactory;
import com.briroto.stub.TicketsApi;
import com.briroto.stub.UsersApi;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SendWizardTest extends StubServerTest
{
    private GBrirotoLite lite;
    private TicketsApi tickets;
    private UsersApi users;
    private ActivityController<BrirotoSendWizard> wizard;
    private final GListenerLite liteRecorder = new GListenerLite() {
        public void eventsOccurred(GBrirotoLite briroto, int type, Object target, Object extra) {
            synchronized (events) { events.add("lite:" + type); }
        }
    };

    /** Starts the lite API as a host app does and waits until its tickets are synced. */
    private GBrirotoLite startLite()
    {
        tickets = server.add(new TicketsApi());
        users = server.add(new UsersApi());
        lite = LiteFactory.createBriroto(RuntimeEnvironment.getApplication(), "test-key", "example.com");
        lite.addListener(liteRecorder);
        lite.start();
        boolean synced = waitFor("lite:2");
        assertTrue(events + " " + server.getCalls(), synced);
        return lite;
    }

    /** Sends the ticket through the lite API and brings up the wizard activity that it started. */
    private ActivityController<BrirotoSendWizard> openWizard(GTicketLite ticket, int flags)
    {
        assertTrue(lite.sendTicket(ticket, flags));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<BrirotoSendWizard> wizard = Robolectric.buildActivity(BrirotoSendWizard.class, started).setup();
        idle();
        return wizard;
    }

    /** Closes a wizard left open, so no controller outlives its test. */
    @After
    public void closeWizard()
    {
        if (wizard != null && !wizard.get().isDestroyed()) {
            wizard.get().finish();
            wizard.pause().stop().destroy();
        }
        if (lite != null) lite.stop();
    }

    private BrirotoSendWizard hub(int flags)
    {
        startLite();
        wizard = openWizard(LiteFactory.createTicket(3600000, null, null), flags);
        return wizard.get();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(android.app.Activity activity, int id)
    {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static Fragment screen(BrirotoSendWizard activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.briroto_layout_fragment);
    }

    private static String addresses(ShareRequest request)
    {
        List<String> list = new ArrayList<>();
        for (Recipient r : request.invites) list.add(r.getAddress());
        return list.toString();
    }

    @Test
    public void wizardOpensFromTheLiteApiOnTheHub()
    {
        startLite();
        wizard = openWizard(LiteFactory.createTicket(3600000, "hi", null), 0);
        BrirotoSendWizard activity = wizard.get();
        assertNotNull(activity.getG());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.briroto_layout_fragment) instanceof ConfiguratorFragment);
        assertEquals("hi", ((TextView) activity.findViewById(R.id.briroto_text_message)).getText().toString());
        click(activity, R.id.briroto_button_info);
        TextView version = dialog(activity, "dialog").getView().findViewById(R.id.text_api_version_number);
        assertEquals("Briroto Lite SDK v" + activity.getG().getBriroto().getApiVersion(), version.getText().toString());
    }

    @Test
    public void aboutShowsTheInfoDialogAloneAndClosesWithIt()
    {
        startLite();
        lite.showAbout();
        wizard = Robolectric.buildActivity(BrirotoSendWizard.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        idle();
        BrirotoSendWizard activity = wizard.get();
        assertNull(screen(activity));
        View about = dialog(activity, "dialog").getView();
        TextView version = about.findViewById(R.id.text_api_version_number);
        assertEquals("Briroto Lite SDK v" + activity.getG().getBriroto().getApiVersion(), version.getText().toString());
        assertTrue(about.findViewById(R.id.briroto_button_1).performClick());
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recipientsAreTypedRemovedAndShownAsChipsOnTheHub()
    {
        BrirotoSendWizard activity = hub(0);
        click(activity, R.id.briroto_layout_recipients);
        RecipientsFragment recipients = (RecipientsFragment) screen(activity);
        ClearableEditText cet = recipients.getView().findViewById(R.id.briroto_cet);
        for (String typed : new String[] { "friend@example.com", "+1 206 555 0100" }) {
            cet.setText(typed);
            cet.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        ShareRequest request = activity.getG().getTicketBuilder();
        assertEquals("[friend@example.com, +1 206 555 0100]", addresses(request));
        assertEquals("", cet.getText().toString());

        ListView added = recipients.getView().findViewById(R.id.briroto_list_added);
        added.getAdapter().getView(0, null, added).findViewById(R.id.briroto_button_delete).performClick();
        assertEquals("[+1 206 555 0100]", addresses(request));

        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof ConfiguratorFragment);
        ContactPickerInline inline = activity.findViewById(R.id.briroto_contact_picker_inline);
        assertTrue(inline.getText().toString(), inline.getText().toString().contains(request.invites.get(0).getLabel(true)));

        // A letter typed inside plain text stays where it was typed
        inline.setText("bob");
        inline.setSelection(1);
        inline.getText().insert(1, "o");
        assertEquals("boob", inline.getText().toString());
    }

    @Test
    public void messageIsPickedFromTheCannedListOrTyped()
    {
        BrirotoSendWizard activity = hub(0);
        click(activity, R.id.briroto_layout_message);
        MessageFragment message = (MessageFragment) screen(activity);
        ListView list = message.getView().findViewById(R.id.briroto_list_messages);
        String[] canned = activity.getResources().getStringArray(R.array.briroto_canned_messages);
        assertEquals(canned.length, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertTrue(screen(activity) instanceof ConfiguratorFragment);
        assertEquals(canned[1], activity.getG().getTicketBuilder().message);
        assertEquals(canned[1], ((TextView) activity.findViewById(R.id.briroto_text_message)).getText().toString());

        click(activity, R.id.briroto_layout_message);
        message = (MessageFragment) screen(activity);
        ((ClearableEditText) message.getView().findViewById(R.id.briroto_cet)).setText("On my way");
        activity.onBackPressed();
        idle();
        assertEquals("On my way", activity.getG().getTicketBuilder().message);
    }

    @Test
    public void durationFollowsTapsOnTheHubTimerAndStopsAtFourHours()
    {
        BrirotoSendWizard activity = hub(0);
        int height = ((View) activity.findViewById(R.id.briroto_configurator_time_picker)).getHeight();
        for (String to : new String[] { "ann@example.com", "bob@example.com", "cy@example.com" }) typeRecipient(activity, to);
        GTimerView timer = activity.findViewById(R.id.briroto_configurator_time_picker);
        assertTrue(timer.getWidth() > 0);
        assertEquals(height, timer.getHeight());    // the recipients take no room from the dial
        float cx = timer.getWidth() / 2f, cy = timer.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        tap(timer, cx - r, cy);            // half way round the dial: an hour
        assertEquals(3600000, activity.getG().getTicketBuilder().duration);
        assertEquals(3600000, timer.getDuration());
        tap(timer, cx + r * 0.84f, cy - r * 0.55f); // past the last tick, short of a full turn
        assertEquals(ShareRequest.MAX_DURATION_MS, activity.getG().getTicketBuilder().duration);
        String shareUntil = ((TextView) activity.findViewById(R.id.briroto_configurator_share_until)).getText().toString();
        assertTrue(shareUntil, shareUntil.startsWith(activity.getString(R.string.briroto_configurator_share_until) + " "));
    }

    private static void tap(View view, float x, float y)
    {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    @Config(qualifiers = "land")
    public void durationIsChosenOnTheTimePickerScreenInLandscape()
    {
        BrirotoSendWizard activity = hub(0);
        click(activity, R.id.briroto_layout_duration_land);
        TimePickerFragment picker = (TimePickerFragment) screen(activity);
        GTimerView timer = picker.getView().findViewById(R.id.briroto_timer);
        float cx = timer.getWidth() / 2f, cy = timer.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy + r, 0));
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx - r, cy, 0));
        timer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx - r, cy, 0));
        idle();
        assertTrue(screen(activity) instanceof ConfiguratorFragment);
        int chosen = activity.getG().getTicketBuilder().duration;
        assertTrue(chosen + "", chosen > 0 && chosen < ShareRequest.MAX_DURATION_MS);
        assertTrue(((TextView) activity.findViewById(R.id.briroto_text_duration)).getText().length() > 0);
    }

    @Test
    public void profileSetsNicknameSpeedSharingExpireOnArrivalAndAvatar()
    {
        BrirotoSendWizard activity = hub(0);
        click(activity, R.id.briroto_button_settings);
        SettingsFragment settings = (SettingsFragment) screen(activity);
        android.widget.EditText name = settings.getView().findViewById(R.id.briroto_edit_name);
        name.setText("Robin");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Robin", activity.getG().getUser().getNickname());
        boolean named = waitUntil(() -> server.getCalls().stream().anyMatch(c -> c.path.startsWith("users/self/update")
                                                                        && "Robin".equals(users.user(c.account).name)));
        assertTrue(server.getCalls().toString(), named);

        android.widget.ToggleButton speed = settings.getView().findViewById(R.id.briroto_toggle_settings_broadcast_speed);
        speed.setChecked(!speed.isChecked());
        assertEquals(speed.isChecked(), lite.isSharingSpeed());
        android.widget.ToggleButton arrival = settings.getView().findViewById(R.id.briroto_toggle_expire_on_arrival);
        arrival.setChecked(true);
        assertEquals(2, activity.getG().getBriroto().getConfig().getExpireOnArrival());

        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(activity, R.id.briroto_photo);
        AvatarPickerDialog picker = (AvatarPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(picker.getView().findViewById(R.id.briroto_button_camera).performClick());
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, photo);
        boolean uploaded = waitUntil(() -> server.getCalls().stream().anyMatch(c -> c.path.startsWith("users/self/upload_avatar")
                                                                           && users.user(c.account).avatarBytes > 0)
                                            && lite.isAvatarSet() == LC.PROFILE_AVATAR_SET);
        assertTrue(server.getCalls().toString(), uploaded);
    }

    private static void canOpen(android.app.Activity activity, Intent intent)
    {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "Other";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static BaseDialog dialog(BrirotoSendWizard activity, String tag)
    {
        return (BaseDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String props(TicketsApi.Ticket t)
    {
        return t.properties.toString();
    }

    @Test
    public void sendPromptsForLocationGpsAndNicknameThenTheStubHoldsTheTicketAsChosen() throws Exception
    {
        BrirotoSendWizard activity = hub(0);
        canOpen(activity, SendUtils.createLocationSettingsIntent());
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        click(activity, R.id.briroto_layout_recipients);
        ClearableEditText cet = screen(activity).getView().findViewById(R.id.briroto_cet);
        cet.setText("friend@example.com");
        cet.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.onBackPressed();
        idle();
        activity.getG().getTicketBuilder().message = "See you";
        activity.getG().getTicketBuilder().duration = 1800000;
        activity.getG().getTicketBuilder().destination = new PlaceInfo(47.62, -122.35, "Office");

        TextView send = activity.findViewById(R.id.briroto_text_menuitem_send);
        assertTrue(send.isEnabled());
        click(activity, R.id.briroto_text_menuitem_send);
        assertTrue(dialog(activity, "dialog") instanceof LocationRequiredDialog);
        assertEquals(0, tickets.tickets.size());
        dialog(activity, "dialog").dismiss();
        idle();

        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(activity, R.id.briroto_text_menuitem_send);
        BaseDialog gps = dialog(activity, "dialog");
        assertTrue(gps instanceof GpsPreferredDialog);
        assertTrue(gps.getView().findViewById(R.id.briroto_button_2).performClick());
        idle();
        NicknameDialog nickname = (NicknameDialog) dialog(activity, "DialogSetNickname");
        ((android.widget.EditText) nickname.getView().findViewById(R.id.briroto_edit_name)).setText("Robin");
        assertTrue(nickname.getView().findViewById(R.id.briroto_button_1).performClick());
        idle();
        assertTrue(activity.isFinishing());
        wizard.pause().stop().destroy();

        boolean sent = waitUntil(() -> tickets.tickets.size() == 1 && tickets.tickets.values().iterator().next().invites.size() == 1
                                 && props(tickets.tickets.values().iterator().next()).contains("Office"));
        TicketsApi.Ticket t = tickets.tickets.values().iterator().next();
        assertTrue(server.getCalls() + " " + props(t), sent);
        assertEquals("friend@example.com", t.invites.get(0).address);
        assertEquals(1800000, t.endTime - t.startTime);
        assertTrue(props(t), props(t).contains("See you"));
        assertEquals("Robin", lite.getNickname());
    }

    @Test
    public void cancelSendsNothingAndTellsTheLiteListener()
    {
        BrirotoSendWizard activity = hub(0);
        click(activity, R.id.briroto_layout_recipients);
        ClearableEditText cet = screen(activity).getView().findViewById(R.id.briroto_cet);
        cet.setText("friend@example.com");
        cet.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.onBackPressed();
        idle();
        click(activity, R.id.briroto_action_bar_cancel);
        assertTrue(activity.isFinishing());
        wizard.pause().stop().destroy();
        assertTrue(waitFor("lite:1024"));
        assertEquals(0, server.count("users/self/create_ticket"));
        assertEquals(0, tickets.tickets.size());
    }

    private static void typeRecipient(BrirotoSendWizard activity, String address)
    {
        click(activity, R.id.briroto_layout_recipients);
        ClearableEditText cet = screen(activity).getView().findViewById(R.id.briroto_cet);
        cet.setText(address);
        cet.getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        activity.onBackPressed();
        idle();
    }

    @Test
    public void modifyModeChangesTheActiveTicketOnTheStub()
    {
        startLite();
        lite.setNickname("Robin");
        GTicketLite ticket = LiteFactory.createTicket(3600000, "See you", null);
        wizard = openWizard(ticket, 0);
        typeRecipient(wizard.get(), "friend@example.com");
        click(wizard.get(), R.id.briroto_text_menuitem_send);
        wizard.pause().stop().destroy();
        boolean created = waitUntil(() -> tickets.tickets.size() == 1 && ticket.getExpireTime() > 0);
        assertTrue(server.getCalls().toString(), created);
        TicketsApi.Ticket sent = tickets.tickets.values().iterator().next();

        // modify refuses until the sent ticket is active (state 16)
        assertTrue(waitUntil(() -> ticket.modify(LC.SEND_WIZARD_INVITES_READONLY)));
        wizard = Robolectric.buildActivity(BrirotoSendWizard.class,
                                           shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        BrirotoSendWizard activity = wizard.get();
        assertTrue(activity.getG().isUpdateMode());
        assertEquals(activity.getString(R.string.briroto_configurator_menuitem_update),
                     ((TextView) activity.findViewById(R.id.briroto_text_menuitem_send)).getText().toString());
        click(activity, R.id.briroto_layout_message);
        ((ClearableEditText) screen(activity).getView().findViewById(R.id.briroto_cet)).setText("Running late");
        activity.onBackPressed();
        idle();
        click(activity, R.id.briroto_text_menuitem_send);
        wizard.pause().stop().destroy();
        boolean modified = waitUntil(() -> props(sent).contains("Running late"));
        assertTrue(server.getCalls() + " " + props(sent), modified);
        assertEquals(1, tickets.tickets.size());
        assertEquals("Running late", ticket.getMessage());
    }

    @Test
    public void customViewsInflateFromTheLayoutsWithTheirAttributes()
    {
        BrirotoSendWizard themed = hub(0);      // the kit's views take their SendController from the open wizard
        LayoutInflater inflater = themed.getLayoutInflater();
        View settings = inflater.inflate(R.layout.briroto_fragment_settings, null);
        Photo photo = settings.findViewById(R.id.briroto_photo);
        photo.setText("tap to edit");
        TextView label = null;
        for (int i = 0; i < photo.getChildCount(); i++) if (photo.getChildAt(i) instanceof TextView) label = (TextView) photo.getChildAt(i);
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());                              // Widget.Briroto.Photo
        assertTrue(photo.getImage().getDrawable() instanceof BitmapDrawable);              // the placeholder
        assertTrue(settings.findViewById(R.id.briroto_edit_name) instanceof com.briroto.android.controls.EditText);
        assertTrue(settings.findViewById(R.id.briroto_toggle_expire_on_arrival) instanceof com.briroto.android.controls.ToggleButton);

        BusyImage busy = inflater.inflate(R.layout.briroto_destination_item, null).findViewById(R.id.briroto_image_checked);
        assertNotNull(busy.getDrawable());                                                  // Widget.Briroto.BusyImage src
        busy.setBusy();
        assertTrue(busy.isBusy());

        ClearableEditText cet = inflater.inflate(R.layout.briroto_fragment_message, null).findViewById(R.id.briroto_cet);
        cet.setText("typed");
        for (int i = 0; i < cet.getChildCount(); i++) if (cet.getChildAt(i) instanceof android.widget.ImageButton) cet.getChildAt(i).performClick();
        assertEquals("", cet.getText().toString());

        View hub = inflater.inflate(R.layout.briroto_fragment_configurator, null);
        assertTrue(hub.findViewById(R.id.briroto_button_settings) instanceof com.briroto.android.controls.Button);
        GTimerView timer = hub.findViewById(R.id.briroto_configurator_time_picker);
        assertTrue(timer.isClickable());

        AttributeSet none = Robolectric.buildAttributeSet().build();
        com.briroto.android.controls.CheckBox check = new com.briroto.android.controls.CheckBox(themed, none);
        check.performClick();
        assertTrue(check.isChecked());
        BrirotoProgressBar bar = new BrirotoProgressBar(themed, none);
        bar.setColorSet(themed, ColorSet.COLOR_ORANGE);
        bar.setProgress(40);
        assertEquals(40, bar.getProgress());
        bar.layout(0, 0, 200, 20);
        bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
        GButtonControl button = new GButtonControl(themed, none);
        button.setButtonState(DisplayMode.ACTIVE);
        View inner = button.findViewById(R.id.inner_briroto_button);
        assertTrue(inner.getBackground() instanceof AnimationDrawable);
        boolean[] clicked = { false };
        button.setOnClickListener(v -> clicked[0] = true);
        inner.performClick();
        assertTrue(clicked[0]);
        GLYAvatarView avatar = new GLYAvatarView(themed, none);
        BitmapDrawable fallback = new BitmapDrawable(themed.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        avatar.setDefault(fallback);
        avatar.setImageRequest(null);
        assertSame(fallback, avatar.getDrawable());
    }

    public static class TracedFragment extends LoggingFragment { }

    public static class TracedDialog extends LoggingDialogFragment { }

    @Test
    @Config(application = LoggingApplication.class)
    public void flowLoggingLogsEachCallbackWithItsArguments()
    {
        BrirotoSendWizard activity = hub(0);
        activity.getSupportFragmentManager().beginTransaction().add(new TracedFragment(), "traced").commitNow();
        new TracedDialog().show(activity.getSupportFragmentManager(), "traced-dialog");
        idle();
        List<String> flow = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("flow")) flow.add(item.msg);
        assertTrue(flow.toString(), flow.contains("LoggingApplication.onCreate()"));
        assertTrue(flow.toString(), flow.contains("BrirotoSendWizard.onCreate(null)"));
        assertTrue(flow.toString(), flow.contains("BrirotoSendWizard.onResume()"));
        assertTrue(flow.toString(), flow.contains("TracedFragment.onCreate(null)"));
        assertTrue(flow.toString(), flow.contains("TracedDialog.onCreateDialog(null)"));
        assertTrue(flow.toString(), flow.stream().anyMatch(m -> m.startsWith("ConfiguratorFragment.onCreateView(") && m.endsWith(", null)")));
    }

    @Test
    public void destinationIsPickedFromRecentPlacesOrSearched() throws Exception
    {
        server.add(new com.briroto.stub.PlacesApi()).add("Pike Place Market", "85 Pike St", 47.6097, -122.3422);
        startLite();
        lite.setNickname("Robin");
        wizard = openWizard(LiteFactory.createTicket(3600000, null, LiteFactory.createPlace(47.62, -122.35, "Office")), 0);
        typeRecipient(wizard.get(), "friend@example.com");
        click(wizard.get(), R.id.briroto_text_menuitem_send);
        wizard.pause().stop().destroy();
        assertTrue(waitUntil(() -> tickets.tickets.size() == 1));

        wizard = openWizard(LiteFactory.createTicket(3600000, null, null), 0);
        BrirotoSendWizard activity = wizard.get();
        click(activity, R.id.briroto_layout_destination);
        DestinationFragment destination = (DestinationFragment) screen(activity);
        ListView list = destination.getView().findViewById(R.id.briroto_list_destinations);
        int office = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof PlaceDestination && "Office".equals(((Destination) list.getAdapter().getItem(i)).getName())) office = i;
        assertTrue(list.getAdapter().getCount() + " rows", office >= 0);
        list.performItemClick(list.getAdapter().getView(office, null, list), office, office);
        idle();
        assertTrue(screen(activity) instanceof ConfiguratorFragment);
        assertEquals("Office", activity.getG().getTicketBuilder().destination.getName());
        assertEquals("Office", ((TextView) activity.findViewById(R.id.briroto_text_destination)).getText().toString());

        click(activity, R.id.briroto_layout_destination);
        destination = (DestinationFragment) screen(activity);
        ClearableEditText cet = destination.getView().findViewById(R.id.briroto_cet);
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.61);
        here.setLongitude(-122.34);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        cet.setText("pike place");
        cet.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView rows = destination.getView().findViewById(R.id.briroto_list_destinations);
        boolean searched = waitUntil(() -> rows.getAdapter().getCount() > 0 && rows.getAdapter().getItem(rows.getAdapter().getCount() - 1) instanceof SearchPlaceDestination);
        assertTrue(server.getCalls().toString(), searched);
        int found = rows.getAdapter().getCount() - 1;
        rows.performItemClick(rows.getAdapter().getView(found, null, rows), found, found);
        idle();
        PlaceInfo chosen = activity.getG().getTicketBuilder().destination;
        assertEquals("Pike Place Market", chosen.getName());
        assertEquals(47.6097, chosen.latitude, 1e-6);
        assertEquals("85 Pike St", chosen.address);
    }
}
