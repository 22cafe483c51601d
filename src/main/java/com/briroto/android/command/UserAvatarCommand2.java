/*
 * Transfers a member's avatar image. handle encodes the avatar drawable of the member at argument
 * position 1 and sends it with the member id. handleWithParams decodes a received avatar and
 * delivers it inside a new ShareGroup to the notifier.
 */
package com.briroto.android.command;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AccountTicket;
import com.briroto.android.net.ObjectFactory;
import com.briroto.android.net.ShareGroup;
import com.briroto.android.api.Listenable;
import com.briroto.android.api.Member;

class UserAvatarCommand2 implements Handler2 {

    @Override
    public String getName() {
        return Helpers.key("user_avatar");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handle(SessionCallback callback, Session context, GArray<Object> args) {
        Member user = (Member) args.at(1);
        String encoded = ImageCodec.encodeImage(user.getAvatar().getDrawable());
        // If the image cannot be encoded, nothing is sent and the caller gets no signal.
        if (null == encoded) {
            return;
        }

        GValue body = GFactory.createIntValue(2);
        body.put(Helpers.key("id"), user.getId());
        GValue avatar = GFactory.createIntValue(2);
        ImageCodec.putImage(encoded, avatar);
        body.putValue(Helpers.key("avatar"), avatar);

        GValue request = ArgBuilder.buildMethodRequest(getName());
        request.putValue(Helpers.key("body"), body);

        callback.onSessionData(context, request);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handleWithParams(SessionCallback callback, Session context, GValue params, GArray<Object> args) {
        Listenable notifier = ArgBuilder.getNotifier(args);
        GValue body = params.getObject(Helpers.key("body"));
        // A missing id, a missing avatar or undecodable data ends handling silently, and no error
        // response is dispatched.
        if (null == body) { return; }
        String key = body.getString(Helpers.key("id"));
        if (null == key) { return; }
        GValue avatar = body.getObject(Helpers.key("avatar"));
        if (null == avatar) { return; }
        GDrawable image = ImageCodec.decodeImage(avatar.getString(Helpers.key("data")));
        if (null == image) { return; }
        // The group carries only the id and the avatar taken from this message.
        ShareGroup group = ObjectFactory.createStateTracker();
        group.setGroupId(key);
        // getAvatar's result must be an AccountTicket for the cast to succeed. The image is set
        // before the state is changed to 2.
        AccountTicket entry = (AccountTicket) group.getAvatar();
        entry.setImage(image);
        entry.setState(2);
        notifier.dispatchEvent(null, 2, 262144, group);
    }
}
