/*
 * A device bean that adds no fields or methods to SWModel.
 */
package net.dortatra.app.sdk.bean;

public class SWDevice extends SWModel {
}
