/*
 * A user bean that adds no fields or methods to SWModel.
 */
package net.dortatra.app.sdk.bean;

public class SWUser extends SWModel {
}
