package com.briroto.android.kit.send.events;

/*package private*/ class AvatarProgress$1
{

	/*package private*/ AvatarProgress$1()
	{
	}

}
