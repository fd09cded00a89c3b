/*
 * Fills the public static String fields below from the "messages" resource bundle when the class
 * is first loaded. NLS matches each field to the property key with exactly the same name, so
 * renaming a field means renaming its key as well.
 */
package com.talleno.studio.ipaddresses;

import org.eclipse.osgi.util.NLS;

/**
 * Translatable messages
 */
public class Messages extends NLS {

	/**
	 * These fields must stay public, static and non-final, because NLS assigns them by reflection
	 * during initializeMessages.
	 */
	public static String allocate_address_action_text;
	public static String allocate_address_error_title;
	public static String release_address_action_text;
	public static String release_address_action_query_title;
	public static String release_address_action_query_text;
	public static String release_address_error_title;
	public static String address_table_header_address;
	public static String address_table_header_instance;
	public static String view_waiting_for_service_message;
	public static String view_describing_addresses_message;
	public static String update_addresses_job_name;
	public static String menu_atach_to_intstance;
	public static String menu_detach_from_instance;
	public static String menu_message_no_instances;
	public static String menu_describe_addresses_error;
	public static String action_associate_error_title;
	public static String action_disassociate_error_title;
	public static String action_disassociate_query_title;
	public static String action_disassociate_query_message;

	static {
		// initialize resource bundle
		initializeMessages("messages", Messages.class);
	}

}
