/*
 * Empty interface with no methods; SWParamsToolImpl is its implementation.
 */
package net.dortatra.app.sdk.api;

public interface SWParamsTool {
}
