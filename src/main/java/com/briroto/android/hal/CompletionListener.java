/*
 * Callbacks for request completion: onFinish carries outcome, code, error text and sender;
 * onSuccess carries nothing.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Request completion listener.
 */
public interface CompletionListener extends GCommon
{
    void onFinish(boolean success, int code, String error, GCommon sender);

    void onSuccess();
}
