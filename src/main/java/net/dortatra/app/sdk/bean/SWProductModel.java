/*
 * A product bean that adds no fields or methods to SWModel.
 */
package net.dortatra.app.sdk.bean;

public class SWProductModel extends SWModel {
}
