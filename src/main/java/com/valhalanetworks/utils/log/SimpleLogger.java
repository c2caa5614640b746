package com.valhalanetworks.utils.log;

/**
 *
 * Class: SimpleLogger
 *
 * Package: com.valhalanetworks.utils.log
 *
 * Description:
 *
 * The one logger of the program, it prints each message with its source
 * on the standard error.
 *
 */
public class SimpleLogger implements LoggerManager {

    /**
     * Made when the class loads, so getInstance needs no locking.
     */
    private static final SimpleLogger Instance = new SimpleLogger();

    private SimpleLogger() {
    }

    /**
     * Get the one SimpleLogger
     *
     * @return the logger
     */
    public static SimpleLogger getInstance() {

        return Instance;
    }

    /**
     * Level and Type are not printed. Messages from several file threads come out one at a time.
     */
    @Override
    public synchronized void LogMessage(int Level, int Type, String Source, String Message) {

        System.err.println(Source + ": " + Message);
    }
}//SimpleLogger class
