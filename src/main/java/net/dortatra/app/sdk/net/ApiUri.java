/*
 * Declares no constants or methods.
 */
package net.dortatra.app.sdk.net;

public interface ApiUri {
}
