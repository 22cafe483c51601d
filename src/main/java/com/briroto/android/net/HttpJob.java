package com.briroto.android.net;

import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.HttpConnection;

/**
 * Base HTTP job: connects, reads and validates one response, and reschedules itself on failure
 * through the job queue unless the retry delay is STOP.
 */
public class HttpJob extends AsyncTask {
	public final static int STOP = -1;	// Don't retry

	protected HttpConnection		connection;
	protected int                  responseCode;
	protected boolean				aborted;
	protected boolean				retryOnFail;
	protected boolean				succeeded;
	protected int					failCount;
	protected TransferStats 		config;

	public HttpJob() {
		connection = null;
		responseCode = 0;
		retryOnFail = false;
		aborted = false;
		succeeded = false;
		failCount = 0;
        config = ObjectFactory.createSettings();
	}

	/**
	 * A null or empty body counts as no body, so the mode is only defaulted and never promoted to
	 * POST.
	 */
	public static int resolveMode(int mode, String requestBody) {
		boolean hasBody = !Helpers.isEmpty(requestBody);
		return adjustMode(mode, hasBody);
	}

	/**
	 * Mode 0 becomes 1 (GET); mode 1 with a body becomes 2 (POST); any other mode is returned
	 * unchanged, e.g. (0, true) gives 2.
	 */
	public static int adjustMode(int mode, boolean hasBody) {
		// If there is no mode requested, default to GET
		if (0 == mode) {
			mode = 1;
		}
		// If we have a request body and they forgot to tag a POST, who are we to argue?
		if (hasBody) {
			if (1 == mode) {
				mode = 2;
			}
		}
		return mode;
	}

	/**
	 * Only mode 2 maps to POST; every other value, including 0, is named GET.
	 */
	public static String methodName(int mode) {
		String result = null;
		switch (mode) {
			case 2: {
				result = Helpers.staticString("POST");
				break;
			}
			default: {
				result = Helpers.staticString("GET");
				break;
			}
		}
		return result;
	}

	/**
	 * Comparison is case-sensitive and throws on a null method; anything but exactly "POST" yields
	 * 1.
	 */
	public static int parseMethod(String method) {
		int result = 1;
		if(method.equals("POST")) {
			result = 2;
		}
		return result;
	}

	/**
	 * A null token adds no header at all, while an empty token still sends "Bearer " with nothing
	 * after it.
	 */
	public static void setAuthHeader(HttpConnection connection, String token) {
		if (null == token) {
			return;
		}

		StringBuilder sb = new StringBuilder(64);
		sb.append("Bearer ");
		sb.append(token);
		String headerValue = sb.toString();

		connection.addHeader(Helpers.staticString("Authorization"), headerValue);
	}

	public void onBeforeConnect() {
	}
	
	public void onResponse() {
	}

	public boolean isSucceeded() {
		return succeeded;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Job Implementation
	///////////////////////////////////////////////////////////////////////////

	public void cancel() {
		aborted = false;
		succeeded = false;
		if (null != connection) {
			connection.close();
		}
	}

	@Override
	public boolean isBackground() {
		return true;		
	}

	/**
	 * Uses the current connection, so this only has an effect once execute has created it, for
	 * example from onBeforeConnect.
	 */
	public void setAuthToken(String token) {
		setAuthHeader(connection, token);
	}
	
	@Override
	public void execute() {
		aborted = false;
		succeeded = false;
		// A fresh connection is created on every attempt, so headers set by onBeforeConnect must
		// be added again on each retry.
		connection = ObjectFactory.getPlatform();
		onBeforeConnect();

        if (aborted || isAborted()) {
            connection.close();
            return;
        }

		connection.setConnectTimeout(config.computeNextDelay());
		connection.setReadTimeout(config.getMaxDelay());

		// Start watcher
		TimeoutTimer timeoutTimer = null;
		// The watchdog runs only when a handler exists; without one, only the connect and read
		// timeouts bound the call.
		if (null != handler) {
			timeoutTimer = new TimeoutTimer(Helpers.wrap(this));
			handler.postDelayed(timeoutTimer, config.getWaitTimeout());
		}

		// This is going to last for a long time...possibly
		try {
			connection.connect();
		} catch (Exception e) {
			Helpers.handleException(e, false);
		}
		
		// Stop watcher
		if (null != timeoutTimer) {
			// Setting the abort flag before unscheduling covers a timer that has already been
			// dispatched but not yet run.
			timeoutTimer.abort();
			handler.cancel(timeoutTimer);
		}

        if (aborted || isAborted()) {
            connection.close();
            return;
        }

        // Process the data
		responseCode = connection.getResponseCode();
		int dataLength = connection.read();

		if (aborted || isAborted()) {
            connection.close();
            return;
        }

		// Validate the result and report back the results.
		succeeded = isValidResponse(responseCode, dataLength);
		// A failed response is closed and onResponse is skipped unless retryOnFail is set.
		if (!succeeded && !retryOnFail) {
			connection.close();
			return;
		}
        
        onResponse();
        connection.close();
	}

	@Override
	public void onComplete() {
		super.onComplete();

        // Don't retry early aborts and accept successes at face value
		if (aborted || isSucceeded()) {
			// Success - clear retry count and restore timeouts for next time
			failCount = 0;
			config.reset();
			return;
		}

		// Failure
		Helpers.log(4, Helpers.staticString("HttpJob.onComplete request failed with code:") + Helpers.toString(responseCode));

		if (null == handler) {
			return;
		}
		
		// Schedule another attempt unless told to stop
		++failCount;
		int delay = getRetryDelay(failCount);
		if (STOP == delay) {
			return;
		}
		
		Helpers.log(4, Helpers.staticString("HttpJob.onComplete retry scheduled after failures: ") + Helpers.toString(failCount));

		queue.addDelayedTask(Helpers.wrap(this), delay);
	}

	@Override
	public void onCleanup() {
		super.onCleanup();
	}

	@Override
	public void reset() {
		super.reset();
		failCount = 0;
		config.reset();
	}

	@Override
	public void abort() {
		super.abort();
		cancel();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// HTTP-specific Overrideable Methods
	///////////////////////////////////////////////////////////////////////////

	public boolean isValidResponse(int responseCode, int length) {
		// By default any response with a non-zero code and a non-zero
		// length is considered valid
		return (0 != responseCode) && (0 != length);
	}
	
	/**
	 * Returning STOP ends retrying; any other value is used as the delay for addDelayed.
	 */
	public int getRetryDelay(int failCount) {
		// Return the default or override for specific behavior
		return config.nextDelay();
	}
}
