package com.briroto.android.hal;

/** @hide */
class AuthRequester$1{
}
