/*
 * Keeps one process-wide set of Twitter objects that the dialogs in Common read and change through
 * public fields.
 */
package com.prilarel.utils;

import twitter4j.Twitter;
import twitter4j.http.RequestToken;

/**
 * Singleton class to cache the twitter authentication data
 * 
 */
public class TwitterHolder {

    /**
     * Being volatile lets the double-checked creation in getInstance publish a fully built object,
     * and the lock is taken only while the instance is still null.
     */
    private volatile static TwitterHolder uniqueInstance;

    public Twitter twitter;
    public RequestToken requestToken;
    public String authorizationUrl;

    public static TwitterHolder getInstance() {
        if (uniqueInstance == null) {
            synchronized (TwitterHolder.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new TwitterHolder();
                }
            }
        }
        return uniqueInstance;
    }
}
