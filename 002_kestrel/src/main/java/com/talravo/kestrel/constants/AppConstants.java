/*
 * Holds shared literals: the names of configuration keys resolved through AppProperties, HTTP
 * header and method values, JSON field names for timesheet records and server responses,
 * user-facing messages, date patterns, scheduler delays, cipher algorithm names and window sizes.
 * Every member is static, and the private constructor keeps the class from being instantiated.
 */
package com.talravo.kestrel.constants;

import com.talravo.kestrel.utility.Utils;

public final class AppConstants {

    //Environment keys
    public static final String BUILD_TYPE = "BUILD_TYPE";
    public static final String AUTHORITY = "AUTHORITY";
    public static final String CLIENT_ID = "CLIENT_ID";
    public static final String SCOPE = "SCOPE";

    public static final String COMMA = ",";

    //Server Health Check
    public static final String LOCAL_URL = "http://localhost";

    //Header Constants
    public static final String AUTHORIZATIONHEADER = "authorization";
    public static final String GET_REQUEST = "GET";
    public static final String POST_REQUEST = "POST";
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE = "Content-Type";

    //Lengths
    public static final int POPUP_SCHEDULER_INITIAL_DELAY = 5;
    public static final int ACTIVITY_POPUP_DIFFERENCE = 5;

    /**
     * The one-hour popup pair, both 60, in the unit its scheduler uses.
     */
    public static final int ONE_HR_POPUP_SCHEDULER_INITIAL_DELAY = 60;
    public static final int ONE_HR_ACTIVITY_POPUP_DIFFERENCE = 60;

    //paths
    public static final String BACKEND_SERVER_URL = "BACKEND_SERVER_URL";
    public static final String WEB_SOCKET_URL = "WEB_SOCKET_URL";
    /**
     * Both paths are relative and have no leading slash.
     */
    public static final String GRAPHQL = "time-sheet/graphql";
    public static final String IMAGES_FOLDER_PATH = "IMAGES_FOLDER_PATH";
    public static final String SERVER_HEALTH_CHECK_URL = "api/time-sheet/health-check";

    //Error Messages
    public static final String ERROR_MSG_FOR_EXCEPTION = "Something went wrong.";

    //errors
    public static final String ORGANIZATION_ERROR = "Unable to fetch the organization details.";

    //time zone error
    public static final String TIMEZONE_ERROR = "The device and server time zone are different; please check ";


    // file names
    public static final String TIMESHEET_TRACKER_DIRECTORY = "TIMESHEET_TRACKER_DIRECTORY";
    public static final String ENV = "ENV";
    public static final String UNDERSCORE = "_";
    public static final String JPG_FORMAT = "jpg";
    public static final String DOT = ".";
    public static final int DEFAULT_TASK_STATUSID = 2;

    ////Hello-view
    public static final String INITIAL_TIMER_FOR_TIMER_SCREEN = "00:00";

    public static final String ERROR_CANNOT_CONNECT_TO_SERVER =
            "Can't connect to server, please try again after sometime or contact your admin.";

    public static final String ERROR_CANNOT_CONNECT_TO_SERVER_INTERNET =
            "Problem connecting to the server; please check your internet connection.";



    /**
     * Both file names are plain names with no directory part; the config name starts with a dot.
     */
    public static final String TIMESHEET_CACHE_FILE_NAME = "timesheet_json.txt";

    public static final String TIMESHEET_CONFIG_FILE_NAME = ".kestrelpro_config";

    public static final String PROJECTID = "projectId";

    /**
     * EMP_ID further down has the same value, "employeeId", so the two are interchangeable as JSON
     * keys.
     */
    public static final String EMPLOYEEID = "employeeId";

    public static final String TASK_NAME = "taskName";

    public static final String TASK_CATEGORY_ID = "taskCategoryId";


    public static final String LOG_ACTIVITY_TIME_DIFFERENCE_IN_MINUTES =
            "LOG_ACTIVITY_TIME_DIFFERENCE_IN_MINUTES";

    public static final long MILLISECONDS_TO_APPEND_IN_SERVER_TIME = 10000;


    /**
     * Same text as the literal "durationFrom" that TimelogController.restartHelper reads from the
     * saved timesheet record.
     */
    public static final String DURATION_FROM = "durationFrom";

    public static final String DURATION_TO = "durationTo";

    public static final String IMAGE_PATH = "imagePath";

    public static final String IS_IMAGE_UPLOADED = "isImageUploaded";

    public static final String TIME_ZONE = "timeZone";

    public static final String TIME_OF_LOGGING = "timeOfLogging";

    /**
     * SSS is milliseconds and XXX is an ISO 8601 offset such as +05:30, or Z for UTC.
     */
    public static final String DATE_FORMAT_YYYY_MM_DD_T_HH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public static final String TIMEZONE_GMT = "GMT";

    public static final int IMAGE_NOTIFY_SCREEN_COUNTER_IN_SECONDS = 15;
    public static final int WINDOW_AUTOCLOSE_COUNTER_IN_SECONDS = 30;

    public static final String EMPTY = "";

    //LOG Constants
    public static final String LOG_FILE_NAME = "app.log";

    public static final String SYSTEM_HOME = "user.home";

    public static final String TIMESHEET_TIMETRACKER_LOG_DIRECTORY = "logs";

    /**
     * Treated as one string of characters; the backslash only escapes the double quote, which is
     * part of the set.
     */
    public static final String SPECIAL_CHARACTERS = "$&+,:;=?@#~`!%^*()-_={}\"'<>.|[]";

    public static final String EMP_ID = "employeeId";

    /**
     * "id" is the task's own field, while TIMESHEET_TASK_ID, "taskId", names the task inside a
     * timesheet entry.
     */
    public static final String TASK_ID = "id";

    //HTTP RESPONSE CONSTANTS
    public static final int STATUS_CODE_200 = 200;
    public static final int STATUS_CODE_401 = 401;


    //Employee details

    public static final String EMPLOYEE_NOT_FOUND =
            "Employee details not available; please connect with the admin.";

    //HTTP RESPONSE JSON OBJECTS
    public static final String HTTP_RESPONSE_ERRORS_OBJ = "errors";
    public static final String HTTP_RESPONSE_MESSAGE_OBJ = "message";
    public static final String HTTP_RESPONSE_DATA_OBJ = "data";
    public static final String HTTP_RESPONSE_ACTIVE_PROJECTS_OBJ =
            "getActiveProjectDetailsByEmployeeId";
    public static final String HTTP_RESPONSE_ADD_TIME_SHEET = "addTimesheetEntryDetails";

    public static final String UBUNTU = "Ubuntu";

    public static final String DATE_FORMAT_HH_MM = "HH:mm";

    public static final String DATE_FORMAT_HH_MM_SS = "HH:mm:ss";
    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    public static final String COLON = ":";

    public static final String SCREENSHOT_THUMB_IMAGE_NAME_PREFIX = "thumnail_";
    public static final String IMAGE_FORMAT_JPG = "jpg";

    /**
     * Base name passed to ResourceBundle.getBundle in AppProperties, which resolves
     * Bundle.properties and its locale variants.
     */
    public static final String BUNDLE_FILE_NAME = "Bundle";

    public static final String MIDNIGHT_REFERESH_MESSAGE = "Please referesh projects.";

    public static final String MICROSOFT_LOGIN_ERROR_MESSAGE =
            "We are facing an issue with the system login; please try in some time";

    public static final String EMPLOYEE_DETAIL_ERROR_MESSAGE =
            "Employee details cannot be fetched; try again sometime ";

    public static final String GOOGLE_URL = "http://www.google.com";
    public static final String NO_INTERNET_CONNECTION_ERROR =
            "Please check your internet connection.";

    public static final int INITIAL_SCHEDULER_DELAY_OF_ADD_TIMESHEET = 0;

    public static final String EMPLOYEE_STATUS_ERROR_MESSAGE =
            "This employee is inactive; please get in touch with the admin .";

    public static final String TIMESHEET_TASK_ID = "taskId";

    public static final String EFFORTS_IN_HOURS = "effortInHrsMin";

    /**
     * These three hold key names only; the actual password, salt and IV come from configuration.
     */
    public static final String PASSWORD_FOR_ENCRYPTION = "PASSWORD_FOR_ENCRYPTION";

    public static final String SALT_FOR_ENCRYPTION = "SALT_FOR_ENCRYPTION";

    public static final String ENCRYPTION_INIT_VECTOR = "ENCRYPTION_INIT_VECTOR";

    /**
     * Despite its name, this value is the PBKDF2 key-derivation algorithm for SecretKeyFactory,
     * not a cipher.
     */
    public static final String AES_ALGORITHM = "PBKDF2WithHmacSHA256";

    /**
     * The Cipher transformation AES in CBC mode with PKCS5 padding; CBC needs a 16-byte IV.
     */
    public static final String AES_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    public static final String AES = "AES";

    public static final String UTF8 = "UTF-8";

    // key strokes

    public static final String KEYBOARD_EVENT = "keyboard";

    public static final String MOUSE_PRESS_EVENT = "press";

    public static final int IDLE_TIME_CALCULATION_SCHEDULER_DELAY = 1;

    public static final int IDLE_TIME_CALCULATION_SCHEDULER_INITIAL_DELAY = 0;

    public static final int PROJECT_REFERESH_SCHEDULER_DELAY = 3;
    public static final int PROJECT_REFERESH_INITIAL_SCHEDULER_DELAY = 1;

    public static final int ACTIVITY_FROM_TO_DIFFERENCE = 1;

    /**
     * Lowercase JSON keys for one activity sample: counts, screen status and its from/to bounds.
     */
    public static final String KEY_STROKES = "keystrokes";

    public static final String MOUSE_CLICKS = "mouseclicks";
    public static final String SCREEN_STATUS = "screenstatus";
    public static final String ACTIVITY_FROM = "activityfrom";
    public static final String ACTIVITY_TO = "activityto";

    public static final long UPDATE_SERVER_TIME_IN = 10000;
    public static final long SYSTEM_SLEEP_TIME = 30000;

    public static final String TOOL_ALREADY_RUNNING_ERROR = "An instance is already running.";

    public static final String KEYBOARD_PRESS_COUNT = "keyPressCount";

    public static final String MOUSE_PRESS_COUNT = "mousePressCount";

    public static final int TIMEOUT_SECONDS = 60;
    /**
     * Scene heights in JavaFX units: 243 for the full window and 99 for the minimized view.
     */
    public static final double DEFAULT_SCENE_HEIGHT = 243;
    public static final double MINIMIZED_SCENE_HEIGHT = 99;

    /**
     * Built by calling Utils.getAppVersion when the class loads. It is therefore not a
     * compile-time constant and is not inlined into other classes.
     */
    public static final String TOOL_TITLE = "KestrelPro " + Utils.getAppVersion();

    public static final String SUBDOMAIN = "SUBDOMAIN";

    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    public static final String OUTDATED_VERSION = "OUTDATED_VERSION";

    private AppConstants() {
        // private constructor
    }
}
