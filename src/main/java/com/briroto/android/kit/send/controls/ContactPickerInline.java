/*
 * A MultiAutoCompleteTextView for picking share recipients as chips. It subscribes to a tracker
 * collection of contacts, and when that collection reports a change, dispatchEvent rebuilds the
 * adapter's ContactEntry suggestions. Each chip is an image span of the contact label followed by
 * a zero-width space, and ChipTokenizer, ChipTextWatcher and ChipCursorListener all work on that
 * text layout. The chips mirror ticketBuilder.invites through rebuildChips and removeChip, so
 * setTicketBuilder must be called before either of them.
 */
package com.briroto.android.kit.send.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.MultiAutoCompleteTextView;

import com.briroto.android.api.Notifier;
import com.briroto.android.api.R;
import com.briroto.android.api.Session;
import com.briroto.android.hal.Helpers;
import com.briroto.android.kit.send.Recipient;
import com.briroto.android.kit.send.RecipientSource;
import com.briroto.android.kit.send.SendController;
import com.briroto.android.kit.send.ShareRequest;
import com.briroto.android.net.PlaceInfo;
import com.briroto.android.net.PersonEntry;
import com.briroto.android.net.TicketCollection;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ContactPickerInline extends MultiAutoCompleteTextView implements Notifier {

	private Context context = null;
	LayoutInflater inflater = null;
	/**
	 * Null between a detach and the next attach; only bindContactSource and onDetachedFromWindow
	 * change it.
	 */
	private TicketCollection contactSource;
	MultiAutoCompleteTextView.Tokenizer tokenizer = null;
	private InlineContactAdapter adapter = null;
	ShareRequest ticketBuilder = null;
	Set<String> tokens = new HashSet<String>();
	/**
	 * View tag key of the rows; an application resource id, as View.setTag(int, Object) requires.
	 */
	int hash = R.id.briroto_contact_picker_inline;
	ContactsChangedListener recipientListener = null;


	public ContactPickerInline(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setUp();
	}

	private void setUp() {
		bindContactSource();
		adapter = new InlineContactAdapter(this, context, new LinkedList<ContactEntry>());
		setAdapter(adapter);
		tokenizer = new ChipTokenizer(this);
		setTokenizer(tokenizer);
		addTextChangedListener(new ChipTextWatcher(this));

		// Keep the cursor out of the chips by stepping over a zero-width space it lands on
		setOnClickListener(new ChipCursorListener(this));
	}


	private void bindContactSource() {
		// Any earlier collection is unregistered first, so binding again leaves only one
		// collection registered with the tracker and listening to this view.
		if (null != contactSource) {
			SendController.getInstance(null).getTracker().removeCollection(contactSource);
			contactSource = null;
		}

		// Adding this view as listener is what routes collection events to dispatchEvent and from
		// there to refreshContacts.
		contactSource = SendController.getInstance(null).getTracker().createCollection(null, 3);
		contactSource.addListener(this);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor already binds, so this only binds again after onDetachedFromWindow has
		// released the collection.
		if (null == contactSource) {
			bindContactSource();
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		// The collection is released before super runs, so a detached view stops receiving contact
		// events.
		if (null != contactSource) {
			SendController.getInstance(null).getTracker().removeCollection(contactSource);
			contactSource = null;
		}
		super.onDetachedFromWindow();
	}


	private void refreshContacts()
	{
		// A fresh list is built on each call and handed to the adapter, so stale contacts are
		// replaced rather than merged. One entry is made per member of each ticket, and a
		// Recipient whose getType() is 0 is left out.
		List<ContactEntry> list = new LinkedList<ContactEntry>();
		Iterable<PersonEntry> tickets = Helpers.iterate(contactSource.getTickets());

		for (PersonEntry ticket: tickets) {
			Iterable<PlaceInfo> contacts = Helpers.iterate(ticket.getMembers());
			for (PlaceInfo contact: contacts) {
				Recipient r = new Recipient(true, ticket, contact);
				r.setSource(RecipientSource.SEARCH_CONTACT);
				if (0 != r.getType()) {
					ContactEntry p = new ContactEntry(r, ticket);
					list.add(p);
				}
			}
		}

		adapter.setSourceList(list);
	}


	public void setTicketBuilder(ShareRequest ticketBuilder) {
		this.ticketBuilder = ticketBuilder;
	}


	@Override
	protected void replaceText(final CharSequence text) {
		// Unused. We use addChip instead
	}


	@Override
	public void dispatchEvent(Session briroto, int type0, int type1, Object object)
	{
		// A reload happens only for event kind 65539 with bit 1 of type1 set; every other event is
		// ignored.
		if (type0 == 65539)
		{
			if (0 != (type1 & 1))
			{
				refreshContacts();
			}
		}
	}


	/**
	 * The text from the token start the tokenizer finds up to the cursor is deleted. The chip is
	 * then appended at the end of the whole text, not where the token was, followed by U+200B. The
	 * cursor moves to the very end, so typing continues after the new chip.
	 */
	final void addChip(ContactEntry chip)
	{
		String text = chip.contact.getLabel(true);
		final SpannableString chipText = new SpannableString(text);
		int end = getSelectionEnd();
		final int start = tokenizer.findTokenStart(getText(), end);
		final int len = text.length();
		ContactChipSpan rcs = createChipSpan(chip);
		chipText.setSpan(rcs, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Replace the text being edited with text of the chip that was just added
		getText().replace(start, end, "");
		getText().replace(getText().length(), getText().length(), chipText);
		this.append("\u200B");  // Put an invisible separator on the end
		setSelection(getText().length());
	}


	// Builds an image span that shows the contact's label as a chip.
	// Sizes are hard coded.
	private ContactChipSpan createChipSpan(ContactEntry p) {
		TextPaint paint = this.getPaint();
		Layout layout = this.getLayout();

		// renderChipBitmap draws with this view's own paint and switches it to bold and a fixed
		// blue. Saving and restoring color and typeface keeps the field's typed text from being
		// drawn in chip style.
		Typeface oldTypeface = paint.getTypeface();
		int oldColor = paint.getColor();

		Bitmap bitmap = renderChipBitmap(p, paint, layout);
		Drawable d = new BitmapDrawable(this.getResources(), bitmap);
		d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

		ContactChipSpan rcs = new ContactChipSpan(this, d, p);

		paint.setColor(oldColor);
		paint.setTypeface(oldTypeface);
		return rcs;
	}


	private Bitmap renderChipBitmap(ContactEntry p, TextPaint paint, Layout layout) {
		// The label is ellipsized to the view's inner width minus 20 px of pads. Example: a view
		// 600 px wide with 10 px padding on each side leaves 560 px. A label measuring 120 px then
		// gives a 130 x 40 bitmap, with the text drawn from x 5 on baseline y 30.
		final int pad = 5;
		int allPads = pad * 4;
		int height = 40;
		int otherPxWidth = 0;
		int availableTextWidth = getWidth() - getPaddingLeft() - getPaddingRight()
				- otherPxWidth - allPads;
		CharSequence text = TextUtils.ellipsize(p.contact.getLabel(true),  paint,
				availableTextWidth, TextUtils.TruncateAt.END);
		int textWidth = (int) Math.floor(paint.measureText(text, 0, text.length()));
		int width = Math.max(otherPxWidth * 2, textWidth + pad * 2 + otherPxWidth);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Drawable d = getResources().getDrawable(R.drawable.chip_background);
		d.setBounds(0, 0, width, height);
		d.draw(c);
		paint.setColor(Color.rgb(49, 87, 163));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		c.drawText(text, 0, text.length(), pad, 30.0F, paint);

		return bitmap;
	}


	public void setRecipientListener(ContactsChangedListener recipientListener) {
		this.recipientListener = recipientListener;
	}


	public void rebuildChips()
	{
		// All text is cleared, then one chip is added per invite in list order. Because addChip
		// appends at the end, the chip order matches the invite order.
		setText(null);
		for (Recipient recipient : ticketBuilder.invites) {
			ContactEntry p = new ContactEntry(recipient,  recipient.getContact());
			addChip(p);
		}
	}


	final boolean removeChip(String text) {
		// The trimmed text is compared with each invite's getLabel(true). Only the first match is
		// removed, after which the listener is told and true is returned. False means no invite
		// matched and nothing changed.
		text = text.trim();
		for (Recipient r: ticketBuilder.invites) {
			if (r.getLabel(true).equals(text)) {
				ticketBuilder.removeInvite(r);
				recipientListener.onChanged();
				return true;
			}
		}

		return false;
	}
}
