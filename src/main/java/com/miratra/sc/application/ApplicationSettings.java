package com.miratra.sc.application;

/**
 * The application's settings, as the services of a repository context serve them.
 */
public interface ApplicationSettings {
}
