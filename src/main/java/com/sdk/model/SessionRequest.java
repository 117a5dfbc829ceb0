/*
 * Empty class; it declares no fields or methods of its own.
 */
package com.sdk.model;

public class SessionRequest {
}
