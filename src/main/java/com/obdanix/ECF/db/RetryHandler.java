/*
 * Runs a database operation in a retry loop: executeWithRetry calls the supplier up to MAX_RETRIES
 * times, repeating only Sql2oExceptions whose message marks a socket timeout and pausing
 * RETRY_DELAY_MS between tries. Caught failures leave as DataAccessException wrapping the cause.
 */
package com.obdanix.ECF.db;

import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.sql2o.Sql2oException;

/**
 * Handler for automatic retry of timeout operations
 */
public class RetryHandler {
    
    private static final Logger logger = LogManager.getLogger(RetryHandler.class);    
    /**
     * Counts total calls, not extra tries: with 3, the supplier runs at most three times with two
     * sleeps, about 4 s of waiting.
     */
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 2000; // 2 segundos entre tentativas
    
    /**
     * Executes an operation with automatic retry for timeout errors
     */
    public static <T> T executeWithRetry(Supplier<T> operation) throws DataAccessException {
        Exception lastException = null;
        
        for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
            try {
                return operation.get();
            } catch (Sql2oException e) {
                lastException = e;
                
                // A non-timeout Sql2oException, or a timeout on the last attempt, breaks out to
                // the final throw instead of retrying.
                if (isTimeoutError(e) && attempt < MAX_RETRIES) {
                    logger.warn("Timeout error on attempt {}, retrying...", attempt);
                    sleep();
                } else {
                    break;
                }
            } catch (Exception e) {
                // Any other exception is wrapped and thrown at once, without retrying.
                throw new DataAccessException("Database operation failed", e);
            }
        }
        
        throw new DataAccessException("Operation failed after " + MAX_RETRIES + " attempts", lastException);
    }
    
    private static boolean isTimeoutError(Exception e) {
        // Substring match on the message: a null message, or a timeout worded differently, is not
        // retried.
        return e.getMessage() != null && 
               e.getMessage().contains("Socket timeout error");
    }
    
    private static void sleep() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag; the loop still goes on to the next attempt.
            Thread.currentThread().interrupt();
        }
    }
}
