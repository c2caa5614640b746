package com.valhalanetworks.utils.log;

/**
 *
 * Class: LoggerManager
 *
 * Package: com.valhalanetworks.utils.log
 *
 * Description:
 *
 * Interface of the loggers used to report messages of the program and of the
 * crypto workers.
 *
 */
public interface LoggerManager {

    /**
     * Log one message
     *
     * @param Level the level of the message, 2 for an error
     * @param Type the kind of message, 128 for the messages of the program
     * @param Source the name of the class that reports the message
     * @param Message the message
     */
    void LogMessage(int Level, int Type, String Source, String Message);
}//LoggerManager interface
