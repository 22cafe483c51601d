/*
 * Transfers a snapshot image of a member. handle encodes the drawable from the ImageSource at
 * argument position 2 and sends it with the member id from position 1 and, when present, the
 * nickname. handleWithParams decodes a received snapshot and delivers it to the notifier in a new
 * ShareGroup.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.ShareGroup;
import com.briroto.android.api.ImageSource;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Member;

class UserSnapshotCommand2 implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("user_snapshot");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        Member user = (Member) args.at(1);
        ImageSource source = (ImageSource) args.at(2);
        String name = user.getNickname();
        String encoded = ImageCodec.encodeImage(source.getDrawable());
        // An image that cannot be encoded aborts the send with no message and no error.
        if (null == encoded) {
            return;
        }

        GValue body = GFactory.createIntValue(2);
        body.put(Helpers.key("id"), user.getId());
        if (null != name) {
            body.put(Helpers.key("name"), name);
        }
        GValue snapshot = GFactory.createIntValue(2);
        ImageCodec.putImage(encoded, snapshot);
        body.putValue(Helpers.key("snapshot"), snapshot);

        GValue request = ArgBuilder.buildMethodRequest(getName());
        request.putValue(Helpers.key("body"), body);
        callback.onSessionData(context, request);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        Listenable notifier = ArgBuilder.getNotifier(args);
        GValue body = params.getObject(Helpers.key("body"));
        if (null == body) { return; }
        String key = body.getString(Helpers.key("id"));
        if (null == key) { return; }
        // The name is optional: unlike id and snapshot, a missing name does not stop handling, and
        // null is passed to setGroupName.
        String name = body.getString(Helpers.key("name"));
        GValue snapshot = body.getObject(Helpers.key("snapshot"));
        if (null == snapshot) { return; }
        // A missing data key or undecodable data ends handling silently.
        GDrawable image = ImageCodec.decodeImage(snapshot.getString(Helpers.key("data")));
        if (null == image) { return; }
        ShareGroup group = ObjectFactory.createStateTracker();
        group.setGroupId(key);
        group.setGroupName(name);
        // The image is stored under the fixed key 983041L, not through an avatar entry as in
        // UserAvatarCommand2.
        group.setValue(983041L, image);
        notifier.dispatchEvent(null, 2, 131072, group);
    }
}
