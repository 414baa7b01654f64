/*
 * Declares an empty public class with no fields or methods.
 */
package com.cw.phoneclient.web;

public class Test {
}
