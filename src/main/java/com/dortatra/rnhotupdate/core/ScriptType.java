/*
 * Where a bundle's script comes from: a packaged asset, a local file, a network download or a
 * zipped asset.
 */
package com.dortatra.rnhotupdate.core;

public enum ScriptType {
    ASSET, FILE, NETWORK, ASSERT_ZIP
}
