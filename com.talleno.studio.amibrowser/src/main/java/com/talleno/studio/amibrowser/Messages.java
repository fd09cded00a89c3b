/*
 * Supplies the plug-in's translatable UI strings as static fields. The static initializer has NLS
 * load the bundle named messages and give each public static String field the value of the
 * property key spelled exactly like that field. The actions and the filter menu in this package
 * read these fields directly for menu texts, tooltips, dialog titles, prompts and error titles.
 * Renaming a field therefore means renaming its key in the properties file as well.
 */
package com.talleno.studio.amibrowser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Each field name is its own lookup key, so a field and its property key must match character
	 * for character.
	 */
	public static String view_progress_describing;
	public static String job_update_name;
	public static String image_lookup_title_ari;
	public static String image_lookup_title_aki;
	public static String image_lookup_error_title;
	public static String image_table_column_id;
	public static String image_table_column_manifest;
	public static String launch_dialog_title;
	public static String launch_dialog_launch_button_text;
	public static String launch_dialog_tab_general;
	public static String launch_dialog_tab_security;
	public static String launch_dialog_tab_userdata;
	public static String launch_dialog_error_dialog_title;
	public static String launch_dialog_general_image_label;
	public static String launch_dialog_general_kernel_label;
	public static String launch_dialog_general_ramdisk_label;
	public static String launch_dialog_general_instancetype_label;
	public static String launch_dialog_general_maxinstances_label;
	public static String launch_dialog_general_mininstances_label;
	public static String launch_dialog_general_availability_zone;
	public static String launch_dialog_general_describe_zones_arror_title;
	public static String launch_dialog_general_lookup_kernel_label;
	public static String launch_dialog_general_lookup_ramdisk_label;
	public static String launch_dialog_security_keypair_label;
	public static String launch_dialog_security_publicnet_label;
	public static String launch_dialog_security_groups_label;
	public static String image_property_permissions_toplabel;
	public static String image_property_permissions_error_set_input_title;
	public static String image_property_permissions_error_add_permission_title;
	public static String image_property_permissions_error_remove_permission_title;
	public static String image_property_permissions_error_set_public_title;
	public static String image_property_permissions_error_set_private_title;
	public static String image_property_permissions_button_add;
	public static String image_property_permissions_button_remove;
	public static String image_property_permissions_button_make_public;
	public static String image_property_permissions_button_make_private;
	public static String image_property_permissions_add_dialog_title;
	public static String image_property_permissions_add_dialog_message;
	public static String image_property_permissions_remove_dialog_title;
	public static String image_property_permissions_remove_dialog_message;
	public static String image_property_permissions_set_private_dialog_title;
	public static String image_property_permissions_set_private_dialog_message;
	public static String image_property_permissions_set_public_dialog_title;
	public static String image_property_permissions_set_public_dialog_message;
	public static String image_property_id_label;
	public static String image_property_owner_label;
	public static String image_property_location_label;
	public static String image_property_state_label;
	public static String image_property_ispublic_label;
	public static String image_property_ispublic_yes_label;
	public static String image_property_ispublic_no_label;
	/**
	 * FilterMenu uses this group. menu_filter_text names the submenu, and the four keys after it
	 * label its entries, the last of them for the entry that stays disabled.
	 */
	public static String menu_filter_text;
	public static String menu_filter_filter_my;
	public static String menu_filter_filter_all;
	public static String menu_filter_filter_favorites;
	public static String menu_filter_filter_osgi;
	/**
	 * Each action_* group gives an action its menu text and, where the action has them, a tooltip,
	 * the title and text of a confirmation or input dialog, and the title of its error dialog.
	 */
	public static String action_launch_instance_text;
	public static String action_launch_instance_error_title;
	public static String action_register_image_text;
	public static String action_register_image_tooltip;
	public static String action_register_image_dialog_title;
	/**
	 * This is the prompt of the input dialog in which the user types an image location to
	 * register.
	 */
	public static String action_register_image_dialog_text;
	public static String action_register_image_not_found_title;
	/**
	 * RegisterImageAction formats this text with NLS.bind and the location the user typed, so the
	 * text uses {0} where that location should appear.
	 */
	public static String action_register_image_not_found_text;
	public static String action_register_image_error_title;
	public static String action_reregister_image_text;
	public static String action_reregister_image_dialog_title;
	public static String action_reregister_image_dialog_text;
	public static String action_reregister_image_error_title;
	public static String action_unregister_text;
	public static String action_unregister_dialog_title;
	public static String action_unregister_dialog_text;
	public static String action_unregister_image_error_title;

	static {
		// This runs once, when the class is first used, so every field is filled before any action
		// reads it. The bundle name carries no package path.
		NLS.initializeMessages("messages", Messages.class);
	}
}
