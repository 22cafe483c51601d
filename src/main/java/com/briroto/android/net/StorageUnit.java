/*
 * Saves and loads one JSON-encoded value in a file named from a prefix and an item type, inside a
 * file-store folder obtained from HalFactory. Callers open the unit first, which finds or creates
 * the folder and fixes the file name. save, getValue, exists and remove then work on that file,
 * and stop forgets both. The static helpers do the same reads, writes and name building without an
 * open instance.
 */
package com.briroto.android.net;

import com.briroto.android.core.GPendingValue;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.PlatformContext;
import com.briroto.android.json.JsonUtils;

class StorageUnit implements GPendingValue
{
    /**
     * Null when the folder could not be found or created. Every instance operation then saves
     * nothing, reads null or reports false.
     */
    private FileStore store;
    private String fileName;

    public StorageUnit()
    {
    }

    /**
     * Opens storage unit using the specified platform. Platform provides prefix to use.
     */
    public void open(final AppContext platform, final String subFolder, final String itemType)
    {
        openStore(platform.getContext(), platform.getPrefix(), subFolder, itemType);
    }

    /**
     * Looks for the folder first and creates it only if the lookup fails. The file name is set
     * even when both steps fail.
     */
    public void openStore(final PlatformContext context, final String prefix, final String subFolder, final String itemType)
    {
        // Normally store will already exist, so just try finding it first.
        store = HalFactory.getFileStore(context.getContext(), subFolder, true);
        if (store == null)
        {
            // If doesn't exist, attempt to create the store.
            store = HalFactory.createFileStore(context.getContext(), subFolder, true);
            if (store == null)
            {
                DiagLog.log(5, "[StorageUnit.start] Failed to open/create directory " + subFolder);
            }
        }
        fileName = buildFileName(prefix, itemType);
    }

    /**
     * Stops storage.
     */
    @Override
    public void stop()
    {
        // Local cleanup.
        store = null;
        // After stop, the unit behaves as unopened until open or openStore is called again.
        fileName = null;
    }

    /**
     * Saves value to storage.
     */
    @Override
    public void save(final GValue value)
    {
        if (store != null)
        {
            StorageUnit.writeEntry(store, fileName, value);
        }
    }

    /**
     * Gets value from storage.
     */
    @Override
    public GValue getValue()
    {
        // Null both when the unit has no store and when the stored text is blank.
        return ((store != null) ? StorageUnit.readEntry(store, fileName) : null);
    }

    /**
     * Checks if storage exists.
     */
    @Override
    public boolean exists()
    {
        return ((store != null) ? StorageUnit.fileExists(store, fileName) : false);
    }

    /**
     * Removes storage.
     */
    @Override
    public void remove()
    {
        if (store != null)
        {
            store.deleteFile(fileName);
        }
    }

    public static GValue readEntry(final FileStore store, final String fileName)
    {
        String json = store.readString(fileName);
        // Blank text reads as null instead of being handed to the JSON parser.
        return ((Helpers.isBlank(json)) ? null : JsonUtils.fromJsonString(json));
    }

    public static void writeEntry(final FileStore store, final String fileName, final GValue value)
    {
        String json = JsonUtils.toJsonString(value);
        store.writeString(fileName, json);
    }

    public static boolean fileExists(final FileStore store, final String fileName)
    {
        return store.isFile2(fileName);
    }

    /**
     * Works without an open unit. It only looks up the folder and never creates it, returning
     * false when the folder is absent and otherwise whatever deleteFile reports.
     */
    public static boolean deleteStorage(final AppContext platform, final String subFolder, final String itemType)
    {
        PlatformContext context = platform.getContext();
        String fileName = StorageUnit.buildFileName(platform.getPrefix(), itemType);
        FileStore store = HalFactory.getFileStore(context.getContext(), subFolder, true);
        if (store == null)
        {
            return false;
        }
        return store.deleteFile(fileName);
    }

    /**
     * Example: prefix "p1" and type "social_v2" give "p1_social_v2.dat"; a blank prefix gives
     * "social_v2.dat" with no leading underscore.
     */
    public static String buildFileName(final String prefix, final String itemType)
    {
        StringBuilder builder = new StringBuilder(128);
        if (!Helpers.isBlank(prefix))
        {
            builder.append(prefix);
            builder.append('_');
        }
        builder.append(itemType);
        builder.append(".dat");
        return builder.toString();
    }

    /**
     * Joins the non-blank parts with underscores; item is always appended last. Example: ("a", "",
     * "c") gives "a_c".
     */
    public static String buildKey( final String mainItem,final String subItem,final String item){
        StringBuilder builder = new StringBuilder(128);
        if (!Helpers.isBlank(mainItem))
        {
            builder.append(mainItem);
            builder.append('_');
        }
        if (!Helpers.isBlank(subItem))
        {
            builder.append(subItem);
            builder.append('_');
        }
        builder.append(item);
        return builder.toString();
    }

}
