package com.briroto.android.hal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.briroto.android.hal.serial.Cipher;
import com.briroto.android.hal.serial.Hex;

import java.security.MessageDigest;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * The class for collecting generalized information about the device and platform.
 */
public class DeviceInfo 
{
    /**
     * kindle channel constant
     */
    public static final String KINDLE_CHANNEL = "kindleadm";

    /**
     * android channel constant
     */
    public static final String GOOGLE_CHANNEL = "google";
    
    /**
     * Generate a random UUID string.
     *
     * @return  UUID string
     */
    public static String randomUuid()
    {
        return java.util.UUID.randomUUID().toString();
    }

    /**
     * Generate a random number.
     *
     * @return  random value
     */
    public static double random()
    {
        return Math.random();
    }
    
    /**
     * Method for retrieving the platform type.
     *
     * @return  platform type
     */
    public static int getPlatformType()
    {
        return 2;
    }
    
    /**
     * Method for obtaining the ID of the current platform thread.
     *
     * @return  thread id
     */
    public static long getThreadId()
    {
        return Thread.currentThread().getId();
    }
    
    /**
     * Generate a random 8-digit hex string.
     *
     * @return  hex string
     */
    public static String randomHex()
    {
        // nextInt can be negative; %08X formats it as its 32-bit two's-complement value, so the
        // output is always exactly 8 hex digits.
        return String.format("%08X", new Random().nextInt());
    }

    /**
     * Get the application package name.
     *
     * @param context   android context
     *
     * @return  package name
     */
    public static String getPackageName(Context context)
    {
        String package_name = null;

        try
        {
            // On any failure an "unknown_id" placeholder is returned, so the result is never null.
            package_name = context.getPackageName();
        }
        catch (Throwable ex)
        {
            package_name = "unknown_id";
        }

        return package_name;
    }

    
    /**
     * Get the application name.
     *
     * @param context   android context
     *
     * @return  application name
     */
    public static String getAppLabel(Context context)
    {
        String app_name = "unknown";

        try
        {
            // get the application name
            app_name = (String) context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0));
        }
        catch (Throwable ex)
        {
            // Fall back to the default.
        }

        return app_name;
    }

    /**
     * Get the application version.
     *
     * @param context   android context
     *
     * @return  version name
     */
    public static String getVersionName(Context context)
    {
        PackageInfo pi = null;
        String version_name = "1.0.0";

        try
        {
            // Get PackageInfo
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (Throwable t)
        {
            // Fall back to the default.
        }

        if (null != pi)
        {
            // Gives "<versionName>.<versionCode>", e.g. "2.4" and 17 make "2.4.17".
            version_name = pi.versionName + "." + pi.versionCode;
        }

        return version_name;
    }

    /**
     * Get the application version code.
     *
     * @param context   android context
     *
     * @return  version code
     */
    public static String getVersionCode(Context context)
    {
        PackageInfo pi = null;
        String version_code = "1";

        try
        {
            // Get PackageInfo
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (Throwable t)
        {
            // Fall back to the default.
        }

        if (null != pi)
        {
            version_code = "" + pi.versionCode;
        }

        return version_code;
    }

    /**
     * Get the channel.
     *
     * @return  channel
     */
    public static String getChannel()
    {
        // Any manufacturer other than exactly "Amazon" (case-sensitive) maps to the google
        // channel.
        return (Build.MANUFACTURER.equals("Amazon"))?KINDLE_CHANNEL:GOOGLE_CHANNEL;
    }

    /**
     * Get the platform.
     *
     * @return  platform
     */
    public static String getPlatform()
    {
        return "android";
    }

    /**
     * Get the OS version.
     *
     * @return  OS version
     */
    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * Get the Brand.
     *
     * @return  Brand
     */
    public static String getBrand()
    {
        return Helpers.sanitize(Build.BRAND);
    }

    /**
     * Get the Model.
     *
     * @return  Model
     */
    public static String getModel()
    {
    	return Helpers.sanitize(Build.MODEL);
    }

    /**
     * Get the Device Name (A support function)
     *
     * @return  Device Name
     */
    public static String getDeviceName()
    {
        return Helpers.sanitize(Build.MODEL);
    }

    /**
     * Get the timezone offset.
     *
     * @return  timezone offset
     */
    public static long getTimezoneOffset()
    {
        // Offset in seconds at the current instant, including daylight saving; e.g. UTC-8 gives
        // -28800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000;
    }

        
    /**
     * Get the locale.
     *
     * @return  locale
     */
    private static Locale defaultLocale = Locale.getDefault();
    /**
     * Returns the locale captured when the class loaded, so a later change of default locale is
     * not reflected here, unlike getLanguage.
     */
    public static Locale getLocale()
    {
        return defaultLocale;
    }


    public static String getLanguage()
    {
        String lang = "xx_xx";
        Locale locale = Locale.getDefault();

        if (null != locale)
        {
            lang = locale.toString();
        }

        return lang;
    }

    public static String getLocaleName()
    {
        String lname = "xx_xx";
        Locale locale = Locale.getDefault();

        if (null != locale)
        {
            lname = locale.toString();
        }

        return lname;
    }

    public static String formatTimestamp(long timestamp)
    {
        // A new formatter on each call because SimpleDateFormat is not thread-safe; the output is
        // always UTC with milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestamp));
    }

    /**
     * Calculate the hex digest of the given binary data.
     *
     * @param   bytes   binary data
     * @param   length  length of data (unused)
     *
     * @return  hex digest
     */
    public static String sha1Hex(byte[] bytes, int length)
    {
        String hex = null;

        try
        {
            // initialize the md object
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            
            // push out the bytes into the digest
            md.update(bytes, 0, bytes.length);
            
            // obtain the final byte buffer
            byte[] sha1 = md.digest();

            // convert buffer to hex
            hex = Hex.encode(sha1, 0);
        }
        catch (Throwable t)
        {
            // Return null on failure.
        }

        return hex;
    }

    /**
     * Calculate the hex digest of the given string.
     *
     * @param   str string to hash
     *
     * @return  hex digest
     */
    public static String sha1String(String str)
    {
        String hex = null;

        try
        {
            // get the UTF value of the string
            byte[] bytes = str.getBytes ("UTF-8");

            // return the sha1 digest
            hex = sha1Hex(bytes, bytes.length);
        }
        catch (Throwable t)
        {
            // Return null on failure.
        }
        
        return hex;
    }

    /**
     * Encrypt the given string.
     *
     * @param   str string to encrypt
     *
     * @return  encrypted string
     */
    public static String encryptLocal(String str)
    {
        String enc = null;

        try
        {
            // obtain the secret key
            String cakey = KeyStore.getLocalKey();

            // Construct cipher.
            Cipher cipher = new Cipher(cakey);
            enc = cipher.encrypt(str);
        }
        catch (Throwable ex)
        {
            // Return null on failure.
        }

        return enc;
    }

    /**
     * Encrypt the given string using the given key.
     *
     * @param   key key
     * @param   str string to encrypt
     *
     * @return  encrypted string
     */
    public static String encryptWithKey(String key, String str)
    {
        String enc = null;

        try
        {
            // Construct cipher.
            Cipher cipher = new Cipher(key);
            enc = cipher.encrypt(str);                
        }
        catch (Throwable ex)
        {
            // Return null on failure.
        }

        return enc;
    }
    
    /**
     * Get the install ID for this installation of the app.
     *
     * @return install ID
     */
    public static String getInstallId()
    {
    	String install_id = KeyStore.getInstallId();
    	return install_id;
    }
    
    /**
     * Return the lower case version of this string.
     * 
     * @param str string to lower case
     * 
     * @return lower case version of string
     */
    public static String toLower(String str)
    {
    	// Uses the default locale, so results can differ by locale (for example, the Turkish
    	// dotted i).
    	return str.toLowerCase();
    }
    
    /**
     * Compares two strings lexicographically according to the current default locale
     * 
     * @return comparison result
     */
    public static int compareLocalized(String src1, String src2)
    {
        return Collator.getInstance().compare(src1, src2);
    }
}
