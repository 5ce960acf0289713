package com.normelor.beijingair.task;

/**
 * Placeholder
 */
public final class Placeholder {
}
