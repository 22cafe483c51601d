package com.briroto.android.kit.send;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.Invite2;
import com.briroto.android.api.R;
import com.briroto.android.api.Units;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.controls.Photo;
import com.briroto.android.net.PersonEntry;
import com.briroto.android.net.PlaceInfo;

/**
 * Represents a recipient of an invite.  Can be modified after creation to allow for information
 * to be filled in that is not immediately available.
 */
public class Recipient {
	private PlaceInfo contactInfo;		    // PlaceInfo we're wrapping (may be null)
	private PersonEntry contact;			        // Contact we matched (may be null)
	private Invite2 invite;						// Invite this recipient originated from (may be null)
	private boolean fromInvite;			    // True if created from an invite
	private boolean readOnly;			    // If contents cannot be changed
	/**
	 * 0 means no explicit type was given; getType then detects the type from the address on each
	 * call.
	 */
	private int typeCode = 0;			    // If a patched type code is being used
	private String displayName;	        // Optionally-settable label
	private String address;		        // Optionally-settable invite address
	private RecipientSource source;     // Where the recipient was obtained from.

	/**
	 * Create an empty recipient for filling in later.
	 *
	 * @param readOnly Whether this recipient can be modified
	 * @param type Desired type code
	 * @param address Desired invite address
	 * @param name Desired display name
	 */
	public Recipient(boolean readOnly, int type, String address, String name) {
		initFields(readOnly, type, address, name);
	}

	/**
	 * Create a recipient from an existing potential invite.  For phone and email invites this
	 * looks up the matching contact from the contact index.
	 *
	 * @param readOnly Whether this recipient can be modified
	 * @param invite Original invite
	 * @param fromInvite Whether the recipient came from an invite
	 */
	public Recipient(boolean readOnly, Invite2 invite, boolean fromInvite) {
		this.invite = invite;
		this.fromInvite = fromInvite;
		// invite must not be null; its type, address and name set the initial fields.
		initFields(readOnly, invite.getType(), invite.getAddress(), invite.getName());
	}

	/**
	 * Create a recipient from an address book contact.  The fields will be filled in from the
	 * specified contact.
	 * <p> The resolved contact and info objects can be extracted for later use if needed.
	 *
	 * @param readOnly Whether this recipient can be modified
	 * @param contact Matching contact
	 * @param contactInfo Matching phone number, etc for contact
	 */
	public Recipient(boolean readOnly, PersonEntry contact, PlaceInfo contactInfo) {
		this.contact = contact;
		this.contactInfo = contactInfo;
		initFields(readOnly, 0, null, null);
	}

	private void initFields(boolean readOnly, int type, String address, String name) {
		source = RecipientSource.CONTACT;
		this.readOnly = readOnly;
		// The type is detected here from the address passed in, before any contact address is
		// copied in below.
		this.typeCode = (0 != type) ? type : Units.detectAddressType(address);

		// If no contact info was provided and an address was, try to resolve the contact
		if ((null == contact || null == contactInfo) && !Helpers.isEmpty(address)) {
			// The contact lookup uses the raw type argument rather than typeCode, so a detected
			// type does not trigger it. Types 3 and 2 use the same lookup.
			if (3 == type) {
				contact = ContactIndex.getInstance().findContact(name, address);
			} else if (2 == type) {
				contact = ContactIndex.getInstance().findContact(name, address);
			}
			if (null != contact) {
				// Use the first contact detail.
				contactInfo = contact.getMembers().at(0);
			}
		}

		// Prefer the name of the contact at this point
		String infoLabel   = null;
		String infoAddress = null;
		String contactName = null;
		if (null != contact) {
			contactName = SendUtils.normalizeText(contact.getName());
		}

		if (null != contactInfo) {
			infoAddress = contactInfo.getAddress();
			// This local shadows the field and is never stored, so contactInfo's type does not
			// change the recipient's type.
			int typeCode = 0;
			String infoType = null;
			switch (contactInfo.getType()) {
				case 1:
					typeCode = 3;
					infoType = " #";
					break;
				case 2:
					typeCode = 2;
					infoType = " @";
					break;
			}

			// If the contact info has a label, add it (e.g. "Name (Work)")
			if (!Helpers.isEmpty(contactName)) {
				infoLabel = SendUtils.normalizeText(contactInfo.getLabel());
				if (!Helpers.isEmpty(infoLabel)) {
					if (null == infoType) {
						infoType = "";
					}
					// For example, a contact "Ann" with label "Work" and info type 1 gives "Ann
					// (Work #)"; with no label the name stays plain.
					contactName += " (" + infoLabel + infoType + ")";
				}
			}
		}

		// Use name from the contact if we have one
		if (!Helpers.isEmpty(contactName)) {
			name = contactName;
		}

		// Copy the address from the contact's info if we don't have one
		if (!Helpers.isEmpty(infoAddress) && Helpers.isEmpty(address)) {
			// An address passed in takes priority; the contact's address only fills an empty one.
			address = infoAddress;
		}

		if (!Helpers.isEmpty(name)) {
			// Goes through setName so that read-only fixed types keep a null display name.
			setName(name);
		}
		if (!Helpers.isEmpty(address)) {
			this.address = address;
		}
	}

	/**
	 * Set where the recipient came from
	 *
	 * @param source Where the recipient was obtained
	 */
	public void setSource(RecipientSource source) {
		this.source = source;
	}

	/**
	 * Get where the recipient was obtained
	 *
	 * @return Source object
	 */
	public RecipientSource getSource() {
		return source;
	}

	/**
	 * Get whether the recipient came from an invite.
	 *
	 * @return True if the recipient originated from an API invite object
	 */
	public boolean getFromInvite() {
		return fromInvite;
	}

	/**
	 * Set the recipient's name.
	 * <p> Note that if readonly is turned on for this recipient, the name is not changed
	 * for Twitter, Facebook, group and clipboard types.
	 */
	public void setName(String name) {
		if (readOnly) {
			// getType may detect the type from the address when typeCode is 0.
			switch (getType()) {
			case 4:
			case 5:
			case 7:
			case 9:
				// These are all fixed fields so don't allow that.
				return;
			}
		}
		displayName = name;
	}

	public int getType() {
		// Detection runs on every call, so changing the address can change the type.
		return (0 == typeCode) ? Units.detectAddressType(getAddress()) : typeCode;
	}

	/**
	 * Whether the other person is something that we can make an invite to.
	 */
	public boolean isResolved() {
		switch (getType()) {
		case 0:
			return false;
		case 1:
		case 2:
		case 3:
		case 7:
			// valid only if address is valid
			return !Helpers.isEmpty(getAddress());
		default:
			return true;
		}
	}

	/**
	 * Whether the recipient's type uses its address as a display value.
	 * @return True if the recipient type is email, phone or group
	 */
	public boolean isDirectType() {
		switch (getType()) {
			case 2:
			case 3:
			case 7:
				return true;
		}
		return false;
	}

	/**
	 * Get the address suitable for conversion into an invite address.
	 * @return The invite address, or null if none is set
	 */
	public String getAddress() {
		if (!Helpers.isEmpty(address)) {
			// An empty string address is reported as null.
			return address;
		}
		return null;
	}

	/**
	 * Get the current display value associated with this recipient.
	 * <p> For read-only recipients, clipboard types return null and group types return the address.
	 * @return A label suitable for a people chip
	 */
	public String getDisplayValue() {
		if (readOnly) {
			// Hide clipboard address
			if (9 == typeCode) {
				return null;
			}

			// Use the group address
			if (7 == typeCode) {
				return address;
			}
		}

		// Otherwise, if we have a label, we will use it
		if (!Helpers.isEmpty(displayName)) {
			return displayName;
		}

		// Otherwise, fall back to address if the type uses an address
		if (isDirectType()) {
			return getAddress();
		}
		return null;
	}

	/**
	 * Get the recipient's label, one that can be used for display purposes
	 * such as names in the people-chip view.
	 * @return A text label suitable for display
	 */
	public String getLabel(boolean includeSubtile) {
		String displayValue = SendUtils.normalizeText(getDisplayValue());
		String label;

		// Name it according to type
		switch (getType()) {
		case 5:
			label = "Facebook";
			if (includeSubtile && !Helpers.isEmpty(displayValue)) {
				label += " (" + displayValue + ")";
			}
			break;
		case 4:
			label = "Twitter";
			if (includeSubtile && !Helpers.isEmpty(displayValue)) {
				label += " (" + displayValue + ")";
			}
			break;
		case 6:
			if (!Helpers.isEmpty(displayValue)) {
				label = displayValue;
			} else {
				label = "Link";
				// The invite's subtitle is shown only for editable recipients that came from an
				// invite.
				if (includeSubtile && !readOnly && (null != invite) && !Helpers.isEmpty(invite.getSubtitle())) {
					label += " (" + invite.getSubtitle() + ")";
				}
			}
			break;
		case 2:
			label = (!Helpers.isEmpty(displayValue)) ? displayValue : "Unknown email address";
			break;
		case 3:
			label = (!Helpers.isEmpty(displayValue)) ? displayValue : "Unknown phone number";
			break;
		case 7:
			label = (!Helpers.isEmpty(displayValue)) ? displayValue : "Unknown Briroto group";
			break;
		case 1:
			label = (!Helpers.isEmpty(displayValue)) ? displayValue : "Unknown Briroto user";
			break;
		case 9:
			label = "Clipboard";
			if (includeSubtile && !readOnly && (null != invite) && !Helpers.isEmpty(invite.getSubtitle())) {
				label += " (" + invite.getSubtitle() + ")";
			}
			break;
		case 8:
			label = (!Helpers.isEmpty(displayValue)) ? displayValue : "Unknown application";
			break;
		default:
			label = (!Helpers.isEmpty(displayValue)) ? displayValue : "Unknown";
			break;
		}

		return label;
	}

	/**
	 * Get the recipient's subtitle, which is a secondary bit of text that displays in the UI
	 * alongside the label.
	 * @return A text subtitle for the entry, or null
	 */
	public String getSubtitle() {
		String subtitle;

		switch (getType()) {
		case 3:
		case 2:
			subtitle = SendUtils.normalizeText(getAddress());
			break;
		case 5:
		case 4:
			// Display the name instead
			subtitle = SendUtils.normalizeText(getDisplayValue());
			break;
		case 9: {
			subtitle = null;
			if (!readOnly && (null != invite) && !Helpers.isEmpty(invite.getSubtitle())) {
				subtitle = invite.getSubtitle();
			}
			break;
		}
		default:
			subtitle = null;
			break;
		}

		return subtitle;
	}

	/**
	 * Load an appropriate image resource into the Photo control according to the type of an invite.
	 * @param container The container holding the picture.
	 * @param allowInitialsPlaceholder If no image will be loaded and this parameter is true, a placeholder image is set.
	 * @return True if an actual picture was loaded or false if not.
	 */
	public boolean loadPhoto(Photo container, boolean allowInitialsPlaceholder) {
		boolean displayPicture = false;
		if (null != contact) {
			// The contact's avatar is made from its id before its owner is checked below.
			contact.createAvatar();
		}

		switch (getType()) {
		// Use contact details, if we have any
		default:
			// A contact picture is used only when the contact has an owner; type 1 always uses the
			// app icon and is never counted as a real picture.
			if (null != contact && null != contact.getOwner()) {
				container.setContact(contact);
				displayPicture = true;
			}
			break;

			// Consumer Briroto
		case 1:
			container.setImage(R.drawable.briroto_icon);
			break;

			// Special group icon
		case 7:
			container.setImage(R.drawable.briroto_x_photo_group);
			displayPicture = true;
			break;

			// No photo for links
		case 6:
			break;
		}

		// If allowing placeholder, do it
		if (!displayPicture && allowInitialsPlaceholder) {
			container.setImage(R.drawable.briroto_avatar_placeholder);
		}

		return displayPicture;
	}

	/**
	 * Test if this recipient matches another
	 * @param other The other recipient, or null
	 * @return True if they are alike, false if they are not
	 */
	public boolean matchesRecipient(Recipient other) {
		// null and null types don't match, or if types differ.
		if (null == other || other.getType() != getType()) {
			return false;
		}

		// Dependent on the type here...
		switch (getType()) {
		case 4:
		case 5:
		case 6:
		case 9:
			// Any two recipients of these types match
			return true;
		}

		// Otherwise, compare the address
		String a = (null != contactInfo) ? contactInfo.getNormalizedAddress() : Helpers.safeString(getAddress()).toLowerCase();
		String b = (null != other.contactInfo) ? other.contactInfo.getNormalizedAddress() : Helpers.safeString(other.getAddress()).toLowerCase();
		return Helpers.safeEquals(a, b);
	}

	// Extended property accessors

	/**
	 * Gets the complete underlying Invite2 object.
	 * <p> <b>Important:</b> The type and address fields on the returned invite may be stale.
	 * @return The invite associated with this recipient object, or null
	 */
	public Invite2 getInvite() {
		return invite;
	}

	/**
	 * Get the underlying PlaceInfo object.
	 * <p> This is <b>not</b> kept up-to-date with the name or address fields of this
	 * object; it's simply whatever it was when the constructor executed.
	 * @return The underlying contact entity associated with this recipient, if any, or null
	 */
	public PlaceInfo getContactInfo() {
		return contactInfo;
	}

	/**
	 * Get the underlying Person object.
	 * @return The underlying contact (the person itself, don't modify), if any
	 */
	public PersonEntry getContact() {
		return contact;
	}

	/**
	 * Create a new invite from the recipient's type, display value and address.
	 * @return A new invite
	 */
	public Invite2 createInvite() {
		// The invite is built from the current fields, not from the original invite.
		return BrirotoFactory.createInvite(getType(), getDisplayValue(), getAddress());
	}
}
