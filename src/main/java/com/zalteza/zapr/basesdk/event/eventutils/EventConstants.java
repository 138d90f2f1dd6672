package com.zalteza.zapr.basesdk.event.eventutils;

import java.util.HashMap;

/**
 * Fields of an interface are implicitly public static final, so every constant here is a shared
 * compile-time value; changing a string changes what gets logged or sent.
 */
public interface EventConstants {

    /**
     * Orientation values are upper case, unlike AdFormat and Severity, which are lower case.
     */
    interface Orientation {
        String portrait = "PORTRAIT";
        String landscape = "LANDSCAPE";
    }

    /**
     * Keys 0 to 6 map to the NetConnectionType strings, e.g. get(5) gives "3G". Any other key
     * gives null, not UNKNOWN, so callers must handle null.
     */
    HashMap<Integer, String> NetworkConnectionTypeMap = new HashMap<Integer, String>() {{
        // The map reference is final but its contents are not; a put or remove anywhere changes
        // the lookup for every user.
        put(0, NetConnectionType.noNetwork);
        put(1, NetConnectionType.ethernet);
        put(2, NetConnectionType.wifi);
        put(3, NetConnectionType.unknown);
        put(4, NetConnectionType.twoG);
        put(5, NetConnectionType.threeG);
        put(6, NetConnectionType.fourG);
    }};

    /**
     * These strings are the values returned by NetworkConnectionTypeMap, so renaming one changes
     * the reported connection type.
     */
    interface NetConnectionType {
        String noNetwork = "NO_NETWORK";
        String ethernet = "ETHERNET";
        String wifi = "WIFI";
        String unknown = "UNKNOWN";
        String twoG = "2G";
        String threeG = "3G";
        String fourG = "4G";
    }

    /**
     * Lower-case format names, presumably the values for AD_FORMAT_KEY.
     */
    interface AdFormat {
        String BANNER = "banner";
        String INTERSTITIAL = "interstitial";
        String VIDEO = "video";
    }

    /*
    The interface has the elements which are used across different modules.
     */
    interface Severity {
        String NONFATAL = "nonfatal";
        String FATAL = "fatal";
    }
    /**
     * The two event types; EventsUncaughtExceptionHandler pairs crashes with Severity.FATAL.
     */
    interface EventType {
        String CRASH = "crash";
        String DEBUG = "debug";
    }

    /**
     * Values are the strings stored under ACTION_KEY. The constant name is only Java-side, so
     * match on the value, not the name.
     */
    interface Action {
        String AD_REQUESTED = "ad_requested";
        String AD_FAILED = "ad_failed";
        String AD_CACHING = "ad_caching";
        String AD_CACHED = "ad_cached";
        String AD_SHOWN = "ad_shown";
        String AD_CLICKED = "ad_clicked";
        String AD_CLOSED = "ad_closed";
        String AD_RESPONSE_RECEIVED="ad_response_received";
        String SETTINGS_REQUEST_SENT="settings_request_sent";
        String SETTINGS_RESPONSE_PARSED="settings_response_parsed";
        String SETTINGS_RESPONSE_RECEIVED="settings_response_received";

        String SETTINGS_RESPONSE_PARSING_FAILED="settings_response_parsing_failed";
        String SETTINGS_REQUEST_SENDING_ERROR="settings_request_sending_error";

        String DESTROY="destroy";

        String AD_REQUEST_SENT="ad_request sent";

        String NETWORK_FAILED_WHILE_CACHING = "network_failed_while_caching";
        String NETWORK_FAILED = "network_failed";
        String NET_REQUEST_JSON_ERROR = "net_request_json_error";
        String UNDEFINED_ERROR = "undefined_error";

        String AD_SHOWING="ad_showing";
        String AD_SHOWING_FAILED="ad_showing_failed";

        /* Error logs*/

        // Data module

        //User registration actions
        String DATA_USER_REGISTRATION_SUCCESSFUL = "user_registration_successful";
        String DATA_USER_REGISTRATION_UNSUCCESSFUL = "user_registration_unsuccessful";
        String DATA_USER_REGISTERING = "user_registered";
        String DATA_USER_NOT_REGISTERED = "user_not_registered";
        String DATA_USER_ALREADY_REGISTERED = "user_already_registered";

        //Settings fetching actions
        String DATA_NEW_SETTINGS_FETCHED = "new_settings_fetched";
        String DATA_PARSE_NEW_SETTINGS_FAILED = "parsing_new_Settings_failed";

        //Permission Dialog
        String DATA_PERMISSION_DIALOG_SHOWN = "permission_dialog_shown";
        //On_Off Dialog
        String DATA_POLICY_DIALOG_SHOWN = "policy_dialog_shown";
        String DATA_POLICY_DIALOG_ERROR = "policy_dialog_error";

        //Start/Stop Ariel Service Actions
        String DATA_CALL_IN_PROGRESS = "call_in_progress_not_recording";
        String DATA_STOP_SERVICE_NO_PERMISSION = "ariel_stopped_no_permission";
        String DATA_STARTING_RECORDING = "starting_recording";

        String DATA_UPDATING_LOCATION_FAILED = "update_location_to_server_failed";
        String DATA_UPDATING_LOCATION = "updating_location_to_server";

        String DATA_UPDATE_ARIEL_SETTINGS_SUCCESSFUL = "update_ariel_settings_successful";
        String DATA_UPDATE_ARIEL_SETTINGS_SERVICE_START = "update_ariel_settings_service_start";
        String DATA_UPDATE_ARIEL_SETTINGS_FAILED = "update_ariel_settings_failed";

        //Ariel Service Actions
        String DATA_OPT_IN = "opt_in";
        String DATA_OPT_OUT = "opt-out";

        String DATA_ACTION_START = "action_start";
        String DATA_SDK_START = "data_sdk_start";
        String DATA_ACTION_DESTROY = "action_destroy";

        String DATA_ACTION_RESET_ALARMS = "action_reset_alarms";
        String DATA_ACTION_INITIAL_START = "action_initial_start";
        String DATA_ACTION_CANCEL_ALARMS = "action_cancel_alarms";
        String DATA_ACTION_CHANGE_FREQUENCY = "action_change_frequency";

        //Ariel Recording Actions
        String DATA_DAT_FILE_WRITE_FAILED = "failed_writing_dat_file";
        String DATA_DAT_FILE_NO_DATA = "no_fingerprint_data";

        String DATA_FINISHING_RECORDING = "finishing_recording";
        String DATA_UPDATED_LOCATION = "updating_location_to_server_completed";
        String DATA_ERROR_RECORDING_AUDIO = "error_recording_audio";

        String VAST_PLAYBACK_FAILED="video_playback_failed";
        String VAST_AD_FINISHED = "vast_ad_finished";
        String VAST_AD_PLAYING = "vast_ad_playing";
        String VAST_AD_PARSING = "vast_ad_parsing";
        String VAST_PARSE_ERROR = "vast_parse_error";
        String VAST_ERROR = "vast_error";
        String VAT_WRAPPER_LIMIT_ERROR = "vast_wrapper_limit_error";
    }

    String COMMON = "common";

    /* Events/Analytics/Exceptions Logs*/

    String EVENT = "events";

    /**
     * Category strings for logged events; WARNING is "analytics_warning", not "warning".
     */
    interface event {
        String DATA = "data";
        String ANALYTICS = "analytics";
        String ADS = "ads";
        String WARNING = "analytics_warning";
    }
    /*
    Exception Logs
     */
    String EXCEPTIONS = "exceptions";

    String AD_OPENING_IN_NATIVE_BROWSER = "ad_open_native_browser";



    /**
     * Event strings joined with this token cannot safely contain it, or splitting them would
     * produce extra pieces.
     */
    String EVENT_STRING_SEPARATOR = "@ZAPR@";
    String UPLOAD_FAILED_MESSAGE = "Failed to upload event logs";

    /**
     * EventsUncaughtExceptionHandler opens this file with MODE_PRIVATE and sets IS_FATAL to true
     * in it when a crash occurs.
     */
    String SHARED_PREFERENCES_NAME = "ZAPR_DEBUG_SHARED_PREF";
    String IS_FATAL = "isFatal";

    /*
    Keys for Event Json Format.
     */
    interface ConstantKeys {
        /*
        The key that identifies the event that is logged.
         */
        String EVENT_KEY = "event";

        /*
        The key element that identifies the action performed.
         */

        String ACTION_KEY = "action";

        /*
        The Key is used to logged along with the event Data.
         */
        String REQUEST_URL_KEY = "requestUrl";



        /*
         The key indicating the error details like reason, cause, data etc
         */
        String EVENT_MSG_KEY = "msg";

        /*
        The key used in event section of Event Json Format of upload request.
         */
        String EVENT_DATA_KEY = "data";

        /*
        The key element that is used to send the extra data from SDK Module.
         */
        String BUNDLE_KEY = "bundle";
        // for request response log
        String REQUEST_ID_KEY = "requestId";



        // Location  Key

        /*
        The key element that identifies the LONGITUDE of the device of the user.
         */

        String LONGITUDE_KEY = "long";

        /*
        The key element that identifies the LATITUDE of the device of the user.
         */

        String LATITUDE_KEY = "lat";

        /**
         * Age and accuracy of the location fix, sent alongside LATITUDE_KEY and LONGITUDE_KEY.
         */
        String LOCATION_AGE_KEY = "locAge";
        String LOCATION_ACCURACY_KEY = "locAcc";
        /*
        Common Parameter Keys for Events log.
         */


        /*
        The key used to uniquely identify the event.
         */
        String EVENT_ID_KEY = "eventId";

        /*
        The key used to identify the time stamp of the event.
         */
        String TIMESTAMP_KEY = "timestamp";

        /*
        The key indicates the type of event Debug or crash.
         */
        String EVENT_TYPE_KEY = "eventType";

        /*
        The key used to indicate the event parameter for graph.
         */
        String PARAM1_KEY = "param1";

        /*
        The key used to indicate the event parameter for graph.
         */
        String PARAM2_KEY = "param2";



        /*
        For Common data log.
         */

        /*
        The key used to identify the device make.
         */
        String DEVICE_MAKE_KEY = "devMake";

        /*
        The key used to identify the device model.
         */
        String DEVICE_MODEL_KEY = "devModel";

        /*
        The key used to identify the device hardware.
         */
        String DEVICE_HARDWARE_KEY = "devHwv";

        /*
        The key used to identify the android os name.
         */
        String OS_NAME = "osForkName";

        /*
        The key used to identify the android os version.
         */
        String OS_VERSION_KEY = "osForkVer";


        /*
        The key used to identify the android API level.
         */
        String API_LEVEL_KEY = "apiLevel";

        /*
        The key indicating the advertiser track limit key.
         */
        String AD_TRACK_LIMIT_KEY = "advtLmt";

        /*
        The device country.
         */
        String DEV_COUNTRY_KEY = "devCountry";

        /*
        The device locale.
         */
        String DEV_LOCALE_KEY = "devLocale";

        /*
        The device Orientation.
         */
        String DEVICE_ORIENTATION_KEY = "devOrientation";


        /*
        The key indicating the advertiser id.
         */
        String ADV_ID_KEY = "advtId";

        /*
        The key indicating the android id.
         */
        String ANDROID_ID_KEY = "androidId";
        /*
        The key indicating the applications version name.
         */
        String APP_VERSION_KEY = "appVer";

        /*
        The key to identify the Application Name
         */
        String APPLICATION_NAME_KEY = "appName";
        /*
        The device density.
         */
        String DEVICE_DENSITY_PPI_KEY = "devDensityPpi";
        /*
        The key to identify the carrier name.
         */
        String CARRIER_NAME_KEY = "carrierName";

        /*
        The key that identifies the AD_UNIT_ID.
         */
        String AD_UNIT_ID_KEY = "adUnitId";
        /**
         * The value is presumably one of the AdFormat strings.
         */
        String AD_FORMAT_KEY = "adFormat";


        /*
        The key indicating the system is in low memory state or not.
         */
        String IS_LOW_MEM_KEY = "isLowMem";

        /*
        The key indicating the available memory on the device.
         */
        String AVAILABLE_MEM_KEY = "availMem";

        /*
        The key indicating the total memory on the device.
         */
        String TOTAL_MEM_KEY = "totalMem";


        /*
         The key indicating the network connection type.
        */
        String NET_CONN_TYPE_KEY = "netConnType";


        /*
        The key indicating the sdk version.
         */
        String SDK_VERSION_KEY = "sdkVer";


        /**
         * Device-state keys from here down; unlike most keys here, this constant has no _KEY
         * suffix.
         */
        String IS_DEVICE_ROOTED = "isRooted";

        String PERMISSION_LOCATION_KEY = "hasLocPerm";

        String PERMISSION_PHONE_STATE_KEY = "hasPhStatePerm";

        String PERMISSION_AUDIO_KEY = "hasAudioPerm";

        String PERMISSION_STORAGE_KEY = "hasStoragePerm";

        String NET_CONNECTION_KEY = "hasNetConn";
    }

}
