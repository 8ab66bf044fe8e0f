package com.miratra.sc.application;

/**
 * The application's configuration, as the services of a repository context serve it.
 */
public interface ApplicationConfig {
}
