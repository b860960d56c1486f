/*
 * Declares an interface with no methods, so implementing it adds no behaviour.
 */
package com.renvovia.api;

public interface a {
}
