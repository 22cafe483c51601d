/*
 * Builds the list of share targets for the running platform. createShareTargets reads
 * DeviceInfo.getPlatform and hands a fresh vector to one of two builders: "ios" gives URI-type
 * targets and "android" gives activity-type targets. Any other platform string returns the vector
 * empty. Each target is a new ShareTarget2 filled through its setters. Its icon is an ImageRequest
 * tied to the context's image cache by createImage, and every literal passes through identity,
 * which returns it unchanged.
 */
package com.briroto.android.net;

import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Tagged;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.GVector;

class ShareTargetFactory implements GCommon
{
    public static GVector<Tagged> createShareTargets(AppContext context)
    {
        GVector<Tagged> targets = new GVector<Tagged>();

        String platform = DeviceInfo.getPlatform();
        // The comparison is exact and case-sensitive, so a value such as "Android" matches neither
        // branch and yields an empty list.
        if (platform.equals("ios"))
        {
            addIosTargets(context, targets);
        }
        else if (platform.equals("android"))
        {
            addAndroidTargets(context, targets);
        }

        // Each call returns a new vector with new target and image objects, so results from two
        // calls share no instances.
        return targets;
    }

    private static void addIosTargets(AppContext context, GVector<Tagged> targets)
    {
        // ChatOn
        ShareTargetInfo chaton = new ShareTarget2();
        // Both builders use the same ids for matching targets, so a target keeps its id whichever
        // platform built it.
        chaton.setId(identity("chaton"));
        chaton.setName(identity("ChatOn"));
        chaton.setIcon(createImage(context, identity("https://assets.example/icons/chaton.png")));
        chaton.setUriPrefix(identity("chaton:"));
        chaton.setStoreUrl(identity("http://itunes.com/apps/chaton"));
        // A "uri" target sets only the prefix, store URL and template, leaving every activity
        // field null.
        chaton.setType(identity("uri"));
        // The %TEXT% and %URL% placeholders are stored literally for whatever code later expands
        // the template.
        chaton.setUriTemplate(identity("ChatON://sendTextMessage?text=%TEXT%&url=%URL%"));
        targets.addElement(chaton);

        // Kik Messenger
        ShareTargetInfo kik = new ShareTarget2();
        kik.setId(identity("kik"));
        kik.setName(identity("Kik Messenger"));
        kik.setIcon(createImage(context, identity("https://assets.example/icons/kik.png")));
        kik.setUriPrefix(identity("card:"));
        kik.setStoreUrl(identity("http://itunes.com/apps/kikmessenger"));
        kik.setType(identity("uri"));
        kik.setUriTemplate(identity("card://share.example#%GLY_ARGS%"));
        targets.addElement(kik);
    }

    private static void addAndroidTargets(AppContext context, GVector<Tagged> targets)
    {
        // ChatOn
        ShareTargetInfo chaton = new ShareTarget2();
        chaton.setId(identity("chaton"));
        chaton.setName(identity("ChatOn"));
        chaton.setIcon(createImage(context, identity("https://assets.example/icons/chaton.png")));
        chaton.setPackageName(identity("com.sec.chaton"));
        // An "activity" target sets the activity fields and leaves the URI prefix, store URL and
        // template null.
        chaton.setType(identity("activity"));
        chaton.setTargetPackage(identity("com.sec.chaton"));
        chaton.setActivityClass(identity("com.sec.chaton.BootstrapActivity"));
        chaton.setIntentAction(identity("android.intent.action.SEND"));
        chaton.setMimeType(identity("text/plain"));
        chaton.setFlags(FLAG_ACTIVITY_NEW_TASK);
        // The same %TEXT% placeholder is registered under two keys, with type 1 passed through
        // unchanged; getExtras returns them in this order.
        chaton.addExtra(1, identity("android.intent.extra.TEXT"), identity("%TEXT%"));
        chaton.addExtra(1, identity("sms_body"), identity("%TEXT%"));
        targets.addElement(chaton);

        // Kik Messenger
        ShareTargetInfo kik = new ShareTarget2();
        kik.setId(identity("kik"));
        kik.setName(identity("Kik Messenger"));
        kik.setIcon(createImage(context, identity("https://assets.example/icons/kik.png")));
        kik.setPackageName(identity("kik.android"));
        kik.setType(identity("activity"));
        kik.setTargetPackage(identity("kik.android"));
        kik.setActivityClass(identity("kik.android.chat.activity.KikPlatformLanding"));
        kik.setIntentAction(identity("android.intent.action.SEND"));
        kik.setMimeType(identity("text/plain"));
        kik.setFlags(FLAG_ACTIVITY_NEW_TASK);
        kik.addExtra(1, identity("android.intent.extra.TEXT"), identity("%TEXT%"));
        kik.addExtra(1, identity("sms_body"), identity("%TEXT%"));
        targets.addElement(kik);
    }

    public static ImageSource createImage(AppContext context, String url)
    {
        // Declared as AccountTicket so setLoader is reachable, then returned as ImageSource, so
        // ImageRequest must fit both types.
        AccountTicket image;

        // Create the image.
        image = new ImageRequest(url, null);
        // The request is only constructed and given the cache as its loader; this method issues no
        // fetch.
        image.setLoader(context.getImageCache());

        return image;
    }

    public static String identity(String value)
    {
        // Returns the value unchanged.
        return value;
    }

    //--------------------------------------------------------------------------------------------
    // PUBLIC CONSTANTS
    //--------------------------------------------------------------------------------------------

    public static final int FLAG_ACTIVITY_NEW_TASK = 268435456;
}
