package com.briroto.android.net;

import com.briroto.android.core.GValue;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.json.JsonListener;
import com.briroto.android.json.JsonListenerAdapter;
import com.briroto.android.json.JsonTarget;
import com.briroto.android.json.JsonTreeBuilder;
import com.briroto.android.json.JsonValue;

/**
 * Streaming JSON listener for a batch reply. Each nested response is matched, in order, to the
 * first pending request.
 */
class BatchResponseHandler extends JsonListenerAdapter {
    public BatchResponseHandler(GVector<TransferTask> pendingRequests, GVector<TransferTask> completedRequests, JsonTarget target) {
        _pendingRequests = pendingRequests;
        _completedRequests = completedRequests;
        _target = target;
        result = Helpers.emptyString();
        error = Helpers.emptyString();
        errorDetail = Helpers.emptyString();
        time = 0L;
    }

    @Override
    public boolean onObjectStart(int type) {
        // Type 4 starts one response entry, and it belongs to the head of the pending queue. If
        // the queue is empty, elementAt throws.
        if (4 == type) {
            _curRequest = _pendingRequests.elementAt(0);
        }
        else if (5 == type) {
            // Type 5 is a request's own payload. It is passed to that request's listener at depth
            // type-4.
            JsonListener listener = _curRequest.attachListener(_target);

            listener.onObjectStart(type - 4);
            _target.pushListenerAt(listener, type - 4);
        }

        return true;
    }

    @Override
    public boolean onObjectEnd(int type) {
        if (2 == type) {
            if (_treeBuilder != null) {
                GValue var_logging = _treeBuilder.getRoot();

                if (var_logging.isObject()) {
                    file = var_logging.getString(Helpers.str("file"));
                    debug = var_logging.getString(Helpers.str("debug"));
                }

                _treeBuilder = null;
            }
        }
        else if (4 == type) {
            // When an entry finishes, its request moves from pending to completed. This keeps the
            // completed order the same as the reply order.
            if (null != _curRequest) {
                _completedRequests.addElement(_curRequest);
                _pendingRequests.removeElementAt(0);
                _curRequest = null;
            }
        }

        return true;
    }

    @Override
    public boolean onKey(int type, String str) {
        _curKey = str;

        // A "logging" object at depth 2 is collected into a tree. It is read back when the object
        // closes at line 174.
        if ((2 == type) && _curKey.equals("logging")) {
            _treeBuilder = new JsonTreeBuilder(_target, type);
            _target.pushListener(_treeBuilder);
        }

        return true;
    }

    @Override
    public boolean onValue(int type, JsonValue value) {
        if (1 == type) {
            if (_curKey.equals("result")) {
                result = value.getString(true);
            }
        }
        else if (2 == type) {
            if (_curKey.equals("time")) {
                time = value.getLong();
            }
            else if (_curKey.equals("error")) {
                error = value.getString(true);
            }
            else if (_curKey.equals("error_detail")) {
                errorDetail = value.getString(true);
            }
        }

        return true;
    }

    private TransferTask _curRequest;
    private JsonTarget _target;
    private JsonTreeBuilder _treeBuilder;
    private GVector<TransferTask> _pendingRequests;
    private GVector<TransferTask> _completedRequests;
    private String _curKey;

    public String result;
    public String error;
    public String errorDetail;
    public long time;
    public String file;
    public String debug;
}
