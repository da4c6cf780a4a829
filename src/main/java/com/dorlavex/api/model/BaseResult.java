package com.dorlavex.api.model;

/**
 * What the IR cloud answers: the result lists and the remote details.
 */
public class BaseResult {
}
