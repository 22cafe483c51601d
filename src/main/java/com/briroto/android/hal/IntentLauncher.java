package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/** @hide */
public class IntentLauncher implements IntentMatcher {
    private Context context;
    public static final int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020;

    public IntentLauncher(Context context) {
        this.context = context;
    }

    public static boolean canResolveIntent(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        return(resolveInfo.size() > 0);
    }

    @Override
    public boolean matchesAction(IntentWrapper intent) {
        try {
            String b = intent.getPackage();
            if (Helpers.isEmpty(b) == false)
            {
                PackageManager pm = context.getPackageManager();
                pm.getPackageInfo(b, PackageManager.GET_ACTIVITIES);
                return true;
            }

            String p = intent.getData();
            if (Helpers.isEmpty(p))
            {
                return false;
            }

            // An app that takes the intent's data (its URI prefix) is installed
            return !context.getPackageManager().queryIntentActivities(((IntentWrapper2)intent).getIntent(), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (Throwable ex) {
            return false;
        }
    }

    @Override
    public boolean matchesCategory(IntentWrapper intent) {
        try {
            String p = intent.getPackage();
            Uri uri = Uri.parse("market://search?q=" + p);
            Intent work = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(work);
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    @Override
    public boolean matchesData(IntentWrapper intent) {
        try {
            IntentWrapper2 iw = (IntentWrapper2)intent;
            context.startActivity(iw.getIntent());
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    @Override
    public boolean matchesType(IntentWrapper intent) //broadcast
    {
        try {
            IntentWrapper2 iw = (IntentWrapper2)intent;
            Intent ptr = iw.getIntent();
            ptr.setFlags(ptr.getFlags() | FLAG_INCLUDE_STOPPED_PACKAGES);
            context.sendBroadcast(ptr);
			return true;
        } catch (Throwable ex) {
            return false;
        }
    }    
}
