/*
 * Implementation of SWMessageApi with no members, since that interface declares none.
 */
package net.dortatra.app.sdk.api;

public class SWMessageApiImpl implements SWMessageApi {

}
