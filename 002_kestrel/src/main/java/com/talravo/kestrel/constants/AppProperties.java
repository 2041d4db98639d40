/*
 * Gives static access to two sources: application.properties, loaded once from the classpath into
 * a shared Properties object, and the "Bundle" resource bundle of UI text. The properties file is
 * read during class initialization, because IMAGE_FOLDER_PATH calls getProperty. getToolName and
 * setToolName chain the two sources: a bundle value serves as the property key.
 */
package com.talravo.kestrel.constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppProperties {
    private static final Logger LOGGER = LogManager.getLogger(AppProperties.class);
    private static final String PROPERTIES_FILE = "application.properties";
    private static final ResourceBundle UI_TEXT =
            ResourceBundle.getBundle(AppConstants.BUNDLE_FILE_NAME);
    /**
     * Initializing this field calls getInstance while the class is loading. Because properties has
     * no initializer, the object assigned then is kept.
     */
    private static final String IMAGE_FOLDER_PATH =
            AppProperties.getProperty(AppConstants.IMAGES_FOLDER_PATH);
    private static Properties properties;

    private AppProperties() {
        // This is a private constructor
    }

    /**
     * Loads the file on first use. On an IOException the error is logged and the possibly partly
     * filled object is kept, so missing keys return null and the file is not read again.
     */
    public static Properties getInstance() {
        if (properties == null) {
            LOGGER.info("\ud83d\udee0\ufe0f Creating Properties...");
            try {
                properties = new Properties();
                try (InputStream inputStream =
                        AppProperties.class.getClassLoader().getResourceAsStream(PROPERTIES_FILE)) {
                    properties.load(inputStream);
                }
            } catch (IOException e) {
                LOGGER.error("\u274c Error while creating properties: ", e);
            }
        }
        return properties;
    }

    public static String getComponentText(String key) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key, rather than
        // returning null.
        return UI_TEXT.getString(key);
    }

    public static String getProperty(String key) {
        return getInstance().getProperty(key);
    }

    public static String getImageFolderPath() {
        return IMAGE_FOLDER_PATH;
    }

    public static String getToolName(String toolName) {
        // Two-step lookup: getToolName("X") takes the bundle text for X and reads the property of
        // that name.
        return getInstance().getProperty(UI_TEXT.getString(toolName));
    }

    public static void setToolName(String toolName, String key) {
        // Changes only the in-memory Properties; nothing here writes it back to
        // application.properties.
        getInstance().setProperty(UI_TEXT.getString(key), toolName);
    }
}
