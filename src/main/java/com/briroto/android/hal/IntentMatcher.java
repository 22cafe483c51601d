/*
 * Declares four separate true-or-false checks of an IntentWrapper, against its action, category,
 * data and type.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 *  Matches intents.
 */
public interface IntentMatcher extends GCommon
{
    boolean matchesAction(IntentWrapper intentWrapper);
    
    boolean matchesCategory(IntentWrapper intentWrapper);
    
    boolean matchesData(IntentWrapper intentWrapper);
    
    boolean matchesType(IntentWrapper intentWrapper);
}
