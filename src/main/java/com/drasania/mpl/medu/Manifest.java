package com.drasania.mpl.medu;

/**
 * Permission names are matched by exact string, so each constant must equal the name declared for
 * it character for character.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows to access all download manager filenames and data
         */
        public static final String ACCESS_ALL_DOWNLOADS="com.jallemex.permission.ACCESS_ALL_DOWNLOADS";
        /**
         * Allows access to the Download Manager
         */
        public static final String ACCESS_DOWNLOAD_MANAGER="com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER";
        /**
         * Allows access to the advanced functions of the Download Manager
         */
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.jallemex.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        /**
         * Unlike the others, this one carries the app's own package prefix, so it changes whenever
         * that package name changes.
         */
        public static final String JPUSH_MESSAGE="com.drasania.mpl.medu.permission.JPUSH_MESSAGE";
        /**
         * Allows to send intents regarding completed downloads. This permission should be held only by the download manager, to prevent applications from watching which downloads are requested by other apps. Developers should watch only the public ACTION_DOWNLOAD_COMPLETE intent
         */
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.jallemex.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
