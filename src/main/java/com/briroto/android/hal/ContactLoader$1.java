package com.briroto.android.hal;

/** @hide */
class ContactLoader$1{
}
