/*
 * Stand-in for the Appodeal ads SDK, an ad service that cannot be had here: its log levels only.
 */
package com.appodeal.ads.utils;

public class Log {

    public enum LogLevel { none, debug, verbose }
}
