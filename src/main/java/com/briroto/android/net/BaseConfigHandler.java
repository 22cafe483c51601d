/*
 * Declares an empty abstract class that only adopts the PlaceInfo interface.
 */
package com.briroto.android.net;

abstract class BaseConfigHandler implements PlaceInfo {

}
