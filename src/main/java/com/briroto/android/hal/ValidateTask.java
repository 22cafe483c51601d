/*
 * A Runnable that reports to its owner's listener whether three stored strings are all non-empty,
 * then cancels the owner.
 */
package com.briroto.android.hal;

class ValidateTask implements Runnable
{
    public ValidateTask(AuthRequester owner, String id, String secret, String strIdProvider)
    {
        this.owner = owner;
        this.firstValue = id;
        this.secondValue = secret;
        this.thirdValue = strIdProvider;
    }

    @Override
    public void run()
    {
        // With no listener it returns at once, so owner.cancel() is not reached.
        if (null == owner.listener)
        {
            return;
        }

        // All three values must be present to report success
        boolean valid = !Helpers.isEmpty(firstValue)
                        && !Helpers.isEmpty(secondValue)
                        && !Helpers.isEmpty(thirdValue);

        if (valid)
        {
            owner.listener.onSuccess(firstValue, secondValue, thirdValue);
        }
        else
        {
            // Any empty or missing value ends in onFailed(false, 0) instead of onSuccess.
            owner.listener.onFailed(false, 0);
        }

        owner.cancel();
    }

    final AuthRequester                  owner;

    private String                       firstValue;
    private String                       secondValue;
    private String                       thirdValue;
}
