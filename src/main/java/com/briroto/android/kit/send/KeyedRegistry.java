package com.briroto.android.kit.send;

import com.briroto.android.api.Ticket;
import com.briroto.android.hal.TaskCallback;
import com.briroto.android.lite.GBrirotoLite;

import java.util.Hashtable;

/**
 * A wrapper class for hash tables that store items by a String key.
 * <p> This class should be used as a singleton.
 */
public class KeyedRegistry
{
	/**
	 * Four independent tables; a key used in one says nothing about the others, so the same key
	 * may name a lite, a session, a ticket and a handle at once.
	 */
	private Hashtable<String, GBrirotoLite> lites = null;
	private Hashtable<String, com.briroto.android.api.Session> objects = null;
	private Hashtable<String, Ticket> tickets = null;
	private Hashtable<String, TaskCallback> handles = null;

	/**
	 * Class constructor. Creates the empty tables.
	 */
	protected KeyedRegistry() {
		// Hashtable synchronizes each call, so single puts and gets from different threads do not
		// corrupt the tables, but a get followed by a put is not atomic.
		lites = new Hashtable<String, GBrirotoLite>();
		objects = new Hashtable<String, com.briroto.android.api.Session>();
		tickets = new Hashtable<String, Ticket>();
		handles = new Hashtable<String, TaskCallback>();
	}


	/**
	 * Puts a GBrirotoLite-type object into the registry.
	 * @param key	A String key
	 * @param lite A GBrirotoLite object to store in the registry
	 */
	public void putLite(String key, GBrirotoLite lite) {
		// Hashtable rejects null keys and null values with a NullPointerException, so a null lite
		// cannot be stored to mean "absent"; use removeLite instead.
		lites.put(key, lite);
	}


	/**
	 * Removes a GBrirotoLite object from the registry.
	 * @param key A String key
	 */
	public void removeLite(String key) {
		// Removing a key that is not present does nothing.
		lites.remove(key);
	}


	/**
	 * Retrieves a GBrirotoLite object from the registry.
	 * @param key A String key
	 * @return GBrirotoLite object for the specified key, or null
	 */
	GBrirotoLite getLite(String key) {
		// Package-private: only classes in this package can read entries back, while any caller
		// can put or remove them.
		return lites.get(key);
	}


	/**
	 * Puts a Session object into the registry.
	 * @param key	A String key
	 * @param object A Session object to store in the registry
	 */
	public void putValue(String key, com.briroto.android.api.Session object) {
		objects.put(key, object);
	}


	/**
	 * Removes a Session object from the registry.
	 * @param key A String key
	 */
	public void removeObject(String key) {
		objects.remove(key);
	}


	/**
	 * Retrieves a Session object from the registry.
	 * @param key A String key
	 * @return Session object for the specified key, or null
	 */
	com.briroto.android.api.Session getObject(String key) {
		return objects.get(key);
	}


	/**
	 * Puts a Ticket-type object into the registry.
	 * @param key	A String key
	 * @param ticket A Ticket object to store in the registry
	 */
	public void putTicket(String key, com.briroto.android.api.Ticket ticket) {
		tickets.put(key, ticket);
	}


	/**
	 * Removes a Ticket object from the registry.
	 * @param key A String key
	 */
	public void removeTicket(String key) {
		tickets.remove(key);
	}


	/**
	 * Retrieves a Ticket object from the registry.
	 * @param key A String key
	 * @return Ticket object for the specified key, or null
	 */
	com.briroto.android.api.Ticket getTicket(String key) {
		return tickets.get(key);
	}


	/**
	 * Puts a Handle-type object into the registry.
	 * @param key	A String key
	 * @param handle A Handle object to store in the registry
	 */
	public void putHandle(String key, TaskCallback handle) {
		handles.put(key, handle);
	}


	/**
	 * Removes a Handle object from the registry.
	 * @param key A String key
	 */
	public void removeHandle(String key) {
		handles.remove(key);
	}


	/**
	 * Retrieves a Handle object from the registry.
	 * @param key A String key
	 * @return Handle object for the specified key, or null
	 */
	TaskCallback getHandle(String key) {
		return handles.get(key);
	}


	/**
	 * Created lazily on first getInstance call and never released, so stored entries live as long
	 * as the class stays loaded.
	 */
	private static KeyedRegistry instance = null;

	/**
	 * Getter for singleton pattern.
	 * @return Singleton KeyedRegistry.
	 */
	public static synchronized KeyedRegistry getInstance() {
		// If not yet instantiated, then do it.
		if (null == instance) {
			// The constructor is protected, so a subclass or package class could still create a
			// second registry with separate tables.
			instance = new KeyedRegistry();
		}
		return instance;
	}

}
