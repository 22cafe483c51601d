/*
 * Inherits everything from Base without adding or overriding any member.
 */
package com.briroto.android.api;

public class Briroto extends Base
{
}
