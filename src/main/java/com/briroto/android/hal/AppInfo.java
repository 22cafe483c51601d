package com.briroto.android.hal;

import android.content.Context;

/**
 * App and device lines of a diagnostic report.
 */
public class AppInfo
{
    public static void appendInfo(Context context, StringBuilder builder)
    {
        builder.append("\nApp Package:       ");
        builder.append(DeviceInfo.getPackageName(context));
        builder.append("\nApp Name:          ");
        builder.append(DeviceInfo.getAppLabel(context));
        builder.append("\nApp Version:       ");
        builder.append(DeviceInfo.getVersionName(context));
        builder.append(" (");
        builder.append(DeviceInfo.getVersionCode(context));
        builder.append(")\nChannel:           ");
        builder.append(DeviceInfo.getChannel());
        builder.append("\nDevice:            ");
        builder.append(DeviceInfo.getBrand());
        builder.append(' ');
        builder.append(DeviceInfo.getModel());
        builder.append("\nOS Version:        ");
        builder.append(DeviceInfo.getPlatform());
        builder.append(' ');
        builder.append(DeviceInfo.getOsVersion());
        builder.append("\nLocale:            ");
        builder.append(DeviceInfo.getLocaleName());
    }
}
