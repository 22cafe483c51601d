/*
 * Presents a member as a person: the name is read from the member's nickname on each call, and the
 * avatar is copied from the member once, in the constructor.
 */
package com.briroto.android.net;

import com.briroto.android.api.Member;

class ContactPerson extends Person
{
    // Constructor
    public ContactPerson(Member member)
    {
        _member = member;
        avatar = _member.getAvatar();
    }

    // PersonEntry overrides
    @Override
    public String getName() { return _member.getNickname(); }

    // ContactPerson definition
    public Member getContact() { return _member; }

    // Heap data
    private Member _member;
}
