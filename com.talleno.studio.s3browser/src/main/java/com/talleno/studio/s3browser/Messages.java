/*
 * Holds the browser's user-visible texts as static string fields that are filled once, when the
 * class is first loaded. Eclipse NLS reads the "messages" bundle and copies each property into the
 * public static String field whose name matches its key. Renaming a field therefore needs the same
 * rename in the properties files. Texts that take arguments are formatted by callers through bind,
 * which replaces {0}, {1} and so on with the given values.
 */
package com.talleno.studio.s3browser;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
  public static String list_buckets_job_name;
  public static String list_bucket_content_job_name;
  public static String s3object_table_key;
  public static String s3object_table_date;
  public static String s3object_table_size;
  public static String view_progress_message;
  public static String storage_unit_b;
  public static String storage_unit_kb;
  public static String storage_unit_mb;
  public static String storage_unit_gb;
  public static String storage_unit_tb;
  public static String storage_unit_pb;
  public static String storage_unit_eb;
  public static String bucket_selector_bucket_tooltip;
  public static String bucket_selector_bucket_label;
  public static String action_create_bucket_text;
  public static String action_create_bucket_tooltip;
  public static String action_bucket_delete_text;
  public static String action_bucket_delete_tooltip;
  public static String action_bucket_delete_dialog_title;
  /**
   * Bound with the bucket name as {0} when asking the user to confirm a bucket delete.
   */
  public static String action_bucket_delete_dialog_text;
  public static String action_bucket_delete_error_title;
  public static String action_bucket_properties_text;
  public static String action_bucket_properties_tooltip;
  public static String dialog_newbucket_title;
  public static String dialog_newbucket_name_label;
  public static String dialog_newbucket_isvaliddns_label;
  public static String dialog_newbucket_isvaliddns_yes;
  public static String dialog_newbucket_isvaliddns_no;
  public static String dialog_newbucket_location_label;
  public static String dialog_newbucket_create_error;
  public static String action_file_upload_text;
  public static String action_file_upload_tooltip;
  public static String action_object_download_text;
  public static String action_object_download_tooltip;
  public static String action_object_download_nodir_and_cannot_create_title;
  /**
   * Bound with the target directory path as {0}.
   */
  public static String action_object_download_nodir_and_cannot_create_text;
  public static String action_object_download_file_exists_title;
  /**
   * Bound with the local file path as {0}; the user's answer decides whether that file is
   * overwritten.
   */
  public static String action_object_download_file_exists_text;
  public static String job_object_download_error_title;
  /**
   * Bound with the bucket name as {0} and the object key as {1} to name each download job.
   */
  public static String job_object_download_name;
  public static String action_object_delete_text;
  public static String action_object_delete_tooltip;
  public static String action_object_delete_error;
  public static String action_object_delete_question_title;
  /**
   * {0} is the object key; used when exactly one object is selected.
   */
  public static String action_object_delete_question_text_one;
  /**
   * {0} is the number of selected objects, for example 3 when three are selected.
   */
  public static String action_object_delete_question_text_many;
  /**
   * Bound with the absolute local path as {0} and the bucket name as {1} to name each upload job.
   */
  public static String job_file_upload_name;
  public static String job_file_upload_error_title;
  public static String location_us_label;
  public static String location_europe_label;
  public static String properties_bucket_general_name_label;
  public static String properties_bucket_general_location_label;
  public static String properties_bucket_general_creation_date_label;
  public static String properties_bucket_general_owner_name_label;
  public static String properties_bucket_general_owner_id_label;
  public static String properties_object_general_key_label;
  public static String properties_object_general_content_type_label;
  public static String properties_object_general_length_label;
  public static String properties_object_general_lastmodified_label;
  public static String properties_object_general_etag_label;
  public static String properties_object_general_bucket_label;
  public static String properties_object_general_owner_name_label;
  public static String properties_object_general_owner_id_label;
  public static String properties_object_metadata_column_key_title;
  public static String properties_object_metadata_column_value_title;
  public static String properties_object_metadata_error_title;

  /**
   * Runs on first use of the class, so every field is set before any caller reads it.
   */
  static
  {
    NLS.initializeMessages("messages", Messages.class);
  }
}
