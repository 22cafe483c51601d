package com.briroto.android.kit.send.controls;

/*package private*/ class ContactPicker$1 {}
