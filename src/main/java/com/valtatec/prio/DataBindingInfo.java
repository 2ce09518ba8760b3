/*
 * Declares an empty public class with no fields or methods.
 */
package com.valtatec.prio;

public class DataBindingInfo {
}
