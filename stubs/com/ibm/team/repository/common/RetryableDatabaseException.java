package com.ibm.team.repository.common;

/**
 * Stand-in for the repository server's database error after which a retry may succeed.
 */
public class RetryableDatabaseException extends RuntimeException {
}
