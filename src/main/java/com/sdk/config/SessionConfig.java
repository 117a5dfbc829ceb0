/*
 * Empty class; no fields, constructors or methods are declared here.
 */
package com.sdk.config;

public class SessionConfig {
}
